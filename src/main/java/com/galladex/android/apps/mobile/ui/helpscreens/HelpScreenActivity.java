/*
 * Opens a help page for whichever HelpScreenType arrives in the launching intent, filling the
 * title and text from that type's string resources. The up arrow in the action bar and the close
 * button both just finish the activity.
 */
package com.galladex.android.apps.mobile.ui.helpscreens;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

import java.io.Serializable;

/**
 * Shows the help page of one screen: a title and a short text chosen by the HelpScreenType passed
 * under HELP_SCREEN_TYPE, and a button that closes the page. Without a type there is nothing to
 * show, so the activity finishes at once.
 */
public class HelpScreenActivity extends SavoBaseActivity implements View.OnClickListener {

    /**
     * Extra key; the value must be a HelpScreenType put as a Serializable, or the activity closes.
     */
    public static final String HELP_SCREEN_TYPE = "helpScreenType";

    private HelpScreenType helpScreenType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView, so a bad or missing extra closes the activity without
        // inflating anything.
        helpScreenType = getHelpScreenType(getIntent());
        if (helpScreenType == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_help_screen);

        // Resolved once and used for both the window title and the heading view.
        String title = getResources().getString(helpScreenType.getTitleResId());
        setTitle(title);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.help_screen_title)).setText(title);
        ((TextView) findViewById(R.id.help_screen_text)).setText(helpScreenType.getTextResId());

        Button closeButton = (Button) findViewById(R.id.help_screen_close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.help_screen_close_button) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it closes the page rather than
        // navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null until onCreate has read a valid extra.
     */
    public HelpScreenType getHelpScreenType() {
        return helpScreenType;
    }

    private static HelpScreenType getHelpScreenType(Intent intent) {
        if (intent == null) {
            return null;
        }
        Serializable type = intent.getSerializableExtra(HELP_SCREEN_TYPE);
        // An extra of another Serializable type, or no extra at all, gives null rather than a
        // ClassCastException.
        return (type instanceof HelpScreenType) ? (HelpScreenType) type : null;
    }
}
