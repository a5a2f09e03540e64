/*
 * Marker interface with no methods; FileDownloaderService implements it and assigns itself to a
 * bean's notification field.
 */
package com.obsavel.videoeditor.materialdownload;

public interface MaterialDownloadListener {
}
