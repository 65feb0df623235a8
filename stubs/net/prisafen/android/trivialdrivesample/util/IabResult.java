/*
 * Stand-in for IabResult of the Google Play in-app billing helper this project carries under
 * net.prisafen.android.trivialdrivesample.util (not available here; written from its callers): the
 * outcome of a billing operation, a billing response code (0 = OK) and a message.
 */
package net.prisafen.android.trivialdrivesample.util;

public class IabResult {

	int mResponse;
	String mMessage;

	/**
	 * Keeps the message as given, unlike TrivialDrive's IabResult, which appends the code's
	 * description.
	 */
	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
