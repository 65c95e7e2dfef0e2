/*
 * Tests OneImageActivity under Robolectric against the stub server, mostly opening it as the home
 * screen does: tap the first thumbnail and start the captured intent. Full images are saved as
 * wallpaper_ plus the name in the app's external Pictures directory. Tests either download them
 * through the activity or copy a stub image there first. They cover the preview and downloaded
 * states and the favourite toggle, including a database changed behind the screen. They also cover
 * the HD download with its progress dialog, failed downloads, a download that outlives the
 * activity, the permission flow, and setting or sharing the stored file.
 */
package in.galravio.blackmotivationalwallpapers.Activities.full_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import in.galravio.blackmotivationalwallpapers.Activities.WallpapersActivity;
import in.galravio.blackmotivationalwallpapers.Database.FavouriteWallpaperDB;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.WallpaperServer;

public class OneImageActivityTest extends ServerTestBase {

    private static final String NAME = "w30.png";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the detail screen the way the home screen does: from a tap on the first thumbnail. */
    private OneImageActivity openFromThumbnail() {
        // The home screen loads its first page from the stub, so waiting on position 0 also covers
        // that request.
        WallpapersActivity home = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.activity_wallpapers_recyclerView_wallpapers);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Reusing the started intent gives the detail screen exactly the extras the adapter set.
        return Robolectric.buildActivity(OneImageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private File downloaded() {
        // Must match where the activity saves; the download checks and storeDownload both use it.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wallpaper_" + NAME);
    }

    private Uri fileUri() {
        return FileProvider.getUriForFile(app, "in.galravio.blackmotivationalwallpapers.fileprovider", downloaded());
    }

    private void storeDownload() throws Exception {
        Files.copy(Paths.get("stubs/images", NAME), downloaded().toPath());
    }

    private static int iconOf(TextView button) {
        // Index 1 of getCompoundDrawables is the top drawable, and its source resource id tells
        // which icon the label shows.
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void showsThePreviewOrTheDownloadedFile() throws Exception {
        // Built by hand with both extras to check the preview without going through the home
        // screen.
        Intent intent = new Intent(app, OneImageActivity.class).putExtra("image_name", NAME)
                .putExtra("low_resolution_image_url", "http://127.0.0.1:8089/images/thumbnails/" + NAME);
        OneImageActivity preview = Robolectric.buildActivity(OneImageActivity.class, intent).setup().get();
        waitFor(() -> preview.imageViewWallpaper.getDrawable() != null);
        assertTrue(server.requests.contains("GET /images/thumbnails/" + NAME));
        // No stored file yet, so the label still offers the download.
        assertEquals("Download HD", preview.textViewDownload.getText().toString());

        storeDownload();
        // Opened after the file is stored, the screen finds it and shows Downloaded with the done
        // icon.
        OneImageActivity stored = openFromThumbnail();
        assertEquals("Downloaded", stored.textViewDownload.getText().toString());
        assertEquals(R.drawable.icon_download_done, iconOf(stored.textViewDownload));
    }

    @Test
    public void favouriteTogglesWithTheDatabase() {
        OneImageActivity activity = openFromThumbnail();
        TextView favourite = activity.textViewFavourite;
        assertEquals("Not Favourite", favourite.getText().toString());

        favourite.performClick();
        assertEquals("Added to favourite", ShadowToast.getTextOfLatestToast());
        assertEquals("Favourite", favourite.getText().toString());
        assertEquals(R.drawable.icon_favorite_filled, iconOf(favourite));
        // The row must really exist in the database, not only in the label.
        assertTrue(new FavouriteWallpaperDB(app).CheckIfRecordExists(NAME));

        favourite.performClick();
        assertEquals("Removed from favourite", ShadowToast.getTextOfLatestToast());
        assertEquals("Not Favourite", favourite.getText().toString());
        assertEquals(R.drawable.icon_favorite_border, iconOf(favourite));

        // This click adds the row, and the row is then deleted directly. The next click finds
        // nothing to remove, the toast reports it and the label stays Favourite.
        favourite.performClick();
        new FavouriteWallpaperDB(app).RemoveWallpaperFromFavourite(NAME);
        favourite.performClick();
        assertEquals("Wallpaper record not found", ShadowToast.getTextOfLatestToast());
        assertEquals("Favourite", favourite.getText().toString());
    }

    @Test
    public void downloadHdSavesTheFullImageOnce() {
        // Granted up front so the click goes straight to the download instead of the permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        OneImageActivity activity = openFromThumbnail();

        activity.textViewDownload.performClick();
        // The progress dialog is up while the full image is fetched and is gone once the label
        // turns to Downloaded.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> activity.textViewDownload.getText().toString().equals("Downloaded"));
        assertTrue(server.requests.contains("GET /images/full/" + NAME));
        assertTrue(downloaded().length() > 0);
        assertFalse(progress.isShowing());

        // A second click finds the file and only shows a toast.
        activity.textViewDownload.performClick();
        assertEquals("Already downloaded!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadsAreNeitherStoredNorShownAsDone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        server.stop();
        // The replacement server serves a text file under NAME, so the request succeeds but the
        // bytes are not an image.
        File images = Files.createTempDirectory("images").toFile();
        Files.write(new File(images, NAME).toPath(), "no image".getBytes());
        server = new WallpaperServer(WallpaperServer.DEFAULT_PORT, images);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
        // Data that is no image, then a name the server does not have (404).
        for (String name : new String[]{NAME, "w99.png"}) {
            // These intents carry only the name, which is all the download needs.
            OneImageActivity activity = Robolectric.buildActivity(OneImageActivity.class,
                    new Intent(app, OneImageActivity.class).putExtra("image_name", name)).setup().get();
            activity.textViewDownload.performClick();
            // Each attempt ends in the failure toast; the label does not turn to Downloaded and no
            // file is left behind.
            waitFor(() -> "Download failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Download HD", activity.textViewDownload.getText().toString());
            assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wallpaper_" + name).exists());
            // The toast is reset so the next wait cannot match the previous attempt's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void downloadOnApi30NeedsNoPermission() {
        OneImageActivity activity = openFromThumbnail();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around the click, so the click takes the API 30 path: no
        // permission is granted here, yet the download starts. The real value is restored in
        // finally for the rest of the run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            activity.textViewDownload.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        waitFor(() -> downloaded().length() > 0);
    }

    @Test
    public void leavingDuringTheDownloadKeepsTheFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<OneImageActivity> screen = Robolectric.buildActivity(OneImageActivity.class,
                new Intent(app, OneImageActivity.class).putExtra("image_name", NAME)).setup();
        screen.get().textViewDownload.performClick();
        // The activity is destroyed right after the click, while the download is still running.
        screen.pause().stop().destroy();
        // The log line marks that saving finished although the screen is gone.
        waitFor(() -> ShadowLog.getLogsForTag("OneImageActivity").stream().anyMatch(log -> log.msg.startsWith("Image saved at")));
        Thread.sleep(200);
        // The pause and idle let main-thread work queued by the finished download run before the
        // file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloaded().length() > 0);
    }

    @Test
    public void storagePermissionIsAskedAndItsAnswerHandled() {
        OneImageActivity activity = openFromThumbnail();
        ShadowActivity shadow = shadowOf(activity);
        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};

        activity.textViewDownload.performClick();
        // The first click without the permission asks for READ_MEDIA_IMAGES under request code 11
        // instead of downloading.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        // An answer carrying no permission shows no dialog.
        answerPermission(activity, null, 0);
        assertNull(ShadowDialog.getLatestDialog());

        // With the rationale flag set, a denial shows the reason dialog, and its OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        answerPermission(activity, permissions[0], PackageManager.PERMISSION_DENIED);
        Dialog reason = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storage_permission_req_message),
                ((TextView) reason.findViewById(R.id.dialog_activity_fullImageView_textView_reason)).getText().toString());
        reason.findViewById(R.id.dialog_activity_fullImageView_button_ok).performClick();
        assertNotSame(request, shadow.getLastRequestedPermission());

        // With the flag cleared, a denial shows a dialog whose button leads to this app's details
        // page in the system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        answerPermission(activity, permissions[0], PackageManager.PERMISSION_DENIED);
        Button toSettings = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_activity_fullImageView_button_ok);
        assertEquals("OK. Take me to app info", toSettings.getText().toString());
        toSettings.performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        shadowOf(app).grantPermissions(permissions);
        // Granting and answering granted resumes the download until the label reads Downloaded.
        answerPermission(activity, permissions[0], PackageManager.PERMISSION_GRANTED);
        waitFor(() -> activity.textViewDownload.getText().toString().equals("Downloaded"));
    }

    @Test
    public void setWallpaperHandsOnTheDownloadedFile() throws Exception {
        OneImageActivity activity = openFromThumbnail();
        activity.textViewSetWallpaper.performClick();
        // Without a stored file, setting the wallpaper only shows a toast.
        assertEquals("Please download wallpaper before setting...", ShadowToast.getTextOfLatestToast());

        storeDownload();
        activity.textViewSetWallpaper.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, intent.getAction());
        // The data is the FileProvider URI of the stored file, and the read grant lets the
        // receiving app open it.
        assertEquals(fileUri(), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareSendsTheDownloadedFile() throws Exception {
        OneImageActivity activity = openFromThumbnail();
        activity.textViewShare.performClick();
        // Sharing also needs the stored file first.
        assertEquals("Please download wallpaper before sharing...", ShadowToast.getTextOfLatestToast());

        storeDownload();
        activity.textViewShare.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The shared stream is the same content URI of the stored file.
        assertEquals(fileUri(), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
