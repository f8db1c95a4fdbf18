/*
 * Serializable record of an action's identifiers, title, types and view URL, all as strings.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class ActionTaken  implements Serializable {

    public String   Id;
    public String   Title;
    public String   Type;
    public String   ThingType;
    public String   UrlToView;
}
