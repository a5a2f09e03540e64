/*
 * An empty PopupWindow subclass that adds no behavior of its own.
 */
package com.obsavel.videoeditor.tool;

import android.widget.PopupWindow;

public class PopupWindowStub extends PopupWindow {
}
