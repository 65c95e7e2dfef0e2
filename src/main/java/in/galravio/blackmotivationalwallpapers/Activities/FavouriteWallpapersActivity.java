/*
 * Shows the wallpapers saved as favourites in a three-column grid, reading their names from
 * FavouriteWallpaperDB. onCreate binds the views and toolbar and then calls InflateRecyclerView.
 * That method reads the database, shows or hides the empty-state text, and attaches a new
 * WallpaperAdapter and GridLayoutManager. onRestart repeats the load, so the grid is rebuilt
 * whenever the screen returns after being stopped.
 */
package in.galravio.blackmotivationalwallpapers.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.galravio.blackmotivationalwallpapers.Adapters.WallpaperAdapter;
import in.galravio.blackmotivationalwallpapers.Database.FavouriteWallpaperDB;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.Utils.ActivityExtensionEdgeKt;
import in.galravio.blackmotivationalwallpapers.Utils.GeneralMethodes;

import java.util.ArrayList;

public class FavouriteWallpapersActivity extends AppCompatActivity {

    /**
     * Columns per grid row; each reload builds a new GridLayoutManager with this count.
     */
    private static final int NUM_COLUMNS = 3;
    RecyclerView activity_favouriteWallpapers_recyclerView_wallpapers;
    ArrayList<String> wallpapersList;
    TextView activity_favouriteWallpapers_textView_noFavWall;
    Toolbar activity_favouriteWallpaper_toolbar;

    WallpaperAdapter wallpaperAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_favourite_wallpapers);
        ActivityExtensionEdgeKt.android15PaddingFix(this, findViewById(R.id.rootView), getWindow(), this);
        GeneralMethodes.setNavBarColours(this);
        activity_favouriteWallpapers_recyclerView_wallpapers = findViewById(R.id.activity_favouriteWallpapers_recyclerView_wallpapers);

        activity_favouriteWallpapers_textView_noFavWall = findViewById(R.id.activity_favouriteWallpapers_textView_noFavWall);
        activity_favouriteWallpaper_toolbar = findViewById(R.id.activity_favouriteWallpaper_toolbar);

        // Created before the first InflateRecyclerView call because that method calls clear() on
        // it first, which would throw NullPointerException on a null field.
        wallpapersList = new ArrayList<>();
        setSupportActionBar(activity_favouriteWallpaper_toolbar);
        InflateRecyclerView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereads the database on return from a stopped state, so favourites added or removed on
        // another screen in the meantime show up.
        InflateRecyclerView();
    }

    private void InflateRecyclerView() {
        wallpapersList.clear();
        wallpapersList = new FavouriteWallpaperDB(this).GetAllWallpapersList();
        // With an empty result the notice is shown, but the grid is still set up with an empty
        // adapter below.
        if (wallpapersList.size() > 0) {
            activity_favouriteWallpapers_textView_noFavWall.setVisibility(View.GONE);
        } else {
            activity_favouriteWallpapers_textView_noFavWall.setVisibility(View.VISIBLE);
        }
        // Every call builds a new adapter and layout manager rather than updating the previous
        // ones.
        wallpaperAdapter = new WallpaperAdapter(this, wallpapersList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        activity_favouriteWallpapers_recyclerView_wallpapers.setLayoutManager(gridLayoutManager);
        activity_favouriteWallpapers_recyclerView_wallpapers.setAdapter(wallpaperAdapter);
    }
}
