/*
 * Upgrade prompt dialog that is itself the click listener for every view in its layout. A click on
 * the purchase button starts the purchase through PurchaseManager, and any click, on that button
 * or elsewhere, closes the dialog.
 */
package com.melneza.magnezio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class UpgradeDialog extends Dialog implements View.OnClickListener {

    PurchaseManager purchaseManager;

    @SuppressLint("InflateParams")
    public UpgradeDialog(Activity activity, PurchaseManager purchaseManager)
    {
        super(activity);

        this.purchaseManager = purchaseManager;

        setTitle(R.string.upgrade_title);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.upgrade_dialog, null);
        setClickListenersRecursive(layout, this);

        setContentView(layout);
    }

    /**
     * Same traversal as the agreement dialog's: leaf views end the recursion through the caught
     * ClassCastException.
     */
    @SuppressWarnings("deprecation")
    private void setClickListenersRecursive(View rootView, View.OnClickListener clickListener) {
        try {
            if (rootView != null) {
                rootView.setOnClickListener(clickListener);
            }
            @SuppressWarnings("null")
            ViewGroup vg = (ViewGroup) rootView;
            int count = vg.getChildCount();
            for (int i = 0; i < count; ++i) {
                setClickListenersRecursive(vg.getChildAt(i), clickListener);
            }
        }
        catch (ClassCastException cce) { }
    }

    @Override
	public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase:
                purchaseManager.purchase();
                break;
        }
        // Dismissal follows the purchase call, which swallows its own exceptions, so the dialog
        // closes even if the flow fails to start.
        dismiss();
    }
}
