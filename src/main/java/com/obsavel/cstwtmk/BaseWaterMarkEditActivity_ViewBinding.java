package com.obsavel.cstwtmk;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.c.c_2;

import com.obsavel.cstwtmk.view.CustomWatermarkContainer;

public class BaseWaterMarkEditActivity_ViewBinding implements Unbinder {
    private BaseWaterMarkEditActivity target;

    public BaseWaterMarkEditActivity_ViewBinding(BaseWaterMarkEditActivity target, View source) {
        this.target = target;

        target.mToolbar = c_2.b(source, ViewIdResources.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewContainer = c_2.b(source, ViewIdResources.viewContainer, "field 'mViewContainer'", CustomWatermarkContainer.class);
    }

    @Override
    public void unbind() {
        BaseWaterMarkEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mViewContainer = null;
    }
}
