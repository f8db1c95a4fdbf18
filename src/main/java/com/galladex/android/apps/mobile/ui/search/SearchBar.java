/*
 * Search input with an autocomplete list of earlier searches, which the application's DAO provider
 * reads once while the view is built. Focus drives the look: gaining focus highlights the border,
 * and losing it restores the border, clears the text and hides the keyboard. The cancel button is
 * visible only while the field has text. A search runs on the keyboard's search action or on a tap
 * on a suggestion, and either way the text goes to the single SearchListener.
 */
package com.galladex.android.apps.mobile.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view representing the search bar inside a RelativeLayout container
 * Contains an AutoCompleteTextView to show recently searched words
 */
public class SearchBar extends RelativeLayout {

	/**
	 * Looked up in configureAutoCompleteTextView, which init calls before the other views are
	 * looked up.
	 */
	private AutoCompleteTextView editText = null;
	private ImageView cancelButton = null;
	private View searchBorderView = null;
	
	/**
	 * Only one listener is held; while it is null, a search still closes the suggestion list but
	 * notifies nobody.
	 */
	private SearchListener searchListener = null;
	
	public SearchBar(Context context) {
		super(context);
		init();
	}

	public SearchBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public SearchBar(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	public void setSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	/**
	 * Place given text in search bar
	 * 
	 * @param text text to append
	 */
	public void setText(String text) {
		// The text is added after any existing input instead of replacing it, and any open
		// suggestion list is closed after the change.
		this.editText.append(text);
		this.editText.dismissDropDown();
	}
	
	/**
	 *	Removes focus from EditText, clears search field and hides cancel button 	
	 */
	public Boolean removeFocus() {
		// Returns true only when the field had focus; clearing the text also hides the cancel
		// button through the text watcher, and clearFocus fires the focus listener, which resets
		// the border and hides the keyboard.
		if (this.editText.hasFocus()) {
			this.editText.setText("");
			this.editText.clearFocus();
			this.cancelButton.setVisibility(View.INVISIBLE);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Starts edit for search bar and shows the soft keyboard
	 * 
	 * @return true if focus was requested
	 */
	public Boolean setFocus() {
		if (!this.editText.hasFocus()) {
			this.editText.requestFocus();
			// Posting delays the keyboard request until a later turn of the UI thread, after the
			// focus request has been applied.
			this.editText.post(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
				}
			});
			return true;
		}
		return false;
	}
	
	public Boolean hideKeypad() {
		InputMethodManager inputManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns true when the keyboard was actually hidden and false when it was not shown.
		return inputManager.hideSoftInputFromWindow(this.editText
				.getWindowToken(), 0);
	}
	
	/**
	 * Set searchBorderView to the highlight color
	 * indicating text can be entered
	 */
	private void highlightSearchBar() {
		if (this.searchBorderView != null) {
			searchBorderView.setBackgroundResource(R.color.search_box_highlight_color);
		}
	}
	
	/**
	 * Set searchBorderView back to the normal color
	 * and clear the search text
	 */
	private void unHighlightSearchBar() {
		if (this.searchBorderView != null) {
			searchBorderView.setBackgroundResource(R.color.search_box_color);
		}
		
		// Losing focus throws away the typed query, so no text survives leaving the field.
		this.editText.setText("");
	}

	private void init() {
		// The layout has to be inflated before any findViewById call here, including the ones made
		// in configureAutoCompleteTextView.
		inflate(getContext(), R.layout.layout_search_bar, this);
		configureAutoCompleteTextView();
		this.cancelButton = (ImageView) findViewById(R.id.cancel_button);
		this.cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				cancelButton.setVisibility(INVISIBLE);
			}
		});
		
		this.searchBorderView = findViewById(R.id.searchBarBorder);
	}

	/**
	 * Notify search listeners for search text
	 * 
	 * @param searchText text to search for
	 */
	private void performSearchForText(String searchText) {
		// Only null is filtered out; an empty string is still passed to the listener.
		if (searchText != null) {
			editText.dismissDropDown();
			if (this.searchListener != null) {
				searchListener.searchText(searchText);
			}
		}
	}

	private void configureAutoCompleteTextView() {
		this.editText = (AutoCompleteTextView) findViewById(R.id.searchText);
		
		this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					highlightSearchBar();
				} else {
					unHighlightSearchBar();
					hideKeypad();
				}
			}
		});

		this.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the cancel button visible exactly when the field is non-empty, whatever
				// changed the text.
				if (s.length() == 0) {
					cancelButton.setVisibility(View.INVISIBLE);
				} else {
					cancelButton.setVisibility(View.VISIBLE);
				}
			}
		});

		/**
		 * Set listener for IME return button
		 */
		this.editText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action is consumed; other actions return false and keep
						// their default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							performSearchForText(editText.getText().toString());
							return true;
						}
						return false;
					}
				});

		SavoApplication savoApplication = (SavoApplication)getContext().getApplicationContext();
		// The suggestions are read once here, so searches made later do not appear until a new
		// SearchBar is built.
		ArrayList<String> searchResults = savoApplication.getDaoDataProvider().ReadSearchResults();
		
		this.editText.setAdapter(new AutoCompleteTextAdapter(searchResults));
		this.editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The text comes from the row's tag, which the adapter's getView sets to the
				// suggestion string.
				String selectedText = (String) view.getTag();
				performSearchForText(selectedText);
			}
		});
	}

	/**
	 * AutoCompleteTextAdapter used for search bar view 
	 */
	private class AutoCompleteTextAdapter extends ArrayAdapter<String> {
		public AutoCompleteTextAdapter(List<String> suggestions) {
			super(SearchBar.this.getContext(), R.id.autocomplete_listitem_text, suggestions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each call, and its tag holds the suggestion text so the
			// item-click handler can read it.
			View v = View.inflate(getContext(), R.layout.searchactivity_autocompletetext__listview, null); 
			TextView autoCompleteTextView = (TextView) v.findViewById(R.id.autocomplete_listitem_text);
			
			String searchText = getItem(position);
			autoCompleteTextView.setText(searchText);
			v.setTag(searchText);
			
			return v;
		}
	}
}
