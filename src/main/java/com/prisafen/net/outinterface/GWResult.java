/*
 * Carries one request's outcome: a state (one of the constants below, or any nonzero state the
 * request framework reported, copied as is), an error message, and the raw response json.
 */
package com.prisafen.net.outinterface;

public class GWResult
{
	public static final int STATE_OK = 0;
	public static final int STATE_NET_EXCEPTION = -1;
	public static final int STATE_SERVER_DATA_ERROR = 1;
	public int state = STATE_OK;
	public String errorMessage;
	public String json;
	public GWResult()
	{
	}
	
	public GWResult(GWResult other)
	{
		state = other.state;
		errorMessage = other.errorMessage;
		json = other.json;
	}
	
	@Override
	public String toString() {
		return "GWResult [state=" + state + ", errorMessage=" + errorMessage
				+ ", json=" + json + "]";
	}
	
}
