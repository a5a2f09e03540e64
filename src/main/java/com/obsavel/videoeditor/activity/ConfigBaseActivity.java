package com.obsavel.videoeditor.activity;

/** base of the editor's config screens: whether the window has focus (set by the subclass) */
public class ConfigBaseActivity extends BaseActivity {
    protected boolean isWindowActive;
}
