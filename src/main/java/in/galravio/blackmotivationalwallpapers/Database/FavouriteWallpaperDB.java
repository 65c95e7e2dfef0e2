/*
 * Keeps favourite wallpaper names in one SQLite table with an autoincrement id and a unique name
 * column. Each method gets a database from the helper and closes it at the end of a
 * try-with-resources block. The id orders GetAllWallpapersList, and the UNIQUE constraint lets
 * AddWallpaperToFavourite report a duplicate through a failed insert instead of a prior lookup.
 */
package in.galravio.blackmotivationalwallpapers.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The names of the wallpapers the user marked as favourite, one row each.
 */
public class FavouriteWallpaperDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favourite_wallpapers.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVOURITES = "favourite_wallpapers";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "wallpaper_name";

    public FavouriteWallpaperDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE rejects a second row with the same name, and NOT NULL rejects a null name.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * The stored names, oldest favourite first.
     */
    public ArrayList<String> GetAllWallpapersList() {
        ArrayList<String> names = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE_FAVOURITES, new String[]{COLUMN_NAME}, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    public boolean CheckIfRecordExists(String wallpaperName) {
        try (SQLiteDatabase db = getReadableDatabase()) {
            // The name is bound as a selection argument, so quotes in it need no escaping; the
            // count is 0 or 1 since names are unique.
            return DatabaseUtils.queryNumEntries(db, TABLE_FAVOURITES, COLUMN_NAME + " = ?", new String[]{wallpaperName}) > 0;
        }
    }

    /**
     * False when the name is stored already.
     */
    public boolean AddWallpaperToFavourite(String wallpaperName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, wallpaperName);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // insert returns -1 when the row is rejected, so adding a name twice yields false the
            // second time.
            return db.insert(TABLE_FAVOURITES, null, values) != -1;
        }
    }

    /**
     * False when the name was not stored.
     */
    public boolean RemoveWallpaperFromFavourite(String wallpaperName) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // delete returns the number of rows removed, at most 1 here, so removing an absent
            // name yields false.
            return db.delete(TABLE_FAVOURITES, COLUMN_NAME + " = ?", new String[]{wallpaperName}) > 0;
        }
    }
}
