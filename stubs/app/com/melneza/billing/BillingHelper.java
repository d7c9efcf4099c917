/*
 * Stand-in for the in-app billing client: the store's billing service can't be had here. It
 * answers unpaid: a purchase flow is started and remembered, but never completes as paid.
 */
package com.melneza.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	/** Request code of the purchase flow's activity result. */
	public static final int PURCHASE_REQUEST = 10001;

	private static final String[] MESSAGES = {
		"OK", "User canceled", "Unknown", "Billing unavailable", "Item unavailable",
		"Developer error", "Error", "Item already owned", "Item not owned"
	};

	final Context context;
	/** The flow in progress: its product, type, payload and callback; null when none. */
	public String pendingSku, pendingItemType, pendingPayload;
	BillingCallback pendingCallback;
	/** The result the last flow ended with. */
	public BillingResult lastResult;

	public BillingHelper(Context context) {
		this.context = context;
	}

	public static String responseMessage(int code) {
		return code >= 0 && code < MESSAGES.length ? MESSAGES[code] : code + ":Unknown";
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType,
			BillingCallback callback, String payload) throws BillingException {
		if (pendingSku != null) {
			throw new BillingException("A purchase flow is already in progress: " + pendingSku);
		}
		pendingSku = sku;
		pendingItemType = itemType;
		pendingCallback = callback;
		pendingPayload = payload;
	}

	/**
	 * Ends the pending flow. The store is not reached, so the flow never ends paid.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST || pendingSku == null) {
			return false;
		}
		lastResult = new BillingResult(resultCode == Activity.RESULT_CANCELED
				? RESULT_USER_CANCELED : RESULT_BILLING_UNAVAILABLE, null);
		pendingSku = null;
		pendingCallback = null;
		return true;
	}
}
