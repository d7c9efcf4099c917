/*
 * Shows an agreement dialog until the "Agreed" preference is nonzero. showAgreementDialog inflates
 * the layout, wires every view in it to an AgreeClickListener and keeps the built dialog in
 * agreementDialog, which that listener dismisses. An AgreementDismissListener then ends the
 * process if the dialog closes without consent having been stored.
 */
package com.melneza.magnezio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class AgreementDialog {
    private Activity activity;

    AlertDialog agreementDialog;

    public AgreementDialog(Activity activity) {
        this.activity = activity;

    }

    /**
     * Sets the listener on rootView, then casts it to ViewGroup to reach its children; for a leaf
     * view the cast throws ClassCastException, which is caught and ends that branch of the
     * recursion.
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

    /**
     * A missing preference reads as 0, so a fresh install counts as not agreed.
     */
    static boolean isAgreed() {
        return MagnezioConfig.NDKpreferenceGetInt("Agreed", 0) != 0;
    }

    /**
     * Returns null, after printing the stack trace, when the package manager cannot find this
     * package.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;

        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return pInfo;
    }

    @SuppressLint("InflateParams")
    public final void showAgreementDialog()
    {
        PackageInfo pInfo = getPackageInfo();

        // Nothing is shown once consent is stored.
        if (!isAgreed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.app_name) + " " + pInfo.versionName + activity.getString(R.string.agreement_title));
            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.agreement_dialog, null);
            setClickListenersRecursive(layout, new AgreeClickListener(AgreementDialog.this));
            builder.setView(layout);
            // The dialog is kept in the field because AgreeClickListener dismisses it through this
            // object.
            agreementDialog = builder.create();
            agreementDialog.setOnDismissListener(new AgreementDismissListener(this));
            agreementDialog.show();
        }
    }
}
