/*
 * Checks the true/false answers of FavouriteWallpaperDB's add, remove and lookup calls for one
 * name, and the list it returns, on an empty favourites store.
 */
package in.galravio.blackmotivationalwallpapers.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavouriteWallpaperDBTest {

    @Test
    public void answersTheCallersRelyOn() {
        FavouriteWallpaperDB db = new FavouriteWallpaperDB(RuntimeEnvironment.getApplication());

        assertFalse(db.CheckIfRecordExists("w01.png"));
        // Removing a name that was never added answers false rather than failing.
        assertFalse(db.RemoveWallpaperFromFavourite("w01.png"));
        assertTrue(db.AddWallpaperToFavourite("w01.png"));
        // Adding the same name twice answers false the second time, so the list keeps one entry.
        assertFalse(db.AddWallpaperToFavourite("w01.png"));
        assertTrue(db.CheckIfRecordExists("w01.png"));
        assertEquals(Collections.singletonList("w01.png"), db.GetAllWallpapersList());
        assertTrue(db.RemoveWallpaperFromFavourite("w01.png"));
        assertFalse(db.CheckIfRecordExists("w01.png"));
    }
}
