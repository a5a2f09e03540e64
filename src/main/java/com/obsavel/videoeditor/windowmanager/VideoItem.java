/*
 * Mutable, serializable record of one video's title, path, name, URL, position, duration and
 * thumbnail path, exposed through plain getters and setters. Nothing is validated: unset strings
 * stay null and unset ints stay 0.
 */
package com.obsavel.videoeditor.windowmanager;

import java.io.Serializable;

/**
 * 视频类
 *
 */
public class VideoItem implements Serializable {


    private String title;
    private String path;
    private String name;
    private String url;
    private int position;
    private int duration;
    private String thumbnailPath;

    public int getDuration() {
        return duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The parameter is named thumbnail, but the value is stored in thumbnailPath and read back by
     * getThumbnailPath.
     */
    public void setThumbnailPath(String thumbnail) {
        this.thumbnailPath = thumbnail;
    }

    public String getTitle() {
        return title;
    }
    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setTitle(String title) {
        this.title = title;
    }
    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
