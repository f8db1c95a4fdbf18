/*
 * First step of a passcode change: a pin screen that hands the entered value to
 * mProcessPin.processPasscodeChange. It reuses the shared fragment_base_pin layout, hides the back
 * controls and the strength message, shows cancel, and swaps the activation guidelines for the
 * passcode guidelines.
 */
package com.galladex.android.apps.mobile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

/**
 * Fragment to change passcode.
 */
public class ChangePasscodeFragment extends AbstractBasePinFragment{

    /**
     * Gets a new instance of the fragment.
     * 
     * @return the fragment instance.
     */
    public static ChangePasscodeFragment newInstance() {
        return new ChangePasscodeFragment();
    }

    @Override
    protected void processPin(String pinValue) {
        // With no listener attached, the entered pin is dropped without any effect.
        if (this.mProcessPin != null) {
            this.mProcessPin.processPasscodeChange(pinValue);
        }
    }

    @Override
    protected View getPinFragmentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_base_pin, null);

        TextView pinTitle = (TextView) view.findViewById(R.id.pin_screen_title);
        pinTitle.setText(R.string.change_passcode);

        TextView pinSubTitle = (TextView) view.findViewById(R.id.pin_screen_subtitle);
        pinSubTitle.setText(R.string.enter_your_passcode);

        // INVISIBLE rather than GONE keeps the hidden views' space, so the rest of the layout
        // stays where it would be with them shown.
        int backButtonVisibility = View.INVISIBLE;
        view.findViewById(R.id.back_button_image).setVisibility(backButtonVisibility);
        view.findViewById(R.id.back_button_text).setVisibility(backButtonVisibility);
        
        view.findViewById(R.id.cancel_button_text).setVisibility(View.VISIBLE);

        view.findViewById(R.id.passcode_strength_message).setVisibility(View.INVISIBLE);

        
        view.findViewById(R.id.activation_guidelines_container).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.passcode_guidelines_container).setVisibility(View.VISIBLE);

        return view;
    }
}
