/*
 * Entry screen with register, email login and three third-party login buttons. In onCreate, after
 * the base class has built the views, it checks the network. When online, it shows the waiting
 * dialog, queues a request for the third-party login list and records this activity with
 * GWPlatformSelf. The request's callback dismisses the dialog, parses the list and keeps one bean
 * per provider. A provider button opens ThirdLoginActivity with that bean's link only after its
 * bean has arrived.
 */
package net.prisafen.gameplatform.entry.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.ThirdOpenBean;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.engine.io.IOManager;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.Logger;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;

public class FirstPageActivity extends BaseActivity {

	protected static final String TAG = "FirstPageActivity";
	private Button gw_bt_regist, gw_bt_login;
	private Button ivbt_facebook, ivbt_google, ivbt_twiter;

	@Override
	protected void onCreate(Bundle bundle) {
		// super runs initViews and setListeners, so the buttons and the handler exist before the
		// request is sent.
		super.onCreate(bundle);
		// 1.判断网络
		if (!InternetUtil.checkNetWorkStatus(this)) {
			// 网络不可用
			showMsg(ResourceUtil.getStringId(this, "network_error"));
		} else {
			postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "sending")));
			getThirdLoginTask();
			// 保存当前activity
			GWPlatformSelf.getInstance().saveFirstActivity(this);
		}
	}

	/**
	 * 获取第三方登录列表
	 */
	private void getThirdLoginTask() {
		Task task = new Task(null, C.THIRD_LOGIN_URL, null, "third", new IEventHandler() {
			public void handleTask(int initiator, Task task, int stateCode) {
				postMessage(DISMISS_PROGRESS);
				// Any payload that is not a byte array returns right after the dialog is
				// dismissed, leaving all three beans null.
				if (!(task.getData() instanceof byte[])) {
					return;
				}
				String json = new String((byte[]) task.getData());
				Result result = DataManager.getInstance().validateResult(json);
				// A non-zero state is only logged, so the provider buttons stay inert.
				if (0 != result.getState()) {
					// 提示信息
					Logger.w(TAG, "getThirdLoginTask", result.toString());
				} else {
					@SuppressWarnings("unchecked")
					List<ThirdOpenBean> ts = (List<ThirdOpenBean>) DataManager.getInstance().jsonParse(json, 816);
					// Walks the list from the end, so if two entries share a name, the one at the
					// lower index wins. For entries 0 and 1 both named Twitter, index 1 is stored
					// first and then overwritten by index 0. Names that match none of the three
					// are skipped.
					for (int i = ts.size() - 1; i >= 0; i--) {
						ThirdOpenBean t = ts.get(i);
						String name = t.getName();
						if ("Google+".equals(name)) {
							mBeanGoogle = t;
						} else if ("Twitter".equals(name)) {
							mBeanTwitter = t;
						} else if ("Facebook".equals(name)) {
							mBeanFacebook = t;
						}
					}
				}
			}
		});
		// The post body is the request string built around the sfrom parameter. It is set before
		// the task is queued so that the request carries it.
		task.setPostData(getThirdLoginParams().getBytes()); // 设置访问条件
		IOManager.getInstance().addTask(task);
	}

	/**
	 * 构建请求参数
	 * @return
	 */
	private String getThirdLoginParams() {
		HashMap<String, Object> paramsFirst = new HashMap<String, Object>();
		paramsFirst.put("sfrom", "yeapgame");
		return RequestParamUtil.getInstance(this).getRequestParams(paramsFirst);
	}

	@Override
	protected void initViews() {
		setContentView(getLayoutId("gw_popup_game_first_page"));
		// 找到控件
		gw_bt_regist = (Button) findView("gw_bt_regist");
		gw_bt_login = (Button) findView("gw_bt_login");
		// 设置背景
		setBackground2state(gw_bt_regist, "gw_login_bg_regist", "common_button_selected");
		setBackground2state(gw_bt_login, "gw_login_bg_login_blue", "common_button_selected");
		ivbt_facebook = (Button) findView("ivbt_facebook");
		ivbt_google = (Button) findView("ivbt_google");
		ivbt_twiter = (Button) findView("ivbt_twiter");
	}

	@Override
	protected void setListeners() {
		gw_bt_regist.setOnClickListener(this);
		gw_bt_login.setOnClickListener(this);
		ivbt_facebook.setOnClickListener(this);
		ivbt_google.setOnClickListener(this);
		ivbt_twiter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id. The register and login buttons open their screens without
		// closing this one.
		if (v.getId() == gw_bt_regist.getId()) {
			startTargetActivity(RegistPageActivity.class);
		} else if (v.getId() == gw_bt_login.getId()) {
			startTargetActivity(LoginPageActivity.class);
		} else if (v.getId() == ivbt_facebook.getId()) {
			jump2Safely(mBeanFacebook);
		} else if (v.getId() == ivbt_google.getId()) {
			jump2Safely(mBeanGoogle);
		} else if (v.getId() == ivbt_twiter.getId()) {
			jump2Safely(mBeanTwitter);
		}
	}

	private void jump2Safely(ThirdOpenBean bean) {
		// Ignores the click while the bean is null, that is, before the list has loaded or when it
		// had no entry with that name.
		if (null != bean) {
			startTargetActivity(ThirdLoginActivity.class, "third_login", bean.getLink());
		}
	}

	/**
	 * Set by the request callback and read on clicks; each stays null until a matching entry
	 * arrives.
	 */
	ThirdOpenBean mBeanFacebook, mBeanGoogle, mBeanTwitter;
}
