/*
 * Lets a downloaded item be opened in another installed app, after checking that the item's
 * compliance settings allow it. Both public methods lead into openItem and differ only in whether
 * the PDF-rendition content Uri is used. openItem then sends an analytics hit, picks the Uri that
 * matches the item's type, and fires an ACTION_VIEW intent. If the permission check fails, or no
 * app can resolve the intent, an OK-only message dialog is shown instead.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.provider.ContentUriUtil;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.util.AssetComplianceSettingHandler;

public class OpenInHandler {

    /**
     * Supplies resources, builds dialogs, resolves intents and starts activities, and is kept for
     * the handler's whole life.
     */
    private Context mContext;

    public OpenInHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Open the item in the file system with PDF type
     * 
     * @param item
     */
    public void openDownloadedItemAsPDF(IDownloadableItem item) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        // Passing true makes openItem use the getFileAsPdf* Uri builders and tag the intent with
        // the PDF MIME type.
        openItem(item, mimeType, true);
    }

    /**
     * Open the item in file system with the given type, using the content Uri for the file
     * 
     * @param item
     * @param mimeType
     */
    public void openDownloadedItem(IDownloadableItem item, String mimeType) {
        openItem(item, mimeType, false);
    }

    private void openItem(IDownloadableItem item, String mimeType, boolean openedAsPDF) {

        // The permission check runs first, so a refused item produces neither an analytics hit nor
        // a Uri.
        if (!isOpenInEnabled(item)) {
            showNoOpenInPermissionDialog();
            return;
        }

        // The hit is sent before the intent is resolved, so it is recorded even when no app can
        // open the file.
        IAnalyticsDataModel data = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.OPEN_IN,AnalyticsEventActions.UPLOADING_ASSET,null,0L);
    	AnalyticsServiceManager.getInstance().send(data);

        Uri uri = null;

        if (openedAsPDF) {
            // CustomizedDocument is tested before Document, so it always gets its own Uri builder
            // even if it is also a Document.
            if (item instanceof CustomizedDocument) {
                uri = ContentUriUtil.getFileAsPdfUriForCustomizedDocument(item.getId());
            } else if (item instanceof Document) {
                Document document = (Document) item;
                // A Document inside a kit needs the kit id in its Uri; for example assetKitId "K1"
                // and id "D9" give getFileAsPdfUriForItemInsideKit("K1", "D9").
                if (document.assetKitId != null) {
                    uri = ContentUriUtil.getFileAsPdfUriForItemInsideKit(document.assetKitId, item.getId());
                } else {
                    uri = ContentUriUtil.getFileAsPdfUriForItem(item.getId());
                }
            } else {
                uri = ContentUriUtil.getFileAsPdfUriForItem(item.getId());
            }
        } else {
            if (item instanceof CustomizedDocument) {
                uri = ContentUriUtil.getFileUriForCustomizedDocument(item.getId());
            } else if (item instanceof Document) {
                Document document = (Document) item;
                if (document.assetKitId != null) {
                    uri = ContentUriUtil.getFileUriForItemInsideKit(document.assetKitId, item.getId());
                } else {
                    uri = ContentUriUtil.getFileUriForItem(item.getId());
                }
            } else {
                uri = ContentUriUtil.getFileUriForItem(item.getId());
            }      
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // setFlags replaces any existing flags and addFlags then adds to them, so the intent
        // carries both. The read grant lets the receiving app read the content Uri, and NEW_TASK
        // allows starting from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Checking for a handler first avoids the ActivityNotFoundException that startActivity
		// throws when nothing matches.
		if (!IntentQueryHelper.isIntentHandlerAvailable(mContext, intent)) {
        	showNoApplicationPresentDialog();
        	return;
        }
		mContext.startActivity(intent);
    }

    /**
     * Only Document items can pass, and their answer comes from AssetComplianceSettingHandler;
     * every other IDownloadableItem returns false.
     */
    private boolean isOpenInEnabled(IDownloadableItem item) {

        if (item instanceof Document) {

            Document document = (Document) item;
            AssetComplianceSettingHandler complianceSettingHandler = new AssetComplianceSettingHandler(document);
            return complianceSettingHandler.canOpenAssetInDevice();
        }

        return false;

    }

    private void showNoOpenInPermissionDialog() {
        showMessageDialog(mContext.getResources().getString(R.string.no_open_in_permission_title),
                mContext.getResources().getString(R.string.no_open_in_permission_message));
    }

    private void showNoApplicationPresentDialog() {
        // The message is null here, so the dialog shows only the "app not found" title.
        showMessageDialog(mContext.getResources().getString(R.string.app_not_found), null);
    }

    /**
     * Builds and shows a dialog with one OK button that has no listener attached.
     */
    private void showMessageDialog(String title, String message) {
        SavoAlertDialogFragment.SavoDialogFragmentBuilder dialogFragmentBuilder = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(mContext);
        dialogFragmentBuilder.setTitle(title);
        dialogFragmentBuilder.setMessage(message);
        dialogFragmentBuilder.setPositiveButton(mContext.getResources()
                .getString(R.string.dialog_botton_text_ok), null);
        dialogFragmentBuilder.show();
    }
}
