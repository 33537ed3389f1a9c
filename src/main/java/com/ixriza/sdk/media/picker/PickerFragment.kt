/*
 * Shows the device's images and videos in a grid, lets the user pick several, and hands their
 * addresses back to the host activity as the picker result. onViewCreated reads the arguments,
 * applies notch padding, wires the views and starts observing MediaViewModel. Each onResume either
 * asks for read permissions the first time or re-checks them. The permission status then decides
 * between the settings dialog and loading media through the view model. The `selected` list is the
 * one shared state: the adapter's click callback, both list observers and the confirm button all
 * read or change it.
 */
package com.ixriza.sdk.media.picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixriza.sdk.component.util.FragmentUtil
import com.ixriza.sdk.component.util.ScreenUtil
import com.ixriza.sdk.component.util.SharedPrefUtil
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil
import com.ixriza.sdk.component.util.setDebouncedOnClickListener
import com.ixriza.sdk.component.util.toFilePath
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.media.R
import com.ixriza.sdk.media.MediaResultHelper
import com.ixriza.sdk.user.facebook.GridSpacingDecoration
import com.ixriza.sdk.user.facebook.MediaItem
import com.ixriza.sdk.user.facebook.PermissionDialog

/**
 * The grid adapter is only built on the first pre-draw, because cell size depends on the measured
 * RecyclerView width. Until then the list observers skip the adapter and only prune `selected`.
 */
class PickerFragment : Fragment() {

    private val tipLayout by lazy { requireView().findViewById<LinearLayout>(R.id.tipLl) }
    private val desc by lazy { requireView().findViewById<TextView>(R.id.descTx) }
    private val request by lazy { requireView().findViewById<TextView>(R.id.requestBt) }
    private val mediaRv by lazy { requireView().findViewById<RecyclerView>(R.id.mediaRv) }
    private val back by lazy { requireView().findViewById<LinearLayout>(R.id.topBackLl) }
    private val multiCl by lazy { requireView().findViewById<ConstraintLayout>(R.id.multiCl) }
    private val multiChooseTv by lazy {
        requireView().findViewById<TextView>(R.id.multiChooseTv)
    }
    private val multiSureTv by lazy { requireView().findViewById<TextView>(R.id.multiSureTv) }

    private val viewModel by viewModels<MediaViewModel>()
    private var adapter: MediaAdapter? = null
    private var permissionDialog: AlertDialog? = null
    private var prefUtil: SharedPrefUtil? = null
    private lateinit var permission: MediaPermission
    /**
     * The value 0 means images only and 1 means videos only; any other value, including the
     * default 2, asks for both kinds.
     */
    private var pickerType = 2
    private var multiChoose = false
    /**
     * With the default there is no upper limit on how many picks the confirm button accepts.
     */
    private var maxSelect = Int.MAX_VALUE
    private val selected = arrayListOf<MediaItem>()

    // 是否请求过权限
    private val permissionKey = "SP_KEY_PERMISSION_REQUESTED"

    /**
     * From API 29 results are returned as uri strings; below that they are returned as file paths.
     */
    private val isAndroidQ by lazy { Build.VERSION.SDK_INT >= 29 }

    /**
     * This is registered at construction, as the Activity Result API requires registration before
     * the fragment is created. The grant map is ignored: the view model re-derives the status
     * itself and publishes it through statusLiveData.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            viewModel.checkMediaPermission(requireActivity(), pickerType)
        }


    /**
     * 监听权限
     */
    private val permissionObserver = Observer<MediaPermission> {
        permission = it
        when (permission) {
            MediaPermission.DISALLOW -> {
                tipLayout.isVisible = false
                showPermissionDialog()
            }
            // The tip's button calls requestPermissions again. On API 34 and above that request
            // includes the user-selected permission, so the user can widen partial access.
            MediaPermission.ALLOW_PARTIAL -> {
                tipLayout.isVisible = true
                desc.text = getString(R.string.sdk_media_permission_allow_partial)
                request.text = getString(R.string.sdk_media_permission_manager)
                viewModel.loadMedia(requireActivity().contentResolver, pickerType)
            }
            MediaPermission.ALLOW_ALL -> {
                tipLayout.isVisible = false
                viewModel.loadMedia(requireActivity().contentResolver, pickerType)
            }
        }
    }

