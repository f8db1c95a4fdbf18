/*
 * Runs a step-by-step upload of a picked or captured media file. The first step chooses a template
 * or library target. The media is then copied to a temporary file on a background thread. A
 * details step collects title and description, and the Done button starts the upload through the
 * shared UploadHelper. Each step is a fragment placed in layout_content, with back-stack entries
 * for the later steps, while a ViewFlipper switches between the loading, message, content,
 * uploading and complete panes. Upload callbacks are matched to the single UploadMediaItem by
 * unique id, and isUploading controls both the Back key and whether the temporary file survives
 * onDestroy.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.service.UploadHelper;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IUploadableItem;
import com.galladex.android.apps.mobile.model.UploadMediaItem;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This Activity is used for uploading/adding photo/video into Savo.
 */
public class UploadMediaActivity extends SavoBaseActivity implements View.OnClickListener, OnUploadMediaFragmentInteractionListener, UploadHelper.IUploadStatusListener, TemplateLibrarySelectionFragment.ITemplateLibraryFragmentListner {

    /**
     * These indexes are positions passed to setDisplayedChild, so they must follow the child order
     * of view_flipper in activity_upload_media.
     */
    private static final int INDEX_LOADING = 0;
    private static final int INDEX_MESSAGE = 1;
    private static final int INDEX_CONTENT = 2;
    private static final int INDEX_UPLOADING = 3;
    private static final int INDEX_UPLOAD_COMPLETE = 4;
    private Button buttonCancel;
    private Button buttonDone;

    private ViewFlipper viewFlipper;
    private Button buttonNext;
    private Button buttonBack;

