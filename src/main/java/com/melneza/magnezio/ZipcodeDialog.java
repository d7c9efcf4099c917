/*
 * Dialog for entering a zip code stored in the "ZipCode" preference. The constructor inflates the
 * layout, routes button clicks to this dialog, and pre-fills the field with the stored value, or
 * "0000000" when none is stored, with the text selected so typing replaces it; onClick stores the
 * formatted entry on OK.
 */
package com.melneza.magnezio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public final class ZipcodeDialog extends Dialog implements View.OnClickListener {

    EditText zipcodeField;

    @SuppressLint("InflateParams")
    public ZipcodeDialog(Activity activity)
    {
        super(activity);

        setTitle(R.string.zipcode);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.zipcode_dialog, null);
        setButtonListenersRecursive(layout, this);
        setContentView(layout);
        zipcodeField = findViewById(R.id.editZipcode);
        String zipcodeCurrent = MagnezioConfig.NDKpreferenceGetString("ZipCode", "0000000");
        zipcodeField.setText(zipcodeCurrent);
        zipcodeField.selectAll();
    }

    @SuppressWarnings("deprecation")
    private void setButtonListenersRecursive(View rootView, View.OnClickListener clickListener) {
        try {
            // Only views whose class is exactly Button get the listener; subclasses of Button fail
            // this class check.
            if (rootView != null && rootView.getClass() == Button.class) {
                rootView.setOnClickListener(clickListener);
            }
            @SuppressWarnings("null")
            ViewGroup vg = (ViewGroup) rootView;
            int count = vg.getChildCount();
            for (int i = 0; i < count; ++i) {
                setButtonListenersRecursive(vg.getChildAt(i), clickListener);
            }
        }
        catch (ClassCastException cce) { }
    }

    /**
     * Negative input keeps its sign inside the width, so -5 becomes "-000005", and numbers over
     * seven digits are not cut, so 12345678 stays as is. After storing, the OK case falls into the
     * cancel case's dismiss; cancel closes without storing.
     */
    @SuppressLint("DefaultLocale")
    @Override
	public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.okay:
                String zipcodeNew = zipcodeField.getText().toString();
                // Empty input is stored as the empty string; other input is padded, for example
                // 123 becomes "0000123". Non-numeric or out-of-int-range text is not stored,
                // and the dialog stays open.
                try {
                    if (!zipcodeNew.isEmpty())
                        zipcodeNew =  String.format("%07d", Integer.parseInt(zipcodeNew));
                } catch (NumberFormatException e) {
                    break;
                }

                MagnezioConfig.NDKpreferenceSetString("ZipCode", zipcodeNew);
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
