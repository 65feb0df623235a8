/*
 * Shows the third-party payment page for the cached order and hands off to the payment result
 * screen once that page loads. onCreate reads the OrderBean, builds the views, shows progress and
 * posts a request carrying the order number. handleTask routes the byte reply to parserOrderThird,
 * which stores url, client and trans and then posts SHOW_ORDER_THIRD so that handleMessage loads
 * url in the WebView. The WebViewClient keeps all navigation inside the WebView and shows the
 * spinner for each page. On reaching the recharge result page it passes the order id to
 * MainActivityGroup.PAYMENTRESULT.
 */
package net.prisafen.gameplatform.entry;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.OrderBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

public class OrderThirdActivity extends ActivityPattern {
	/**
	 * Set when the result page has been handled, so that page triggers the state change only once;
	 * any other finished page clears it again.
	 */
	boolean resultPageReached = false;

	/**
	 * Tag passed as the task parameter and compared in handleTask to recognise this request's
	 * reply.
	 */
	private final String ORDER_THIRD= "order_from";
	/**
	 * Posted once the payment url has been parsed; handleMessage then loads that url.
	 */
	private final int SHOW_ORDER_THIRD = 200;
	private CustomTitle customTitle;
	private Button back;
	private OrderBean orderBean;
	private WebView order_third_webview;
	private String url;
	private String client;
	private String trans;
	private ProgressDialog mSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getLayoutId(this, "order_third"));
		mSpinner = new ProgressDialog(this);
		mSpinner.setCanceledOnTouchOutside(false);
		mSpinner.setMessage(getString(ResourceUtil.getStringId(this, "sending")));
		// The order must already be cached under CacheKey.Bean.ORDER before this screen opens,
		// because its order number is read for the request.
		orderBean = BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class);
		setView();
		setListener();
		
		postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this,"sending")));
		
		getOrderThirdTask();
	}
	
	private void getOrderThirdTask(){
		Task task = new Task(null, C.ORDER_THIRD_URL, null, ORDER_THIRD, this);
		
		task.setPostData(getOrderThirdParams().getBytes());
		// Initiator 1 is the value handleTask switches on, so the reply is parsed there.
		publishTask(task, 1);
	}
	
	private String getOrderThirdParams(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderid", orderBean.getOrder_number());
		return RequestParamUtil.getInstance(this).getRequestParams(map);
	}
	
	@Override
	public void handleTask(int initiator, Task task, int stateCode) {
		super.handleTask(initiator, task, stateCode);
		switch (initiator) {
		case 1:
			// Only byte-array payloads are decoded; any other reply just dismisses the progress
			// dialog.
			if (task.getData() instanceof byte[]) {
				String res = new String((byte[]) task.getData());
				if(((String)task.getParameter()).equals(ORDER_THIRD)){
					parserOrderThird(res);
				}
			}
			break;
		
		default:
			break;
		}
		postMessage(DISMISS_PROGRESS);
	}
	
	private void parserOrderThird(String res){
		Result result = DataManager.getInstance().validateResult(res);
		if (result != null) {
			switch (result.getState()) {
			case 0:
				// The url field must be filled before SHOW_ORDER_THIRD is posted, because
				// handleMessage reads the field rather than the message.
				Map<String,String> orderMap = (Map<String, String>) DataManager.getInstance().jsonParse(res, 823);
				url = orderMap.get("url");
				client = orderMap.get("client");
				trans = orderMap.get("trans");
				postMessage(SHOW_ORDER_THIRD);
				break;
			default:
				// Any non-zero state shows the server message as a toast, and the WebView is left
				// empty.
				postMessage(POPUP_TOAST,result.getMessage());
				break;
			}
		}
		postMessage(DISMISS_PROGRESS);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Base messages such as progress and toast are handled first; only codes it does not
		// consume reach this switch.
		if(super.handleMessage(msg)){
			return true;
		}
		
		switch (msg.what) {
		case SHOW_ORDER_THIRD:
			order_third_webview.requestFocus();
			order_third_webview.loadUrl(url);
			break;
		default:
			break;
		}
		return true;
	}
	
	private void setView() {
		customTitle = (CustomTitle) findViewById(ResourceUtil.getId(this, "custom_title"));
		customTitle.setTitleValue(ResourceUtil.getStringId(this, "order_third"));
		customTitle.showLeftButton();
		back = customTitle.getLeft_btn();
		back.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, ResourceUtil.getDrawableId(this, "back"), ResourceUtil.getDrawableId(this, "back"), ResourceUtil.getDrawableId(this, "back")));
		order_third_webview = (WebView) findViewById(ResourceUtil.getId(this,"order_third_webview"));
		order_third_webview.getSettings().setJavaScriptEnabled(true);
		order_third_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Every link is loaded in this WebView rather than an external browser, so
				// onPageFinished also sees the result page.
				view.loadUrl(url);
				return true;  
		    }

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The spinner is shown at each page start and closed either on finish or at the
				// hand-off to the result screen.
				if (mSpinner != null && !mSpinner.isShowing()) {
					mSpinner.show();
				}
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// The recharge result page was reached: pass its order id on to the result screen
				if(url.startsWith("http://recharge.example/recharge_res.php") && !resultPageReached){
					resultPageReached = true;
					// Takes the text after the first '=' in the query, e.g. a query of orderid=42
					// yields 42.
					String orderid = url.split("\\?")[1].split("\\=")[1];
					Map<String,String> params = new HashMap<String,String>();
					params.put("orderid", orderid);
					mSpinner.dismiss();
					changeStatesTo(MainActivityGroup.PAYMENTRESULT,params,true);
				}else{
					resultPageReached = false;
					super.onPageFinished(view, url);	
					if (mSpinner != null && mSpinner.isShowing()) {
						mSpinner.dismiss();
					}
				}
				
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
	}

	private void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == back.getId()){
			// Closes the order form activity as well before going back; the system back key does
			// the same.
			removeActivity(getActivity("OrderFromActivity"));
			back();
		}
	}

	@Override
	public void onBackPressed() {
		removeActivity(getActivity("OrderFromActivity"));
		back();
	}

}
