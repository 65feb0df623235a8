/*
 * Lets the signed-in user change their password by checking three input fields, posting the old
 * and new passwords as MD5 hashes, and, on a success reply, saving the new password locally and
 * returning to the user center. The account email and its locally stored password are read once in
 * initViews. That stored password is used twice: checkInfo compares it with the current-password
 * field, and handleMessage uses it to choose between updating and adding the local account entry.
 * Control runs onClick, checkInfo, doChangePWDTask, handleTask, parseChangePWD, then
 * postMessage(SHOW_USER_CENTER) into handleMessage.
 */
package net.prisafen.gameplatform.entry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge.db.AccountService;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomEditTextWhite;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.DialogUtil;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.StringUtil;

/**
 * 修改密码
 * 
 */
public class ChangePasswordActivity extends UserCenterBaseActivity {

	/**
	 * Tag passed as the task parameter; handleTask compares against it before routing the reply to
	 * parseChangePWD.
	 */
	public static final String CHANGE_PASSWORD = "change_password";// 修改密码
	/**
	 * Message code posted after a successful change and consumed in handleMessage.
	 */
	public static final int SHOW_USER_CENTER = 500;

	private Button gw_bt_back, gw_bt_submit;

	private CustomEditTextWhite gw_et_pwd_current, gw_et_pwd_new, gw_et_pwd_confirm;

