/*
 * Copies presentation kit fields between PresentationKit and its LocalPresentationKits row: unique
 * id, name, description, the two dates and the updating flag. The forward mapping can update an
 * existing row or create one. The reverse mapping always builds a new PresentationKit.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKits;
import com.galladex.android.apps.mobile.model.PresentationKit;

public class LocalPresentationKitsMapper {

    /**
     * A null row argument gets a new LocalPresentationKits. Otherwise the given row is overwritten
     * and returned, so one call serves both insert and update.
     */
    public static LocalPresentationKits getLocalPresentationKitsFromPresentationKits(LocalPresentationKits localPresentationKits, PresentationKit presentationKit) {
        if (localPresentationKits == null) {
            localPresentationKits = new LocalPresentationKits();
        }
        localPresentationKits.setPresKitId(presentationKit.getUniqueId());
        localPresentationKits.setName(presentationKit.getName());
        localPresentationKits.setDescription(presentationKit.getDescription());
        localPresentationKits.setCreatedDate(presentationKit.getCreatedDate());
        localPresentationKits.setUpdatedDate(presentationKit.getUpdatedDate());
        localPresentationKits.setIsUpdating(presentationKit.isUpdating());
        return localPresentationKits;
    }

    /**
     * The stored kit id is used as the unique id exactly as stored, with no parsing, so this
     * direction cannot fail on its format.
     */
    public static PresentationKit getPresentationKitFromLocalPresentationKits(LocalPresentationKits localPresentationKits) {
        PresentationKit presentationKit = new PresentationKit();
        presentationKit.setUniqueId(localPresentationKits.getPresKitId());
        presentationKit.setName(localPresentationKits.getName());
        presentationKit.setDescription(localPresentationKits.getDescription());
        presentationKit.setCreatedDate(localPresentationKits.getCreatedDate());
        presentationKit.setUpdatedDate(localPresentationKits.getUpdatedDate());
        presentationKit.setIsUpdating(localPresentationKits.getIsUpdating());
        return presentationKit;
    }
}
