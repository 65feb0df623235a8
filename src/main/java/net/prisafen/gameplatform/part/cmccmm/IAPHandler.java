package net.prisafen.gameplatform.part.cmccmm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 移动MM计费结果：由IAPListener投递，在主线程提示给用户
 */
public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	public static final int BILLING_FINISH = 10001;

	private Activity context;

	public IAPHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.context = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == BILLING_FINISH) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}
