/*
 * Runs the account screens of a game login flow as full-screen popup windows: an entry page, an
 * account history list, login, registration, a three-step password recovery, account binding and a
 * server picker. One shared instance inflates each window once from layout names and looks up
 * every resource by name through ResourceUtil. It passes button presses to a Callback, which
 * decides which window to show or close next. showPopupWindow records the open window in
 * indicator, and the BusinessCallback getters such as getEmail and getPassword read the input
 * fields of the window that indicator names. init(Activity, Callback) must run before the
 * seven-name init and before any window is shown, because inflation, resource lookup and placement
 * all use the stored activity and inflater.
 */
package net.prisafen.gameplatform.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.entry.adapter.GameServerAdapter;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.util.InternetUtil;
import net.prisafen.gameplatform.util.SPHelper;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;
import net.prisafen.gameplatform.util.StringUtil;

/**
 * Implements LoginFlowTaskManager.BusinessCallback so the login flow can pull typed input, the
 * current window id and the chosen server back out of these windows.
 */
public class PopupWindowManager implements LoginFlowTaskManager.BusinessCallback{
	/**
	 * Stays null until setBackgroundWindow or setBackgroundColor builds it. Until then, showing or
	 * closing the background does nothing, because both window helpers skip a null window.
	 */
	private PopupWindow mPopupWindow_bg;
	private PopupWindow mPopupWindow_firstPage;			//登录界面
	private PopupWindow mPopupWindow_accountList;		//账号列表
	private PopupWindow mPopupWindow_login;				//登录
	private PopupWindow mPopupWindow_regist;			//注册
	private PopupWindow mPopupWindow_findPassword;		//找回密码
	private PopupWindow mPopupWindow_improveAccount;	//完善账号
	private PopupWindow mPopupWindow_serverList;		//游戏大厅界面
	private Activity activity;
	/**
	 * Built lazily by getInstance and then reused, so flags, the recorded indicator and the server
	 * list carry over when setCurrentActivity or showPopupWindow(Activity, int) switches to
	 * another activity.
	 */
	private static PopupWindowManager instance;
	private LayoutInflater mInflater;
	private CustomEditText gw_self_et_email_regist;
	private CustomEditText gw_self_et_password_regist;
	private CustomEditText gw_self_et_password_login;
	private CustomEditText gw_self_et_email_login;
	private CustomEditText gw_self_et_password2_regist;
	/**
	 * Read from BeanFactory once, when the single instance is built. The last-login button and
	 * updateServerView both take entry 0 of its last-server list.
	 */
	UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
	private boolean user_center_bind_flag = false;
	
	//改密码界面
	private Button gw_findPWD_back;
	private Button gw_findPWD_getCode;
	private CustomEditText gw_findPWD_account_email;
	private TextView gw_tv_findPWD_bottom_hint;
	private CustomEditText gw_self_input_password_new;
	private CustomEditText gw_self_input_password_repeat;
	private TextView gw_tv_title_emailORcode;
	private LinearLayout gw_ll_email_controller;
	private LinearLayout gw_ll_findPWD_newPassword_controller;
	
	//绑定界面
	private CustomEditText gw_self_improve_account;
	private CustomEditText gw_self_improve_password;
	ImageView gw_find_password_select_improve;
	TextView gw_agreement_improve;
	
	//游戏大厅
	private GridView gv_serverlist;
	Button bt_login;
	private LinearLayout ll_page_dot;
		
	TextView gw_agreement;
	private GameServerAdapter gameAdapter;
	/**
	 * Replaced as a whole by setServers. gameAdapter was built with the initial empty list, so new
	 * data reaches the grid only through the updateServers call in updateServerView.
	 */
	private List<GameServerBean> servers = new ArrayList<GameServerBean>();
	/**
	 * Starts as a blank bean, so enterGame receives that bean's server id if start is pressed
	 * before any server was picked or preselected.
	 */
	private GameServerBean server_select = new GameServerBean();
	private final static String TAG = "PopupWindowManager";
	/**
	 * Id of the last non-background window passed to showPopupWindow. getEmail, getPassword,
	 * getIndicator and both recovery buttons branch on it.
	 */
	private int indicator;
	private LinearLayout page;
	private int sequenceNum = 0;
	private int serverCount = 0;
	private int sequenceNumOnClick;
	private Button last_login_bt;
	private boolean isTemLoginOnclick;		//游客登陆是否已经点击	
	
	boolean selected = true;
	ImageView gw_find_password_select;
	
	boolean selected_improve = true;
	
	boolean account_history_login_flag = false;
	private boolean isTempLoginSuccess;
	TextView tv_auto_login;
	TextView tv_regist;
	TextView tv_visitors;
	TextView tv_other_login;
	/**
	 * Auto-login choice on the account history window; showPopupWindow sets it back to true each
	 * time that window opens.
	 */
	boolean auto_login_flag = true;
	/**
	 * Set only when the entry page or the account history window is shown, so it remembers which
	 * of those two windows last started the flow.
	 */
	private int last_indicator;
	private static final int DEFAULT_EVERYPAGE_SERVER_COUNT = 6;
	private int position;
	private ImageView gw_auto_login_iv;
	/**
	 * Auto-login choice on the login window. It is kept apart from auto_login_flag and set back to
	 * true whenever the login window is shown.
	 */
	boolean gw_auto_login_flag = true;
	
	private Callback mCallback;
	/**
	 * Email captured by getEmail during recovery step 1. From step 2 on, the same input field is
	 * cleared and reused for the verification code.
	 */
	private String email_find_password;
	
	/**
	 * Scratch values that textWatcher.onTextChanged writes and afterTextChanged reads during the
	 * same edit.
	 */
	int change_count;
	int change_start;
	int len ;
	
	/**
	 * Returns the shared instance and builds it on the first call. A new instance has no activity
	 * or callback until init supplies them.
	 */
	public static PopupWindowManager getInstance(){
		if(null == instance){
			instance = new PopupWindowManager();
		}
		return instance;
	}
	
	
	public boolean isUser_center_bind_flag() {
		return user_center_bind_flag;
	}


