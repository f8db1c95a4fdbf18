/*
 * Lets the user pick a photo or video from the gallery or record one with the camera, then hands
 * the Uri to the host activity, which must implement OnUploadMediaFragmentInteractionListener.
 * Each click first checks the needed runtime permission. If granted, the matching intent starts;
 * otherwise the fragment either requests the permission or shows an alert that leads to app
 * settings. A granted permission replays the action. Results arrive in onActivityResult: gallery
 * picks send the returned Uri, and captures send capturedMediaUri. That Uri is created before the
 * camera starts and survives recreation through instance retention and saved state.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.NavigationUtil;

import java.io.File;

public class PickMediaFragment extends Fragment implements View.OnClickListener {

    /**
     * Each code serves both startActivityForResult and requestPermissions, so
     * onRequestPermissionsResult can resume the action that asked for the permission.
     */
    private static final int REQUEST_PICK_PHOTOS_FROM_GALARY = 10010;
    private static final int REQUEST_CAPTURE_FROM_CAMERA = 10011;
    private static final int REQUEST_CAPTURE_VIDEO_FROM_CAMERA = 10012;
    private static final int REQUEST_PICK_VIDEO_FROM_GALARY = 10013;

    /**
     * Appended to a millisecond timestamp to name capture files, e.g. 1234567890123 becomes
     * 1234567890123.jpg.
     */
    private static final String CAPTURED_IMAGE_EXTENTION = ".jpg";
    private static final String CAPTURED_VIDEO_EXTENTION = ".mp4";
    private static final String KEY_CAPTURED_MEDIA_URI = "captured_media_uri";

    /**
     * Set in onAttach and cleared in onDetach; the callers null-check it because a result can
     * arrive while the fragment is detached.
     */
    private OnUploadMediaFragmentInteractionListener uploadMediaFragmentInteractionListener;

    private Button buttonPickFromGallery;
    private Button buttonPickFromCamera;
    private Button buttonPickFromVideo;
    private Button buttonCaptureVideoFromCamera;

    /**
     * Output location given to the camera app; capture results are reported from this field, not
     * from the result intent, so it must outlive the camera activity.
     */
    private Uri capturedMediaUri;

    public PickMediaFragment() {
    }

    public static PickMediaFragment newInstance() {
        return new PickMediaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps capturedMediaUri across configuration changes; the bundle
        // restores it only when the field is still null, as in a fresh instance after the process
        // was killed.
        setRetainInstance(true);
        if (savedInstanceState != null && capturedMediaUri == null) {
            capturedMediaUri = savedInstanceState.getParcelable(KEY_CAPTURED_MEDIA_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CAPTURED_MEDIA_URI, capturedMediaUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_media, container, false);

        buttonPickFromCamera = (Button) view.findViewById(R.id.button_capture_photo_from_camera);
        buttonCaptureVideoFromCamera = (Button) view.findViewById(R.id.button_record_video_from_camera);
        buttonPickFromGallery = (Button) view.findViewById(R.id.button_pick_from_videos);
        buttonPickFromVideo = (Button) view.findViewById(R.id.button_pick_from_video);

        buttonPickFromCamera.setOnClickListener(this);
        buttonPickFromGallery.setOnClickListener(this);
        buttonPickFromVideo.setOnClickListener(this);
        buttonCaptureVideoFromCamera.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uploadMediaFragmentInteractionListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (activity instanceof OnUploadMediaFragmentInteractionListener) {
            uploadMediaFragmentInteractionListener = (OnUploadMediaFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnUploadMediaFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery results carry the chosen Uri in the intent data; cancelled or non-OK results are
        // ignored with no callback.
        if ((requestCode == REQUEST_PICK_PHOTOS_FROM_GALARY || requestCode == REQUEST_PICK_VIDEO_FROM_GALARY)
                && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            mediaPicked(selectedImage);
        } else if ((requestCode == REQUEST_CAPTURE_FROM_CAMERA ||
                requestCode == REQUEST_CAPTURE_VIDEO_FROM_CAMERA)
                && resultCode == Activity.RESULT_OK) {
            // Both capture codes lead here; captureVideo launches with
            // REQUEST_CAPTURE_FROM_CAMERA, so video captures take this path too.
            mediaCaptured();
        }
    }

    /**
     * TargetApi only silences lint's API-level checks for this method; it changes nothing at
     * runtime.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        // Each branch follows one pattern: if granted, start the action. If no rationale is due
        // (first ask, or "don't ask again" set), request the permission under the action's code.
        // If a rationale is due after an earlier denial, show the settings alert instead of asking
        // again.
        if (view == buttonPickFromGallery) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                pickFromPhotos();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTOS_FROM_GALARY);
            } else {
                showAlertForAppPermission(getString(R.string.gallery_permission_for_images_alert));
            }
        } else if (view == buttonPickFromVideo) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                pickFromVideos();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PICK_VIDEO_FROM_GALARY);
            } else {
                showAlertForAppPermission(getString(R.string.gallery_permission_for_video_alert));
            }
        } else if (view == buttonPickFromCamera) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAPTURE_FROM_CAMERA);
            } else {
                showAlertForAppPermission(getString(R.string.camera_permission_for_images_alert));
            }
        } else if (view == buttonCaptureVideoFromCamera) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                captureVideo();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAPTURE_VIDEO_FROM_CAMERA);
            } else {
                showAlertForAppPermission(getString(R.string.camera_permission_for_video_alert));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for exactly one permission, so only the first result is checked; a
        // denial or an empty result (interrupted request) does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTOS_FROM_GALARY:
                    pickFromPhotos();
                    break;
                case REQUEST_CAPTURE_FROM_CAMERA:
                    captureImage();
                    break;
                case REQUEST_CAPTURE_VIDEO_FROM_CAMERA:
                    captureVideo();
                    break;
                case REQUEST_PICK_VIDEO_FROM_GALARY:
                    pickFromVideos();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The negative button just dismisses the alert; the positive one sends the user to the app's
     * system settings to grant the permission there.
     */
    public void showAlertForAppPermission(String alertMsg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.permission_denied))
                .setInverseBackgroundForced(true)
                .setMessage(alertMsg)
                .setNegativeButton(getString(R.string.i_am_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.re_try), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NavigationUtil.openAppSettingsToModifyPermissions(getContext());
                    }
                })
                .show();
    }

    private void mediaPicked(Uri mediaUri) {
        if (uploadMediaFragmentInteractionListener != null) {
            uploadMediaFragmentInteractionListener.onMediaPicked(mediaUri);
        }
    }

    private void mediaCaptured() {
        if (uploadMediaFragmentInteractionListener != null) {
            uploadMediaFragmentInteractionListener.onMediaCaptured(capturedMediaUri);
        }
    }

    public void pickFromPhotos() {
        // ACTION_GET_CONTENT with a MIME wildcard lets any content-providing app return an image
        // Uri.
        Intent getPicIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(getPicIntent, REQUEST_PICK_PHOTOS_FROM_GALARY);
    }

    public void pickFromVideos() {
        Intent getVideoIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        startActivityForResult(getVideoIntent, REQUEST_PICK_VIDEO_FROM_GALARY);
    }

    public void captureImage() {
        // Names are unique only to the millisecond; two captures in the same millisecond would
        // share a file name.
        String uploadMediaFileName = System.currentTimeMillis() + CAPTURED_IMAGE_EXTENTION;
        // Stored before launch because the camera writes to EXTRA_OUTPUT, and mediaCaptured later
        // reports this field.
        capturedMediaUri = getUploadMediaUri(uploadMediaFileName);

        Intent cameraCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedMediaUri);
        startActivityForResult(cameraCaptureIntent, REQUEST_CAPTURE_FROM_CAMERA);
    }

    public void captureVideo() {
        String uploadMediaFileName = System.currentTimeMillis() + CAPTURED_VIDEO_EXTENTION;
        capturedMediaUri = getUploadMediaUri(uploadMediaFileName);

        Intent cameraCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        cameraCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedMediaUri);
        // Uses the photo-capture request code; onActivityResult and onRequestPermissionsResult
        // still reach mediaCaptured and captureImage accordingly for this code.
        startActivityForResult(cameraCaptureIntent, REQUEST_CAPTURE_FROM_CAMERA);
    }

    private Uri getUploadMediaUri(String uploadMediaFileName) {
        // FilePathUtil supplies a temporary upload path for the given name inside the app's
        // storage.
        File uploadMediaFile = new File(FilePathUtil.NewFilePathBuilder.
                getNewTemporarilyUploadMediaFile(getActivity(), uploadMediaFileName));

        // The authority must match a FileProvider declared by the app whose paths cover this file;
        // otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(getActivity(), "com.galladex.android.apps.mobile.fileprovider", uploadMediaFile);
    }
}
