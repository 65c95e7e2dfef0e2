/*
 * Shows one wallpaper full-screen: a low-resolution preview loads from the launch intent, and the
 * full-image URL is built from a base-URL string resource plus the intent's image name. Floating
 * buttons toggle a record in FavouriteWallpaperDB, share the stored image, hand it to a
 * set-as-wallpaper app, or open it in a viewer. The stored image lives in external storage under
 * FolderName as "wallpaper_" plus the image name. When that file is missing, a download starts and
 * itemClickked records which button asked, so postDownloadAction can finish that action after the
 * Picasso save path writes the file. Write permission is requested on create, and a denial leads
 * to a dialog that either asks again or opens the app's settings page.
 */
package in.galravio.blackmotivationalwallpapers.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.galravio.blackmotivationalwallpapers.Database.FavouriteWallpaperDB;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.Utils.ActivityExtensionEdgeKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Click handlers and download callbacks read the per-image state (image_name, image_url, favourite
 * flag, pending action) from fields rather than parameters, so onCreate must fill those fields
 * before any button can be used.
 */
public class FullImageViewActivity extends AppCompatActivity {


    ImageView activity_fullImageActivity_imageView_fullImage;
    SubsamplingScaleImageView activity_fullImageActivity_imageViewDavemorris_imageView;
    FloatingActionButton activity_fullImageActivity_fabButton_share, activity_fullImageActivity_fabButton_setAsBackground;
    FloatingActionButton activity_fullImageActivity_fabButton_viewFullResolution, activity_fullImageActivity_fabButton_favourite;
    RelativeLayout relativeLayout_parent;
    WallpaperManager wallpaperManager;


    private ProgressDialog progressDialog;
    FloatingActionsMenu activity_fullImageActivity_fabMenu;
    /**
     * Full-resolution URL, set in onCreate as the base-URL resource followed by image_name; both
     * download paths load from it.
     */
    String image_url;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the storage request.
     */
    private final static int STORAGE_PERMISSION_REQUEST_CODE = 11;
    private static final String TAG = "FullImagivityTTT";
    String FolderName = "BlackMotivationalWallpapers";
    /**
     * Pending action for postDownloadAction. The click handlers set 1 for share and 3 for set as
     * wallpaper; postDownloadAction also handles 2 and 4, and any other value, including the
     * initial 0, only logs.
     */
    int itemClickked = 0;

    /**
     * Assigned only in onCreate and never cleared here, so getInstance returns the most recently
     * created activity.
     */
    private static FullImageViewActivity instance;

    /**
     * Passed to FileProvider.getUriForFile. It must match the authority of a FileProvider declared
     * for the app, or that call throws IllegalArgumentException.
     */
    private static final String GET_IMAGE_FILE_PROVIDER = "in.galravio.blackmotivationalwallpapers.fileprovider";
    /**
     * Picasso keeps only a weak reference to a Target, so each pending Target is held here until
     * its callback can run; onStop clears the list.
     */
    List<Target> targetsList = new ArrayList<>();

    /**
     * Set when the set-as-wallpaper click starts a download; SetWallpaperAsyncTask reads it to
     * decide whether to reuse existing dialog views.
     */
    boolean didYouDownloadWallpaper = false;
    /**
     * Progress dialog built by SetWallpaperAsyncTask; dismissDialog checks it for null because it
     * may never have been created.
     */
    Dialog generalDialog;

    //////////// PROGRESS DIALOG ///////////
    int progressStatus = 0;
    Handler handler = new Handler();
    ProgressBar progressBar;
    TextView dialog_download_progress_textView_progress, dialog_download_progress_textView_title;
    String image_name;

    /**
     * Mirrors whether image_name has a favourite record; it picks the heart icon and which branch
     * the favourite click takes.
     */
    boolean isThisWallpaperFavourite = false;

