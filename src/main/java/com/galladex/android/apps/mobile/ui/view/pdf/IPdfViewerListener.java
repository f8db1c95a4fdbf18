package com.galladex.android.apps.mobile.ui.view.pdf;

import com.galladex.android.apps.mobile.core.SavoError;

/**
 * Defines the method to deal with the PDF Viewer requirements.
 */
public interface IPdfViewerListener {
    public void onLinkClicked(String url);
    public void onPdfLoaded();
    /**
     * Also called with a password error once the prompt limit is reached.
     */
    public void onPdfError(SavoError error);
}
