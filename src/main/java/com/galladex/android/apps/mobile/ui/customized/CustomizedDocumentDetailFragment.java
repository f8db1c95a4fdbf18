/*
 * Detail pane for a customized document in the master-detail screen; both hooks are empty, so it
 * sets nothing up and returns no content view.
 */
package com.galladex.android.apps.mobile.ui.customized;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;

public class CustomizedDocumentDetailFragment
    extends DetailFragment<CustomizedDocument>
{
    @Override
    protected void initialize() { }

    @Override
    protected View getContentView(
        LayoutInflater inflater,
        ViewGroup container)
    {
       return null;
    }
}