    private UploadMediaItem uploadMediaItem;
    private UpdatePickedMediaDetailsFragment updatePickedMediaDetailsFragment;
    private UploadHelper uploadHelper;
    private Document uploadedDocument;
    private Button buttonCloseAndContinue;
    private Button buttonOpenDocument;
    /**
     * Set by doUploading and cleared by the error or processed callbacks; while true, Back is
     * swallowed once details exist and onDestroy keeps the temporary file.
     */
    private boolean isUploading;
    private SavoMessageView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_media);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        messageView = (SavoMessageView) findViewById(R.id.savo_message_view);
        buttonCloseAndContinue = (Button) findViewById(R.id.buttonCloseAndContinue);
        buttonOpenDocument = (Button) findViewById(R.id.button_open_document);
        buttonCancel = (Button) toolbar.findViewById(R.id.buttonCancel);
        buttonDone = (Button) toolbar.findViewById(R.id.buttonDone);
        // Done stays disabled until displayUpdateDetailsFragment enables it, so an upload cannot
        // start before a file and details exist.
        buttonDone.setEnabled(false);
        buttonCancel.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonCloseAndContinue.setOnClickListener(this);
        buttonOpenDocument.setOnClickListener(this);
        // Shows the content pane that hosts layout_content, where the first step fragment is
        // placed below.
        showContent();
        buttonBack = (Button) findViewById(R.id.button_back);
        buttonNext = (Button) findViewById(R.id.button_next);
        // One item accumulates everything across the steps: target type and id, file name,
        // temporary file, title and description.
        uploadMediaItem = new UploadMediaItem();
        displayTemplateLibraryFragment();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity so the helper no longer reports status for this item to a
        // destroyed activity.
        if (uploadHelper != null) {
            uploadHelper.removeUploadStatusListener(uploadMediaItem, this);
        }
        // The temporary copy is deleted only when no upload is in progress; during an upload the
        // file is left on disk.
        if (!isUploading) {
            if (uploadMediaItem != null && uploadMediaItem.getFile() != null) {
                uploadMediaItem.getFile().delete();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored only when the details step has been reached and an upload is running;
        // otherwise normal back-stack behaviour applies.
        if (updatePickedMediaDetailsFragment != null && isUploading) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == buttonCancel || v == buttonCloseAndContinue) {
            finish();
        } else if (v == buttonDone) {
            // Relies on updatePickedMediaDetailsFragment having been set by
            // displayUpdateDetailsFragment before Done could be pressed.
            String title = updatePickedMediaDetailsFragment.getTitle();
            String description = updatePickedMediaDetailsFragment.getDescription();
            // Done and Cancel are disabled first so a second tap cannot start another upload;
            // onUploadErrored re-enables both.
            enableUploadAction(false);
            buttonCancel.setEnabled(false);
            showLoading();
            doUploading(title, description);
            // Switches to the uploading pane straight after doUploading returns, so the loading
            // pane is shown only briefly.
            showUploadingMessage();
        } else if (v == buttonOpenDocument) {
            // The document may still be null if no callback supplied one; the activity finishes in
            // either case.
            if (uploadedDocument != null) {
                Intent intent = new Intent(SavoApplication.getInstance(), AuxiliaryFullScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("savoItem", uploadedDocument);
                intent.putExtra("fullScreenActivityBundle", bundle);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void enableUploadAction(boolean enable) {
        buttonDone.setEnabled(enable);
    }

    @Override
    public void onMediaPicked(Uri uri) {
        processUri(uri, false);
    }

    @Override
    public void onMediaCaptured(Uri uri) {
        processUri(uri, true);
    }

    @Override
    public void onUploadCompleted(IUploadableItem item, Document document) {
        // The helper may report on other items, so every callback acts only when the unique id
        // matches this activity's item.
        if (uploadMediaItem != null) {
            if (uploadMediaItem.getUniqueId().equals(item.getUniqueId())) {
                // Only remembers the document; the UI waits for a processing callback before
                // showing completion.
                if (document != null) {
                    uploadedDocument = document;
                }
            }
        }
    }

    @Override
    public void onUploadErrored(IUploadableItem item) {
        if (uploadMediaItem != null) {
            if (uploadMediaItem.getUniqueId().equals(item.getUniqueId())) {
                // Resets state so the user can retry: a later Done calls doUploading, which
                // obtains the helper again.
                isUploading = false;
                uploadHelper.removeUploadStatusListener(uploadMediaItem, this);
                uploadHelper = null;
                Toast.makeText(this, String.format(getString(R.string.upload_failed_with_error), getString(R.string.try_again_later)), Toast.LENGTH_LONG).show();
                buttonCancel.setEnabled(true);
                enableUploadAction(true);
                showContent();
            }
        }
    }

    /**
     * Intentionally empty: intermediate processing needs no UI change.
     */
    @Override
    public void onUploadDocumentProcessing(IUploadableItem item, Document document) {
    }

    @Override
    public void onUploadDocumentProcessed(IUploadableItem item, Document savoDocument) {
        if (uploadMediaItem != null) {
            if (uploadMediaItem.getUniqueId().equals(item.getUniqueId())) {
                // Clearing the flag lets Back work again; uploadCompleted deletes the temporary
                // file itself.
                isUploading = false;
                if (savoDocument != null) {
                    uploadedDocument = savoDocument;
                }
                buttonCancel.setText(R.string.btnClose);
                buttonCancel.setEnabled(true);
                uploadCompleted();
            }
        }

    }

    @Override
    public void onUploadDocumentProcessingFailed(IUploadableItem item, Document savoDocument) {
        if (uploadMediaItem != null) {
            if (uploadMediaItem.getUniqueId().equals(item.getUniqueId())) {
                Toast.makeText(this, String.format(getString(R.string.upload_failed_with_error), getString(R.string.media_upload_processing_failed_message)), Toast.LENGTH_LONG).show();
                // A processing failure is shown as a toast, then finishes exactly like success, so
                // the complete pane and Open button still appear.
                onUploadDocumentProcessed(item, savoDocument);
            }
        }
    }

    @Override
    public void onUploadDocumentProcessingTimeout(IUploadableItem item, Document savoDocument) {
        if (uploadMediaItem != null) {
            if (uploadMediaItem.getUniqueId().equals(item.getUniqueId())) {
                Toast.makeText(this, String.format(getString(R.string.upload_failed_with_error), getString(R.string.media_upload_processing_timeout_message)), Toast.LENGTH_LONG).show();
                // A timeout is handled the same way: toast, then the normal completion path.
                onUploadDocumentProcessed(item, savoDocument);
            }
        }
    }

    /**
     * Method to show loading view
     */
    private void showLoading() {
        viewFlipper.setDisplayedChild(INDEX_LOADING);
    }

    /**
     * Method to show content
     */
    private void showContent() {
        viewFlipper.setDisplayedChild(INDEX_CONTENT);
    }

    /**
     * Method to show message view
     */
    private void showMessage() {
        viewFlipper.setDisplayedChild(INDEX_MESSAGE);
    }

    /**
     * Method to show uploading message view
     */
    private void showUploadingMessage() {
        viewFlipper.setDisplayedChild(INDEX_UPLOADING);
    }

    /**
     * Method to show upload complete message view
     */
    private void showUploadCompleteMessage() {
        viewFlipper.setDisplayedChild(INDEX_UPLOAD_COMPLETE);
    }

    /**
     * First step. An existing fragment is reused by tag, and it is not added to the back stack, so
     * it is the base the later steps pop back to. Next stays disabled until onLibrarySelected or
     * onTemplateSelected fires.
     */
    private void displayTemplateLibraryFragment() {
        buttonNext.setEnabled(false);
        buttonBack.setEnabled(true);
        buttonBack.setVisibility(View.INVISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TemplateLibrarySelectionFragment.class.getName());
        if (fragment == null)
            fragment = TemplateLibrarySelectionFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment, TemplateLibrarySelectionFragment.class.getName()).commit();
    }

    private void displayPickMediaFragment() {
        buttonNext.setVisibility(View.INVISIBLE);
        buttonNext.setEnabled(false);
        buttonBack.setEnabled(true);
        buttonBack.setVisibility(View.VISIBLE);
        // Re-entering the pick step discards any previously copied file, so picking again does not
        // leave an orphan temporary file.
        if (uploadMediaItem.getFile() != null) {
            uploadMediaItem.getFile().delete();
            uploadMediaItem.setFile(null);
        }
        PickMediaFragment fragment = PickMediaFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_content, fragment);
        // Adding to the back stack lets backButtonTapped and the system Back key return to target
        // selection.
        transaction.addToBackStack(null);
        transaction.commit();
        showContent();
    }

    /**
     * Method to display update details fragment for uploading.
     */
    private void displayUpdateDetailsFragment(String fileName, String filePath) {
        buttonNext.setVisibility(View.INVISIBLE);
        buttonNext.setEnabled(false);
        buttonBack.setEnabled(true);
        buttonBack.setVisibility(View.VISIBLE);
        // A new details fragment is created each time; the field keeps the latest one for onClick
        // and onBackPressed.
        updatePickedMediaDetailsFragment = UpdatePickedMediaDetailsFragment.newInstance(fileName, filePath);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_content, updatePickedMediaDetailsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        showContent();
        // Done becomes available only once the details step is visible.
        enableUploadAction(true);
    }

    /**
     * Method for perform upload completed tasks
     */
    private void uploadCompleted() {
        // Listener removal must come before the helper reference is cleared, or the listener could
        // not be removed later.
        showUploadCompleteMessage();
        uploadHelper.removeUploadStatusListener(uploadMediaItem, this);
        uploadHelper = null;
        // After completion the temporary copy is no longer kept, so it is deleted here rather than
        // in onDestroy.
        File file = uploadMediaItem.getFile();
        if (file != null)
            file.delete();
    }

    /**
     * Method for start uploading
     */
    private void doUploading(String title, String description) {
        // Hides the keyboard opened by the title and description fields before the uploading pane
        // appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(buttonDone.getWindowToken(), 0);
        isUploading = true;
        uploadMediaItem.setTitle(title);
        uploadMediaItem.setDescription(description);
        uploadMediaItem.setTitle(uploadMediaItem.getTitle());
        // The helper is a shared instance; status for this item is delivered back to this activity
        // as listener.
        uploadHelper = UploadHelper.getInstance();
        uploadHelper.startUpload(uploadMediaItem, this);
    }

    /**
     * Process the selected or captured media. Store it in a temporary file for uploading.
     */
    private void processUri(final Uri uri, final boolean isMediaCaptured) {
        // A null uri is ignored and leaves the current view in place.
        if (uri != null) {
            showLoading();
            // The copy runs off the UI thread; any view changes are posted back with
            // runOnUiThread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    //copy file from uri to a temporary upload file
                    super.run();
                    final String name = getFileName(uri);
                    File destination;
                    // Picked media is copied into a new temporary file. Captured media only gets a
                    // new temporary path, and no bytes are read from the uri in this branch.
                    if (!isMediaCaptured) {
                        destination = getFile(uri, name);
                    } else {
                        destination = new File(FilePathUtil.NewFilePathBuilder.getNewTemporarilyUploadMediaFile(UploadMediaActivity.this, name));
                    }
                    // These fields are written on the worker thread and read on the UI thread
                    // inside the posted Runnable.
                    uploadMediaItem.setName(name);
                    uploadMediaItem.setFile(destination);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            // getFile returns null when the copy fails, so the flow stays on the
                            // current step instead of advancing to details.
                            if (uploadMediaItem.getFile() != null)
                                displayUpdateDetailsFragment(name, uploadMediaItem.getFile().getAbsolutePath());
                        }
                    });
                }
            };
            thread.start();
        }
    }

    /**
     * Method for getting name of the file from uri
     */
    private String getFileName(Uri uri) {
        String result = null;
        // For content uris the provider's DISPLAY_NAME column is used; other schemes, or a missing
        // row, fall through to the path.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst())
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // Fallback keeps only the text after the last slash, e.g. path "/a/b/clip.mp4" gives
        // "clip.mp4"; a path with no slash is returned whole.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Method for creating file from uri. Returns null if copying fails.
     */
    private File getFile(Uri uri, String name) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File destination = new File(FilePathUtil.NewFilePathBuilder.getNewTemporarilyUploadMediaFile(this, name));
            inputStream = getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(destination);

            // Copies in 512-byte chunks. read returns -1 at end of stream, and writing only length
            // bytes keeps the final partial chunk exact.
            byte[] bytes = new byte[512];
            int length;

            // A null input stream still produces and returns an empty destination file.
            if (inputStream != null) {
                while ((length = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, length);
                }
            }
            outputStream.flush();
            return destination;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Method handler for next button click.
     */
    public void nextButtonTapped(View currentView) {
        // Moves from target selection to the pick-media step; it is reachable only once a template
        // or library has enabled Next.
        displayPickMediaFragment();
    }

    /**
     * Method handler for back button click
     */
    public void backButtonTapped(View currentView) {
        // The pop must happen immediately so the isVisible checks below see the fragment that is
        // now showing.
        getSupportFragmentManager().popBackStackImmediate();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TemplateLibrarySelectionFragment.class.getName());
        // Back on target selection: Next is re-enabled because a target was already chosen, and
        // Back is hidden.
        if (fragment != null && fragment.isVisible()) {
            buttonNext.setVisibility(View.VISIBLE);
            buttonNext.setEnabled(true);
            buttonBack.setEnabled(true);
            buttonBack.setVisibility(View.INVISIBLE);
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(PickMediaFragment.class.getName());
            // On the pick step, Back stays visible but disabled and Next is hidden.
            if (fragment != null && fragment.isVisible()) {
                buttonNext.setVisibility(View.INVISIBLE);
                buttonNext.setEnabled(true);
                buttonBack.setEnabled(false);
                buttonBack.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLibrarySelected(int id) {
        // Library and template are mutually exclusive targets; the most recent selection sets the
        // upload type.
        uploadMediaItem.setLibraryId(id);
        uploadMediaItem.setUploadMediaToType(UploadMediaItem.UploadMediaToType.UploadMediaToLibrary);
        buttonNext.setEnabled(true);
    }

    @Override
    public void onTemplateSelected(int id) {
        uploadMediaItem.setTemplateId(id);
        uploadMediaItem.setUploadMediaToType(UploadMediaItem.UploadMediaToType.UploadMediaToTemplate);
        buttonNext.setEnabled(true);
    }

    @Override
    public void onAPIErrorOccurred(SavoError error) {
        // Only API and offline errors replace the content with a message pane; any other error
        // value leaves the view unchanged.
        if (error == SavoError.API_ERROR) {
            messageView.showMessage(getString(R.string.content_currently_unavailable), getString(R.string.try_again_later), R.drawable.error_icon_grey);
            showMessage();
        } else if (error == SavoError.OFFLINE_ERROR) {
            messageView.showMessage(getString(R.string.content_not_available_offline), getString(R.string.check_internet_connection), R.drawable.no_connection_default);
            showMessage();
        }
    }

    @Override
    public void noTemplateOrLibrarySelected() {
        // Clearing the selection blocks Next until a template or library is chosen again.
        buttonNext.setEnabled(false);
    }
}
