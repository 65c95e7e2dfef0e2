/*
 * Shows one wallpaper full screen, starting from a low-resolution URL passed in the intent, or
 * from a downloaded copy named "wallpaper_" plus image_name in the app's Pictures folder if that
 * file already exists. The download button checks storage permission, then DownloadFileFromURL
 * fetches the full-resolution image, re-encodes it as JPEG into that file and swaps the view to it
 * on success. Setting as wallpaper and sharing act only on that downloaded file. The favourite
 * button toggles a record keyed by image_name in FavouriteWallpaperDB, with
 * isThisWallpaperFavourite and the button label mirroring it. A permission result either re-enters
 * the download path or shows a reason dialog.
 */
package in.galravio.blackmotivationalwallpapers.Activities.full_image;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import in.galravio.blackmotivationalwallpapers.Database.FavouriteWallpaperDB;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.Utils.ActivityExtensionEdgeKt;
import in.galravio.blackmotivationalwallpapers.Utils.GeneralMethodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OneImageActivity extends AppCompatActivity {
    private static final String TAG = "OneImageActivity";


    /**
     * Built once in onCreate from the BASE_URL_FOR_FULL_IMAGES string resource plus image_name,
     * and passed to the download task as its only parameter.
     */
    String full_resolution_image_url;
    /**
     * Key for the favourites table and the tail of the full-resolution URL; it comes straight from
     * the "image_name" extra.
     */
    String image_name;
    /**
     * Local file name, e.g. image_name "a.jpg" gives "wallpaper_a.jpg"; if the extra is missing,
     * Java string concatenation yields "wallpaper_null".
     */
    String image_name_wallpaper;

    ImageView imageViewWallpaper;
    TextView textViewDownload, textViewShare, textViewFavourite, textViewSetWallpaper;

    /**
     * Replaced by a new dialog on every download in showProgressDialog and dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Cached favourite state; the favourite click reads it to choose between removing and adding,
     * so it must be set from the database before the first click.
     */
    boolean isThisWallpaperFavourite = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_image);

        ActivityExtensionEdgeKt.android15PaddingFix(OneImageActivity.this,findViewById(R.id.rootView),getWindow(),OneImageActivity.this);

        GeneralMethodes.setNavBarColours(OneImageActivity.this);

        // Views must be bound before anything below touches imageViewWallpaper or the text views.
        initViews();
        createFolderFirst();


        adSetup();


        Intent intent = getIntent();
        String low_resolution_image_url = intent.getStringExtra("low_resolution_image_url");

        image_name = intent.getStringExtra("image_name");
        image_name_wallpaper = "wallpaper_" + intent.getStringExtra("image_name");


        full_resolution_image_url = getResources().getString(R.string.BASE_URL_FOR_FULL_IMAGES)
                + image_name;

        // Same path formula as in the click handlers, showDownloadedWallpaper and the file written
        // by DownloadFileFromURL; all of them must agree or a downloaded file would not be found.
        String dImagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+ "/"+image_name_wallpaper;

        // A downloaded copy wins over the network preview, so the full image shows without
        // fetching anything.
        if(GeneralMethodes.doesFileExists(image_name_wallpaper, dImagePath)){
            showDownloadedWallpaper();

        }
        else {
            Picasso.get()
                    .load(low_resolution_image_url)
                    .into(imageViewWallpaper);

        }

        // Runs after the image names are set, because the listeners and the favourite lookup read
        // them.
        onclickMethods();
        setFavouriteWallpaperInitially();
    }

    void setFavouriteWallpaperInitially(){
        // A new helper is opened per lookup; no database object is kept in a field.
        FavouriteWallpaperDB db_fwDB = new FavouriteWallpaperDB(OneImageActivity.this);
        db_fwDB.getWritableDatabase();

        // The row is looked up by image_name, not by the prefixed local file name.
        isThisWallpaperFavourite = db_fwDB.CheckIfRecordExists(image_name);
        if (isThisWallpaperFavourite) {
            // This wallpaper is favourite
            textViewFavourite.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_favorite_filled), null, null);
            textViewFavourite.setText("Favourite");
        } else {
            // This wallpaper is not favourite
            textViewFavourite.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_favorite_border), null, null);
            textViewFavourite.setText("Not Favourite");
        }

    }

        /**
         * Wires the four action buttons; set-wallpaper and share share the rule that the HD file
         * must already exist.
         */
        void onclickMethods(){
            textViewSetWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is checked on every click, so a file downloaded after onCreate is
                    // seen without restarting the screen.
                    String imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+image_name_wallpaper;
                    if(GeneralMethodes.doesFileExists(image_name_wallpaper,imagePath))
                    {
                        Log.d(TAG,"textViewSetWallpaper imagePath:: "+ imagePath);
                        File file = new File(imagePath);
                        GeneralMethodes.setAsWallpaper(file.getAbsolutePath(), OneImageActivity.this);
                    }
                    else {
                        Toast.makeText(OneImageActivity.this, "Please download wallpaper before setting...", Toast.LENGTH_LONG).show();
                    }
                }
            });
            textViewFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch follows the cached flag, but removal rechecks the database first.
                    if (isThisWallpaperFavourite){
                        //Wallpaper is favourite, so remove it from the favourite list
                        FavouriteWallpaperDB db_fwDB = new FavouriteWallpaperDB(OneImageActivity.this);
                        // If the row is already gone, only a message is shown and the flag and
                        // label stay as they were, so the next click takes this branch again.
                        if (db_fwDB.CheckIfRecordExists(image_name)) {
                            //Wallpaper record exists? proceed to remove it. else show "Wallpaper record not found" message
                            if (db_fwDB.RemoveWallpaperFromFavourite(image_name)) {
                                //Remove entry successfully
                                Toast.makeText(OneImageActivity.this, "Removed from favourite", Toast.LENGTH_SHORT).show();
                                //Change favorite icon to non-favorite
                                textViewFavourite.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_favorite_border), null, null);
                                textViewFavourite.setText("Not Favourite");
                                // The flag flips only after a successful removal, so a failed
                                // removal keeps the button in remove mode.
                                isThisWallpaperFavourite = false;
                            } else {
                                //Error in removing entry from database table
                                Toast.makeText(OneImageActivity.this, "Error while removing", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(OneImageActivity.this, "Wallpaper record not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        FavouriteWallpaperDB db_fwDB = new FavouriteWallpaperDB(OneImageActivity.this);
                        // Success depends only on the return value of AddWallpaperToFavourite; no
                        // existence check is made before adding.
                        if(db_fwDB.AddWallpaperToFavourite(image_name)){
                            Toast.makeText(OneImageActivity.this, "Added to favourite", Toast.LENGTH_SHORT).show();
                            //Change icon to favorite
                            textViewFavourite.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_favorite_filled), null, null);
                            textViewFavourite.setText("Favourite");
                            isThisWallpaperFavourite = true;
                        } else {
                            //Error in adding entry to database table
                            Toast.makeText(OneImageActivity.this, "Error while adding", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });
            textViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same existence rule as set-wallpaper: sharing needs the downloaded HD file,
                    // not the preview.
                    String imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+image_name_wallpaper;
                    if(GeneralMethodes.doesFileExists(image_name_wallpaper,imagePath))
                    {
                        Log.d(TAG,"textViewShare imagePath:: "+ imagePath);
                        File file = new File(imagePath);
                        GeneralMethodes.shareWallpaper(file, OneImageActivity.this);
                    }
                    else {
                        Toast.makeText(OneImageActivity.this, "Please download wallpaper before sharing...", Toast.LENGTH_LONG).show();
                    }
                }
            });

            textViewDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadHDClicked();
                }
            });

        }




    /**
     * Also called from onRequestPermissionsResult after a grant, so both the permission check and
     * the already-downloaded check run again on that path.
     */
    private void onDownloadHDClicked() {
        //After clicking on "Download HD Wallpaper" tap
        //Check permission
        String dImagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+ "/"+image_name_wallpaper;

        // When this returns false nothing more happens here; the download resumes only if the
        // permission result comes back with STORAGE_PERMISSION_REQUEST_CODE.
        if (CheckStoragePermission()){
            //Permission granted, proceed to Download
            if(GeneralMethodes.doesFileExists(image_name_wallpaper, dImagePath)){
                Toast.makeText(OneImageActivity.this, "Already downloaded!!" , Toast.LENGTH_SHORT).show();
            }
            else {
                // onPreExecute shows the dialog on the main thread, and doInBackground then runs
                // off it.
                new DownloadFileFromURL().execute(full_resolution_image_url);
            }
        }
    }

    /**
     * Inner, non-static task, so it reads image_name_wallpaper and calls the activity's methods
     * directly; its result is the saved path, or null on any failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is used.
            String urlToDownload = params[0];

            try {
                URL url = new URL(urlToDownload);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // A network or HTTP error here throws, lands in the catch below, and ends as a
                // null result.
                connection.connect();
                InputStream input = connection.getInputStream();

                // The whole image is decoded into memory before anything is written, so no partial
                // file is left if decoding fails.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // Data that is no image decodes to null. No file is written then, so the download
                // can be tried again.
                if (bitmap == null) {
                    return null;
                }

                File aFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Written to the same folder and name the rest of the screen checks with
                // doesFileExists.
                File aActualImagePath = new File(aFilesDir, image_name_wallpaper);



                // The FileOutputStream is closed whether or not writing succeeds. An exception is
                // logged and null is returned.
                try (FileOutputStream fos = new FileOutputStream(aActualImagePath)) {
                    // Saved as JPEG at full quality whatever the source format; the file name
                    // keeps whatever extension image_name had.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }



                // onPostExecute only tests this for null, and showDownloadedWallpaper builds the
                // path again itself.
                String dImagePath = aActualImagePath.getAbsolutePath();
                Log.d(TAG, "Image saved at: " + dImagePath);
                return dImagePath;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            // null tells onPostExecute that the download failed.
            return null;
        }

        //While downloading the file
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        //Once the file is downloaded
        @Override
        protected void onPostExecute(String dImagePath) {
            // The screen may have been closed or rotated meanwhile; its views are gone then.
            if (isDestroyed()) {
                return;
            }
            // Dismissed before the result is tested, so both failure and success close the dialog.
            progressDialog.dismiss();
            if (dImagePath == null) {
                Toast.makeText(OneImageActivity.this, "Download failed, please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            // Loads the new file into the view and marks the download button as done.
            showDownloadedWallpaper();
        }
    }

    /**
     * A new horizontal dialog with a 0 to 100 range; being cancelable, a back press only hides it
     * and the task keeps running, so onPostExecute still shows the image later.
     */
    void showProgressDialog() {
        progressDialog = new ProgressDialog(OneImageActivity.this);
        progressDialog.setMessage("Downloading HD wallpaper, Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Makes the folder under the root of external storage only when it is missing; a failed mkdirs
     * is only logged, so onCreate carries on.
     */
    private void createFolderFirst() {
        // check if directory already exits
        File folder = new File(Environment.getExternalStorageDirectory(), "/BlackMotivationalWallpapers");
        if (!folder.exists()) {
            // if directory doesn't exits then create it
            boolean success = folder.mkdirs();
            if (success) {
                Log.d(TAG, "CreateFolder: Created directory");
            } else {
                Log.d(TAG, "CreateFolder: no success in creating directory");
            }
        }
    }

    /**
     * Binds the image view and the four action buttons from activity_one_image; other methods
     * assume these are non-null.
     */
    private void initViews() {
        imageViewWallpaper = findViewById(R.id.imageViewWallpaper);
        textViewDownload = findViewById(R.id.textViewDownload);
        textViewShare = findViewById(R.id.textViewShare);
        textViewFavourite = findViewById(R.id.textViewFavourite);
        textViewSetWallpaper = findViewById(R.id.textViewSetWallpaper);

    }

    /**
     * Called from onCreate when the file already exists and from onPostExecute after a download;
     * Glide loads the local path and the download button switches to its done state.
     */
    private void showDownloadedWallpaper() {
        String dImagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + image_name_wallpaper;

        Log.d(TAG, "imagePath:: " + dImagePath);

        Glide.with(OneImageActivity.this)
                .load(dImagePath)
                .into(imageViewWallpaper);


        textViewDownload.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_download_done), null, null);
        textViewDownload.setText("Downloaded");
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    //To check if app has required permission to save wallpaper in Storage
    private boolean CheckStoragePermission() {
        // From API 33 the check is READ_MEDIA_IMAGES, and up to API 28 it is
        // WRITE_EXTERNAL_STORAGE. When the permission is missing, a request is raised and false is
        // returned so the caller waits for the result. On API 29 to 32 the app's own Pictures
        // folder needs no permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(OneImageActivity.this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                GeneralMethodes.requestMediaPermission(OneImageActivity.this);
                return false;
            }
            else {
                //Permission granted
                return true;
            }
        }
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(OneImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                GeneralMethodes.requestMediaPermission(OneImageActivity.this);
                return false;
            }
            else {
                //Permission granted
                return true;
            }
        }
        return true;
    }
    /**
     * onRequestPermissionsResult acts only on this request code.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 11;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are passed to super and otherwise ignored.
        switch (requestCode) {
            case (STORAGE_PERMISSION_REQUEST_CODE):
                // An interrupted request delivers empty arrays and counts as cancelled.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first permission's result is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createFolderFirst();
                    // Re-enters the normal download path, which runs the permission and
                    // existing-file checks again before starting the task.
                    onDownloadHDClicked();
                } else {
                    boolean shouldShowRequest = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // False after a denial with "Don't ask again" ticked, which picks the
                        // settings branch below.
                        shouldShowRequest = shouldShowRequestPermissionRationale(permissions[0]);
                    }
                    if (shouldShowRequest) {
                        //This condition means that...
                        //...User denied permission request, but "didn't tick" on the box "Don't ask Again"
                        //So...ask him permission again in the reason dialog
                        String storagePermitionReason = getString(R.string.storage_permission_req_message);
                        ShowPermissionReasonDialog(storagePermitionReason, "OK", shouldShowRequest);
                    } else {
                        //The condition means that....
                        //...user denied permission request, and "ticked" on box "Don't ask Again"
                        //So...take him to App Info in device settings
                        String storagePermitionReason2 = getString(R.string.turn_on_storage_permission_message);
                        ShowPermissionReasonDialog(storagePermitionReason2, "OK. Take me to app info", shouldShowRequest);
                    }
                }
                break;
        }
    }

    /**
     * notReqDenied true means the button asks for the permission again, and false means it opens
     * this app's settings page.
     */
    void ShowPermissionReasonDialog(String on_what, String on_button, final boolean notReqDenied) {
        final Dialog permissionDialog;
        permissionDialog = new Dialog(OneImageActivity.this);
        permissionDialog.setContentView(R.layout.dialog_permission_request_reason);
        TextView textViewReason = permissionDialog.findViewById(R.id.dialog_activity_fullImageView_textView_reason);
        textViewReason.setText(on_what);
        permissionDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so its button is the only way out.
        permissionDialog.setCancelable(false);
        permissionDialog.show();

        Button buttonOK_PermissionDialog = permissionDialog.findViewById(R.id.dialog_activity_fullImageView_button_ok);
        buttonOK_PermissionDialog.setText(on_button);

        buttonOK_PermissionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notReqDenied) {
                    //Permission is denied but user has not checked "Don't Ask Again" box
                    //So...ask permission again
                    CheckStoragePermission();
                    permissionDialog.dismiss();
                } else {
                    //Permission is denied and user has checked "Don't Ask Again" box
                    //So...take them to app page on Settings
                    permissionDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI with this app's package name opens its own details page in
                    // device settings.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
    }

        private void adSetup() {
    }

}
