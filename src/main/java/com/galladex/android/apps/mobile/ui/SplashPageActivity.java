/*
 * Landing screen for users without a token, offering activation, a demo and a contact link.
 * Activate opens PinActivity. The demo opens only when NetworkHelper reports the device online,
 * and otherwise shows a network error toast. Contact opens a web page through an ACTION_VIEW
 * intent. Each time the screen resumes, it closes itself if the application already holds a token,
 * so coming back after a successful activation dismisses it.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.network.NetworkHelper;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

public class SplashPageActivity extends SavoBaseActivity implements View.OnClickListener {
    private TextView btnActivate;
    private TextView btnTryAppDemo;
    private TextView lnkContactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mContentView = LayoutInflater.from(this).inflate(R.layout.activity_splash_page, null);
        setContentView(mContentView);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not just on create, so the screen also closes when the user
        // returns from an activation flow that obtained a token.
        if (((SavoApplication) getApplication()).getToken() != null) {
            finish();
        }
    }

    private void initViews() {
        btnActivate = (TextView) findViewById(R.id.activate_button);
        btnActivate.setOnClickListener(this);

        btnTryAppDemo = (TextView) findViewById(R.id.try_app_button);
        btnTryAppDemo.setOnClickListener(this);

        lnkContactUs = (TextView) findViewById(R.id.contact_us);
        lnkContactUs.setOnClickListener(this);

        TextView activation_text = (TextView) findViewById(R.id.activation_text);
        // The device_type resource is compared with the phone string. Any other value, including
        // tablet configurations, gets the alternate activation text.
        String deviceType = getResources().getString(R.string.device_type);
        if (deviceType.equalsIgnoreCase(getResources().getString(R.string.phone)))
            activation_text.setText(R.string.activation_via_email_iphone);
        else
            activation_text.setText(R.string.activation_via_email_ipad);
    }

    @Override
    public void onClick(View v) {
        boolean isOnline = new NetworkHelper(this).isOnline();
        int id = v.getId();
        // Clicks are dispatched by comparing view ids with those of the three buttons.
        if (id == btnActivate.getId()) {
            startActivity(new Intent(this, PinActivity.class));
        } else if (id == btnTryAppDemo.getId()) {
            if (isOnline) {
                startActivity(new Intent(this, TryAppDemoActivity.class));
            } else {
                Toast.makeText(this, getResources().getString(R.string.network_errmsg), Toast.LENGTH_SHORT).show();
            }
        } else if (id == lnkContactUs.getId()) {
            // Hands the contact page URL to whichever app handles viewing it, with no network
            // check first.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/mobile/contacts.php"));
            startActivity(browserIntent);
        }
    }
}
