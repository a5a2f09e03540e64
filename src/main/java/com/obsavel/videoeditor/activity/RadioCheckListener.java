/*
 * Package-private radio group listener whose callback ignores every check change.
 */
package com.obsavel.videoeditor.activity;

import android.widget.RadioGroup;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}
}
