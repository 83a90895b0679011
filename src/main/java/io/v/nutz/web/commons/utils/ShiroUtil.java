/*
 * The signed-in user, as Shiro's subject of the current thread holds it.
 */
package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;

public class ShiroUtil {

	/**
	 * The id that the user signed in with (the subject's principal), or null when nobody is.
	 */
	public static String getUserId() {
		return (String) SecurityUtils.getSubject().getPrincipal();
	}

}