	/**
	 * Account email from the cached user bean and the password AccountService holds for it;
	 * password is null when no entry exists.
	 */
	String mail, password;
	AccountService as;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 加载界面UI */
		setContentView(getLayoutId("gw_activity_user_center_change_password"));
		/** 初始化界面UI */
		initViews();
	}

	private void initViews() {
		gw_bt_back = (Button) findView("gw_bt_back");
		gw_bt_submit = (Button) findView("gw_bt_submit");
		setBackground2state(gw_bt_submit);
		/** 绑定监听器 */
		gw_bt_back.setOnClickListener(this);
		gw_bt_submit.setOnClickListener(this);
		gw_et_pwd_current = (CustomEditTextWhite) findView("gw_et_pwd_current");
		gw_et_pwd_new = (CustomEditTextWhite) findView("gw_et_pwd_new");
		gw_et_pwd_confirm = (CustomEditTextWhite) findView("gw_et_pwd_confirm");
		
		gw_et_pwd_current.setInputBg("gw_bg_change_password");
		gw_et_pwd_new.setInputBg("gw_bg_change_password");
		gw_et_pwd_confirm.setInputBg("gw_bg_change_password");
		
		mail = BeanFactory.get(CacheKey.Bean.USER, UserBean.class).getEmail();
		as = new AccountService(this);
		// When this is null, checkInfo skips the current-password comparison and handleMessage
		// adds a new entry instead of updating one.
		password = as.findPswByAcc(mail);
	}

	@Override
	public void onClick(View v) {
		// Back opens a confirmation dialog rather than leaving at once.
		if (v.getId() == gw_bt_back.getId()) {
			launchDesertDialog();
		} else if (v.getId() == gw_bt_submit.getId()) {
			if (checkInfo()) {

				doChangePWDTask();
			}
		}
	}

	/**
	 * 检查用户输入信息
	 */
	private boolean checkInfo() {
		// Checks run in order and stop at the first failure; only the final else returns true.
		// Example: network up, all fields filled, stored password "abc" but field "abd" shows the
		// current-password error and returns false.
		if (!InternetUtil.checkNetWorkStatus(this)) {
			/** 4.网络状态判断 */
			showMsg(getStringId("network_error"));
		} else if (TextUtils.isEmpty(gw_et_pwd_current.getText().toString())) {
			showMsg(getStringId("gw_please_input_pwd_current"));
		} else if (TextUtils.isEmpty(gw_et_pwd_new.getText().toString())) {
			showMsg(getStringId("gw_please_input_pwd_new"));
		} else if (TextUtils.isEmpty(gw_et_pwd_confirm.getText().toString())) {
			showMsg(getStringId("gw_please_input_pwd_confirm"));
		}else if (password != null
				&& !password.equals(gw_et_pwd_current.getText().toString())) {
			showMsg(getStringId("gw_input_pwd_current_error"));
		} else if (!StringUtil.verifyPassword(this, gw_et_pwd_new.getText().toString())
				|| !StringUtil.verifyPassword(this, gw_et_pwd_confirm.getText()
						.toString())) {
			/** 7.密码规范 */
		} else if (!StringUtil.verifyPassword(this, gw_et_pwd_new.getText()
				.toString())
				|| !StringUtil.verifyPassword(this, gw_et_pwd_confirm.getText()
						.toString())) {
			/** 8.密码规范 */
		} else if (!gw_et_pwd_new.getText().toString()
				.equals(gw_et_pwd_confirm.getText().toString())) {
			/** 9.两次输入密码是否一致 */
			showMsg(getStringId("gw_current_pwd_must_equal"));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 请求修改密码任务
	 */
	private void doChangePWDTask() {
		// Uses initiator 1 and the CHANGE_PASSWORD tag, both of which handleTask checks before it
		// parses the reply.
		Task task = new Task(null, C.MODIFY_PASSWORD_URL, null, CHANGE_PASSWORD, this);
		task.setPostData(getChangePWDParams().getBytes());
		publishTask(task, 1);
	}

	/**
	 * 请求修改密码参数
	 */
	private String getChangePWDParams() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both passwords are sent only as MD5 hashes; newpass comes from the confirm field, which
		// checkInfo has already required to equal the new-password field.
		map.put("oldpass", MD5Util.encode(gw_et_pwd_current.getText()
				.toString()));
		map.put("newpass", MD5Util.encode(gw_et_pwd_confirm.getText()
				.toString()));
		return RequestParamUtil.getInstance(this).getRequestParams(map);
	}

	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		switch (initiator) {
		case 1:
			// Only a byte-array payload is parsed; any other data is ignored without a message.
			if (task.getData() instanceof byte[]) {
				String data = new String((byte[]) task.getData());
				if (((String) task.getParameter()).equals(CHANGE_PASSWORD)) {
					parseChangePWD(data);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 解析修改密码
	 */
	private void parseChangePWD(String data) {
		Result result = DataManager.getInstance().validateResult(data);
		// A null result leaves the screen unchanged.
		if (result != null) {
			switch (result.getState()) {
			// State 0 is success; any other state shows the server's message through POPUP_TOAST.
			case 0:
				// Stores the typed new password under the gw_pwd preference key.
				SPHelper.putValue(this, "gw_pwd", gw_et_pwd_confirm.getText()
						.toString());
				showMsg(getText("gw_change_pwd_success"));
				postMessage(SHOW_USER_CENTER);
				break;
			default:
				/** 处理 fail error 解析不了data等异常情况 */
				postMessage(POPUP_TOAST, result.getMessage());
				break;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			// Reached only when the base class did not consume the message; the local account
			// entry is brought in line with the new password before switching screens.
			case SHOW_USER_CENTER:
				// A null or empty stored password means there is no entry to update, so one is
				// added instead.
				if(password != null && !"".equals(password))
					as.updateContact(mail, gw_et_pwd_confirm.getText());
				else
					as.addContact(mail, gw_et_pwd_confirm.getText());
				change2Target(MainActivityGroup.USER_CENTER, null, true, false);
				break;
			}
		}
		// Returns true even for messages that neither this class nor the base class handled.
		return true;
	}

	// 存在未保存数据提示框
	@SuppressWarnings({ "deprecation" })
	private void launchDesertDialog() {
		// Positive button hides the keyboard and returns to the user center, dropping the input;
		// negative button only dismisses; setCancelable(false) keeps back presses and outside taps
		// from closing it.
		DialogUtil.show(
				this,
				getString(getStringId("prompt_text")),
				getString(getStringId("whether_to_modify_password")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideSoftInput();
						change2Target(MainActivityGroup.USER_CENTER, null,
								true, false);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false);
	}
}
