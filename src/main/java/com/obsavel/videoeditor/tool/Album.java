/*
 * Holds one media folder as an album: its path, cover file, item count, list of detail entries,
 * and display and sort state.
 */
package com.obsavel.videoeditor.tool;

import java.util.List;

public class Album {
    public int bucketId;
    public String name;//所在文件夹的名称
    public int count;//所在文件夹中的素材数量
    public String folderPath;//素材的文件夹路径
    public String coverPath;//素材的封面路径
    public boolean selected;

    public int position;
    public int pageIndex;
    public int sortOrder;
    public List<ImageDetailInfo> images;

    {
        count = 0;
    }
}
