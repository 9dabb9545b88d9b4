/*
 * Shows either the terms page or the privacy policy page in a WebView, chosen by the "terms"
 * extra. The value "terms" loads Constant.TermsCondition and the value "privacy" loads
 * Constant.PrivacyPolicy; each also passes its title string and the toolbar TextView to
 * Constant.translator. Any other value, or no extra at all, leaves the WebView empty. A progress
 * bar follows page loading and hides when the page finishes.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;

public class TermsActivity extends AppCompatActivity {
        WebView web_view;
        ProgressBar progressBar;
        ImageView arrow_back;
        TextView tvTitle;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_terms);
                // Keeps the screen from turning off while this activity is in the foreground.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                inti();
                clicks();

                // Checking getExtras first protects the getExtras().getString calls below from a
                // null bundle.
                if (getIntent().getExtras() != null) {
                        Intent intent = getIntent();

                        if (intent.hasExtra("terms")) {

                                // The comparisons are exact and case-sensitive, so "Terms" matches
                                // neither branch.
                                if (intent.getExtras().getString("terms").equals("terms")) {
                                        Constant.translator(TermsActivity.this,getResources().getString(R.string.text_terms),tvTitle);
                                        startWebView(Constant.TermsCondition);

                                } else if (intent.getExtras().getString("terms").equals("privacy")) {
                                        startWebView(Constant.PrivacyPolicy);
                                        Constant.translator(TermsActivity.this,getResources().getString(R.string.text_privacy_policy),tvTitle);
                                }
                        }
                }

        }
        /**
         * Turns on JavaScript and zoom with the built-in controls, starts the load, then binds the
         * progress bar and attaches the two clients that update it. progressBar is assigned only
         * here, so these callbacks are the only code that uses it.
         */
        private void startWebView(String url) {
                web_view.getSettings().setJavaScriptEnabled(true);
                web_view.getSettings().setSupportZoom(true);
                web_view.getSettings().setBuiltInZoomControls(true);
                web_view.loadUrl(url);
                progressBar = findViewById(R.id.progressbar);
                progressBar.setMax(100);
                // Starting at 1 out of 100 gives the bar a visible sliver before the first
                // progress callback arrives.
                progressBar.setProgress(1);
                web_view.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                                // WebChromeClient reports progress from 0 to 100, which matches
                                // the maximum set above.
                                progressBar.setProgress(progress);

                        }
                });
                web_view.setWebViewClient(new WebViewClient() {
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);


                                progressBar.setVisibility(View.VISIBLE);

                        }

                        // Loading the URL in the same view and returning true keeps every link
                        // inside this WebView instead of handing it to another app.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                        }

                        public void onPageFinished(WebView view, String url) {
                                //Make the bar disappear after URL is loaded
                                progressBar.setVisibility(View.GONE);

                        }
                });

        }
        @Override
        public void onBackPressed() {
                super.onBackPressed();
                finish();
        }
        /**
         * Binds the WebView, back arrow and title view; the progress bar is bound later in
         * startWebView.
         */
        private void inti() {
                web_view = findViewById(R.id.web_view);
                arrow_back = findViewById(R.id.img_back);
                tvTitle=findViewById(R.id.toolbar_title);
        }

        private void clicks() {

                // The toolbar arrow closes the screen just as the system Back button does.
                arrow_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                finish();
                        }
                });


        }

}
