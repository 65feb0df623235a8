package net.prisafen.gameplatform.engine.base;

/**
 * 任务结果的处理者
 */
public interface IEventHandler {

	/**
	 * 任务结束后在主线程回调(成功或失败都会回调,失败时task.isFailed()为true)
	 * 
	 * @param initiator 任务的发起方, 1 = IO(网络请求)
	 * @param task 结束的任务,成功时getData()为服务端返回的byte[]
	 * @param stateCode 状态码
	 */
	void handleTask(int initiator, Task task, int stateCode);
}
