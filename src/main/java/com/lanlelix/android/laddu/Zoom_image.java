/*
 * Full-screen viewer that loads the URL from the Image_url extra into a zoomable TouchImageView
 * with Picasso. The loading icon shows while the image loads and stays if loading fails. A move
 * listener queries the view's scroll position, zoomed rectangle and zoom state, and the home
 * action closes the screen.
 */
package com.lanlelix.android.laddu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.TouchImageView;
import com.squareup.picasso.Picasso;

public class Zoom_image extends AppCompatActivity {

    TouchImageView imageView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);

        Intent a = getIntent();
        // Null when the intent carries no Image_url extra.
        String Image = a.getStringExtra("Image_url");

        imageView = (TouchImageView) findViewById(R.id.zoom_image);

        Picasso.with(getApplicationContext()).load(Image).placeholder(R.drawable.loadingicon).error(R.drawable.loadingicon).into(imageView);

        imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

            @Override
            public void onMove() {
                imageView.getScrollPosition();
                imageView.getZoomedRect();
                imageView.getCurrentZoom();
                imageView.isZoomed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only home has an effect: it finishes the
        // activity.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }

}
