/*
 * Saves the checkbox state to the native preference NoTwitter, 1 when checked and 0 when cleared.
 */
package com.melneza.magnezio;

import android.widget.CompoundButton;

final class NoTwitterCheckListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MagnezioConfig.NDKpreferenceSetInt("NoTwitter", buttonView.isChecked() ? 1 : 0);
	}
}
