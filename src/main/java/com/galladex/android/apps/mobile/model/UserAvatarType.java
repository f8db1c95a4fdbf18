/*
 * Names the two avatar sizes and gives the lowercase size value that User.getAvatarUrl puts into
 * the size query parameter.
 */
package com.galladex.android.apps.mobile.model;

public enum UserAvatarType
{
    THUMBNAIL("thumbnail"),
    FULL("full");

    private String avatarType;

    UserAvatarType(String avatarType){
        this.avatarType = avatarType;
    }

    public String getTypeName(){
        return this.avatarType.toLowerCase();
    }
}
