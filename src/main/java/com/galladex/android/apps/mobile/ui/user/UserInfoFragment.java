/*
 * Shows one user's profile as a table of labelled rows, from the User passed in the "User"
 * argument. onCreate reads that user, and onCreateView inflates the layout and has populateView
 * add seven rows through getTableRow. Each row gets a click action picked by its ActionCode and by
 * device features, coloured as a link when active. The listeners read the tapped text to open the
 * dialer or a map, while the email listener uses the user's Email field.
 */
package com.galladex.android.apps.mobile.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.model.UserProfile;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;

public class UserInfoFragment extends Fragment {

	private View contentView = null;
	private TableLayout tableLayout = null;
	private User user = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve user info passed as a bundle.
		Bundle bundle = getArguments();
		// The user may be null, and populateView then adds no rows.
		user = (User)bundle.getSerializable("User");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_user_info, container, false);

		init();

		return contentView;
	}

	private void init(){
		tableLayout = (TableLayout) contentView.findViewById(R.id.tableLayout);
		populateView();
	}

	private void populateView(){
		// Rows are added only when both the user and the profile exist; the order of the addView
		// calls is the order on screen.
		if(user != null && user.UserProfile != null){
			UserProfile profile = user.UserProfile;

			// Add rows to the table.
			tableLayout.addView(getTableRow(R.string.user_work, profile.WorkPhone, ActionCode.ACTION_CALL));
			tableLayout.addView(getTableRow(R.string.user_mobile, profile.MobilePhone, ActionCode.ACTION_CALL));
			tableLayout.addView(getTableRow(R.string.user_home, profile.HomePhone, ActionCode.ACTION_CALL));
			tableLayout.addView(getTableRow(R.string.user_address, user.getAddressString(), ActionCode.ACTION_MAP));
			// ACTION_NONE rows only display their value, with no listener.
			tableLayout.addView(getTableRow(R.string.user_company, profile.Company, ActionCode.ACTION_NONE));
			tableLayout.addView(getTableRow(R.string.user_department, profile.Department, ActionCode.ACTION_NONE));
			tableLayout.addView(getTableRow(R.string.user_division, profile.Division, ActionCode.ACTION_NONE));
		}
	}

	private View getTableRow(int fieldStringResId, String fieldValue, ActionCode actionCode){

		// Populate row with the data.
		LayoutInflater inflater = (LayoutInflater)SavoApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root, so the row is attached only when populateView adds it to the
		// table.
		View tableRow = inflater.inflate(R.layout.user_info_table_row, null);
		TextView fieldLabel = (TextView)tableRow.findViewById(R.id.field_label);
		TextView field_value = (TextView)tableRow.findViewById(R.id.field_value);

		fieldLabel.setText(SavoApplication.getInstance().getResources().getString(fieldStringResId));
		// The value is shown even when null or empty, but only a non-empty value gets an action.
		field_value.setText(fieldValue);

		if(fieldValue != null && fieldValue.isEmpty()==false){
			switch (actionCode) {
				case ACTION_CALL:
					// Phone rows become links only on devices with telephony; elsewhere they stay
					// plain text.
					if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
						field_value.setTextColor(SavoApplication.getInstance().getResources().getColor(R.color.link_color));
						field_value.setOnClickListener(phoneNumberClickedListener);
					}
					break;
				case ACTION_VOICE_VIDEO_CALL:
					// Add a listener for dialing feature.
					if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
						field_value.setTextColor(SavoApplication.getInstance().getResources().getColor(R.color.link_color));
						field_value.setOnClickListener(phoneNumberClickedListener);
					}
					
					// Add a listener for video call.
					if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
						ImageView field_icon = (ImageView)tableRow.findViewById(R.id.field_icon);
						field_icon.setVisibility(View.VISIBLE);
						field_icon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
					break;
				case ACTION_MAIL:
					// Add a listener for email feature.
					field_value.setTextColor(SavoApplication.getInstance().getResources().getColor(R.color.link_color));
					field_value.setOnClickListener(emailIdClickedListener);
					break;
				case ACTION_MAP:
					// The address row becomes a link that opens a map for the shown text.
					field_value.setTextColor(SavoApplication.getInstance().getResources().getColor(R.color.link_color));
					field_value.setOnClickListener(addressClickedListener);
					break;
				default:
					break;
			}
		}
		
		return tableRow;
	}

	// --- Phone number Click Listener --- //
	private View.OnClickListener phoneNumberClickedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The number is read from the tapped view, so it is whatever getTableRow set there;
			// ACTION_DIAL opens the dialer with it prefilled rather than placing the call.
			String phoneNumber = ((TextView)v).getText().toString();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format(getResources().getString(R.string.phoneCallUrl), phoneNumber)));
			startActivity(intent);
		}
	};

	// --- Email ID Click Listener --- //
	private View.OnClickListener emailIdClickedListener = new View.OnClickListener() {
		public void onClick(View v) {
			SavoEmailHandler emailHandler = new SavoEmailHandler(getActivity());
			// Mails the user's Email field, not the tapped view's text.
			emailHandler.sendEmptyEmail(user.Email);
		}
	};

	// --- Address Click Listener --- //
	private View.OnClickListener addressClickedListener = new View.OnClickListener() {
		public void onClick(View v) {
			String address = ((TextView)v).getText().toString();
			// The address is URI-encoded before it goes into the locationUrl format, so spaces and
			// commas don't break the URI.
			Uri aUri = Uri.parse(String.format(getResources().getString(R.string.locationUrl), Uri.encode(address)));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(aUri);
			// The intent starts only if some app can handle it, which avoids an
			// ActivityNotFoundException when no map app is present.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {		
				startActivity(intent);
			}
		};
	};
}
