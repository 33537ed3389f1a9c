/*
 * Probes whether the app runs on an emulator, and gathers the raw data behind those probes. Four
 * private checks read system properties through SDKDaemon, or the shell output of /proc/cpuinfo.
 * mayOnEmulator takes a bit mask, picks which of those checks to run, and looks each one up in
 * inspectors. getFeatures instead returns the property values and CPU text for reporting, and the
 * public file checks test for qemu device nodes.
 */
package com.ixriza.sdk.component.daemon.emulator

import android.text.TextUtils
import android.util.Base64
import com.ixriza.sdk.component.daemon.SDKDaemon
import com.ixriza.sdk.component.util.ZipUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.Reader
import java.util.Locale

object EmulatorCheckUtilV2 {

    /**
     * qemu kernel property mask
     */
    private const val QEMU_MASK = 0x0001

    /**
     * build prop mask
     */
    private const val BUILD_PROP_MASK = 0x0002

    /**
     * abi mask
     */
    private const val ABI_MASK = 0x0004

    /**
     * cpu mask
     */
    private const val CPU_MASK = 0x0008

    /**
     * Fixes the order in which mayOnEmulator runs the checks: QEMU property, build properties,
     * ABI, then the CPU shell check last.
     */
    private val INSPECTOR_MASKS = listOf(QEMU_MASK, BUILD_PROP_MASK, ABI_MASK, CPU_MASK)

    /**
     * Maps each system property name to the key under which getFeatures stores its value, e.g.
     * ro.kernel.qemu goes under "rokernelqemu".
     */
    private val features = mapOf(
        "ro.kernel.qemu" to "rokernelqemu",
        "ro.product.model" to "roproductmodel",
        "ro.product.manufacturer" to "roproductmanufacturer",
        "ro.product.device" to "roproductdevice",
        "ro.product.cpu.abi" to "cpuabi"
    )

    /**
     * if shell cat /proc/cpuinfo contains following information, maybe on emulator
     */
    private fun isEmulatorFromCpu(): Boolean {
        var cpuInfo: String? = CommandUtil.getSingleInstance().exec("cat /proc/cpuinfo")
        // A null result becomes empty so lowercase can run; empty text then yields false below.
        if (cpuInfo == null) {
            cpuInfo = ""
        }

        val cpuInfoLC = cpuInfo.lowercase(Locale.getDefault())
        // Matching uses the lowercased text, so "GenuineIntel" matches "intel"; any one of the
        // three substrings gives true.
        return !TextUtils.isEmpty(cpuInfo) && (cpuInfoLC.contains("intel") || cpuInfoLC.contains(
            "amd"
        ) || cpuInfoLC.contains("placeholder"))
    }

    /**
     * check if on emulator through build prop
     */
    private fun isEmulatorViaBuild(): Boolean {
        // The three checks run in order and the first match returns true; e.g. a model "Android
        // SDK built for x86" lowercases to text containing "sdk".
        val model = SDKDaemon.getString("ro.product.model")
        if (!TextUtils.isEmpty(model)) {
            if (model.lowercase(Locale.getDefault()).contains("sdk")) {
                return true
            }
        }

        val platform = SDKDaemon.getString("ro.product.manufacturer")
        if (!TextUtils.isEmpty(platform)) {
           if (platform.lowercase(Locale.getDefault()).contains("unknown")) {
                return true
            }
        }

        val deviceName = SDKDaemon.getString("ro.product.device")
        if (!TextUtils.isEmpty(deviceName)) {
           if (deviceName.lowercase(Locale.getDefault()).contains("generic")) {
                return true
            }
        }
        return false
    }

    /**
     * if abi contains x86, maybe on emulator
     */
    private fun isEmulatorFromAbi(): Boolean {
        val cpuAbi = SDKDaemon.getString("ro.product.cpu.abi")
        return if (!TextUtils.isEmpty(cpuAbi)) {
            // Unlike the build checks, this match is case-sensitive: "x86_64" matches but "X86"
            // does not.
            cpuAbi.contains("x86")
        } else false
    }

