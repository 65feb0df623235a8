/*
 * Registration screen that checks an email and a password typed twice, sends a registration
 * request, and on success logs straight in with the same credentials. Control runs from the
 * confirm click through verifyEmailPWDandNetwork and doRegistTask, which publishes a Task under
 * initiator 1. The response comes back through handleTask and parserRegistData, which stores the
 * session and posts REGIST_SUCCESS. handleMessage then runs the login and hands the parsed servers
 * to GWPlatformSelf. mEmail and mPassword carry the credentials from the click to the login
 * callback, and the auto-login flag is kept in SPHelper under "gw_autologin".
 */
package net.prisafen.gameplatform.entry.page;

import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.bridge2.IReceiveCallback;
import net.prisafen.gameplatform.bridge2.TaskSender;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.MD5Util;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SPHelper;
import net.prisafen.gameplatform.util.StringUtil;

public class RegistPageActivity extends BaseActivity {
    private static final String TAG="RegistPageActivity";
    /**
     * Message code answered in handleMessage; it is only reached there if super.handleMessage does
     * not claim it first.
     */
    private static final  int REGIST_SUCCESS =200;
    private CustomEditText et_email,et_password,et_password_confirm;
    private ImageView iv_auto_login,iv_show_password;
    private Button bt_confirm;
    /**
     * Set only after validation passes and read later by the login call in handleMessage. The
     * password is kept as typed, and only the request copy is hashed.
     */
    private String mEmail;
    private String mPassword;
    /**
     * Whether both password fields are shown in clear; starts false and is flipped on each tap of
     * iv_show_password.
     */
    private boolean showPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        setContentView(getLayoutId("gw_popup_game_regist"));
        et_email=(CustomEditText) findView("gw_self_et_email_regist");
        et_password=(CustomEditText) findView("gw_self_et_password_regist");
        et_password_confirm=(CustomEditText) findView("gw_self_et_password2_regist");
        iv_auto_login=(ImageView) findView("gw_iv_auto_login");
        iv_show_password=(ImageView) findView("gw_iv_show_password");
        bt_confirm=(Button) findView("gw_bt_confirm");

