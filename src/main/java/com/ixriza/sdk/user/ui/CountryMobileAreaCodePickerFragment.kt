/*
 * Shows a searchable list of countries with their mobile area codes, and passes the chosen entry
 * back through mobileViewModel before the fragment finishes. setup opens the country database,
 * wires the search box into a debounced RxJava stream and observes
 * countryViewModel.countriesLiveData to fill CountryPickerAdapter. A row click or the back icon
 * runs dismissPicker, which closes the database and then calls confirmSelection, either at once or
 * after a scroll-out animation. The closing flag and the disposables are shared state that
 * onDestroyView resets.
 */
package com.ixriza.sdk.user.ui

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenHeight
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.SearchInputView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import com.ixriza.sdk.user.ui.adapter.CountryPickerAdapter
import io.reactivex.BackpressureStrategy
import java.util.concurrent.TimeUnit

class CountryMobileAreaCodePickerFragment : BaseUCFragment() {

    /**
     * Falls back to an empty string when there are no arguments or the key is absent, and is
     * compared in resetDimension and dismissPicker.
     */
    private val fragmentSource: String by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }

    private val disposables = CompositeDisposable()
    private val searchSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * LATEST keeps only the newest keyword if the consumer lags; being a PublishSubject, text
     * emitted before the subscription in setup is lost.
     */
    private val searchFlowable = searchSubject.toFlowable(BackpressureStrategy.LATEST)

    // Views are resolved lazily: the fragment has no view yet while it is being constructed
    private val searchView: SearchInputView? by (
        if (view == null) FindViewLazy<SearchInputView>(this, R.id.searchView)
        else FindViewLazy<SearchInputView>(view!!, R.id.searchView)
    )
    private val rvCountry: RecyclerView? by (
        if (view == null) FindViewLazy<RecyclerView>(this, R.id.rvCountry)
        else FindViewLazy<RecyclerView>(view!!, R.id.rvCountry)
    )
    private val tvEmptyHint: TextView? by (
        if (view == null) FindViewLazy<TextView>(this, R.id.tvEmptyHint)
        else FindViewLazy<TextView>(view!!, R.id.tvEmptyHint)
    )
    /**
     * Kept separately from RecyclerView.adapter so the LiveData observer can call setItems without
     * casting.
     */
    private var adapter: CountryPickerAdapter? = null

    /**
     * Holds the previous scroll state, so ScrollListener compares the old state rather than
     * newState.
     */
    private var scrollState: Int = 0
    private var selectedInfo: CountryMobileAreaCodeInfo? = null
    val ivBack: ImageView? by (
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack)
        else FindViewLazy<ImageView>(view!!, R.id.ivBack)
    )
    val llContent: View? by (
        if (view == null) FindViewLazy<View>(this, R.id.llContent)
        else FindViewLazy<View>(view!!, R.id.llContent)
    )
    /**
     * Stops dismissPicker from running twice, for example a row click while the exit animation is
     * still playing.
     */
    private var closing = false
    private val scrollListener = ScrollListener()

    override fun layoutId() = R.layout.uc_coutry_mobile_area_code_picker

    override fun onDestroyView() {
        super.onDestroyView()
        closing = false
        // clear rather than dispose leaves the CompositeDisposable reusable, so setup can add a
        // fresh search subscription when the view is recreated.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // When the tag matches, a root left scrolled away (as setup does in landscape) is animated
        // back to scrollY 0 while a view property animates to 1.0f.
        if (StringFog.decrypt("") == tag) {
            mRootView?.let {
                if (it.scrollY != 0) {
                    ScrollerViewHelper.startScrollByY(it, 0,
                        animators = *arrayOf(ObjectAnimator.ofFloat(it, StringFog.decrypt(""), 1.0f))
                    )
                }
            }
        }
    }

    override fun resetDimension() {
        // Sizes llContent as a square: landscape uses 95% of screen height and portrait 91% of
        // screen width, so a 1080 px tall landscape screen gives 1026 px.
        if (StringFog.decrypt("") == fragmentSource || isLandscape) {
            val w = if (isLandscape) {
                (requireActivity().getScreenHeight() * 0.95).toInt()
            } else {
                (requireActivity().getScreenWidth() * 0.91).toInt()
            }
            llContent?.let {
                it.layoutParams?.height = w
                it.layoutParams?.width = w
            }
            setContentBackground(R.drawable.uc_login_dialog_bg)
            setRootBackgroundColor(R.color.uc_dialog_mask)
        }
    }

    override fun setup() {
        // Paired with closeCountryDb in dismissPicker.
        countryViewModel.openCountryDb()

        if (isLandscape) {
            hideTitle()
            if (StringFog.decrypt("") == tag) {
                // Starts the root one screen height off-screen and transparent so the onResume
                // animation can bring it in.
                mRootView?.let { it.scrollY = -requireActivity().getScreenHeight() }
                mRootView?.alpha = 0f
            }
            // Consumes touches on the content so they never reach the root listener below, which
            // clears search focus on touches outside it.
            llContent?.setOnTouchListener { v, _ -> v.performClick(); true }
            mRootView?.setOnTouchListener { _, event ->
                if (keyboardVisible && event.action == MotionEvent.ACTION_DOWN) {
                    clearSearchFocus()
                }
                true
            }
        }

        ivBack?.setOnClickListener { dismissPicker() }

        searchView?.apply {
            editText?.hint = getStringById(R.string.sdk_choose_country_search_placeholder_title)
            setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(s: String?) {
                    // Every edit goes to the subject, with null mapped to an empty string.
                    searchSubject.onNext(s ?: "")
                }
            })
            setImeActionSearch(object : BaseInputView.EditTextImeActionListener {
                override fun onEditorAction() {
                    // The IME search action skips the debounce and searches at once; empty text is
                    // ignored by searchCountries.
                    this@CountryMobileAreaCodePickerFragment.closeInput()
                    searchCountries(searchView?.getText())
                }
            })
        }

        rvCountry?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = CountryPickerAdapter(requireContext(), object : ItemClickListener<CountryMobileAreaCodeInfo> {
                override fun onItemClicked(position: Int, item: CountryMobileAreaCodeInfo) {
                    selectedInfo = item
                    dismissPicker()
                    // Saved after dismissPicker, which may already have published the selection
                    // and finished synchronously.
                    CountryManager.getInstance().saveLastSelectCountry(item)
                }
            }).also { this@CountryMobileAreaCodePickerFragment.adapter = it }
            // Removing first keeps a repeated setup from registering the same listener twice.
            removeOnScrollListener(scrollListener)
            addOnScrollListener(scrollListener)
        }

        countryViewModel.countriesLiveData.observe(this) { list ->
            adapter?.setItems(list)
            // An empty list shows the hint; any item hides it.
            tvEmptyHint?.visibility = View.GONE.takeIf { list.isNotEmpty() } ?: View.VISIBLE
        }

        // Typing "ch" then "chi" within 300 ms emits only "chi"; clearing the box reloads the
        // grouped list instead of searching.
        disposables.add(
            searchFlowable
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    if (TextUtils.isEmpty(text)) loadCountryTitles() else searchCountries(text)
                }
        )
        loadCountryTitles()
    }

    private fun confirmSelection() {
        // Is null when the picker was closed with the back icon rather than a row click.
        mobileViewModel.selectedInfoData.value = selectedInfo
        finish()
    }

    private fun searchCountries(keyword: String?) {
        if (!keyword.isNullOrEmpty()) {
            countryViewModel.searchCountries(keyword)
        }
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Because scrollState is the old value, focus is cleared only when a scroll starts
            // from idle while the keyboard is up.
            if (keyboardVisible && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                clearSearchFocus()
            }
            scrollState = newState
        }
    }

    private fun clearSearchFocus() {
        closeInput()
        searchView?.editText?.clearFocus()
    }

    private fun loadCountryTitles() {
        // Asks the view model for the grouped list, passing localized titles for the hot and all
        // sections.
        countryViewModel.groupCountries(
            getStringById(R.string.sdk_choose_country_hot_title),
            getStringById(R.string.sdk_choose_country_all_title)
        )
    }

    private fun dismissPicker() {
        if (closing) return
        closing = true
        countryViewModel.closeCountryDb()
        clearSearchFocus()
        // For the matching source the previous back-stack entry is shown before the selection is
        // confirmed.
        if (StringFog.decrypt("") == fragmentSource) showPreviousFromBackStack()
        val root = mRootView

        // With the matching tag the root scrolls up by one screen height and a property animates
        // to 0f, and the selection is confirmed only when that animation ends; otherwise it is
        // confirmed at once.
        if (StringFog.decrypt("") == tag && root != null) {
            ScrollerViewHelper.startScrollByY(
                root,
                -requireActivity().getScreenHeight(),
                listener = object : ScrollerViewHelper.ScrollerAnimatorListener {
                    override fun onAnimationStart() {}
                    override fun onAnimationEnd() { confirmSelection() }
                },
                animators = *arrayOf(ObjectAnimator.ofFloat(root, StringFog.decrypt(""), 0.0f))
            )
        } else {
            confirmSelection()
        }
    }
}
