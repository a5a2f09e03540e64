/*
 * Holds metadata for one media item (path, title, type, timestamps, size, orientation, rotation,
 * bitrate, frame rate, duration) and carries it between Android components as a Parcelable.
 */
package com.obsavel.videoeditor.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailInfo implements Parcelable {
    public String path;
    public String title;
    public String mimeType = "";
    public int sourceType = 0;
    public long dateAdded;
    public long dateModified;
    public int width;
    public int height;
    public int orientation = 0;
    public int rotation;
    public int bitrate;
    public int frameRate;
    public int index;

    public long duration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeString(path);
        dest.writeInt(height);
        dest.writeLong(dateAdded);
        dest.writeString(title);
        dest.writeLong(dateModified);
        dest.writeString(mimeType);
        dest.writeInt(orientation);
        dest.writeInt(rotation);
        dest.writeLong(duration);
        dest.writeInt(bitrate);
        dest.writeInt(frameRate);
    }


    /**
     * Reads back in exactly the order writeToParcel wrote.
     */
    public ImageDetailInfo(Parcel in) {
        width = in.readInt();
        path = in.readString();
        height = in.readInt();
        dateAdded = in.readLong();
        title = in.readString();
        dateModified = in.readLong();
        mimeType = in.readString();
        orientation = in.readInt();
        rotation = in.readInt();
        duration = in.readLong();
        bitrate = in.readInt();
        frameRate = in.readInt();
    }

    public ImageDetailInfo() {

    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ImageDetailInfo> CREATOR = new Creator<ImageDetailInfo>() {

        @Override
        public ImageDetailInfo createFromParcel(Parcel source) {
            return new ImageDetailInfo(source);
        }

        @Override
        public ImageDetailInfo[] newArray(int size) {
            return new ImageDetailInfo[size];
        }

    };
}
