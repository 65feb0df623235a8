/*
 * Runs a three-step password recovery screen. Step 5 sends the email to request a code, step 6
 * sends that code, and step 7 sends a new password, after which the screen logs in with the new
 * credentials. The one action button routes through findPasswordStep to obtainAuthenticode or
 * submit, and both reach doFindPasswordTask. handleTask sends each reply, by the task's parameter
 * string, to parseFindPassword or parserLoginData. Those post SUBMIT_SUCCESS or LOGIN_SUCCESS, and
 * handleMessage then advances the step, redraws the layout and finishes login. The fields email,
 * code and password are filled before each request and reused by later steps.
 */
package net.prisafen.gameplatform.entry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.LoginResult;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.PopupWindowManager;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomEditTextWhite;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.DialogUtil;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;
import net.prisafen.gameplatform.util.StringUtil;
import net.prisafen.gameplatform.util.TimeUtil;

public class FindPasswordActivity extends ActivityPattern {

	/**
	 * Custom message codes, posted through postMessage and consumed in handleMessage when the
	 * parent class does not handle them.
	 */
	private static final int LOGIN_SUCCESS = 201;
	private static final int SUBMIT_SUCCESS = 202;
	private CustomEditTextWhite gw_findPWD_account_email;
	private LinearLayout gw_ll_email_controller;
	private LinearLayout gw_ll_findPWD_newPassword_controller;
	private CustomEditTextWhite gw_self_input_password_new, gw_self_input_password_repeat;
	private Button gw_findPWD_back, gw_findPWD_getCode;
	private TextView gw_tv_title_emailORcode,gw_tv_findPWD_bottom_hint;
	/**
	 * Current step: 5 is email, 6 is verification code, 7 is new password. It picks the click
	 * action, the request URL and the visible layout, and it goes back to 5 after a successful
	 * password change.
	 */
	private int findPasswordStep = 5;
	private String page_flag = "one";
	/**
	 * Set at step 5 and sent again with every later request and with the login, so it must stay
	 * unchanged until login finishes.
	 */
	String email;
	String password;
	String password2;
	String code;
	/**
	 * Server list parsed from a successful login reply.
	 */
	List<GameServerBean> servers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,
				"gw_activity_game_findpwd"));
		setView();
		setListener();
	}

	private PopupWindowManager mPopupWindowManager = PopupWindowManager
			.getInstance();

	private void setView() {
		gw_ll_email_controller = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "gw_ll_email_controller"));
		gw_ll_findPWD_newPassword_controller = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "gw_ll_findPWD_newPassword_controller"));

		gw_findPWD_account_email = (CustomEditTextWhite) findViewById(ResourceUtil
				.getId(this, "gw_findPWD_account_email"));
		gw_self_input_password_new = (CustomEditTextWhite) findViewById(ResourceUtil
				.getId(this, "gw_self_input_password_new"));
		gw_self_input_password_repeat = (CustomEditTextWhite) findViewById(ResourceUtil
				.getId(this, "gw_self_input_password_repeat"));
		
		gw_tv_title_emailORcode = (TextView) findViewById(ResourceUtil
				.getId(this, "gw_tv_title_emailORcode"));
		
		gw_tv_findPWD_bottom_hint = (TextView) findViewById(ResourceUtil.getId(this, "gw_tv_findPWD_bottom_hint"));
		
		gw_findPWD_back = (Button) findViewById(ResourceUtil.getId(this,
				"gw_findPWD_back"));
		gw_findPWD_getCode = (Button) findViewById(ResourceUtil.getId(this,
				"gw_findPWD_getCode"));
		setBackground2state(gw_findPWD_back, "gw_login_bg_regist",
				"common_button_selected");
		setBackground2state(gw_findPWD_getCode, "gw_login_bg_login_blue",
				"common_button_selected");
		
		// Draws the step-5 layout first, so the screen opens on the email field.
		setFindPWDPopupWindowInfo(findPasswordStep);
	}

	private void setListener() {
		gw_findPWD_back.setOnClickListener(this);
		gw_findPWD_getCode.setOnClickListener(this);
	}

	/**
	 * Left empty so the hardware back key does nothing; leaving the screen goes through the back
	 * button's confirmation dialog instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (gw_findPWD_back.getId() == v.getId()) {
			launchDesertDialog();
		} else if (gw_findPWD_getCode.getId() == v.getId()) {
			// The same button means "get code" on step 5 and "submit" on steps 6 and 7.
			switch (findPasswordStep) {
			case 5:
				obtainAuthenticode();
				break;
			case 6:
			case 7:
				submit(findPasswordStep);
				break;
			default:
				Log.w("indicator: ", "gw_findPWD_getCode被点击时指示器异常");
				break;
			}
		}
	}

	public void obtainAuthenticode() {
		// 跳转到验证码界面
		email = gw_findPWD_account_email.getText().toString();
		// A request is sent only if the email passes verification; findPasswordStep is still 5
		// here, so doFindPasswordTask picks the first recovery URL.
		if (StringUtil.verifyEmail(this, email)) {
			postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "sending")));
			doFindPasswordTask();
		}
	}

	/**
	 * Every step sends the saved email as "mail". Step 6 adds the code and step 7 adds the new
	 * password after passing it through MD5Util.encode. Any other step throws. The task is tagged
	 * "forget_password" and published with initiator 1, which handleTask matches.
	 */
	public void doFindPasswordTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mail", email);
		String url = null;
		switch (findPasswordStep) {
		case 5:
			url = C.PASSWORD_RECOVERY_1_URL;
			break;
		case 6:
			url = C.PASSWORD_RECOVERY_2_URL;
			// The code is read from the email input widget, because step 6 reuses that widget with
			// a new title and hint.
			code = gw_findPWD_account_email.getText().toString();
			params.put("seccode", code);
			break;
		case 7:
			url = C.PASSWORD_RECOVERY_3_URL;
			password = gw_self_input_password_new.getText().toString();
			params.put("password", MD5Util.encode(password));
			break;
		default:
			throw new RuntimeException("cause indicator=" + findPasswordStep);
		}
		Task task = new Task(null, url, null,
				"forget_password", this);
		task.setPostData(RequestParamUtil.getInstance(this).getRequestParams(params).getBytes());
		publishTask(task, 1);
	}

	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		switch (initiator) {
		case 1:
			if (task.getData() instanceof byte[]) {
				String result = new String((byte[]) (task.getData()));
				if (((String) (task.getParameter()))
						.equals("forget_password")) {
					parseFindPassword(result);
				} else if (((String) (task.getParameter())).equals("login")) 
				{
					parserLoginData(result);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On state 0 it parses the server list with type 101 and copies the session from the cached
	 * UserBean into RequestParamUtil, so later requests carry it. Any other state shows the server
	 * message.
	 */
	private void parserLoginData(String result) {
		Result mResult = DataManager.getInstance().validateResult(result);
		if (mResult != null) {
				switch (mResult.getState()) {
				case 0:
					servers = (List<GameServerBean>) DataManager.getInstance().jsonParse(result, 101);
					UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
					RequestParamUtil.getInstance(this).setSession(user.getSession());
					postMessage(LOGIN_SUCCESS);
					break;
				default:
					postMessage(POPUP_TOAST, mResult.getMessage());
				break;
				}
		}
		// Dismisses progress on every path, including a null result from validateResult.
		postMessage(DISMISS_PROGRESS);
	}

	/**
	 * On success the progress dialog stays open until handleMessage acts: steps 5 and 6 dismiss
	 * it, and step 7 keeps it through login until parserLoginData dismisses it. On failure it
	 * shows the message and dismisses. A null result posts nothing.
	 */
	private void parseFindPassword(String re) {
		Result result = DataManager.getInstance().validateResult(re);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				postMessage(SUBMIT_SUCCESS);
				break;
			default:
					postMessage(POPUP_TOAST, result.getMessage());
					postMessage(DISMISS_PROGRESS);
				break;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case LOGIN_SUCCESS: // 登录成功
				DataManager.getInstance().setLoginSign(2);
				// The email and the plain-text password kept from step 7 are saved as history and
				// as "config" preferences, together with the new session.
				saveAccountHistory(email, password);
				UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
				SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "email", email);
				SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "password", password);
				SharedPreferencesHelper.putValue(this, "config", MODE_PRIVATE, "session", user.getSession());
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setTmpUser("1");
				BeanFactory.get(CacheKey.Bean.USER, UserBean.class).setEmail(email);
				// GWGlobalData.isShowServer decides between opening the server list and
				// broadcasting the login result.
				if (GWGlobalData.isShowServer) {
					changeStatesTo(MainActivityGroup.SERVERLIST, null, true);
				} else {
					sendBroadcastForLoginSuccess();
				}
				break;
			case SUBMIT_SUCCESS:
				// Advances from the current step: 5 goes to 6, 6 goes to 7, and 7 resets to 5 and
				// then logs in.
				switch (findPasswordStep) {
				case 5:
					// 验证邮箱-》输入验证码成功
					findPasswordStep = 6;
					page_flag = "two";
					Toast.makeText(this, getStringId("send_success"), Toast.LENGTH_SHORT).show();
					setFindPWDPopupWindowInfo(findPasswordStep);
					postMessage(DISMISS_PROGRESS);
					break;
				case 6:
					// 输入验证码 -》输入新密码成功
					findPasswordStep = 7;
					page_flag = "three";
					Toast.makeText(this, getStringId("send_success2"), Toast.LENGTH_SHORT).show();
					setFindPWDPopupWindowInfo(findPasswordStep);
					postMessage(DISMISS_PROGRESS);
					break;
				case 7:
					// 输入新密码 -》修改密码成功
					findPasswordStep = 5;
					page_flag = "one";
					Toast.makeText(this, getStringId("send_success3"), Toast.LENGTH_SHORT).show();
					doLoginTask();
					break;
				default:
					break;
				}
				break;
			}
		}
		return true;
	}

	/**
	* 发送登录成功的广播
	*/
	private void sendBroadcastForLoginSuccess()
	{
		// Builds a LoginResult with result 0, the role account as user id and the cached session.
		// It is sent as the "LoginResult" extra, and then the activity closes.
		UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
		LoginResult lre = new LoginResult();
		lre.setResult(0);
		lre.setUserId(user.getRoleaccount());
		lre.setSessionId(user.getSession());
		it.putExtra("LoginResult", lre);
		sendBroadcast(it);
		closeActivity();
	}
		

	/**
		* 登录GW账戶（获取session，roleAccount）.
		*/
	private void doLoginTask() {
		// Tagged "login" with the same initiator 1, so handleTask routes the reply to
		// parserLoginData.
		Task task = new Task(null, C.USER_LOGIN_URL, null,
					"login", this);
			task.setPostData(getLoginParams().getBytes());
		publishTask(task, 1);
	}

		private String getLoginParams() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// One timestamp is used both inside the hash and as the "timestamp" parameter, so both
			// values must come from this single call.
			String timeStamp = TimeUtil.getTimeStamp() + "";

			params.put("username", email);
			try {
			// The value is encode(encode(encode(password)) + timestamp). For timestamp 1700, the
			// double-encoded password has "1700" appended before the outer encode. If encoding
			// throws, no "password" parameter is sent.
			params.put("password", MD5Util.encode(MD5Util
					.encode(MD5Util.encode(password)) + timeStamp));
			} catch (Exception e) {
			e.printStackTrace();
			}
			params.put("timestamp", timeStamp);

			return RequestParamUtil.getInstance(this).getRequestParams(
					params);
	}
	
	public void submit(int indicator) {
		// The network is checked first; with no connection, only a toast is shown and no step
		// runs.
		if (InternetUtil.checkNetWorkStatus(FindPasswordActivity.this)) {
			switch (indicator) {
			case 6:
				code = gw_findPWD_account_email.getText().toString();
				// StringUtil.verifyCode gates the step-6 request on the entered code.
				if (StringUtil.verifyCode(FindPasswordActivity.this, code)) {
						postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(FindPasswordActivity.this, "sending")));
						doFindPasswordTask();
				}
				break;
			case 7:
				password = gw_self_input_password_new.getText().toString();
				password2 = gw_self_input_password_repeat.getText().toString();
				
				// Checks run in order: new password empty, confirmation empty, mismatch, then
				// format. The first failure shows its toast and breaks out of the switch without
				// sending.
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(this, getText("gw_please_input_pwd_new"), Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (TextUtils.isEmpty(password2)) {
					Toast.makeText(this, getText("gw_please_input_pwd_confirm"), Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (!password.equals(password2)) {
					Toast.makeText(this, getText("password_different_error"), Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (!StringUtil.checkPassword(password)) {
					Toast.makeText(this, getText("password_format_error"), Toast.LENGTH_SHORT).show();
					break;
				}
				
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(FindPasswordActivity.this, "platform_login_sending")));
				doFindPasswordTask();
				break;
			default:
				break;
			}
		}
		else {
			Toast.makeText(FindPasswordActivity.this, ResourceUtil.getStringId(FindPasswordActivity.this, "network_error"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares the two values last read by submit for step 7.
	 */
	public boolean check2Password() {
		return password.equals(password2);
	}
	
	@SuppressWarnings("deprecation")
	private void launchDesertDialog(){
		DialogUtil.show(FindPasswordActivity.this,
				getString(getStringId("prompt_text")),
				getString(getStringId("whether_to_find_password")), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeStatesTo(MainActivityGroup.LOGIN, null, true);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					}
				}
				).setCancelable(false);			
	}
	
	/**
	 * Attached only at step 6 and removed at steps 5 and 7, so it limits only the verification
	 * code. onTextChanged records the field length after the edit and how many characters were
	 * inserted.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			len = gw_findPWD_account_email.getText().length();
			change_count = count;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			try {
				gw_findPWD_account_email.changeClear();
				// 验证码超过10位时撤销本次输入
				if (len > 10) {
					if (s.length() > 0) {
						int pos = s.length() - change_count;
						s.delete(pos, s.length());
					}
				}
			} catch (Exception e) {
				
			}
		}
	};

	/**
	 * Carry values from onTextChanged to afterTextChanged for the same edit.
	 */
	int len;
	int change_count;

	/**
	 * Steps 5 and 6 share the one input row and differ only in labels and watcher; step 7 hides it
	 * and shows the two password fields. Each step clears its inputs, so text from the previous
	 * step is not sent again. Unknown steps leave the layout unchanged.
	 */
	public void setFindPWDPopupWindowInfo(int indicator) {
		switch (indicator) {
		case 5:
			gw_ll_email_controller.setVisibility(View.VISIBLE);
			gw_ll_findPWD_newPassword_controller.setVisibility(View.GONE);
			
			gw_tv_title_emailORcode.setText(getText("gw_email_port"));
			// The watcher is removed before the field is cleared, so the email entered at step 5
			// is never limited to 10 characters.
			gw_findPWD_account_email.getInput().removeTextChangedListener(textWatcher);
			gw_findPWD_account_email.setText("");
			gw_findPWD_account_email.setHint(getText("gw_please_findPWD_input_regist_email"));
			gw_findPWD_back.setText(getText("gw_back"));
			gw_findPWD_getCode.setText(getText("get_code"));
			gw_tv_findPWD_bottom_hint.setVisibility(View.VISIBLE);
			gw_tv_findPWD_bottom_hint.setText(getText("confirm_hint"));
			break;
		case 6:
			gw_ll_email_controller.setVisibility(View.VISIBLE);
			gw_ll_findPWD_newPassword_controller.setVisibility(View.GONE);
			
			gw_tv_title_emailORcode.setText(getText("verification_code"));
			// The watcher is added before setText(""), so clearing the field passes through it
			// with length 0 and deletes nothing.
			gw_findPWD_account_email.getInput().addTextChangedListener(textWatcher);
			gw_findPWD_account_email.setText("");
			gw_findPWD_account_email.setHint(getText("fill_code"));
			gw_findPWD_back.setText(getText("gw_back"));
			gw_findPWD_getCode.setText(getText("gw_submit"));
			gw_tv_findPWD_bottom_hint.setVisibility(View.VISIBLE);
			gw_tv_findPWD_bottom_hint.setText(getText("verification_hint"));
			break;
		case 7:
			gw_ll_email_controller.setVisibility(View.GONE);
			gw_ll_findPWD_newPassword_controller.setVisibility(View.VISIBLE);
			
			gw_findPWD_account_email.getInput().removeTextChangedListener(textWatcher);
			gw_self_input_password_new.setText("");
			gw_self_input_password_repeat.setText("");
			gw_self_input_password_new.setHint(getText("gw_please_input_pwd_new"));
			gw_self_input_password_repeat.setHint(getText("gw_please_input_pwd_confirm"));
			gw_findPWD_back.setText(getText("gw_back"));
			gw_findPWD_getCode.setText(getText("gw_submit"));
			gw_tv_findPWD_bottom_hint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
