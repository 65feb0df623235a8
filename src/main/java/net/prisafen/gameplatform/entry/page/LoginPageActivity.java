/*
 * Email login screen. initViews inflates the layout and sets the auto-login icon from the
 * gw_autologin preference. Clicks either toggle that preference, toggle password visibility, or
 * run a login. A login first checks the fields and the network in a fixed order, then shows the
 * waiting dialog and sends the credentials through TaskSender. The callback dismisses the dialog
 * and either toasts the server message, or stores the account, hands the parsed server list to
 * GWPlatformSelf and reports success with this activity.
 */
package net.prisafen.gameplatform.entry.page;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.bridge2.IReceiveCallback;
import net.prisafen.gameplatform.bridge2.TaskSender;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.StringUtil;

/**
 * 实现登录
 */
public class LoginPageActivity extends BaseActivity {
	protected static final String TAG = "LoginPageActivity";
	private CustomEditText et_email, et_password;
	private ImageView iv_auto_login, iv_show_password;
	private Button bt_login, bt_regist;
	/**
	 * Tracks whether the password is currently shown as plain text; it starts false.
	 */
	private boolean showPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(getLayoutId("gw_popup_game_login"));
		// 找到对应控件
		et_email = (CustomEditText) findView("gw_self_et_email_login");
		et_password = (CustomEditText) findView("gw_self_et_password_login");
		iv_auto_login = (ImageView) findView("gw_iv_auto_login");
		iv_show_password = (ImageView) findView("gw_iv_show_password");
		bt_login = (Button) findView("gw_bt_login");
		bt_regist = (Button) findView("gw_bt_regist");
		// 获取自动登录信息
		boolean auto = SPHelper.getBoolean(this, "gw_autologin", false);
		// Only the icon is set here; the preference is read again on every click.
		if (auto) {
			iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
		} else {
			iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_unselected_icon"));
		}
	}

	@Override
	protected void setListeners() {
		// 设置监听
		iv_auto_login.setOnClickListener(this);
		iv_show_password.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == iv_auto_login.getId()) {
			// The preference, not a field, holds the state, so the toggle reads it fresh and
			// writes the opposite value.
			boolean auto = SPHelper.getBoolean(this, "gw_autologin", false);
			if (!auto) {
				SPHelper.putValue(this, "gw_autologin", true);
				iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
			} else {
				SPHelper.putValue(this, "gw_autologin", false);
				iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_unselected_icon"));
			}
		} else if (v.getId() == iv_show_password.getId()) {
			if (!showPassword) {
				showPassword = true;
				// 显示为非加密方式
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_show_password.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
			} else {
				showPassword = false;
				// 显示为加密方式
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_show_password.setBackgroundResource(getDrawableId("gw_agreement_unselected_icon"));
			}
		} else if (v.getId() == bt_login.getId()) {
			final String email = et_email.getText().toString();
			final String password = et_password.getText().toString();
			// Nothing is sent unless every check passes. On failure, the check shows its own
			// toast.
			if (verifyEmailPWDandNetwork(email, password)) {
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "sending")));
				// 条件满足，可以进行登录
				new TaskSender(getApplicationContext()).doLoginTask(email, password, new IReceiveCallback() {
					@Override
					public void call(Result result, String json) {
						// Dismissed first so that the dialog closes on both the failure path and
						// the success path.
						postMessage(DISMISS_PROGRESS);
						if (0 != result.getState()) {
							// 提示信息
							Logger.w(TAG, "doLoginTask", result.toString());
							showMsg(result.getMessage());
						} else {
							//登录成功，记录数据
							SPHelper.putValue(getApplicationContext(), "gw_account", email);
							SPHelper.putValue(getApplicationContext(), "gw_pwd", password);
							//登录成功
							GWPlatformSelf.getInstance().setServers(
									(List) DataManager.getInstance().jsonParse(json, 101));
							// LoginPageActivity.this is passed explicitly because inside the
							// callback, this refers to the anonymous IReceiveCallback.
							GWPlatformSelf.getInstance().onloginSuccess(LoginPageActivity.this, true);
						}
					}
				});
			}
		} else if (v.getId() == bt_regist.getId()) {
			startTargetActivity(RegistPageActivity.class);
			// Finishing here means that leaving the register screen does not return to this login
			// screen.
			finish();
		}
	}

	/**
	 * 验证邮箱、密码、网络
	 * @param email
	 * @param password
	 * @return 验证结果
	 */
	private boolean verifyEmailPWDandNetwork(String email, String password) {
		boolean verifyResult = false;
		// Checks stop at the first failure, so exactly one toast is shown, in this order: empty
		// email, email format, empty password, password format, then network. A field holding only
		// whitespace counts as empty.
		if ("".equals(email.trim())) {
			// The int overload of Toast.makeText shows the text of the string resource with that
			// id.
			Toast.makeText(this, ResourceUtil.getStringId(this, "mail_not_null"), Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkEmail(email)) {
			// 邮箱格式不正确
			Toast.makeText(this, ResourceUtil.getStringId(this, "email_format_error"), Toast.LENGTH_SHORT).show();
		} else if ("".equals(password.trim())) {
			Toast.makeText(this, ResourceUtil.getStringId(this, "password_not_null"), Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.checkPassword(password)) {
			// 密码格式不正确
			Toast.makeText(this, ResourceUtil.getStringId(this, "password_format_error"), Toast.LENGTH_SHORT).show();
		} else if (!InternetUtil.checkNetWorkStatus(this)) {
			// 网络不可用
			Toast.makeText(this, ResourceUtil.getStringId(this, "network_error"), Toast.LENGTH_SHORT).show();
		} else {
			verifyResult = true;
		}
		return verifyResult;
	}
}
