/*
 * Tests the paged home grid under Robolectric against the stub server of ServerTestBase. Each page
 * is a POST to /wallpapers/all_images whose body carries last_image_index. The tests read the
 * server's request log to check those bodies, count pages and see thumbnail GETs. They cover the
 * first load into a three-column grid and further pages fetched by dragging past the bottom until
 * the last one. Also covered are the no-internet and server-failure paths, the drawer entries and
 * a tap on a thumbnail.
 */
package in.galravio.blackmotivationalwallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import in.galravio.blackmotivationalwallpapers.Activities.full_image.OneImageActivity;
import in.galravio.blackmotivationalwallpapers.R;
import in.galravio.blackmotivationalwallpapers.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.WallpaperServer;

public class WallpapersActivityTest extends ServerTestBase {

    /**
     * The loopback URL prefix under which the stub serves thumbnails; the tap test expects the
     * adapter's URL to equal it plus the name.
     */
    private static final String THUMBNAILS = "http://127.0.0.1:8089/images/thumbnails/";

    private WallpapersActivity launchAndLoad() {
        WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        // The adapter exists only once the first page has arrived, so its presence marks the end
        // of the load.
        waitFor(() -> activity.wallpaperAdapter != null);
        return activity;
    }

    private List<String> pageRequests() {
        // Thumbnail fetches are GETs, so keeping only POST lines leaves the page requests in the
        // order they were sent.
        return server.requests.stream().filter(r -> r.startsWith("POST")).collect(Collectors.toList());
    }

    @Test
    public void firstPageFillsTheThreeColumnGrid() {
        WallpapersActivity activity = launchAndLoad();

        // The first request is the page request, and its exact body is pinned.
        assertEquals("POST /wallpapers/all_images last_image_index=-2&", server.requests.get(0));
        assertEquals(View.GONE, activity.activity_wallpapers_spin_kit.getVisibility());
        RecyclerView grid = activity.activity_wallpapers_recyclerView_wallpapers;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(WallpaperServer.PAGE_SIZE, grid.getAdapter().getItemCount());
        // Names arrive from the highest number down: w30.png first here, w29.png second, and
        // w01.png last after all pages.
        assertEquals("w30.png", activity.imagesNamesAL.get(0));
        waitFor(() -> server.requests.contains("GET /images/thumbnails/w30.png"));
    }

    @Test
    public void dragsToTheBottomFetchTheNextPagesUntilTheLast() {
        WallpapersActivity activity = launchAndLoad();
        RecyclerView grid = activity.activity_wallpapers_recyclerView_wallpapers;

        // Counting Volley dispatcher threads before and after shows that loading pages leaves no
        // extra NetworkDispatcher threads running.
        long dispatchers = volleyDispatchers();
        drag(grid);
        // The spinner shows once the drag reaches the end, while the page request is in flight.
        assertEquals(View.VISIBLE, activity.activity_wallpapers_spin_kit.getVisibility());
        // Back up a little and down to the bottom again while the page is still on its way.
        grid.scrollBy(0, -300);
        // This second drag comes while the page is still loading. The later total of three page
        // requests for three pages shows that it sent no duplicate.
        drag(grid);
        // Two pages give 24 items and the third brings the total to 30.
        waitFor(() -> grid.getAdapter().getItemCount() == 24);
        assertEquals(View.GONE, activity.activity_wallpapers_spin_kit.getVisibility());
        // The body of the second page request is pinned exactly.
        assertEquals("POST /wallpapers/all_images last_image_index=18&", pageRequests().get(1));
        drag(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 30);
        assertEquals("w01.png", activity.imagesNamesAL.get(29));

        // A drag after the last page shows no spinner and sends nothing more.
        drag(grid);
        assertEquals(View.GONE, activity.activity_wallpapers_spin_kit.getVisibility());
        assertEquals(3, pageRequests().size());
        assertEquals(dispatchers, volleyDispatchers());
    }

    @Test
    public void noConnectionShowsTheDialogAndTryNowChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity opens a No internet dialog and sends no page
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button checks again; still offline, a new dialog replaces the old one and
        // still no page is requested.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pageRequests().size());

        // Once the network is back, the same button loads the first page into the grid.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.wallpaperAdapter != null);
        assertEquals(View.GONE, activity.activity_wallpapers_spin_kit.getVisibility());
        assertEquals(WallpaperServer.PAGE_SIZE, activity.wallpaperAdapter.getItemCount());
    }

    @Test
    public void serverFailuresShowTheirMessagesAndLeaveTheGrid() throws Exception {
        // With nothing listening, the request fails and the generic failure dialog appears with
        // the spinner hidden.
        server.stop();
        WallpapersActivity down = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Something is not right", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(View.GONE, down.activity_wallpapers_spin_kit.getVisibility());

        // Two 200 responses that are not a usable page: HTML that does not parse as JSON gives the
        // JSON error toast, and JSON whose status is 0 gives no toast. Neither creates the
        // adapter.
        for (String body : Arrays.asList("<html>busy</html>", "{\"status\":{\"status\":\"0\",\"message\":\"no\"}}")) {
            // A throwaway server answers every path with the body on the default port, so each one
            // is stopped before the next binds.
            HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", WallpaperServer.DEFAULT_PORT), 0);
            broken.createContext("/", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            broken.start();
            try {
                ShadowToast.reset();
                WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
                waitFor(() -> activity.activity_wallpapers_spin_kit.getVisibility() == View.GONE);
                assertEquals(body.startsWith("<") ? "JSON error!" : null, ShadowToast.getTextOfLatestToast());
                assertNull(activity.wallpaperAdapter);
            } finally {
                broken.stop(0);
            }
        }
        // The stopped stub server is replaced, so the field again holds a running one.
        server = new WallpaperServer(WallpaperServer.DEFAULT_PORT, new java.io.File("stubs/images"));
    }

    @Test
    public void drawerItemsOpenFavouritesRateAndShare() {
        WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.navigation_menu);

        // Each drawer item is fired through the menu and the started intent is checked: the
        // favourites screen, a store page view, then a share chooser.
        navigation.getMenu().performIdentifierAction(R.id.nav_favourite_wallpapersxx, 0);
        assertEquals(FavouriteWallpapersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        navigation.getMenu().performIdentifierAction(R.id.nav_rateUs, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=in.galravio.blackmotivationalwallpapers", rate.getDataString());

        navigation.getMenu().performIdentifierAction(R.id.nav_appShare, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingAThumbnailOpensTheDetailScreen() {
        WallpapersActivity activity = launchAndLoad();
        RecyclerView grid = activity.activity_wallpapers_recyclerView_wallpapers;
        // A view holder exists only after layout, so the test waits for position 1.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneImageActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 holds w29.png, and both extras are passed on unchanged.
        assertEquals("w29.png", intent.getStringExtra("image_name"));
        assertEquals(THUMBNAILS + "w29.png", intent.getStringExtra("low_resolution_image_url"));
    }

    private static long volleyDispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** A finger drag from the bottom of the grid far up, past its end, held still before lifting (no fling). */
    private static void drag(RecyclerView grid) {
        // The touch starts 5 px above the grid's bottom edge; thirty moves of 150 px carry it 4500
        // px up within 300 ms.
        long start = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f;
        float y = grid.getHeight() - 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 150, 0));
        }
        // Repeating the end point 1700 ms after the last move leaves no velocity, so ACTION_UP
        // starts no fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 2000, MotionEvent.ACTION_MOVE, x, y - 4500, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 2000, MotionEvent.ACTION_UP, x, y - 4500, 0));
    }
}
