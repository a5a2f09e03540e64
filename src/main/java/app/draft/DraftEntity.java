/*
 * Serializable record of one saved draft: its id, name, file path, cover image, duration,
 * timestamps and the project it previews. DraftManager writes it to a draft file as Gson JSON and
 * records it through its DAO.
 */
package app.draft;

import java.io.Serializable;

import org.dradelor.videoeditor.database.MediaDatabase;

public class DraftEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	// 作品编号
	public int draftId;
	public String drafName;
	// 作品文件路径
	public String filePath;
	// 作品封面
	public String showPicPath;
	// 作品时长
	public int drafDuration;
	// 作品创建时间
	public long editorTime;
	// 作品保存时间
	public long showTime;
	// 作品广告类型
	public int adType;

	public int isShowName;
	public String ordinalName;
	public int ordinal;
	public int isSelect;
	public MediaDatabase previewProjectDatabase = null;
	public int versionCode = 0;

	public MediaDatabase getPreviewProjectDatabase() {
		return previewProjectDatabase;
	}
}
