package net.prisafen.gameplatform.exception;

/**
 * 当前上线渠道不支持该方法或功能
 */
public class OnlineNotSupportException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OnlineNotSupportException(String message) {
		super(message);
	}
}
