/*
 * Today and now as the text that the reply table stores.
 */
package io.v.nutz.base.utils;

public class DateUtil {

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getDate() {
		return cn.hutool.core.date.DateUtil.today();
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateTime() {
		return cn.hutool.core.date.DateUtil.now();
	}

}
