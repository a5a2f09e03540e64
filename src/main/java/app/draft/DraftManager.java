/*
 * Manages the current draft and how drafts persist: each draft is a JSON file under a workspace
 * folder on external storage, mirrored as a row through DraftDao. updateDraft refreshes the
 * current draft, or creates one through createDraftFromProject. Both write the file through
 * saveDraftFile, which keeps a .tmp backup during the write, and touch the row only after the
 * write succeeds. readDraftFile reads a file back and can fall back to the .tmp copy.
 * loadValidDraft and validateDraft prune entries whose media files are gone, and
 * syncDraftsFromFiles rebuilds an empty table from the files on disk.
 */
package app.draft;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.database.VideoShowDbHelper;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class DraftManager {
	/**
	 * Draft being edited; null means the next updateDraft creates a new draft instead of updating
	 * one.
	 */
	private DraftEntity draft = null;
	/**
	 * Built lazily and cached by getDraftDirectory.
	 */
	private String draftDirectory = null;
	private Context context;
	private DraftDao draftDatabase;
	private Gson gson;

	public DraftManager(Context context) {
		this.clearDraft();
		this.context = context;
		gson = new Gson();
		draftDatabase = new DraftDao(context);
	}

	public String getDraftDirectory() {
		// The path is built once, but createDir runs on every call, so a folder removed at runtime
		// is recreated before use. The path ends with a separator, so callers append a file name
		// directly.
		if (draftDirectory == null) {
			draftDirectory = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + FileManager.hiddenAppDirWithSep
					+ "workspace/DraftBoxPrj" + File.separator;
		}

		FileUtil.createDir(draftDirectory);
		return draftDirectory;
	}

	public DraftEntity getDraft() {
		return draft;
	}

	/**
	 * Deletes the row first, then the file; the result reflects only the file deletion, and any
	 * exception gives false.
	 */
	public boolean deleteDraft(DraftEntity draft) {
		if (draft == null) {
			return false;
		}
		try {
			draftDatabase.deleteById(draft.draftId);
			return FileUtil.deleteFile(draft.filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void clearDraft() {
		draft = null;
	}

	public void setCurrentDraft(DraftEntity draft) {
		this.draft = draft;
	}

	/**
	 * Same assignment as setCurrentDraft.
	 */
	public void replaceCurrentDraft(DraftEntity draft) {
		this.draft = draft;
	}

	/**
	 * Static, so every instance shares it; validateDraft resets it and sets it when it drops a
	 * clip, and callers read it after that call.
	 */
	public static boolean hasMissingFile = false;

	/**
	 * Returns the first list that collectFiles fills for the draft folder and discards the second;
	 * syncDraftsFromFiles then keeps only .xprj paths.
	 */
	private List<String> listDraftPaths() {
		ArrayList<String> allFileList = new ArrayList<>();
		ArrayList<String> dirPathList = new ArrayList<>();
		FileUtil.collectFiles(dirPathList, allFileList, getDraftDirectory(), true);
		return dirPathList;
	}

	/**
	 * 更新数据库草稿
	 * @param mediadatabase MediaDatabase
	 * @param showDialogWhenError boolean
	 * @return boolean
	 */
	public boolean updateDraft(MediaDatabase mediadatabase, boolean showDialogWhenError) {
		// Saves nothing and returns false when the project is null or the application's
		// draftSaveBlocker is set.
		if (mediadatabase != null && VideoEditorApplication.getInstance().draftSaveBlocker == null) {
			
			try {
				boolean res;

				//保存草稿
				if (draft == null) {
					// With no current draft, creation also writes the file and inserts the row.
					return createDraftFromProject(mediadatabase, showDialogWhenError);
				} else {
					// The cover is the first clip, or the second clip when the first is an append
					// clip; an index error from a short clip list is caught below and gives false.
					if (mediadatabase.getClipArray().get(0).isAppendClip) {
						draft.showPicPath = mediadatabase.getClipArray().get(1).path;
					} else {
						draft.showPicPath = mediadatabase.getClipArray().get(0).path;
					}
					draft.drafDuration = mediadatabase.getTotalDuration();
					draft.showTime = System.currentTimeMillis();
					draft.previewProjectDatabase = mediadatabase;
					draft.versionCode = DeviceUtil.getVersionCode(context);
					// The file is written before the row is updated, so a failed write leaves the
					// row unchanged.
					res = saveDraftFile(draft);
					if (res) {
						draftDatabase.update(draft);
					} else {
						//弹框提示保存失败
						if (showDialogWhenError) {
							VideoEditorApplication application =
									(VideoEditorApplication) context.getApplicationContext();
							application.showSaveErrorDialog();
						}
					}

					//返回值
					return res;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}
		
		return false;
	}

	/**
	 * 更新草稿记录
	 * @param draftEntity DraftEntity
	 */
	public boolean insertDraftRecord(DraftEntity draftEntity) {
		if (draftEntity == null) {
			return false;
		}
		try {
			// Calls the DAO's update, not insert; returns true unless that call throws.
			draftDatabase.update(draftEntity);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 同步草稿目录文件到数据库
	 */
	public void syncDraftsFromFiles() {
		// Runs only when the table is empty, so recorded drafts are never duplicated. Each file
		// that loads with at least one existing clip is inserted, and a failure on one file does
		// not stop the others.
		try {
			// 判断数据库是否有数据
			int count = draftDatabase.count();
			if (count == 0) {
				// 同步
				List<String> pathList = listDraftPaths();
				removeNonDraftFiles(pathList);
				for (String path : pathList) {
					try {
						DraftEntity file = loadValidDraft(path);
						if (file != null) {
							draftDatabase.insert(file);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a draft file and drops clips, sounds and voices whose files are gone. Kept non-append
	 * clips get their position in the original list as index, so gaps remain: clips 0, 1, 2 with
	 * clip 1 missing keep indexes 0 and 2. Returns null when the file can't be read, the clip list
	 * is empty, or no clip survives; in the last case the path is also deleted as a folder.
	 */
	public DraftEntity loadValidDraft(String path) {
		DraftEntity currentDraft = readDraftFile(path);
		if (currentDraft == null) {
			return null;
		}

		if (currentDraft != null) {
			MediaDatabase project = currentDraft.getPreviewProjectDatabase();
			if (project != null) {
				ArrayList<MediaClip> clipList = project.getClipArray();
				ArrayList<MediaClip> validClips = new ArrayList<>();
				if (clipList != null && clipList.size() > 0) {
					for (int i = 0; i < clipList.size(); i++) {
						MediaClip clip = clipList.get(i);
						if (FileUtil.fileExists(clip.path)) {
							if (!clip.isAppendClip) {
								clip.index = i;
							}
							validClips.add(clip);
						}
					}
				} else {
					return null;
				}

				// 音乐
				if (project.getSoundList() != null) {
					ArrayList<SoundEntity> soudList = new ArrayList<>();
					for (SoundEntity sound : project.getSoundList()) {
						if (FileUtil.fileExists(sound.path)) {
							soudList.add(sound);
						}
					}

					project.setSoundList(soudList);
				}

				// voice
				if (project.getVoiceList() != null) {
					ArrayList<SoundEntity> soudList = new ArrayList<>();
					for (SoundEntity sound : project.getVoiceList()) {
						if (FileUtil.fileExists(sound.path)) {
							soudList.add(sound);
						}
					}

					project.setVoiceList(soudList);
				}

				if (validClips.size() == 0) {
					FileUtil.deleteDir(path);
					return null;
				} else {
					// 替换为有效的片段
					project.setClipArray(validClips);
				}
			}
			// The cover is reset to the first remaining clip, even when that clip is an append
			// clip.
			currentDraft.showPicPath = project.getClipArray()
					.get(0).path;
		}

		return currentDraft;
	}

	public DraftEntity getDraftByPath(String drafPath) {
		return draftDatabase.findByName(drafPath);
	}

	public String buildDraftName(long currentTime) {
		// Both creation paths use this name as the file name, with .xprj added.
		return "AutoDraft_"
				+ DateUtils2.formatDate(currentTime, false);
	}

	/**
	 * Inserts the row, then reads the highest id back as this draft's id and writes the file. If
	 * the write fails, the row is deleted again, so no row points at a file that was never
	 * written.
	 */
	public void createDraft(DraftEntity draftEntity) {
		if (draftEntity != null) {
			draftEntity.drafName = buildDraftName(draftEntity.editorTime);
			draftEntity.filePath = getDraftDirectory() + draftEntity.drafName
					+ ".xprj";

			draftDatabase.insert(draftEntity);
			draftEntity.draftId = draftDatabase.getMaxId();
			if (!saveDraftFile(draftEntity)) {
				draftDatabase.deleteById(draftEntity.draftId);
			}
		}
	}

	/**
	 * Builds a new draft only when none is current, using one timestamp for creation time, save
	 * time and name. It gives up and clears draft when the cover path has a video format the
	 * device doesn't support. The id is taken as max id + 1 before the write, and the row is
	 * inserted only after the file is saved.
	 */
	public boolean createDraftFromProject(MediaDatabase mediaItemList, boolean showDialogWhenError) {
		if (draft == null) {
			long currentTime = System.currentTimeMillis();
			draft = new DraftEntity();
			if (mediaItemList.getClipArray().get(0).isAppendClip) {
				draft.showPicPath = mediaItemList.getClipArray().get(1).path;
			} else {
				draft.showPicPath = mediaItemList.getClipArray().get(0).path;
			}

			// A cover that is a video format the device can't decode aborts creation; nothing is
			// written.
			if (SystemUtility.isSupVideoFormatPont(draft.showPicPath) &&
					!DeviceUtil.videoIsSupportedOrNot(draft.showPicPath)) {
				draft = null;
				return false;
			}

			draft.drafDuration = mediaItemList.getTotalDuration();
			draft.isShowName = 0;
			draft.ordinal = 0;
			draft.editorTime = currentTime;
			draft.showTime = currentTime;
			draft.drafName = buildDraftName(currentTime);
			draft.ordinalName = draft.drafName;
			draft.filePath = getDraftDirectory() + draft.drafName + ".xprj";
			draft.versionCode = DeviceUtil.getVersionCode(context);
			mediaItemList.isEditorClipUI = true;
		}
		draft.previewProjectDatabase = mediaItemList;
		// Runs for a reused draft too, so it takes a fresh max id + 1 each time.
		draft.draftId = draftDatabase.getMaxId() + 1;
		boolean res = saveDraftFile(draft);
		if (res) {
			try {
				draftDatabase.insert(draft);
			} catch (Exception e) {
				// If the insert throws, all tables are created through VideoShowDbHelper and the
				// insert is retried once. A second failure is only logged, so the method still
				// returns true with a file but no row.
				try {
					VideoShowDbHelper dbHelper = new VideoShowDbHelper(
							VideoEditorApplication.getInstance());
					dbHelper.createAllTables(dbHelper.openDatabase());
					draftDatabase.insert(draft);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			// Reset so the next save starts a new draft instead of reusing a half-built one.
			draft = null;
			// 弹框提示保存失败
			if (showDialogWhenError) {
				VideoEditorApplication application =
						(VideoEditorApplication) context.getApplicationContext();
				application.showSaveErrorDialog();
			}
		}
		return res;
	}

	/**
	 * Checks the draft's project against the file system and edits its lists in place. Append
	 * clips are always kept. Other clips are dropped when the path is null, the file is missing,
	 * or a video's recorded fileSize is positive and differs from the file length; that last case
	 * also evicts its cached image. Surviving non-append clips are renumbered 0, 1, 2 with no
	 * gaps: three clips with the middle one missing become indexes 0 and 1.
	 */
	public DraftEntity validateDraft(DraftEntity draftEntity) {
		hasMissingFile = false;

		if (draftEntity != null) {
			MediaDatabase project = draftEntity.getPreviewProjectDatabase();
			if (project != null) {
				ArrayList<MediaClip> clipList = project.getClipArray();
				ArrayList<MediaClip> validClips = new ArrayList<>();
				int index = 0;

				if (clipList != null && clipList.size() > 0) {
					// do nothing
				} else {
					return null;
				}

				// 主题配置文件不存在时清除主题
				if (project.getFxThemeU3DEntity() != null && project.getFxThemeU3DEntity().fxThemeId > 1) {
					if (!FileUtil.fileExists(project.getFxThemeU3DEntity().u3dThemePath + "config.json")) {
						project.initThemeU3D(null, true,
								false, false);
						project.setThemeU3dEntity(null);
					}
				}

				for (int i = 0; i < clipList.size(); i++) {
					MediaClip clip = clipList.get(i);

					if (clip.isAppendClip) {
						validClips.add(clip);
						continue;
					}

					if (clip.path == null) {
						hasMissingFile = true;
						continue;
					}

					File temp_file = new File(clip.path);
					if (!temp_file.exists()) {
						hasMissingFile = true;
						continue;
					}
					if (clip.mediaType == VideoEditData.VIDEO_TYPE
							&& clip.fileSize > 0
							&& clip.fileSize != temp_file.length()) {
						hasMissingFile = true;
						ImageLoader.remove(clip.path);
						continue;
					}

					clip.index = index;
					index++;
					validClips.add(clip);

				}

				// 音乐
				if (project.getSoundList() != null
						&& project.getSoundList().size() > 0) {
					ArrayList<SoundEntity> soudList = new ArrayList<>();
					for (SoundEntity sound : project.getSoundList()) {
						if (FileUtil.fileExists(sound.path)) {
							soudList.add(sound);
						}

					}
					project.setSoundList(soudList);
				}

				// voice
				if (project.getVoiceList() != null
						&& project.getVoiceList().size() > 0) {
					ArrayList<SoundEntity> soudList = new ArrayList<>();
					for (SoundEntity sound : project.getVoiceList()) {
						if (FileUtil.fileExists(sound.path)) {
							soudList.add(sound);
						}

					}
					project.setVoiceList(soudList);
				}

				// text
				// 排除掉资源文件不存在的u3d字幕
				if (project.getTextList() != null
						&& project.getTextList().size() > 0) {
					ArrayList<TextEntity> texts = new ArrayList<>();
					for (TextEntity text : project.getTextList()) {
						if (text.effectMode == 1) {// u3d模式
							if (!FileUtil.fileExists(text.subtitleU3dPath
									+ "config.json")) {
								continue;// 配置文件不存在
							}
							// 图片不存在
							if (!FileUtil.fileExists(FileManager
									.getSubtitleTextPicDir()
									+ text.subtitleTextPath)) {
								continue;
							}

						}
						texts.add(text);
					}
					project.setTextList(texts);
				}

				// sticker
				if (project.getStickerList() != null
						&& project.getStickerList().size() > 0) {
					ArrayList<FxStickerEntity> stickers = new ArrayList<>();
					for (FxStickerEntity sticker : project.getStickerList()) {
						if (sticker.resId != 0 || !TextUtils.isEmpty(sticker.path) || FileUtil
								.fileExists(sticker.path)
								) {
							stickers.add(sticker);
						}
					}
					project.setStickerList(stickers);
				}

				if (project.getDrawStickerList() != null
						&& project.getDrawStickerList().size() > 0) {
					ArrayList<FxStickerEntity> drawStickers = new ArrayList<>();
					for (FxStickerEntity drawSticker : project
							.getDrawStickerList()) {
						if (FileUtil.fileExists(drawSticker.path)) {
							drawStickers.add(drawSticker);
						}
					}
					project.setDrawStickerList(drawStickers);
				}



				//如果片段文件都丢失,就返回null
				if (index == 0) {
					hasMissingFile = false;
					return null;
				}
				project.setClipArray(validClips);

			}
		}
		return draftEntity;
	}

	public int getDraftCount() {
		try {
			// Any DAO exception is logged and counted as 0 drafts.
			return draftDatabase.count();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean saveDraft(MediaDatabase mediaItemList) {
		// Silent save: updateDraft without the failure dialog.
		return updateDraft(mediaItemList, false);
	}

	public void deleteDrafts(List<DraftEntity> drafsList) {
		// Removes all rows in one DAO call, then each file; a failing file delete is logged and
		// the loop goes on.
		draftDatabase.deleteByIds(drafsList);
		for (DraftEntity iDraft : drafsList) {
			try {
				FileUtil.deleteFile(iDraft.filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<DraftEntity> getDrafts(int page, int pageSize) {
		return draftDatabase.listPage(page, pageSize);
	}

	public DraftEntity getDraftFromDatabase(String drafName) {
		return draftDatabase.findByNameOrOrdinal(drafName);
	}

	/**
	 * Copies the existing file to .tmp, overwrites the file with the Gson JSON, and on any write
	 * exception copies the backup back. The backup is removed only after a successful write. If
	 * the copy failed, backupSucc stays false, so a failed write has nothing to restore.
	 */
	private boolean saveDraftFile(DraftEntity draft) {
		if (draft == null) {
			return false;
		}

		boolean backupSucc = false;
		String draftTmpFilePath = draft.filePath + ".tmp";

		try {
			backupSucc = FileUtil.copyFile(draft.filePath, draftTmpFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			long t1 = System.currentTimeMillis();
			// append=false truncates the file at once, which is why the backup is taken first.
			FileOutputStream fos = new FileOutputStream(draft.filePath, false);
			ObjectOutputStream objStream = new ObjectOutputStream(fos);

			// 写入数据
			String json = gson.toJson(draft);
			byte[] jsonBytes = json.getBytes("UTF-8");
			objStream.write(jsonBytes);

			fos.flush();
			// Closing the object stream flushes its internal block buffer to fos; fos.flush alone
			// does not push those bytes.
			objStream.close();
			fos.close();
			long t2 = System.currentTimeMillis();
			Logger.debug("DraftBoxEntity",
					"saveDraftBoxDataFullPathJson: " + (t2 - t1));
		} catch (Exception e) {
			e.printStackTrace();

			// 写入失败了，恢复备份文件
			if (backupSucc) {
				try {
					FileUtil.copyFile(draftTmpFilePath, draft.filePath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}

		// 写入操作完成，删除备份文件
		if (backupSucc) {
			try {
				File tmpFile = new File(draftTmpFilePath);
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Reads a draft from path, with the .tmp backup as fallback. A main file that doesn't exist
	 * goes straight to the .tmp copy and returns null if that is missing too. If the main file
	 * exists but parsing throws or gives null, the .tmp copy is tried once. checkDraftFile stops a
	 * second attempt when the first read was already the backup.
	 */
	public DraftEntity readDraftFile(String path) {
		if (path == null) {
			return null;
		}

		boolean checkDraftFile = false;
		File draftFile = new File(path);
		if (!draftFile.exists() && draftFile.length() <= 0) {
			checkDraftFile = true;
			draftFile = new File(path + ".tmp");
			if (!draftFile.exists()) {
				return null;
			}
			path += ".tmp";
		}

		DraftEntity draft = null;
		try {
			long t1 = System.currentTimeMillis();
			FileInputStream fis = new FileInputStream(path);
			ObjectInputStream objInputStream = new ObjectInputStream(fis);

			String json = TextFileUtils.readStreamToString(objInputStream);

			// Gson target type, resolving to DraftEntity.
			Type type = new TypeToken<DraftEntity>() {}.getType();
			draft = gson.fromJson(json, type);

			objInputStream.close();
			fis.close();

			Logger.debug("DraftBoxEntity", path);
			long t2 = System.currentTimeMillis();
			Logger.debug("DraftBoxEntity",
					"getDraftBoxDataFullPathJson: " + (t2 - t1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 读取失败，尝试读取备份文件
		if (draft == null && !checkDraftFile) {
			path += ".tmp";
			File tmpFile = new File(path);
			if (tmpFile.exists()) {
				try {
					long t1 = System.currentTimeMillis();
					FileInputStream fis = new FileInputStream(path);
					ObjectInputStream objInputStream = new ObjectInputStream(fis);

					String json = TextFileUtils.readStreamToString(objInputStream);

					Type type = new TypeToken<DraftEntity>() {}.getType();
					draft = gson.fromJson(json, type);

					objInputStream.close();
					fis.close();

					Logger.debug("DraftBoxEntity", path);
					long t2 = System.currentTimeMillis();
					Logger.debug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + (t2 - t1));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				return null;
			}
		}

		return draft;
	}

	/**
	 * Removes every path not ending in .xprj, in place through the iterator, so the list must
	 * support removal.
	 */
	private void removeNonDraftFiles(List<String> pathList) {
		if (pathList != null && pathList.size() > 0) {
			// 排除掉不是draft文件的文件
			for (Iterator<String> iterator = pathList.iterator(); iterator.hasNext(); ) {
				String path = iterator.next();
				if (!path.endsWith(".xprj")) {
					iterator.remove();
				}
			}
		}
	}

}
