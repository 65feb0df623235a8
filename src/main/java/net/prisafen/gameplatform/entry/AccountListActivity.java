/*
 * Shows the saved accounts as a selectable list and logs in with the chosen one, or as a temporary
 * user. onClick starts a network Task for either path. handleTask routes the byte response by its
 * tag to parserLoginData or parserCheckTmpUserTask. These update the shared UserBean and request
 * session, then post message codes that handleMessage turns into saved preferences, dialogs, a
 * switch to another MainActivityGroup state, or a login broadcast. selectedAccount is shared by
 * the list's item clicks, row deletions and the login button. The inner adapter also rewrites the
 * account1 to account3 preference slots when a row is deleted.
 */
package net.prisafen.gameplatform.entry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.SharedPreferencesHelper;
import net.prisafen.gameplatform.util.TimeUtil;

/**
 * 账号列表登录页
 */
public class AccountListActivity extends ActivityPattern {

	/**
	 * MSG_TMP_USER_ON is posted after a successful temporary-user check and is handled in
	 * handleMessage.
	 */
	private static final int MSG_TMP_USER_ON = 203;
	private static final int MSG_WLAN_AUTOLOGIN = 204;
	private PopupWindowManager mPopupWindowManager = PopupWindowManager
			.getInstance();

	/**
	 * LOGIN_SUCCESS and PASSWORD_ERROR are posted by parserLoginData; handleMessage maps them to
	 * the success steps or to the password dialog.
	 */
	private static final int LOGIN_SUCCESS = 200;
	private static final int USER_NOT_HAVE = 201;
	private static final int PASSWORD_ERROR = 202;

