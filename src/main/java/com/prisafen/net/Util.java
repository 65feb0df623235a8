/*
 * Checks email and password input, then network state, before any request is sent, stopping at the
 * first failure with a short toast that names the problem.
 */
package com.prisafen.net;

import android.content.Context;
import android.widget.Toast;

import com.zalritra.appframework.utils.ResourceUtil;

import net.prisafen.gameplatform.util.InternetUtil;
import net.prisafen.gameplatform.util.StringUtil;

public class Util {

	/**
	 * Returns true only when all five checks pass, in the order written. email and pwd must be
	 * non-null because trim() is called on them. An email of three spaces trims to empty, shows
	 * mail_not_null and returns false without looking at the password.
	 */
	public static boolean verifyEmailPWDandNetwork(Context context,String email,String pwd){
		boolean result = false;
		if ("".equals(email.trim())) {
			Toast.makeText(context,
					ResourceUtil.getStringId(context, "mail_not_null"),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkEmail(email)) {
			Toast.makeText(
					context,
					ResourceUtil.getStringId(context, "email_format_error"),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(pwd.trim())) {
			Toast.makeText(context,
					ResourceUtil.getStringId(context, "password_not_null"),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkPassword(pwd)) {
			Toast.makeText(
					context,
					ResourceUtil.getStringId(context,
							"password_format_error"), Toast.LENGTH_SHORT)
					.show();
		} else if (!InternetUtil.checkNetWorkStatus(context)) {
			Toast.makeText(
					context,
					ResourceUtil.getStringId(context, "network_error"),
					Toast.LENGTH_SHORT).show();
		} else
			result = true;
		return result;
	}
}
