/*
 * Carries one clip's duration and trim range as ints, plus a bitmap, and lets them pass through an
 * Android Parcel.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaClipTrim implements Parcelable {
	public Bitmap bitmap;
	public int    duration = 0;
	public int    startTime = 0;
	public int    endTime = 0;
	
	public static final Parcelable.Creator<MediaClipTrim> CREATOR = new Parcelable.Creator<MediaClipTrim>() {
        public MediaClipTrim createFromParcel(Parcel in)
        {
            return new MediaClipTrim(in);
        }

        public MediaClipTrim[] newArray(int size)
        {
            return new MediaClipTrim[size];
        }
    };
    
    public MediaClipTrim()
    {
    }

    public int describeContents()
    {
        return 0;
    }


    public void writeToParcel(Parcel out, int flags)
    {
        // Only the three ints are written; the bitmap is not parceled, so a copy rebuilt from a
        // Parcel has bitmap null.
        out.writeInt(duration);
        out.writeInt(startTime);
        out.writeInt(endTime);  
    }
    
    public MediaClipTrim(Parcel in)
    {
    	 	// Reads must follow the write order duration, startTime, endTime, or the values land
    	 	// in the wrong fields.
    	 	duration = in.readInt();
		    startTime = in.readInt();
		    endTime = in.readInt();  
    }
}
