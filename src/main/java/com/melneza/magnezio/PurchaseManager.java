/*
 * Holds what is needed to start an in-app purchase of one product through BillingHelper; purchase
 * launches the flow with the stored listener and payload.
 */
package com.melneza.magnezio;

import android.app.Activity;

import com.melneza.billing.BillingCallback;

public final class PurchaseManager {
    Activity activity;
    private String productId;
    private String payload;
    private boolean purchased;
    BillingCallback purchaseListener;
    com.melneza.billing.BillingHelper billingHelper;

    PurchaseManager(Activity activity, com.melneza.billing.BillingHelper billingHelper, String productId) {
        this.activity = activity;
        this.billingHelper = billingHelper;
        this.productId = productId;
    }

    public final boolean isPurchased() {
        return purchased;
    }

    public final void purchase() {
        String token = payload;

        try {
            // Any exception from starting the flow is swallowed, so a failed launch is silently
            // ignored.
            billingHelper.launchPurchaseFlow(activity, productId, "inapp", purchaseListener, token);
        }
        catch (Exception ignored) { }
    }
}
