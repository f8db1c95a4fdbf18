/*
 * Shows a list of session timeout choices and stores the one the user taps in the shared
 * SessionTimeoutHandler. The choices are the multiples of the handler's timeout offset, up to and
 * including its maximum interval. Each row is a radio button that is checked when its value equals
 * the handler's stored value. The inner adapter reads that stored value on every bind, and writes
 * it back when a row is tapped. When the fragment is destroyed, it tells an optional owner
 * callback to refresh its timeout label.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.SessionTimeoutOption;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;

import java.util.ArrayList;

public class SessionTimeoutOptionsFragment extends Fragment implements View.OnClickListener
{
    /**
     * The callback invoked when the {@link SessionTimeoutOptionsFragment} is destroyed, so that the
     * timeout label can be refreshed.
     */
    public interface RefreshTimeoutLabelCallback
    {
        public void refreshTimeoutLabel();
    }

    private View mContentView = null;
    private ImageView mBackButton = null;
    private ListView mSessionTimeoutOptionsListView = null;
    /**
     * Optional owner hook. While it stays null, onDestroy notifies no one.
     */
    private RefreshTimeoutLabelCallback refreshTimeoutLabelCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.fragment_session_timeout_options, null);

        mBackButton = (ImageView) mContentView.findViewById(R.id.session_timeout_back_button);
        mBackButton.setOnClickListener(this);

        mSessionTimeoutOptionsListView = (ListView) mContentView.findViewById(R.id.session_timeout_options_list);
        // The adapter gets the list built once here, so later changes to the handler's offset or
        // maximum only show up when the view is created again.
        mSessionTimeoutOptionsListView.setAdapter(new SessionTimeoutOptionsAdapter(getActivity().getBaseContext(), getTimeoutOptions()));

        return mContentView;
    }

    @Override
    public void onClick(View view)
    {
        if(view == mBackButton)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds successive multiples of the offset, stopping at the first one above the maximum,
     * which keeps the maximum itself when it is an exact multiple. For example, an offset of 15
     * and a maximum of 60 give 15, 30, 45 and 60, then 75 ends the loop.
     */
    private ArrayList<SessionTimeoutOption> getTimeoutOptions()
    {
        ArrayList<SessionTimeoutOption> optionList   = new ArrayList<>() ;
        int                             timeOffset   = SessionTimeoutHandler.getHandler().getTimeoutOffset();
        int                             multiplicand = 1;
        int                             timeVal      = 0;

        do {
            timeVal = (timeOffset * multiplicand++);

            if (timeVal > SessionTimeoutHandler.getHandler().getMaxTimeInterval())
                break;

            optionList.add(new SessionTimeoutOption(timeVal));

        } while (true);

        return optionList;
    }

    public void setRefreshTimeoutLabelCallback(RefreshTimeoutLabelCallback refreshTimeoutLabelCallback) {
        this.refreshTimeoutLabelCallback = refreshTimeoutLabelCallback;
    }

    /**
     * Runs the callback after the base teardown so the owner's label can reflect the value chosen
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTimeoutLabelCallback != null) {
            refreshTimeoutLabelCallback.refreshTimeoutLabel();
        }
    }

    /**
     * The base ArrayAdapter is given no list. getCount and getItem are overridden to read
     * mSessionTimeoutOptions, and a null list counts as empty.
     */
    private class SessionTimeoutOptionsAdapter extends ArrayAdapter<SessionTimeoutOption>
    {
        private ArrayList<SessionTimeoutOption> mSessionTimeoutOptions = null;

        public SessionTimeoutOptionsAdapter(Context context, ArrayList<SessionTimeoutOption> options)
        {
            super(context, R.layout.session_timeout_options_row);
            mSessionTimeoutOptions = options;
        }

        @Override
        public int getCount()
        {
            return (mSessionTimeoutOptions != null)
                   ? mSessionTimeoutOptions.size()
                   : 0;
        }

        @Nullable
        @Override
        public SessionTimeoutOption getItem(int position)
        {
            return (mSessionTimeoutOptions != null)
                   ? mSessionTimeoutOptions.get(position)
                   : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;

            // Listeners are attached only when a row is first inflated. Recycled rows keep them
            // and read the current position from the tag set below.
            if(convertView == null)
            {
                rowView = View.inflate(getActivity(), R.layout.session_timeout_options_row, null);

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeoutValue(Integer.parseInt((String) v.getTag()));
                    }
                });

                rowView.findViewById(R.id.radio_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeoutValue(Integer.parseInt((String) v.getTag()));
                    }
                });
            }

            ((TextView)rowView.findViewById(R.id.title_text)).setText(getItem(position).getTitle());
            ((RadioButton)rowView.findViewById(R.id.radio_button)).setChecked(false);
            // The row and its radio button each carry the position as a string, because either one
            // may receive the tap and both listeners parse it back with Integer.parseInt.
            rowView.findViewById(R.id.radio_button).setTag(Integer.toString(position));

            rowView.setTag(Integer.toString(position));

            // Every bind first clears the radio button, then checks it again only for the option
            // whose value equals the handler's stored value, so recycled rows never keep a stale
            // check.
            if (SessionTimeoutHandler.getHandler().getPreviousSessionTimeoutValue().getValue() == mSessionTimeoutOptions.get(position).getValue())
            {
                rowView.setSelected(true);
                mSessionTimeoutOptionsListView.setSelection(position);
                ((RadioButton)rowView.findViewById(R.id.radio_button)).setChecked(true);
            }

            return rowView;
        }

        /**
         * Tapping the option that is already stored does nothing. Any other option becomes the
         * stored value, and notifyDataSetChanged rebinds the rows so the check moves to the new
         * row.
         */
        private void setTimeoutValue (int position) {
            Boolean checked = (SessionTimeoutHandler.getHandler().getPreviousSessionTimeoutValue().getValue() == mSessionTimeoutOptions.get(position).getValue())?true:false;
            if (checked) {
                return;
            }

            SessionTimeoutHandler.getHandler().setPreviousSessionTimeoutValue(getItem(position));
            mSessionTimeoutOptionsListView.setSelected(false);
            notifyDataSetChanged();
        }
    }
}
