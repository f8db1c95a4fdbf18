/*
 * Detail fragment that shows a fixed message layout for a customized document: newInstance places
 * the document in the fragment arguments, and getContentView inflates the message into the
 * parent's content container.
 */
package com.galladex.android.apps.mobile.ui.customized;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.ui.document.DocumentDetailFragment;

public class UnsupportedCustDocFormatMessageFragment extends DocumentDetailFragment {

    private static final long serialVersionUID = 693738758025466128L;

    private TextView textView;
    
    public static UnsupportedCustDocFormatMessageFragment newInstance(CustomizedDocument doc) {
        UnsupportedCustDocFormatMessageFragment fragment = new UnsupportedCustDocFormatMessageFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under the "Document" key, so it is restored along with the
        // arguments when the fragment is re-created.
        bundle.putSerializable("Document", doc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup contentView) {
        // With a non-null root, inflate attaches the layout to contentView and returns contentView
        // itself, so the lookup below searches the whole container.
        View view = inflater.inflate(R.layout.fragment_unsupported_cust_doc_format_message, contentView);
        
        // identify and store views we need to hook into
        textView = (TextView) view.findViewById(R.id.text_view_unsupported_format);

        return view;
    }
}
