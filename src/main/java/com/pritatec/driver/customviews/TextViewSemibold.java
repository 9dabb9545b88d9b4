/*
 * A TextView whose three constructors each end by loading a semibold font from the app assets and
 * applying it, so every instance, inflated or built in code, uses that typeface.
 */
package com.pritatec.driver.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewSemibold extends TextView {

    public TextViewSemibold(Context context) {
        super(context);
        init();
    }

    public TextViewSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run after super(...) because it needs getContext(). The font file is read once per
     * view, not shared.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_semibold.ttf");
        setTypeface(tf);
    }
}
