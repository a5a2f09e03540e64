/*
 * Holds one video as VideoDao reads and writes it. isSelect and adType are never stored in or read
 * from myvideo_prj by VideoDao.
 */
package app.video.model;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class VideoInfo implements Serializable {
	/**
	 * Fixed serialization version. Changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 视频id
	 */
	public int videoId;
	/**
	 * 视频路径
	 */
	public String filePath;
	/**
	 * 视频大小(视频文件大小)
	 */
	public String fileSize;
	/**
	 * 视频名称
	 */
	public String videoName;
	/**
	 * 视频显示时间
	 */
	public long showTime;
	/**
	 * 视频时长(视频总时长)
	 */
	public String videoDuration;
	/**
	 * 是否显示名称
	 */
	public int isShowName;
	/**
	 * 视频新名称
	 */
	public String newName;
	/**
	 * 视频序号值
	 */
	public int ordinal;
	/**
	 * 视频选中状态
	 */
	public int isSelect;
	
	/**
	 * 广告类型
	 */
	public int adType;

}
