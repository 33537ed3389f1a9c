/*
 * Backs the country picker. It reads countries from a database manager and builds a display list
 * of section-title strings followed by their countries, with hot countries first, then names
 * grouped by initial, then countries without an initial. Results go to observers through
 * NoStickyLiveData. It also keeps a selected country, set from the default or from a region code.
 */
package com.ixriza.sdk.user.viewmodels

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.country.db.CountryDBManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.NoStickyLiveData

import java.util.ArrayList
import java.util.SortedMap

class CountryViewModel : ViewModel() {

    /**
     * The database manager singleton is first accessed when a method here touches it.
     */
    private val countryManager by lazy {
        // 初始化操作
        CountryDBManager.instance
    }

    val countriesLiveData: NoStickyLiveData<List<Any>> by lazy {
        NoStickyLiveData<List<Any>>()
    }

    val searchSingleCountryLiveData: NoStickyLiveData<CountryMobileAreaCodeInfo> by lazy {
        NoStickyLiveData<CountryMobileAreaCodeInfo>()
    }

    /** The country a screen works with (its flag shown next to the account's mobile). */
    val selectedCountryLiveData: NoStickyLiveData<CountryMobileAreaCodeInfo> by lazy {
        NoStickyLiveData<CountryMobileAreaCodeInfo>()
    }

    private var selectedCountry: CountryMobileAreaCodeInfo? = null

    /** Starts a screen's selection at the default country (the one picked last, else the device's). */
    fun initCountryData() {
        selectedCountry = findCountry(null)
    }

    /** Selects the country of [regionCode] and tells the screen; an unknown region changes nothing. */
    fun selectCountryByRegionCode(regionCode: String?) {
        val country = CountryManager.getInstance().getCountryByRegionCode(regionCode) ?: return
        selectedCountry = country
        selectedCountryLiveData.value = country
    }

    fun resetSelectedCountry() {
        // Clears only the private field; selectedCountryLiveData keeps its last value.
        selectedCountry = null
    }

    fun openCountryDb() {
        countryManager.openDatabase()
    }

    fun closeCountryDb() {
        countryManager.closeDatabase()
    }

    fun groupCountries(hotCountryTitle: String, tobeCompletedTitle: String) {
        val allCountires = countryManager.allCountries()
        val hotCountries = countryManager.hotCountries()
        val result = ArrayList<Any>()
        if (hotCountries.isNotEmpty()) {
            result.add(hotCountryTitle)
            result.addAll(hotCountries)
        }

        // sortedMapOf orders the groups by natural String order. With countries Canada, France and
        // China, the list becomes C: Canada, China, then F: France.
        val groupMap: SortedMap<String, ArrayList<CountryMobileAreaCodeInfo>> = sortedMapOf()

        allCountires.forEach {

            // A null initial is stored under the empty key, so such countries end up together in
            // one group.
            val indexStr = CountryManager.getInstance().convertInitials(it.countryName)?: ""
            groupMap.getOrPut(indexStr) { ArrayList<CountryMobileAreaCodeInfo>() }.add(it)
        }
        // countries without an initial are listed last, under the to-be-completed title
        val tobeCompletedList = groupMap.remove("")
        groupMap.forEach {
            result.add(it.key)
            result.addAll(it.value)
        }

        // A missing or empty leftover group adds neither its title nor any items.
        if (tobeCompletedList == null || tobeCompletedList.isEmpty()) {
        } else {
            result.add(tobeCompletedTitle)
            result.addAll(tobeCompletedList)
        }

        // postValue allows this grouping to run off the main thread.
        countriesLiveData.postValue(result)
    }

    fun searchCountries(keywords: String) {
        val searchCountries = countryManager.searchCountries(keywords)

        // Search results replace the grouped list on the same channel, without any section titles.
        countriesLiveData.postValue(searchCountries)
    }

    fun searchCountry(areaCode: String) {
        val searchCountry = countryManager.searchCountry(areaCode)

        searchSingleCountryLiveData.postValue(searchCountry)
    }

    fun findCountry(areaCode: String?): CountryMobileAreaCodeInfo? {
        // A null or empty argument yields the default country. Anything else is looked up as a
        // region code, returning null if not found.
        if (TextUtils.isEmpty(areaCode)) {
            return CountryManager.getInstance().defaultCountry
        }
        return CountryManager.getInstance().getCountryByRegionCode(areaCode)
    }
}
