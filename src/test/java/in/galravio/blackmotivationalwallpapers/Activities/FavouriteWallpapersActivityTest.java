/*
 * Runs the favourites screen under Robolectric against rows in FavouriteWallpaperDB. With no rows,
 * the empty-state text shows and the adapter is empty. With stored names, the grid lists them in
 * the order they were added and is rebuilt from the database when the activity restarts. A tap
 * opens OneImageActivity for the tapped name.
 */
package in.galravio.blackmotivationalwallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import in.galravio.blackmotivationalwallpapers.Activities.full_image.OneImageActivity;
import in.galravio.blackmotivationalwallpapers.Database.FavouriteWallpaperDB;
import in.galravio.blackmotivationalwallpapers.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class FavouriteWallpapersActivityTest extends ServerTestBase {

    @Test
    public void withoutFavouritesTheNoFavouritesTextShows() {
        FavouriteWallpapersActivity activity = Robolectric.buildActivity(FavouriteWallpapersActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.activity_favouriteWallpapers_textView_noFavWall.getVisibility());
        assertEquals(0, activity.wallpaperAdapter.getItemCount());
    }

    @Test
    public void storedFavouritesFillTheGridWhichIsRebuiltOnRestart() {
        FavouriteWallpaperDB db = new FavouriteWallpaperDB(RuntimeEnvironment.getApplication());
        // Added in this order so the expected list checks insertion order rather than alphabetical
        // order.
        db.AddWallpaperToFavourite("w07.png");
        db.AddWallpaperToFavourite("w03.png");
        ActivityController<FavouriteWallpapersActivity> controller = Robolectric.buildActivity(FavouriteWallpapersActivity.class).setup();
        FavouriteWallpapersActivity activity = controller.get();

        assertEquals(View.GONE, activity.activity_favouriteWallpapers_textView_noFavWall.getVisibility());
        assertEquals(Arrays.asList("w07.png", "w03.png"), activity.wallpapersList);
        // Thumbnails load asynchronously, so the test waits until the server has seen the request
        // for the second cell.
        waitFor(() -> server.requests.contains("GET /images/thumbnails/w03.png"));

        // The row is removed while the activity is stopped, so a single item afterwards shows that
        // restart reloads from the database instead of keeping the earlier list.
        controller.pause().stop();
        db.RemoveWallpaperFromFavourite("w07.png");
        controller.restart().resume();
        assertEquals(1, activity.wallpaperAdapter.getItemCount());

        RecyclerView grid = activity.activity_favouriteWallpapers_recyclerView_wallpapers;
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // With w07.png gone, position 0 holds w03.png, which the started intent must carry.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("w03.png", intent.getStringExtra("image_name"));
    }
}
