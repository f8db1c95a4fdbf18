/*
 * Models a user as an ISavoItem with profile, tenant and preference data, and builds avatar URLs
 * from a user id, a size and an access token. The display title comes from DisplayName and the
 * subtitle from Title. The recently-viewed subtitle formats LastViewedDate using string resources
 * taken from the application singleton. getAddressString joins the non-empty address parts of
 * UserProfile. userPreference and Tenant start as empty objects, so they are non-null until
 * replaced, while UserProfile starts as null.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class User implements ISavoItem, Serializable {
    public static int getDefaultIcon() {
        return R.drawable.default_avatar_small;
    }

    @Override
    public int getIconRes() {
        return R.drawable.default_avatar_small;
    }

    @SerializedName("UserPreference")
    private UserPreference userPreference = new UserPreference();

    public UserPreference getUserPreference() {
        return userPreference;
    }

    public void setUserPreference(UserPreference userPreference) {
        this.userPreference = userPreference;
    }

    public String getFullAvatarUrl(String wrap_access_token){
        return getAvatarUrl(wrap_access_token, this.Id, UserAvatarType.FULL);
    }

    public String getThumbnailAvatarUrl(String wrap_access_token){
        return getAvatarUrl(wrap_access_token, this.Id, UserAvatarType.THUMBNAIL);
    }

    public static String getFullAvatarUrl(String wrap_access_token, int userId){
        return getAvatarUrl(wrap_access_token, userId, UserAvatarType.FULL);
    }

    public static String getThumbnailAvatarUrl(String wrap_access_token, int userId){
        return getAvatarUrl(wrap_access_token, userId, UserAvatarType.THUMBNAIL);
    }

    public static String getAvatarUrl(String wrap_access_token, int id, UserAvatarType type){
        return "https://api.mediahub.example/2.0/" + String.format("users/%1$d/Avatar?size=%2$s", id, type.getTypeName())
                + String.format("&wrap_access_token=%1$s", wrap_access_token);
    }

    public String UserStatus;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String Email;
    public String Title;
    public String Manager;
    public String ManagerEmail;
    public String DisplayName;
    public int Id;
    public int CheckDateTime;
    public String UrlToView;
    public int AllowedPosts;
    public int AllowedQuestions;

    public Date LastViewedDate;

    public UserProfile UserProfile;

    /**
     * Starts as a new Tenant so callers get a non-null object before anything is assigned.
     */
    public Tenant Tenant = new Tenant();

    public Tags[] Tags;

    @Override
    public String getId() {
        return Id + "";
    }

    @Override
    public ThingType getThingType() {
        return ThingType.USER;
    }

    @Override
    public String getSavoItemTitle() {
        return DisplayName;
    }

    @Override
    public String getRecentlyViewedSubTitle() {
        // recent_item_subtitle is a format string; its placeholder gets the text DateUtils makes
        // for LastViewedDate, and the dateutils_today string is passed to DateUtils as well.
        return String.format(SavoApplication.getInstance().getResources().getString(R.string.recent_item_subtitle),
                DateUtils.getDateDispMessage(LastViewedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
    }

    @Override
    public String getSubTitle() {
        return Title;
    }

    public String getAddressString() {
        // Joins the address parts with single spaces, leaving out missing ones (a profile without
        // a street showed "null" in the profile, the map search and the contact); a null
        // UserProfile throws.
        StringBuilder address = new StringBuilder();
        // The parts are joined in this order; Country is not included. Example: Address "1 Main
        // St", City null, StateOrProvince "CA" and PostalCode "94000" give "1 Main St CA 94000".
        for (String part : new String[] { UserProfile.Address, UserProfile.City, UserProfile.StateOrProvince, UserProfile.PostalCode }) {
            if (part != null && part.length() > 0) {
                // A space is added only after something has already been appended, so empty
                // leading parts never leave a leading space.
                address.append(address.length() > 0 ? " " : "").append(part);
            }
        }
        return address.toString();
    }
}
