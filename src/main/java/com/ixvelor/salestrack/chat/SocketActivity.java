/*
 * Shows the chat screen with a toolbar whose up arrow closes the activity, titled from the stored
 * "companyName" preference.
 */
package com.ixvelor.salestrack.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;

public class SocketActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling; the toolbar's up arrow
        // also lands here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarji);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String title = AppSharedPrefs.getInstance(this).getString(this,"companyName");
        // getString returns "" for a missing key, so the default title stays unless a name is
        // stored; a stored "Delta" becomes "Delta Chat".
        if(!title.isEmpty()) {
            getSupportActionBar().setTitle(title+" Chat");
        }

    }
}
