/*
 * Shows an asset's comments in a paged list and lets the user post a new one. onCreate reads the
 * asset, builds an empty Comments cache whose item list also backs the adapter, and starts the
 * first fetch through SavoAPICallManager. AssetCommentsTask fills that cache, and the endless
 * adapter requests further pages by raising comments.startPage while fewer items are held than
 * totalResults. A posted comment is inserted at the top at once and marked as posting;
 * PostCommentTask then either confirms it and raises the counts, or removes it again. The count
 * text and the ViewSwitcher choice between list and empty view are recomputed after each of these
 * changes.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.adapter.EndlessListAdapter;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.exception.ForbiddenException;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.Comment;
import com.galladex.android.apps.mobile.model.Comments;
import com.galladex.android.apps.mobile.model.Creator;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.view.listitems.CommentListItem;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

/**
 * Displays the comments fetched for an asset, or an empty view when the asset has none, and
 * lets the user post a new comment.
 */
public class AssetCommentsFragment extends Fragment implements AddCommentView.CommentListener {

  // XML Resource ids
  private final int[] IMAGE_RESOURCE_ID = {R.id.asset_icon};

  // View states
  private static final int COMMENTS_VIEW = 0;
  /**
   * Both values are child indexes passed to ViewSwitcher.setDisplayedChild.
   */
  private static final int NO_COMMENTS_VIEW = 1;

  // Reference to the asset object
  private Asset asset = null;
  // Cache to save comments already downloaded
  private Comments comments = null;

  // UI elements
  private ViewSwitcher viewSwitcher = null;
  private TextView commentsHeaderText = null;
  private ListView commentsListView = null;

  // API
  private ISavoAPIDataSource commentsApiDataSource = null;
  /**
   * Wraps the same list object as comments.Items, so any addition to or removal from the cache
   * shows up after notifyDataSetChanged.
   */
  private AssetCommentEndlessListAdapter commentsAdapter = null;

  private AddCommentView addCommentView = null;

  private ISavoAPIDataSource postCommentApiDataSource = null;
  /**
   * Holds one data source per comment posted, so onDestroy can stop each post still in flight.
   */
  private final LinkedList<ISavoAPIDataSource> postCommentApiDataSources =
  new LinkedList<ISavoAPIDataSource>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The asset must be supplied under "document". updateTitleView and both REST client builders
    // dereference it.
    asset = (Asset) getArguments().getSerializable("document");

