/*
 * Eight option values that mix content kinds, such as Documents, with rankings, such as
 * MostPopular.
 */
package com.galladex.android.apps.mobile.model;

public enum EditOptionItems {
	AllItems, HighestRatings, MostPopular, RecentUpdates, Documents, Posts, Questions, Users
}
