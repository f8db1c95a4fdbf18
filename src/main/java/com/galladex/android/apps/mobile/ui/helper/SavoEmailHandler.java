/*
 * Builds and launches email intents for the signed-in user: an empty message to one address, a
 * link message with a formatted subject and body, or downloaded items as one or several attachment
 * streams. Each public method first confirms that an email handler exists, and most also check
 * send permission; when a check fails it shows a dialog and returns. It then branches on the
 * tenant's outbound email option. Under GoodForEnterprise the intent is pinned to the client
 * activity found by IntentQueryHelper, and attachment URIs get
 * appendRequiredQueryParametersForGood. Otherwise a system chooser or the in-app list dialog picks
 * the target. The only state held is the Context given at construction; the tenant option is
 * re-read from SiteSettingsHandler on each call.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.provider.ContentUriUtil;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.TenantOutBoundEmailOption;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.util.AssetComplianceSettingHandler;

import java.util.ArrayList;
import java.util.List;

public class SavoEmailHandler {
	private static final String DEFAULT_MIME_TYPE = "plain/text";
	/**
	 * Set on every attachment intent so that handlers accepting any application type resolve.
	 */
	private static final String DEFAULT_APP_MIME_TYPE = "application/*";
	private Context mContext;

	public SavoEmailHandler(Context context) {
		mContext = context;
	}

	/**
	 * Prefills only the recipient. Unlike the other send methods, it checks only that an email
	 * handler exists and does not consult DoNotAllowEmails.
	 */
	public void sendEmptyEmail(String userEmailId) {
		if (!isEmailApplicationPresent()) {
			showNoEmailApplicationPresentDialog();
			return;
		}
		Intent emailSendIntent = new Intent();
		emailSendIntent.setType(DEFAULT_MIME_TYPE);

		emailSendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { userEmailId });

		// On this branch the intent has no action and is started directly at the named class. If
		// no client activity is found, a toast is shown and nothing is sent; there is no fallback
		// to the chooser.
		if (getTenantOutBoundEmailOption() == TenantOutBoundEmailOption.GoodForEnterprise) {
			String goodEmailClientActivityName = IntentQueryHelper
					.getGoodClientActivityName(mContext);
			if (goodEmailClientActivityName == null) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.good_not_found), Toast.LENGTH_LONG)
						.show();
				return;

			}
			emailSendIntent.setClassName("com.good.android.gfe",
					goodEmailClientActivityName);
			mContext.startActivity(emailSendIntent);
		} else {
			// The action is set only on this branch, just before the system chooser wraps the
			// intent.
			emailSendIntent.setAction(Intent.ACTION_SEND);
			String chooserTitle = mContext.getResources().getString(
					R.string.choose_email_app);
			mContext.startActivity(Intent.createChooser(emailSendIntent,
					chooserTitle));
		}
	}

	/**
	 * Each null argument skips its part of the message. A null messageTitle means no body, and the
	 * signature is then ignored as well.
	 */
	@SuppressLint("InlinedApi")
	public void sendEmailAsLink(String userEmailId, String messageContent,
			String signature, String messageTitle) {
		if (!canMailOrDisplayMessageDialog()) {
			return;
		}
		// The user record supplies the tenant name for the subject and the display name for the
		// body.
		User user = SavoApplication.getInstance()
				.getDaoDataProvider().ReadUserDetails();
		Intent emailSendIntent = new Intent(Intent.ACTION_SEND);

		emailSendIntent.setData(Uri.parse("mailto:"));
		emailSendIntent.setType("text/plain");
		if (userEmailId != null) {
			emailSendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { userEmailId });
		}
		if (messageContent != null) {
			// For example, messageContent is the second format argument of R.string.email_sub,
			// after the tenant name.
			String formattedSubject = String.format(
					mContext.getString(R.string.email_sub), user.Tenant.Name,
					messageContent);
			emailSendIntent.putExtra(Intent.EXTRA_SUBJECT, formattedSubject);
		}
		if (messageTitle != null) {
			String messageBody = String.format(
					mContext.getString(R.string.email_body), user.DisplayName,
					messageTitle);
			if (signature != null) {
				// The signature is joined to the body with the platform line separator before HTML
				// conversion, so its markup is rendered too. Here the extra is the Spanned result,
				// while the branch without a signature passes a plain String.
				emailSendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBody + System.getProperty("line.separator") +
				      signature));
			} else {
				 
				emailSendIntent.putExtra(Intent.EXTRA_TEXT,
						String.valueOf(Html.fromHtml(messageBody)));
			}
		}

		String chooserTitle = mContext.getResources().getString(
				R.string.choose_email_app);

		// Here the intent keeps the ACTION_SEND given at construction, so the pinned client
		// receives a send action. This differs from sendEmptyEmail.
		if (getTenantOutBoundEmailOption() == TenantOutBoundEmailOption.GoodForEnterprise) {

			String goodEmailClientActivityName = IntentQueryHelper
					.getGoodClientActivityName(mContext);
			if (goodEmailClientActivityName != null) {

				emailSendIntent.setClassName("com.good.android.gfe",
						goodEmailClientActivityName);
				mContext.startActivity(emailSendIntent);

			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.good_not_found), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			mContext.startActivity(Intent.createChooser(emailSendIntent,
					chooserTitle));
		}
	}

	/**
	 * Picks a PDF rendition URI: the customized-document variant for CustomizedDocument, else the
	 * item variant. Kit membership is not considered here, unlike sendDownloadedItemAsAttachment.
	 */
	public void sendDownloadedItemAsPDFAttachment(IDownloadableItem item) {
		if (item == null) {
			return;
		}
		// Compliance settings are checked only when the item is a Document; other items pass
		// straight to the handler check.
		if (!canMailOrDisplayMessageDialog(item))
			return;
		Uri attachmentURI = null;
		if (item instanceof CustomizedDocument) {
			attachmentURI = ContentUriUtil
					.getFileAsPdfUriForCustomizedDocument(item.getId());
		} else {
			attachmentURI = ContentUriUtil.getFileAsPdfUriForItem(item.getId());
		}
		Intent sendDownloadsIntent = new Intent();
		sendDownloadsIntent.setAction(Intent.ACTION_SEND);
		sendDownloadsIntent.setType(DEFAULT_APP_MIME_TYPE);

		if (getTenantOutBoundEmailOption() == TenantOutBoundEmailOption.GoodForEnterprise) {
			String goodEmailClientActivityName = IntentQueryHelper
					.getGoodClientActivityName(mContext);
			if (goodEmailClientActivityName != null) {
				// The extra query parameters are appended only when the pinned client is used. On
				// the chooser path they are added later, and only if the user picks a matching
				// package.
				sendDownloadsIntent.putExtra(Intent.EXTRA_STREAM,
						ContentUriUtil
								.appendRequiredQueryParametersForGood(attachmentURI));
				sendDownloadsIntent.setClassName("com.good.android.gfe",
						goodEmailClientActivityName);
				mContext.startActivity(sendDownloadsIntent);
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.good_not_found), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			sendDownloadsIntent.putExtra(Intent.EXTRA_STREAM, attachmentURI);
			shareViaIntentChooser(sendDownloadsIntent);
		}
	}

	/**
	 * Resolves the file URI in order: CustomizedDocument uses its own URI, a Document with an
	 * assetKitId uses the inside-kit URI, and anything else uses the plain item URI.
	 */
	public void sendDownloadedItemAsAttachment(IDownloadableItem item) {
		if (item == null) {
			return;
		}
		if (!canMailOrDisplayMessageDialog(item))
			return;

		Uri attachmentURI = null;
		if (item instanceof CustomizedDocument) {
			attachmentURI = ContentUriUtil
					.getFileUriForCustomizedDocument(item.getId());
		} else if (item instanceof Document) {
			Document document = (Document) item;
			if (document.assetKitId != null) {
				attachmentURI = ContentUriUtil.getFileUriForItemInsideKit(
						document.assetKitId, item.getId());
			} else {
				attachmentURI = ContentUriUtil
						.getFileUriForItem(item.getId());
			}
		} else {
			attachmentURI = ContentUriUtil.getFileUriForItem(item.getId());
		}

		Intent sendDownloadsIntent = new Intent();
		sendDownloadsIntent.setAction(Intent.ACTION_SEND);
		sendDownloadsIntent.setType(DEFAULT_APP_MIME_TYPE);

		if (getTenantOutBoundEmailOption() == TenantOutBoundEmailOption.GoodForEnterprise) {
			String goodEmailClientActivityName = IntentQueryHelper
					.getGoodClientActivityName(mContext);
			if (goodEmailClientActivityName != null) {
				sendDownloadsIntent.putExtra(Intent.EXTRA_STREAM,
						ContentUriUtil
								.appendRequiredQueryParametersForGood(attachmentURI));
				sendDownloadsIntent.setClassName("com.good.android.gfe",
						goodEmailClientActivityName);
				mContext.startActivity(sendDownloadsIntent);
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.good_not_found), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			sendDownloadsIntent.putExtra(Intent.EXTRA_STREAM, attachmentURI);
			shareViaIntentChooser(sendDownloadsIntent);
		}
	}

	/**
	 * A null list returns at once. An empty list passes the permission check, because the loop has
	 * nothing to reject, and yields an intent with an empty stream list.
	 */
	public void sendDownloadedItemsAsAttachment(
			ArrayList<? extends IDownloadableItem> items) {
		if (items == null) {
			return;
		}
		if (!canMailOrDisplayMessageDialog(items))
			return;
		// The option is read once so that the per-URI decoration and the launch branch below stay
		// consistent.
		TenantOutBoundEmailOption emailOption = getTenantOutBoundEmailOption();
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (IDownloadableItem item : items) {
			Uri attachmentURI = null;
			if (item instanceof CustomizedDocument) {
				attachmentURI = ContentUriUtil
						.getFileUriForCustomizedDocument(item.getId());
			} else if (item instanceof Document) {
				Document document = (Document) item;
				if (document.assetKitId != null) {
					attachmentURI = ContentUriUtil.getFileUriForItemInsideKit(
							document.assetKitId, item.getId());
				} else {
					attachmentURI = ContentUriUtil
							.getFileUriForItem(item.getId());
				}
			} else {
				attachmentURI = ContentUriUtil.getFileUriForItem(item.getId());
			}
			// Unlike the single-item methods, the query parameters are appended while the list is
			// built, before launching.
			if (emailOption == TenantOutBoundEmailOption.GoodForEnterprise) {
				imageUris.add(ContentUriUtil
						.appendRequiredQueryParametersForGood(attachmentURI));
			} else {
				imageUris.add(attachmentURI);
			}
		}
		Intent sendDownloadsIntent = new Intent();
		sendDownloadsIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		sendDownloadsIntent.setType(DEFAULT_APP_MIME_TYPE);
		sendDownloadsIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				imageUris);

		if (emailOption == TenantOutBoundEmailOption.GoodForEnterprise) {
			String goodEmailClientActivityName = IntentQueryHelper
					.getGoodClientActivityName(mContext);
			if (goodEmailClientActivityName != null) {

				sendDownloadsIntent.setClassName("com.good.android.gfe",
						goodEmailClientActivityName);
				mContext.startActivity(sendDownloadsIntent);
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.good_not_found), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			shareViaIntentChooser(sendDownloadsIntent);
		}
	}

	/**
	 * Shows an in-app dialog listing every activity that resolves the intent, with its app label
	 * and icon. The captured intent is mutated in place when a row is tapped, so it must not be
	 * reused by callers afterwards.
	 */
	private void shareViaIntentChooser(final Intent intent) {
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> availableShareIntents = packageManager
				.queryIntentActivities(intent, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// list of app_name + icon
		String chooserTitle = mContext.getResources().getString(
				R.string.choose_email_app);
		builder.setTitle(chooserTitle);

		// The adapter uses an Activity's layout inflater, so this path requires the handler to
		// have been constructed with an Activity context.
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(
				(Activity) mContext, R.layout.view_intent_chooser_list_item,
				availableShareIntents.toArray());

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				ResolveInfo info = (ResolveInfo) adapter.getItem(item);
				// This is a substring test on the package name, so "com.good.android.gfe" matches,
				// and so does any other package containing "good".
				if (info.activityInfo.packageName.contains("good")) {
					// The stream extra is read in the form the action implies: a single Uri for
					// ACTION_SEND, a Uri list for ACTION_SEND_MULTIPLE.
					if (intent.getAction().equalsIgnoreCase(
							Intent.ACTION_SEND)) {
						Uri attachmentURI = (Uri) intent
								.getParcelableExtra(Intent.EXTRA_STREAM);
						if (attachmentURI != null) {
							attachmentURI = ContentUriUtil
									.appendRequiredQueryParametersForGood(attachmentURI);
							intent.putExtra(Intent.EXTRA_STREAM, attachmentURI);
						}

					} else if (intent.getAction().equalsIgnoreCase(
							Intent.ACTION_SEND_MULTIPLE)) {
						ArrayList<Uri> attachmentURIs = intent
								.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						// A missing or empty list is left untouched. Otherwise each URI is
						// decorated into a new list that replaces the extra.
						if (attachmentURIs != null && attachmentURIs.size() > 0) {
							ArrayList<Uri> finalList = new ArrayList<Uri>();
							for (Uri uri : attachmentURIs) {
								finalList
										.add(ContentUriUtil
												.appendRequiredQueryParametersForGood(uri));
							}
							intent.putParcelableArrayListExtra(
									Intent.EXTRA_STREAM, finalList);
						}
					}
				}
				// An explicit component ensures that only the tapped activity receives the intent.
				intent.setClassName(info.activityInfo.packageName,
						info.activityInfo.name);
				mContext.startActivity(intent);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A raw ArrayAdapter over ResolveInfo objects. Rows are built from each entry's application
	 * label and icon via the Activity's PackageManager.
	 */
	private class ShareIntentListAdapter extends ArrayAdapter {
		private Activity context;
		private Object[] items;
		private int layoutId;

		public ShareIntentListAdapter(Activity context, int layoutId,
				Object[] objects) {
			super(context, layoutId, objects);
			this.context = context;
			this.items = objects;
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflates a new row for every position without reusing convertView and without
			// attaching it to the parent.
			View view = inflater.inflate(layoutId, null);
			TextView title = (TextView) view
					.findViewById(R.id.list_item_title);
			title.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo
					.loadLabel(context.getPackageManager()).toString());
			ImageView icon = (ImageView) view
					.findViewById(R.id.list_item_icon);
			icon.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo
					.loadIcon(context.getPackageManager()));
			return view;
		}
	}

	private boolean isEmailApplicationPresent() {
		return IntentQueryHelper.isEmailIntentHandlerAvailable(mContext);
	}

	/**
	 * The tenant-level gate used by sendEmailAsLink. DoNotAllowEmails is tested before handler
	 * presence, so at most one dialog appears.
	 */
	private boolean canMailOrDisplayMessageDialog() {
		TenantOutBoundEmailOption emailOption = getTenantOutBoundEmailOption();
		if (emailOption == TenantOutBoundEmailOption.DoNotAllowEmails) {
			showNoEmailPermissionDialog();
			return false;
		}
		if (!isEmailApplicationPresent()) {
			showNoEmailApplicationPresentDialog();
			return false;
		}
		return true;
	}

	/**
	 * The item-level gate: only a Document's AssetComplianceSettingHandler can block it. Handler
	 * presence is then checked for every item, including non-documents.
	 */
	private boolean canMailOrDisplayMessageDialog(IDownloadableItem item) {
		if (item instanceof Document) {
			Document document = (Document) item;
			AssetComplianceSettingHandler complianceSettingHandler = new AssetComplianceSettingHandler(
					document);
			if (!complianceSettingHandler.canEmailAssetAsAttachment()) {
				showNoEmailPermissionDialog();
				return false;
			}
		}
		if (!isEmailApplicationPresent()) {
			showNoEmailApplicationPresentDialog();
			return false;
		}
		return true;
	}

	/**
	 * Stops at the first failing item, so at most one dialog is shown. An empty list returns true.
	 */
	private boolean canMailOrDisplayMessageDialog(
			ArrayList<? extends IDownloadableItem> items) {
		for (IDownloadableItem item : items) {
			if (!canMailOrDisplayMessageDialog(item))
				return false;
		}
		return true;
	}

	private void showNoEmailApplicationPresentDialog() {
		showMessageDialog(
				mContext.getResources().getString(R.string.choose_email_app),
				mContext.getResources().getString(R.string.email_app_not_found));
	}

	private void showNoEmailPermissionDialog() {
		showMessageDialog(
				mContext.getResources().getString(
						R.string.no_email_permission_title),
				mContext.getResources().getString(
						R.string.no_email_permission_message));

	}

	/**
	 * A plain informational dialog whose single OK button has no click action attached.
	 */
	private void showMessageDialog(String title, String message) {
		SavoAlertDialogFragment.SavoDialogFragmentBuilder dialogBuilder = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(
				mContext);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(mContext.getResources().getString(
				R.string.dialog_botton_text_ok), null);
		dialogBuilder.show();
	}

	/**
	 * Fetched from SiteSettingsHandler on each call and not cached, so a tenant setting change
	 * applies to the next send.
	 */
	private TenantOutBoundEmailOption getTenantOutBoundEmailOption() {
		return SiteSettingsHandler.getInstance(mContext).getTenant()
				.getOutBoundEmailSetting();
	}
}
