/*
 * Registration step where the driver uploads documents, each through ImageUploadActivity opened
 * with its own intentFlag. Submit checks SharedPrefs for four stored image keys; only when all are
 * non-empty does it store "ApprovalPending" as the register type and open the approval screen on a
 * cleared task.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatec.driver.ImageUploadActivity;
import com.pritatec.driver.R;
import com.pritatec.driver.util.SharedPrefs;

/**
 * Lists the documents to upload, each on its own ImageUploadActivity. Once the documents that
 * login checks are stored, the driver goes on to wait for approval.
 */
public class UploadDocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);
        upload(R.id.btn_aadhar, "aadhar");
        upload(R.id.btn_rcbook, "rcbook");
        upload(R.id.btn_licence, "licence");
        upload(R.id.btn_bank, "bank");
        upload(R.id.btn_profile, "profile");
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // Four keys are checked: RC book, licence, bank detail and profile; the aadhar button
            // has no key in this check.
            for (String key : new String[]{SharedPrefs.userSharedPrefData.RCBookImageURL, SharedPrefs.userSharedPrefData.LicenceImageURL,
                    SharedPrefs.userSharedPrefData.BankDetailImageURL, SharedPrefs.userSharedPrefData.USERPROFILE}) {
                // An absent key reads as empty, so both fail; the first missing one shows the
                // toast and stops the loop.
                if (SharedPrefs.getSharedPref().getString(key, "").equals("")) {
                    Toast.makeText(this, "Please upload all documents", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Stored before leaving so that a later launch resumes at the approval screen through
            // LoginActivity.resumeScreen.
            SharedPrefs.getSharedPref().edit().putString(SharedPrefs.userSharedPrefData.Register_Type, "ApprovalPending").apply();
            startActivity(new Intent(this, WaitingForApprovalActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }

    private void upload(int buttonId, String intentFlag) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, ImageUploadActivity.class).putExtra("intentFlag", intentFlag)));
    }
}
