/*
 * Lets the user write a post and publish it to a chosen library. onCreate fills the author header,
 * shows the loading page of a ViewFlipper and requests the user's libraries. The response handler
 * fills two parallel lists, with a prompt row and a private library (Id 0) first, then shows the
 * content or the error page. Choosing a library enables the title, and a non-empty title enables
 * the body and Done. Done sends the post as HTML text through a second API call, whose handler
 * shows a completion page and reports a New Relic event.
 */
package com.galladex.android.apps.mobile.ui.createPost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Library;
import com.galladex.android.apps.mobile.model.LibraryResults;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.model.UserAvatarType;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.UserImageView;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity for creating a new post.
 * 
 */
public class CreatePostActivity extends SavoBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

	/**
	 * Indices of ViewFlipper children.
	 */
	private static final int INDEX_LOADING = 0, INDEX_CONTENT = 1, ERROR_VIEW = 2, INDEX_POST_COMPLETE = 3;

	// Views
	private ViewFlipper viewFlipper;
	private Button buttonCancel, buttonDone, buttonOpenDocument;
	private UserImageView imageViewCreatePostByUserIcon;
	private TextView textViewCreatePostBy, textViewCreatePostDate;
	private EditText editTextPostTitle;
	private EditText editTextPostBody;
	private Spinner spinnerLibrary;
	private SavoMessageView savoMessageView;

	/**
	 * Set only from a spinner position above 0, and createPost reads its Id.
	 */
	private Library selectedLibrary;
	private SavoError savoError;
	/**
	 * Spinner labels, where index 0 is the prompt, so libraryNames index i matches librariesOfUser
	 * index i-1.
	 */
	private ArrayList<String> libraryNames;
	private ArrayList<Library> librariesOfUser;
	private LibraryAdapter libraryAdapter;
	private Post createdPost;
	/**
	 * Recorded when the create request starts and used for the duration reported on success.
	 */
	private long postCreationStartTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_post);

		// Get the views from xml
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		buttonCancel = (Button) toolbar.findViewById(R.id.button_cancel);
		buttonDone = (Button) toolbar.findViewById(R.id.button_done);
		imageViewCreatePostByUserIcon = (UserImageView) findViewById(R.id.image_view_create_post_by_user_icon);
		textViewCreatePostBy = (TextView) findViewById(R.id.text_view_create_post_by);
		textViewCreatePostDate = (TextView) findViewById(R.id.text_view_create_post_date);
		editTextPostTitle = (EditText) findViewById(R.id.edit_text_post_title);
		editTextPostBody = (EditText) findViewById(R.id.edit_text_post_body);
		spinnerLibrary = (Spinner) findViewById(R.id.spinner_library);

		buttonOpenDocument = (Button) findViewById(R.id.button_open_document);
		savoMessageView = (SavoMessageView) findViewById(R.id.savo_message_view);

		// Collection and adapter for the Library Spinner
		libraryNames = new ArrayList<String>();
		librariesOfUser = new ArrayList<Library>();
		libraryAdapter = new LibraryAdapter(libraryNames);

		// Set the Listeners
		buttonCancel.setOnClickListener(this);
		buttonDone.setOnClickListener(this);
		spinnerLibrary.setAdapter(libraryAdapter);
		spinnerLibrary.setOnItemSelectedListener(this);
		editTextPostTitle.addTextChangedListener(this);

		buttonOpenDocument.setOnClickListener(this);

		// The inputs unlock step by step: a library choice enables the title, and title text
		// enables the body and Done.
		buttonDone.setEnabled(false);
		editTextPostTitle.setEnabled(false);
		editTextPostBody.setEnabled(false);

		setUserDetails();

		// The loading page stays until LibraryResponseHandler calls updateView.
		showLoading();
		getLibraryData();
	}

	@Override
	public void onClick(View v) {
		if (v == buttonCancel) {
			finish();
		} else if (v == buttonDone) {
			// Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Both buttons stay disabled while the request runs, and the loading page covers the
			// form.
			buttonCancel.setEnabled(false);
			buttonDone.setEnabled(false);
			createPost();
			showLoading();
		}
		// After a post is created, this button opens it full screen; either way the activity then
		// finishes.
		if (v == buttonOpenDocument) {
			if (createdPost != null) {
				Intent intent = new Intent(SavoApplication.getInstance(), AuxiliaryFullScreenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("savoItem", createdPost);
				intent.putExtra("fullScreenActivityBundle", bundle);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the prompt row: it disables all inputs but leaves selectedLibrary
		// unchanged.
		if (position == 0) {
			buttonDone.setEnabled(false);
			editTextPostBody.setEnabled(false);
			editTextPostTitle.setEnabled(false);
		} else if (parent == spinnerLibrary) {
			if (!librariesOfUser.isEmpty() && librariesOfUser != null) {
				// Offsets by one for the prompt, so position 1 selects the private library at
				// index 0.
				selectedLibrary = librariesOfUser.get(position - 1);
				editTextPostTitle.setEnabled(true);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs only for the title field, the one field this watcher is attached to.
		if (s.length() == 0) {
			buttonDone.setEnabled(false);
			editTextPostBody.setEnabled(false);
		} else {
			buttonDone.setEnabled(true);
			editTextPostBody.setEnabled(true);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Display the loading view.
	 */
	private void showLoading() {
		viewFlipper.setDisplayedChild(INDEX_LOADING);
	}

	/**
	 * Display the content view.
	 */
	private void showContent() {
		viewFlipper.setDisplayedChild(INDEX_CONTENT);
	}

	/**
	 * Display the error view.
	 */
	private void showErrorView() {
		viewFlipper.setDisplayedChild(ERROR_VIEW);
	}

	/**
	 * Display the create post complete view.
	 */
	private void showCreatePostCompleteView() {
		viewFlipper.setDisplayedChild(INDEX_POST_COMPLETE);
	}

	/**
	 * Show the details of logged in user on the top of Create new post window.
	 */
	private void setUserDetails() {
		User user = SavoApplication.getInstance().getDaoDataProvider().ReadUserDetails();
		// load the user icon
		if (imageViewCreatePostByUserIcon != null) {
			imageViewCreatePostByUserIcon.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = User.getAvatarUrl(SavoApplication.getInstance().getToken(), user.Id, UserAvatarType.THUMBNAIL);
			imageViewCreatePostByUserIcon.loadImageForUrl(url);
		}

		// Load the user name
		if (textViewCreatePostBy != null) {
			textViewCreatePostBy.setText(user.DisplayName);
		}

		String pattern = DateUtils.getSystemFormattedDateString(new Date());

		textViewCreatePostDate.setText(pattern);
	}

	/**
	 * Update UI widget after the data load(Success or Error).
	 */
	private void updateView() {
		showContent();
		// Refreshes the spinner so it shows the names added by the response handler.
		libraryAdapter.notifyDataSetChanged();
		if (savoError != null) {
			// processException sets OFFLINE_ERROR for socket and unknown-host exceptions and
			// API_ERROR for the rest.
			if (savoError == SavoError.API_ERROR) {
				savoMessageView.showMessage(getString(R.string.content_currently_unavailable), getString(R.string.try_again_later), R.drawable.error_icon_grey);
			} else if (savoError == SavoError.OFFLINE_ERROR) {
				savoMessageView.showMessage(getString(R.string.content_not_available_offline), getString(R.string.check_internet_connection), R.drawable.no_connection_default);
			}
			showErrorView();
		} else {
			showContent();
		}
	}

	/**
	 * Async request to fetch Library data from Savo
	 */
	private void getLibraryData() {
		// API Source
		ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {

			@Override
			public RestClient getRestClient() {
				// Create the RestClient
				RestClient restClient = RestClientFactory.getApiRestClient("libraries");
				// A count of 10000 asks for the libraries in a single response.
				restClient.addParam("count", "10000");
				return restClient;
			}

			@Override
			public Class getResponseClassType() {
				return LibraryResults.class;
			}

			@Override
			public IProcessResponse getResponseHandler() {
				return new LibraryResponseHandler();
			}

			@Override
			public boolean returnRawData() {
				return false;
			}
		};

		// Send this to background for processing
		SavoAPICallManager.getInstance().startAPI(dataSource);
	}

	/**
	 * Async request to create a Post.
	 */
	private void createPost() {
		String postTitle = editTextPostTitle.getText().toString();
		// Newlines become <br> and the text is wrapped in html tags, so "a\nb" becomes
		// "<html>a<br>b</html>".
		String postBody = editTextPostBody.getText().toString().replaceAll("\n", "<br>");
		// Add the HTML tag as required by API
		postBody = "<html>" + postBody + "</html>";

		CreatePostAPIDataSource createPostsource = new CreatePostAPIDataSource(postTitle, selectedLibrary.Id, postBody);
		SavoAPICallManager.getInstance().startAPI(createPostsource);
	}

	/**
	 * Responsible for creating an async request.
	 * 
	 */
	private class CreatePostAPIDataSource implements ISavoAPIDataSource {
		String title, libraryId, body;

		public CreatePostAPIDataSource(String title, int libraryId, String body) {
			this.title = title;
			// The private library's Id 0 is sent as "0".
			this.libraryId = Integer.toString(libraryId);
			this.body = body;
		}

		@Override
		public RestClient getRestClient() {
			RestClient restClient = RestClientFactory.getApiRestClient("posts", SavoApplication.getInstance().getToken(), RestClient.RequestMethod.POST);
			// The title is URI-encoded; libraryId is sent as it is.
			restClient.addParam("title", Uri.encode(title));
			restClient.addParam("libraryId", libraryId);

			// The HTML body is sent as "text/plain"
			restClient.setBody(body, "text/plain");
			return restClient;
		}

		@Override
		public Class getResponseClassType() {
			return Post.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new CreatePostResponseHandler();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}

	/**
	 * Adapter class for the library spinner.
	 * 
	 */
	private class LibraryAdapter extends BaseAdapter {

		private ArrayList<String> mlibraryOption = null;

		public LibraryAdapter(ArrayList<String> arrLibrary) {
			mlibraryOption = arrLibrary;
		}

		@Override
		public int getCount() {
			return mlibraryOption.size();
		}

		@Override
		public Object getItem(int position) {
			return mlibraryOption.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the activity works from positions only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses convertView when it is given, and draws position 0 in the disabled color as
			// the prompt.
			TextView textView = convertView == null ? (TextView) View.inflate(getApplicationContext(), R.layout.view_library_or_template_item, null) : (TextView) convertView;
			if (position == 0) {
				textView.setText(libraryNames.get(position));
				textView.setTextColor(getResources().getColor(R.color.title_text_color_disabled));
			} else {
				textView.setText(librariesOfUser.get(position - 1).Name);
				textView.setTextColor(getResources().getColor(R.color.title_text_color));
			}
			return textView;
		}
	}

	/**
	 * Handles the library request response.
	 * 
	 */
	private class LibraryResponseHandler implements IProcessResponse<LibraryResults> {

		@Override
		public void onPreExecute() {
			// Runs before the request, so both lists start with these entries ahead of any server
			// libraries.
			libraryNames.add(getResources().getString(R.string.select_a_library));

			Library privateLibrary = new Library();
			privateLibrary.Name = getResources().getString(R.string.private_library);
			privateLibrary.Id = 0;
			librariesOfUser.add(privateLibrary);

			libraryNames.add(privateLibrary.Name);
		}

		@Override
		public void processResponse(LibraryResults response) {
			if (response != null && response.Items != null) {
				for (Library library : response.Items) {
					// Only libraries with CanPublishAssets are added, and both lists are extended
					// together so they stay aligned.
					if (library.Permissions.CanPublishAssets) {
						librariesOfUser.add(library);
						libraryNames.add(library.Name);
					}
				}
			}
			updateView();
		}

		@Override
		public void processException(Exception e) {
			// When the shared handler deals with the exception, savoError stays unset and
			// updateView shows the content page.
			if (!SavoExceptionHandler.handleException(e)) {
				savoError = SavoError.API_ERROR;

				if (e instanceof SocketException || e instanceof UnknownHostException) {
					savoError = SavoError.OFFLINE_ERROR;
				}
			}
			updateView();
		}
	}

	/**
	 * Handles the createPost request response.
	 * 
	 */
	private class CreatePostResponseHandler implements IProcessResponse<Post> {

		@Override
		public void onPreExecute() {
			postCreationStartTime = System.currentTimeMillis();
		}

		@Override
		public void processResponse(Post post) {
			// A null post leaves the view and buttons unchanged.
			if (post != null) {
				createdPost = post;
				buttonDone.setEnabled(false);
				buttonCancel.setEnabled(true);
				buttonCancel.setText(getString(R.string.btnClose));
				showCreatePostCompleteView();
				sendCreatePostNewRelicEvent(true, null);
			}
		}

		@Override
		public void processException(Exception e) {
			// Only network exceptions show a toast and return to the form with Done enabled again;
			// other unhandled errors leave the loading page with Cancel enabled.
			if (!SavoExceptionHandler.handleException(e)) {
				sendCreatePostNewRelicEvent(false, e.getMessage());
				buttonDone.setEnabled(false);
				buttonCancel.setEnabled(true);
				savoError = SavoError.API_ERROR;
				if (e instanceof SocketException || e instanceof UnknownHostException) {
					savoError = SavoError.OFFLINE_ERROR;
					Toast.makeText(CreatePostActivity.this, String.format(getString(R.string.create_post_with_error), getString(R.string.error_unexpected)), Toast.LENGTH_LONG).show();
					showContent();
					buttonDone.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Send a New Relic event for actions related to creating a post.
	 * 
	 * @param success
	 *            Was the action successful?
	 * @param failureReason
	 *            If the action was a failure then the reason why
	 */
	protected void sendCreatePostNewRelicEvent(boolean success, String failureReason) {
		// On success the default attributes gain assetId, libraryId and duration; on failure they
		// gain failureReason; "success" is added in both cases.
		HashMap<String, Object> attributes = NewRelicManager.getDefaultAttributes(this);

		if (success) {
			if (createdPost != null) {
				attributes.put("assetId", createdPost.Id);
				if (createdPost.Library != null) {
					attributes.put("libraryId", createdPost.Library.Id);
				}
				long finishTime = System.currentTimeMillis();
				// Integer division gives whole seconds, so 2500 ms becomes 2.
				long removalTime = (finishTime - postCreationStartTime) / 1000;
				attributes.put("durationInSeconds", removalTime);
			}
		} else {
			if (failureReason != null) {
				attributes.put("failureReason", failureReason);
			}
		}

		attributes.put("success", success);
		NewRelicManager.trackEvent(NewRelicEvent.CREATE_POST, attributes);
	}
}
