/*
 * Host-activity callbacks for toggling the upload action and receiving picked or captured media
 * Uris.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import android.net.Uri;

public interface OnUploadMediaFragmentInteractionListener {

    void enableUploadAction(boolean enable);

    void onMediaPicked(Uri mediaUri);

    void onMediaCaptured(Uri mediaUri);
}
