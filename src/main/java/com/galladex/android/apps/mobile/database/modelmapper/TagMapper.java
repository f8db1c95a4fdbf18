/*
 * Converts tags between the Tags model and TagsInfo rows, and ties each stored tag to a menu item.
 * The reverse mapping reads only the tag's id and name, so the menu link is not restored.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.database.daomodel.TagsInfo;
import com.galladex.android.apps.mobile.model.MobileMenuItem;
import com.galladex.android.apps.mobile.model.Tags;

public class TagMapper {

    /**
     * The menu item supplies only its Id, which becomes the row's menu id.
     */
    public static TagsInfo getTagForDaoModel(Tags tags, MobileMenuItem menuItem) {
        TagsInfo tagsInfo = new TagsInfo();
        tagsInfo.setTagId(tags.Id);
        tagsInfo.setMenuId(menuItem.Id);
        tagsInfo.setName(tags.Name);
        return tagsInfo;
    }

    public static Tags getTag(TagsInfo tagsInfo) {
        Tags tags = new Tags();
        tags.Id = tagsInfo.getTagId();
        tags.Name = tagsInfo.getName();
        return tags;
    }
}
