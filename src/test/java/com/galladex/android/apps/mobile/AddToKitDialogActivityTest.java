/*
 * Instrumentation tests for the duplicate-name check in the add-to-kit dialog. setUp launches the
 * activity with an intent holding an empty "document" list, then gives it a local kit list
 * containing one kit named "test". Each test runs on the UI thread, types a name into the new-kit
 * field and reads the visibility of the duplicate-kit error view: VISIBLE is expected for the
 * stored name and GONE for "test1".
 */
package com.galladex.android.apps.mobile;

import android.content.Intent;
import android.test.ActivityInstrumentationTestCase2;
import android.test.UiThreadTest;
import android.view.View;
import android.widget.EditText;

import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.ui.AddToKitDialogActivity;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Default test case for AddToKitDialog Activity.
 */
public class AddToKitDialogActivityTest extends ActivityInstrumentationTestCase2<AddToKitDialogActivity>{

    AddToKitDialogActivity activity;

    public AddToKitDialogActivityTest() {
        super(AddToKitDialogActivity.class);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        Intent intent = new Intent();
        intent.putExtra("document", new ArrayList());
        // The intent has to be set before getActivity, because getActivity is what launches the
        // activity with it.
        setActivityIntent(intent);
        activity = getActivity();

        ArrayList<PresentationKit> items = new ArrayList<>();
        PresentationKit item = new PresentationKit();
        item.setName("test");
        items.add(item);
        // The kit list is supplied after launch, so these tests depend on the check comparing
        // against this list whenever the text changes, not once at creation.
        activity.setLocalKitsInDb(items);
    }

    @UiThreadTest @Test
    public void testKitExistsError() {
        EditText newKit = (EditText) this.activity.findViewById(R.id.new_kit_name);
        // This exactly matches the name of the stored kit, so the duplicate branch should be
        // taken.
        newKit.setText("test");
        Assert.assertEquals("Error must be visible", this.activity.findViewById(R.id.duplicate_kit_error).getVisibility(), View.VISIBLE);
    }

    @UiThreadTest @Test
    public void testKitExistsNoError() {
        EditText newKit = (EditText) this.activity.findViewById(R.id.new_kit_name);
        // This differs from the stored "test" by one character, so a match on a prefix or
        // substring would wrongly show the error.
        newKit.setText("test1");
        Assert.assertEquals("No Error", this.activity.findViewById(R.id.duplicate_kit_error).getVisibility(), View.GONE);
    }
}
