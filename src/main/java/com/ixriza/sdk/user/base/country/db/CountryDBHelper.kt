/*
 * SQLite open helper for the country area-code database. onCreate runs one statement taken from
 * StringFog. Any version change, up or down, runs another statement and then calls onCreate again.
 */
package com.ixriza.sdk.user.base.country.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixriza.sdk.user.base.StringFog

class CountryDBHelper(val context: Context) : SQLiteOpenHelper(
    context,
    StringFog.decrypt(""),
    null,
    DATABASE_VERSION
) {

    override fun onCreate(db: SQLiteDatabase) {
        val sql = StringFog.decrypt("")
        db.execSQL(sql)

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(StringFog.decrypt(""))
        onCreate(db)
    }

    /**
     * A downgrade is handled exactly like an upgrade: the upgrade statement runs, then onCreate.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    companion object {
        @JvmField
        val DATABASE_NAME:String = StringFog.decrypt("")

        /**
         * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next
         * open.
         */
        const val DATABASE_VERSION = 1
    }
}
