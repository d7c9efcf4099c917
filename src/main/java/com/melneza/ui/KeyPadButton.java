/*
 * A plain Button subclass with the two standard view constructors, so it can be created from code
 * or from layout XML.
 */
package com.melneza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class KeyPadButton extends Button {

    public KeyPadButton(Context context) {
        super(context);
    }

    public KeyPadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
