/*
 * Ends the app's own process when the agreement dialog closes without consent stored, whether
 * through the disagree button or any other dismissal.
 */
package com.melneza.magnezio;

import android.content.DialogInterface;

final class AgreementDismissListener implements DialogInterface.OnDismissListener {
    final AgreementDialog agreement;

    AgreementDismissListener(AgreementDialog aAgreement) {
        this.agreement = aAgreement;
    }

    @Override
	public final void onDismiss(DialogInterface dialog) {
        if (!AgreementDialog.isAgreed()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
