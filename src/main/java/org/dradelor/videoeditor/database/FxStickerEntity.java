/*
 * Serializable record of one sticker placed on a video: its source, time range, centre position,
 * size and rotation. It keeps both the values set by a theme config and the values changed by
 * hand, plus a 3x3 transform and a mirror type. All fields are public and the class has no logic
 * beyond toString.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 贴纸实体类
 */
public class FxStickerEntity implements Serializable
{

	/**
	 * Kept fixed so stored objects stay readable; changing it makes Java deserialization of
	 * earlier data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public int id = 0;

	public int sort = 0;

	public String path = null;

	public int resId = 0;

	public String resName = null;

	public float startTime = 0;

	public float endTime = 0;

	public float from_x;// 手移动开始的坐标X
	public float end_x;// 手移动结束的坐标X

	public int gVideoStartTime;
	public int gVideoEndTime;

	public float stickerPosX = 0;// 贴纸中点X坐标
	public float stickerPosY = 0;// 贴纸中点Y坐标
	
	public float stickerRotation = 0;//图片旋转的角度
	public float stickerInitWidth = 0;// 贴纸的初始化宽度
	public float stickerWidth = 0;//贴纸当前设置的宽度
	public float stickerInitHeight = 0;// 贴纸的初始化高度
	public float stickerHeight = 0;//贴纸当前设置的高度
	public float stickerInitRotation = 0;//贴纸初始设置的旋转的角度

	public float rotate_init = 0;//初始化旋转角度

	public float change_x = 0;//X轴偏移
	public float change_y = 0;//Y轴偏移

	public float configStickerPosX = 0;// 主题配置贴纸的中点X坐标
    public float configStickerPosY = 0;// 主题配置贴纸的中点Y坐标
    public float configStickerWidth = 0;//主题配置贴纸的宽
    public float configStickerHeight = 0;//主题配置贴纸的高

    public float stickerModifyViewPosX = 0;// 手动修改贴纸的中点X坐标
    public float stickerModifyViewPosY = 0;// 手动修改贴纸的中点Y坐标
    public float stickerModifyViewWidth = 0;//手动修改贴纸的宽
    public float stickerModifyViewHeight = 0;//手动修改贴纸的高

	public boolean isDraftMultEditor = true;

	public float[] matrix_value = new float[9];//3x3变换矩阵的值

	public int[] border = new int[4];

	/**
	 * A fresh object starts with an empty list, not null.
	 */
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

	public String themeName = "";

	public int mirrorType = 0; // 镜像类型

	@Override
	public String toString()
	{
		// Lists only identity, time, position, size, rotation, offset and hand-move fields; the
		// config, manual-edit, matrix, border and mirror values are left out.
		String str = "";
		str = "StickerEntity Object Info:\n";
		str = str + "id:" + id + "\n";
		str = str + "path:" + path + "\n";
		str = str + "resId:" + resId + "\n";
		str = str + "resName:" + resName + "\n";
		str = str + "startTime:" + startTime + "\n";
		str = str + "endTime:" + endTime + "\n";
		str = str + "stickerPosX:" + stickerPosX + "\n";
		str = str + "stickerPosY:" + stickerPosY + "\n";
		str = str + "stickerWidth:" + stickerWidth + "\n";
		str = str + "stickerHeight:" + stickerHeight + "\n";
		str = str + "stickerRotation:" + stickerRotation + "\n";
		str = str + "change_x:" + change_x + "\n";
		str = str + "change_y:" + change_y + "\n";
		str = str + "from_x:" + from_x + "\n";
		str = str + "end_x:" + end_x + "\n";
		return str;
	}

}
