package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * <code> AddToKitDialogActivity </code> is a dialog activity that represents
 * the Add To Kit Functionality. On tablets the dialog is shown as a centered
 * pop over.
 */
public class AddToKitDialogActivity extends DialogFragmentReplicaActivity
{

    /**
     * Key for document.
     */
    public static final String DOCUMENT_LIST_KEY = "document";
    /**
     * Key for title.
     */
    public static final String DIALOG_TITLE_KEY = "title";
    private EditText kitNameText = null;
    private ListView kitsListView = null;
    private TextView kitNameDuplicate = null;
    private LayoutInflater inflater = null;
    private View contentView = null;
    /**
     * selected kits list
     */
    private ArrayList<PresentationKit> selectedKits = null;
    private ArrayList<PresentationKit> localKitsInDb = null;
    private ArrayList<Document> documents = null;

    /**
     * @return the localKitsInDb
     */
    public ArrayList<PresentationKit> getLocalKitsInDb()
    {
        return localKitsInDb;
    }

    /**
     * @param localKitsInDb the localKitsInDb to set
     */
    public void setLocalKitsInDb(ArrayList<PresentationKit> localKitsInDb)
    {
        this.localKitsInDb = localKitsInDb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the dialog style for tablet or phone.
        if (SavoConf.isDeviceTablet)
        {
            Window window = this.getWindow();
            // Set the dimension of dialog.
            window.setLayout(LayoutParams.WRAP_CONTENT,
                             LayoutParams.WRAP_CONTENT);

            // Set the gravity of dialog.
            window.setGravity(Gravity.CENTER);
        }

        // The document list is required; without it every later loop over documents would fail, so
        // the dialog refuses to start instead of showing an empty choice.
        if (this.getIntent().getSerializableExtra(DOCUMENT_LIST_KEY) == null)
        {
            throw new IllegalArgumentException(SavoApplication.getInstance()
                            .getString(R.string.document_null_exception_message));
        }

        // Unchecked cast: the extra must hold an ArrayList of Document, otherwise a
        // ClassCastException is thrown here or when the list is iterated.
        documents = (ArrayList<Document>) this.getIntent()
                        .getSerializableExtra(DOCUMENT_LIST_KEY);

        inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater
                        .inflate(R.layout.fragment_add_to_kit, null);
        kitNameText = (EditText) contentView.findViewById(R.id.new_kit_name);
        // Set Adapter to the ListView.
        kitsListView = (ListView) contentView
                        .findViewById(R.id.presentation_kit_list);
        // Set Error label when name exist in the Database.
        kitNameDuplicate = (TextView) contentView
                        .findViewById(R.id.duplicate_kit_error);

        // The content must be attached before the done button is touched, since the button belongs
        // to the dialog frame set up by the parent class.
        setContentBody(contentView);
        // Set Text to the done.
        applyButton.setText(getResources().
                                          getString(R.string.dialog_button_done));
        // Disable the done button.
        disableDoneButton();

        // Set the title from the intent.
        setCustomHeaderTitle(getIntent().getStringExtra(DIALOG_TITLE_KEY),
                             Gravity.CENTER_VERTICAL);

        // Selected Kit List.
        selectedKits = new ArrayList<PresentationKit>();
        // fetch the local kits from database.
        localKitsInDb = new PresentationKitFacade().
                getAllLocalPresentationKits(this);

        // The adapter holds the same list that KitNameExists scans, so names typed are checked
        // against exactly the kits shown.
        KitsListAdapter localKitsListAdapter = new KitsListAdapter(
                        localKitsInDb);
        kitsListView.setAdapter(localKitsListAdapter);

        kitNameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                            int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

                // Whitespace-only names count as empty, matching the trim check used when the kit
                // is created on apply.
                if (s.toString().trim().isEmpty())
                {
                    // Disable the done button.
                    disableDoneButton();
                }
                else
                {
                    // check if kit with same name exist.
                    if (KitNameExists())
                    {
                        kitNameDuplicate.setVisibility(View.VISIBLE);
                        disableDoneButton();
                    }
                    else
                    {
                        kitNameDuplicate.setVisibility(View.GONE);
                        // enable done button
                        enableDoneButton();
                    }
                }
            }
        });
    }

    /**
     * Responds to button clicks.
     * 
     * @param button DialogFragmentButton
     */
    @Override
    public void onButtonClicked(DialogFragmentButton button)
    {
        switch (button)
        {
            case CANCEL:
                this.finish();
                break;
            case APPLY:
                // Set to true only when at least one document is actually added, so the refresh
                // flag stays false when nothing changed.
                boolean regenerateKits = false;
                // Check for new kit name.
                if (kitNameText.getText() != null
                                && kitNameText.getText().toString().trim().
                                                              length() > 0)
                {
                    // Create and save the new kit.
                    PresentationKit kit = createNewKit(kitNameText.getText()
                                    .toString());
                    // A brand-new kit holds nothing yet, so every document is added without a
                    // presence check.
                    for (Document document : documents)
                    {
                        kit.addToKit(document, this);
                        regenerateKits = true;
                    }
                }

                // Add the documents to the selected kits.
                if ((selectedKits != null) && (!selectedKits.isEmpty()))
                {
                    // Kits already holding a document are skipped, so applying twice never adds
                    // the same document twice.
                    for (PresentationKit kit : selectedKits)
                    {
                        for (Document document : documents)
                        {
                            // if document doesn't exist on kit add it.
                            if (!kit.isDocumentPresentInsideKit(document))
                            {
                                kit.addToKit(document, this);
                                regenerateKits = true;
                            }
                        }
                    }
                }

                // Set the boolean refresh flag.
                new SavoPreferences(getBaseContext()).
                                setPresentationKitsRefreshFlag(regenerateKits);

                // Close the dialog.
                this.finish();
                break;
            default:
                break;
        }

        // Hides the keyboard as soon as the button is touched.
        View view = this.getCurrentFocus();
        // Runs for cancel and apply alike; getCurrentFocus can be null when no view has focus,
        // hence the check.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Helper that creates the kit and saves it.
     * 
     * @param kitName kit name
     * @return PresentationKit
     */
    private PresentationKit createNewKit(String kitName)
    {
        PresentationKit kit = new PresentationKit();
        kit.setName(kitName);

        // A fresh random id is given before saving so the new kit does not collide with any stored
        // kit.
        kit.UniqueId = UUID.randomUUID().toString();
        kit.setCreatedDate(new Date());
        PresentationKitFacade kitFacade = new PresentationKitFacade();
        // Saved at once, before documents are added, so addToKit works on a kit that already
        // exists in storage.
        kitFacade.addOrUpdatePresentationKit(this, kit);
        return kit;
    }

    /**
     * List Adapter for presentations kit.
     * 
     */
    private class KitsListAdapter extends ArrayAdapter<PresentationKit>
    {

        /**
         * Constructor.
         * 
         * @param presentationKits kits
         */
        public KitsListAdapter(ArrayList<PresentationKit> presentationKits)
        {
            super(AddToKitDialogActivity.this,
                  R.layout.presentation_kit_list_item,
                  presentationKits);
        }

        @Override
        public View getView(final int position, View convertView,
                        ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is ignored, so each row gets
            // fresh listeners and no state leaks between recycled rows.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.presentation_kit_list_item,
                                         parent,
                                         false);
            TextView kitName = (TextView) view.findViewById(R.id.kit_name);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.kit_choice);

            final PresentationKitListHolder holder =
                            new PresentationKitListHolder(kitName, checkBox);
            final PresentationKit presentationKit = getItem(position);
            holder.kitName.setText(presentationKit.getName());

            boolean isDocInsideKit = !documents.isEmpty();
            // A kit is locked only when it already holds every document; a kit missing any of
            // them stays selectable.
            for (Iterator<Document> iterator = documents.iterator(); iterator
                            .hasNext();)
            {
                Document doc = iterator.next();
                isDocInsideKit = isDocInsideKit
                                && presentationKit.isDocumentPresentInsideKit(doc);
            }

            // Locked rows get no listeners, so they can never enter selectedKits.
            if (isDocInsideKit)
            {
                // Check and lock the CheckBox for kits already holding the document.
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
            }
            else
            {
                holder.checkBox.setChecked(selectedKits.contains(presentationKit));
                holder.checkBox
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView,
                                                    boolean isChecked)
                                    {
                                        if (isChecked)
                                        {
                                            // The contains check keeps one entry per kit even if
                                            // the checked event fires after the name click already
                                            // added it.
                                            if (!selectedKits
                                                            .contains(presentationKit))
                                            {
                                                selectedKits
                                                                .add(presentationKit);
                                                // check if kit with same name exist.
                                                if (KitNameExists())
                                                {
                                                    kitNameDuplicate
                                                                    .setVisibility(View.VISIBLE);
                                                    disableDoneButton();
                                                }
                                                else
                                                {
                                                    kitNameDuplicate
                                                                    .setVisibility(View.GONE);
                                                    // enable done button
                                                    enableDoneButton();
                                                }

                                            }
                                        }
                                        else
                                        {
                                            if (selectedKits
                                                            .contains(presentationKit))
                                            {
                                                selectedKits
                                                                .remove(presentationKit);
                                                // Done is disabled only when no kit is selected and
                                                // no new name was typed; either one alone is enough
                                                // to apply.
                                                if ((selectedKits.isEmpty())
                                                                && (kitNameText
                                                                                .getText()
                                                                                .toString()
                                                                                .
                                                                                              trim().
                                                                                              isEmpty()))
                                                {
                                                    disableDoneButton();
                                                }
                                            }
                                        }
                                    }
                                });

                holder.kitName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if (selectedKits != null)
                        {
                            // Tapping the name adds the kit before toggling the box, so the
                            // checkbox listener then sees it already present and does not add it
                            // again.
                            if ((!selectedKits.contains(presentationKit)))
                            {
                                selectedKits.add(presentationKit);
                                holder.checkBox.toggle();
                                // enable done button.
                                if (!KitNameExists())
                                {
                                    enableDoneButton();
                                }
                            }
                            else if (selectedKits.contains(presentationKit))
                            {
                                selectedKits.remove(presentationKit);
                                // Removing first means the checkbox listener finds the kit gone
                                // and skips its own removal.
                                holder.checkBox.setChecked(false);

                                if (selectedKits.isEmpty())
                                {
                                    disableDoneButton();
                                }
                            }
                        }
                    }
                });
            }
            return view;
        }

        /**
         * View holder class to hold the information about the
         * PresentationKitListItem.
         */
        private class PresentationKitListHolder
        {

            // TextView for the kit name.
            TextView kitName = null;

            // Checkbox for the kit choice.
            CheckBox checkBox = null;

            /**
             * Personal holder class for the PresentationKit 
             * information items.
             * 
             * @param kitName name of kit
             * @param checkBox Check Box
             */
            public PresentationKitListHolder(TextView kitName, CheckBox checkBox)
            {
                this.kitName = kitName;
                this.checkBox = checkBox;
            }

        }
    }

    /**
     * Helper to set the disable the done button.
     */
    private void disableDoneButton()
    {
        // Disable the done button.
        applyButton.setEnabled(false);
        // Half alpha gives a visual cue that matches the disabled state.
        applyButton.setAlpha(0.5f);
    }

    /**
     * Helper to enable the done button.
     */
    private void enableDoneButton()
    {
        // Enable done button.
        applyButton.setEnabled(true);
        applyButton.setAlpha(1.0f);
    }

    /**
     * Helper to check if the kit name already exist in local kits inside
     * database or not.
     * 
     * @return flag for checking if kit exist or not.
     */
    private Boolean KitNameExists()
    {
        Boolean kitName = false;
        // check if the kit inside the database list exist or not.
        for (PresentationKit kit : localKitsInDb)
        {
            // Exact, case-sensitive match on the raw text; the loop keeps scanning after a match
            // but the result is the same.
            if (kit.getName().equals(kitNameText.getText().toString()))
            {
                kitName = true;
            }
        }
        return kitName;
    }
}
