/*
 * Shows a title-less dialog with the distance, price and payment type passed to the constructor.
 * onCreate inflates the layout, then initalization binds the views and fills them, then onCLick
 * attaches the button listeners. onCLick must come second because it uses the button fields that
 * initalization sets. The feedback button opens FeedbackActivity with the user id, and skip just
 * closes the dialog.
 */
package com.pritatec.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pritatec.driver.R;
import com.pritatec.driver.activity.FeedbackActivity;
import com.pritatec.driver.util.Constant;

public class ThankyouDialog extends Dialog {

    private Context context;
    private TextView tv_distance, tv_price, txt_payment_mode;
    private TextView btn_feedback, tv_notes, btn_skip;
    private String distance = "", price = "", paymentType = "";
    private String UserId = "";

    public ThankyouDialog(Context context, String Distance, String price, String PaymentType, String UserId) {
        super(context);
        this.context = context;
        this.distance = Distance;
        this.price = price;
        this.paymentType = PaymentType;
        this.UserId = UserId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dailog_thanksyou);
        initalization();
        onCLick();
    }

    private void onCLick() {
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK lets a non-Activity context start the screen. Together with CLEAR_TASK
                // it clears the existing task, so back cannot return to it. The dialog is not
                // dismissed here.
                context.startActivity(new Intent(context, FeedbackActivity.class).putExtra("user_id", UserId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThankyouDialog.this.dismiss();
            }
        });
    }

    private void initalization() {
        txt_payment_mode = findViewById(R.id.txt_payment_mode);
        tv_price = findViewById(R.id.tv_price);
        tv_distance = findViewById(R.id.tv_distance);
        btn_feedback = findViewById(R.id.btn_feedback);
        tv_notes = findViewById(R.id.tv_notes);
        btn_skip = findViewById(R.id.btn_skip);
        findViewById(R.id.iv_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notes are revealed by a tap on the content view and are never hidden again
                // here.
                tv_notes.setVisibility(View.VISIBLE);
            }
        });
        Constant.translator(context, context.getResources().getString(R.string.airport_charge_note), tv_notes);
        // Only cash payments get a price. For example, "152.3" is rounded up to 153 and prefixed
        // with the Rs string. Other payment types leave tv_price as the layout set it, and a price
        // that cannot be parsed is only logged.
        if (paymentType.equalsIgnoreCase("Cash")) {
            try {
                tv_price.setText(context.getResources().getString(R.string.Rs) + " " + (int) Math.ceil(Float.parseFloat(price)));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        tv_distance.setText(distance);
        txt_payment_mode.setText(paymentType);

    }
}
