/*
 * Downloads a zipped template, unpacks it and installs it under the app's cache folder, then logs
 * the outcome of each step. updateResource runs the steps in order: download to a .tmp file,
 * rename it to .zip, unzip into a tmp subfolder (deleting the zip), rename that folder to
 * Template, and write version.json. Each step is wrapped as a suspend function that resumes with a
 * path, or with null after reporting the error, so the chain stops at the first null. All paths
 * are built from FOLDER_PATH and the orgId, and every download uses the single shared connection.
 */
package com.ixriza.sdk.component.preload.v2

import com.google.gson.Gson
import com.ixriza.sdk.component.http.config.GlobalHttpConfig
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.preload.connection.PreloadConnection
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.FileUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ZipUtils
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.component.util.tryCatchFinally
import com.ixriza.sdk.user.facebook.OkHttpPreloadConnection
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object ResourceManager {
    const val TAG = "ResourceManager:"
    private const val OPERATION_DELETE = "delete"
    private const val OPERATION_RENAME = "rename"
    private const val OPERATION_WRITE = "write"
    /**
     * Ends with a separator, so names are appended directly; it is built from the app cache dir
     * when the object first loads.
     */
    var FOLDER_PATH =
        "${AppUtil.getContext().cacheDir}${File.separator}preload${File.separator}"


    /**
     * Created on first use from the global OkHttp client builder; every download then goes through
     * this one instance.
     */
    internal val connection: PreloadConnection by lazy {
        OkHttpPreloadConnection(
            GlobalHttpConfig.getInstance().getOkHttpClientBuilder().build()
        )
    }

    internal fun reportDownload(
        url: String,
        length: Long,
        startTime: Long,
        endTime: Long,
        isSuccess: Boolean,
        message: String? = "SUCCESS"
    ) {

        // On success the message is always "SUCCESS", whatever is passed; cost is endTime minus
        // startTime in milliseconds.
        IxriZaLogger.logInfo(
            "common", "h5_template_download",
            mutableMapOf(
                "url" to url,
                "length" to length.toString(),
                "startTime" to startTime.toString(),
                "endTime" to endTime.toString(),
                "cost" to (endTime - startTime).toString(),
                "rs" to (if (isSuccess) "success" else "fail"),
                "message" to (if (isSuccess) "SUCCESS" else message),
            ),
            null
        )
    }


    internal fun reportOperationFail(filePath: String, operation: String, errorMsg: String?) {
        IxriZaLogger.logInfo(
            "common", "h5_template_file_fail",
            mutableMapOf(
                "filePath" to filePath,
                "action" to operation,
                "errorMsg" to errorMsg
            ),
            null
        )
    }

    internal fun reportUnzipFail(zipFilePath: String, unzipFilePath: String, errorMsg: String?) {
        IxriZaLogger.logInfo(
            "common", "h5_template_unzip_fail",
            mutableMapOf(
                "zipFilePath" to zipFilePath,
                "unzipFilePath" to unzipFilePath,
                "errorMsg" to errorMsg
            ),
            null
        )
    }


    private suspend fun download(info: VersionInfo, folderName: String): String? =
        suspendCoroutine {
            val startTime = System.currentTimeMillis()
            tryCatchFinally({
                LogUtil.d("$TAG download  $info")
                connection.connect(info.file)
                val stream = connection.inputStream()
                if (stream != null) {
                    // For orgId "a1" this is FOLDER_PATH + "a1.tmp".
                    val path = "${FOLDER_PATH}${folderName}.tmp"
                    stream.use { input ->
                        FileOutputStream(path).use { output ->
                            input.copyTo(output)
                            val endTime = System.currentTimeMillis()
                            // On failure the length is reported as -1.
                            reportDownload(info.file, File(path).length(), startTime, endTime, true)
                            it.resume(path)
                        }
                    }
                } else {
                    reportDownload(
                        info.file, -1, startTime, System.currentTimeMillis(),
                        false, connection.lastError()
                    )
                    it.resume(null)
                }
            }, { e ->
                reportDownload(info.file, -1, startTime, System.currentTimeMillis(), false, e.message)
                it.resume(null)
            }, {
                // Runs after success and failure alike, so the shared connection is released
                // before the next download.
                connection.disconnect()
            })
        }

    private suspend fun rename(oldPath: String, newPath: String): String? = suspendCoroutine {
        tryCatch({
            newPath.let { path ->
                if (File(path).exists()) {
                    // Clears any existing file or folder at the target so the renamed one replaces
                    // it, as with an older Template folder.
                    deleteFiles(listOf(path))
                }
            }
            FileUtil.rename(oldPath, newPath)
            it.resume(newPath)
        }, { e ->
            reportOperationFail(oldPath, OPERATION_RENAME, e.message)
            it.resume(null)
        })
    }


    private suspend fun unZip(zipPath: String, outPath: String): String? = suspendCoroutine {
        tryCatch({
            val targetPath = "$outPath${File.separator}tmp"
            // Extracts into outPath/tmp rather than outPath itself, so the later rename can swap
            // it in as Template.
            ZipUtils.UnZipFolder(zipPath, targetPath)
            // The zip is removed only after extraction succeeds; on failure it stays in place.
            deleteFiles(listOf(zipPath))
            it.resume(targetPath)
        }, { e ->
            reportUnzipFail(zipPath, outPath, e.message)
            it.resume(null)
        })
    }

    private fun updateVersionInfo(info: VersionInfo, folderPath: String) {
        tryCatch({
            val target = File("$folderPath${File.separator}version.json")
            if (!target.exists()) {
                target.createNewFile()
            }
            // Failures here are reported but not returned, so updateResource still returns the
            // folder without a version.json.
            val json = Gson().toJson(info)
            target.writeText(json)
        }, { e ->
            reportOperationFail(folderPath, OPERATION_WRITE, e.message)
        })
    }


    fun deleteFiles(files: List<String>) {
        // Each path is handled on its own: a failure is reported and the remaining paths are still
        // deleted.
        files.forEach { path ->
            tryCatch({
                val file = File(path)
                if (file.exists()) {
                    file.deleteRecursively()
                }
            }, { e ->
                reportOperationFail(path, OPERATION_DELETE, e.message)
            })
        }
    }

    // Downloads, unpacks and installs the template; returns its folder, or "" on any failure.
    suspend fun updateResource(info: VersionInfo, orgId: String): String {
        // For orgId "a1" the files move through a1.tmp, a1.zip, a1/tmp and a1/Template, and
        // FOLDER_PATH + "a1" is returned.
        LogUtil.d("$TAG updateResource $info $orgId")
        val tmpFilePath =
            download(info, orgId) ?: return ""
        val tmpZipPath = "${FOLDER_PATH}${orgId}.zip"
        rename(tmpFilePath, tmpZipPath) ?: return ""
        val outPath =  "${FOLDER_PATH}${orgId}"
        val tmpUnzipPath = unZip(tmpZipPath, outPath) ?: return ""
        rename(tmpUnzipPath, "$outPath${File.separator}Template") ?: return ""
        updateVersionInfo(info, outPath)
        return outPath
    }


}
