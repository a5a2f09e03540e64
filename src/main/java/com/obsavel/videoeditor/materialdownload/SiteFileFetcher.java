package com.obsavel.videoeditor.materialdownload;

/** The running fetch of a material's file, kept on its SiteInfoBean. */
public interface SiteFileFetcher extends Runnable {
}
