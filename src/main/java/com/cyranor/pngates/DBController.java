package com.cyranor.pngates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/*
    Local SQLite store of the logged-in user ( app key, user name ).
 */

public class DBController extends SQLiteOpenHelper {

    public DBController(Context applicationcontext) {
        super(applicationcontext, "pngates.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE users ( userId INTEGER PRIMARY KEY, appKey TEXT, userName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        database.execSQL("DROP TABLE IF EXISTS users");
        onCreate(database);
    }

    /**
     * Stores the "appKey" and "userName" of a login; the latest login is the logged-in user.
     */
    public void insertUser(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("appKey", queryValues.get("appKey"));
        values.put("userName", queryValues.get("userName"));
        database.insert("users", null, values);
        database.close();
    }

    /**
     * Returns the stored user name, or null when nobody has logged in.
     */
    public String isLoggedName() {
        String name = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT userName FROM users ORDER BY userId DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        database.close();
        return name;
    }
}
