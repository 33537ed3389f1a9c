package com.ixriza.sdk.user.base

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.base.model.UserListInfo

/**
 * The accounts that logged in on this device with a passport (email or mobile), newest first,
 * which the login screens offer to pick from.
 */
class UserLoginCacheManager {

    private val prefs by lazy {
        IxriZaCore.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    val cachedUserList: List<UserListInfo>
        get() {
            val json = prefs.getString(KEY_USERS, null) ?: return emptyList()
            return runCatching<List<UserListInfo>?> {
                Gson().fromJson(json, object : TypeToken<List<UserListInfo>>() {}.type)
            }.getOrNull() ?: emptyList()
        }

    fun updateUserListCache(userList: List<UserListInfo>) {
        prefs.edit().putString(KEY_USERS, GsonUtil.toJsonStr(userList)).apply()
    }

    /** An account logged in: it moves to the top of the list. */
    fun addUser(user: UserListInfo) {
        val list = cachedUserList.filter { it.userid != user.userid }.toMutableList()
        list.add(0, user)
        updateUserListCache(list)
    }

    private companion object {
        const val PREFS = "IxriZaLoginCache"
        const val KEY_USERS = "users"
    }
}