        // The icon mirrors the stored flag, which reads as false when it has never been written.
        boolean auto = SPHelper.getBoolean(this, "gw_autologin", false);
        if (auto) {
            iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
        } else {
            iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_unselected_icon"));
        }
    }

    @Override
    protected void setListeners() {
        iv_auto_login.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The toggle reads the persisted value each time instead of keeping a field, so the
        // preference stays the one source of the state.
        if (v.getId() == iv_auto_login.getId()) {
            boolean auto = SPHelper.getBoolean(this, "gw_autologin", false);
            if(!auto) {
                SPHelper.putValue(this, "gw_autologin", true);
                iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
            }else{
                SPHelper.putValue(this,"gw_autologin",false);
                iv_auto_login.setBackgroundResource(getDrawableId("gw_agreement_unselected_icon"));
            }
        }else if(v.getId()==iv_show_password.getId()){
            // Both fields switch together so the confirmation never shows a different mode from
            // the password.
            if(!showPassword){
                showPassword=true;
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_password_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_show_password.setBackgroundResource(getDrawableId("gw_agreement_selected_icon"));
            }else{
                showPassword=false;
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_password_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_show_password.setBackgroundResource(getDrawableId("gw_agreement_unselected_icon"));
            }
        }else if(v.getId()==bt_confirm.getId()){
            String email = et_email.getText().toString();
            String password = et_password.getText().toString();
            String password2 = et_password_confirm.getText().toString();
            // Fields are captured only once every check passes. The progress popup posted here is
            // dismissed in handleTask whatever the response.
            if (verifyEmailPWDandNetwork(email,password,password2)) {
                postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "platform_login_sending")));
                mEmail=email;
                mPassword=password;
                doRegistTask(email, password);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class gets the message first; returning true marks every message as handled,
        // including unknown codes.
        if(!super.handleMessage(msg)){
            switch(msg.what){
                case REGIST_SUCCESS:
                    Toast.makeText(this,getStringId("regist_success"),Toast.LENGTH_SHORT).show();
                    postWaitingDialog();
                    // Logs in with the credentials saved at confirm time; a result state of 0
                    // counts as success, as it does in parserRegistData.
                    new TaskSender(getApplicationContext()).doLoginTask(mEmail, mPassword, new IReceiveCallback() {
                        @Override
                        public void call(Result result, String data) {
                            postMessage(DISMISS_PROGRESS);
                            if(result.getState() != 0) {
                                Logger.w(TAG, "doLoginTask", result.toString());
                                showMsg(result.getMessage());
                            }else {
                                // Credentials and servers are stored before onloginSuccess is
                                // called with this activity.
                                SPHelper.putValue(getApplicationContext(), "gw_account", mEmail);
                                SPHelper.putValue(getApplicationContext(), "gw_pwd", mPassword);
                                GWPlatformSelf.getInstance().setServers((List) DataManager.getInstance().jsonParse(data, 101));
                                GWPlatformSelf.getInstance().onloginSuccess(RegistPageActivity.this,true);
                            }
                        }
                    });
                    break;
                default:
                    Logger.w(TAG, "handleMessage", "unknow msg.what=" + msg.what);
                    break;
            }
        }
        return true;
    }

    private void doRegistTask(String email, String password) {
        // The "regist" parameter is what handleTask checks to route the response, and initiator 1
        // selects its case 1.
        Task task = new Task(null, C.USER_REG_URL, null, "regist", this);
        task.setPostData(getRegistParams(email,password).getBytes());
        publishTask(task, 1);
    }

    private String getRegistParams(String email, String password) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", email);
        // Only the password goes through MD5Util; the email is sent exactly as typed, untrimmed.
        params.put("password", MD5Util.encode(password));
        params.put("platform", "yeapgame");
        return RequestParamUtil.getInstance(this).getRequestParams(params);
    }

    @Override
    public void handleTask(int initiator, Task task, int operation) {
        super.handleTask(initiator, task, operation);
        // Dismissed for every task, even when the data is not a byte array, so the spinner from
        // the confirm click never stays up.
        postMessage(DISMISS_PROGRESS);
        switch(initiator){
			case 1:
				if (task.getData() instanceof byte[]) {
					String result=new String((byte[]) task.getData());
					// The cast relies on the parameter being a String; doRegistTask always sets
					// "regist".
					if(((String)task.getParameter()).equals("regist")) {
						parserRegistData(result);
					}
				}
				break;
            default:
				break;
				
        }
    }

    private void parserRegistData(String params) {
        // A null result shows nothing, and the user only sees the progress close.
        Result result = DataManager.getInstance().validateResult(params);
        if (result != null) {
            switch (result.getState()) {
                case 0:
                    // The parse result is dropped here; the session is then taken from the USER
                    // bean held by BeanFactory.
                    DataManager.getInstance().jsonParse(params, 101);
                    UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
                    RequestParamUtil.getInstance().setSession(user.getSession());
                     postMessage(REGIST_SUCCESS);
                    break;
                default:
                    postMessage(POPUP_TOAST, result.getMessage());
                    break;
            }
        }
    }


    private boolean verifyEmailPWDandNetwork(String email, String password, String password2) {
        boolean verify = false;
        if("".equals(email.trim())){
            Toast.makeText(this, ResourceUtil.getStringId(this,"mail_not_null"), Toast.LENGTH_SHORT).show();
        }else if(!StringUtil.checkEmail(email)){
            Toast.makeText(this,ResourceUtil.getStringId(this,"email_format_error"),Toast.LENGTH_SHORT).show();
        }else if("".equals(password.trim()) || "".equals(password2.trim())){
            Toast.makeText(this,ResourceUtil.getStringId(this,"password_not_null"),Toast.LENGTH_SHORT).show();
        }else if(!StringUtil.checkPassword(password)||!StringUtil.checkPassword(password2)){
            Toast.makeText(this,ResourceUtil.getStringId(this,"password_format_error"),Toast.LENGTH_SHORT).show();
        }else if(!password.equals(password2)){
            Toast.makeText(this,ResourceUtil.getStringId(this,"password_different_error"),Toast.LENGTH_SHORT).show();
        }else if(!InternetUtil.checkNetWorkStatus(this)){
            Toast.makeText(this, ResourceUtil.getStringId(this, "network_error"), Toast.LENGTH_SHORT).show();
        }else{
            verify = true;
        }
        return verify;
    }


}
