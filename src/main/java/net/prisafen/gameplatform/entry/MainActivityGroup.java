/*
 * Hosts the SDK's screens as child activities inside one window, swapping each child's decor view
 * into the "content" container. onCreate reads the "page" extra and opens the first child through
 * switchAndAddAnimation, which starts the child under its request code, can animate the outgoing
 * and incoming views, and hides or shows the bottom tab bar. Children reach the running instance
 * through the static group field and use activityList, addActivity and back() as their own back
 * stack. Back presses and activity results are forwarded to whichever child is current.
 */
package net.prisafen.gameplatform.entry;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.prisafen.gameplatform.application.cache.ImageCacheManager;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.entry.google.GoogleRechargeActivity;
import net.prisafen.gameplatform.entry.google.OnTabActivityResultListener;
import net.prisafen.gameplatform.util.ActivityUtil;
import net.prisafen.gameplatform.util.L;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.StringUtil;

@SuppressWarnings("deprecation")
public class MainActivityGroup extends ActivityGroup implements View.OnClickListener{
	/**
	 * Points to the most recently created group; initData sets it before any child starts, so
	 * children can call back into it.
	 */
	public static MainActivityGroup group=null;
    public static Activity from = null;
    /**
     * Request codes that pick the child screen in switchAndAddAnimation; the code as a string is
     * also the child's id in the LocalActivityManager.
     */
    public static final int RECHARGE = 57;
    public static final int THIRDLOGIN = 53;
    public static final int ORDERFROM = 58;
    public static final int ORDERCONFIRM = 59;
    public static final int ORDERTHIRD = 60;
    public static final int PAYMENTRESULT = 61;
    public static final int RECHARGECMCC = 62;
    public static final int RECHARGECMCCMM = 64;
    public static final int RECHARGECT=63;
    public static final int RECHARGE_HISTORY = 65;
    public static final int USER_CENTER = 66;
    public static final int CHANGE_PASSWORD = 67;
    public static final int RECHARGE_HELP = 68;
    public static final int LOGIN = 69;
    public static final int REGIST = 70;
    public static final int FINDPASSWORD = 71;
    public static final int SERVERLIST = 72;
    public static final int IMPROVEACCOUNT = 73;
    public static final int ACCOUNTLIST = 74;
    public static final int GOOGLE_RECHARGE=75;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f; 
    /**
     * 上一步页面切换效果动画
     */
    Animation pre_animIn, pre_animOut;
    
