/*
 * Keeps an activity's root view clear of system bars and display cutouts, and sets the bar colors
 * and icon appearance. android15PaddingFix first runs adjustInsets, which on Android 15 and above
 * turns insets into margins. It then attaches its own listener to the same root view, which turns
 * insets into padding, and writes the bar settings after that, so its values are the ones that
 * remain.
 */
package `in`.galravio.blackmotivationalwallpapers.Utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import `in`.galravio.blackmotivationalwallpapers.R

fun Activity.android15PaddingFix(
    rootView: ViewGroup,
    window: Window,
    context: Context
) {
    adjustInsets(rootView)
    WindowCompat.setDecorFitsSystemWindows(window, true)

    // Apply Padding to adjust UI
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { v: View, insets: WindowInsetsCompat ->
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.displayCutout()
        )
        // For example, a 63 px status bar and a 126 px navigation bar give top padding 63 and
        // bottom padding 126.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)

        // CONSUMED stops the insets from reaching child views, so they do not apply them a second
        // time.
        WindowInsetsCompat.CONSUMED
    }

    @Suppress("DEPRECATION")
    window.statusBarColor = Color.TRANSPARENT

    @Suppress("DEPRECATION")
    window.navigationBarColor = Color.TRANSPARENT
    @Suppress("DEPRECATION")
    window.statusBarColor = ContextCompat.getColor(context,R.color.textColor)
    @Suppress("DEPRECATION")
    window.navigationBarColor = ContextCompat.getColor(context,R.color.textColor)
    WindowInsetsControllerCompat(window, window.decorView).let {
        // Runs after adjustInsets, which set this value to false, so dark status bar icons are
        // what remain.
        it.isAppearanceLightStatusBars = true
        it.isAppearanceLightNavigationBars = true
    }
}

fun Activity.adjustInsets(view: View) {
    if (isAndroid15roAbove()) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windoesInsets: WindowInsetsCompat ->
            val systemBars = windoesInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime()
            )
            // The cast throws if the layout params are null or are not MarginLayoutParams.
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            // Apply the system bar insets as margins
            mlp.leftMargin = systemBars.left
            mlp.rightMargin = systemBars.right
            mlp.topMargin = systemBars.top
            mlp.bottomMargin = systemBars.bottom

            // Assigning layoutParams again makes the view lay out with the new margins.
            v.layoutParams = mlp

            WindowInsetsCompat.CONSUMED
        }
    }

    val decorView: View = window.decorView

    val windowInsetsController = WindowCompat.getInsetsController(window, decorView)
    windowInsetsController.isAppearanceLightStatusBars = false
}


/**
 * VANILLA_ICE_CREAM is API level 35, so this is true on Android 15 and every later release.
 */
fun isAndroid15roAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
