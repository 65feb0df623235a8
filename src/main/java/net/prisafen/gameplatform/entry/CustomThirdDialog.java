/*
 * Shows a web page in a dialog with a WebView that has JavaScript enabled. The chained setters
 * must run before the dialog is created, because onCreate reads the URL and all three listeners
 * then. Any listener left unset is null when the callbacks reach it. Page events go to
 * PageListener until a page with a fixed result prefix starts loading; at that point its order id
 * goes to OnThirdListener and a flag stops further forwarding.
 */
package net.prisafen.gameplatform.entry;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalritra.appframework.utils.ResourceUtil;

public class CustomThirdDialog extends Dialog{

	private View.OnClickListener mListener;
	private String mUrl;
	private PageListener mPageListener;
	private OnThirdListener mThirdListener;
	
	Context context;
	public CustomThirdDialog(Context context) {
		super(context);
			this.context = context;
		}

	public CustomThirdDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public CustomThirdDialog setThirdUrl (String url) {
		mUrl = url;
		return this;
	}
	public CustomThirdDialog setClickCloseListener (View.OnClickListener listener) {
		mListener = listener;
		return this;
	}
	public CustomThirdDialog setPageListener(PageListener pageListener) {
		mPageListener = pageListener;
		return this;
	}
	public CustomThirdDialog setOnThirdListener(OnThirdListener thirdListener) {
		mThirdListener = thirdListener;
		return this;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "gw_third_dialog"));
		WebView wv = (WebView)findViewById(ResourceUtil.getId(context, "gw_third_webview"));
		Button closeBtn = (Button)findViewById(ResourceUtil.getId(context, "close"));
		closeBtn.setOnClickListener(mListener);
		wv.requestFocus(); 
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient(){
			// Set once the result page is seen; after that, link handling and page callbacks fall
			// back to default behaviour.
			private boolean flag ;//是否已经执行
			@Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        // Before the flag is set, every link is loaded in this same WebView and true is
		        // returned; afterwards false lets the WebView handle it.
		        boolean ret = false;  
		        if (flag) {
					ret = false;
				}else{
					view.loadUrl(url);  
					ret = true;  
				}	         
		        return ret ;  
		    }   

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!flag) {
					if(url.startsWith("http://miniapp.mobile.example/recharge_res.php")&&!flag){
						flag = true;
						// Takes the text after the first '?', then the text after the first '='.
						// For example, "?orderid=42" gives "42". A URL lacking either character
						// throws ArrayIndexOutOfBoundsException.
						String tempUrl = url.split("\\?")[1];
						String orderid = tempUrl.split("\\=")[1];
						mThirdListener.onNeedResult(orderid);
					}else{
						super.onPageStarted(view, url, favicon);
						mPageListener.onPageStarted(view, url, favicon);
					}
				}				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!flag) {
					mPageListener.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}
			
		});
		System.out.println("mUrl=" +mUrl);
		// mUrl must already be set through setThirdUrl before the dialog is shown.
		wv.loadUrl(mUrl);
	}
	
	public interface PageListener{
		public void onPageStarted(WebView view, String url, Bitmap favicon);
		public void onPageFinished(WebView view, String url);
	}
	
	public interface OnThirdListener{
		public void onNeedResult(String orderid);
	}
	
}
