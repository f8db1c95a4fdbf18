/*
 * Names the kinds of activity event on assets, documents, posts, pages, users and questions, plus
 * an Unknown value.
 */
package com.galladex.android.apps.mobile.model;

public enum ActionType
{	
	AssetCommentedUpon,
	DocumentCreate,
	DocumentEdit,
	PostCreate,
	PostEdit,
	CustomPageCreate,
	CustomPageEdit,
	AssetOwnerChanged,
	AssetPublishedSuccessful,
	AssetUnpublishedSuccessful,
	AssetRetired,
	AssetUnRetired,
	UserTagged,
	UserUnTagged,
	AssetTagged,
	AssetUnTagged,
	QuestionCommentApproved,
	QuestionTopicChanged,
	Unknown
}
