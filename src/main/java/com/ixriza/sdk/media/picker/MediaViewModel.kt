/*
 * Checks whether the app may read images, videos or both, and loads the device's images and videos
 * from MediaStore, publishing each result through LiveData. A media type of 0 means images, 1
 * means videos, and any other value means both. checkMediaPermission posts one MediaPermission
 * value to statusLiveData. loadMedia starts loadImage and/or loadVideo, each of which queries
 * MediaStore on an IO coroutine in viewModelScope and posts a newest-first list of MediaItem
 * (content URI plus MIME type). Both loaders run independently, so when both are requested the
 * image and video lists can arrive in either order.
 */
package com.ixriza.sdk.media.picker

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixriza.sdk.component.util.tryCatchFinally
import com.ixriza.sdk.user.facebook.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class MediaViewModel : ViewModel() {

    /**
     * Permission outcome for the last check; postValue is used throughout, so observers get the
     * value on the main thread, and if several posts land before it is dispatched only the last
     * one is seen.
     */
    val statusLiveData: MutableLiveData<MediaPermission> by lazy {
        MutableLiveData<MediaPermission>()
    }

    val videoLiveData: MutableLiveData<List<MediaItem>> by lazy {
        MutableLiveData<List<MediaItem>>()
    }

    val imageLiveData: MutableLiveData<List<MediaItem>> by lazy {
        MutableLiveData<List<MediaItem>>()
    }

    /**
     * Posts exactly one status per call. From API 33 each media type has its own permission, and
     * from API 34 a user-selected grant gives ALLOW_PARTIAL; below API 33 only
     * READ_EXTERNAL_STORAGE is checked, so ALLOW_PARTIAL is never posted there.
     */
    fun checkMediaPermission(activity: Activity, mediaType: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when (mediaType) {
                0 -> {
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        statusLiveData.postValue(MediaPermission.ALLOW_ALL)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Reached only on API 34 or higher, when full image access is missing but
                        // the user granted access to selected photos.
                        statusLiveData.postValue(MediaPermission.ALLOW_PARTIAL)
                    } else {
                        statusLiveData.postValue(MediaPermission.DISALLOW)
                    }
                }

                1 -> {
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        statusLiveData.postValue(MediaPermission.ALLOW_ALL)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        statusLiveData.postValue(MediaPermission.ALLOW_PARTIAL)
                    } else {
                        statusLiveData.postValue(MediaPermission.DISALLOW)
                    }
                }

                else -> {
                    // ALLOW_ALL needs both the video and the image permission; with only one of
                    // them granted the result drops to ALLOW_PARTIAL or DISALLOW. For example, on
                    // API 34 with only images granted and no user-selected grant, DISALLOW is
                    // posted.
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        statusLiveData.postValue(MediaPermission.ALLOW_ALL)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        statusLiveData.postValue(MediaPermission.ALLOW_PARTIAL)
                    } else {
                        statusLiveData.postValue(MediaPermission.DISALLOW)
                    }
                }
            }
        } else {
            // Before API 33 a single storage permission covers images and videos alike, so
            // mediaType is ignored here.
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                statusLiveData.postValue(MediaPermission.ALLOW_ALL)
            } else {
                statusLiveData.postValue(MediaPermission.DISALLOW)
            }
        }
    }

    /**
     * Returns at once; the query runs on Dispatchers.IO and its result arrives later through
     * imageLiveData. The coroutine is cancelled when the ViewModel is cleared.
     */
    fun loadImage(contentResolver: ContentResolver) {
        viewModelScope.launch(Dispatchers.IO) {
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
            )
            // From Android Q the external volume is addressed by name; older versions use the
            // fixed external content URI.
            val collectionUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL
                )
            } else {
                @Suppress("DEPRECATION") MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val medias = mutableListOf<MediaItem>()
            // No selection is given, so every image row is returned, sorted newest first by
            // DATE_ADDED. If the query returns null, the block below is skipped and nothing is
            // posted.
            val query = contentResolver.query(collectionUri, projection, null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC")
            query?.use { cursor ->
                tryCatchFinally({
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                    // Unlike the other lookups this one does not throw, but SIZE is in the
                    // projection, so the column is present.
                    val sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                    while (cursor.moveToNext()) {
                        val dataPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        val filePath = cursor.getString(dataPathIndex)
                        val fileSize = cursor.getLong(sizeIndex)
                        // Rows with a size of zero or less, or whose DATA path no longer exists on
                        // disk, are left out, so index entries for missing files are not listed.
                        if (fileSize <= 0 || !File(filePath).exists()) continue

                        val mimeType = cursor.getString(mimeTypeIndex)
                        // The item URI is the collection URI with the row id appended; for
                        // example, id 42 yields the collection URI followed by "/42".
                        val contentUri = ContentUris.withAppendedId(collectionUri, cursor.getLong(idColumn))
                        medias.add(MediaItem(contentUri, mimeType))
                    }
                    // Posted once after the loop, so observers get the full list in one update; if
                    // no row passes the filter, an empty list is posted.
                    imageLiveData.postValue(medias)
                }, onFinally = {
                    cursor.close()
                })
            }
        }
    }

    /**
     * 读取本地的图片、视频
     */
    fun loadMedia(contentResolver: ContentResolver, mediaType: Int) {
        // Dispatches to the loaders by type, with the same encoding as checkMediaPermission; for
        // any type other than 0 or 1 both queries are started in parallel.
        when (mediaType) {
            0 -> {
                loadImage(contentResolver)
            }

            1 -> {
                loadVideo(contentResolver)
            }

            else -> {
                loadImage(contentResolver)
                loadVideo(contentResolver)
            }
        }
    }

    /**
     * Same flow as loadImage, but over the video collection, and its projection has no width or
     * height columns. The result goes to videoLiveData.
     */
    fun loadVideo(contentResolver: ContentResolver) {
        viewModelScope.launch(Dispatchers.IO) {
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATA
            )
            val collectionUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL
                )
            } else {
                @Suppress("DEPRECATION") MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            val medias = mutableListOf<MediaItem>()
            val query = contentResolver.query(collectionUri, projection, null, null, "${MediaStore.Video.Media.DATE_ADDED} DESC")
            query?.use { cursor ->
                tryCatchFinally({
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                    val mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                    val sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
                    while (cursor.moveToNext()) {
                        val dataPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                        val filePath = cursor.getString(dataPathIndex)
                        val fileSize = cursor.getLong(sizeIndex)
                        // The same filter as for images: zero-size rows and paths missing from
                        // disk are skipped.
                        if (fileSize <= 0 || !File(filePath).exists()) continue

                        val mimeType = cursor.getString(mimeTypeIndex)
                        val contentUri = ContentUris.withAppendedId(collectionUri, cursor.getLong(idColumn))
                        medias.add(MediaItem(contentUri, mimeType))
                    }
                    // A single post of the complete, newest-first video list, which is empty when
                    // nothing passed the filter.
                    videoLiveData.postValue(medias)
                }, onFinally = {
                    cursor.close()
                })
            }
        }
    }
}
