package net.prisafen.gameplatform.engine.base;

/**
 * 一次网络请求: 把postData POST到url,结果交给handler
 */
public class Task {
	/** 创建者(调用方都传null) */
	private final Object mOwner;
	private final String mUrl;
	/** 附加对象(调用方都传null) */
	private final Object mExtra;
	/** 调用方用来区分任务的参数(一般是String) */
	private final Object mParameter;
	/** IEventHandler时接收结果,其他对象(Context或null)不回调 */
	private final Object mHandler;
	private byte[] mPostData;
	/** 成功时为服务端返回的byte[] */
	private volatile Object mData;
	private volatile boolean mFailed;
	/** 没有调用方取消任务,始终为false */
	private volatile boolean mCanceled;

	public Task(Object owner, String url, Object extra, Object parameter, Object handler) {
		mOwner = owner;
		mUrl = url;
		mExtra = extra;
		mParameter = parameter;
		mHandler = handler;
	}

	public void setPostData(byte[] data) {
		mPostData = data;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public String getUrl() {
		return mUrl;
	}

	public Object getHandler() {
		return mHandler;
	}

	public Object getParameter() {
		return mParameter;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object data) {
		mData = data;
	}

	public boolean isFailed() {
		return mFailed;
	}

	public void setFailed(boolean failed) {
		mFailed = failed;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public String toString() {
		return "Task [url=" + mUrl + ", parameter=" + mParameter + ", failed=" + mFailed
				+ ", canceled=" + mCanceled + ", postLength="
				+ (mPostData == null ? 0 : mPostData.length) + ", dataLength="
				+ (mData instanceof byte[] ? ((byte[]) mData).length : 0) + ", owner=" + mOwner
				+ ", extra=" + mExtra + "]";
	}
}
