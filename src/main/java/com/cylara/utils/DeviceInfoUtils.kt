package com.cylara.utils

import android.os.Build
import android.webkit.WebSettings
import androidx.core.content.pm.PackageInfoCompat
import com.cylara.injection.AppModule

/**
 * Device and app build facts. Callers read them both as properties and through getters, so each
 * value has both forms.
 */
object DeviceInfoUtils {

    /** Matches the manufacturer case-insensitively, so "amazon" and "AMAZON" both count. */
    val isAmazonDevice: Boolean
        @JvmName("isAmazonDeviceValue") get() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

    fun isAmazonDevice(): Boolean = isAmazonDevice

    private val packageInfo
        get() = AppModule.context.packageManager.getPackageInfo(AppModule.context.packageName, 0)

    val versionName: String
        @JvmName("versionNameValue") get() = packageInfo.versionName.orEmpty()

    fun getVersionName(): String = versionName

    val versionCode: String
        @JvmName("versionCodeValue") get() = PackageInfoCompat.getLongVersionCode(packageInfo).toString()

    fun getVersionCode(): String = versionCode

    val deviceName: String
        @JvmName("deviceNameValue") get() = Build.BRAND + " " + Build.MODEL

    fun getDeviceName(): String = deviceName

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /** Empty when the platform cannot give the web view's user agent. */
    val userAgent: String
        @JvmName("userAgentValue") get() = try {
            WebSettings.getDefaultUserAgent(AppModule.context)
        } catch (e: Exception) {
            ""
        }

    fun getUserAgent(): String = userAgent
}
