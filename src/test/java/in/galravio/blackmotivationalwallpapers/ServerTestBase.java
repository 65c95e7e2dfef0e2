package in.galravio.blackmotivationalwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.WallpaperServer;

/**
 * Runs each test against the stub wallpaper server on the port that strings.xml names, after the
 * host's start-up step for Picasso's provider (Robolectric does not create providers itself).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected WallpaperServer server;

    @Before
    public void startServer() throws Exception {
        server = new WallpaperServer(WallpaperServer.DEFAULT_PORT, new File("stubs/images"));
        // Each test is a new app process: Robolectric quits the last test's background threads,
        // Picasso's among them, and gives it new storage folders, so the singletons that hold
        // either go too.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The system's answer to the storage permission request (code 11), as it reaches the activity;
     * a null permission is an interrupted request, answered with empty arrays.
     */
    public static void answerPermission(Activity activity, String permission, int result) {
        Intent answer = permission == null ? null : new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 11), ClassParameter.from(Intent.class, answer));
    }

    /** Runs the main looper, frames included, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
