package com.ixriza.sdk.user.facebook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of billing's order cache (SqliteCache): one table of entries with their key,
 * value and the time they were saved.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "ixriza_billing.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_cache (key TEXT PRIMARY KEY, value TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
