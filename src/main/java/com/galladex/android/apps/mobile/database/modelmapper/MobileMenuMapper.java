/*
 * Copies quick start menu entries field for field between the stored QuickStartItems row and the
 * MobileMenuItem model, in both directions. The same seven fields are mapped each way, so a round
 * trip keeps all of them.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.database.daomodel.QuickStartItems;
import com.galladex.android.apps.mobile.model.MobileMenuItem;

public class MobileMenuMapper {

    /**
     * Always returns a new MobileMenuItem. Tags are not carried here; TagMapper links tag rows to
     * a menu item through its Id.
     */
    public static MobileMenuItem getMobileMenuMapper(QuickStartItems quickStartItems) {
        MobileMenuItem menuItem = new MobileMenuItem();
        menuItem.Id = quickStartItems.getItemId();
        menuItem.Name = quickStartItems.getName();
        menuItem.Description = quickStartItems.getDescription();
        menuItem.ModifiedDate = quickStartItems.getModifiedDate();
        menuItem.MenuItemType = quickStartItems.getMenuItemType();
        menuItem.GuideUrlToView = quickStartItems.getGuideUrl();
        menuItem.GuideId = quickStartItems.getGuideId();
        return menuItem;
    }

    /**
     * Two field pairs have different names: Id goes to the item id column, and GuideUrlToView goes
     * to the guide URL column.
     */
    public static QuickStartItems getQuickStartItemForMobileMenuItem(MobileMenuItem menuItem) {
        QuickStartItems quickStartItems = new QuickStartItems();
        quickStartItems.setDescription(menuItem.Description);
        quickStartItems.setGuideId(menuItem.GuideId);
        quickStartItems.setGuideUrl(menuItem.GuideUrlToView);
        quickStartItems.setItemId(menuItem.Id);
        quickStartItems.setMenuItemType(menuItem.MenuItemType);
        quickStartItems.setModifiedDate(menuItem.ModifiedDate);
        quickStartItems.setName(menuItem.Name);

        return quickStartItems;
    }
}
