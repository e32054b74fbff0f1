package com.dormevan.main.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.dormevan.main.R;
import com.dormevan.main.imageloader.ImageLoader;

/**
 * Shows one picture full size; the extra "picture" holds the file's URL.
 */
public class ImageDetailsActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        new ImageLoader(getApplicationContext())
                .displayImage(getIntent().getStringExtra("picture"), (ImageView) getView(R.id.image), true);
    }
}
