/*
 * Shows the signed-in driver's name, referral code and profile picture from shared prefs, and lets
 * the driver share the code as plain text through the system share chooser.
 */
package com.pritatec.driver.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.pritatec.driver.R;
import com.pritatec.driver.util.SharedPrefs;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReferralCodeActivity extends AppCompatActivity {

    ImageView iv_back;
    CircleImageView profileImage;
    TextView tvUserName, tvReferralCode, btnShare;
    String user_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);
        inits();
        clicks();
    }

    private void inits() {

        btnShare = findViewById(R.id.btn_send_promocode);
        iv_back = findViewById(R.id.img_back);
        profileImage = findViewById(R.id.img_profile);
        tvUserName = findViewById(R.id.tv_username);
        tvReferralCode = findViewById(R.id.tv_referral_code);
        tvUserName.setText(SharedPrefs.getSharedPref().getString("user_name", ""));
        tvReferralCode.setText(SharedPrefs.getSharedPref().getString("referralcode", ""));
        // The picture is loaded only when a URL was saved; otherwise the layout's own image stays.
        // The same placeholder covers both loading and failure.
        user_profile = SharedPrefs.getSharedPref().getString("var_image", "");
        if (!user_profile.equals(""))
            Picasso.with(this).load(user_profile).placeholder(R.drawable.img_user).error(R.drawable.img_user).into(profileImage);

    }

    private void clicks() {
        iv_back.setOnClickListener(v -> finish());

        // The code is read from prefs again at tap time and placed in a fixed message with two
        // store links; an empty code still shares the message.
        btnShare.setOnClickListener(view -> ShareCompat.IntentBuilder.from(ReferralCodeActivity.this)
                .setType("text/plain")
                .setChooserTitle("Share Referral Code")
                .setText("Hey, I found a traffic hack! Don't waste time in traffic anymore,take Katch Card! Here, use my referral code : " + SharedPrefs.getSharedPref().getString("referralcode", "") +
                        "\n" + "\n" + "PlayStore Link : https://play.google.com/store/apps/details?id=com.pritatec.user&hl=en" + "\n" + "\n" + "AppStore Link : https://www.apple.com/in/ios/app-store/")
                .startChooser());
    }
}