	public void setUser_center_bind_flag(boolean user_center_bind_flag) {
		this.user_center_bind_flag = user_center_bind_flag;
	}


	public boolean isAccount_history_login_flag() {
		return account_history_login_flag;
	}


	public void setAccount_history_login_flag(boolean account_history_login_flag) {
		this.account_history_login_flag = account_history_login_flag;
	}


	/**
	 * Must be the first call: every later inflate, resource lookup, toast and showAtLocation uses
	 * the inflater and activity stored here, and every button forwards to mCallback.
	 */
	public void init(Activity activity,Callback callback){
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		mCallback = callback;
	}
	
	/**
	 * Only swaps the activity used for lookups, toasts and placement. Windows already built keep
	 * the views that were inflated earlier.
	 */
	public void setCurrentActivity(Activity activity){
		this.activity = activity;
	}
	
	
	public int getLast_indicator() {
		return last_indicator;
	}

	public void setLast_indicator(int last_indicator) {
		this.last_indicator = last_indicator;
	}

	/**
	 * 初始化所有窗口
	 * @param pw_name_firstPage 首次登录显示
	 * @param pw_name_login 登录窗口
	 * @param pw_name_regist 注册窗口
	 * @param pw_name_findPassword 找回密码窗口
	 * @param pw_name_improveAccount 完善账号窗口
	 */
	public void init(String pw_name_firstPage,String pw_name_login,String pw_name_regist,
			String pw_name_findPassword,String pw_name_improveAccount,String pw_name_serverList,String pw_name_accountList){
		// Each window is inflated, wrapped and then wired, in that order, because the init helpers
		// look up child views inside the new content view. They also store several of those views
		// in fields that showPopupWindow and the getters use later.
		View contentView = inflate(pw_name_firstPage);
		mPopupWindow_firstPage = createPopupWindow(contentView);
		initFirstPage(contentView);
		
		contentView = inflate(pw_name_login);
		mPopupWindow_login = createPopupWindow(contentView);
		initLogin(contentView);
		
		contentView = inflate(pw_name_regist);
		mPopupWindow_regist = createPopupWindow(contentView);
		initRegist(contentView);
		
		contentView = inflate(pw_name_findPassword);
		mPopupWindow_findPassword = createPopupWindow(contentView);
		initFindPassword(contentView);
		
		contentView = inflate(pw_name_improveAccount);
		mPopupWindow_improveAccount = createPopupWindow(contentView);
		initImproveAccount(contentView);
		
		contentView = inflate(pw_name_serverList);
		mPopupWindow_serverList = createPopupWindow(contentView);
		initServerList(contentView);
		
		contentView = inflate(pw_name_accountList);
		mPopupWindow_accountList = createPopupWindow(contentView);
		initAccountList(contentView);
	}
	
	

	public boolean isAuto_login_flag() {
		return auto_login_flag;
	}


	public void setAuto_login_flag(boolean auto_login_flag) {
		this.auto_login_flag = auto_login_flag;
	}
	
	
	
	public boolean isGw_auto_login_flag() {
		return gw_auto_login_flag;
	}


	public void setGw_auto_login_flag(boolean gw_auto_login_flag) {
		this.gw_auto_login_flag = gw_auto_login_flag;
	}


