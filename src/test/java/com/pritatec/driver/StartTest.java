/*
 * Builds the launcher activity, LoginActivity, and prints the test backend URL and the visible
 * text of its screen. It then checks the login button and the title, so a run shows what the app
 * opens with.
 */
package com.pritatec.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatec.driver.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the launcher as the phone would and prints what it shows; the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLogin() {
        System.out.println("Backend stand-in at " + Fixture.BACKEND.url());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StringBuilder screen = new StringBuilder();
        print(login.getWindow().getDecorView(), screen);
        System.out.println("Launcher screen " + login.getClass().getSimpleName() + ":\n" + screen);
        assertNotNull(login.findViewById(R.id.btn_login));
        assertEquals("Login", ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /**
     * Walks the tree depth-first in child order; a view that isn't VISIBLE is skipped along with
     * its whole subtree. A TextView with empty text prints its hint in parentheses: an empty
     * EditText with hint Phone prints "  [EditText] (Phone)", and a missing hint prints "(null)".
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
