/*
 * Shows a screen with a back image and a call button. The back image returns to the previous
 * screen. The call button places a direct phone call to a fixed number, but only when the
 * CALL_PHONE permission is already granted. Otherwise the tap does nothing, since no permission
 * request is made here.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvelor.salestrack.R;

public class CreditActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView backButton;
    Button callButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.back_btn) ;
        callButton = (Button)findViewById(R.id.bcall);



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100000"));
                // ACTION_CALL needs CALL_PHONE, so the code returns early instead of starting the
                // call without it.
                if (ContextCompat.checkSelfPermission(CreditActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                 startActivity(callIntent);
            }
        });

}
}