    /**
     * 监听视频列表
     */
    private val videoObserver = Observer<List<MediaItem>> {
        if (adapter != null) {
            // Items whose uri is already in selected are re-marked, so picks survive a reload
            // (e.g. after returning from settings). A list that arrives before the adapter exists
            // (created on the first pre-draw) is handed to it there.
            val filtered = it.filter { item -> selected.any { q -> q.uri == item.uri } }
            filtered.forEach { f -> f.isSelected = true }
            adapter!!.setVideoList(it)
        }
        // Only video picks are pruned against the new video list; image picks are kept. For
        // example, with video A and image B selected, a video list without A leaves just B, and
        // the bar then shows 1.
        selected.retainAll { q ->
            if (q.mimeType.startsWith("video")) {
                it.map { item -> item.uri }.contains(q.uri)
            } else {
                true
            }
        }
        updateMultiChooseView()
    }

    /**
     * 监听图片列表
     */
    private val imageObserver = Observer<List<MediaItem>> {
        if (adapter != null) {
            // Same as the video list: picks are restored by matching uri.
            val filtered = it.filter { item -> selected.any { q -> q.uri == item.uri } }
            filtered.forEach { f -> f.isSelected = true }
            adapter!!.setImageList(it)
        }
        // This mirrors the video case: image picks missing from the new image list are dropped,
        // while video picks stay.
        selected.retainAll { q ->
            if (q.mimeType.startsWith("image")) {
                it.map { item -> item.uri }.contains(q.uri)
            } else {
                true
            }
        }
        updateMultiChooseView()
    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {
        // API 33 and above split storage access into separate image and video permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayListOf<String>()
            when (pickerType) {
                0 -> {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                }
                1 -> {
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                }
                else -> {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                }
            }
            // API 34 adds the permission that lets the user grant access to a chosen subset of
            // media.
            if (Build.VERSION.SDK_INT >= 34) {
                permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }
            permissionLauncher.launch(permissions.toTypedArray())

        } else {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        }
        // The flag is set as soon as the request is launched, not when it is answered. When the
        // system prompt closes and the fragment resumes, onResume re-checks the status instead of
        // prompting again in a loop.
        prefUtil?.putBoolean(permissionKey, true)
    }

    private fun showPermissionDialog() {
        // The width is applied after show, at 95% of the display width. On a 1080 px wide display
        // that gives 1026 px.
        permissionDialog?.show()
        val window = permissionDialog?.window
        if (window != null) {
            val defaultDisplay = requireActivity().windowManager.defaultDisplay
            val layoutParams = window.attributes
            layoutParams.width = (defaultDisplay.width * 0.95).toInt()
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
        }

    }

    /**
     * item.isSelected is read as the item's new state, so it must already be toggled when the
     * adapter calls back.
     */
    private fun updateSelected(item: MediaItem) {
        if (item.isSelected) {
            selected.add(item)
        } else {
            // Removal matches by uri, not by identity. Picks carried over from an earlier load are
            // list items of a different object, so an identity match would miss them.
            selected.removeAll { it.uri == item.uri }
        }
        updateMultiChooseView()
    }

    private fun updateMultiChooseView() {
        if (selected.isNotEmpty()) {
            multiCl.isVisible = true
            // The `${1}` placeholder in the string resource is replaced by the count, so three
            // picks put "3" in its place.
            multiChooseTv.text = getString(R.string.sdk_media_message_multi_choose).replace(
                "\${1}",
                selected.size.toString()
            )
        } else {
            multiCl.isVisible = false
        }
    }