	/**
	 * 账号列表
	 */
	ListView lv_account_list;
	/**
	 * 自动登录图标
	 */
	ImageView iv_auto_login;
	/**
	 * TextView 自动登录
	 */
	TextView tv_auto_login;
	/**
	 * 立即登陆按钮
	 */
	Button bt_login;
	/**
	 * 注册
	 */
	TextView tv_regist;
	/**
	 * 其他号码登录
	 */
	TextView tv_other_login;
	/**
	 * 临时用户登录
	 */
	TextView tv_visitors;
	/**
	 * 自定义登陆账号Adapter
	 */
	AccountListAdapter adapter;
	/**
	 * 是否自动登录，默认自动登陆
	 */
	boolean auto_login_flag = true;
	/**
	 * 用户选中的，用于执行登录的用户名
	 */
	String selectedAccount;
	/**
	 * 用户名
	 */
	String email;
	/**
	 * 密码
	 */
	String password;
	/**
	 * 启动时传入的状态
	 */
	String status;
	/**
	 * 获取服务器返回的Server列表
	 */
	List<GameServerBean> servers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,
				"gw_activity_game_accountlist"));
		// getStringExtra returns null when the launching intent carries no status extra.
		status = getIntent().getStringExtra("status");
		mPopupWindowManager.setLast_indicator(9);
		setView();
		setListener();
	}

	/**
	 * Builds a state-list background from two drawable names; the pressed name is passed for both
	 * the second and third states given to SelectorUtil.
	 */
	private void setBackground(View view, String normal, String pressed) {
		view.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				getDrawableId(normal), getDrawableId(pressed),
				getDrawableId(pressed)));
	}

	/**
	 * 初始化控件及账户名列表
	 */
	private void setView() {

		lv_account_list = (ListView) findView("lv_account_list");
		iv_auto_login = (ImageView) findView("iv_auto_login");
		tv_auto_login = (TextView) findView("tv_auto_login");
		bt_login = (Button) findView("bt_login");// 登 录
		// 设置背景
		setBackground(bt_login, 
				"gw_login_blue_bg_port","common_button_selected");
		tv_regist = (TextView) findView("tv_regist");
		tv_other_login = (TextView) findView("tv_other_login");
		tv_visitors = (TextView) findView("tv_visitors");

		// The same three-colour selector is applied to all three text links.
		tv_regist.setTextColor(SelectorUtil.getSelectorColor(this, 0xffaca8a8,
				0xffaca8a8, 0xff656363));
		tv_other_login.setTextColor(SelectorUtil.getSelectorColor(this,
				0xffaca8a8, 0xffaca8a8, 0xff656363));
		tv_visitors.setTextColor(SelectorUtil.getSelectorColor(this,
				0xffaca8a8, 0xffaca8a8, 0xff656363));
		// The first saved account is preselected, matching the adapter's default selectedItem of
		// 0, so the login button works without a tap; the history list must hold at least one
		// entry here.
		List<String> lists = getAccountHistoryList();
		adapter = new AccountListAdapter(lists);
		selectedAccount = lists.get(0);
		lv_account_list.setAdapter(adapter);
	}

	private void setListener() {
		iv_auto_login.setOnClickListener(this);
		tv_auto_login.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_other_login.setOnClickListener(this);
		tv_visitors.setOnClickListener(this);
		// 登录item的OnItemclickListener
		lv_account_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the highlight and the delete icon to the tapped row before its account is
				// recorded as the one to log in with.
				adapter.updateBg(position);
				// 获取选中条目的用户名
				selectedAccount = adapter.getAccount(position);
			}
		});
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// 自动登录
		if (v.getId() == iv_auto_login.getId()) {
			// Each tap flips auto_login_flag and swaps the checkbox drawable; the flag is written
			// to preferences only after a successful login.
			if (auto_login_flag) {
				auto_login_flag = false;
				iv_auto_login
						.setBackgroundResource(ResourceUtil.getDrawableId(this,
								"gw_agreement_unselected_icon"));
			} else {
				auto_login_flag = true;
				iv_auto_login.setBackgroundResource(ResourceUtil.getDrawableId(this, "gw_agreement_selected_icon"));
			}

		} else if (v.getId() == tv_auto_login.getId()) {
			// Same toggle as the icon branch, so tapping the label or the icon behaves
			// identically.
			if (auto_login_flag) {
				auto_login_flag = false;
				iv_auto_login
				.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"gw_agreement_unselected_icon"));
			} else {
				auto_login_flag = true;
				iv_auto_login.setBackgroundResource(ResourceUtil.getDrawableId(this, "gw_agreement_selected_icon"));
			}

		} else if (v.getId() == bt_login.getId()) {
			// Without a network only a toast is shown and no task starts. email and password are
			// kept in fields because handleMessage saves them after LOGIN_SUCCESS, once the
			// response has arrived.
			if (InternetUtil.checkNetWorkStatus(this)) {
				postMessage(POPUP_PROGRESS,getString(ResourceUtil.getStringId(this, "platform_login_sending")));
				// 以选中的账号作为用户名
				email = selectedAccount;
				// 根据用户名获取密码
				password = getPasswordByAccount(selectedAccount);
				doLoginTask(selectedAccount, password);
			} else {
				Toast.makeText(this,
						getText(ResourceUtil.getStringId(this, "network_error")),
						Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == tv_regist.getId()) {
			// The register and other-account links only switch the MainActivityGroup state; no
			// request is sent.
			changeStatesTo(MainActivityGroup.REGIST, null, true);
		} else if (v.getId() == tv_other_login.getId()) {
			changeStatesTo(MainActivityGroup.LOGIN, null, true);
		} else if (v.getId() == tv_visitors.getId()) {
			if (InternetUtil.checkNetWorkStatus(this)) {
				postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "platform_login_sending")));
				// The progress popup opened here is dismissed at the end of
				// parserCheckTmpUserTask.
				doCheckTmpUserTask();
			} else {
				Toast.makeText(
						this,
						ResourceUtil.getStringId(this, "network_error"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 临时用户登录
	 */
	public void doCheckTmpUserTask() {
		// Tagged check_tmpuser so that handleTask passes the response to parserCheckTmpUserTask;
		// initiator 1 is the case handleTask switches on.
		Task task = new Task(null, C.GET_TMP_USER_URL, null, "check_tmpuser",
				this);
		task.setPostData(getCheckTmpUserParams().getBytes());
		publishTask(task, 1);
	}

	private String getCheckTmpUserParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only wlan and gamekey are sent; RequestParamUtil serializes them into the post body.
		params.put("wlan", RequestParamUtil.getInstance(this).getWlan());
		params.put("gamekey", RequestParamUtil.gamekey);
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		// Both requests are published with initiator 1, and the string tag given when each Task
		// was built selects the parser; data that is not a byte array is ignored here.
		switch (initiator) {
		case 1:
			if (task.getData() instanceof byte[]) {
				String result = new String((byte[]) task.getData());
				// 处理登录的任务
				if (((String) task.getParameter()).equals("login")) {
					parserLoginData(result);
				} else if (((String) task.getParameter())
						.equals("check_tmpuser")) {
					parserCheckTmpUserTask(result);
				}
			}
			break;

		default:
			break;
		}

	}
	
	private void parserCheckTmpUserTask(String result) {
		// A null Result skips both branches, and only the progress popup is dismissed.
		Result r = DataManager.getInstance().validateResult(result);
		if (r != null) {
			switch (r.getState()) {
			// State 0: the response is parsed into the caches, and the cached user is marked with
			// tmpUser "0" and an empty email. Its session becomes the session for later requests.
			case 0:
				DataManager.getInstance()
						.jsonParse(result, 101);
				UserBean userBean = BeanFactory.get(
						CacheKey.Bean.USER, UserBean.class);
				userBean.setTmpUser("0");
				userBean.setEmail("");
				userBean = BeanFactory.get(
						CacheKey.Bean.USER, UserBean.class);
				RequestParamUtil.getInstance(this).setSession(
						userBean.getSession());
				postMessage(MSG_TMP_USER_ON);
				break;
			default:
				postMessage(POPUP_TOAST,
						r.getMessage());
				break;
			}
		}
		// Posted after every branch, so the progress popup opened in onClick closes once a
		// response is parsed.
		postMessage(DISMISS_PROGRESS);

	}

	private void parserLoginData(String result) {
		Result r = DataManager.getInstance().validateResult(result);
		if (r != null) {
			switch (r.getState()) {
			case 0:
				// jsonParse with code 101 yields the server list kept in servers. The cached user
				// is marked tmpUser "1", and its session is used for later requests.
				servers = (List<GameServerBean>) DataManager.getInstance()
						.jsonParse(result, 101);
				UserBean userBean = BeanFactory.get(
						CacheKey.Bean.USER, UserBean.class);
				userBean.setTmpUser("1");
				userBean = BeanFactory.get(
						CacheKey.Bean.USER, UserBean.class);

				RequestParamUtil.getInstance(this).setSession(
						userBean.getSession());
				postMessage(LOGIN_SUCCESS);
				break;
			// State 11 shows the server's own message. Every other nonzero state is treated as a
			// wrong password and opens the dialog that leads to the manual login page.
			case 11:
				postMessage(POPUP_TOAST,
						r.getMessage());
				break;
			default:
				postMessage(PASSWORD_ERROR);
				break;
			}

		}
		postMessage(DISMISS_PROGRESS);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes the base class handles are not processed again here; the method always reports the
		// message as handled.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			// 登录成功
			case LOGIN_SUCCESS:
				// 登录的时候将此值设置为2
				DataManager.getInstance().setLoginSign(2);
				// 将账号保存到历史list中
				saveAccountHistory(email, password);
				// 保存UserId等数据
				UserBean userBean = BeanFactory.get(
						CacheKey.Bean.USER, UserBean.class);

				// The credentials and the session go to the private "config" preferences; the
				// account also goes into the history list through saveAccountHistory above.
				SharedPreferencesHelper.putValue(this,
						"config", MODE_PRIVATE, "email", email);
				SharedPreferencesHelper.putValue(this,
						"config", MODE_PRIVATE, "password", password);
				SharedPreferencesHelper.putValue(this,
						"config", MODE_PRIVATE, "session",
						userBean.getSession());

				// The cached user is marked tmpUser "1" and given the logged-in email, the inverse
				// of the temporary path, which sets "0" and an empty email.
				userBean = BeanFactory.get(CacheKey.Bean.USER,
						UserBean.class);
				userBean.setTmpUser("1");
				userBean = BeanFactory.get(CacheKey.Bean.USER,
						UserBean.class);
				userBean.setEmail(email);
				// 保存自动登录的标志
				if (auto_login_flag) {
					// autologin is "1" when the box stayed checked, otherwise an empty string.
					SPHelper.putValue(this, "autologin", "1");
				} else {
					SPHelper.putValue(this, "autologin", "");
				}
				// 判断是否显示服务器列表页
				if (GWGlobalData.isShowServer) {
					changeStatesTo(MainActivityGroup.SERVERLIST, null,
							true);
				} else {
					sendBroadcastForLoginSuccess();

				}
				break;
			case PASSWORD_ERROR:
				launchPswErrorDialog(selectedAccount);
				break;
			case MSG_TMP_USER_ON:
				// templogin is stored before the bind prompt, so it is recorded whichever button
				// the user picks.
				SPHelper.putValue(this, "templogin", "1");
				launchDialog();
				break;
			}
		}
		return true;
	}

	// 用来显示绑定提示框的
	private void launchDialog() {
		// The prompt cannot be cancelled by back or an outside touch, so the user must choose.
		// Cancel continues exactly like a normal login success, and bind moves to the
		// IMPROVEACCOUNT state.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getStringId("reminder_text"))
				.setMessage(getStringId("reminder_bind_text"))
				.setNegativeButton(getStringId("newsbox_cancal"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (GWGlobalData.isShowServer) {
									changeStatesTo(
											MainActivityGroup.SERVERLIST,
											null, true);
								} else {
									sendBroadcastForLoginSuccess();
								}
							}
						})
				.setPositiveButton(getStringId("bind_text"),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								changeStatesTo(
										MainActivityGroup.IMPROVEACCOUNT, null,
										true);
							}
						});
		AlertDialog alg = builder.show();
		alg.setCancelable(false);
	}

	/**
	 * 登录成功之后发送广播
	 */
	private void sendBroadcastForLoginSuccess() {
		// The broadcast carries a LoginResult with result 0, the role account as the user id and
		// the current session; closeActivity runs right after sending.
		UserBean userBean = BeanFactory.get(CacheKey.Bean.USER,
				UserBean.class);
		Intent it = new Intent("net.prisafen.gameplatform.broadcast.login");
		LoginResult lre = new LoginResult();
		lre.setResult(0);
		lre.setUserId(userBean.getRoleaccount());
		lre.setSessionId(userBean.getSession());
		it.putExtra("LoginResult", lre);
		sendBroadcast(it);
		closeActivity();

	}

	/**
	 * 密码错误提示对话框
	 * 
	 * @param account
	 */
	private void launchPswErrorDialog(final String account) {
		// Confirm passes the failed account as the parameter of the LOGIN state; cancel only
		// dismisses the dialog and leaves the list page open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getStringId("reminder_text"))
				.setMessage(getStringId("reminder_psd_error_text"))
				.setNegativeButton(getStringId("newsbox_cancal"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getStringId("determine"),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								changeStatesTo(MainActivityGroup.LOGIN,
										account, true);
							}
						});
		AlertDialog alg = builder.show();
		alg.setCancelable(false);
	}

	/**
	 * 执行登录任务
	 */
	private void doLoginTask(String account, String password) {
		// Tagged login so that handleTask passes the response to parserLoginData.
		Task task = new Task(null, C.USER_LOGIN_URL, null, "login", this);
		task.setPostData(getLoginParams(account, password).getBytes());
		publishTask(task, 1);
	}

	/**
	 * 登录请求参数，密码为 md5(md5(md5(密码)) + 时间戳)
	 */
	private String getLoginParams(String account, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// One timestamp value is used both inside the hash and as the timestamp field, so the two
		// always agree. If hashing throws, the stack trace is printed and the request is sent
		// without a password field.
		String timeStamp = String.valueOf(TimeUtil.getTimeStamp());
		params.put("username", account);
		try {
			params.put("password", MD5Util.encode(String.valueOf(MD5Util
					.encode(MD5Util.encode(password))) + timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("timestamp", timeStamp);
		return RequestParamUtil.getInstance(this).getRequestParams(params);
	}

	/**
	 * 适配器
	 * 
	 */
	class AccountListAdapter extends BaseAdapter {
		/**
		 * Holds the list passed in, so removals in removeListItem change the same list that
		 * setView built.
		 */
		List<String> accountLists;

		public AccountListAdapter(List<String> lis) {
			this.accountLists = lis;
		}

		/**
		 * 返回指定位置的账号
		 * 
		 * @param position
		 * @return
		 */
		public String getAccount(int position) {
			return accountLists.get(position);
		}

		@Override
		public int getCount() {
			return accountLists.size();
		}

		/**
		 * Index of the highlighted row; it starts at 0 to match the account preselected in
		 * setView.
		 */
		int selectedItem;

		public void updateBg(int position) {
			this.selectedItem = position;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return accountLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 删除某Item
		 * 
		 * @param rowView
		 *            需要删除的Item View
		 * @param position
		 *            listView中Item的位置
		 */
		protected void removeListItem(final View rowView, final int position) {
			// The row plays item_anim first; the preference slots and the list change only in
			// onAnimationEnd.
			Animation animation = AnimationUtils.loadAnimation(
					rowView.getContext(), ResourceUtil.getAnimId(
							AccountListActivity.this, "item_anim"));

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					SPHelper.getValue(
							AccountListActivity.this, "account1");
					String account2 = SPHelper.getValue(
							AccountListActivity.this, "account2");
					String account3 = SPHelper.getValue(
							AccountListActivity.this, "account3");
					// Only three slots, account1 to account3, are kept, and later ones shift up to
					// fill the gap. Example: with three accounts, deleting position 0 writes
					// account2 into account1 and account3 into account2, then clears account3;
					// deleting position 1 of two only clears account2.
					if (position == 0) {// 删除的是第一个条目，需要将后面的数据前移
						if (accountLists.size() == 1) {
							SPHelper.putValue(AccountListActivity.this,
									"account1", "");
						} else if (accountLists.size() == 2) {
							SPHelper.putValue(AccountListActivity.this,
									"account1", account2);
							SPHelper.putValue(AccountListActivity.this,
									"account2", "");
						} else if (accountLists.size() == 3) {
							SPHelper.putValue(AccountListActivity.this,
									"account1", account2);
							SPHelper.putValue(AccountListActivity.this,
									"account2", account3);
							SPHelper.putValue(AccountListActivity.this,
									"account3", "");
						}
					} else if (position == 1) {
						if (accountLists.size() == 2) {
							SPHelper.putValue(AccountListActivity.this,
									"account2", "");
						} else if (accountLists.size() == 3) {
							SPHelper.putValue(AccountListActivity.this,
									"account2", account3);
							SPHelper.putValue(AccountListActivity.this,
									"account3", "");
						}
					} else if (position == 2) {
						if (accountLists.size() == 3) {
							SPHelper.putValue(AccountListActivity.this,
									"account3", "");
						}
					}

					// The list is trimmed after the slots are rewritten, because the branches
					// above test its size before removal. When rows remain, the first becomes both
					// selectedAccount and the highlighted row.
					accountLists.remove(position);
					if (accountLists.size() == 0) { // 当所有列表删掉后，隐藏列表
						lv_account_list.setVisibility(View.INVISIBLE);
					} else {
						lv_account_list.setVisibility(View.VISIBLE);
						selectedAccount = accountLists.get(0);
					}
					updateBg(0);
					animation.cancel();
				}
			});
			rowView.startAnimation(animation);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Final copies let the delete listener capture this row's view and position.
			final String account = accountLists.get(position);
			final int pos = position;
			final View view1;
			// Rows are inflated once and then reused; the ViewHolder stored as the view's tag
			// avoids repeated findViewById lookups.
			if (convertView == null) {
				view = View.inflate(
						AccountListActivity.this,
						ResourceUtil.getLayoutId(AccountListActivity.this,
								"gw_activity_account_item"), null);

				holder = new ViewHolder();
				holder.iv_delete = (ImageView) view
						.findViewById(ResourceUtil.getId(
								AccountListActivity.this, "iv_delete"));
				// 下面的RelativeLayout就是item
				holder.rl_account_item = (RelativeLayout) view
						.findViewById(ResourceUtil.getId(
								AccountListActivity.this, "rl_account_item"));
				holder.account = (TextView) view.findViewById(ResourceUtil
						.getId(AccountListActivity.this, "account"));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			view1 = view;
			// 当用户选中某Item与未选中Item，分别设置删除按钮的可见度，以及Item的背景颜色
			if (position == selectedItem) {// 选中的
				holder.rl_account_item.setBackgroundResource(ResourceUtil
						.getDrawableId(AccountListActivity.this,
								"gw_login_item_bg_selected_port"));
				holder.iv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.rl_account_item.setBackgroundResource(ResourceUtil
						.getDrawableId(AccountListActivity.this,
								"gw_login_item_bg_port"));
				holder.iv_delete.setVisibility(View.GONE);
			}
			if (accountLists.size() <= 1) {
				holder.iv_delete.setVisibility(View.GONE);
			}
			// Names longer than 20 characters are cut: a 25-character account shows its first 20
			// characters followed by "...".
			if (account.length() > 20) {
				holder.account.setText(account.substring(0, 20) + "...");
			} else {
				holder.account.setText(account);
			}

			// 删除按钮的点击事件，点击时删除内存中用户名，并更新主界面列表
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeListItem(view1, pos);
				}
			});
			return view;
		}
	}

	/**
	 * The back key is swallowed: the method returns without calling super, so this page does not
	 * close on back.
	 */
	@Override
	public void onBackPressed() {

		return;
	}

	/**
	 * Caches a row's child views so getView can refill a recycled row without looking them up
	 * again.
	 */
	static class ViewHolder {
		ImageView iv_delete;
		RelativeLayout rl_account_item;
		TextView account;
	}
}
