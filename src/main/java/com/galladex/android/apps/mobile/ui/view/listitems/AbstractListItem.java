package com.galladex.android.apps.mobile.ui.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;

/**
 * The Class AbstractListItem.
 *
 */
public abstract class AbstractListItem extends RelativeLayout
{

    /**
     * Instantiates a new abstract list item.
     *
     * @param context the context
     */
    public AbstractListItem(final Context context)
    {
        // Each constructor only forwards to RelativeLayout; subclasses are expected to build their
        // own child views.
        super(context);
    }

    /**
     * Instantiates a new abstract list item.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public AbstractListItem(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Instantiates a new abstract list item.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public AbstractListItem(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Configure for item.
     *
     * @param item the item
     * @param type the type
     */
    public abstract void configureForItem(ISavoItem item, SlideOutMenuItemType type);

    /**
     * Configure for item.
     *
     * @param item the item
     * @param type the type
     * @param image the image
     */
    public void configureForItem(final ISavoItem item, final SlideOutMenuItemType type, final boolean image)
    {

    }

}