    /**
     * 处理刘海屏边界
     */
    fun handleNotchScreen() {
        tryCatch {
            val notchProperty = InnerNotchScreenUtil.getNotchProperty(requireActivity())
            // Padding is applied only when the device reports a notch and the window is drawn into
            // the notch area. Any exception from the notch lookup is swallowed by tryCatch.
            if (notchProperty?.isNotchScreen == true &&
                InnerNotchScreenUtil.isExtendNotchArea(requireActivity())
            ) {
                val rect = notchProperty.safeInsetRect
                requireView().setPadding(rect.left, rect.top, rect.right, rect.bottom)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_picker, container, false)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the prompt is launched. On later resumes, for example after
        // returning from the settings screen, only the status is re-checked.
        if (prefUtil?.getBoolean(permissionKey) == true) {
            viewModel.checkMediaPermission(requireActivity(), pickerType)
        } else {
            requestPermissions()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefUtil = SharedPrefUtil(requireContext(), "permission")
        // Missing arguments fall back to both media kinds, single choice and no selection limit.
        pickerType = arguments?.getInt("PICKER_KEY", 2) ?: 2
        multiChoose = arguments?.getBoolean("MULTI_KEY", false) ?: false
        maxSelect = arguments?.getInt("MAX_SELECT_KEY", Int.MAX_VALUE) ?: Int.MAX_VALUE
        // This runs after onCreateView, because requireView() is needed to apply the padding.
        handleNotchScreen()
        initView()
        observeViewModel()
    }


    private fun observeViewModel() {
        // Binding to viewLifecycleOwner stops the observers when the view is destroyed. That keeps
        // them from touching the lazy view references after that point.
        viewModel.statusLiveData.observe(viewLifecycleOwner, permissionObserver)
        viewModel.imageLiveData.observe(viewLifecycleOwner, imageObserver)
        viewModel.videoLiveData.observe(viewLifecycleOwner, videoObserver)
    }

    private fun initView() {
        request.setDebouncedOnClickListener {
            requestPermissions()
        }
        back.setDebouncedOnClickListener {
            FragmentUtil.popBack(this)
        }
        multiSureTv.setDebouncedOnClickListener {
            // Confirming requires between one and maxSelect picks. With maxSelect 9 and 10 picks,
            // the tap does nothing.
            if (maxSelect >= selected.size && selected.size > 0) {
                // The fragment is popped first, then the result is dispatched to the activity
                // under the picker request code.
                FragmentUtil.popBack(this)
                MediaResultHelper.dispatchActivityResult(
                    requireActivity(),
                    MediaResultHelper.REQUEST_CODE_PICKER,
                    Activity.RESULT_OK,
                    Intent().apply {
                        putStringArrayListExtra(
                            "INTENT_EXTRA_MULTI_CHOOSE",
                            selected.map {
                                // requireContext() is still called after popBack, so the context
                                // lookup relies on the fragment staying attached until this lambda
                                // finishes.
                                if (isAndroidQ) {
                                    it.uri.toString()
                                } else {
                                    it.uri.toFilePath(requireContext().contentResolver)
                                }
                            } as ArrayList<String>)
                    })
            }
        }
        mediaRv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself at once, so the adapter and the item decoration are
                // created only once.
                mediaRv.viewTreeObserver.removeOnPreDrawListener(this)
                // The cell size is width divided by columns. A 1080 px wide grid in portrait gives
                // 4 columns of 270 px each.
                val column = if (ScreenUtil.isLandscape(requireContext())) 7 else 4
                val size = mediaRv.width / column
                mediaRv.layoutManager = GridLayoutManager(requireContext(), column)
                adapter = MediaAdapter(requireContext(), size, multiChoose, maxSelect)
                adapter!!.setItemClickListener { item -> updateSelected(item) }
                viewModel.imageLiveData.value?.let { adapter!!.setImageList(it) }
                viewModel.videoLiveData.value?.let { adapter!!.setVideoList(it) }
                mediaRv.adapter = adapter
                mediaRv.addItemDecoration(GridSpacingDecoration(requireContext(), 1))
                // Returning false cancels this draw pass. The next frame is drawn with the layout
                // manager and adapter in place.
                return false
            }
        })
        // The first callback opens this app's system settings page, and the second closes the
        // picker.
        permissionDialog = PermissionDialog(requireContext(), {
            tryCatch {
                // 跳转到应用设置页面
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // A "package" scheme uri with the app's package name points the settings
                    // screen at this app.
                    data = Uri.fromParts("package", requireContext().packageName, null)
                })
            }
        }, {
            FragmentUtil.popBack(this)
        })
    }


}