	/**
	 * 设置背景图片
	 */
	public void setBackgroundWindow(String drawableName){
		// Replaces the background window reference on each call. It is shown with
		// POPUPWINDOW_BACKGROUND, which leaves indicator unchanged so it can sit behind the
		// current page.
		ImageView iv = new ImageView(activity);
		iv.setBackgroundResource(getDrawableId(drawableName));
		mPopupWindow_bg = new PopupWindow(iv, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	/**
	 * 设置背景颜色
	 */
	public void setBackgroundColor(int color){
		ImageView iv = new ImageView(activity);
		iv.setBackgroundColor(color);
		mPopupWindow_bg = new PopupWindow(iv,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	
	
	private void initFirstPage(View contentView) {
		Button gw_bt_regist = (Button) findViewByParent(contentView,"gw_bt_regist");
		setBackground(gw_bt_regist,"gw_login_bg_regist", "common_button_selected");
		Button gw_bt_login = (Button) findViewByParent(contentView,"gw_bt_login");
		setBackground(gw_bt_login,"gw_login_bg_login_blue", "common_button_selected");
		
		
		Button ivbt_facebook = (Button) findViewByParent(contentView,"ivbt_facebook");
		Button ivbt_google = (Button) findViewByParent(contentView,"ivbt_google");
		Button ivbt_twiter = (Button) findViewByParent(contentView,"ivbt_twiter");
		ivbt_facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		ivbt_google.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		ivbt_twiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		
		// Both entry-page buttons report POPUPWINDOW_FIRST_PAGE as their source, so the Callback
		// knows where the request came from.
		gw_bt_regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.regist(Callback.POPUPWINDOW_FIRST_PAGE);
			}
		});
		gw_bt_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.login(Callback.POPUPWINDOW_FIRST_PAGE);
			}
		});
	}

	private ListView lv_account_list;
	private ImageView iv_auto_login;
	/**
	 * Backing list shared with the ArrayAdapter of lv_account_list. It is refilled in place each
	 * time the account history window opens, and the adapter is then notified.
	 */
	private List<String> accounts = new ArrayList<String>();
	/**
	 * Account passed to accountLogin. It defaults to the first listed account and is null when no
	 * account is stored.
	 */
	private String selectedAccount;

	/**
	 * 账号列表：最近登录的账号（缓存account1-3），选中后登录；另有注册、其他账号登录、游客登录
	 */
	private void initAccountList(View contentView) {
		lv_account_list = (ListView) findViewByParent(contentView,"lv_account_list");
		iv_auto_login = (ImageView) findViewByParent(contentView,"iv_auto_login");
		tv_auto_login = (TextView) findViewByParent(contentView,"tv_auto_login");
		tv_regist = (TextView) findViewByParent(contentView,"tv_regist");
		tv_other_login = (TextView) findViewByParent(contentView,"tv_other_login");
		tv_visitors = (TextView) findViewByParent(contentView,"tv_visitors");
		Button bt_login = (Button) findViewByParent(contentView,"bt_login");
		setBackground(bt_login,"gw_login_bg_login_blue", "common_button_selected");
		// Each row uses layout gw_activity_account_item and shows its string in the view with id
		// account. The adapter keeps the accounts list itself, so changes to it appear after
		// notifyDataSetChanged.
		lv_account_list.setAdapter(new ArrayAdapter<String>(activity, getLayoutId("gw_activity_account_item"), getId("account"), accounts));
		lv_account_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Tapping a row only records the choice; the login itself waits for bt_login.
				selectedAccount = accounts.get(position);
			}
		});
		// The icon and its label share this listener, so tapping either one flips auto_login_flag
		// and swaps the checkbox drawable to match.
		OnClickListener autoLogin = new OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_login_flag = !auto_login_flag;
				iv_auto_login.setBackgroundResource(getDrawableId(auto_login_flag ? "gw_agreement_selected_icon" : "gw_agreement_unselected_icon"));
			}
		};
		iv_auto_login.setOnClickListener(autoLogin);
		tv_auto_login.setOnClickListener(autoLogin);
		bt_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the selection as it is; with no stored accounts, this is null.
				mCallback.accountLogin(selectedAccount);
			}
		});
		// Both the registration and the other-account links reuse the entry-page source id, so the
		// Callback sees these requests as coming from the entry page.
		tv_regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.regist(Callback.POPUPWINDOW_FIRST_PAGE);
			}
		});
		tv_other_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.login(Callback.POPUPWINDOW_FIRST_PAGE);
			}
		});
		tv_visitors.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.quickLogin();
			}
		});
	}

	
	
	
	public CustomEditText getGw_self_et_email_login() {
		return gw_self_et_email_login;
	}

	public void setGw_self_et_email_login(CustomEditText gw_self_et_email_login) {
		this.gw_self_et_email_login = gw_self_et_email_login;
	}

	/**
	 * Wires the login window. The email field keeps its text between showings, while
	 * showPopupWindow clears the password each time the window opens.
	 */
	private void initLogin(View contentView) {
		Button gw_bt_back = (Button) findViewByParent(contentView,"gw_bt_back");
		setBackground(gw_bt_back,"gw_login_bg_regist", "common_button_selected");
		
	    gw_self_et_email_login = (CustomEditText) findViewByParent(contentView,"gw_self_et_email_login");
	    gw_self_et_password_login = (CustomEditText) findViewByParent(contentView,"gw_self_et_password_login");
	    gw_auto_login_iv = (ImageView) findViewByParent(contentView,"gw_auto_login_iv");
	    // The password field masks its characters through PasswordTransformationMethod.
	    gw_self_et_password_login.getInput().setTransformationMethod(PasswordTransformationMethod.getInstance());
	    
	    gw_self_et_email_login.setHint(getText("gw_please_input_email"));
	    gw_self_et_password_login.setHint(getText("gw_please_input_password"));
	    
	    gw_auto_login_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gw_auto_login_flag){
					gw_auto_login_flag = false;
					gw_auto_login_iv.setBackgroundResource(
							ResourceUtil.getDrawableId(activity, "gw_agreement_unselected_icon"));
				}else{
					gw_auto_login_flag = true;
					gw_auto_login_iv.setBackgroundResource(
							ResourceUtil.getDrawableId(activity, "gw_agreement_selected_icon"));
				}
			}
		});
	    
		
		Button gw_bt_login = (Button) findViewByParent(contentView,"gw_bt_login");
		setBackground(gw_bt_login,"gw_login_bg_login_blue", "common_button_selected");
		
		
		TextView gw_tv_find_password = (TextView) findViewByParent(contentView,"gw_tv_find_password");
		// setFlags replaces all paint flags with the underline flag alone, so the recovery link is
		// drawn underlined.
		gw_tv_find_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		gw_bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.back(Callback.POPUPWINDOW_LOGIN);
			}
		});
		
		gw_bt_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mCallback.login(Callback.POPUPWINDOW_LOGIN);
			}
		});
		
		gw_tv_find_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mCallback.findPassword();
			}
		});
	}

	
	
	
	
	/**
	 * Wires registration. The back and register buttons report POPUPWINDOW_REGIST, and the typed
	 * values are read later through getEmail and getPassword.
	 */
	private void initRegist(View contentView) {
		Button gw_bt_back = (Button) findViewByParent(contentView,"gw_bt_back");
		setBackground(gw_bt_back,"gw_login_bg_regist", "common_button_selected");
		Button gw_bt_regist = (Button) findViewByParent(contentView,"gw_bt_regist");
		setBackground(gw_bt_regist,"gw_login_bg_login_blue", "common_button_selected");
		

		gw_self_et_email_regist = (CustomEditText) findViewByParent(contentView,"gw_self_et_email_regist");
		gw_self_et_password_regist = (CustomEditText) findViewByParent(contentView,"gw_self_et_password_regist");
		gw_self_et_password2_regist = (CustomEditText) findViewByParent(contentView,"gw_self_et_password2_regist");
		
		gw_self_et_email_regist.setHint(getText("gw_please_input_regist_email"));
		gw_self_et_password_regist.setHint(getText("gw_please_input_password_16"));
		
		
		// HideReturnsTransformationMethod keeps the first password visible as typed. The repeat
		// field is left as the layout defines it.
		gw_self_et_password_regist.getInput().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		final ImageView gw_iv_auto_login = (ImageView) findViewByParent(contentView,"gw_iv_auto_login");
		
		gw_iv_auto_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});
		
		gw_bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.back(Callback.POPUPWINDOW_REGIST);
			}
		});
		gw_bt_regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.regist(Callback.POPUPWINDOW_REGIST);
			}
		});
	}

	
	/**
	 * One window serves all three recovery steps. setFindPWDPopupWindowInfo relabels it and
	 * toggles its sections, and both buttons act on the step stored in indicator.
	 */
	private void initFindPassword(View contentView) {
		gw_ll_email_controller = (LinearLayout) findViewByParent(contentView,"gw_ll_email_controller");
		gw_ll_findPWD_newPassword_controller = (LinearLayout) findViewByParent(contentView,"gw_ll_findPWD_newPassword_controller");
		gw_findPWD_account_email = (CustomEditText) findViewByParent(contentView,"gw_findPWD_account_email");
		gw_self_input_password_new = (CustomEditText) findViewByParent(contentView,"gw_self_input_password_new");
		gw_self_input_password_repeat = (CustomEditText) findViewByParent(contentView,"gw_self_input_password_repeat");
		
		gw_tv_title_emailORcode = (TextView) findViewByParent(contentView,"gw_tv_title_emailORcode");
		gw_tv_findPWD_bottom_hint = (TextView) findViewByParent(contentView,"gw_tv_findPWD_bottom_hint");
		gw_findPWD_back = (Button) findViewByParent(contentView,"gw_findPWD_back");
		setBackground(gw_findPWD_back,"gw_login_bg_regist", "common_button_selected");
		gw_findPWD_getCode = (Button) findViewByParent(contentView,"gw_findPWD_getCode");
		setBackground(gw_findPWD_getCode,"gw_login_bg_login_blue", "common_button_selected");
	
		
		gw_findPWD_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current step id rather than a fixed window id, so the Callback sees
				// which of the three steps was open.
				mCallback.back(indicator);
			}
		});
	
		gw_findPWD_getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//先用indicator 分一下情形
				if(!InternetUtil.checkNetWorkStatus(activity)){
					Toast.makeText(activity, ResourceUtil.getStringId(activity, "network_error"), Toast.LENGTH_SHORT).show();
					return;	
				}
				
				// Step 1 asks for a code. Steps 2 and 3 both call submit, and the step id tells
				// the Callback whether the code or the new passwords are on screen.
				switch (indicator) {
				case Callback.POPUPWINDOW_FINDPASSWORD_1:	
					mCallback.obtainAuthenticode();
					break;
				case Callback.POPUPWINDOW_FINDPASSWORD_2:
				case Callback.POPUPWINDOW_FINDPASSWORD_3:
					mCallback.submit(indicator);
					break;
				default:
					Log.w("indicator: ", "gw_findPWD_getCode\u88ab\u70b9\u51fb\u65f6\u6307\u793a\u5668\u5f02\u5e38");
					break;
				}
			}
		});
	}

	
	
	/**
	 * Wires account binding. Skip calls ignore, bind calls improveAccount, and the agreement
	 * checkbox toggles selected_improve, which the Callback reads through
	 * getAgreementSelectedImprove.
	 */
	private void initImproveAccount(View contentView) {
		gw_self_improve_account = (CustomEditText) findViewByParent(contentView,"gw_self_improve_account");
		gw_self_improve_password = (CustomEditText) findViewByParent(contentView,"gw_self_improve_password");
		
		Button gw_jump_over = (Button) findViewByParent(contentView,"gw_jump_over");
		setBackground(gw_jump_over,"gw_login_bg_regist", "common_button_selected");
		Button gw_bind = (Button) findViewByParent(contentView,"gw_bind");
		setBackground(gw_bind,"gw_login_bg_login_blue", "common_button_selected");
		
		
		gw_find_password_select_improve = (ImageView) findViewByParent(contentView,"gw_find_password_select");
		

		gw_find_password_select_improve.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selected_improve){
					gw_find_password_select_improve.setBackgroundResource(
							ResourceUtil.getDrawableId(activity, "gw_agreement_unselected_icon"));
					selected_improve = false;
				}else{
					gw_find_password_select_improve.setBackgroundResource(
							ResourceUtil.getDrawableId(activity, "gw_agreement_selected_icon"));
					selected_improve = true;
				}
			}
		});
		
		
		 gw_agreement_improve = (TextView) findViewByParent(contentView,"gw_agreement");
		 gw_agreement_improve.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		 gw_agreement_improve.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the agreement text in a CustomThirdDialog that uses the MyDialog
					// style.
					Dialog dialog = new CustomThirdDialog(activity,ResourceUtil.getStyleId(activity, "MyDialog"));
					dialog.show();
				}
			});
		
		gw_jump_over.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.ignore();
			}
		});
		gw_bind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.improveAccount();
			}
		});
	}

	
	
	/**
	 * Wires the server picker. The last-login button and the grid both write server_select, and
	 * start_game_bt sends that bean's id to enterGame.
	 */
	private void initServerList(View contentView) {
		 last_login_bt = (Button) findViewByParent(contentView,"last_login_bt");
		
		 Button start_game_bt = (Button) findViewByParent(contentView,"start_game_bt");
		 Button swich_account_bt = (Button) findViewByParent(contentView,"swich_account_bt");
		 gv_serverlist = (GridView) findViewByParent(contentView,"gv_serverlist");

		setBackground(start_game_bt,"start_game_icon2", "start_game_icon1");
		setBackground(swich_account_bt,"start_game_icon2", "start_game_icon1");
		
		gameAdapter = new GameServerAdapter(activity, servers);
		gv_serverlist.setAdapter(gameAdapter);
		last_login_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the last-played server highlights this button and, at the end, clears
				// the grid highlight with position -1.
				last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new"));
				if(user.getLastserver().size() >0){
					GameServerBean serverBean = user.getLastserver().get(0);
					String serverNo =serverBean.getServer_no();
					String serverUrl =  serverBean.getServer_url();
					String serverName =  serverBean.getServer_name();
					String serverId =serverBean.getServer_id();
					// Copies four fields into a new bean instead of keeping the stored one, so
					// other fields of the last-server bean are not carried into server_select.
					server_select = new GameServerBean();
					server_select.setServer_no(serverNo);
					server_select.setServer_url(serverUrl);
					server_select.setServer_name(serverName);
					server_select.setServer_id(serverId);
				}else{
					Log.w(TAG, "(\u6700\u8fd1\u767b\u5f55)\u5f53\u524d\u7528\u6237\u4e4b\u524d\u6ca1\u6709\u767b\u5f55\u8fc7\u6b64\u6e38\u620f...");
				}
				gameAdapter.setSelectPosition(-1);
			}
		});
		start_game_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start is refused with a toast while offline; otherwise enterGame receives
				// whatever server_select holds at that moment.
				if(!InternetUtil.checkNetWorkStatus(activity)){
					Toast.makeText(activity, ResourceUtil.getStringId(activity, "network_error"), Toast.LENGTH_SHORT).show();
					return;	
				}
				mCallback.enterGame(server_select.getServer_id());
			}
		});
		
		swich_account_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets both page counters and puts the grid highlight back on cell 0 before
				// handing control to switchAccount.
				sequenceNum = 0;
				sequenceNumOnClick = 0;
				gameAdapter.setSelectPosition(0);
				mCallback.switchAccount();
			}
		});
		gv_serverlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				GameServerBean serverbean = (GameServerBean) gameAdapter.getItem(position);
	
				// A server whose is_weihu is the string "1" cannot be chosen. Any other value,
				// including null, lets the tap select the cell.
				if("1".equals(serverbean.getIs_weihu())){//维护
				}else{//不维护
					// Dims the last-login button so that only the tapped cell looks selected. The
					// selected bean is read back from the adapter at the tapped position.
					last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new_default"));
					PopupWindowManager.this.position = position;
					gameAdapter.setSelectPosition(position);
					server_select = (GameServerBean) gameAdapter.getItem(position);
					sequenceNumOnClick = sequenceNum;
				}
			}

		});
	}

	/**
	 * 换页面时更新里面元素内容   通过indicator 找回密码界面 三种场景
	 * @param indicator
	 */
	public void setFindPWDPopupWindowInfo(int indicator) {
		// Step 1 shows the email row, and step 2 reuses that row for the code and attaches
		// textWatcher to cap its length. Step 3 hides the row and shows the two new-password
		// fields. Any other id leaves the window unchanged.
		switch (indicator) {
		case Callback.POPUPWINDOW_FINDPASSWORD_1:
			gw_ll_email_controller.setVisibility(View.VISIBLE);
			gw_ll_findPWD_newPassword_controller.setVisibility(View.GONE);
			gw_tv_title_emailORcode.setText(getText("gw_email"));
			// The watcher is detached before the field is cleared, so the email step has no length
			// cap.
			gw_findPWD_account_email.getInput().removeTextChangedListener(textWatcher);
			//账号文本框
			gw_findPWD_account_email.setText("");
			gw_findPWD_account_email.setHint(getText("gw_please_findPWD_input_regist_email"));
			//返回按钮
			gw_findPWD_back.setText(getText("gw_back"));
			//获取验证码按钮
			gw_findPWD_getCode.setText(getText("get_code"));
			//最底部文本信息
			gw_tv_findPWD_bottom_hint.setVisibility(View.VISIBLE);
			gw_tv_findPWD_bottom_hint.setText(getText("confirm_hint"));
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_2:
			gw_ll_email_controller.setVisibility(View.VISIBLE);
			gw_ll_findPWD_newPassword_controller.setVisibility(View.GONE);
			gw_tv_title_emailORcode.setText(getText("verification_code"));
			// The watcher is attached before the clear, so setText("") also passes through it.
			// With len 0 it is not above 10, so nothing is removed.
			gw_findPWD_account_email.getInput().addTextChangedListener(textWatcher);
			gw_findPWD_account_email.setText("");
			gw_findPWD_account_email.setHint(getText("fill_code"));
			gw_findPWD_back.setText(getText("gw_back"));
			gw_findPWD_getCode.setText(getText("gw_submit"));
			gw_tv_findPWD_bottom_hint.setVisibility(View.VISIBLE);
			gw_tv_findPWD_bottom_hint.setText(getText("verification_hint"));
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_3:
			gw_ll_email_controller.setVisibility(View.GONE);
			gw_ll_findPWD_newPassword_controller.setVisibility(View.VISIBLE);
			// The watcher is detached even though the code row is hidden here, so the cap does not
			// carry into step 1 when that step reuses the field.
			gw_findPWD_account_email.getInput().removeTextChangedListener(textWatcher);
			gw_self_input_password_new.setText("");
			gw_self_input_password_repeat.setText("");
			gw_self_input_password_new.setHint(getText("gw_please_input_pwd_new"));
			gw_self_input_password_repeat.setHint(getText("new_password_again"));
			gw_findPWD_back.setText(getText("gw_back"));
			gw_findPWD_getCode.setText(getText("gw_submit"));
			gw_tv_findPWD_bottom_hint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Also swaps the stored activity, so the window is anchored to this activity's decor view.
	 */
	public void showPopupWindow(Activity activity,int indicator){
		this.activity = activity;
		showPopupWindow(indicator);
	}
	
	
	/**
	 * Maps a window id to its popup and resets that window's state first. It never closes another
	 * window, so callers close the previous one through closePopupWindow.
	 */
	public void showPopupWindow(int indicator){
		switch (indicator) {
		case Callback.POPUPWINDOW_BACKGROUND:
			showPopupWindow(mPopupWindow_bg, indicator);
			break;
		case Callback.POPUPWINDOW_FIRST_PAGE:
			// account_history_login_flag is true only while the account history window is the last
			// one shown; the entry, registration and login cases clear it.
			account_history_login_flag = false;
			last_indicator = Callback.POPUPWINDOW_FIRST_PAGE;
			showPopupWindow(mPopupWindow_firstPage, indicator);
			break;
		case Callback.POPUPWINDOW_REGIST:
			account_history_login_flag = false;
			showPopupWindow(mPopupWindow_regist, indicator);
			break;
		case Callback.POPUPWINDOW_LOGIN:
			// Each time the login window opens, auto-login is ticked again and the password
			// cleared, while the email text stays.
			gw_auto_login_flag = true;
			account_history_login_flag = false;
			gw_self_et_password_login.setText("");
			gw_auto_login_iv.setBackgroundResource(ResourceUtil.getDrawableId(activity, "gw_agreement_selected_icon"));
			showPopupWindow(mPopupWindow_login, indicator);
			break;
			case Callback.POPUPWINDOW_BIND:
				
				// Landscape shows the bind popup with empty fields. Portrait starts
				// MainActivityGroup with page=improveaccount and puts the caller in
				// MainActivityGroup.from; in that branch indicator keeps its previous value.
				if(GWGlobalData.isOrientationLand){
					gw_self_improve_account.setText("");
					gw_self_improve_password.setText("");
					showPopupWindow(mPopupWindow_improveAccount, indicator);
				}else{
					Intent it = new Intent(activity,MainActivityGroup.class );
					MainActivityGroup.from = activity;
					it.putExtra("page", "improveaccount");
					activity.startActivity(it);
				}
				break;
		case Callback.POPUPWINDOW_FINDPASSWORD_1:
		case Callback.POPUPWINDOW_FINDPASSWORD_2:
		case Callback.POPUPWINDOW_FINDPASSWORD_3:
			// Fills the shared recovery window for the requested step before showing it. If the
			// window is already open, only its contents and indicator change.
			setFindPWDPopupWindowInfo(indicator);		
			showPopupWindow(mPopupWindow_findPassword, indicator);
			break;
		case Callback.POPUPWINDOW_SERVER_LIST:
			updateServerView();
			showPopupWindow(mPopupWindow_serverList, indicator);
			break;
		case Callback.POPUPWINDOW_ACCOUNT_LIST:
			account_history_login_flag = true;
			auto_login_flag = true;
			last_indicator = Callback.POPUPWINDOW_ACCOUNT_LIST;
			// Rebuilds the list from the stored keys account1 to account3 in key order, skipping
			// null or empty values. For example, values "a", "" and "c" give the list a, c, with a
			// preselected.
			accounts.clear();
			for (String key : new String[] { "account1", "account2", "account3" }) {
				String account = SPHelper.getValue(activity, key);
				if (account != null && !"".equals(account))
					accounts.add(account);
			}
			// The first entry is preselected so that pressing login at once uses it. The adapter
			// is then notified because it reads the same list that was just refilled.
			selectedAccount = accounts.isEmpty() ? null : accounts.get(0);
			((ArrayAdapter<?>) lv_account_list.getAdapter()).notifyDataSetChanged();
			iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
			showPopupWindow(mPopupWindow_accountList, indicator);
			break;
		default:
			Log.e("indicator: ", "at ...showPopupWindow()\u6307\u793a\u5668\u9519\u8bef...");
			break;
		}
		Log.w(TAG, "indicator="+indicator);
	}



	/**
	 * Picks the initial selection. A stored last server wins and leaves the grid unhighlighted.
	 * Otherwise, with servers loaded, servers[0] is chosen and cell 0 highlighted. With none
	 * loaded, a no_server_data toast appears and server_select keeps its old value. The grid is
	 * refreshed whenever serverCount is positive.
	 */
	private void updateServerView() {
		if(user.getLastserver().size() >0){//如果找到最后 区服
			GameServerBean serverBean = user.getLastserver().get(0);
			last_login_bt.setText(serverBean.getServer_name());
			last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new"));
			// Assigns the stored bean itself, whereas the last-login button copies four of its
			// fields into a new bean.
			server_select = user.getLastserver().get(0);
			gameAdapter.setSelectPosition(-1);
		}else if(serverCount == 0){//如果服务器数量为0 个 客户请求数据有问题
			Toast.makeText(activity, getStringId("no_server_data"), Toast.LENGTH_LONG).show();
			Log.w(TAG, "\u533a\u670dsize\u4e3a0...");
		}else if(serverCount >0){//(没有最后用户登录)如果 服务器 且有数据数据
			last_login_bt.setText("");
			server_select = servers.get(0);
			last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new_default"));
			gameAdapter.setSelectPosition(0);
		}
		
		if(serverCount >0){
			gameAdapter.updateServers(servers);
		}
	}
	
	private void setDots(int sequenceNum){
		if(sequenceNum<0){
			//出此状况我们抛异常 
			throw new IllegalArgumentException();
		}else{
			this.sequenceNum = sequenceNum;
		}
		//计算一共多少页
		//默认每页6个数据
		int count = serverCount/DEFAULT_EVERYPAGE_SERVER_COUNT+1;
		//解决最后一页数据 正好在数据量的时候数量冗余问题
		if((serverCount % DEFAULT_EVERYPAGE_SERVER_COUNT) == 0){
			count--;
		}
		int start = sequenceNum*DEFAULT_EVERYPAGE_SERVER_COUNT;
		int end = (sequenceNum+1)*DEFAULT_EVERYPAGE_SERVER_COUNT;
		//如果是最后一页 且最后一页数据不为0 个(用余数表现) 则重新定义 end 值
		if(sequenceNum == (count-1)){
			int mod = serverCount % DEFAULT_EVERYPAGE_SERVER_COUNT;
			if(mod > 0){
				end = sequenceNum*DEFAULT_EVERYPAGE_SERVER_COUNT+mod;
			}
		}
		gameAdapter.updateServers(servers.subList(start, end));
		//更新点
		ll_page_dot.removeAllViews();
		for(int i =0;i<count;i++){
			ImageView iv = new ImageView(activity);
			if(i== sequenceNum){
				iv.setImageResource(getDrawableId("dot_white"));
			}else{
				iv.setImageResource(getDrawableId("dot_black"));
			}
			ll_page_dot.addView(iv,i);
		}
		
		if(serverCount>DEFAULT_EVERYPAGE_SERVER_COUNT){
			page.setVisibility(View.VISIBLE);
		}else{
			page.setVisibility(View.GONE);
		}
	}

	/**
	 * indicator is stored before the null check, so a window that was never built still changes
	 * which inputs the getters read. The background id is excluded so that showing it underneath
	 * does not change the current page.
	 */
	private void showPopupWindow(PopupWindow pw,int indicator) {
		if(indicator != Callback.POPUPWINDOW_BACKGROUND){
			this.indicator = indicator ;
		}
		if (pw != null) {
			if (!pw.isShowing()) {
				// The window is centered over the activity's decor view at offset 0,0, and one
				// that is already showing is left as it is.
				pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		}
	}
	
	
	/**
	 * Closes the popup for an id; all three recovery ids map to the one recovery window. indicator
	 * is not changed here.
	 */
	public void closePopupWindow(int indicator){
		switch (indicator) {
		case Callback.POPUPWINDOW_BACKGROUND:
			closePopupWindow(mPopupWindow_bg);
			break;
		case Callback.POPUPWINDOW_FIRST_PAGE:
			closePopupWindow(mPopupWindow_firstPage);
			break;
		case Callback.POPUPWINDOW_REGIST:
			closePopupWindow(mPopupWindow_regist);
			break;
		case Callback.POPUPWINDOW_LOGIN:
			closePopupWindow(mPopupWindow_login);
			break;
		case Callback.POPUPWINDOW_BIND:
			closePopupWindow(mPopupWindow_improveAccount);
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_1:
		case Callback.POPUPWINDOW_FINDPASSWORD_2:
		case Callback.POPUPWINDOW_FINDPASSWORD_3:
			closePopupWindow(mPopupWindow_findPassword);
			break;
		case Callback.POPUPWINDOW_SERVER_LIST:
			closePopupWindow(mPopupWindow_serverList);
			break;
		case Callback.POPUPWINDOW_ACCOUNT_LIST:
			closePopupWindow(mPopupWindow_accountList);
			break;
		default:
			Log.e("indicator: ", "closePopupWindow(int indicator)\u6307\u793a\u5668\u9519\u8bef...");
			break;
		}
	}

	
	/**
	 * Skips null or hidden windows, so closing the same window twice, or one that was never built,
	 * has no effect.
	 */
	private static void closePopupWindow(PopupWindow pw) {
		if (pw != null) {
			if (pw.isShowing()) {
				pw.dismiss();
			}
		}
	}

	/**
	 * Dismisses every popup, the background last. indicator, the flags and the input fields keep
	 * their values.
	 */
	public void closeAllWindows(){
		closePopupWindow(mPopupWindow_findPassword);
		closePopupWindow(mPopupWindow_accountList);
		closePopupWindow(mPopupWindow_firstPage);
		closePopupWindow(mPopupWindow_login);
		closePopupWindow(mPopupWindow_regist);
		closePopupWindow(mPopupWindow_serverList);
		closePopupWindow(mPopupWindow_improveAccount);
		closePopupWindow(mPopupWindow_bg);
	}
	
	
	/**
	 * Inflates with a null parent, so the root layout's size attributes are not applied;
	 * createPopupWindow's width and height decide the size instead.
	 */
	private View inflate(String layoutName){
		return mInflater.inflate(getLayoutId(layoutName), null);
	}


	private View findViewByParent(View parent,String idName){
		return parent.findViewById(getId(idName));
	}
	
	
	/**
	 * Every content window is created to fill the screen in both directions.
	 */
	private static PopupWindow createPopupWindow(View popupWindowContent){
		return createPopupWindow(popupWindowContent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	
	private static PopupWindow createPopupWindow(View popupWindowContent,int width,int height){
		PopupWindow pw = new PopupWindow(popupWindowContent, width, height);
		// A focusable window lets its text fields take keyboard input.
		pw.setFocusable(true);
		return pw;
	}

	/**
	 * Resolves the string resource by name through the current activity and returns it as plain
	 * text.
	 */
	public String getText(String resName){
		return activity.getText(getStringId(resName)).toString();
	}
	
	/**
	 * Searches the current activity's own layout, not the popups; views inside the popups are
	 * looked up through findViewByParent.
	 */
	public View findView(String resName){
		return activity.findViewById(getId(resName));
	}
	
	public int getId(String idName){
		return ResourceUtil.getId(activity, idName);
	}
	
	public int getStringId(String resName){
		return ResourceUtil.getStringId(activity, resName);
	}
	
	public int getLayoutId(String resName){
		return ResourceUtil.getLayoutId(activity, resName);
	}
	
	public int getDrawableId(String resName){
		return ResourceUtil.getDrawableId(activity, resName);
	}
	
	public int getStyleId(String resName){
		return ResourceUtil.getStyleId(activity, resName);
	}
	
	public int getAnimId(String resName){
		return ResourceUtil.getAnimId(activity, resName);
	}
	
	public int getColorId(String resName){
		return ResourceUtil.getColorId(activity, resName);
	}
	
	
	
	/**
	 * Builds a state-list drawable from three resource ids and passes the pressed drawable for
	 * both the second and third slots of SelectorUtil.getSelectorDrawable.
	 */
	private void setBackground(View view,String normalName,String pressedName){
		view.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(activity, 
				getDrawableId(normalName), getDrawableId(pressedName), getDrawableId(pressedName)));
	}
	
	
	/**
	 * 游客登陆按钮是否已经点击
	 */
	public boolean isTemLoginOnclick() {
		return isTemLoginOnclick;
	}
	
	/**
	 *  设置游客登陆按钮状态
	 * @param isTemLoginOnclick 是否已经点击
	 */
	public void setTemLoginOnclick(boolean isTemLoginOnclick) {
		this.isTemLoginOnclick = isTemLoginOnclick;
	}
	
	/**
	 * 设置游客是否登陆成功标志
	 * @param isTem  
	 */
	public void setTempUserLogin(boolean isTem){
		isTempLoginSuccess = isTem;
	}
	
	/**
	 * 判断游客是否登陆成功
	 */
	public boolean isTempLoginSuccess(){
		return isTempLoginSuccess;
	}
	
	/**
	 * Dialog that shows the agreement page from the app's assets in a WebView, with a close button
	 * that dismisses it.
	 */
	public class CustomThirdDialog extends Dialog {
		Context context;
		public CustomThirdDialog(Context context,int theme) {
			super(context, theme);
			
			this.context = context;
		}

		public CustomThirdDialog(Context context) {
			super(context);
			this.context = context;
		}
		

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Views are looked up by name only after setContentView, since findViewById searches
			// the content that was just set.
			this.setContentView(ResourceUtil.getLayoutId(context, "gw_agreement_dialog_land"));
			WebView gw_third_webview = (WebView) findViewById(ResourceUtil.getId(context, "gw_third_webview"));
			Button close = (Button) findViewById(ResourceUtil.getId(context, "close"));
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 CustomThirdDialog.this.dismiss();
				}
			});
			// The cache is used before the network, and overview mode is on while wide-viewport
			// mode is off.
			WebSettings settings = gw_third_webview.getSettings();			
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(false);
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);				
			
			// Only the exact language code "zh_cn" from StringUtil gets the Chinese asset; every
			// other value, including null, falls back to the English one.
			if("zh_cn".equals(StringUtil.getLanguage())){
				gw_third_webview.loadUrl("file:///android_asset/agreement_cn.html");
			}else{
				gw_third_webview.loadUrl("file:///android_asset/agreement_en.html");
			}
			
			
		}
	}
	
	//注册界面
	public String getRegistAccount(){
		// Delegates to getEmail, which reads the field of the window named by indicator, so this
		// returns the registration email only while indicator is POPUPWINDOW_REGIST.
		return getEmail();
	}
	
	public String getRegistPassword(){
		// Reads the registration field directly, whatever indicator holds.
		return gw_self_et_password_regist.getText();
	}
	
	//登录界面
	public String getLoginAccount(){
		// Like getRegistAccount, this returns the login email only while indicator is
		// POPUPWINDOW_LOGIN.
		return getEmail();
	}
	public String getLoginPassword(){
		return gw_self_et_password_login.getText();
	}
	
	
	
	/**
	 * 从注册页面 返回重置表单
	 */
	public void resetRegistInfo(){
		gw_self_et_password_regist.setText("");
		gw_self_et_email_regist.setText("");
	}
	/**登录界面
	 * 
	 */
	public void resetLoginInfo(){
		gw_self_et_password_login.setText("");
		gw_self_et_email_login.setText("");
	}
	
	/**
	 * 重置找回密码表单
	 */
	public void resetFindPasswordInfo() {
		gw_findPWD_account_email.setText("");//账号,找验证码,输入验证码复用此处
		gw_self_input_password_new.setText("");
		gw_self_input_password_repeat.setText("");
		//初始化状态第一阶段
		email_find_password = "";
		// Puts the window back in its step 1 layout after the stored email is forgotten. indicator
		// itself keeps its value until the next showPopupWindow.
		setFindPWDPopupWindowInfo(Callback.POPUPWINDOW_FINDPASSWORD_1);
	}
	
	public String getImproveEmail(){
		return getEmail();
	}
	
	public boolean getAgreementSelected(){
		return selected;
	}
	
	
	/**
	 * 完善界面协议单选框是否选中
	 * @return
	 */
	public boolean getAgreementSelectedImprove(){
		return selected_improve;
	}
	
	public String getImprovePassword(){
		return gw_self_improve_password.getText();
	}
	
	public boolean check2Password(){
		// Compares the two fields with String.equals, so case and spaces must match exactly.
		return gw_self_input_password_new.getText().equals(gw_self_input_password_repeat.getText());
	}
	
	
	//###################业务实现接口回调函数#####################
	
	@Override
	public String getEmail() {
		// Unknown ids log an error and return the empty string.
		String email = "";
		switch (indicator) {
		case Callback.POPUPWINDOW_REGIST:
			email = gw_self_et_email_regist.getText();
			break;
		case Callback.POPUPWINDOW_LOGIN:
			email = gw_self_et_email_login.getText();
			break;
		case Callback.POPUPWINDOW_BIND:
			email = gw_self_improve_account.getText();
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_1:
			email = gw_findPWD_account_email.getText();
			email_find_password = email;
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_2:
		case Callback.POPUPWINDOW_FINDPASSWORD_3:
			email = email_find_password;
			break;
		default:
			Log.e(TAG, "\u9519\u8bef\u6307\u793a\u5668 \u5728called ...getEmail() ");
			Log.e(TAG, indicator+"");
			break;
		}
		return email;
	}
	
	@Override
	public int getIndicator() {
		return indicator;
	}

	@Override
	public String getCode() {
		// Reads the shared field, which holds the code only during step 2; in step 1 it returns
		// the email text.
		return gw_findPWD_account_email.getText();
	}

	@Override
	public String getPassword() {
		// Unknown ids give null rather than an empty string. All three recovery steps read the
		// new-password field.
		String password = null;
		switch (indicator) {
		case Callback.POPUPWINDOW_REGIST:
			password = gw_self_et_password_regist.getText();
			break;
		case Callback.POPUPWINDOW_LOGIN:
			password = gw_self_et_password_login.getText();
			break;
		case Callback.POPUPWINDOW_BIND:
			password = gw_self_improve_password.getText();
			break;
		case Callback.POPUPWINDOW_FINDPASSWORD_1:
		case Callback.POPUPWINDOW_FINDPASSWORD_2:
		case Callback.POPUPWINDOW_FINDPASSWORD_3:
			
			password = gw_self_input_password_new.getText();
			break;
		default:
			Log.e(TAG, "\u9519\u8bef\u6307\u793a\u5668 \u5728called ...getPassword() ");
			break;
		}
		return password;
	}

	@Override
	public void setServers(List<GameServerBean> servers) {
		// A null list throws on size(). An empty list is still stored with a warning and later
		// makes updateServerView show no_server_data, unless a last server exists.
		if(servers.size() == 0){
			Log.w(TAG, "\u533a\u670d\u6570\u636e\u4e3a\u7a7a");
		}
		this.servers = servers;
		// serverCount must track servers, because updateServerView branches on the count rather
		// than on the list.
		serverCount = this.servers.size();
	}

	public String getPassword2() {
		return gw_self_input_password_repeat.getText();
	}

	//这里是接口回调函数
	@Override
	public GameServerBean getSelectServer() {
		// Returns the current bean itself. Later selections replace the reference rather than
		// change the bean already returned.
		return server_select;
	}


	// 验证码输入框超过10个字符时撤销本次输入
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// len is the length after the change and change_count is the number of characters just
			// inserted, at change_start.
			len = gw_findPWD_account_email.getText().length();
			change_count = count;
			change_start = start;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			try {
				gw_findPWD_account_email.changeClear();
				// Removes the change_count characters just inserted. For example, pasting 3 characters
				// into a 10-character code gives len 13, and removing them leaves 10 characters. The
				// delete runs this watcher again with count 0, so a second cut does not happen.
				// Any exception thrown here is swallowed.
				if(len >10 && s.length()>0){
					int pos = change_start;
					s.delete(pos, pos + change_count);
				}
			} catch (Exception e) {
			}

		}
	};

	
	
}
