/*
 * Shows wallpaper names fetched page by page from a server in a three-column grid, with a
 * navigation drawer for favourites, rating and sharing. The paging cursor lives in
 * SharedPreferences under lastIndexOfWallpaper. onCreate resets it to -2, each successful response
 * stores the server's newLastIndex minus one, and the scroll listener sends that value in the next
 * POST when a drag reaches the bottom; a stored -1 stops further paging. The first page (-2)
 * creates the list, adapter and layout manager, and later pages append to that list and notify the
 * adapter. A visible spinner marks a request in flight and keeps the listener from sending
 * another.
 */
package in.galravio.blackmotivationalwallpapers.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;

import in.galravio.blackmotivationalwallpapers.Adapters.WallpaperAdapter;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.Utils.ActivityExtensionEdgeKt;
import in.galravio.blackmotivationalwallpapers.Utils.GeneralMethodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpapersActivity extends AppCompatActivity {
    private static final String TAG = "WallpapersActivityT";
    RecyclerView activity_wallpapers_recyclerView_wallpapers;
    /**
     * Names from every page loaded so far; replaced by a new list only when the first page
     * arrives, and later pages append to it.
     */
    ArrayList<String> imagesNamesAL;
    WallpaperAdapter wallpaperAdapter;
    /**
     * Stays null until the first page succeeds, so the scroll listener's null check blocks paging
     * before then.
     */
    GridLayoutManager gridLayoutManager;
    private static final int NUM_COLUMNS = 3;
    /**
     * Refreshed from the layout manager on each onScrolled call and read only there.
     */
    int visibleItemCount, totalItems, scrolledOutItems;
    boolean isScrolling;
    /**
     * Total reported by the most recent successful response.
     */
    int totalRecords = 0;
    ProgressBar activity_wallpapers_spin_kit;
    GeneralMethodes generalMethodes;
    DrawerLayout drawerLayout;
    Toolbar activity_wallpaper_toolbar;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Created on the first fetch and reused for every later page.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallpapers);
        // Must run before CheckConnectivityAndCallServer, which uses the generalMethodes instance
        // created here.
        FindViewByIds();
        ActivityExtensionEdgeKt.android15PaddingFix(this, findViewById(R.id.rootView), getWindow(), this);
        GeneralMethodes.setNavBarColours(this);
        // Creates actionBarDrawerToggle, so it has to come before the arrow colour is set two
        // lines below.
        setToolB();
        navigationViewHandlingFunction();
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        SharedPreferences sharedPreferences = getSharedPreferences("BlackWallpaper_SharedPreference", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        // Resets the cursor so a value left by an earlier session is not used; -2 is also what the
        // first request sends.
        edits.putInt("lastIndexOfWallpaper", -2);
        edits.apply();

        CheckConnectivityAndCallServer();

        activity_wallpapers_recyclerView_wallpapers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (gridLayoutManager != null) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    scrolledOutItems = gridLayoutManager.findFirstVisibleItemPosition();
                    totalItems = gridLayoutManager.getItemCount();
                    SharedPreferences sharedPreferences = getSharedPreferences("BlackWallpaper_SharedPreference", MODE_PRIVATE);
                    // Reads -2 if nothing was ever written; -1 means the last response had
                    // newLastIndex 0, so no request is made.
                    int lastImageIndex = sharedPreferences.getInt("lastIndexOfWallpaper", -2);
                    if (lastImageIndex != -1) {
                        // The bottom is reached when first visible position plus visible children
                        // equals the item count. For example, first visible 48 plus 12 children
                        // equals 60 items. isScrolling is set only by a drag and cleared here, so
                        // one drag triggers at most one request. While the spinner shows, a page
                        // is still on its way and the stored index is not yet its successor.
                        if (isScrolling && (visibleItemCount + scrolledOutItems == totalItems)
                                && activity_wallpapers_spin_kit.getVisibility() != View.VISIBLE) {
                            Log.d(TAG, "onScrolled: Fetch more items buddy");
                            isScrolling = false;
                            FetchMoreWallpapers(lastImageIndex);
                        }
                    }
                }

            }
        });
    }

    public void setToolB() {
        drawerLayout = findViewById(R.id.drawerLayoutM); // Initializing drawer layout here
        activity_wallpaper_toolbar = findViewById(R.id.activity_wallpaper_toolbar);
        //Setting toolbar as action bar
        setSupportActionBar(activity_wallpaper_toolbar);
        getSupportActionBar().setTitle("");
        // Both accessibility descriptions for opening and closing the drawer use the app name.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, activity_wallpaper_toolbar
                , R.string.app_name, R.string.app_name);
        //Registering actionBarDrawerToggle to drawer layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        //Finally calling syncState() of actionBarDrawerToggle, it links the state of the drawer indicator
        // inside the ActionBarDrawerToggle with the ActionBar
        actionBarDrawerToggle.syncState();

    }

    public void navigationViewHandlingFunction() {
        navigationView = findViewById(R.id.navigation_menu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.nav_favourite_wallpapersxx) {
                    startActivity(new Intent(WallpapersActivity.this, FavouriteWallpapersActivity.class));
                } else if (item.getItemId() == R.id.nav_rateUs) {
                    String appPackageName = "https://play.google.com/store/apps/details?id=in.galravio.blackmotivationalwallpapers";
                    Uri uri = Uri.parse(appPackageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (item.getItemId() == R.id.nav_appShare) {
                    Toast.makeText(WallpapersActivity.this, "Just a sec..", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_app)));

                }
                // Returning false leaves the tapped item unhighlighted in the drawer.
                return false;
            }
        });
    }

    private void CheckConnectivityAndCallServer() {
        // When offline, no request is made and the blocking dialog is shown instead.
        if (generalMethodes.CheckForInternetConnection()) {
            FetchMoreWallpapers(-2);
        } else {
            NoInternetConnectionDialog();
        }
    }

    private void NoInternetConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WallpapersActivity.this);
        builder.setTitle("No internet");
        builder.setMessage("Please check your internet connection and try again.");
        // Back and outside taps cannot dismiss it, so the only way out is "Try now", which checks
        // again and may show this dialog once more.
        builder.setCancelable(false);
        builder.setPositiveButton("Try now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CheckConnectivityAndCallServer();
            }
        });
        builder.show();
    }

    private void FetchMoreWallpapers(int lastIndexToPass) {
        // Shown before the request is queued, so bottom hits are ignored until the response or
        // error handler hides it.
        activity_wallpapers_spin_kit.setVisibility(View.VISIBLE);
        String url = getResources().getString(R.string.allImagesURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                    String STATUS = jsonObjectStatus.getString("status");
                    String MESSAGE = jsonObjectStatus.getString("message");
                    // Any other status leaves the list and cursor unchanged; the spinner is still
                    // hidden below.
                    if (STATUS.equalsIgnoreCase("1")) {
                        JSONObject jsonObjectDetails = jsonObject.getJSONObject("images");
                        int newLastIndexN = jsonObjectDetails.getInt("newLastIndex");
                        totalRecords = jsonObjectDetails.getInt("totalRecords");
                        SharedPreferences sharedPreferences = getSharedPreferences("BlackWallpaper_SharedPreference", MODE_PRIVATE);
                        SharedPreferences.Editor edits = sharedPreferences.edit();
                        // The server's value minus one becomes the next request's parameter. For
                        // example, newLastIndex 40 stores 39 and the next page sends 39, while
                        // newLastIndex 0 stores -1 and ends paging.
                        edits.putInt("lastIndexOfWallpaper", (newLastIndexN - 1));
                        edits.apply();
                        JSONArray jsonArray = jsonObjectDetails.getJSONArray("imageArray");
                        // The first page starts a fresh list, dropping any names held before.
                        if (lastIndexToPass == -2) {
                            imagesNamesAL = new ArrayList<>();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectThen = (JSONObject) jsonArray.get(i);
                            String wall_id = jsonObjectThen.getString("wall_id");
                            String wallpaper_name = jsonObjectThen.getString("wallpaper_name");
                            imagesNamesAL.add(wallpaper_name);
                        }
                        // The first page wires up a new adapter and layout manager. Later pages
                        // only notify the adapter built for the first page, which was given this
                        // same list object.
                        if (lastIndexToPass == -2) {
                            wallpaperAdapter = new WallpaperAdapter(WallpapersActivity.this, imagesNamesAL);
                            gridLayoutManager = new GridLayoutManager(WallpapersActivity.this, NUM_COLUMNS);
                            activity_wallpapers_recyclerView_wallpapers.setLayoutManager(gridLayoutManager);
                            activity_wallpapers_recyclerView_wallpapers.setAdapter(wallpaperAdapter);
                        } else {
                            wallpaperAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onResponse: roooror " + e.getMessage());
                    Log.d(TAG, "onResponse: rooororee " + e.getLocalizedMessage());
                    Toast.makeText(WallpapersActivity.this, "JSON error!", Toast.LENGTH_SHORT).show();
                }
                // Runs after success, after a non-"1" status, and after a JSON error alike.
                activity_wallpapers_spin_kit.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                // The cursor is not updated here, so the next drag to the bottom requests the same
                // index again.
                activity_wallpapers_spin_kit.setVisibility(View.GONE);
                generalMethodes.SomethingIsNotRightDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field of the POST body, with -2 for the first page.
                params.put("last_image_index", String.valueOf(lastIndexToPass));
                return params;
            }
        };
        // One queue serves every page of this screen.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // 20000 ms timeout with one retry; the backoff multiplier of 1.0 makes the retry wait
        // 40000 ms (20000 plus 20000 × 1.0).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    private void FindViewByIds() {
        generalMethodes = new GeneralMethodes(WallpapersActivity.this);
        activity_wallpapers_recyclerView_wallpapers = findViewById(R.id.activity_wallpapers_recyclerView_wallpapers);
        activity_wallpapers_spin_kit = findViewById(R.id.activity_wallpapers_spin_kit);
        activity_wallpaper_toolbar = findViewById(R.id.activity_wallpaper_toolbar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a fetch was made, so an offline start that never fetched leaves
        // it null.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