    public static final String APPLICATION_ID = "in.galravio.blackmotivationalwallpapers";


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);

        relativeLayout_parent = findViewById(R.id.relativeLayout_parent);

        ActivityExtensionEdgeKt.android15PaddingFix(this, findViewById(R.id.relativeLayout_parent), getWindow(), this);
        isProperlyDownloaded();
        // Views must be bound before OnClickMethods attaches listeners and before the favourite
        // icon is set below, or those calls would hit null fields.
        FindViewByIds();
        OnClickMethods();
        adSetup();

        instance = this;

        Intent intent = getIntent();
        String imageURL_lowRes = intent.getStringExtra("low_resolution_image_url");
        image_name = intent.getStringExtra("image_name");

        //CHECK IF IMAGE RECORD COTAIN FAVOURITE TABLE
        FavouriteWallpaperDB favouriteWallpaperDB = new FavouriteWallpaperDB(FullImageViewActivity.this);
        favouriteWallpaperDB.getWritableDatabase();
        // The result is read once here; afterwards the favourite click keeps the flag in step with
        // the database.
        isThisWallpaperFavourite = favouriteWallpaperDB.CheckIfRecordExists(image_name);

        String baseUrl = getResources().getString(R.string.BASE_URL_FOR_FULL_IMAGES);
        // Plain concatenation: a base ending in "/full/" and the name "a.jpg" give
        // ".../full/a.jpg". No separator is added, so the resource has to supply one.
        image_url = baseUrl + image_name;

        // Only the preview is fetched on open; the full-resolution image is downloaded when a
        // button needs the stored file.
        Picasso.get()
                .load(imageURL_lowRes)
                .into(activity_fullImageActivity_imageView_fullImage);


        if (isThisWallpaperFavourite) {
            activity_fullImageActivity_fabButton_favourite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_filled));

        } else {

            activity_fullImageActivity_fabButton_favourite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_border));
        }

        // Runs on every creation, but the request is made only while the permission is not
        // granted; the answer arrives in onRequestPermissionsResult.
        CheckStoragePermission();
    }


    /**
     * Enqueues a system download of url into the public folder FolderName as "wallpaper_" plus
     * image_name, the same path ImagePathFile reads. The call returns as soon as the request is
     * queued, so the file may not exist yet. Nothing here calls postDownloadAction.
     */
    private void downloadWithDownloadManager(String url) {

        try {


            String imageNameWithoutFormat = splitImageName(image_name);
            // The folder is made first, so the download has an existing destination directory.
            File direct =
                    new File(Environment.getExternalStorageDirectory()
                            + "/" + FolderName);

            if (!direct.exists()) {

                direct.mkdirs();

            }

            DownloadManager downloadManager = (DownloadManager) getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Both Wi-Fi and mobile data are allowed, so the download does not wait for one
            // network type.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE).setTitle("wallpaper_" + image_name)
                    .setDescription("BLACK MOTIVATIONAL WALLPAPER")
                    .setDestinationInExternalPublicDir("/" + FolderName, "wallpaper_" + image_name);

            downloadManager.enqueue(request);

        } catch (Exception e) {
            // Any failure is only logged, and the caller gets no signal that the download was not
            // queued.
            e.printStackTrace();

            Log.e(TAG, "downloadWithDownloadManager: " + e);

        }


    }

    /**
     * Returns the text before the first dot. For example, "sun.set.jpg" splits into ["sun", "set",
     * "jpg"] and gives "sun", and ".jpg" gives "". A name without a dot comes back unchanged, and
     * a null name throws at contains.
     */
    private String splitImageName(String image_name) {

        if (image_name.contains(".")) {
            String[] imageName = image_name.split("\\.");
            image_name = imageName[0];
        }

        return image_name;
    }

    private void isProperlyDownloaded() {

        // Shows a short toast with whether the stored file for the current image_name exists.
        Toast.makeText(this, "doesFileExists " + DoesFileExists(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Sends ACTION_ATTACH_DATA with a FileProvider content URI so another app can use the image,
     * and the read grant lets that app open the URI. The type comes from the path's extension.
     * Only ActivityNotFoundException is caught, so an error from getUriForFile reaches the caller.
     */
    private void setAsWallpaper(String imgPath) {

        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            File file = new File(imgPath);


            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            intent.setDataAndType(FileProvider.getUriForFile(FullImageViewActivity.this,
                    GET_IMAGE_FILE_PROVIDER, file), getMimeType(imgPath));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Exception generated", Toast.LENGTH_SHORT).show();
        }

    }


    private void setAsWallpaper(Uri f, File imgpath) {

        try {

            String mimeType = getMimeType(imgpath);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setDataAndType(f, "image/*");


            startActivityForResult(Intent.createChooser(intent, "wallpaper"), 777);

        } catch (Exception e) {
            Toast.makeText(this, "Exception generated", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This overload has no fallback: it returns null when the extension maps to no known type.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (type == null) {
            type = "image/*";
        }
        return type;
    }


    @Override
    protected void onStop() {
        // Once the list is cleared, Picasso holds any still-pending Target only weakly, so its
        // save callback may not run.
        targetsList.clear();
        super.onStop();
    }

    /**
     * Returns the activity stored by onCreate, or null if none has been created yet.
     */
    public static FullImageViewActivity getInstance() {
        return instance;
    }

    /**
     * Attaches the four button listeners. It must run after FindViewByIds, because each listener
     * is set on a field that FindViewByIds fills.
     */
    private void OnClickMethods() {


        activity_fullImageActivity_fabButton_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removal checks the database again before deleting, because the flag may be out
                // of step with it. The icon and flag change only when the database call reports
                // success.
                if (isThisWallpaperFavourite) {

                    FavouriteWallpaperDB favouriteWallpaperDB = new FavouriteWallpaperDB(FullImageViewActivity.this);
                    if (favouriteWallpaperDB.CheckIfRecordExists(image_name)) {

                        if (favouriteWallpaperDB.RemoveWallpaperFromFavourite(image_name)) {

                            Toast.makeText(FullImageViewActivity.this, "Removed from favourite", Toast.LENGTH_SHORT).show();
                            activity_fullImageActivity_fabButton_favourite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_border));
                            isThisWallpaperFavourite = false;
                        } else {

                            Toast.makeText(FullImageViewActivity.this, "Error while removing", Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        Toast.makeText(FullImageViewActivity.this, "Wallpaper record not found", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    FavouriteWallpaperDB favouriteWallpaperDB = new FavouriteWallpaperDB(FullImageViewActivity.this);
                    // No check for an existing record is made before adding; the outcome depends
                    // on what AddWallpaperToFavourite returns.
                    if (favouriteWallpaperDB.AddWallpaperToFavourite(image_name)) {

                        Toast.makeText(FullImageViewActivity.this, "Added to favourite", Toast.LENGTH_SHORT).show();
                        activity_fullImageActivity_fabButton_favourite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_filled));
                        isThisWallpaperFavourite = true;
                    } else {

                        Toast.makeText(FullImageViewActivity.this, "Error while adding", Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });


        activity_fullImageActivity_fabButton_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity_fullImageActivity_fabMenu.collapse();
                // Set before any download starts, so postDownloadAction knows to share once the
                // file is saved.
                itemClickked = 1;
                if (!DoesFileExists()) {


                    // From API 28 the image is saved through Picasso and then shared by
                    // postDownloadAction. Below that, DownloadManager saves it with no follow-up,
                    // so a later tap finds the file and shares it through the else branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        downloadImageForTen();
                    } else {

                        new DownloadWallpaperFromUrl().execute(image_url);
                    }


                } else {
                    // The stored file that DoesFileExists found.
                    File imagePath = ImagePathFile();
                    ShareWallpaper(imagePath);
                }

            }
        });

        activity_fullImageActivity_fabButton_setAsBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Marks set as wallpaper as the pending action; unlike share, this handler leaves
                // the menu expanded.
                itemClickked = 3;

                try {

                    if (!DoesFileExists()) {

                        Toast.makeText(FullImageViewActivity.this, "Downloading wallpaper...", Toast.LENGTH_SHORT).show();

                        // Tells SetWallpaperAsyncTask that a download happened during this action.
                        didYouDownloadWallpaper = true;

                        // As for share: from API 28 downloadImageForTen writes the file and then
                        // calls postDownloadAction; older versions use DownloadManager.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            downloadImageForTen();
                        } else {
                            new DownloadWallpaperFromUrl().execute(image_url);
                        }

                        // Shown right after the download starts, so tapping Open before the save
                        // finishes shows the "Download wallpaper first" toast instead.
                        showSnakBarOpenFiles();


                    } else {

                        showSnakBarOpenFiles();
                        // The file is already stored, so postDownloadAction starts the
                        // set-as-wallpaper intent at once.
                        postDownloadAction();

                    }

                } catch (Exception e) {
                    // This catch also receives errors thrown by setAsWallpaper through
                    // postDownloadAction on the direct path.
                    e.printStackTrace();
                }

            }
        });

        // Opens the stored file in an outside viewer rather than loading it into this screen.
        activity_fullImageActivity_fabButton_viewFullResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity_fullImageActivity_fabMenu.collapse();

                openFileLocation();

            }
        });


    }

    /**
     * Opens the stored file with ACTION_VIEW through a FileProvider URI and a read grant. It
     * returns early with a toast when the file is absent, so no viewer is started on a missing
     * path. Any exception, including no matching viewer, is only printed.
     */
    void openFileLocation() {

        if (!DoesFileExists()) {

            Toast.makeText(FullImageViewActivity.this, "Download wallpaper first", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            Uri imageUri = FileProvider.getUriForFile(FullImageViewActivity.this,
                    GET_IMAGE_FILE_PROVIDER, ImagePathFile());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            intent.setDataAndType(imageUri, "image/*");

            startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the full image with Picasso and writes it as JPEG at quality 90 under "wallpaper_" plus
     * image_name, whatever the name's extension says, then runs postDownloadAction.
     */
    private void downloadImageForTen() {

        // Picasso delivers these callbacks on the main thread, so the compress and write below run
        // on the UI thread.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                try {

                    String root = Environment.getExternalStorageDirectory().toString();
                    // Same folder that ImagePathFile and DownloadManager use, so both save paths
                    // produce one location.
                    File myDir = new File(root + "/" + FolderName);
                    Log.d(TAG, "root " + root);
                    Log.d(TAG, "myDir " + myDir);
                    Log.d(TAG, "FolderName " + FolderName);


                    if (!myDir.exists()) {

                        myDir.mkdirs();

                    }


                    // Matches the name ImagePathFile builds, so DoesFileExists and the share and
                    // view steps find this file.
                    String fName = "wallpaper_" + image_name;

                    File file = new File(myDir, fName);
                    // If opening or writing the file throws, postDownloadAction is skipped and the
                    // error is only logged.
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                    // Runs the action recorded in itemClickked; its exceptions are caught by the
                    // catch below.
                    postDownloadAction();

                } catch (Exception e) {
                    Log.d(TAG, "onBitmapLoaded: " + e);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.d(TAG, "onBitmapLoaded: " + e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Added before the load starts, so the Target is strongly held for the whole request.
        targetsList.add(target);


        Picasso.get().load(image_url).into(target);

    }

    /**
     * Shares the file through ACTION_SEND with a FileProvider URI, a read grant and the
     * share_message text as extra text. The MIME type is fixed at "image/png" for every file.
     * Errors from building the URI or starting the activity are caught and logged.
     */
    public void ShareWallpaper(File imagePath) throws FileUriExposedException {
        try {


            Uri mediaUri = FileProvider.getUriForFile(FullImageViewActivity.this,
                    GET_IMAGE_FILE_PROVIDER, imagePath);


            Intent share = new Intent(Intent.ACTION_SEND);
            // setFlags replaces all flags, so it has to come before addFlags or the read grant
            // would be dropped.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, mediaUri);
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
            share.setType("image/png");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(share);
        } catch (Exception e) {
            Log.d(TAG, "ShareMyBitmap: Exception from share bitmap");
        }

    }

    /**
     * Loads the stored file into the main ImageView in place of the low-res preview;
     * postDownloadAction reaches it for case 4.
     */
    private void ShowFullResWallpaper() {

        File fullWallpaperAbsolutePath = ImagePathFile();

        Picasso.get()
                .load(fullWallpaperAbsolutePath)
                .into(activity_fullImageActivity_imageView_fullImage);


        // Appears once the load is queued, which can be before Picasso finishes decoding.
        Toast.makeText(this, "Full resolution loaded", Toast.LENGTH_SHORT).show();


    }


    /**
     * Decodes the whole stored file into memory and passes it to WallpaperManager; decodeFile
     * returns null when the file is missing or cannot be decoded.
     */
    private void SetWallpaperAsBackground() {

        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        String path = ImagePathFile().getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            wallpaperManager.setBitmap(bitmap);
        } catch (IOException e) {
            Log.d(TAG, "SetWallpaperAsBackground: Exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * For example, image_name "sun.jpg" gives <external
     * storage>/BlackMotivationalWallpapers/wallpaper_sun.jpg. The leading slash in the child
     * string does not make it absolute. Every save, existence check, share and view step uses this
     * one path.
     */
    private File ImagePathFile() {


        return new File(Environment.getExternalStorageDirectory(), "/" + FolderName + "/wallpaper_" + image_name);
    }

    /**
     * Returns true if the permission is already granted. Otherwise it starts the system request
     * and returns false at once, and the answer arrives later in onRequestPermissionsResult.
     * Callers here ignore the return value.
     */
    private boolean CheckStoragePermission() {

        int storagePermission = ContextCompat.checkSelfPermission(FullImageViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(FullImageViewActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST_CODE);

            return false;
        }

        return true;
    }

    // Checks for the file saved by the download manager (prefixed with "wallpaper_")
    private boolean DoesFileExists() {
        return ImagePathFile().exists();
    }

    private void FindViewByIds() {

        activity_fullImageActivity_imageView_fullImage = findViewById(R.id.activity_fullImageActivity_imageView_fullImage);
        activity_fullImageActivity_imageViewDavemorris_imageView = findViewById(R.id.activity_fullImageActivity_imageViewDavemorris_imageView);

        activity_fullImageActivity_fabButton_share = findViewById(R.id.activity_fullImageActivity_fabButton_share);
        activity_fullImageActivity_fabButton_setAsBackground = findViewById(R.id.activity_fullImageActivity_fabButton_setAsBackground);
        activity_fullImageActivity_fabButton_viewFullResolution = findViewById(R.id.activity_fullImageActivity_fabButton_viewFullResolution);
        activity_fullImageActivity_fabMenu = findViewById(R.id.activity_fullImageActivity_fabMenu);
        activity_fullImageActivity_fabButton_favourite = findViewById(R.id.activity_fullImageActivity_fabButton_favourite);
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers empty results
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            // storage request
            boolean doWeNeedToShowRequestPermissionRationale = true;

            // Only the first result is read, because this request asks for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted

                CreateFolder();
                Toast.makeText(this, "Thank you", Toast.LENGTH_SHORT).show();


            } else {
                // Permission denied by user

                // WHETHER SHOW REQUEST PERMISSION RATIONALE IS ALLOWED
                // ONLY FOR M ABOVE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // False here after a denial means the system will no longer show the request,
                    // so the dialog below sends the user to settings instead.
                    doWeNeedToShowRequestPermissionRationale =
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }


                // doWeNeedToShowRequestPermissionRationale is false means Don't ask again

                if (doWeNeedToShowRequestPermissionRationale) {
                    String message = getString(R.string.storage_permission_req_message);
                    ShowPermissionReasonDialog(message, doWeNeedToShowRequestPermissionRationale);

                } else {
                    String message = getString(R.string.turn_on_storage_permission_message);
                    ShowPermissionReasonDialog(message, doWeNeedToShowRequestPermissionRationale);

                }

            }
        }
    }


    /**
     * Creates the folder only if it is absent. The mkdirs result is only logged, so a failure
     * surfaces later when a write into the folder fails.
     */
    private void CreateFolder() {
        final File wallpapersParentFolder = new File(Environment.getExternalStorageDirectory(), "/" + FolderName);
        if (!wallpapersParentFolder.exists()) {

            if (wallpapersParentFolder.mkdirs()) {
                // directory is created;
                Log.d(TAG, "CreateFolder: Created directory");
            } else {
                // sth went wrong
                Log.d(TAG, "CreateFolder: no success in creating directory");
            }
        }
    }


    /**
     * Shows a dialog that can only be closed with OK. When notReqDenied is true the user can still
     * be asked, so OK requests again. When it is false, OK opens the app-details settings screen,
     * addressed by a "package" URI of this app.
     */
    private void ShowPermissionReasonDialog(String message, boolean notReqDenied) {
        final Dialog permissionDialog = new Dialog(FullImageViewActivity.this);
        permissionDialog.setContentView(R.layout.dialog_permission_request_reason);

        TextView textView_permission_reaon = permissionDialog.findViewById(R.id.dialog_activity_fullImageView_textView_reason);

        textView_permission_reaon.setText(message);

        Button button_ok = permissionDialog.findViewById(R.id.dialog_activity_fullImageView_button_ok);

        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.show();


        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (notReqDenied) {
                    // A repeated denial comes back through onRequestPermissionsResult and shows
                    // this dialog again.
                    CheckStoragePermission();
                    permissionDialog.dismiss();

                } else {
                    permissionDialog.dismiss();

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }


            }
        });

    }

    /**
     * Public with a single View parameter, the signature a layout android:onClick attribute
     * requires; it opens the stored file.
     */
    public void openfileeee(View view) {

        openFileLocation();
    }

    /**
     * Finishes the action recorded in itemClickked once the file at ImagePathFile exists, then
     * dismisses generalDialog if one was made. It is called after the Picasso save, and directly
     * from the set-as-wallpaper click when the file is already stored.
     */
    void postDownloadAction() {


        File imagePath = ImagePathFile();

        switch (itemClickked) {

            // SHARE
            case 1:
                // Share comes before dismissDialog, so a progress dialog stays up until the share
                // intent has been started.
                ShareWallpaper(imagePath);
                dismissDialog();
                break;

            // DOWNLOAD
            case 2:
                dismissDialog();
                Toast.makeText(this, "Downloaded at " + imagePath.getAbsolutePath(), Toast.LENGTH_LONG).show();
                break;

            // SET AS WALLPAPER
            case 3:

                // An exception from getUriForFile here goes to the listener's try on the direct
                // path, or to the Picasso callback's catch after a download.
                setAsWallpaper(imagePath.getAbsolutePath());
                dismissDialog();

                break;

            case 4:
                ShowFullResWallpaper();
                dismissDialog();

                break;

            default:
                Log.d(TAG, "ButtonPressedAction: default case from switch");
        }

    }

    void dismissDialog() {
        // Covers the case where no progress dialog was ever built.
        if (generalDialog != null) {
            generalDialog.dismiss();
        }
    }

    /**
     * Runs downloadWithDownloadManager off the UI thread. It uses the image_url field rather than
     * the execute argument, and finishes as soon as the request is queued.
     */
    class DownloadWallpaperFromUrl extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... values) {

            downloadWithDownloadManager(image_url);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {


        }

        @Override
        protected void onPostExecute(String fileurl) {

        }
    }


    /**
     * Same save steps as downloadImageForTen. runOnUiThread is used because Picasso's into must be
     * called on the main thread. No follow-up action runs after the write.
     */
    private void downloadImageWithPicasso(URL url) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                Picasso.get().load(String.valueOf(url)).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        try {

                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + "/" + FolderName);

                            if (!myDir.exists()) {

                                myDir.mkdirs();

                            }


                            // Same "wallpaper_" name as ImagePathFile, so the existence checks
                            // find this file.
                            String fName = "wallpaper_" + image_name;

                            File file = new File(myDir, fName);

                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();


                        } catch (Exception e) {

                            Log.d(TAG, "onBitmapLoaded: " + e);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Log.d(TAG, "onBitmapLoaded: " + e);

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        });


    }


    /**
     * Shows progress for a wallpaper step. When didYouDownloadWallpaper is set it reuses the
     * dialog views already bound; otherwise it builds generalDialog from the download-progress
     * layout and binds them.
     */
    private class SetWallpaperAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This branch relies on progressBar and the two text views having been bound by an
            // earlier dialog.
            if (didYouDownloadWallpaper) {

                dialog_download_progress_textView_title.setText("Setting wallpaper");


                dialog_download_progress_textView_progress.setText("0%");
                progressBar.setProgress(0);

                progressStatus = 0;

            } else {


                generalDialog = new Dialog(FullImageViewActivity.this);
                generalDialog.setContentView(R.layout.dialog_wallpaper_download_progress);
                // Not cancelable, so only dismissDialog closes it.
                generalDialog.setCancelable(false);

                progressBar = generalDialog.findViewById(R.id.dialog_download_progress_progressBar);
                dialog_download_progress_textView_progress = generalDialog.findViewById(R.id.dialog_download_progress_textView_progress);
                dialog_download_progress_textView_title = generalDialog.findViewById(R.id.dialog_download_progress_textView_title);
                dialog_download_progress_textView_title.setText("Setting wallpaper");
                progressBar.setProgress(0);

                generalDialog.show();

                progressStatus = 0;

            }

        }

        @Override
        protected String doInBackground(String... values) {

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            // Adds each value to the running total rather than setting it: updates of 30 and then
            // 45 show 30% and then 75%. Nothing caps the total at 100.
            progressStatus = progressStatus + values[0];
            progressBar.setProgress(progressStatus);
            dialog_download_progress_textView_progress.setText(progressStatus + "%");
            Log.d(TAG, "onProgressUpdate: progressStatus " + progressStatus);

        }

        @Override
        protected void onPostExecute(String fileurl) {
            // Shows "100%" whatever total was reached, then closes generalDialog through
            // dismissDialog.
            dialog_download_progress_textView_progress.setText("100%");
            Toast.makeText(FullImageViewActivity.this, "Wallpaper set", Toast.LENGTH_SHORT).show();
            dismissDialog();
        }
    }

    private void adSetup() {


    }

    private void showSnakBarOpenFiles() {
        // The Open action calls openFileLocation, which checks for the file again when tapped.
        Snackbar.make(relativeLayout_parent, "Wallpapers are saved in " + FolderName, Snackbar.LENGTH_LONG)
                .setAction("Open", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFileLocation();
                    }
                })
                .show();
    }

}
