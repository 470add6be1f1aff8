package com.ixvelor.salestrack.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.ixvelor.salestrack.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "strUrl" extra (a full getimage URL, from ViewPagerAdapter) full screen.
 */
public class ImageViewDisplay extends AppCompatActivity {
    ImageView imageView;
    String strUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_display);

        strUrl = getIntent().getStringExtra("strUrl");
        imageView = (ImageView) findViewById(R.id.imageViewDisplay);
        Picasso.with(this).load(strUrl).into(imageView);
    }
}
