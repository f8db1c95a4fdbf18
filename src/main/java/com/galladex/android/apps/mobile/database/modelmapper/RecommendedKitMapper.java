/*
 * Maps recommended kits between the RecommendedKit model and two stored forms. RecommendedAssetKit
 * is the listing form and carries a visited date; DownloadedRecommendedKit is the downloaded form
 * and carries a cached file location, a download state and an updated date. Rebuilding a
 * downloaded kit also rebuilds its assets by passing each stored asset row to
 * DownloadedAssetInsideKitMapper. Writing a downloaded kit stores only the kit's own fields, not
 * its asset list.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssetsInsideRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.RecommendedAssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.RecommendedKit;

import java.util.ArrayList;

public class RecommendedKitMapper {

    /**
     * Fills a row supplied by the caller and returns it. Cached file location and download state
     * are written only when non-null, so a kit without them keeps whatever the row already held in
     * those columns.
     */
    public static DownloadedRecommendedKit getDownloadedRecommendedAssetKit(DownloadedRecommendedKit downloadedRecommendedKit, RecommendedKit recommendedKit) {
        downloadedRecommendedKit.setAssetKitUniqueId(recommendedKit.getUniqueId());
        downloadedRecommendedKit.setAssetKitId(recommendedKit.Id);

        downloadedRecommendedKit.setCreatedDate(recommendedKit.CreatedDate);
        downloadedRecommendedKit.setModifiedDate(recommendedKit.ModifiedDate);
        downloadedRecommendedKit.setUpdatedDate(recommendedKit.UpdatedDate);
        downloadedRecommendedKit.setName(recommendedKit.Name);
        downloadedRecommendedKit.setAssetCount(recommendedKit.AssetCount);
        downloadedRecommendedKit.setIsPublished(recommendedKit.isPublished);
        downloadedRecommendedKit.setDescription(recommendedKit.Description);

        if (recommendedKit.cachedFileLocation != null) {
            downloadedRecommendedKit.setCachedFileLocation(recommendedKit.cachedFileLocation);
        }
        if (recommendedKit.downloadProgressStatus != null) {
            downloadedRecommendedKit.setDownloadState(recommendedKit.downloadProgressStatus.getValue());
        }
        return downloadedRecommendedKit;
    }

    /**
     * Always builds a new row. It carries the visited date but no updated date, cached location or
     * download state.
     */
    public static RecommendedAssetKit getRecommendedAssetKitForRecommendedKit(RecommendedKit recommendedKit) {
        RecommendedAssetKit recommendedAssetKit = new RecommendedAssetKit();

        recommendedAssetKit.setAssetCount(recommendedKit.AssetCount);
        recommendedAssetKit.setAssetKitId(recommendedKit.Id);
        recommendedAssetKit.setAssetKitUniqueId(recommendedKit.UniqueId);
        recommendedAssetKit.setDescription(recommendedKit.Description);
        recommendedAssetKit.setIsPublished(recommendedKit.isPublished);
        recommendedAssetKit.setName(recommendedKit.Name);
        recommendedAssetKit.setVisitedDate(recommendedKit.VisitedDate);
        recommendedAssetKit.setModifiedDate(recommendedKit.ModifiedDate);
        recommendedAssetKit.setCreatedDate(recommendedKit.CreatedDate);
        return recommendedAssetKit;
    }

    /**
     * Restores the kit fields and converts the stored state through getDownloadStatus. Assets is
     * replaced with a new list built from the kit's stored asset rows, in the order the list
     * returns them. VisitedDate is not restored in this direction.
     */
    public static RecommendedKit getRecommendedKitForDownloadedRecKit(DownloadedRecommendedKit downloadedRecommendedKit) {
        RecommendedKit recommendedKit = new RecommendedKit();
        recommendedKit.Name = downloadedRecommendedKit.getName();
        recommendedKit.UniqueId = downloadedRecommendedKit.getAssetKitUniqueId();
        recommendedKit.CreatedDate = downloadedRecommendedKit.getCreatedDate();
        recommendedKit.AssetCount = downloadedRecommendedKit.getAssetCount();
        recommendedKit.Id = downloadedRecommendedKit.getAssetKitId();
        recommendedKit.Description = downloadedRecommendedKit.getDescription();
        recommendedKit.ModifiedDate = downloadedRecommendedKit.getModifiedDate();
        recommendedKit.UpdatedDate = downloadedRecommendedKit.getUpdatedDate();
        recommendedKit.isPublished = downloadedRecommendedKit.getIsPublished();

        recommendedKit.downloadProgressStatus = DownloadProgressStatus.getDownloadStatus(downloadedRecommendedKit.getDownloadState());
        recommendedKit.cachedFileLocation = downloadedRecommendedKit.getCachedFileLocation();
        // Assets starts empty, so a kit with no stored asset rows comes back with an empty list
        // rather than null. getDownloadedAssetsInsideRecommendedKitList must return a non-null
        // list, or the loop throws. Each element becomes one Document; for example, three stored
        // rows give three assets.
        recommendedKit.Assets = new ArrayList<>();
        for (DownloadedAssetsInsideRecommendedKit downloadedAssetInsideKit: downloadedRecommendedKit.getDownloadedAssetsInsideRecommendedKitList()) {
            Document document = DownloadedAssetInsideKitMapper.getDocumentFromDownloadedAssetInsideKit(downloadedAssetInsideKit);
            recommendedKit.Assets.add(document);
        }

        return recommendedKit;
    }


    /**
     * Builds a kit from a listing row with its ids, name, description, count and three dates.
     * isPublished, Assets, cached location, download state and updated date are not set here, so
     * they keep whatever a new RecommendedKit starts with.
     */
    public static RecommendedKit getRecommendedKitForRecAssetKit(RecommendedAssetKit recommendedAssetKit) {
        RecommendedKit recommendedKit = new RecommendedKit();

        recommendedKit.UniqueId = recommendedAssetKit.getAssetKitUniqueId();
        recommendedKit.Id = recommendedAssetKit.getAssetKitId();
        recommendedKit.Name = recommendedAssetKit.getName();
        recommendedKit.Description = recommendedAssetKit.getDescription();
        recommendedKit.AssetCount = recommendedAssetKit.getAssetCount();
        recommendedKit.CreatedDate = recommendedAssetKit.getCreatedDate();
        recommendedKit.ModifiedDate = recommendedAssetKit.getModifiedDate();
        recommendedKit.VisitedDate = recommendedAssetKit.getVisitedDate();

        return recommendedKit;
    }
}
