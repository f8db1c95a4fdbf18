/*
 * A vertical LinearLayout that shows a compliance label and, optionally, its description, styled
 * by the flag icon type. When inflated from XML, the two-argument constructor reads the
 * description flag and context, and onFinishInflate adds the title TextView.
 * setComplianceMessageContents then fills the title, adds the description when enabled and
 * non-empty, and applies the backgrounds and colour that match FlagIconType. mTitle exists only
 * after onFinishInflate, which the framework calls when inflating from XML, so the contents can be
 * set only after that.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.TenantComplianceSettings;

/**
 * Custom widget for displaying compliance messages.
 */
public class ComplianceMessageWidget extends LinearLayout {

    private static final int TITLE_TEXT_SIZE = 14;
    private static final int DESCRIPTION_TEXT_SIZE = 13;
    private static final int DESCRIPTION_PADDING = 10;
    static enum ColorCode{
        None,
        Flag, 
        Gavel,
        Ribbon,
        Green,
        Blue 
    }
    
    TextView mTitle, mDescription;

    /**
     * Same value as LinearLayout.VERTICAL.
     */
    private static final int ORIENTATION_VERTICAL = 1;

    /**
     * Read from the XML attribute; false by default and when the context-only constructor is used.
     */
    boolean mDisplayDescription = false;
    Context mCurrentContext;
    
    /**
     * Read with a null namespace, so the XML must use this exact unprefixed attribute name,
     * spelling included.
     */
    private static final String XML_ATTRIB_DISPLAY_DESCRIPTION = "displayDescripton";
    
    /**
     * Instantiates a new compliance message widget.
     *
     * @param context the context
     */
    public ComplianceMessageWidget(Context context) {
        super(context);
        mCurrentContext = context;
    }
    
    /**
     * Instantiates a new compliance message widget.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public ComplianceMessageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDataMembers(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initControls();
        // Vertical so that a description added later stacks under the title.
        this.setOrientation(ORIENTATION_VERTICAL);
    }
    
    /**
     * The title spans the full width, is centred, and uses 14dip white sans-serif text; its
     * background is set later by the styling step.
     */
    private void initControls() {
        mTitle = new TextView(mCurrentContext);
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTypeface(Typeface.SANS_SERIF);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle);
    }
    
    private void initDataMembers(Context context, AttributeSet attrs) {
        mDisplayDescription = attrs.getAttributeBooleanValue(null, XML_ATTRIB_DISPLAY_DESCRIPTION, false);
        mCurrentContext = context;
    }

    /**
     * Sets the compliance message contents.
     *
     * @param complianceMessage the new compliance message contents
     */
    public void setComplianceMessageContents(TenantComplianceSettings complianceMessage) {
        mTitle.setText(complianceMessage.FlagLabel);
        
        if(mDisplayDescription) 
            displayMessageDescription(complianceMessage);
        
        // Styling runs last so that a description added just before also gets its background and
        // text colour.
        setRequiredUIProperties(complianceMessage);
    }

    private void setRequiredUIProperties(TenantComplianceSettings complianceMessage) {
        // A null type leaves the default look. Matching ignores case against string resources, and
        // the same matched string is also parsed as the description text colour. Those resources
        // therefore have to be in a form Color.parseColor accepts, such as #RRGGBB. A type that
        // matches none of them applies no styling.
        if(complianceMessage.FlagIconType == null) return;
        
        if(complianceMessage.FlagIconType.equalsIgnoreCase(getResources().getString(R.string.flag_blue_text))) 
            setUIComponentProperties(R.drawable.bg_title_flagblue, R.drawable.bg_desc_flagblue, Color.parseColor(getResources().getString(R.string.flag_blue_text)));
        else if(complianceMessage.FlagIconType.equalsIgnoreCase(getResources().getString(R.string.flag_red_text))) 
            setUIComponentProperties(R.drawable.bg_title_flagred, R.drawable.bg_desc_flagred, Color.parseColor(getResources().getString(R.string.flag_red_text)));
        else if(complianceMessage.FlagIconType.equalsIgnoreCase(getResources().getString(R.string.flag_gavel_text))) 
            setUIComponentProperties(R.drawable.bg_title_gavel, R.drawable.bg_desc_gavel, Color.parseColor(getResources().getString(R.string.flag_gavel_text)));
        else if(complianceMessage.FlagIconType.equalsIgnoreCase(getResources().getString(R.string.flag_green_text))) 
            setUIComponentProperties(R.drawable.bg_title_flaggreen, R.drawable.bg_desc_flaggreen, Color.parseColor(getResources().getString(R.string.flag_green_text)));
        else if(complianceMessage.FlagIconType.equalsIgnoreCase(getResources().getString(R.string.flag_ribbon_text))) 
            setUIComponentProperties(R.drawable.bg_title_ribbon, R.drawable.bg_desc_ribbon, Color.parseColor(getResources().getString(R.string.flag_ribbon_text)));
        else if(complianceMessage.FlagIconType.equalsIgnoreCase(getResources().getString(R.string.flag_none))) 
            setUIComponentProperties(R.drawable.bg_title_lock, R.drawable.bg_desc_lock, Color.parseColor(getResources().getString(R.string.flag_none)));
    }

    private void displayMessageDescription(TenantComplianceSettings complianceMessage) {
        // An empty description adds no view, so mDescription stays as it was and the styling step
        // skips it.
        if(complianceMessage.FlagDescription.length() < 1) return;
        
        mDescription = new TextView(mCurrentContext);
        mDescription.setPadding(DESCRIPTION_PADDING, DESCRIPTION_PADDING, DESCRIPTION_PADDING, DESCRIPTION_PADDING);
        mDescription.setText(complianceMessage.FlagDescription);
        mDescription.setTypeface(Typeface.SANS_SERIF);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DESCRIPTION_TEXT_SIZE);
        mDescription.setGravity(Gravity.CENTER);
        addView(mDescription);
    }
    
    /**
     * The title gets a tiled bitmap and keeps its white text. The description, when present, gets
     * the plain background resource and the flag colour as its text colour.
     */
    private void setUIComponentProperties(int backgroundResource, int descBackgroundResource, int complianceCode) {
        BitmapDrawable backgroundDrawable = getTiledDrawableFromResourceImage(backgroundResource);
        mTitle.setBackgroundDrawable(backgroundDrawable);
        
        if(mDescription != null) {
            mDescription.setBackgroundResource(descBackgroundResource);
            mDescription.setTextColor(complianceCode);
        }
    }
    
    private BitmapDrawable getTiledDrawableFromResourceImage(int resourceId) {
       Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), resourceId);
       BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapImage);
       // Only the horizontal tile mode is set, so the bitmap repeats across the title's width.
       drawable.setTileModeX(Shader.TileMode.REPEAT);
       return drawable;
    }
}
