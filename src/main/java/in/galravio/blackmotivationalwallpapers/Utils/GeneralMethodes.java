package in.galravio.blackmotivationalwallpapers.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import in.galravio.blackmotivationalwallpapers.Activities.full_image.OneImageActivity;
import in.galravio.blackmotivationalwallpapers.R;

import java.io.File;

/**
 * Helpers shared by the screens: connectivity, the request-failed dialog, bar colours, and the
 * downloaded-file actions (set as wallpaper, share) with the storage permission they need.
 */
public class GeneralMethodes {

    /**
     * Must equal the authority of the FileProvider declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "in.galravio.blackmotivationalwallpapers.fileprovider";

    Context context;

    public GeneralMethodes(Context context) {
        this.context = context;
    }

    public boolean CheckForInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void SomethingIsNotRightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Something is not right");
        builder.setMessage("The request to the server failed. Please try again later.");
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    public static void setNavBarColours(Activity activity) {
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
    }

    /**
     * True when the file at path exists and is the one named name.
     */
    public static boolean doesFileExists(String name, String path) {
        File file = new File(path);
        return file.exists() && file.getName().equals(name);
    }

    /**
     * The receiving app cannot read this path directly, so a content URI with a read grant is
     * passed.
     */
    public static void setAsWallpaper(String path, Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri(new File(path), activity), "image/*");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app can set the wallpaper", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareWallpaper(File file, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, contentUri(file, activity));
        share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_message));
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(share);
    }

    /**
     * From API 33 images are read with READ_MEDIA_IMAGES, below it with WRITE_EXTERNAL_STORAGE. The
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestMediaPermission(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, OneImageActivity.STORAGE_PERMISSION_REQUEST_CODE);
    }

    private static Uri contentUri(File file, Context context) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }
}
