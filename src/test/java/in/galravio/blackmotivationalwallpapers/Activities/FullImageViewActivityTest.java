/*
 * Drives FullImageViewActivity under Robolectric against the stub server of ServerTestBase. The
 * preview comes from the thumbnail URL in the intent. Full images are saved in a
 * BlackMotivationalWallpapers folder on external storage as wallpaper_ plus the name. The tests
 * follow the storage-permission dialogs and the favourite button against FavouriteWallpaperDB.
 * They also cover the share, set-as-background and view actions: each downloads the full image
 * when the file is missing, otherwise reuses the stored file, and hands it on as a FileProvider
 * content URI.
 */
package in.galravio.blackmotivationalwallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.getbase.floatingactionbutton.FloatingActionButton;

import in.galravio.blackmotivationalwallpapers.Database.FavouriteWallpaperDB;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FullImageViewActivityTest extends ServerTestBase {

    private static final String NAME = "w12.png";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must match the folder the activity writes to; storeDownload and uriOf both build paths from
     * it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "BlackMotivationalWallpapers");

    /** Started by an explicit intent with the extras that the detail screens read. */
    private FullImageViewActivity open() {
        // The thumbnail URL points at the stub server on the loopback port the other tests also
        // use.
        Intent intent = new Intent(app, FullImageViewActivity.class).putExtra("image_name", NAME)
                .putExtra("low_resolution_image_url", "http://127.0.0.1:8089/images/thumbnails/" + NAME);
        return Robolectric.buildActivity(FullImageViewActivity.class, intent).setup().get();
    }

    private void storeDownload() throws Exception {
        folder.mkdirs();
        // Copying a stub image into place lets a test start from an existing download without any
        // request.
        Files.copy(Paths.get("stubs/images", NAME), new File(folder, "wallpaper_" + NAME).toPath());
    }

    private Uri uriOf(String fileName) {
        // Uses the same authority as GeneralMethodes, so equality with an intent's URI shows that
        // the activity passed the stored file.
        return FileProvider.getUriForFile(app, "in.galravio.blackmotivationalwallpapers.fileprovider", new File(folder, fileName));
    }

    @Test
    public void opensWithThePreviewAndAsksForStorage() {
        FullImageViewActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // The preview loads asynchronously; once the drawable is set, the thumbnail request is
        // sure to be logged.
        waitFor(() -> activity.activity_fullImageActivity_imageView_fullImage.getDrawable() != null);
        assertTrue(server.requests.contains("GET /images/thumbnails/" + NAME));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The permission is asked for at launch, before any button is pressed, and the answer
        // comes back under this request code.
        assertEquals(11, request.requestCode);
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(permission, request.requestedPermissions[0]);

        // With the rationale flag set, a denial shows the reason dialog. Its OK button asks again,
        // which a new request object proves.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        answerPermission(activity, permission, PackageManager.PERMISSION_DENIED);
        Dialog reason = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storage_permission_req_message),
                ((TextView) reason.findViewById(R.id.dialog_activity_fullImageView_textView_reason)).getText().toString());
        reason.findViewById(R.id.dialog_activity_fullImageView_button_ok).performClick();
        assertNotSame(request, shadow.getLastRequestedPermission());

        // With the flag cleared, a denial leads to a dialog whose OK opens this app's details page
        // in the system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        answerPermission(activity, permission, PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_activity_fullImageView_button_ok).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // A grant creates the folder and thanks the user with a toast.
        answerPermission(activity, permission, PackageManager.PERMISSION_GRANTED);
        assertTrue(folder.isDirectory());
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteButtonTogglesWithTheDatabase() {
        FullImageViewActivity activity = open();
        FloatingActionButton favourite = activity.activity_fullImageActivity_fabButton_favourite;
        // getCreatedFromResId tells which drawable resource the button shows, so each toggle is
        // checked by icon as well as by toast.
        assertEquals(R.drawable.icon_favorite_border, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        favourite.performClick();
        assertEquals("Added to favourite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_favorite_filled, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // The row must really exist in the database, not only in the button state.
        assertTrue(new FavouriteWallpaperDB(app).CheckIfRecordExists(NAME));

        favourite.performClick();
        assertEquals("Removed from favourite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_favorite_border, shadowOf(favourite.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSavesTheFullImageThenSendsTheStoredFile() {
        FullImageViewActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clearNextStartedActivities(); // the storage permission request
        activity.activity_fullImageActivity_fabButton_share.performClick();
        // The full image is fetched off the main thread, so the share intent appears only after
        // the download.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertTrue(new File(folder, "wallpaper_" + NAME).length() > 0);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uriOf("wallpaper_" + NAME), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(server.requests.contains("GET /images/full/" + NAME));

        // Clearing the log lets the second share prove that no new download happens: the stored
        // file is sent at once.
        server.requests.clear();
        activity.activity_fullImageActivity_fabButton_share.performClick();
        assertEquals(uriOf("wallpaper_" + NAME), shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void setAsBackgroundSavesTheFullImageThenHandsItOn() {
        FullImageViewActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clearNextStartedActivities(); // the storage permission request
        activity.activity_fullImageActivity_fabButton_setAsBackground.performClick();
        // The toast shows that the first click had to download.
        assertEquals("Downloading wallpaper...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent attach = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uriOf("wallpaper_" + NAME), attach.getData());
        // The snackbar, found by its Material library id, names the folder the files are saved in.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Wallpapers are saved in BlackMotivationalWallpapers", text.getText().toString());

        ShadowToast.reset();
        activity.activity_fullImageActivity_fabButton_setAsBackground.performClick();
        // No toast on the second click because the stored file is reused and the intent starts
        // without waiting.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(uriOf("wallpaper_" + NAME), shadow.getNextStartedActivity().getData());
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // The snackbar action opens the saved image with ACTION_VIEW.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void viewFullResolutionAndOpenFileShowTheStoredFile() throws Exception {
        FullImageViewActivity activity = open();
        activity.activity_fullImageActivity_fabButton_viewFullResolution.performClick();
        // Without a stored file the view button only shows a toast.
        assertEquals("Download wallpaper first", ShadowToast.getTextOfLatestToast());

        storeDownload();
        // Both the fab and the open-in-gallery button must send the same ACTION_VIEW intent, with
        // a read grant, for the stored file's content URI.
        for (int id : new int[]{R.id.activity_fullImageActivity_fabButton_viewFullResolution, R.id.button_openInGallary}) {
            activity.findViewById(id).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uriOf("wallpaper_" + NAME), view.getData());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }
}
