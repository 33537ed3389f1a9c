/*
 * Keeps records as rows in a SQLite table that holds the key, the value and the time of saving,
 * using one writable database opened at construction. save replaces a row on a constraint conflict
 * instead of failing, and autoClear deletes rows by comparing them against a cutoff time. Query
 * failures are printed and swallowed, so reads return an empty string or an empty set instead of
 * throwing.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.user.facebook.DatabaseHelper;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.util.HashSet;
import java.util.Set;

public class SqliteCache implements ICache {

    public SQLiteDatabase database;

    public SqliteCache(Context context) {
        this.database = new DatabaseHelper(context).getWritableDatabase();
    }

    @Override
    public void autoClear(int day) {
        // The cutoff is the current time minus the given number of days in milliseconds; for day 3
        // that is 3 * 86,400,000 = 259,200,000 ms earlier. The product is computed in int, so it
        // stays exact only while day is at most 24.
        long overdueDate = System.currentTimeMillis() - day * 24 * 60 * 60 * 1000;

        if (this.database != null) {
            this.database.delete(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    new String[]{String.valueOf(overdueDate)}
            );
        }
    }

    @Override
    public void delete(String key) {
        if (this.database != null) {
            this.database.delete(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    new String[]{key}
            );
        }
    }

    @Override
    public String query(String key) {
        Cursor cursor = null;
        String value = "";

        try {
            // A null database or a missing column throws inside the try block; the exception is
            // caught, and value stays an empty string.
            cursor = database.query(
                    StringDecoder.decode(""),
                    new String[]{StringDecoder.decode("")},
                    StringDecoder.decode(""),
                    new String[]{key},
                    null,
                    null,
                    null
            );

            // Only the first matching row is read, because the loop breaks after one value.
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(StringDecoder.decode(""));
                value = cursor.getString(index);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(cursor);
        }

        return value;
    }

    @Override
    public Set<String> queryAllKeys() {
        Set<String> keys = new HashSet<>();

        Cursor cursor = null;
        try {
            cursor = this.database.query(
                    StringDecoder.decode(""),
                    new String[] { StringDecoder.decode("") },
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // Every row's key is collected, and the set drops duplicates.
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(StringDecoder.decode(""));
                String key = cursor.getString(index);
                keys.add(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(cursor);
        }

        return keys;
    }

    @Override
    public void save(String key, String value) {
        if (this.database != null) {
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(StringDecoder.decode(""), key);
            contentValues.put(StringDecoder.decode(""), value);
            // The saving time is taken from System.currentTimeMillis, the same clock autoClear
            // reads for its cutoff.
            contentValues.put(StringDecoder.decode(""), System.currentTimeMillis());

            try {
                // A failed insert is printed and swallowed, so CacheManager's loop still writes to
                // the remaining stores.
                this.database.insertWithOnConflict(
                        StringDecoder.decode(""),
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
