/*
 * Lets the user pick either a mobile template or a publishable library from two spinners, and
 * reports the choice to the host activity through ITemplateLibraryFragmentListner. onCreate starts
 * two API requests and counts them in apiInProgressCount. Each response handler fills a pair of
 * parallel lists (display names and model objects), decrements the count and calls updateView.
 * When the count reaches zero, updateView either forwards a recorded SavoError to the listener or
 * reveals the selection UI for whichever mode, template or library, was last active. The name
 * lists carry a prompt entry at index 0, so spinner position p maps to object p - 1.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Library;
import com.galladex.android.apps.mobile.model.LibraryResults;
import com.galladex.android.apps.mobile.model.Template;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TemplateLibrarySelectionFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    // region Fields
    private RelativeLayout templateLibraryView;
    private RelativeLayout noTemplateView;
    private Button buttonLibrary;
    private View viewLibraryBottom;
    private Spinner librarySpinner;
    private Button buttonTemplate;
    private View viewTemplateBottom;
    private Spinner templateSpinner;
    private ProgressBar progressbar;

    /**
     * Set by whichever request fails without being handled by SavoExceptionHandler. A later
     * failure overwrites an earlier one, and updateView reports it only once both requests have
     * finished.
     */
    private SavoError savoError;

    /**
     * Number of API requests started but not yet answered. getLibraryData and getTemplaeData each
     * add one and every handler callback removes one, so it runs 0 → 2 → 1 → 0, and the loading
     * state ends only at zero.
     */
    private int apiInProgressCount;
    /**
     * True for template mode and false for library mode; updateView uses it to restore the active
     * mode when loading completes or the view is rebuilt.
     */
    private boolean isTemplatetSelected;

    /**
     * Spinner labels: index 0 is the select-a-library prompt, followed by one name per entry of
     * librariesOfUser in the same order.
     */
    private ArrayList<String> libraryNames;
    /**
     * Selectable libraries. Index 0 is the private library added in onPreExecute, so library i
     * appears at spinner position i + 1.
     */
    private ArrayList<Library> librariesOfUser;
    private LibraryAdapter libraryAdapter;
    /**
     * Spinner labels for templates: the prompt at index 0, then one name per entry of
     * templatesOfUsers.
     */
    private ArrayList<String> templateNames;
    private ArrayList<Template> templatesOfUsers;
    private TemplateAdapter templateAdapter;
    /**
     * The attached host activity. It is null between onDetach and the next onAttach, which
     * updateView checks before reporting errors.
     */
    private ITemplateLibraryFragmentListner iTemplateLibraryFragmentListner;
    // endregion

    public static TemplateLibrarySelectionFragment newInstance() {
        TemplateLibrarySelectionFragment fragment = new TemplateLibrarySelectionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fetched lists and the in-progress count across
        // configuration changes. onCreate and the two requests are therefore not repeated when the
        // activity is recreated; only the view is rebuilt.
        this.setRetainInstance(true);
        isTemplatetSelected = true;

        libraryNames = new ArrayList<>();
        librariesOfUser = new ArrayList<>();
        // The adapters wrap the same list objects the handlers fill, so adding to those lists and
        // calling notifyDataSetChanged is enough to refresh the spinners.
        libraryAdapter = new LibraryAdapter(libraryNames);

        templateNames = new ArrayList<>();
        templatesOfUsers = new ArrayList<>();
        templateAdapter = new TemplateAdapter(templateNames);

        // Both requests start here, before any view exists. Their handlers later touch the views
        // through updateView.
        getLibraryData();
        getTemplaeData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_template_library_selection, container, false);

        progressbar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
        librarySpinner = (Spinner) view.findViewById(R.id.library_spinner);
        viewTemplateBottom = view.findViewById(R.id.view_template_bottom);
        viewLibraryBottom = view.findViewById(R.id.view_library_bottom);
        buttonLibrary = (Button) view.findViewById(R.id.button_library);
        templateSpinner = (Spinner) view.findViewById(R.id.template_spinner);
        buttonTemplate = (Button) view.findViewById(R.id.button_template);
        templateLibraryView = (RelativeLayout) view.findViewById(R.id.template_library_view);
        noTemplateView = (RelativeLayout) view.findViewById(R.id.no_template_mesaage_view);

        librarySpinner.setAdapter(libraryAdapter);
        templateSpinner.setAdapter(templateAdapter);
        librarySpinner.setOnItemSelectedListener(this);
        templateSpinner.setOnItemSelectedListener(this);
        buttonLibrary.setOnClickListener(this);
        buttonTemplate.setOnClickListener(this);

        // Everything starts hidden; updateView reveals the selection view and the current mode's
        // spinner once loading ends.
        librarySpinner.setVisibility(View.INVISIBLE);
        templateSpinner.setVisibility(View.INVISIBLE);
        templateLibraryView.setVisibility(View.INVISIBLE);
        noTemplateView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the current loading state to the freshly inflated views, which matters when a
        // retained instance gets a new view after its requests have already finished.
        updateView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ITemplateLibraryFragmentListner) {
            iTemplateLibraryFragmentListner = (ITemplateLibraryFragmentListner) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement ITemplateLibraryFragmentListner");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        iTemplateLibraryFragmentListner = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the prompt row in both spinners, so picking it tells the listener that
        // nothing is selected.
        if (position == 0) {
            iTemplateLibraryFragmentListner.noTemplateOrLibrarySelected();
            return;
        }
        if (parent == templateSpinner) {
            if (!templatesOfUsers.isEmpty() && templatesOfUsers != null) {
                // Spinner position p corresponds to templatesOfUsers index p - 1 because
                // templateNames has the prompt first; for example, position 1 picks the first user
                // template.
                Template template = templatesOfUsers.get(position - 1);
                iTemplateLibraryFragmentListner.onTemplateSelected(template.Id);
                return;
            }
        }

        if (parent == librarySpinner) {
            if (!librariesOfUser.isEmpty() && librariesOfUser != null) {
                // Same offset for libraries: position 1 yields librariesOfUser[0], the private
                // library with Id 0, and position 2 yields the first library returned by the
                // server.
                Library library = librariesOfUser.get(position - 1);
                iTemplateLibraryFragmentListner.onLibrarySelected(library.Id);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onClick(View view) {
        // The buttons only switch mode. Nothing is reported to the listener here; it hears only
        // from onItemSelected.
        if (view == buttonLibrary) {
            librarySelected();
        } else if (view == buttonTemplate) {
            templateSelected();
        }
    }

    private void updateView() {
        // With both requests done, an error takes priority: the listener is told and the selection
        // view stays hidden. Otherwise the spinners are refreshed and the last mode is shown.
        // While any request is pending, only the progress bar is shown.
        if (apiInProgressCount == 0) {
            progressbar.setVisibility(View.INVISIBLE);
            if (savoError != null) {
                if (iTemplateLibraryFragmentListner != null) {
                    iTemplateLibraryFragmentListner.onAPIErrorOccurred(savoError);
                }
            } else {
                templateLibraryView.setVisibility(View.VISIBLE);
                libraryAdapter.notifyDataSetChanged();
                templateAdapter.notifyDataSetChanged();
                if (isTemplatetSelected) {
                    templateSelected();
                } else {
                    librarySelected();
                }
            }
        } else {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    public void templateSelected() {
        isTemplatetSelected = true;
        librarySpinner.setVisibility(View.INVISIBLE);
        viewLibraryBottom.setVisibility(View.INVISIBLE);
        // With no non-system templates, the template spinner and its underline are replaced by the
        // no-template message.
        if (templatesOfUsers.size() == 0) {
            templateSpinner.setVisibility(View.INVISIBLE);
            viewTemplateBottom.setVisibility(View.INVISIBLE);
            noTemplateView.setVisibility(View.VISIBLE);
        } else {
            templateSpinner.setVisibility(View.VISIBLE);
            viewTemplateBottom.setVisibility(View.VISIBLE);
        }
    }

    public void librarySelected() {
        isTemplatetSelected = false;
        librarySpinner.setVisibility(View.VISIBLE);
        templateSpinner.setVisibility(View.INVISIBLE);
        viewLibraryBottom.setVisibility(View.VISIBLE);
        viewTemplateBottom.setVisibility(View.INVISIBLE);
        // noTemplateView must be hidden here because templateSelected may have shown it.
        noTemplateView.setVisibility(View.INVISIBLE);
    }

    // region Private Methods
    private void getLibraryData() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                RestClient client = RestClientFactory.getApiRestClient("libraries");
                // Asks the libraries endpoint for up to 10000 items through the count query
                // parameter.
                client.addParam("count", String.valueOf(10000));
                return client;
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
        SavoAPICallManager.getInstance().startAPI(dataSource);
        // Counted after the request is handed to SavoAPICallManager; the matching decrement is in
        // LibraryResponseHandler.
        apiInProgressCount++;
    }

    private void getTemplaeData() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                RestClient client = RestClientFactory.getApiRestClient("tenant/MobileTemplates");
                client.addParam("count", String.valueOf(10000));
                return client;
            }

            @Override
            public Class getResponseClassType() {
                // The templates endpoint is parsed as a bare Template array rather than a wrapper
                // object like LibraryResults.
                return Template[].class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new TemplateResponseHandler();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }
        };
        SavoAPICallManager.getInstance().startAPI(dataSource);
        apiInProgressCount++;
    }
    // endregion

    // region Inner Classes
    public interface ITemplateLibraryFragmentListner {
        void onLibrarySelected(int libraryId);
        void onTemplateSelected(int templateId);
        void noTemplateOrLibrarySelected();
        void onAPIErrorOccurred(SavoError savoError);
    }

    /**
     * Reports the length of libraryNames as its row count but takes the text for rows after the
     * first from librariesOfUser. The two lists must grow together so that position - 1 stays in
     * range.
     */
    private class LibraryAdapter extends BaseAdapter {

        private ArrayList<String> libraryOption = null;

        public LibraryAdapter(ArrayList<String> libraryOptions) {
            this.libraryOption = libraryOptions;
        }

        @Override
        public int getCount() {
            return libraryOption.size();
        }

        @Override
        public Object getItem(int position) {
            return libraryOption.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; onItemSelected works from the position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;

            // Reuses the recycled row view when the spinner supplies one, and inflates a new row
            // otherwise.
            if (convertView == null) {
                view = (TextView) View.inflate(getActivity(), R.layout.view_library_or_template_item, null);
            } else {
                view = (TextView) convertView;
            }

            // The prompt row is drawn in the disabled text colour to set it apart from the real
            // choices.
            if (position == 0) {
                view.setText(libraryNames.get(position));
                view.setTextColor(getResources().getColor(R.color.title_text_color_disabled));
            } else {
                view.setText(librariesOfUser.get(position - 1).Name);
                view.setTextColor(getResources().getColor(R.color.title_text_color));
            }
            return view;
        }
    }

    /**
     * Same scheme as LibraryAdapter, applied to templateNames and templatesOfUsers.
     */
    private class TemplateAdapter extends BaseAdapter {

        private ArrayList<String> templateOptions = null;

        public TemplateAdapter(ArrayList<String> templateOptions) {
            this.templateOptions = templateOptions;
        }

        @Override
        public int getCount() {
            return templateOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return templateOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;

            if (convertView == null) {
                view = (TextView) View.inflate(getActivity(), R.layout.view_library_or_template_item, null);
            } else {
                view = (TextView) convertView;
            }

            if (position == 0) {
                view.setText(templateNames.get(position));
                view.setTextColor(getResources().getColor(R.color.title_text_color_disabled));
            } else {
                view.setText(templatesOfUsers.get(position - 1).Name);
                view.setTextColor(getResources().getColor(R.color.title_text_color));
            }
            return view;
        }
    }

    private class LibraryResponseHandler implements IProcessResponse<LibraryResults> {

        @Override
        public void onPreExecute() {
            // Seeds both library lists. The prompt goes into the names only, while the private
            // library (Id 0) goes into both, which sets up the one-entry offset between them.
            libraryNames.add(getResources().getString(R.string.select_a_library));
            Library library = new Library();
            library.Name = getResources().getString(R.string.private_library);
            library.Id = 0;
            librariesOfUser.add(library);
            libraryNames.add(library.Name);
        }

        @Override
        public void processResponse(LibraryResults libraryResults) {
            apiInProgressCount--;
            if (libraryResults != null && libraryResults.Items != null) {
                for (Library library : libraryResults.Items) {
                    // Only libraries whose permissions allow publishing assets are offered; all
                    // others are left out of both lists.
                    if (library.Permissions.CanPublishAssets) {
                        librariesOfUser.add(library);
                        libraryNames.add(library.Name);
                    }
                }
            }

            updateView();
        }

        @Override
        public void processException(Exception exception) {
            apiInProgressCount--;
            // When SavoExceptionHandler does not handle the exception, it is recorded as
            // API_ERROR, or as OFFLINE_ERROR for a socket failure or a failed host lookup. Either
            // way the count still drops and updateView runs.
            if(!SavoExceptionHandler.handleException(exception)) {
                savoError = SavoError.API_ERROR;
                if (exception instanceof SocketException || exception instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }
            }
            updateView();
        }
    }

    private class TemplateResponseHandler implements IProcessResponse<Template[]> {

        @Override
        public void onPreExecute() {
            // Only a prompt is seeded; there is no built-in template. An empty or all-system
            // response therefore leaves templatesOfUsers empty, and templateSelected shows the
            // no-template message.
            templateNames.add(getResources().getString(R.string.select_a_template));
        }

        @Override
        public void processResponse(Template[] templates) {
            apiInProgressCount--;
            if (templates != null && templates.length != 0) {
                for (Template template : templates) {
                    // System templates are excluded from both template lists.
                    if (!template.IsSystem) {
                        templatesOfUsers.add(template);
                        templateNames.add(template.Name);
                    }
                }
            }

            updateView();
        }

        @Override
        public void processException(Exception exception) {
            apiInProgressCount--;
            // Same error mapping as the library handler; both write the shared savoError field, so
            // whichever fails last decides what is reported.
            if(!SavoExceptionHandler.handleException(exception)) {
                savoError = SavoError.API_ERROR;
                if (exception instanceof SocketException || exception instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }
            }
            updateView();
        }
    }
    // endregion
}
