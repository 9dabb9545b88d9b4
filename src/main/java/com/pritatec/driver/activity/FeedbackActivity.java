/*
 * Sends the rating and comment for the rider whose id came in the intent, then opens home on a
 * fresh task.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates the rider of the finished trip (extra user_id), then goes home.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        EditText edComment = findViewById(R.id.ed_comment);
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            // The rider id is read from the launching intent at the moment of the tap.
            params.put("user_id", String.valueOf(getIntent().getStringExtra("user_id")));
            // getRating returns a float, so four stars is sent as "4.0".
            params.put("rating", String.valueOf(ratingBar.getRating()));
            params.put("comment", edComment.getText().toString());
            DriverRequest.post(this, Constant.GiveRating, params, reply -> {
                Toast.makeText(this, reply.getString("message"), Toast.LENGTH_SHORT).show();
                // Runs only after success 1; the two flags clear the back stack, so back from home
                // does not return to this screen.
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            });
        });
    }
}
