/*
 * Radaee-backed implementation of the PDF viewer: it inflates a layout holding a PdfReader page
 * view, a ThumbnailView strip and a page-number label, and keeps them coordinated. openPdfFile
 * stores the path, mode and thumbnail flag and sets Radaee's globals. openDocument then closes any
 * previous document, opens the file, and either shows it, prompts for a password up to
 * PASSWORD_PROMPT_THRESHOLD times, or reports an error to the IPdfViewerListener. Reader callbacks
 * and thumbnail clicks keep mCurrentPageNumber in step with the reader, the thumbnail selection
 * and the label. The instance-state bundle lets the page, the prompt count and thumbnail
 * visibility survive recreation.
 */
package com.galladex.android.apps.mobile.ui.view.pdf.radee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.ui.view.ThumbnailView;
import com.galladex.android.apps.mobile.ui.view.pdf.AbstractPdfViewer;
import com.galladex.android.apps.mobile.ui.view.pdf.IPdfViewer;
import com.galladex.android.apps.mobile.ui.view.pdf.IPdfViewerListener;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;

public class RadaeePdfViewer extends AbstractPdfViewer implements IPdfViewer, PdfReader.PDFReaderListener,
    PDFViewThumb.PDFThumbListener, ThumbnailView.ThumbnailDataSource, ThumbnailView.OnThumbnailClickListener {

    /**************************** CONSTANTS ********************************************************/
    private static final int PASSWORD_PROMPT_THRESHOLD = 5;

    /**************************** GUI ELEMENTS *****************************************************/
    private PdfReader mPdfReader;
    private ThumbnailView mThumbnailView;
    private ViewGroup mLayoutThumbnailView;
    private TextView mTextViewCurrentPageNumber;

    /**************************** PROPERTIES *******************************************************/
    private IPdfViewerListener mPdfViewerListener;
    /**
     * Zero-based page index; openDocument also jumps to this page, so a value restored or set
     * before opening is honored.
     */
    private int mCurrentPageNumber;
    /**
     * Assigned only when a document opens successfully; 0 until then.
     */
    private int mPageCount;
    private boolean mIsThumbnailEnabled;
    private boolean mIsAnnotationEnabled = true;
    private boolean mIsThumbnailVisible = true;
    private String mFilePath;
    private PdfViewMode mViewMode;
    /**
     * Counts the dialogs shown; it is saved in instance state, so recreation does not reset the
     * limit.
     */
    private short mPasswordPromptCount;
    /**
     * Opened in openDocument and closed in close().
     */
    private Document mDocument;


    /******************************************* FACTORY METHODS ********************************/
    public static RadaeePdfViewer getRadaeePdfViewer(LayoutInflater inflater, ViewGroup viewGroup) {
        return (RadaeePdfViewer) inflater.inflate(
            R.layout.view_radaee_pdf_document_detail, viewGroup);
    }


    /*********************************************** CONSTRUCTORS *******************************/
    public RadaeePdfViewer(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public RadaeePdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public RadaeePdfViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadaeePdfViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    /********************************* SAVING INSTANCE STATE *************************************/
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state so onRestoreInstanceState can hand it back unchanged; the
        // keys written here must match the ones read there.
        bundle.putParcelable("SUPER_DATA", super.onSaveInstanceState());
        bundle.putShort("PASSWORD_PROMPT_COUNT", mPasswordPromptCount);
        bundle.putInt("CURRENT_PAGE_NUMBER", mCurrentPageNumber);
        bundle.putBoolean("IS_THUMBNAIL_VISIBLE", mIsThumbnailVisible);
        bundle.putString("FILE_PATH", mFilePath);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("SUPER_DATA"));
            mPasswordPromptCount = bundle.getShort("PASSWORD_PROMPT_COUNT");
            mCurrentPageNumber = bundle.getInt("CURRENT_PAGE_NUMBER");
            mIsThumbnailVisible = bundle.getBoolean("IS_THUMBNAIL_VISIBLE");
            String filePath = bundle.getString("FILE_PATH");
            // Reapplies the state only when the saved path matches the file already opened through
            // openPdfFile; otherwise the restored page and flags just wait for the next open.
            if(filePath != null && filePath.equals(mFilePath))
                restoreView();
        } else
            super.onRestoreInstanceState(state);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        // Inflates into this view itself, so the children below are found under it.
        inflate(getContext(), R.layout.view_radaee_pdf_viewer, this);
        mPdfReader = (PdfReader) findViewById(R.id.view_pdf_reader);
        mLayoutThumbnailView = (ViewGroup) findViewById(R.id.layout_thumbnail_view);
        mThumbnailView = (ThumbnailView) findViewById(R.id.view_pdf_thumbnail);
        mTextViewCurrentPageNumber = (TextView) findViewById(R.id.text_view_current_page_number);
    }

    @Override
    public boolean openPdfData(byte[] pdfData, PdfViewMode viewMode, boolean isThumbnailEnabled) {
        // Opening from bytes is not supported here and always returns false.
        return false;
    }

    @Override
    public boolean openPdfFile(String filepath, PdfViewMode viewMode, boolean isThumbnailEnabled) {
        // The fields are set before initPdfViewer because it reads mViewMode to choose Radaee's
        // default view.
        mFilePath = filepath;
        mIsThumbnailEnabled = isThumbnailEnabled;
        mViewMode = viewMode;
        initPdfViewer();
        openDocument(filepath, null);
        // Returns true even when the open fails; the outcome arrives through the listener.
        return true;
    }

    public void setPdfViewerListener(IPdfViewerListener pdfReaderController) {
        mPdfViewerListener = pdfReaderController;
    }

    @Override
    public int getCurrentPageNumber() {
        SLog.log(Log.DEBUG, "DEBUG::getCurrentPageNumber", "pageNumber " + mCurrentPageNumber);
        return mCurrentPageNumber;
    }

    @Override
    public void setCurrentPageNumber(int pageNumber) {
        mCurrentPageNumber = pageNumber;
        SLog.log(Log.DEBUG, "DEBUG::setCurrentPageNumber", "pageNumber " + pageNumber);
        // Clamps only past the end: page 12 with 10 pages becomes 9.
        if (mCurrentPageNumber > mPageCount - 1) {
            mCurrentPageNumber = mPageCount - 1;
        }
        mPdfReader.PDFGotoPage(mCurrentPageNumber);
    }

    @Override
    public Bitmap getThumbnailForPageNumber(int pageNumber) {
        return null;
    }

    @Override
    public Bitmap getFullScreenImageForPageNumber(int pageNumber) {
        return null;
    }

    @Override
    public void close() {
        if(mPdfReader != null) {
            // mPdfReader is nulled after closing, which is why openDocument looks the reader up
            // again.
            mPdfReader.PDFClose();
            mPdfReader = null;
        }
        if(mDocument != null && mDocument.IsOpened()) {
            mDocument.Close();
            mDocument = null;
        }
    }

    @Override
    public void setAnnotationEnabled(boolean isAnnotationEnabled) {
        mIsAnnotationEnabled = isAnnotationEnabled;
    }

    @Override
    public void setThumbnailViewVisibility(boolean isVisible) {
        mIsThumbnailVisible = isVisible;
        // Recorded so that restoreView can reapply it after recreation.
        if(mIsThumbnailVisible)
            mLayoutThumbnailView.setVisibility(VISIBLE);
        else
            mLayoutThumbnailView.setVisibility(GONE);
    }

    @Override
    public void OnPageModified(int index) {
        mThumbnailView.reload(index);
    }

    @Override
    public void OnPageChanged(int index) {
        mCurrentPageNumber = index;
        // With thumbnails disabled only the page number is tracked; the strip and the label stay
        // untouched.
        if(mIsThumbnailEnabled) {
            mThumbnailView.selectThumbnail(index);
            mTextViewCurrentPageNumber.setText(getPageText(index));
        }
    }

    @Override
    public void OnPageClicked(int index) {
        // A click from the thumb listener moves the reader to the clicked page.
        mCurrentPageNumber = index;
        mPdfReader.PDFGotoPage(mCurrentPageNumber);
    }

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
        SLog.log(Log.DEBUG, "DEBUG::RadaeePdfViewer", "OnAnnotClicked ");
        if(mIsAnnotationEnabled) {
            // Annotation actions run only while annotations are enabled; otherwise the click is
            // ignored.
            mPdfReader.PDFPerformAnnot();
        }
    }

    @Override
    public void OnOpenURI(String url) {
        SLog.log(Log.DEBUG, "DEBUG::RadaeePdfViewer", "OnOpenURI " + url);
        if(mPdfViewerListener != null)
            mPdfViewerListener.onLinkClicked(url);
    }

    @Override
    public void OnOpenJS(String script) {

    }

    @Override
    public void OnOpen3D(String photo_3d) {

    }

    @Override
    public void OnOpenAttachment(String file_attached) {

    }

    @Override
    public void OnOpenMovie(String video_link) {

    }

    @Override
    public void OnOpenSound(int[] data, String ext) {

    }

    @Override
    public void OnPageDisplayed(Canvas canvas, PDFVPage vpage) {

    }

    @Override
    public void OnPageRendered(int index) {

    }

    @Override
    public void OnSelectEnd(String text) {

    }

    @Override
    public void OnZoomEnd() {

    }

    @Override
    public void OnZoomStart() {

    }

    private void initPdfViewer() {
        // The password dialog is built on this context, so any context other than an Activity is
        // rejected up front.
        if(!(getContext() instanceof Activity))
            throw new IllegalStateException("This view should contain reference of an activity.");

        // Initializes the Radaee library for this context before any Document is opened.
        Global.Init((ContextWrapper) getContext(), 1, "Example Company Inc.", "licensee@mail.example",
                "YOUR_RADAEE_LICENSE_KEY");
        // Radaee's default view layout is global, so it reflects the mode of the most recent
        // openPdfFile call.
        Global.def_view = getPdfViewMode();
        Global.debug_mode = false;
        Global.selColor = 0;
    }

    private void openDocument(String filepath, String password) {
        // Releases any previous reader and document first, so a retry after a password prompt
        // starts with nothing open.
        close();
        //Validate the path
        File file = new File(filepath);
        if(!file.exists() && mPdfViewerListener != null) {
            mPdfViewerListener.onPdfError(SavoError.FILE_DOES_NOT_EXIST_ERROR);
            return;
        }

        // Looked up again because close() nulls mPdfReader; the thumbnail listeners are attached
        // again on each open.
        mPdfReader = (PdfReader) findViewById(R.id.view_pdf_reader);
        mThumbnailView = (ThumbnailView) findViewById(R.id.view_pdf_thumbnail);
        mThumbnailView.setOnThumbnailClickListener(this);
        mThumbnailView.setThumbnailDataSource(this);

        mDocument = new Document();
        int res = mDocument.Open(filepath, password);
        // 0: opened successfully, -1: password required or wrong
        if(res == 0) {
            mPageCount = mDocument.GetPageCount();
            // Shows the document, then moves to mCurrentPageNumber, which may be a restored page.
            mPdfReader.PDFOpen(mDocument, false, this);
            mPdfReader.PDFGotoPage(mCurrentPageNumber);
            if(mIsThumbnailEnabled) {
                mThumbnailView.reload();
                mThumbnailView.selectThumbnail(mCurrentPageNumber);
                mTextViewCurrentPageNumber.setText(getPageText(mCurrentPageNumber));
            } else {
                mLayoutThumbnailView.setVisibility(GONE);
            }

            if(mPdfViewerListener != null) {
                mPdfViewerListener.onPdfLoaded();
            }
        } else if(res == -1) {
            // A password is needed or the one given was wrong, so the user is asked again for the
            // same path.
            showPasswordDialog(filepath);
        } else if(mPdfViewerListener != null) {
            // Any other result code is reported as a generic PDF error.
            mPdfViewerListener.onPdfError(SavoError.PDF_ERROR);
        }
    }

    private void showPasswordDialog(final String filepath) {
        // The check runs before the increment, so exactly PASSWORD_PROMPT_THRESHOLD dialogs are
        // shown and the next -1 result reports the error.
        if(mPasswordPromptCount == PASSWORD_PROMPT_THRESHOLD) {
            if(mPdfViewerListener != null)
                mPdfViewerListener.onPdfError(SavoError.PDF_PASSWORD_INCORRECT_ERROR);
            return;
        }

        mPasswordPromptCount++;
        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText passwordText = new EditText(getContext());
        passwordText.setHint(resources.getString(R.string.pdf_enter_password_dialog_hint));
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Integer part of the density times 8: density 2.0 gives 16 px of padding on each side.
        int dp = (int)resources.getDisplayMetrics().density * 8;
        passwordText.setPadding(dp, dp, dp, dp);

        builder.setView(passwordText)
                .setTitle(resources.getString(R.string.pdf_enter_password_dialog_title))
                .setPositiveButton(resources.getString(R.string.dialog_botton_text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String password = passwordText.getText().toString();
                                // Retries the whole open with the typed password; Cancel only
                                // dismisses the dialog, leaving no document open and calling no
                                // listener.
                                openDocument(filepath, password);
                            }
                        }).setNegativeButton(resources.getString(R.string.dialog_button_text_cancel), null).create().show();
    }

    private void restoreView() {
        // mPdfReader is null after close(), so each step is guarded.
        if(mPdfReader != null) {
            mPdfReader.PDFGotoPage(mCurrentPageNumber);
        }

        if(mThumbnailView != null && mIsThumbnailEnabled) {
            mThumbnailView.selectThumbnail(mCurrentPageNumber);
            if(mIsThumbnailVisible) {
                mLayoutThumbnailView.setVisibility(VISIBLE);
            } else {
                mLayoutThumbnailView.setVisibility(GONE);
            }
        }
    }

    private String getPageText(int pageNumber) {
        // Converts the zero-based index to one-based for display: index 0 with 10 pages formats 1
        // and 10.
        return String.format(getResources().getString(R.string.current_page_text),
                pageNumber + 1, mPageCount);
    }

    // Maps the view mode to Radaee's view type: 0 vertical, 1 horizontal, 2 curl, 3 single page
    private int getPdfViewMode() {
        // VIEW_MODE_VER and a null mode both fall through to 0.
        int viewMode = 0;
        if(mViewMode != null) {
            switch (mViewMode) {
                case VIEW_MODE_CURL:
                    viewMode = 2;
                    break;
                case VIEW_MODE_HORZ:
                    viewMode = 1;
                    break;
                case VIEW_MODE_PAGE:
                    viewMode = 3;
                    break;
                default:
                    break;
            }
        }
        return viewMode;
    }

    @Override
    public void onThumbnailClicked(int position)
    {
        // Thumbnail positions are used directly as zero-based page indexes for the reader.
        mCurrentPageNumber = position;
        mPdfReader.PDFGotoPage(mCurrentPageNumber);
    }

    @Override
    public Bitmap getThumbnailBitmap(int position)
    {
        // The bitmap size comes from page 0's aspect ratio and the thumbnail_height dimension: a
        // 612 by 792 page with a 200 px height gives a 154 by 200 bitmap.
        float pageWidth = mDocument.GetPageWidth(0);
        float pageHeight = mDocument.GetPageHeight(0);
        float defaultPixel = getResources().getDimension(R.dimen.thumbnail_height);

        int actualWidth = (int) (defaultPixel * pageWidth / pageHeight);
        int actualHeight = (int) defaultPixel;

        Bitmap bmp = Bitmap.createBitmap(actualWidth, actualHeight , Bitmap.Config.RGB_565);
        bmp.eraseColor(Color.WHITE);
        Page page = mDocument.GetPage(position);
        float height = actualHeight;
        float width = actualWidth;
        // With those numbers heightScale is about 0.2525 and widthScale about 0.2516, so the width
        // scale wins and the page fits horizontally.
        float heightScale = height / pageHeight;
        float widthScale = width / pageWidth;
        // Uses the smaller scale so the page fits in the bitmap.
        float scale = heightScale;
        if(heightScale > widthScale) {
            scale = widthScale;
        }
        // The negative y scale flips PDF's bottom-up coordinates into the bitmap's top-down rows,
        // and the offsets center the scaled page; in the example the x offset is about 0 and the y
        // offset about 199.6.
        Matrix mat = new Matrix(scale, -scale, (width - pageWidth * scale) / 2.0f, (height + pageHeight * scale) / 2.0f);
        page.RenderToBmp(bmp, mat);
        // The native matrix and page are released right after rendering, and only the bitmap goes
        // back to the caller.
        mat.Destroy();
        page.Close();
        return bmp;
    }

    @Override
    public Drawable getPlaceholderDrawable(int placePosition)
    {
        return null;
    }

    @Override
    public String getThumbnailUrl(int position)
    {
        return null;
    }

    @Override
    public int getThumbnailCount() {
        // Reports 0 before a document is open and after close().
        if(mDocument != null) {
            return mDocument.GetPageCount();
        } else {
            return 0;
        }
    }

}
