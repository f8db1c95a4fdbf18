/*
 * Serializable author id, name and email; the avatar URL is built by User.getAvatarUrl from the
 * numeric Id.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class Creator  implements Serializable{
	public int Id;
	public String DisplayName;
	public String Email;
	
	public String getCreatorAvatarUrl(String avatartype, UserAvatarType user_avatar_type) {
	    return User.getAvatarUrl(avatartype, Id, user_avatar_type);
	}
}
