/*
 * Pairs a response code with a readable message, always built from BillingHelper's text for that
 * code.
 */
package com.melneza.billing;

public final class BillingResult {

	int responseCode;
	String message;

	public BillingResult(int responseCode, String message) {
		this.responseCode = responseCode;
		// Whitespace-only text counts as blank because trim() empties it, so the code's text is
		// used alone.
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.responseMessage(responseCode);
		}
		else {
			this.message = message + " (response: " + BillingHelper.responseMessage(responseCode) + ")";
		}
	}

	@Override
	public final String toString() {
		return "IabResult: " + message;
	}
}
