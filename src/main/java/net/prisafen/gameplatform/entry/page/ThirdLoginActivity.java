/*
 * Third-party login carried out inside a WebView. The page loads from the intent extra
 * "third_login", and every link opens in the same view. When a load starts on the auth callback
 * URL, three URL parameters are read and posted to OAUTH_LOGIN_URL. The response is parsed into a
 * server list, the session is taken from GWPlatformSelf.user and onloginSuccess is called. flag
 * stops one callback from being sent twice.
 */
package net.prisafen.gameplatform.entry.page;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import com.zalritra.appframework.utils.Logger;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.StringUtil;
import com.zalritra.appframework.utils.ResourceUtil;

public class ThirdLoginActivity extends BaseActivity {
    private static final String TAG="ThirdLoginActivity";
    private static final int JUMP_SERVER_LIST =201;
    /**
     * Shown while ordinary pages load; separate from the base-class progress posted through
     * POPUP_PROGRESS.
     */
    private ProgressDialog mSpinner;
    private WebView third_view;
    private CustomTitle customTitle;
    private Button button;
    /**
     * Filled from the callback URL just before doOauthLoginTask reads them.
     */
    String sfrom;
    String platform;
    String content;
    boolean flag=false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initViews() {
		setContentView(ResourceUtil.getLayoutId(this,
				"yeapgame_third_login"));
		mSpinner = new ProgressDialog(this);
		mSpinner.setMessage(getString(ResourceUtil.getStringId(this, "sending")));
        setUI();
	}

	@Override
	protected void setListeners() {
        // Clears any earlier listener before installing the one that simply finishes the activity.
        button.setOnClickListener(null);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUI() {

        customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this, "custom_title"));
        customTitle.setTitleValue(ResourceUtil.getStringId(this, "gw_third_login"));
        customTitle.hiddenCommonItem();

        button = customTitle.getClose();
        button.setBackgroundResource(getDrawableId("back"));
		third_view = (WebView) findViewById(ResourceUtil.getId(this, "third_view"));
		third_view.requestFocusFromTouch();
		WebSettings settings = third_view.getSettings();
		third_view.clearCache(true);
		third_view.setVerticalScrollBarEnabled(false);
		third_view.setHorizontalScrollBarEnabled(false);
		third_view.getSettings().setJavaScriptEnabled(true);
		// clearCache(true) has just emptied the cache, so the first loads still go to the network
		// despite this mode.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式
		third_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every link inside this view, so the callback URL also
				// passes through onPageStarted below.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
                Logger.v(TAG,"onPageStarted","url="+url);
				// flag becomes true on the first match, so a repeated start of the callback does
				// not resend. Any other URL resets it, so a later callback is handled again.
				if(url.startsWith("http://auth.example/authlogin.php") && !flag) {
                    Logger.v(TAG,"onPageStarted","login third success");
                    flag=true;
                    // Parameters are taken by index 0, 1 and 2, so their meaning depends on the
                    // order in which they appear in the callback URL.
                    sfrom=StringUtil.getUrlParam(url,0);
                    platform=StringUtil.getUrlParam(url,1);
                    // The third value is URL-decoded, turned into bytes with the default charset
                    // and encoded with Base64.DEFAULT, which adds line breaks and a trailing
                    // newline.
                    content=new String(Base64.encode(URLDecoder.decode(StringUtil.getUrlParam(url,2)).getBytes(),Base64.DEFAULT));
                    postMessage(POPUP_PROGRESS,getString(ResourceUtil.getStringId(ThirdLoginActivity.this,"sending")));
                    doOauthLoginTask();
                    // The callback page itself is not shown, so the page spinner is dropped while
                    // the request runs.
                    if (mSpinner != null && mSpinner.isShowing()) {
                        mSpinner.dismiss();
                    }
				}else{
                    flag=false;
                    super.onPageStarted(view, url, favicon);
                    if (mSpinner != null && !mSpinner.isShowing()) {
                        mSpinner.show();
                    }
                }

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (mSpinner != null && mSpinner.isShowing()) {
					mSpinner.dismiss();
				}

			}

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading.
                handler.cancel();
            }
        });
		third_view.requestFocus();
		third_view.loadUrl(getIntent().getStringExtra("third_login"));
	}

    protected void doOauthLoginTask() {
        // The parameter is null, unlike registration; handleTask here does not check it.
        Task curtask = new Task(null, C.OAUTH_LOGIN_URL, null, null, this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sfrom", sfrom);
        params.put("platform", platform);
        params.put("content",content );
        curtask.setPostData(RequestParamUtil.getInstance(this).getRequestParams(params).getBytes());
        publishTask(curtask, 1);

    }

    @Override
	public void handleTask(int initiator, Task task, int operation) {
        Logger.v(TAG, "called [ handleTask() ]:task.toString()=" + task.toString());
        switch (initiator) {
            case 1:
                if (task.getData() instanceof byte[]) {
                    String result = new String((byte[]) task.getData());
                    parserDataTask(result);
                }
                break;
            default:
                Logger.w(TAG, "handleTask", "error initiator=" + initiator);
                break;
        }
        // Dismissed after every task, whatever the initiator, closing the progress posted in
        // onPageStarted.
        postMessage(DISMISS_PROGRESS);
	}

    private void parserDataTask(String params) {
        Result result = DataManager.getInstance().validateResult(params);
        // A null result gives the user no message.
        if (result != null) {
            switch(result.getState()) {
                case 0:
                    // Unchecked cast of the parse result; any parse that does not return a list
                    // fails here.
                    List<GameServerBean> servers = (List<GameServerBean>) DataManager.getInstance().jsonParse(params, 101);
                    GWPlatformSelf.getInstance().setServers(servers);
                    // The session comes from the static GWPlatformSelf.user, not from the parsed
                    // list.
                    RequestParamUtil.getInstance(this).setSession(GWPlatformSelf.user.getSession());
                    GWPlatformSelf.getInstance().onloginSuccess(this,true);

                    break;

                default:
                    postMessage(POPUP_TOAST, result.getMessage());
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message first, and true is returned even for unknown codes.
        if(!super.handleMessage(msg)){
            switch(msg.what) {
                case JUMP_SERVER_LIST:
                    startTargetActivity(ServerListPageActivity.class);
                    finish();
                    break;
                default:
                    Logger.v(TAG,"handleMessage","unknow msg.what="+msg.what);
                    break;
            }
        }
        return true;
    }

}
