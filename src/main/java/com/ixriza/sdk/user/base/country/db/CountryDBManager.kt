/*
 * Singleton data-access layer for the country area-code table, mapping rows to
 * CountryMobileAreaCodeInfo objects and back. Callers must call openDatabase before any read or
 * write and pair it with closeDatabase. A shared counter closes the helper only once every open
 * has been matched. Every read and write first checks that the cached database is non-null and
 * open; if not, it returns an empty list, null or nothing. Reads go through parseCursor, which
 * also rewrites each icon into a displayable path. initData seeds the table in one transaction,
 * while maintainCountries decides delete, insert or update row by row.
 */
package com.ixriza.sdk.user.base.country.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import java.util.concurrent.atomic.AtomicInteger
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class CountryDBManager {

    /**
     * Cached handle that openDatabase sets and every query and write reads; it stays null until
     * the first successful open.
     */
    private var dataBase: SQLiteDatabase? = null

    companion object{
        /**
         * Assigned inside the instance initializer below, and used only from instance methods, so
         * it is initialized before any use.
         */
        private lateinit var databaseHelper: CountryDBHelper
        private val iconAssetsPath = StringFog.decrypt("")
        /**
         * Number of openDatabase calls not yet matched by closeDatabase, shared by all callers of
         * the singleton.
         */
        private val atomicInteger = AtomicInteger(0)

        /**
         * Built once, under a lock, on first access; the helper is created from the IxriZaCore
         * application context before the manager is returned.
         */
        @JvmStatic
        val instance:CountryDBManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            val name = CountryDBHelper.DATABASE_NAME
            val applicationContext = IxriZaCore.getApplicationContext()
            databaseHelper = CountryDBHelper(applicationContext)
            CountryDBManager()
        }
    }

    @Synchronized
    fun openDatabase() {
        // The count rises even when the open below fails, so each call must still be paired with
        // closeDatabase.
        atomicInteger.incrementAndGet()
        val db = dataBase
        // An already open handle is reused; a missing or closed one is fetched again from the
        // helper, which may run onCreate or onUpgrade.
        if (db == null || !db.isOpen) {
            try {
                dataBase = databaseHelper.writableDatabase
            } catch (exception: Exception) {
                // A failed open is only logged and leaves dataBase as it was, so later calls see
                // no open database and return empty results.
                LogUtil.e(Log.getStackTraceString(exception))
            }
        }
    }

    @Synchronized
    fun closeDatabase() {
        // Only the last caller that opened the database closes it.
        if (atomicInteger.decrementAndGet() == 0) {
            try {
                // Closing the helper closes the database it handed out, so the cached handle then
                // reports not open and the next openDatabase reopens it.
                databaseHelper.close()
            } catch (exception: Exception) {
                LogUtil.e(Log.getStackTraceString(exception))
            }
        }

    }

    /**
     * Seeds the table with every given row in one transaction. If any insert throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back all rows, and the failure is
     * reported rather than rethrown. An empty list or a database that is not open does nothing.
     */
    fun initData(countryList: List<CountryMobileAreaCodeInfo>) {
        val db = dataBase
        if (db == null || !db.isOpen || countryList.isEmpty()) {
            return
        }

        // One ContentValues is reused for all rows and cleared after each insert, so no value
        // carries over into the next row.
        val contentValues = ContentValues()
        dataBase!!.beginTransaction()
        try {
            for (info in countryList) {
                contentValues.put(StringFog.decrypt(""), info.areaCode)
                contentValues.put(StringFog.decrypt(""), info.hotFlag)
                contentValues.put(StringFog.decrypt(""), info.icon)
                contentValues.put(StringFog.decrypt(""), info.countryName)
                contentValues.put(StringFog.decrypt(""), info.regex)
                contentValues.put(StringFog.decrypt(""), info.regionCode)
                // insertOrThrow raises on failure instead of returning -1, which lets the catch
                // below abandon the whole batch.
                dataBase!!.insertOrThrow(StringFog.decrypt(""), null, contentValues)
                contentValues.clear()
            }
            dataBase!!.setTransactionSuccessful()
        } catch (throwable: Throwable) {
            UserEventReportManager.getInstance().reportAreaCodeInitSqlFail(throwable)
        } finally {
            dataBase!!.endTransaction()
        }
    }

    /**
     * Looks up the column indexes once by name, then builds a new object for each remaining row;
     * the caller owns the cursor and closes it.
     */
    private fun parseCursor(cursor: Cursor): List<CountryMobileAreaCodeInfo> {
        val result = ArrayList<CountryMobileAreaCodeInfo>()

        val areaCodeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val hotFlagIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val iconIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val countryNameIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val regexIndex = cursor.getColumnIndex(StringFog.decrypt(""))
        val regionCodeIndex = cursor.getColumnIndex(StringFog.decrypt(""))

        while (cursor.moveToNext()) {
            val info = CountryMobileAreaCodeInfo()
            info.areaCode = cursor.getString(areaCodeIndex)
            info.hotFlag = cursor.getInt(hotFlagIndex)
            info.icon = cursor.getString(iconIndex)
            info.countryName = cursor.getString(countryNameIndex)
            info.regex = cursor.getString(regexIndex)
            info.regionCode = cursor.getString(regionCodeIndex)
            // Runs after regionCode has been read, because getLocalFlag needs both the stored icon
            // and the region code.
            info.icon = getLocalFlag(info.icon,info.regionCode)
            result.add(info)
        }

        return result
    }

    /**
     * With no icon, it builds iconAssetsPath, then the region code, then a fixed suffix; a null
     * regionCode is concatenated as the text null. An icon that starts with either of two checked
     * prefixes is returned unchanged. Any other icon is prefixed with iconAssetsPath.
     */
    private fun getLocalFlag(icon:String?,regionCode:String?):String{
        return if (icon.isNullOrEmpty()){
            iconAssetsPath + regionCode + StringFog.decrypt("")
        }else{
            if (icon.startsWith(StringFog.decrypt("")))
                return icon
            return if (icon.startsWith((StringFog.decrypt("")))){
                icon
            }else {
                iconAssetsPath + icon
            }
        }
    }

    /**
     * Queries with a fixed selection, one bound argument and a sort order. A database that is not
     * open, or a parse failure, gives an empty list, because parseCursor's result is only added
     * once it returns.
     */
    fun hotCountries(): List<CountryMobileAreaCodeInfo> {
        val result = ArrayList<CountryMobileAreaCodeInfo>()
        val db = dataBase
        if (db == null || !db.isOpen) {
            return result
        }

        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(StringFog.decrypt("")),
            null,
            null,
            StringFog.decrypt("")
        )

        try {
            result.addAll(parseCursor(cursor))
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
        } finally {
            cursor.close()
        }

        return result
    }

    /**
     * Same as hotCountries but with no selection, so every row comes back in the fixed order;
     * isEmpty relies on this.
     */
    fun allCountries(): List<CountryMobileAreaCodeInfo> {
        val result = ArrayList<CountryMobileAreaCodeInfo>()
        val db = dataBase
        if (db == null || !db.isOpen) {
            return result
        }

        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            null,
            null,
            null,
            null,
            StringFog.decrypt("")
        )

        try {
            result.addAll(parseCursor(cursor))
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
        } finally {
            cursor.close()
        }

        return result
    }

    /**
     * First queries with a selection, a sort order and a limit. If that finds nothing, it repeats
     * the query without the selection, so the first row in that order is used. The result is null
     * only when the database is not open, the table is empty or parsing fails.
     */
    fun getDefaultCountry(): CountryMobileAreaCodeInfo? {
        val db = dataBase
        if (db == null || !db.isOpen) {
            return null
        }

        var cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(StringFog.decrypt("")),
            null,
            null,
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )

        // Fall back to the first country of the table when no default matches.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            cursor = dataBase!!.query(
                StringFog.decrypt(""),
                null,
                null,
                null,
                null,
                null,
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        }

        // Whichever query produced the cursor, it is closed in finally on every path.
        return try {
            val list = parseCursor(cursor)
            if (list.isNotEmpty()) list.first() else null
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
            null
        } finally {
            cursor.close()
        }

    }

    /**
     * Inserts one row. A failure is logged and reported with an operation label instead of being
     * thrown.
     */
    fun insertCountry(info: CountryMobileAreaCodeInfo) {
        val db = dataBase
        if (db == null || !db.isOpen) {
            return
        }
        val contentValues = ContentValues()
        contentValues.put(StringFog.decrypt(""), info.areaCode)
        contentValues.put(StringFog.decrypt(""), info.hotFlag)
        contentValues.put(StringFog.decrypt(""), info.icon)
        contentValues.put(StringFog.decrypt(""), info.countryName)
        contentValues.put(StringFog.decrypt(""), info.regex)
        contentValues.put(StringFog.decrypt(""), info.regionCode)
        try {
            dataBase!!.insertOrThrow(StringFog.decrypt(""), null, contentValues)
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(info, StringFog.decrypt(""), exception)
        }

        contentValues.clear()
    }

    /**
     * Overwrites all six columns of the rows whose region code matches info.regionCode. Zero
     * affected rows is reported as a failure with a null exception, so updating a region that is
     * not stored still shows up in reports.
     */
    fun updateCountry(info: CountryMobileAreaCodeInfo) {
        val db = dataBase
        if (db == null || !db.isOpen) {
            return
        }
        val contentValues = ContentValues()
        contentValues.put(StringFog.decrypt(""), info.areaCode)
        contentValues.put(StringFog.decrypt(""), info.hotFlag)
        contentValues.put(StringFog.decrypt(""), info.icon)
        contentValues.put(StringFog.decrypt(""), info.countryName)
        contentValues.put(StringFog.decrypt(""), info.regex)
        contentValues.put(StringFog.decrypt(""), info.regionCode)

        try {
            val effect = dataBase!!.update(
                StringFog.decrypt(""), contentValues,
                StringFog.decrypt(""), arrayOf(info.regionCode)
            )
            if (effect == 0) {
                UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(info, StringFog.decrypt(""), null)
            }
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(
                info,
                StringFog.decrypt(""),
                exception
            )
        }

        contentValues.clear()
    }

    /**
     * Removes rows by region code. As in updateCountry, a delete that matches nothing is reported
     * with a null exception, and a thrown error is logged and reported.
     */
    fun deleteCountry(info: CountryMobileAreaCodeInfo) {
        val db = dataBase
        if (db == null || !db.isOpen) {
            return
        }
        try {
            val effect = dataBase!!.delete(StringFog.decrypt(""),
                StringFog.decrypt(""), arrayOf(info.regionCode))
            if (effect == 0) {
                UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(info, StringFog.decrypt(""), null)
            }
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
            UserEventReportManager.getInstance().reportAreaCodeUpdateSqlFail(
                info,
                StringFog.decrypt(""),
                exception
            )
        }
    }

    /**
     * Applies changes one row at a time, without a transaction. An info whose action equals the
     * marker string is deleted. Otherwise a lookup by regionCode picks insert for an unknown
     * region and update for a known one. For example, a new region with any other action goes to
     * insertCountry, and sending it again goes to updateCountry. Each called method catches its
     * own errors, so the loop always continues.
     */
    fun maintainCountries(countryList: List<CountryMobileAreaCodeInfo>) {
        if (countryList.isEmpty()) {
            return
        }
        for (info in countryList) {
            when {
                info.action == StringFog.decrypt("") -> {
                    deleteCountry(info)
                }
                // searchCountry also returns null when the database is not open, but insertCountry
                // then returns early, so nothing is written.
                searchCountry(info.regionCode) == null -> {
                    insertCountry(info)
                }
                else -> {
                    updateCountry(info)
                }
            }
        }
    }

    /**
     * Binds the pattern twice, once as given and once lowercased, each wrapped in % wildcards for
     * substring matching. For example, the pattern Ch binds %Ch% and %ch%.
     */
    fun searchCountries(pattern: String): List<CountryMobileAreaCodeInfo> {
        val result = ArrayList<CountryMobileAreaCodeInfo>()
        if (dataBase == null || !dataBase!!.isOpen) {
            return result
        }

        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(
                "%$pattern%",
                "%${pattern.lowercase()}%"),
            null,
            null,
            StringFog.decrypt("")
        )

        try {
            result.addAll(parseCursor(cursor))
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
        } finally {
            cursor.close()
        }

        return result
    }

    /**
     * Returns the first parsed row for the region code. It returns null when there is no match,
     * when the database is not open, or when parsing fails.
     */
    fun searchCountry(regionCode: String): CountryMobileAreaCodeInfo? {
        val db = dataBase
        if (db == null || !db.isOpen) {
            return null
        }

        val cursor = dataBase!!.query(
            StringFog.decrypt(""),
            null,
            StringFog.decrypt(""),
            arrayOf(regionCode),
            null,
            null,
            null
        )

        return try {
            val list = parseCursor(cursor)
            if (list.isNotEmpty()) list.first() else null
        } catch (exception: Exception) {
            LogUtil.e(Log.getStackTraceString(exception))
            null
        } finally {
            cursor.close()
        }
    }

    /**
     * Decides by loading every row through allCountries, so a database that is not open also
     * reports true.
     */
    fun isEmpty(): Boolean {
        return allCountries().isEmpty()
    }
}
