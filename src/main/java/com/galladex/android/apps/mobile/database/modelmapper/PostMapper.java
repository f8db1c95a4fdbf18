/*
 * Stores a Post in the same DownloadedAssets table used for documents and reads it back. Only the
 * fields a Post has are written: id, cached file, dates, download state, size, owner name, title
 * and download URL. Reading restores those fields and turns a missing download state into NONE.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssets;
import com.galladex.android.apps.mobile.model.Owner;
import com.galladex.android.apps.mobile.model.Post;

public class PostMapper {

    /**
     * Writes into the row it is given and returns it. A null DownloadStatus or Owner leaves those
     * columns as they were, and columns a Post does not set, such as asset type or view URL, are
     * left untouched.
     */
    public static DownloadedAssets getDownloadedAsset(DownloadedAssets downloadedAssets, Post post) {
        downloadedAssets.setAssetId(String.valueOf(post.Id));

        downloadedAssets.setCachedFileLocation(post.cachedFileLocation);
        downloadedAssets.setCreatedDate(post.CreatedDate);

        if (post.DownloadStatus != null) {
            downloadedAssets.setDownloadState(post.DownloadStatus.getValue());
        }

        downloadedAssets.setFileSize(post.FileSize);
        downloadedAssets.setModifiedDate(post.ModifiedDate);

        if (post.Owner != null) {
            downloadedAssets.setOwner(post.Owner.DisplayName);
        }

        downloadedAssets.setTitle(post.Title);
        downloadedAssets.setUrlToDownload(post.UrlToDownload);

        return downloadedAssets;
    }

    public static Post getPost(DownloadedAssets downloadedAssets) {
        Post post = new Post();
        // A non-integer stored id makes Integer.parseInt throw NumberFormatException.
        post.Id = Integer.parseInt(downloadedAssets.getAssetId());

        if (post.Owner == null) {
            post.Owner = new Owner();
        }

        // The Post always ends up with a new Owner whose only value is the stored display name.
        post.Owner = new Owner();
        post.Owner.DisplayName = downloadedAssets.getOwner();

        post.CreatedDate = downloadedAssets.getCreatedDate();
        post.ModifiedDate = downloadedAssets.getModifiedDate();
        post.Title = downloadedAssets.getTitle();
        post.UrlToDownload = downloadedAssets.getUrlToDownload();

        post.cachedFileLocation = downloadedAssets.getCachedFileLocation();

        post.FileSize = downloadedAssets.getFileSize();

        // As with documents, a null stored state becomes NONE rather than null.
        if (downloadedAssets.getDownloadState() == null) {
            post.DownloadStatus = DownloadProgressStatus.NONE;
        } else {
            post.DownloadStatus = DownloadProgressStatus.getDownloadStatus(downloadedAssets.getDownloadState());
        }

        return post;
    }
}
