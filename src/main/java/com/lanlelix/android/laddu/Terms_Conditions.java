/*
 * Shows the driver terms page from the backend in a WebView under a toolbar whose up arrow closes
 * the screen; without a connection it shows a short toast and leaves the page empty.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.utils.Dialog;

public class Terms_Conditions extends AppCompatActivity {

    WebView webView;
    private Toolbar toolbar;
    AlertDialog noInternet;
    ProgressDialog pDialog;
    TextView action_bar_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms__conditions);
        webView=(WebView)findViewById(R.id.webView);
        noInternet= Dialog.noInternet(Terms_Conditions.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line above; the title is hidden so
        // the bar shows only the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Connectivity is checked once, at creation, and nothing retries the load later.
        if(Constant.hasConnection(Terms_Conditions.this)){
            webView.loadUrl(" https://taxi-backend.example/drivertermcondition");
        }else {
            Toast.makeText(Terms_Conditions.this,getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes this activity and returns true to mark the item handled; other
            // items return false and are left to default handling.
            case android.R.id.home:
                finish();
                return true;

            default:
                return false;
        }
    }
}
