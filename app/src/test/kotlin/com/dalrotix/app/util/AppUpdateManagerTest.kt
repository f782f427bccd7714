/*
 * Runs AppUpdateManager's update check under Robolectric on a device that lists arm64-v8a first
 * and whose package info carries a fixed signature. Each end-to-end test publishes a version row
 * with Stubs.write, registers the APK a download would write as signed like the app, and then
 * waits in check. The last test calls the row parser and the URL picker directly.
 */
package com.dalrotix.app.util

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.dalrotix.app.testing.Stubs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSigningInfo
import java.io.File

/** The update check against the stand-in update server, on an arm64 device signed like the APKs. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The same SigningInfo goes to the installed package and to every archive signedApkOf
     * registers, so both report identical signers.
     */
    private val signing = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature("0a0b0c0d"))) }
    /**
     * Each APK holds 1,100,000 bytes, each set to the length of its ABI name: 9 for arm64-v8a and
     * 11 for armeabi-v7a. A byte comparison therefore tells which file was downloaded.
     */
    private val apks = listOf("arm64-v8a", "armeabi-v7a").associateWith { abi ->
        File(Stubs.data, "files/mirror.example/ota/app-$abi.apk").apply { parentFile.mkdirs() }
            .apply { writeBytes(ByteArray(1_100_000) { abi.length.toByte() }) }
    }

    @Before
    fun arm64Device() {
        // AppUpdateManager keeps its state statically, so dialog state left by an earlier test is
        // cleared first.
        AppUpdateManager.dismissUpdateDialog()
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "armeabi-v7a"))
        ShadowBuild.setSupported64BitAbis(arrayOf("arm64-v8a"))
        context.applicationInfo.nativeLibraryDir = "/data/app/com.dalrotix.app/lib/arm64"
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signingInfo = signing
    }

    private fun publish(code: Int) = Stubs.write("rest/app_version.json", """[{"id": "v$code", "version_code": $code,
        "version_name": "1.$code.0", "url_arm64": "https://mirror.example/ota/app-arm64-v8a.apk",
        "url_armeabi": "https://mirror.example/ota/app-armeabi-v7a.apk", "release_notes": "Novidades"}]""")

    /** The APK a download of [code] would write, known to the platform as signed like the app. */
    private fun signedApkOf(code: Int) = File(AppUpdateManager.resolveWritableUpdateDir(context), "dalrotix_update_${code}_arm64-v8a.apk")
        .also { shadowOf(context.packageManager).setPackageArchiveInfo(it.absolutePath, PackageInfo().apply { packageName = context.packageName; signingInfo = signing }) }

    /**
     * Calls checkAndPrepareUpdateOnStartup, then polls every 50 ms for up to 30 s until
     * lastSuccessfulCheckMs moves past its value from before the call and until() holds. The
     * timestamp guard keeps stale state from ending the wait early, and a timeout returns
     * silently, leaving the assertions to fail.
     */
    private fun check(until: () -> Boolean) {
        val checked = AppUpdateManager.lastSuccessfulCheckMs
        AppUpdateManager.checkAndPrepareUpdateOnStartup(context, true)
        val end = System.currentTimeMillis() + 30_000
        while ((AppUpdateManager.lastSuccessfulCheckMs == checked || !until()) && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun downloadsTheNewerVersionForTheDeviceAbiAndOffersTheInstall() {
        publish(130)
        signedApkOf(130)

        check { AppUpdateManager.updateState.value is AppUpdateUiState.ReadyToInstall }

        val ready = AppUpdateManager.updateState.value as AppUpdateUiState.ReadyToInstall
        assertEquals(130, ready.cloudVersion.versionCode)
        assertEquals(DeviceCpuAbi.ARM64_V8A, ready.detectedAbi)
        // Matching the arm64 bytes shows that the URL for the device's ABI was fetched.
        assertArrayEquals(apks.getValue("arm64-v8a").readBytes(), ready.apkFile.readBytes())
    }

    @Test
    fun findsNoUpdateWhenTheVersionIsTheInstalledOne() {
        // Publishing exactly the installed code must not count as newer.
        val installed = AppUpdateManager.getInstalledVersionCode(context)
        publish(installed)
        signedApkOf(installed)

        check { true }

        assertEquals(AppUpdateUiState.Idle, AppUpdateManager.updateState.value)
        // When nothing is newer, no APK may be left in the update directory.
        assertTrue(AppUpdateManager.resolveWritableUpdateDir(context).listFiles().orEmpty().none { it.name.endsWith(".apk") })
    }

    @Test
    fun picksTheApkOfTheAbiAndRejectsIncompleteRows() {
        val row = org.json.JSONObject("""{"version_code": 57, "url_arm64": "", "url_armeabi": " https://m.example/a.apk "}""")
        val version = AppUpdateManager.parseCloudAppVersionJson(row)!!
        assertEquals("1.57.0", version.versionName)
        // The blank arm64 URL falls back to the armeabi one, trimmed.
        assertEquals("https://m.example/a.apk", AppUpdateManager.selectArchitectureSpecificApkUrl(version, DeviceCpuAbi.ARM64_V8A))
        assertEquals(null, AppUpdateManager.parseCloudAppVersionJson(row.put("version_code", 0)))
        // put changes row in place, so this call restores a valid code, 58, and blanks the only
        // URL left.
        assertEquals(null, AppUpdateManager.parseCloudAppVersionJson(row.put("version_code", 58).put("url_armeabi", "")))
    }
}
