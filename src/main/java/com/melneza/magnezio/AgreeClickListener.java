/*
 * Click handler for the agreement dialog's views: the agree button records consent in preferences,
 * and both buttons close the dialog.
 */
package com.melneza.magnezio;

import android.view.View;

final class AgreeClickListener implements View.OnClickListener {
    final AgreementDialog agreement;

    AgreeClickListener(AgreementDialog aAgreement)
    {
        this.agreement = aAgreement;
    }

    @Override
	public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.agree:
                // No break here, so after storing Agreed=1 the agree case falls into the disagree
                // case's dismiss; any other view id is ignored.
                MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
            case R.id.disagree:
                agreement.agreementDialog.dismiss();
                break;
        }
    }

}
