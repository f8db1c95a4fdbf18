/*
 * Names the asset kinds: custom page, document, post, user and question.
 */
package com.galladex.android.apps.mobile.model;

public enum AssetType {
	CustomPage, 
    Document,  
    Post, 
    User,
    Question
}
