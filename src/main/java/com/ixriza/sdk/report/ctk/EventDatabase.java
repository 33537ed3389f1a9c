/*
 * SQLite store of pending CTK events in a single table. init installs a helper for the application
 * context. Every read or write is synchronized on that helper and wrapped in a try that logs
 * through CtkLog.error and returns 0 or an empty list instead of throwing. insert writes the new
 * row ids back into the events, so delete can later remove exactly those rows.
 */
package com.ixriza.sdk.report.ctk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixriza.ctk.model.EventModel;

import java.util.ArrayList;
import java.util.List;

/**
 * CTK's event cache: one row per event (reporter name and the event's JSON), oldest first.
 * Failures are logged and read as empty.
 */
public class EventDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "ctk_event";
    /**
     * volatile so a thread calling getInstance sees the helper that init (synchronized on the
     * class) published.
     */
    private static volatile EventDatabase instance;
    /**
     * Kept so a later init can tell whether it comes from the same application context.
     */
    private final Context context;

    private EventDatabase(Context context) {
        // Schema version 1; with onUpgrade empty, raising the version would leave the existing
        // table unchanged.
        super(context, "ctk_event.db", null, 1);
        this.context = context;
    }

    /** Opens the cache of the application (once per application). */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // A repeated init with the same application keeps the open helper; a different application
        // context replaces it.
        if (instance == null || instance.context != app) {
            instance = new EventDatabase(app);
        }
    }

    /** The cache opened by init; null before. */
    public static EventDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids growing, so ordering by id in query gives insertion order.
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, what_name TEXT NOT NULL, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the events and gives each its row id. */
    public synchronized void insert(List<EventModel> events) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // One transaction per batch: a thrown failure rolls back every row, though events
            // handled before the failure already hold their new ids. db.insert reports a failed
            // row as id -1 without throwing, so that row is skipped while the rest commit.
            db.beginTransaction();
            try {
                for (EventModel event : events) {
                    ContentValues values = new ContentValues();
                    values.put("what_name", event.getWhatName());
                    values.put("data", event.getData());
                    event.setId(db.insert(TABLE, null, values));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            CtkLog.error("event cache insert: " + e);
        }
    }

    /**
     * Deletes row by row, outside a transaction, so a failure midway keeps the earlier deletions.
     * An event that was never inserted has id 0, and SQLite rowids start at 1, so it matches no
     * row.
     */
    public synchronized void delete(List<EventModel> events) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (EventModel event : events) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(event.getId())});
            }
        } catch (Exception e) {
            CtkLog.error("event cache delete: " + e);
        }
    }

    public synchronized long getCount(String whatName) {
        try {
            // Counts rows for one what name; an error reads as 0, the same as an empty cache.
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "what_name = ?", new String[]{whatName});
        } catch (Exception e) {
            CtkLog.error("event cache count: " + e);
            return 0;
        }
    }

    /** The oldest events of a reporter, at most limit. */
    public synchronized ArrayList<EventModel> query(String whatName, int limit) {
        ArrayList<EventModel> events = new ArrayList<>();
        // Orders by id and passes the limit as text, so limit 50 returns the 50 oldest rows of
        // that name. Try-with-resources closes the cursor, and a failure keeps the rows read so
        // far.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"}, "what_name = ?",
                new String[]{whatName}, null, null, "id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                events.add(new EventModel(cursor.getLong(0), whatName, cursor.getString(1)));
            }
        } catch (Exception e) {
            CtkLog.error("event cache query: " + e);
        }
        return events;
    }
}