    SavoApplication.getInstance().getCache();
    comments = new Comments();
    // Intialize a blank Comments object that will init the listView
    comments.Items = new LinkedList<Comment>();
    // The adapter is created here, before any view exists, so that onCreateView can attach it and
    // loadComments can fill the same list.
    commentsAdapter = new AssetCommentEndlessListAdapter(comments.Items);
    loadComments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_document_comments, container, false);

    viewSwitcher = (ViewSwitcher) view.findViewById(R.id.commentsViewSwitcher);
    commentsHeaderText = (TextView) view.findViewById(R.id.commentsHeaderText);
    commentsListView = (ListView) view.findViewById(R.id.commentsList);

    commentsListView.setAdapter(commentsAdapter);

    // The initial view comes from asset.CommentCount before any fetch returns, so a count of 0
    // starts on the empty view.
    if (asset != null && asset.CommentCount > 0) {
      viewSwitcher.setDisplayedChild(COMMENTS_VIEW);
    } else {
      viewSwitcher.setDisplayedChild(NO_COMMENTS_VIEW);
    }
    updateTitleView();

    addCommentView = (AddCommentView) view.findViewById(R.id.add_comment_view);
    addCommentView.setCommentListener(this);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancel pending API calls
    if (commentsApiDataSource != null) {
      SavoAPICallManager.getInstance().stopAPI(commentsApiDataSource);
    }
    // Every post started by this fragment is passed to stopAPI, as well as the comments fetch.
    for (ISavoAPIDataSource dataSource : postCommentApiDataSources) {
      SavoAPICallManager.getInstance().stopAPI(dataSource);
    }
  }

  @Override
  public void onCommentPosted(String content) {
    postComment(content);
  }

  /*----------------    UI Updates ---------------------*/

  /**
   * Displays the comment count, either in the title view of a SlidingOverlayActivity or in the
   * header text. Falls back to the asset's comment count while no comments are loaded.
   */
  private void updateTitleView() {
    // While nothing is loaded, the asset's own count is shown. Once items are held, the number
    // held locally is shown instead; for example, with 25 of 40 loaded it reads 25.
    int commentCount = 0;
    if (comments.Items.size() == 0) {
      commentCount = asset.CommentCount;
    } else {
      commentCount = comments.Items.size();
    }
    // Inside a SlidingOverlayActivity, a fresh title view is inflated on each call and handed to
    // the activity, and the in-fragment header is hidden. Otherwise the header uses the plural
    // resource, with the count as both the quantity and the format argument.
    if (getActivity() instanceof SlidingOverlayActivity) {
      View view = getActivity().getLayoutInflater().inflate(R.layout.view_title_image, null);
      TextView titleText = (TextView) view.findViewById(R.id.title_text);
      titleText.setText(getResources().getString(R.string.comments, commentCount));
      ImageView titleImage = (ImageView) view.findViewById(R.id.title_image);
      titleImage.setImageResource(R.drawable.comment_modal);
      ((SlidingOverlayActivity) getActivity()).setTitleView(view);
      commentsHeaderText.setVisibility(View.GONE);
    } else {
      commentsHeaderText.setText(getResources().getQuantityString(R.plurals.commentCountText,
      commentCount, commentCount));
    }
  }

  /*----------------    API Tasks and processing -------------------*/

  private void loadComments() {
    commentsApiDataSource = new AssetCommentsApiDataSource();
    SavoAPICallManager.getInstance().startAPI(commentsApiDataSource);
  }

  private RestClient getAssetCommentsRestClient() {
    RestClient restClient = RestClientFactory.getApiRestClient(asset.getCommentUrl());
    // Each page request asks for at most 25 comments.
    restClient.addParam("count", "25");
    // The first fetch asks for page 1; loadMoreData raises startPage before each later request.
    restClient.addParam("startPage", String.valueOf(Math.max(1, comments.startPage)));
    return restClient;
  }

  private RestClient getPostCommentRestClient(String commentBody) {
    RestClient restClient = RestClientFactory.getApiRestClient(asset.getCommentUrl(),
    SavoApplication.getInstance().getToken(), RestClient.RequestMethod.PUT);
    // Gson serializes the HTML body as a JSON string literal, so quotes inside it are escaped. The
    // request is a PUT that carries the user's token.
    restClient.setBody(new Gson().toJson(commentBody), "application/json");
    return restClient;
  }

  /*---------------------- Post a comment -------------------**/
  private void postComment(String content) {
    Comment comment = getComment(content);
    viewSwitcher.setDisplayedChild(COMMENTS_VIEW);
    // addFirst puts the new comment at the top. Because the adapter shares this list,
    // notifyDataSetChanged shows it before the server answers.
    comments.Items.addFirst(comment);
    commentsAdapter.notifyDataSetChanged();
    updateTitleView();
    Toast.makeText(getActivity(), getResources().getString(R.string.posting_comment),
    Toast.LENGTH_SHORT).show();

    IAnalyticsDataModel postCommentModel =
    AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT,
    AnalyticsEventActions.POSTING_A_COMMENT, null, 0L);
    AnalyticsServiceManager.getInstance().send(postCommentModel);
    
    // Each post gets its own data source and task, both holding this same Comment object, so the
    // later result acts on exactly this entry.
    postCommentApiDataSource = new PostCommnentApiDataSource(comment);
    postCommentApiDataSources.add(postCommentApiDataSource);
    SavoAPICallManager.getInstance().startAPI(postCommentApiDataSource);
  }

  private Comment getComment(String content) {
    Comment comment = new Comment();
    // Html.toHtml turns the plain text into HTML, escaping special characters and wrapping the
    // text in paragraph markup.
    comment.Body = Html.toHtml(new SpannedString(content));
    // The author details come from the user record stored in the local database.
    User loggedInUser =
    SavoDAODatabaseHelper.getDAOSavoDatabase(getActivity().getApplicationContext()).ReadUserDetails();
    Creator creator = new Creator();
    creator.DisplayName = loggedInUser.DisplayName;
    creator.Email = loggedInUser.Email;
    creator.Id = loggedInUser.Id;
    comment.Creator = creator;
    comment.CreatedDate = new Date();
    comment.ModifiedDate = comment.CreatedDate;
    // isPosting marks the comment as not yet confirmed. PostCommentTask clears it on success or
    // removes the comment on failure.
    comment.isPosting = true;
    comment.Id = 0;
    return comment;
  }

  /**
   * This API call fetches comments for this asset.
   */
  private class AssetCommentsApiDataSource implements ISavoAPIDataSource {

    @Override
    public RestClient getRestClient() {
      // Builds the client through the fragment, which reads comments.startPage at the moment this
      // is called.
      return getAssetCommentsRestClient();
    }

    @Override
    public Class getResponseClassType() {
      return Comments.class;
    }

    @Override
    public IProcessResponse getResponseHandler() {
      return new AssetCommentsTask();
    }

    @Override
    public boolean returnRawData() {
      return false;
    }
  }

  /**
   * This task implements actions to be taken on a successful fetch of comments.
   */
  private class AssetCommentsTask implements IProcessResponse<Comments> {

    @Override
    public void processResponse(Comments response) {
      // A null response or a total of 0 shows the empty view. Otherwise the items are appended and
      // the paging fields are copied. For example, a response with startPage 1, totalResults 40
      // and 25 items leaves 25 of 40 held, so the adapter can still load more and its next request
      // asks for page 2.
      if (response != null && response.totalResults > 0) {
        viewSwitcher.setDisplayedChild(COMMENTS_VIEW);
        asset.CommentCount = response.totalResults;
        if (comments != null) {
          comments.Items.addAll(response.Items);
          comments.itemsPerPage = response.itemsPerPage;
          comments.startPage = response.startPage;
          comments.totalResults = response.totalResults;
        }

        commentsAdapter.notifyDataSetChanged();
      } else {
        commentsHeaderText.setText(null);
        viewSwitcher.setDisplayedChild(NO_COMMENTS_VIEW);
      }
      updateTitleView();
    }

    @Override
    public void processException(Exception e) {
      // The empty view is shown only when the shared handler reports that it did not handle the
      // error.
      if (!SavoExceptionHandler.handleException(e)) {
        commentsHeaderText.setText(null);
        viewSwitcher.setDisplayedChild(NO_COMMENTS_VIEW);
      }
    }

    @Override
    public void onPreExecute() {
    }
  }

  /**
   * When a user scrolls through and but has not reached the last comment, this class performs
   * actions on a successful fetch of more comments.
   */
  private class CommentsPagingTask implements IProcessResponse<Comments> {

    @Override
    public void processResponse(Comments response) {
      // Only the items and the total are taken from a later page. startPage is not copied, so the
      // increment made in loadMoreData stays in effect.
      if (response != null && response.Items != null) {
        comments.Items.addAll(response.Items);
        comments.totalResults = response.totalResults;
      }
      commentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void processException(Exception e) {
      // A failed page steps startPage back, so the next load asks for it again.
      comments.startPage--;
      SavoExceptionHandler.handleException(e);
    }

    @Override
    public void onPreExecute() {
    }
  }

  /**
   * This list adapter displays the comments as a listView, and loads more comments while not all
   * of them have been fetched.
   */
  private class AssetCommentEndlessListAdapter extends EndlessListAdapter {

    /**
     * data is comments.Items, the same list the fragment's tasks modify.
     */
    public AssetCommentEndlessListAdapter(final Collection data) {
      super(data);
    }

    @Override
    protected void loadMoreData() {
      // With 25 of 40 held and startPage 1, startPage becomes 2 and page 2 is requested. When
      // every item is already held, nothing is requested.
      if (comments.Items.size() < comments.totalResults) {
        comments.startPage = comments.startPage + 1;
        ISavoAPIDataSource loadMoreCommentsDataSource = new ISavoAPIDataSource() {
          @Override
          public RestClient getRestClient() {
            return getAssetCommentsRestClient();
          }

          @Override
          public Class getResponseClassType() {
            return Comments.class;
          }

          @Override
          public IProcessResponse getResponseHandler() {
            return new CommentsPagingTask();
          }

          @Override
          public boolean returnRawData() {
            return false;
          }
        };
        SavoAPICallManager.getInstance().startAPI(loadMoreCommentsDataSource);
      }
    }

    @Override
    protected boolean canLoadMore() {
      // A null item list counts as loadable. Otherwise more can be loaded while fewer items are
      // held than totalResults.
      return (comments.Items == null || comments.Items.size() < comments.totalResults);
    }

    @Override
    protected int getContentViewType(int position) {
      // All rows share one content type, so any recycled view would be interchangeable.
      return 1;
    }

    @Override
    protected int getContentViewTypeCount() {
      return 1;
    }

    @Override
    protected View getContentView(int position, View convertView, ViewGroup parent) {
      Comment comment = (Comment) getItem(position);
      // A new CommentListItem is built for every row, and convertView is not reused.
      CommentListItem commentListItem = new CommentListItem(getActivity());
      commentListItem.configureForComment(comment);
      return commentListItem;
    }

    @Override
    protected Context getContext() {
      // Use the parent fragment's activity when this fragment is nested
      if (getParentFragment() == null) {
        return getActivity();
      }
      return getParentFragment().getActivity();
    }
  }

  /**
   * This API call posts a comment to the asset's comment URL.
   */
  private class PostCommnentApiDataSource implements ISavoAPIDataSource {

    /**
     * This is the same object that postComment inserted into comments.Items.
     */
    private Comment comment = null;

    public PostCommnentApiDataSource(Comment comment) {
      this.comment = comment;
    }

    @Override
    public RestClient getRestClient() {
      return getPostCommentRestClient(comment.Body);
    }

    @Override
    public Class getResponseClassType() {
      return String.class;
    }

    @Override
    public IProcessResponse getResponseHandler() {
      return new PostCommentTask(comment);
    }

    /**
     * The reply is delivered as a raw String; PostCommentTask ignores its content.
     */
    @Override
    public boolean returnRawData() {
      return true;
    }
  }

  /**
   * This task implements post comment processing.
   */
  private class PostCommentTask implements IProcessResponse<String> {

    private Comment comment;

    public PostCommentTask(final Comment comment) {
      this.comment = comment;
    }

    @Override
    public void processResponse(String response) {
      // Both totals are raised together with the locally added item, so the gap of unloaded
      // comments stays the same. For example, 25 held of 40 becomes 26 held of 41, which still
      // leaves 15 to page in.
      comment.isPosting = false;
      comments.totalResults++;
      asset.CommentCount++;
      commentsAdapter.notifyDataSetChanged();
      viewSwitcher.setDisplayedChild(COMMENTS_VIEW);
      updateTitleView();
    }

    @Override
    public void processException(Exception e) {
      // When the shared handler declines the error, the inserted comment is removed, and the view
      // is chosen by whether any items remain. A ForbiddenException gets the permission message;
      // every other error gets the general one.
      if (!SavoExceptionHandler.handleException(e)) {
        comments.Items.remove(comment);
        updateTitleView();
        if (comments.Items.size() > 0) {
          viewSwitcher.setDisplayedChild(COMMENTS_VIEW);
        } else {
          viewSwitcher.setDisplayedChild(NO_COMMENTS_VIEW);
        }
        commentsAdapter.notifyDataSetChanged();
        String errorMessage = "";
        if (e instanceof ForbiddenException) {
          errorMessage = getResources().getString(R.string.comment_permission_error);
        } else {
          errorMessage = getResources().getString(R.string.comment_error);
        }
        // The toast uses the application instance as its context, not the fragment's activity.
        Toast.makeText(SavoApplication.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
      }
    }

    @Override
    public void onPreExecute() {
    }
  }

  private void getCommentString() {
  }
}
