/*
 * Stores downloaded videos in one SQLite table and reads them back oldest first. addMedia writes a
 * row from an EntityVideos and ignores its id, so the database assigns the key. getAllMedia
 * rebuilds every row as an EntityVideos, reading columns by position. Each call opens the database
 * and closes it again before it returns.
 */
package com.rallanor.tiktokvideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "videos.db";
    private static final String TABLE_VIDEOS = "videos";

    public DataBaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which throws away every stored row.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_VIDEOS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uniqueId TEXT, description TEXT, uriCover TEXT, uriVideo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating loses all saved rows, while the cover and video files their
        // paths name stay on disk.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);
        onCreate(db);
    }

    public void addMedia(EntityVideos entityVideos) {
        ContentValues values = new ContentValues();
        // Nothing makes uniqueId unique, so adding the same video twice stores two rows.
        values.put("uniqueId", entityVideos.getUniqueId());
        values.put("description", entityVideos.getDescription());
        values.put("uriCover", entityVideos.getUriCover());
        values.put("uriVideo", entityVideos.getUriVideo());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_VIDEOS, null, values);
        db.close();
    }

    public ArrayList<EntityVideos> getAllMedia() {
        ArrayList<EntityVideos> videos = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Null columns selects all of them in CREATE TABLE order, and "id" orders by the
        // autoincrement key, so rows come back in the order they were added.
        Cursor cursor = db.query(TABLE_VIDEOS, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // Indexes 0 to 4 follow the CREATE TABLE column order (id, uniqueId, description,
            // uriCover, uriVideo); a column added anywhere but the end would shift them.
            videos.add(new EntityVideos(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        db.close();
        return videos;
    }
}
