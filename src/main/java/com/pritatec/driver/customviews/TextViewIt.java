/*
 * A TextView whose three constructors each finish by applying the minionpro_it.otf font, loaded
 * from the app's fonts assets, whether the view is inflated from XML or made in code.
 */
package com.pritatec.driver.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewIt extends TextView {

    public TextViewIt(Context context) {
        super(context);
        init();
    }

    public TextViewIt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewIt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Needs the context set by super(...), so it must stay after that call. The asset is opened
     * again for every view.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/minionpro_it.otf");
        setTypeface(tf);
    }
}
