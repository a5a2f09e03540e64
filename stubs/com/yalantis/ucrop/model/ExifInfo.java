// Stand-in for uCrop's ExifInfo (com.yalantis.ucrop, not served here): the image state a crop callback is handed.
// ui.callbacks.BitmapCallback only names the type; no member is called.
package com.yalantis.ucrop.model;

/**
 * Empty, unlike uCrop's, which holds orientation, degrees and translation.
 */
public class ExifInfo {
}
