/*
 * Hands subclasses the shared database helper obtained from the given context.
 */
package com.obsavel.videoeditor.database;

import android.content.Context;

public class DbHolder {
	public VideoShowDbHelper provider;

	public DbHolder(Context context) {
		provider = VideoShowDbHelper.getInstance(context);
	}

}
