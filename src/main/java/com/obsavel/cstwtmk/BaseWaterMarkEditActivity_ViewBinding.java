/*
 * ButterKnife binder: the constructor finds the toolbar and watermark container in source and
 * assigns them to the activity's fields, failing if either view is absent. unbind clears both
 * fields, and a second call throws.
 */
package com.obsavel.cstwtmk;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsavel.cstwtmk.view.CustomWatermarkContainer;

public class BaseWaterMarkEditActivity_ViewBinding implements Unbinder {
    private BaseWaterMarkEditActivity target;

    public BaseWaterMarkEditActivity_ViewBinding(BaseWaterMarkEditActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, ViewIdResources.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewContainer = Utils.findRequiredViewAsType(source, ViewIdResources.viewContainer, "field 'mViewContainer'", CustomWatermarkContainer.class);
    }

    @Override
    public void unbind() {
        BaseWaterMarkEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any repeated unbind call hits the check above.
        this.target = null;

        target.mToolbar = null;
        target.mViewContainer = null;
    }
}
