/*
 * Base type for a named kit of documents shown in lists: it supplies the kit's title, icon and a
 * subtitle built from local database data, and finds preview images among its documents. Kit
 * identity is the unique id, compared without regard to case, which subclasses supply through
 * getUniqueId. The preview helpers scan Assets in list order and take the first suitable document.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public abstract class AssetKit implements Serializable, ISavoItem {
	
	private static final long serialVersionUID = 5647775382234343471L;

	public String Name;
	public String UniqueId;
	public Date CreatedDate;
	public Date UpdatedDate;
	public int AssetCount;
	public ArrayList<Document> Assets;
	public Date VisitedDate;
	
	@Override
	public String getSavoItemTitle() {
		return this.Name;
	}
	
	@Override
	public ThingType getThingType() {
		return ThingType.ASSET_KIT;
	}

	@Override
	public int getIconRes() {
		return R.drawable.rec_kit;
	}

	/**
	 * Queries the local database on each call for the item count and the date
	 * getModifiedDateOfAssetKitAfterDeletionOfKitItem reports; a non-null date switches the label
	 * to modified and shows that date, otherwise the label is created with CreatedDate. For
	 * example, 4 items and no such date fill the format with 4, the created label and CreatedDate
	 * as DateUtils displays it.
	 */
	@Override
	public String getSubTitle() {
		SavoApplication app = (SavoApplication) (SavoApplication.getInstance()).getApplicationContext();
		SavoDAODatabaseHelper dataHelper = app.getDaoDataProvider();
		int count = dataHelper.getAssetKitItemCount(UniqueId);
		Date editedOn = dataHelper.getModifiedDateOfAssetKitAfterDeletionOfKitItem(UniqueId);
		boolean modified = (editedOn != null);
		String action = modified ? SavoApplication.getInstance().getResources().getString(R.string.subscription_action_modified)
				: SavoApplication.getInstance().getResources().getString(R.string.subscription_action_created);
		String dateStr = DateUtils.getDateDispMessage(modified ? editedOn : this.CreatedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today));
		String result = String.format(SavoApplication.getInstance().getString(R.string.kits_list_result_modified_topbar), count, action, dateStr);
		return result;
	}
	
	@Override
	public abstract String getId();
	
	public String getName() {
		return Name;
	}
	
	public abstract String getUniqueId();

	public void setName(String name) {
		this.Name = name;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.CreatedDate = createdDate;
	}

	public Date getUpdatedDate() {
		return UpdatedDate;
	}

	public void setUpdatedDate(Date date) {
		this.UpdatedDate = date;
	}

	public void setUniqueId(String uniqueId) {
		this.UniqueId = uniqueId;
		
	}

	
	/**
	 * Matches on each document's unique id ignoring case; a null or empty Assets list returns
	 * false.
	 */
	public boolean containsDocumentWithId(String document_id) {
		if(Assets != null && Assets.size() > 0){
			for(Document document : Assets){
				if(document.getUniqueId().equalsIgnoreCase(document_id)){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof AssetKit){
			return ((AssetKit)o).getUniqueId().equalsIgnoreCase(this.getUniqueId());
		}else{
			return false;
		}
	}

	/**
	 * Uses the first document that is not audio and builds its full-size preview URL; returns null
	 * when Assets is null, empty or holds only audio.
	 */
	public String getPreviewUrl() {
        String previewImageUri = null;
        
        if(Assets != null && !Assets.isEmpty()){
            for(Document document : Assets){
            	if(document.getType() == DocumentType.MMAUDIO){
            		continue;
            	}
                previewImageUri = getPreviewUrl(document.Id, DocumentPreviewType.FULL.name());
                break;
            }
        }
        return previewImageUri;
	}
	
	/**
	 * Returns the page-0 thumbnail of the first document with a preview present, or null if none
	 * has one.
	 */
	public String getDownloadedPreviewUri() {
        String previewImageUri = null;
        
       
        if(Assets != null)
            for(Document document : Assets){
                if(document.isPreviewPresent()) {
                	previewImageUri = document.getPreviewUrlForPageIndex(0, DocumentPreviewType.THUMBNAIL);
                	break;
                }
            }
        return previewImageUri;
	}
	
    /**
     * The access token goes into the query string as wrap_access_token, read from the application
     * at each call.
     */
    private String getPreviewUrl(int id, String size) {
        String url = "https://api.mobile-portal.example/2.0/" + String.format("documents/%1$d/Previews?PreviewType=%2$s", id, size);
        
        url = url 
                + String.format("&wrap_access_token=%1$s",
                SavoApplication.getInstance().getToken());
        return url;
    }
    
	@Override
	public String getRecentlyViewedSubTitle() {
		return null;
	}
}