    /**
     * 下一步页面切换效果动画
     */
    Animation next_animIn, next_animOut;
    /**
     * Holds the decor view of the visible child; its bottom margin follows the bottom bar, and it
     * is emptied on every switch.
     */
    private LinearLayout container;
	/** 存放底部栏的显示的图片和焦点状态的图片 */
	private ArrayList<HashMap<Integer, Integer>> imageList;
	/** 是否屏蔽返回键，默认为不屏蔽 */
	private boolean back_shield_flag = false;
	/**
	 * Starts at -1 and is only read and written through its accessors here.
	 */
	private int mActivityState = -1;
	private String page="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order below matters: setUI finds the views that setData and setListener use, and
		// initData must create activityList before any child can register itself.
		ActivityUtil.requestFullscreen(this);
		 initLogSystem();
		this.setContentView(ResourceUtil.getLayoutId(this,"common_group"));
	    initData();
	    initAnimations();
		setUI();
	    setData();
		setListener();
		// A missing or unknown page matches no branch, because equals is called on the literal;
		// the group then shows an empty container with the bottom bar as the layout left it.
		page=getIntent().getStringExtra("page");
		String account = getIntent().getStringExtra("account");
		if ("third".equals(page))
        {
            SwitchActivity(THIRDLOGIN, null, true);
        }
        else if ("recharge".equals(page))
        {
            SwitchActivity(RECHARGE, null, true);
        }
        else if("rechargecmcc".equals(page))
        {
            SwitchActivity(RECHARGECMCC, null, true);
        }
        else if("rechargect".equals(page))
        {
            SwitchActivity(RECHARGECT, null, true);
        }
        else if("recharge_cmccmm".equals(page))
        {
            SwitchActivity(RECHARGECMCCMM, null, true);
        }
        else if ("user_center".equals(page))
        {
            // Requests the "next" animation, but if no child has been started yet there is no
            // outgoing view, so only the incoming screen animates.
            switchAndAddAnimation(USER_CENTER, null, true, true, true);
        }
        else if ("login".equals(page))
        {
        	// The account extra is passed through as the object and becomes the LoginActivity
        	// "account" extra.
        	SwitchActivity(LOGIN, account,true);
        }
        else if ("serverlist".equals(page))
        {
            SwitchActivity(SERVERLIST, null, true);
        }
        else if ("improveaccount".equals(page))
        {
            SwitchActivity(IMPROVEACCOUNT, null, true);
        }
        else if ("accountlist".equals(page))
        {
            // The tmpUserStatus extra is handed on to AccountListActivity as "status".
            String tmpUserStatus = getIntent().getStringExtra("tmpUserStatus");
            SwitchActivity(ACCOUNTLIST, tmpUserStatus, true);
        }
        //谷歌的
        else if("GoogleRecharge".equals(page)){
        	SwitchActivity(GOOGLE_RECHARGE, null,true);
        }
	}
    private void initLogSystem()
    {
        // With flag fixed at 2, logging is switched on with false.
        int flag = 2;
        switch (flag)
        {
            case 2:
                L.turnOn(false);
                break;
            case 3:
                L.turnOn(true);
                break;
            default:
                L.turnOff();
                break;
        }
    }
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        //释放前台所有图片
        ImageCacheManager.getInstance().removeAllBitmapCache();
    }
	  /**
     * 初始化数据
     */
	 private void initData() {
	    	group=this;
	    	// Starts empty; children append themselves through addActivity, oldest first.
	    	activityList=new ArrayList<Activity>();
		}
	/**
	 * activityList 清除数据
	 */
	public void cleanActivityList() {
		// Also called from onClick, so any tab click drops the whole child back stack.
		activityList.clear();
	}
	/**
	 * activityList 添加Activity
	 * @param ac
	 */
	public void addActivity(Activity ac) {
		activityList.add(ac);
	}	
	private void setListener() {
		// All three tabs share this group's onClick.
		home.setOnClickListener(this);
		friend.setOnClickListener(this);
		recommend.setOnClickListener(this);
	}
	private void setData() {
		// imageList must be filled before SetFocus runs, and initCommon_Item needs the views found
		// by setUI.
		initImageList();//初始化图片列表
		initCommon_Item();//初始化控件列表
	}
	/** 存放底部栏的图片空间 */
	private LinearLayout common_item[];
	private LinearLayout home;
	private LinearLayout friend;
	private LinearLayout recommend;
	private RelativeLayout bottom_bar;
	/**
	 * 初始化下半部分图片以及图片位置
	 */
	private void initCommon_Item() {
		// Index 0 is home, 1 friend and 2 recommend; this order must match imageList, since
		// SetFocus pairs the two by index.
		common_item = new LinearLayout[] {
				home, friend, recommend
		 };	
		 TextView tv1=(TextView)(common_item[0].findViewById(ResourceUtil.getId(this,"tab_text")));
		 TextView tv2=(TextView)(common_item[1].findViewById(ResourceUtil.getId(this,"tab_text")));
		 TextView tv3=(TextView)(common_item[2].findViewById(ResourceUtil.getId(this,"tab_text")));
		 tv1.setText(ResourceUtil.getStringId(this, "home"));
		 tv2.setText(ResourceUtil.getStringId(this, "friends"));
		 tv3.setText(ResourceUtil.getStringId(this, "recommend"));
		
	}
	/**
	 * Highlights the tab at index and resets the other two; key 0 of each map is the normal icon
	 * and key 1 the selected one. For example, SetFocus(1) gives friend the tab background and its
	 * selected icon, while home and recommend lose their background and show their normal icons.
	 * An index outside 0 to 2 leaves all three tabs normal.
	 */
	public void SetFocus(int index){
		for (int i = 0; i < 3; i++) {
			LinearLayout item = common_item[i];
			if(i!=index){
				item.findViewById(ResourceUtil.getId(this, "tab_item")).setBackgroundDrawable(null);
				item.findViewById(ResourceUtil.getId(this, "tab_icon")).setBackgroundResource(imageList.get(i).get(0));
				  
			}else{
				item.findViewById(ResourceUtil.getId(this, "tab_item"))
				.setBackgroundResource(ResourceUtil.getDrawableId(this, "common_tab_item_bg"));
				item.findViewById(ResourceUtil.getId(this, "tab_icon")).setBackgroundResource(imageList.get(index).get(1));
				
			}
		}
	}
	/**
	 * 初始化选项list<位置，图片>
	 */
	private void initImageList() {
		// Each map holds the drawable ids of one tab: key 0 for the normal state, key 1 for the
		// selected state.
		imageList=new ArrayList<HashMap<Integer,Integer>>();   
		//获取未获取焦点时候的图片和获取焦点时的图片
		
		HashMap<Integer, Integer> map1=new HashMap<Integer, Integer>();
		map1.put(0, ResourceUtil.getDrawableId(this, "common_tab_home_normal"));
		map1.put(1, ResourceUtil.getDrawableId(this, "common_tab_home_selected"));
		
		HashMap<Integer, Integer> map2=new HashMap<Integer, Integer>();
		map2.put(0, ResourceUtil.getDrawableId(this, "common_tab_friend_normal"));
		map2.put(1, ResourceUtil.getDrawableId(this, "common_tab_friend_selected"));
		
		HashMap<Integer, Integer> map3=new HashMap<Integer, Integer>();
		map3.put(0, ResourceUtil.getDrawableId(this, "common_tab_recommend_normal"));
		map3.put(1, ResourceUtil.getDrawableId(this, "common_tab_recommend_selected"));
		
		imageList.add(map1);
		imageList.add(map2);
		imageList.add(map3);
	}
	/**
	 * 设置界面
	 */
	private void setUI() {
		container=(LinearLayout) findViewById(ResourceUtil.getId(this, "content"));
		home = (LinearLayout) findViewById(ResourceUtil.getId(this, "item_home"));
		friend = (LinearLayout) findViewById(ResourceUtil.getId(this, "item_friend"));
		recommend = (LinearLayout) findViewById(ResourceUtil.getId(this, "item_recommend"));
		bottom_bar=(RelativeLayout) findViewById(ResourceUtil.getId(this, "bottom_bar"));
	}
	/**
	 * Switches without animation; see switchAndAddAnimation.
	 */
	public void SwitchActivity(int requestCode, Object object, boolean isNeedNewActivity) {
		switchAndAddAnimation(requestCode, object, isNeedNewActivity, false, false);
	}
	/**
	 * Every case except THIRDLOGIN and default hides the bottom bar after showBottom; those two start
	 * no child. ORDERFROM, ORDERCONFIRM and PAYMENTRESULT need a HashMap<String, String> in object,
	 * RECHARGE_HISTORY any Map<String, String>, and LOGIN, IMPROVEACCOUNT and ACCOUNTLIST a String.
	 * Any other type throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public void switchAndAddAnimation(int requestCode, Object object, boolean isNeedNewActivity, boolean isNeedAnimation,
            boolean isNextAnimation) {
		Intent intent = null;
		// The bar is shown first so that cases which start no child leave it visible; every case
		// that builds an intent hides it again.
		this.showBottom();
		switch (requestCode) {
        case RECHARGE: {
            intent = new Intent(this, RechargeActivity.class);
            this.hideBottom();
            break;
        }
        case RECHARGECMCC: {
            intent = new Intent(this, RechargeCMCCActivity.class);
            this.hideBottom();
            break;
        }
        case RECHARGECT: {
            intent = new Intent(this, RechargeCTActivity.class);
            this.hideBottom();
            break;
        }
        case ORDERFROM: {
            // object may be null only for cases that do not read it; a null map here throws
            // NullPointerException on get.
            HashMap<String, String> map = (HashMap<String, String>) object;
            intent = new Intent(this, OrderFromActivity.class);
            intent.putExtra("modeNum", map.get("modeNum"));
            intent.putExtra("channelNum", map.get("channelNum"));
            this.hideBottom();
            break;
        }
        case ORDERTHIRD: {
            intent = new Intent(this, OrderThirdActivity.class);
            this.hideBottom();
            break;
        }
        case ORDERCONFIRM: {
            HashMap<String, String> map = (HashMap<String, String>) object;
            intent = new Intent(this, OrderConfirmActivity.class);
            intent.putExtra("modeid", map.get("modeid"));
            this.hideBottom();
            break;
        }
        case PAYMENTRESULT: {
            HashMap<String, String> map = (HashMap<String, String>) object;
            intent = new Intent(this, PaymentResultActivity.class);
            intent.putExtra("orderid", map.get("orderid"));
            this.hideBottom();
            break;
        }
        case RECHARGECMCCMM: {
            intent = new Intent(this, RechargeCMCCMMActivity.class);
            this.hideBottom();
            break;
        }
        case RECHARGE_HISTORY: {
            Map<String, String> map = (Map<String, String>) object;
            intent = new Intent(this, RechargeHistoryActivity.class);
            intent.putExtra("gameIconUrl", map.get("gameIconUrl"));
            intent.putExtra("gameName", map.get("gameName"));
            intent.putExtra("account", map.get("account"));
            intent.putExtra("where", map.get("where"));
            this.hideBottom();
            break;
        }
        case USER_CENTER: {
            intent = new Intent(this, UserCenterActivity.class);
            this.hideBottom();
            break;
        }
        case THIRDLOGIN: {
            
            break;
        }
        case CHANGE_PASSWORD: {
            intent = new Intent(this, ChangePasswordActivity.class);
            this.hideBottom();
            break;
        }
        case RECHARGE_HELP: {
            intent = new Intent(this, RechargeHelpActivity.class);
            this.hideBottom();
            break;
        }
        case LOGIN: {
            String account = (String)object;
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("account", account);
            this.hideBottom();
            break;
        }
        case REGIST: {
            intent = new Intent(this, RegistActivity.class);
            this.hideBottom();
            break;
        }
        case SERVERLIST:
        	intent = new Intent(this, ServerListActivity.class);
        	this.hideBottom();
        	break;
        case FINDPASSWORD:
        	intent = new Intent(this, FindPasswordActivity.class);
        	this.hideBottom();
        	break;
        case IMPROVEACCOUNT:
        	String usercenter=(String) object;
        	intent = new Intent(this, ImproveEmailActivity.class);
        	intent.putExtra("usercenter", usercenter);
        	this.hideBottom();
        	break;
        case ACCOUNTLIST:
            String status = (String) object;
            intent = new Intent(this, AccountListActivity.class);
            intent.putExtra("status", status);
            this.hideBottom();
            break;
        case GOOGLE_RECHARGE:
        	intent = new Intent(this, GoogleRechargeActivity.class);
        	this.hideBottom();
        	break;
        default: {
            break;
        }
    }
	 // THIRDLOGIN and unknown codes stop here, after the bar has been shown, without changing the
	 // container.
	 if(intent == null)
	 {
	      return;
	 }
	 if(isNeedNewActivity)
	 {
	      // With CLEAR_TOP, LocalActivityManager destroys and recreates an existing child with the
	      // same id instead of resuming it.
	      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 }
		 /** 增加动画切换效果 **/
		 if (isNeedAnimation)
       {
	           // The outgoing view is animated before the new child starts, while it is still the
	           // current activity.
	           Activity currentActivity = this.getLocalActivityManager().getCurrentActivity();
	           if (currentActivity != null)
	           {
	               View preView = currentActivity.getWindow().getDecorView();
	               if (isNextAnimation)
	               {
	                   preView.startAnimation(next_animOut);
	               }
	               else
	               {
	                   preView.startAnimation(pre_animOut);
	               }
	           }
       }
		
       // The id is the request code as text, for example LOGIN gives "69", so each request code
       // keeps its own child record.
       Window window = this.getLocalActivityManager().startActivity(requestCode + "", intent);

       View nextView = window.getDecorView();

      if (isNeedAnimation)
      {
          if (isNextAnimation)
          {
              nextView.startAnimation(next_animIn);
          }
          else
          {
              nextView.startAnimation(pre_animIn);
          }
      }
       // The old view is removed only after the new child has started, which lets the out
       // animation begin first.
       container.removeAllViews();
       container.addView(nextView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
   }
	public void hideBottom()
    {
        bottom_bar.setVisibility(View.GONE);
        // The cast assumes the container sits in a RelativeLayout in the common_group layout; with
        // no bar the content fills down to the bottom.
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) container.getLayoutParams();
        ll.bottomMargin = 0;
        container.setLayoutParams(ll);
    }
	public void showBottom()
    {
        bottom_bar.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Reserves 56 dp below the content for the visible bottom bar.
        ll.bottomMargin = StringUtil.dip2px(getApplicationContext(),56.0f);
        container.setLayoutParams(ll);
    }
	/**
	 * Activity 点击栈中activity事件的处理 
	 * @param ac
	 */
	public void backToTargetActivity(Activity ac) {
		container.removeAllViews();
		// Records are keyed by id, and here the id is the full class name, not the request code
		// string that switchAndAddAnimation uses.
		container.addView(this.getLocalActivityManager().startActivity(ac.getClass().getName(), new Intent(this, ac.getClass())).getDecorView());
	}
	public void backToTargetActivity(Class<? extends Activity> clazz) {
		container.removeAllViews();
		container.addView(this.getLocalActivityManager().startActivity(clazz.getName(), new Intent(this, clazz)).getDecorView());
	}
	/**
	 * activity得到结果时调用该方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes only to the child shown now, and only if it implements
		// OnTabActivityResultListener; it is delivered before super runs.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if(subActivity instanceof OnTabActivityResultListener){
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	  @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            default:
	                break;
	        }
	        // Any tab click ends here, whatever its id.
	        this.cleanActivityList();
	    }
	  	@Override
	    public void onBackPressed() {
	        // With no child shown the back key closes the group; otherwise the child decides what
	        // back does.
	        if (this.getLocalActivityManager().getCurrentActivity() == null) {
	            this.finish();
	            return;
	        }
	        this.getLocalActivityManager().getCurrentActivity().onBackPressed();
	    }
	  	/**
	  	 * The back stack of children, oldest first, which back(), getActivity and the remove
	  	 * methods work on.
	  	 */
	  	private ArrayList<Activity> activityList;
	  /**
	     * 返回上一个Activity，没有则结束
	     */
	    public void back() {
	        Activity lastActivity = null;
	        // Needs at least two entries: for a list [A, B, C], C is dropped and B is shown again.
	        // With one or no entry the group finishes.
	        if (activityList.size() > 1) {
	            lastActivity = activityList.get(activityList.size() - 2);
	        }
	        if (lastActivity != null) {
	            activityList.remove(activityList.size() - 1);
	            this.backToTargetActivity(lastActivity);
	        } else {
	            this.finish();
	        }
	    }
	    public int getmActivityState() {
	        return mActivityState;
	    }
	    public void setmActivityState(int mActivityState) {
	        this.mActivityState = mActivityState;
	    }
	    public void cleanCurActivity() {
	        // The list must not be empty, otherwise remove(-1) throws IndexOutOfBoundsException.
	        activityList.remove(activityList.size() - 1);
	    }
	    public void removeActivity(Activity act) {
	        if (act != null) {
	            // Removes the first equal entry; an activity not in the list leaves it unchanged.
	            activityList.remove(act);
	        }
	    }
	    /**
	     * 按类名从activityList中查找Activity
	     * @param name
	     * @return
	     */
	    public Activity getActivity(String name) {
	        Activity currentActivity = null;
	        if (activityList != null) {
	            Activity ac = null;
	            int lastPointIndex, num = activityList.size();
	            String classFullName = null;
	            String className = null;
	            // Searches from newest to oldest, so the latest instance of a class wins. A name
	            // with a dot after its first character is matched against the full class name, and
	            // any other name against the simple name, so "LoginActivity" matches the class of
	            // that name in any package. It returns null when nothing matches.
	            for (int i = num - 1; i >= 0; i--) {
	                ac = activityList.get(i);
	                classFullName = ac.getClass().getName();
	                if (name.indexOf(".") > 0) {
	                    if (name.equals(classFullName)) {
	                        currentActivity = ac;
	                        break;
	                    }
	                } else {
	                    lastPointIndex = classFullName.lastIndexOf(".");
	                    if (lastPointIndex != -1) {
	                        className = classFullName.substring(lastPointIndex + 1);
	                        if (name.equals(className)) {
	                            currentActivity = ac;
	                            break;
	                        }
	                    }
	                }
	            }
	        }
	        return currentActivity;
	    }
	    /**
	     * 是否屏蔽返回键
	     */
	    public boolean isBack_shield_flag() {
	        return back_shield_flag;
	    }
	    /**
	     * 设置是否屏蔽返回键
	     * @param back_shield_flag
	     */
	    public void setBack_shield_flag(boolean back_shield_flag) {
	        this.back_shield_flag = back_shield_flag;
	    }
	    /**
	     * 监听按键
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // While the shield flag is set, the back key-down is consumed and the default back
	        // handling is skipped.
	        if (keyCode == KeyEvent.KEYCODE_BACK && back_shield_flag)
	        {
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	    /**
	     * 加载动画效果
	     */
	   private void initAnimations() {
        // These four animations are shared by every switch, so they must be loaded before onCreate
        // opens the first child.
        next_animOut = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "trans_next_out"));
        next_animIn = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "trans_next_in"));
        pre_animOut = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "trans_pre_out"));
        pre_animIn = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "trans_pre_in"));
    }
  public boolean checkLogin()
  {
      boolean isLogin = true;
      // Only a login sign of 0 means logged out; any other value counts as logged in.
      if (DataManager.getInstance().getLoginSign() == 0)
      {
          isLogin = false;
      }
      return isLogin;
  }
  /**
   * 退出
   */
  public void exitDialog(){
	  // The dialog has no title; the positive button closes the whole group with its children, and
	  // the negative button only dismisses.
	  startAlert(null, getString(ResourceUtil.getStringId(this, "isexit")),
                true, getString(ResourceUtil.getStringId(this, "determine")), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        MainActivityGroup.this.finish();
                    }
                }, true, getString(ResourceUtil.getStringId(this, "newsbox_cancal")),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        
                    }
                });
	  
  }
  /**
   *  弹出的提示框
   * @param title
   * @param content
   * @param leftbtn
   * @param leftBtnTitle
   * @param leftBtnListener
   * @param rightbtn
   * @param rightBtnTitle
   * @param rightBtnListener
   */
  public synchronized void startAlert(final String title, final String content,
          final boolean leftbtn, final String leftBtnTitle, final DialogInterface.OnClickListener leftBtnListener, 
          final boolean rightbtn, final String rightBtnTitle, final DialogInterface.OnClickListener rightBtnListener)
  {
      // Synchronized on the group; each button is added only when its flag is true, so with both
      // false the dialog has no buttons.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(title);

      builder.setMessage(content);

      if (leftbtn)
      {
          builder.setPositiveButton(leftBtnTitle, leftBtnListener);
      }
      if (rightbtn)
      {
          builder.setNegativeButton(rightBtnTitle, rightBtnListener);
      }
      builder.create().show();
  }

}