    /**
     * get cpu info by shell
     */
    private fun getCpuInfo() = try {
        // A failing shell call and a null result both become an empty string.
        CommandUtil.getSingleInstance().exec("cat /proc/cpuinfo") ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * collect features
     * @param isWrite whether return data is compressed
     */
    @JvmStatic
    fun getFeatures(isWrite: Boolean): Map<String, Any> {
        val result: MutableMap<String, Any> = mutableMapOf()
        for (entry in features) {
            result[entry.value] = SDKDaemon.getString(entry.key)
        }

        val cpuInfo = getCpuInfo()
        if (isWrite) {
            // When isWrite is set, the CPU text is gzipped and then Base64 encoded without line
            // wraps, so it fits in one string value.
            val cpuinfo = ZipUtils.gzipCompress(cpuInfo)
            // If compression gives null, the entry is left blank and the property entries already
            // in result are still returned.
            if (cpuinfo == null) {
                result["cpuinfoviashell"] = ""
                return result
            }
            val info: String = Base64.encodeToString(cpuinfo, Base64.NO_WRAP)
            result["cpuinfoviashell"] = info
        } else {
            result["cpuinfoviashell"] = cpuInfo
        }
        return result
    }

    /**
     * some emulator has the qemu pipe, check it
     */
    fun hasQemuPipe(): Boolean {
        val file = File("/dev/qemu_pipe")
        return file.exists()
    }

    /**
     * some emulator has qemud socket, check it
     */
    fun hasQemuSocket(): Boolean {
        val file = File("/dev/socket/qemud")
        return file.exists()
    }


    /**
     * ro.kernel.qemu set to 1 maybe on emulator
     */
    private fun mayOnEmulatorViaQEMU() = "1" == SDKDaemon.getString("ro.kernel.qemu")

    /**
     * Returns the full text of /proc/tty/drivers, or an empty string when the file is missing or
     * unreadable.
     */
    fun getQemuDriverFileString(): String {
        val file = File("/proc/tty/drivers")
        if (file.exists() && file.canRead()) {
            val result = StringBuilder()
            try {
                val buf = CharArray(1024)
                val fis = FileInputStream(file)
                val isr: Reader = InputStreamReader(fis, "UTF-8")
                var len: Int
                isr.use {
                    // read returns -1 at end of stream; each chunk of up to 1024 chars is appended
                    // as it arrives.
                    while (isr.read(buf, 0, buf.size).also { len = it } >= 0) {
                        result.append(buf, 0, len)
                    }
                }
            } catch (e: Exception) {
                // On a read error, the text collected so far is still returned.
                e.printStackTrace()
            }
            return result.toString()
        }
        return ""
    }

    /**
     * features is a bit mask of the *_MASK values; e.g. 0x0005 runs the QEMU check, then the ABI
     * check. Once any check returns true the rest are skipped and the result stays true; a mask of
     * 0 runs nothing and gives false.
     */
    @JvmStatic
    fun mayOnEmulator(features: Int): Boolean {
        var on = false
        for (mask in INSPECTOR_MASKS) {
            if ((features and mask) == mask && !on) {
                on = try {
                    val inspector = inspectors[mask]
                    inspector?.invoke() ?: false
                } catch (e: Exception) {
                    false
                }
            }
        }
        return on
    }

    /**
     * A mask with no entry here yields false; this map is read only when mayOnEmulator runs.
     */
    private val inspectors = mapOf<Int, () -> Boolean>(
        QEMU_MASK to ::mayOnEmulatorViaQEMU,
        BUILD_PROP_MASK to ::isEmulatorViaBuild,
        ABI_MASK to ::isEmulatorFromAbi,
        CPU_MASK to ::isEmulatorFromCpu
    )

    /**
     * Reports either whether the device is an emulator or that the check failed.
     */
    interface CheckEmulatorCallBack {
        fun onCheckSuccess(isEmulator: Boolean)

        fun onCheckFailed()
    }
}
