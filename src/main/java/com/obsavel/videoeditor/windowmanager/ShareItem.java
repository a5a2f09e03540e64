/*
 * Serializable holder for a share entry's url, path, name and label strings, plus a section
 * number, so it can be stored or passed as one object.
 */
package com.obsavel.videoeditor.windowmanager;

import java.io.Serializable;

public class ShareItem implements Serializable {
    private String url;
    private String path;
    private String name;
    /**
     * Public with no accessors and starts at 0, unlike the private string fields.
     */
    public int section=0;

    private String label;


    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
