/*
 * Shows a picked photo or video with an editable title and an optional description before upload.
 * newInstance stores the display name and file path as arguments, and onCreate reads them back.
 * onViewCreated fills in the title and starts a background thread that builds a thumbnail and
 * hands it to the main thread. The edit button toggles title editing and tells the host activity
 * to disable its upload action while editing is on. getTitle and getDescription read the current
 * text of the fields, so they need the view to exist.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.provider.PreviewBitmapResizer;
import com.galladex.android.apps.mobile.util.SizeUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UpdatePickedMediaDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UpdatePickedMediaDetailsFragment extends Fragment implements View.OnClickListener {

    // region Private Constants
    private static final String EXTRA_NAME = "UpdatePickedMediaDetailsFragment:EXTRA_NAME";
    /**
     * Argument keys are prefixed with the class name to keep them distinct from other keys in the
     * arguments bundle.
     */
    private static final String EXTRA_FILE_PATH = "UpdatePickedMediaDetailsFragment:EXTRA_FILE_PATH";
    // endregion

    // region Fields
    private String name;
    private String filePath;
    private EditText editTextTitle;
    private EditText editTextDescription;
    private Button buttonEdit;
    private Button buttonAddDescription;
    private ImageView imageView;
    /**
     * True while the title field is enabled for editing; flipped on every press of the edit
     * button.
     */
    private boolean isEditing;
    private OnUploadMediaFragmentInteractionListener uploadMediaFragmentInteractionListener;
    // endregion

    public UpdatePickedMediaDetailsFragment() {
        // Required empty public constructor
    }

    // region Override Public
    public static UpdatePickedMediaDetailsFragment newInstance(String name, String uri) {
        // The second parameter is stored under EXTRA_FILE_PATH and later used as a local file path
        // for MIME detection and thumbnail decoding.
        UpdatePickedMediaDetailsFragment fragment = new UpdatePickedMediaDetailsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        args.putString(EXTRA_FILE_PATH, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, name and filePath stay null: the title is set to null text and
        // updateThumbnail loads nothing.
        if (args != null) {
            name = args.getString(EXTRA_NAME);
            filePath = args.getString(EXTRA_FILE_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_picked_media_deails, container, false);
        editTextTitle = (EditText) view.findViewById(R.id.edit_text_title);
        editTextDescription = (EditText) view.findViewById(R.id.edit_text_description);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        buttonEdit = (Button) view.findViewById(R.id.button_edit);
        buttonAddDescription = (Button) view.findViewById(R.id.button_add_description);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonEdit.setOnClickListener(this);
        buttonAddDescription.setOnClickListener(this);
        editTextTitle.setText(name);
        updateThumbnail();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uploadMediaFragmentInteractionListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnUploadMediaFragmentInteractionListener) {
            uploadMediaFragmentInteractionListener = (OnUploadMediaFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnUploadMediaFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == buttonEdit) {
            // The first press enables the title and relabels the button as done. The second press
            // disables the title and restores the rename label.
            if (!isEditing) {
                buttonEdit.setText(R.string.dialog_button_done);
                editTextTitle.setEnabled(true);
            } else {
                buttonEdit.setText(R.string.rename);
                editTextTitle.setEnabled(false);
            }
            isEditing = !isEditing;

            if (uploadMediaFragmentInteractionListener != null) {
                // Passes false while editing and true once editing ends, so the host can block
                // upload during a rename.
                uploadMediaFragmentInteractionListener.enableUploadAction(!isEditing);
            }
        } else if (view == buttonAddDescription) {
            // The description field is revealed once; the button is removed, so there is no way to
            // hide the field again.
            buttonAddDescription.setVisibility(View.GONE);
            editTextDescription.setVisibility(View.VISIBLE);
        }
    }

    public String getTitle() {
        return editTextTitle.getText().toString();
    }

    public String getDescription() {
        return editTextDescription.getText().toString();
    }

    private boolean isFileVideo() {
        // Takes the text after the last dot as the extension. A dot at index 0, or no dot at all
        // (-1), leaves the extension empty. For example, "/sdcard/clip.mp4" gives "mp4", which
        // MimeTypeMap maps to "video/mp4", so the file is treated as a video.
        int index = filePath.lastIndexOf('.');
        String extension = "";
        if (index > 0) {
            extension = filePath.substring(index + 1);
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Unknown or empty extensions give a null MIME type, and such files take the image path.
        return mimeType != null && mimeType.startsWith("video");
    }
    // endregion

    // region Private Methods
    private void updateThumbnail() {
        if (filePath != null) {
            // Decoding runs on a separate thread because reading and scaling the file can be slow.
            Thread loadThumbnailThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    Bitmap photoThumbnail = null;
                    if (isFileVideo()) {
                        // Videos use the platform's micro-kind thumbnail of the clip.
                        photoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    } else {
                        // Images are first decoded with sampling toward 80 units converted to
                        // pixels by SizeUtil, then scaled and center-cropped by extractThumbnail
                        // to an exact square of that size.
                        int targetDimension = SizeUtil.getSizeInPixels(80);
                        photoThumbnail = PreviewBitmapResizer.decodeSampledBitmap(filePath, targetDimension, targetDimension);
                        if (photoThumbnail != null) {
                            photoThumbnail = ThumbnailUtils.extractThumbnail(photoThumbnail, targetDimension, targetDimension);
                        }
                    }

                    if(photoThumbnail != null) {
                        final Bitmap thumbnailBitmap = photoThumbnail;
                        // The bitmap is delivered through a Handler on the main looper because the
                        // ImageView must only be changed on the UI thread. When decoding yields
                        // null, no message is sent and the image view is left as it was.
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                imageView.setImageBitmap(thumbnailBitmap);
                            }
                        };
                        handler.sendEmptyMessage(0);
                    }
                }
            };
            loadThumbnailThread.start();
        }
    }
    // endregion
}
