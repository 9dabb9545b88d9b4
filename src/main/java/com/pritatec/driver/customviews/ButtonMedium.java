/*
 * A Button that, in every constructor, loads a medium-weight font file from the app assets and
 * applies it, so buttons built in code and buttons inflated from layouts look alike.
 */
package com.pritatec.driver.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class ButtonMedium extends Button {

    public ButtonMedium(Context context) {
        super(context);
        init();
    }

    public ButtonMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Runs after super(...) so that getContext() is ready. Each new view reads the font asset
     * again.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_medium.ttf");
        setTypeface(tf);
    }
}
