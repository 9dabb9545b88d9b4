/*
 * Stand-in for the androidotpview2 library, which no registry serves: a plain numeric text field.
 */
package com.poonam.androidotpview2;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
