/*
 * Shows an image document in the detail pane. After getContentView inflates the layout,
 * updateViews picks one source for the PreviewSlide. It prefers the fully downloaded local file,
 * then the server's full-size preview of page 0, and otherwise shows a no-preview message. The
 * image counts as a single page, so both page-boundary checks report true.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.provider.ContentUriUtil;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentPreviewType;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;

public class ImageDetailFragment extends DocumentDetailFragment {
    private PreviewSlide preview = null;

    @Override
    protected View getContentView(LayoutInflater inf, ViewGroup container) {
        View rootView = inf.inflate(R.layout.fragment_image_detail, container, false);
        // preview stays null until getContentView runs, so updateViews depends on the view having
        // been inflated first.
        preview = (PreviewSlide) rootView.findViewById(R.id.imagePreview);
        return rootView;
    }

    @Override
    protected void updateViews() {
        super.updateViews();

        if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
            // Items that belong to an asset kit get a content URI built from both the kit id and
            // the item id; standalone items use the item id alone.
            Uri fileUri = document.assetKitId != null ? ContentUriUtil.getFileUriForItemInsideKit(document.assetKitId, document.getId())
                    : ContentUriUtil.getFileUriForItem(document.getId());
            loadPreview(fileUri.toString());
        }
        else if (document.isPreviewPresent()) {
            // Page index 0 is requested because an image has only one page.
            loadPreview(document.getPreviewUrlForPageIndex(0, DocumentPreviewType.FULL));
        }
        else{
            savoMessageView.showMessage(getResources().getString(R.string.document_preview_unavailable), null, R.drawable.no_preview_blank);
            showView(DetailFragment.DetailViewType.DETAIL_MESSAGE_VIEW);
        }
    }

    private void loadPreview(String url) {
        preview.loadPreview(url);
    }

    public static ImageDetailFragment newInstance(Document document) {
        Bundle arguments = new Bundle();

        // The document is stored as a Serializable in the fragment arguments, which the framework
        // keeps with the fragment when it is re-created.
        arguments.putSerializable("Document", document);

        ImageDetailFragment imageFragment = new ImageDetailFragment();
        imageFragment.setArguments(arguments);

        return imageFragment;
    }

    @Override
    protected boolean isItemAtFirstPage() {
        // Returning true from both checks makes the one image both the first and the last page.
        return true;
    }

    @Override
    protected boolean isItemAtLastPage() {
        return true;
    }
}
