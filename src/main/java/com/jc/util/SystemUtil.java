/*
 * Builds one comma-separated summary of the device's brand, Android release, SDK level, system
 * language and model from the platform build constants and the default locale.
 */
package com.jc.util;

import android.os.Build;

import java.util.Locale;

/**
 * 
 * 此类是用于获取手机硬件参数的
 * 
 */
public class SystemUtil {

	/**
	 * 获取手机参数
	 */
	public static String getPhoneInfo() {

		return getDeviceBrand() + ",Android " + getSystemVersion()
				+ ",SDK:" + Build.VERSION.SDK + ",语言:" + getSystemLanguage()
				+ ",手机型号:" + getSystemModel();
	}

	/**
	 * 获取手机品牌
	 */
	private static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取手机系统语言
	 */
	private static String getSystemLanguage() {
		// Returns only the language code, such as en, without the country.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 获取手机系统版本
	 */
	private static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获得手机型号
	 */
	private static String getSystemModel() {
		return Build.MODEL;
	}

}
