/*
 * Describes one file waiting to be uploaded and builds the upload URL for it; it is Parcelable, so
 * a pending upload can be written to a Parcel and rebuilt. Each new instance gets a random UUID as
 * its unique id, and a copy rebuilt from a parcel keeps that id. UploadMediaToType chooses between
 * a template URL that carries templateId and a library URL that carries libraryId; the name, title
 * and description are URL-encoded into it. A progress status is kept here and written to the
 * parcel with everything else.
 */
package com.galladex.android.apps.mobile.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;

import java.io.File;
import java.util.UUID;

public class UploadMediaItem implements IUploadableItem<Document>, Parcelable {
    private File file;
    private String title;
    private int libraryId;
    private String name;
    private int templateId;
    private String uniqueId;
    private String description;
    private UploadMediaToType uploadMediaToType;
    private DownloadProgressStatus progressStatus;

    public UploadMediaItem() {
        // Only new items get a fresh UUID; items rebuilt from a Parcel reuse the stored id, so
        // both copies return the same getUniqueId.
        uniqueId = UUID.randomUUID().toString();
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getUrlToUpload() {
        String url = "";
        // Only UploadMediaToTemplate picks the template form; a null type or UploadMediaToLibrary
        // gets the library form. Example: templateId 7, name "a b.pdf" and title "Q1" give
        // ".../upload/7/a%20b.pdf/WithTemplate?format=JSON&title=Q1".
        if (uploadMediaToType == UploadMediaToType.UploadMediaToTemplate) {
            url = "https://api.mediahub.example/2.0/upload/" + templateId + "/" + Uri.encode(getName()) + "/WithTemplate?format=JSON&title=" + Uri.encode(getTitle());
        } else {
            url = "https://api.mediahub.example/2.0/upload/" + Uri.encode(getName()) + "?format=JSON&libraryId=" + libraryId + "&title=" + Uri.encode(getTitle());
        }
        // The description parameter is added only when it is non-empty, so an empty description
        // leaves it out entirely.
        if(getDescription()!= null && getDescription().length() >0)
            url = url + "&description=" + Uri.encode(getDescription());
        return url;
    }

    public String getName() {
        // A null or empty name is replaced with "FileName" and stored back in the field, so the
        // default stays after the first call, including in later parcels.
        if (name == null || name.length() == 0)
            name = "FileName";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UploadMediaToType getUploadMediaToType() {
        return uploadMediaToType;
    }

    public void setUploadMediaToType(UploadMediaToType uploadMediaToType) {
        this.uploadMediaToType = uploadMediaToType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(int libraryId) {
        this.libraryId = libraryId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DownloadProgressStatus getProgressStatus() {
        return progressStatus;
    }

    @Override
    public void setProgressStatus(DownloadProgressStatus progressStatus) {
        this.progressStatus = progressStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, field for
        // field; the File is written using Java serialization.
        dest.writeSerializable(this.file);
        dest.writeString(this.title);
        dest.writeInt(this.libraryId);
        dest.writeString(this.name);
        dest.writeInt(this.templateId);
        dest.writeString(this.uniqueId);
        dest.writeString(this.description);
        // Each enum is stored as its ordinal, with -1 standing for null; the constructor turns -1
        // back into null and otherwise indexes values().
        dest.writeInt(this.uploadMediaToType == null ? -1 : this.uploadMediaToType.ordinal());
        dest.writeInt(this.progressStatus == null ? -1 : this.progressStatus.ordinal());
    }

    protected UploadMediaItem(Parcel in) {
        this.file = (File) in.readSerializable();
        this.title = in.readString();
        this.libraryId = in.readInt();
        this.name = in.readString();
        this.templateId = in.readInt();
        this.uniqueId = in.readString();
        this.description = in.readString();
        int tmpUploadMediaToType = in.readInt();
        // Only -1 is read as null; any other ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException here.
        this.uploadMediaToType = tmpUploadMediaToType == -1 ? null : UploadMediaToType.values()[tmpUploadMediaToType];
        int tmpProgressStatus = in.readInt();
        this.progressStatus = tmpProgressStatus == -1 ? null : DownloadProgressStatus.values()[tmpProgressStatus];
    }

    public static final Parcelable.Creator<UploadMediaItem> CREATOR = new Parcelable.Creator<UploadMediaItem>() {
        @Override
        public UploadMediaItem createFromParcel(Parcel source) {
            return new UploadMediaItem(source);
        }

        @Override
        public UploadMediaItem[] newArray(int size) {
            return new UploadMediaItem[size];
        }
    };

    /**
     * Chooses which URL form getUrlToUpload builds.
     */
    public enum UploadMediaToType {
        UploadMediaToTemplate,
        UploadMediaToLibrary
    }
}
