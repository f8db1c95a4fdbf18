/*
 * Locally stored kit of documents. It tracks its assets, starts downloads for newly added ones and
 * writes every change through PresentationKitFacade. The facades and download helper are
 * transient, so a deserialized kit has them null until the setters fill them. The constructor only
 * creates them when super() leaves Assets null. Each add or delete changes the in-memory list
 * first, then stamps the updated date and persists the kit.
 */
package com.galladex.android.apps.mobile.model;

import android.content.Context;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.task.kit.PresentationKitHelper;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;

import java.util.ArrayList;
import java.util.Date;

public class PresentationKit extends AssetKit{

	private static final long serialVersionUID = -2151712043841166338L;
	private String description;//this is going to use for the custom message.
	transient private PresentationKitFacade presentationKitFacade;
	transient private DownloadedItemsFacade downloadedItemsFacade;
	transient private DownloadHelper downloadHelper;
	
	private boolean assetStateKnown;
	private boolean areAllAssetUpToDate;
	private boolean isUpdating;
	
	public PresentationKit() {
		super();
		
		if(this.Assets == null){
			this.Assets = new ArrayList<>();
			this.presentationKitFacade = new PresentationKitFacade();
			this.downloadedItemsFacade = new DownloadedItemsFacade();
			this.downloadHelper = DownloadHelper.getInstance();
		}
	}
	
	public boolean isAssetStateKnown(){
		return this.assetStateKnown;
	}
	
	public boolean areAllAssetUpToDate(){
		return this.areAllAssetUpToDate;
	}
	
	public boolean isUpdating(){
		return this.isUpdating;
	}
	
	public void setIsUpdating(boolean isUpdating){
		this.isUpdating = isUpdating;
	}
	
	@Override
	public String getUniqueId(){
		return UniqueId;
	}

	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public DownloadedItemsFacade getDownloadedItemsFacade() {
		return downloadedItemsFacade;
	}


	public void setDownloadedItemsFacade(DownloadedItemsFacade downloadedItemsFacade) {
		this.downloadedItemsFacade = downloadedItemsFacade;
	}


	public PresentationKitFacade getPresentationKitFacade() {
		return presentationKitFacade;
	}


	public void setPresentationKitFacade(PresentationKitFacade presentationKitFacade) {
		this.presentationKitFacade = presentationKitFacade;
	}


	public DownloadHelper getDownloadHelper() {
		return downloadHelper;
	}


	public void setDownloadHelper(DownloadHelper downloadHelper) {
		this.downloadHelper = downloadHelper;
	}


	/**
	 * Kits have no plain id and return null here; their identity is UniqueId.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	public int getAssetCount(){
		
		if(this.Assets != null)
			return this.Assets.size();
		else
			return 0;
	}
	
	/**
	 * A null asset is ignored. Duplicates are not checked, so adding the same document twice lists
	 * it twice. The facade and download helper must be set before this is called.
	 */
	public void addToKit(Document asset, Context context){
		if(asset != null ){
			if(this.Assets == null){
				this.Assets = new ArrayList<>();
			}
			
			// A document that is neither finished nor downloading starts a fresh download. A
			// finished or in-progress one that still carries a kit id has its encrypted copy
			// handed to PresentationKitHelper instead.
			if(asset.getDownloadStatus() != DownloadProgressStatus.COMPLETED
					&& asset.getDownloadStatus() != DownloadProgressStatus.INPROGRESS){
				// A kit lists documents downloaded on their own, which are stored and encrypted
				// under their own id, so a document shown inside a recommended kit is downloaded
				// outside it.
				asset.assetKitId = null;
				downloadHelper.startDownload(asset, asset.getDownloadSourceType(), DownloadActionType.NEW);
			}else if(asset.getAssetKitId() != null){
				PresentationKitHelper.getInstance().copyEncrytedAsset(asset);
			}
			
			// Stamps the date unless the kit is empty and has never been dated. Adding the first
			// document to a new kit leaves the date null, while adding to a kit of two sets it to
			// now.
			if(getAssetCount() > 0 || (getAssetCount()== 0 && getUpdatedDate() != null)){
				setUpdatedDate(new Date());			
			}
			
			this.Assets.add(asset);
			presentationKitFacade.addOrUpdatePresentationKit(context, this);
		}
	}
	
	public boolean deleteFromKit(Document asset, Context context){
		boolean result = false;
		if(asset != null){
			// Removal relies on Document's equals. If the facade delete then fails, the document
			// stays out of the in-memory list and false is returned.
			result =  this.Assets.remove(asset);
			if(result){
				result = presentationKitFacade.deleteAssetFromKit(context, getUniqueId(), asset.getId());
				if(result){
					setUpdatedDate(new Date());
					presentationKitFacade.addOrUpdatePresentationKit(context, this);
				}
			}
		}
		return result;
	}
	
	public boolean deleteAssetsFromKit(ArrayList<Document> assetsToDel, Context context){
		boolean result = false;
		if(assetsToDel != null && assetsToDel.size() > 0){
			// True if any listed document was removed. All the requested ids, including ones that
			// were not present, are then passed to the facade.
			result =  this.Assets.removeAll(assetsToDel);
			if(result){
				ArrayList<String> assetIds = new ArrayList<String>();
				
				for(Document assetToDel : assetsToDel){
					assetIds.add(assetToDel.getId());
				}
				
				result = presentationKitFacade.deleteAssetsFromLocalPresentationKit(context, getUniqueId(), assetIds);
				if(result){
					setUpdatedDate(new Date());
					presentationKitFacade.addOrUpdatePresentationKit(context, this);
				}
			}
		}
		return result;
	}
	
	public boolean isDocumentPresentInsideKit(Document asset){
		if(this.Assets != null && this.Assets.size() > 0 && asset != null){
			return this.Assets.contains(asset);
		}
		return false;
	}
	
	/**
	 * Counts out-of-date and retired documents; with one of each plus a current one, the result is
	 * 2.
	 */
	public int getNumberOfOutOfDateAssets() {
		int counter = 0;
		for (Document asset : this.Assets) {
			if(asset.getAssetStatus() == Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE ||
					asset.getAssetStatus() == Document.AssetStatus.ASSET_STATUS_RETIRED) {
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * Stops at the first document that is starting, downloading or canceling.
	 */
	public boolean isUpdateInProgress(){
		boolean updateInProgress = false;
		for (Document asset : this.Assets) {
			if(asset.getDownloadStatus() == DownloadProgressStatus.CANCELING ||
					asset.getDownloadStatus() == DownloadProgressStatus.INPROGRESS ||
					asset.getDownloadStatus() == DownloadProgressStatus.STARTING) {
				updateInProgress = true;
				break;
			}
		}
		return updateInProgress;
	}
}
