/*
 * Shows a privacy policy page from a fixed web address in a WebView with JavaScript enabled, under
 * a titled toolbar. A loading dialog appears on entry and is closed by a 3.5-second timer rather
 * than by page events. The accept button only closes the screen and saves nothing.
 */
package com.ixvelor.salestrack.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvelor.salestrack.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    ProgressDialog loadingDialog;
    WebView webView;
    String policyUrl = null;
    Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        // Ticks every second, but onTick does nothing. Only onFinish matters: it dismisses the
        // dialog 3500 ms after creation, whether or not the page has loaded.
        new CountDownTimer(3500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();

            }
        }.start();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Privacy Policy");
        webView=(WebView)findViewById(R.id.tv);
        webView.setVerticalScrollBarEnabled(true);
        acceptButton=(Button)findViewById(R.id.accept);



        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl);
        rootLayout.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://www.company.example/privacyPolicy.html");

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });
    }

}
