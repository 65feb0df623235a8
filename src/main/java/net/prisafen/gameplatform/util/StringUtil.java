/*
 * Validates user input for account and card forms and reads a few device and locale facts. Each
 * verify method checks for empty input first, then the format through the matching check method.
 * On the first failure it shows a short toast whose text is a string resource looked up by name,
 * and returns false. The check methods only match the precompiled patterns and show nothing. The
 * remaining helpers read the screen size, convert dp to pixels, pick query parameters by position,
 * format the locale, read the SIM country and strip decimals from amounts.
 */
package net.prisafen.gameplatform.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.Locale;
import java.util.regex.Pattern;

import com.zalritra.appframework.utils.ResourceUtil;

/**
 * 输入校验及设备信息工具
 */
public class StringUtil {

	/** 邮箱格式 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** 密码：6-16位可见字符(不含空格) */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

	/** 中文字符 */
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** 只含数字和字母 */
	private static final Pattern NUMBER_AND_LETTER = Pattern.compile("^[A-Za-z0-9]+$");

	/** 卡号、卡密：6-20位 */
	private static final Pattern CHARACTER_NUM = Pattern.compile("^.{6,20}$");

	/**
	 * 屏幕宽高
	 * 
	 * @return [0]宽，[1]高(像素)
	 */
	public static int[] getXY(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 地址查询串中第 index 个参数(按位置)的值；缺少参数或值时为空串
	 */
	public static String getUrlParam(String url, int index) {
		int start = url.indexOf('?');
		// With no "?" there are no parameters, so every index returns "". The index must not be
		// negative.
		String[] params = start < 0 ? new String[0] : url.substring(start + 1).split("\\&");
		if (index >= params.length) {
			return "";
		}
		// Parameters are taken by position, not by name. For "a?x=1&y=&z", index 0 gives "1" and
		// index 1 gives "" because split drops the trailing empty value. Index 2 also gives "",
		// and index 3 is past the end. A value cut by a second "=", as in "k=a=b", returns only
		// "a".
		String[] pair = params[index].split("\\=");
		return pair.length > 1 ? pair[1] : "";
	}

	/**
	 * 校验邮箱，不合法时提示
	 */
	public static boolean verifyEmail(Context context, String email) {
		// Because of trim, input made only of spaces counts as empty and gets the empty-value
		// toast rather than the format toast; the same holds in verifyCode and verifyPassword.
		if (email == null || "".equals(email.trim())) {
			showToast(context, "mail_not_null");
			return false;
		}
		if (!checkEmail(email)) {
			showToast(context, "email_format_error");
			return false;
		}
		return true;
	}

	/**
	 * 校验验证码，为空时提示
	 */
	public static boolean verifyCode(Context context, String code) {
		if (code == null || "".equals(code.trim())) {
			showToast(context, "not_null_verify_code");
			return false;
		}
		return true;
	}

	/**
	 * 校验密码，不合法时提示
	 */
	public static boolean verifyPassword(Context context, String password) {
		if (password == null || "".equals(password.trim())) {
			showToast(context, "password_not_null");
			return false;
		}
		// checkPassword matches the untrimmed text. The pattern allows only characters 0x21-0x7e,
		// so a password with a leading or trailing space fails here.
		if (!checkPassword(password)) {
			showToast(context, "password_format_error");
			return false;
		}
		return true;
	}

	/**
	 * 校验是否同意用户协议，未同意时提示
	 */
	public static boolean verifyAgreementSelected(Context context, boolean selected) {
		if (!selected) {
			showToast(context, "user_agreement_error");
		}
		return selected;
	}

	/**
	 * 密码规则：6-16位可见字符
	 */
	public static boolean checkPassword(String password) {
		// Length and character set are checked together: "secret1" (7 visible characters) matches,
		// while "abc12" (5) and "abc 123" (contains a space) do not.
		return password != null && PASSWORD.matcher(password).matches();
	}

	/**
	 * 邮箱格式
	 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 是否含有中文
	 */
	public static boolean checkChinese(String s) {
		// Uses find rather than matches, so a single character in the range anywhere in the string
		// is enough.
		return CHINESE.matcher(s).find();
	}

	/**
	 * 是否只含数字和字母
	 */
	public static boolean checkNumberAndLetter(String s) {
		return NUMBER_AND_LETTER.matcher(s).matches();
	}

	/**
	 * 卡号、卡密长度是否正确
	 */
	public static boolean checkCharacterNum(String s) {
		// The dot does not match line terminators by default, so a value containing a line break
		// fails even at a valid length.
		return CHARACTER_NUM.matcher(s).matches();
	}

	/**
	 * 语言_国家，小写，如"zh_cn"
	 */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		// Lowercasing with Locale.US avoids locale-specific case rules such as Turkish dotted and
		// dotless i. An empty country still leaves the underscore, as in "en_".
		return (locale.getLanguage() + "_" + locale.getCountry()).toLowerCase(Locale.US);
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * SIM卡国家代码(大写，如"CN")
	 */
	public static String getSimCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso().toUpperCase(Locale.US);
	}

	/**
	 * 去掉金额的小数部分，如"10.00"为"10"
	 */
	public static String removeDecimal(String amount) {
		int index = amount.indexOf('.');
		// Cuts at the first dot without rounding: "10.99" gives "10", and a string without a dot
		// comes back unchanged.
		return index < 0 ? amount : amount.substring(0, index);
	}

	private static void showToast(Context context, String name) {
		// The resource id is looked up by name at run time, so each name the verify methods pass
		// must exist as a string resource.
		Toast.makeText(context, ResourceUtil.getStringId(context, name), Toast.LENGTH_SHORT).show();
	}
}
