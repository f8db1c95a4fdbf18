/*
 * Confirmation step after a passcode is first created: the entered pin goes to
 * mProcessPin.confirmPasscodeCreation. The strength chosen earlier is passed as a PasscodeStrength
 * ordinal in the arguments. It is shown as a coloured message from passcode_strength_messages,
 * under the creation title and the confirm label.
 */
package com.galladex.android.apps.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.passcodesecurity.PasscodeStrength;

/**
 * Fragment to confirm creation of passcode.
 */
public class ConfirmPasscodeAfterCreationFragment extends AbstractBasePinFragment{

    
    public static ConfirmPasscodeAfterCreationFragment newInstance(PasscodeStrength passcodeStrength) {
        ConfirmPasscodeAfterCreationFragment confirmPasscode = new ConfirmPasscodeAfterCreationFragment();
        Bundle argument = new Bundle();
        // The ordinal is what is stored, so reordering PasscodeStrength changes the meaning of
        // saved arguments.
        argument.putInt(PASSCODE_STRENGTH, passcodeStrength.ordinal());
        confirmPasscode.setArguments(argument);
        
        return confirmPasscode;
    }

    @Override
    protected void processPin(String pinValue) {
        // With no listener set, the entered pin is ignored.
        if (this.mProcessPin != null) {
            this.mProcessPin.confirmPasscodeCreation(pinValue);   
        }
    }

    @Override
    protected View getPinFragmentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_base_pin, null);

        TextView pinTitle = (TextView) view.findViewById(R.id.pin_screen_title);
        pinTitle.setText(R.string.passcode_screen_title);

        TextView pinSubTitle = (TextView) view.findViewById(R.id.pin_screen_subtitle);
        pinSubTitle.setText(R.string.confirm_passcode_label);
        
        view.findViewById(R.id.activation_guidelines_container).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.passcode_guidelines_container).setVisibility(View.VISIBLE);
        
        String[] pinStrengthMessagesList = getResources().getStringArray(R.array.passcode_strength_messages);
        Bundle argument = getArguments();
        // Without the argument, the strength defaults to PasscodeStrengthWeak.
        PasscodeStrength passcodeStrength = PasscodeStrength.values()[argument.getInt(PASSCODE_STRENGTH, PasscodeStrength.PasscodeStrengthWeak.ordinal())];
        TextView strengthTextView = (TextView)view.findViewById(R.id.passcode_strength_message);
        // Messages are indexed from ordinal 1; ordinal 3, for example, shows element 2. The second
        // getInt default equals the ordinal already read, so the result does not change.
        strengthTextView.setText(pinStrengthMessagesList[(argument.getInt(PASSCODE_STRENGTH, passcodeStrength.ordinal())) - 1]);
        // The base class chooses the colour for each strength level.
        strengthTextView.setTextColor(getStrengthMessageColor(passcodeStrength));
        
        view.findViewById(R.id.passcode_strength_message).setVisibility(View.VISIBLE);
        return view;
    }
}
