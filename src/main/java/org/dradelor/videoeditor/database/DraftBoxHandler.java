/*
 * Saves, loads, lists and deletes video-editing drafts as Java-serialized DraftBoxEntity files
 * under a workspace directory on external storage, and converts stored drafts into DraftEntity
 * records for a DraftManager. A caller fills the held entity through setDraftBoxData, then
 * saveDraftBoxData picks a file name and writes it through saveDraftBoxDataFullPath, using
 * lastSaveFullPath to delete an earlier file when a manual save lands on a new path. Reading goes
 * through getDraftBoxData, which tries the current directory and then an older one, prunes clips
 * and sounds whose media files are gone, and copies the file to a backup directory.
 * draftSerialToJson runs loadDate on a background thread and migrates per-clip data to
 * project-level lists before handing each draft to the manager. setSaveDraftBoxBegin and
 * setSaveDraftBoxEnd both reset the held entity, last path and project name.
 */
package org.dradelor.videoeditor.database;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.control.DataLoadCallback;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;
import app.draft.DraftEntity;
import app.draft.DraftManager;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 草稿相关信息保存在DraftBoxEntity中，进行序列化保存到文件。
 */

public class DraftBoxHandler {
    //从草稿列表中删除当前草稿后退出，保存当前草稿时是否保存此条草稿记录，yes则不管是否保存过，直接以新草稿方式保存
    private final boolean DRAFTBOX_ALWAYS_SAVE_LAST_WORKS = true;
    //草稿箱 只保存一份作品,导出后删除原来的
    private final boolean DRAFTBOX_ONLY_SAVE_ONE_WORKS = false;

    /**
     * Subdirectory name under workspace/, shared by the current, backup and older directory paths.
     */
    private static final String DRAFTBOX_DIR = "DraftBox";
    /**
     * Appended to every non-temporary draft file; filterDraftBoxFile keeps only names ending with
     * it, so temporary drafts saved without it never appear in the draft list.
     */
    private static final String DRAFTBOX_FILE_EXT = ".xvid";

    /**
     * Base name used when saveDraftBoxData gets neither an explicit name nor a project draft name.
     */
    private final String AUTO_SAVE_DRAFT_NAME = "AutoDraft";
    private final String SOLE_SAVE_DRAFT_NAME = "SoleEditorWorks";
    /**
     * The draft being built or saved; setDraftBoxData fills it, saveDraftBoxDataFullPath
     * serializes exactly this object, and init clears it.
     */
    private DraftBoxEntity draftBoxEntity = null;
    /**
     * Filled together by getDraftBoxAllFilesInfo; fileNameList is filtered in place and returned
     * directly, so a later rescan changes the list a caller already holds.
     */
    private ArrayList<String> filePathList = new ArrayList<String>();
    private ArrayList<String> fileNameList = new ArrayList<String>();
    /**
     * Makes draftSerialToJson start its thread at most once per handler; nothing in this class
     * sets it back to false.
     */
    private boolean isSerialToJson = false;
    /**
     * 上次保存的草稿路径
     */
    private String lastSaveFullPath = null;
    /**
     * Draft name without extension; when set, saveDraftBoxData writes to it as an autosave and
     * getDraftBoxData reads it when given a null name. loadDate sets it on the application's
     * handler for each file.
     */
    private String projectDraftName = null;

    public DraftBoxHandler() {
        init();
    }

    /**
     * Clears per-session state only; the begin, end and export hooks all reduce to this, so they
     * drop the in-memory draft without touching any file.
     */
    private void init() {
        draftBoxEntity = null;
        lastSaveFullPath = null;
        projectDraftName = null;
    }

    /**
     * 设置草稿相关信息
     */
    public void setDraftBoxData(MediaDatabase previewProjectDatabase, ProjectDatabase addProjectDatabase, SerializeEditData serializeEditData, boolean isDraftNewOpgl) {
        // Created lazily so repeated calls keep updating the same entity between saves.
        if (draftBoxEntity == null) {
            draftBoxEntity = new DraftBoxEntity();
        }
        // With the flag set, all three parts are stored as passed, nulls included, replacing
        // earlier values; previewProjectDatabase is written to before any null check here, so it
        // must not be null.
        if (isDraftNewOpgl) {
            previewProjectDatabase.isDraftNewOpgl = true;
            if (!previewProjectDatabase.isDraftMultEditor) {
                previewProjectDatabase.isDraftMultEditor = true;
            }
            draftBoxEntity.setPreviewProjectDatabase(previewProjectDatabase);
            draftBoxEntity.setAddProjectDatabase(addProjectDatabase);
            draftBoxEntity.setTrimProjectDatabase(serializeEditData);
        } else {
            // Otherwise only non-null arguments replace stored parts, so a partial update keeps
            // the others. In both branches the preview database is marked new-style and
            // multi-editor, which makes draftSerialToJson skip its legacy per-clip migration when
            // this draft is later loaded.
            if (previewProjectDatabase != null) {
                if (!previewProjectDatabase.isDraftMultEditor) {
                    previewProjectDatabase.isDraftMultEditor = true;
                }
                previewProjectDatabase.isDraftNewOpgl = true;
                draftBoxEntity.setPreviewProjectDatabase(previewProjectDatabase);
            }
            if (addProjectDatabase != null) {
                draftBoxEntity.setAddProjectDatabase(addProjectDatabase);
            }
            if (serializeEditData != null) {
                draftBoxEntity.setTrimProjectDatabase(serializeEditData);
            }
        }

    }

    /**
     * Replaces the held entity outright, the same as setDraftBoxEntity.
     */
    public void setDraftBoxData(DraftBoxEntity draftBoxEntity) {
        this.draftBoxEntity = draftBoxEntity;
    }

    /**
     * 保存草稿信息
     */
    public boolean saveDraftBoxData(String draftNameTrim, boolean isAutoSave, boolean saveTempDraft) {
        // Stays 0 unless a new draft gets a timestamp below; writing 0 back through setTime then
        // leaves an undated draft undated.
        long draftBoxTime = 0;
        String assignedName = "";
        String dirPath = getDraftBoxDirPath();
        FileUtil.createDir(dirPath);

        //指定了草稿文件名
        if (draftNameTrim != null && draftNameTrim.length() > 0) {
            assignedName = assignedName + draftNameTrim;
        } else if (projectDraftName != null) {
            assignedName = assignedName + projectDraftName;
            isAutoSave = true;
            saveTempDraft = false;
        } else {
            assignedName = assignedName + AUTO_SAVE_DRAFT_NAME;
            saveTempDraft = false;
        }

        // Manual saves get a date suffix. A new draft (time 0) takes the current time, which is
        // also stored as its time below; an existing draft reuses its own time and records that
        // path, without the extension, as lastSaveFullPath.
        if (!isAutoSave) {
            //保存新草稿
            if (draftBoxEntity.getTime() == 0) {
                draftBoxTime = DateUtils2.now();
                assignedName = assignedName + "_" + DateUtils2.formatDate(draftBoxTime, false);
            } else {
                //保存初始草稿相关信息
                assignedName = assignedName + "_" + DateUtils2.formatDate(draftBoxEntity.getTime(), false);
                lastSaveFullPath = dirPath + assignedName;
            }
        }

        String fullPath = dirPath + assignedName;
        // Temporary drafts are written without the extension, which keeps them out of the filtered
        // draft list.
        if (!saveTempDraft)
            fullPath = fullPath + DRAFTBOX_FILE_EXT;
        //如果草稿时间为0, 则编辑器更新对应的更新时间
        if (draftBoxEntity != null && draftBoxEntity.getTime() == 0) {
            draftBoxEntity.setTime(draftBoxTime);
        }
        draftBoxEntity.setShowtime(DateUtils2.now());
        // The stored path matches the file about to be written, so a reloaded entity carries its
        // own location.
        draftBoxEntity.setPath(fullPath);

        boolean result = saveDraftBoxDataFullPath(fullPath);
        // The first successful save of a session remembers its path.
        if (result && lastSaveFullPath == null) {
            lastSaveFullPath = fullPath;
        }
        //自动保存时只更新草稿数据即可，不运行以下步骤
        if (result && !isAutoSave && lastSaveFullPath != null && !lastSaveFullPath.equalsIgnoreCase(fullPath)) {
            //删除上次保存的草稿
            deleteDraftBoxDataFullPath(lastSaveFullPath);
            lastSaveFullPath = fullPath;
        }
        return result;
    }

    /**
     * Overwrites the file with the whole entity graph through Java serialization; every referenced
     * object must be Serializable, otherwise writeObject throws and false is returned. Exceptions
     * are printed and never rethrown.
     */
    private boolean saveDraftBoxDataFullPath(String fullPath) {
        if (draftBoxEntity == null || fullPath == null) {
            return false;
        }
        boolean result = false;
        try {
            long appStart = System.currentTimeMillis();
            FileOutputStream f = new FileOutputStream(fullPath, false);
            ObjectOutputStream s = new ObjectOutputStream(f);
            s.writeObject(draftBoxEntity);
            f.flush();
            s.close();
            f.close();
            result = true;
            Logger.debug("DraftBoxEntity", "saveDraftBoxDataFullPath: " + (System.currentTimeMillis() - appStart));
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 删除草稿
     */
    public boolean deleteDraftBoxData(String draftName, boolean saveTempDraft) {
        // Builds the same path saveDraftBoxData uses for a name, leaving off the extension for
        // temporary drafts; false only for a null name.
        String fullPath = null;
        if (draftName == null) {
            return false;
        }
        fullPath = getDraftBoxDirPath() + draftName;
        if (!saveTempDraft) {
            fullPath = fullPath + DRAFTBOX_FILE_EXT;
        }
        return deleteDraftBoxDataFullPath(fullPath);
    }

    /**
     * Treats a null path or a missing file as already deleted and returns true; false only when
     * File.delete fails.
     */
    public boolean deleteDraftBoxDataFullPath(String fullPath) {
        boolean result = false;
        if (fullPath == null) {
            result = true;
            return result;
        }
        File f = new File(fullPath);
        if (f != null && f.exists()) {
            result = f.delete();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Only clears in-memory state through setSaveDraftBoxEnd; the draft file on disk stays.
     */
    public void deleteDraftBoxAfterExport() {
        setSaveDraftBoxEnd();
    }

    /**
     * 获取草稿列表
     */
    public ArrayList<String> getDraftBoxAllFilesName(boolean update) {
        // With update false, returns the result of the last scan, filtered again; before any scan
        // the list is empty.
        if (update) {
            getDraftBoxAllFilesInfo();
        }
        //去除非草稿文件
        filterDraftBoxFile(fileNameList);
        return fileNameList;
    }

    /**
     * Removes through the iterator so the in-place removal does not break iteration; filePathList
     * is not filtered, so after this the two lists no longer match by index.
     */
    private void filterDraftBoxFile(ArrayList<String> filesList) {
        if (filesList != null && filesList.size() > 0) {
            Iterator<String> itr = filesList.iterator();
            while (itr.hasNext()) {
                String item = itr.next();
                if (item.endsWith(DRAFTBOX_FILE_EXT) == false) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Clears both lists first so a rescan replaces earlier results instead of appending to them.
     */
    private void getDraftBoxAllFilesInfo() {
        filePathList.clear();
        fileNameList.clear();
        String dirPath = getDraftBoxDirPath();
        FileUtil.collectFiles(filePathList, fileNameList, dirPath, true);
    }

    /**
     * Appends the older directory's files without clearing, so they are added after any
     * current-directory results.
     */
    private void getDraftBoxAllFilesInfoHist() {
        String dirPath = getDraftBoxDirPathHist();
        FileUtil.collectFiles(filePathList, fileNameList, dirPath, true);
    }

    /**
     * 获取草稿文件的保存路径
     */
    public static String getDraftBoxDirPath() {
        // Does not create the directory; saveDraftBoxData and getDraftBoxAllFilesInfo callers rely
        // on FileUtil for that. The older location in getDraftBoxDirPathHist uses
        // FileManager.appDirPath instead of the hidden directory.
        String ret = Environment.getExternalStorageDirectory().getAbsolutePath() + FileManager.hiddenAppDirWithSep + "workspace/" + DRAFTBOX_DIR + File.separator;
        return ret;
    }

    /**
     * 获取草稿文件的备份路径
     */
    public static String getDraftBoxDirPathBackup() {
        // Sibling "DraftBoxBackup" directory that getDraftBoxData copies each successfully read
        // draft into.
        String ret = Environment.getExternalStorageDirectory().getAbsolutePath() + FileManager.hiddenAppDirWithSep + "workspace/" + DRAFTBOX_DIR + "Backup" + File.separator;
        return ret;
    }

    /**
     * 获取草稿文件的目录路径
     */
    public static String getDraftBoxDirPathHist() {
        // Creates the directory on every call, so merely building this path has a side effect on
        // storage.
        String ret = Environment.getExternalStorageDirectory().getAbsolutePath() + FileManager.appDirPath + "workspace/" + DRAFTBOX_DIR + File.separator;
        //调用接口时一般都需要马上使用，提前创建目录要安全一些
        FileUtil.createDir(ret);
        return ret;
    }


    /**
     * 获取草稿文件的扩展名
     */
    public static String getDraftBoxExt() {
        return DRAFTBOX_FILE_EXT;
    }

    /**
     * 读取草稿数据
     */
    public DraftBoxEntity getDraftBoxData(String draftName, boolean saveTempDraft) {
        // A null name falls back to projectDraftName, which is how loadDate reads each listed
        // file.
        if (draftName == null) {
            draftName = projectDraftName;
            if (draftName == null) {
                return null;
            }
        }
        DraftBoxEntity draftBoxEntity;
        String fullPath = getDraftBoxDirPath() + draftName;
        if (!saveTempDraft) {
            fullPath = fullPath + DRAFTBOX_FILE_EXT;
        }
        // Reads the current directory first; the older directory is tried only for non-temporary
        // drafts, so a missing temporary draft returns null.
        draftBoxEntity = getDraftBoxDataFullPath(fullPath);
        if (draftBoxEntity == null) {
            //添加读取旧的草稿文件
            fullPath = getDraftBoxDirPathHist() + draftName;
            if (!saveTempDraft) {
                fullPath = fullPath + DRAFTBOX_FILE_EXT;
                draftBoxEntity = getDraftBoxDataFullPath(fullPath);
            }
        }
        if (draftBoxEntity != null) {
            MediaDatabase previewProjectDatabase = draftBoxEntity.getPreviewProjectDatabase();
            if (previewProjectDatabase != null) {
                // Keeps only clips whose media file still exists and stores each kept clip's
                // original position in index; clips 0, 1, 2 with clip 1 missing keep indices 0 and
                // 2. Sound and voice lists are pruned the same way, but only when the clip list is
                // non-empty.
                ArrayList<MediaClip> clipBackup = previewProjectDatabase.getClipArray();
                ArrayList<MediaClip> clipRemain = new ArrayList<MediaClip>();
                if (clipBackup != null && clipBackup.size() > 0) {
                    for (int i = 0; i < clipBackup.size(); i++) {
                        MediaClip clip = clipBackup.get(i);
                        if (FileUtil.fileExists(clip.path)) {
                            clip.index = i;
                            clipRemain.add(clip);
                        }
                    }
                    if (previewProjectDatabase.getSoundList() != null) {
                        ArrayList<SoundEntity> localMusicListTemp = new ArrayList<SoundEntity>();
                        for (SoundEntity mediaItem : previewProjectDatabase.getSoundList()) {
                            if (FileUtil.fileExists(mediaItem.path)) {
                                localMusicListTemp.add(mediaItem);
                            }
                        }
                        previewProjectDatabase.setSoundList(localMusicListTemp);
                    }
                    if (previewProjectDatabase.getVoiceList() != null) {
                        ArrayList<SoundEntity> localMusicListTemp = new ArrayList<SoundEntity>();
                        for (SoundEntity mediaItem : previewProjectDatabase.getVoiceList()) {
                            if (FileUtil.fileExists(mediaItem.path)) {
                                localMusicListTemp.add(mediaItem);
                            }
                        }
                        previewProjectDatabase.setVoiceList(localMusicListTemp);
                    }

                    // When no clip survives, the draft file itself is deleted and null returned; a
                    // draft stored with a null or empty clip list returns null and its file is
                    // kept.
                    if (clipRemain.size() == 0) {
                        FileUtil.deleteFile(fullPath);
                        return null;
                    }
                    previewProjectDatabase.setClipArray(clipRemain);
                } else {
                    return null;
                }
            }
            //读取到有效数据后，将草稿文件复制到备份目录
            FileUtil.copyFile(fullPath, getDraftBoxDirPathBackup());
        }
        return draftBoxEntity;
    }

    /**
     * Returns null for a null path, a missing file, or any read or cast failure; the Throwable
     * branch also swallows Errors without printing.
     */
    public DraftBoxEntity getDraftBoxDataFullPath(String fullPath) {
        DraftBoxEntity ret = null;
        if (fullPath == null) {
            return null;
        }
        File f = new File(fullPath);
        if (f.exists() == false) return null;
        try {
            long appStart = System.currentTimeMillis();

            FileInputStream outStream = new FileInputStream(fullPath);
            ObjectInputStream in = new ObjectInputStream(outStream);
            ret = (DraftBoxEntity) in.readObject();
            in.close();
            outStream.close();

            Logger.debug("DraftBoxEntity", fullPath);
            Logger.debug("DraftBoxEntity", "getDraftBoxDataFullPath: " + (System.currentTimeMillis() - appStart));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            //读取出错时返回已读取到的结果
        }
        return ret;
    }


    public DraftBoxEntity getDraftBoxEntity() {
        return this.draftBoxEntity;
    }

    public void setDraftBoxEntity(DraftBoxEntity draftBoxEntity) {
        this.draftBoxEntity = draftBoxEntity;
    }

    public String getProjectDraftName() {
        return projectDraftName;
    }

    public void setProjectDraftName(String projectDraftName) {
        this.projectDraftName = projectDraftName;
    }

    /**
     * 点击草稿箱时，开始保存当前工程数据
     */
    public void setSaveDraftBoxBegin() {
        init();
    }

    /**
     * 退出编辑页自动保存草稿，或者导出完成后删除草稿
     */
    public void setSaveDraftBoxEnd() {
        init();
    }

    /**
     * Reads each name from the last scan with saveTempDraft true, so no extension is appended;
     * names from getDraftBoxAllFilesName already carry it.
     */
    public ArrayList<DraftBoxEntity> getdDraftBoxEntities() {
        ArrayList<DraftBoxEntity> list = new ArrayList<DraftBoxEntity>();
        for (String name : fileNameList) {
            DraftBoxEntity draftBoxEntity = getDraftBoxData(name, true);
            if (draftBoxEntity != null) {
                list.add(draftBoxEntity);
            }
        }
        return list;
    }

    /**
     * 执行草稿箱序列化转json方法
     */
    public void draftSerialToJson() {
        if (isSerialToJson) return;
        isSerialToJson = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DraftManager draftManager = VideoEditorApplication.getInstance().getDraftManager();
                //开始同步
                draftManager.syncDraftsFromFiles();
                File userDraftFile = new File(getDraftBoxDirPath());
                if (!userDraftFile.exists()) {
                    return;
                }
                loadDate(new DataLoadCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        List<DraftBoxEntity> draftBoxEntities = (List<DraftBoxEntity>) obj;
                        if (null != draftBoxEntities) {
                            DraftManager draftManager = VideoEditorApplication.getInstance().getDraftManager();
                            for (int i = 0; i < draftBoxEntities.size(); i++) {
                                // Only the first FxConfig.defaultQuality entries in loadDate's
                                // order are converted; later ones are skipped.
                                if (i < FxConfig.defaultQuality) {
                                    DraftBoxEntity draftBoxEntity = draftBoxEntities.get(i);
                                    MediaDatabase previewDb = draftBoxEntity.getPreviewProjectDatabase();

                                    // Marks every converted draft as an unfinished draft before
                                    // its clips are walked.
                                    previewDb.isComplete = false;
                                    previewDb.isDraft = true;
                                    try {
                                        ArrayList<MediaClip> clip = previewDb.getClipArray();
                                        if (null != clip) {
                                            int clipSize = clip.size();
                                            int totalDuration = 0;
                                            FxTransEntityNew defaultFxTransEntityNew = new FxTransEntityNew();
                                            // totalDuration is the timeline offset, in ms, of the
                                            // current clip: previous clip durations plus, for
                                            // image clips with index above 0 and a transition,
                                            // that transition's length. Example: clip 0 lasting
                                            // 3000 ms then an image clip with a 0.5 s transition
                                            // gives clip 1 an offset of 3500.
                                            for (int k = 0; k < clipSize; k++) {
                                                MediaClip mediaClip = clip.get(k);
                                                if (mediaClip.index > 0) {
                                                    totalDuration += mediaClip.mediaType == VideoEditData.IMAGE_TYPE
                                                            && mediaClip.fxTransEntityNew.transId > 0
                                                            ? (int) (mediaClip.fxTransEntityNew.duration * 1000) : 0;
                                                }
                                                // Old-style drafts: clips with mediaType 1 get real
                                                // width, height and rotation read from the file,
                                                // every clip shares one default transition object,
                                                // and texts are flagged isNotOpgl.
                                                if (!previewDb.isDraftNewOpgl) {
                                                    if (mediaClip.mediaType == 1) {
                                                        int[] imageWH = BitmapRotator.getImageInfo(mediaClip.path);
                                                        mediaClip.video_w_real = imageWH[0];
                                                        mediaClip.video_h_real = imageWH[1];
                                                        mediaClip.video_rotate = imageWH[2];
                                                    }
                                                    mediaClip.fxTransEntityNew = defaultFxTransEntityNew;
                                                    //文字添加是否不透明无样式标志
                                                    List<TextEntity> textEntityList = mediaClip.getTextList();
                                                    if (null != textEntityList) {
                                                        for (TextEntity textEntity : textEntityList) {
                                                            textEntity.isNotOpgl = true;
                                                        }
                                                    }
                                                }

                                                if (mediaClip.fxFilterEntity == null) {
                                                    mediaClip.fxFilterEntity = new FxFilterEntity();
                                                }

                                                // Legacy single-editor drafts move per-clip texts to
                                                // the project list, shifted by the offset and
                                                // converted from ms to seconds. Example: start_time
                                                // 1000, end_time 4000 at offset 3500 give startTime
                                                // 4.5 s and endTime 7.499 s; texts under 500 ms are
                                                // dropped and the clip list is cleared.
                                                if (!previewDb.isDraftMultEditor) {
                                                    //兼容旧版本草稿箱 修改草稿一些相关数据至多个编辑功能共享
                                                    if (mediaClip.textList != null) {
                                                        for (TextEntity textEntity : mediaClip.getTextList()) {
                                                            Logger.debug("ShotsFragment", "TextEntity start_time: " + textEntity.start_time + " | end_time: " + textEntity.end_time);
                                                            if (textEntity.end_time - textEntity.start_time < 500) {
                                                                continue;
                                                            }
                                                            textEntity.startTime = (textEntity.start_time + totalDuration) / 1000f;
                                                            textEntity.endTime = (textEntity.end_time + totalDuration) / 1000f - 0.001f;
                                                            textEntity.gVideoStartTime = (int) (textEntity.startTime * 1000);
                                                            textEntity.gVideoEndTime = (int) (textEntity.endTime * 1000);
                                                            textEntity.config_offset_x = textEntity.offset_x;
                                                            textEntity.config_offset_y = textEntity.offset_y;
                                                            textEntity.config_size = textEntity.size;
                                                            previewDb.getTextList().add(textEntity);
                                                        }
                                                        mediaClip.textList = null;
                                                    }

                                                    if (mediaClip.stickerList != null) {
                                                        for (FxStickerEntity sticker : mediaClip.getStickerList()) {
                                                            Logger.info("ShotsFragment", "FxStickerEntity start_time: " + sticker.startTime + " | end_time: " + sticker.endTime);
                                                            // Sticker times are already in seconds, so the
                                                            // minimum is 0.5 s and the offset is divided by 1000
                                                            // before being added.
                                                            if (sticker.endTime - sticker.startTime < 0.5f) {
                                                                continue;
                                                            }
                                                            sticker.startTime += totalDuration / 1000f;
                                                            sticker.endTime = totalDuration / 1000f + sticker.endTime - 0.001f;
                                                            sticker.gVideoStartTime = (int) (sticker.startTime * 1000);
                                                            sticker.gVideoEndTime = (int) (sticker.endTime * 1000);
                                                            sticker.configStickerPosX = sticker.stickerPosX;
                                                            sticker.configStickerPosY = sticker.stickerPosY;
                                                            sticker.configStickerWidth = sticker.stickerWidth;
                                                            sticker.configStickerHeight = sticker.stickerHeight;
                                                            previewDb.getStickerList().add(sticker);
                                                        }
                                                        mediaClip.stickerList = null;
                                                    }

                                                    // Voices need an existing file and at least 500 ms;
                                                    // each becomes a project-level SoundEntity with
                                                    // offset times and volume f_voice * 100, and the
                                                    // clip list is cleared afterwards.
                                                    if (mediaClip.voiceList != null) {
                                                        if (previewDb.getVoiceList() == null) {
                                                            previewDb.setVoiceList(new ArrayList<SoundEntity>());
                                                        }
                                                        for (VoiceEntity voiceEntity : mediaClip.getVoiceList()) {
                                                            Logger.debug("ShotsFragment", "VoiceEntity starttime: " + voiceEntity.starttime + " | endtime: " + voiceEntity.endtime);
                                                            if (!FileUtil.fileExists(voiceEntity.path)) {
                                                                continue;
                                                            }

                                                            if (voiceEntity.endtime - voiceEntity.starttime < 500) {
                                                                continue;
                                                            }
                                                            // Shortens the voice entity itself by 1 ms before
                                                            // conversion.
                                                            voiceEntity.endtime--;
                                                            SoundEntity soundItem = SoundEntity.createSoundEntity("", voiceEntity.path, false, false, "", voiceEntity.starttime + totalDuration, voiceEntity.starttime + totalDuration, voiceEntity.endtime + totalDuration, voiceEntity.endtime, false, (int) (mediaClip.f_voice * 100));
                                                            soundItem.gVideoStartTime = voiceEntity.starttime + totalDuration;
                                                            soundItem.gVideoEndTime = voiceEntity.endtime + totalDuration;
                                                            previewDb.addVoiceEntity(soundItem);
                                                        }
                                                        mediaClip.voiceList = null;
                                                    }
                                                }
                                                totalDuration += mediaClip.getClipDuration();
                                            }

                                            // A legacy draft with exactly one background sound
                                            // whose gVideoEndTime is 0 and length is at least 500
                                            // ms gets a timeline span: the full total duration if
                                            // it loops, else its own length, e.g. start 0 and end
                                            // 10000 without looping gives 10000; it is then set to
                                            // loop.
                                            if (!previewDb.isDraftMultEditor) {
                                                //兼容之前版本背景音乐时长为0的修改
                                                if (previewDb.getSoundList() != null && previewDb.getSoundList().size() == 1) {
                                                    SoundEntity soundItem = previewDb.getSoundList().get(0);
                                                    if (soundItem.gVideoEndTime == 0 && soundItem.end_time - soundItem.start_time >= 500) {
                                                        Logger.info("ShotsFragment", "SoundEntity start_time: " + soundItem.start_time + " | end_time: " + soundItem.end_time);
                                                        soundItem.gVideoStartTime = 0;
                                                        if (soundItem.isLoop) {
                                                            soundItem.gVideoEndTime = totalDuration;
                                                        } else {
                                                            soundItem.gVideoEndTime = soundItem.end_time - soundItem.start_time;
                                                        }
                                                        soundItem.end_time = soundItem.end_time;
                                                        soundItem.start_time = soundItem.start_time;
                                                        soundItem.isLoop = true;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A conversion failure skips only this draft, so no
                                        // DraftEntity is created; changes already made to the
                                        // clips stay.
                                        e.printStackTrace();
                                        continue;
                                    }

                                    //将DraftBoxEntity转成DraftEntity
                                    DraftEntity draftEntity = new DraftEntity();
                                    // The first clip is there because getDraftBoxData returns null
                                    // when no clip survives pruning, and loadDate only passes
                                    // drafts with a preview database.
                                    draftEntity.showPicPath = previewDb.getClipArray().get(0).path;
                                    draftEntity.editorTime = draftBoxEntity.getTime();
                                    draftEntity.showTime = draftBoxEntity.getShowtime();
                                    draftEntity.previewProjectDatabase = previewDb;
                                    draftManager.createDraft(draftEntity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        Logger.error("ShotsFragment", msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously on the calling thread and walks the names from last to first, reading
     * each through the application's handler by setting its projectDraftName, which stays set to
     * the last file read. Drafts with time 0 or marked complete are left out.
     */
    public void loadDate(final DataLoadCallback dataLoadCallback) {
        try {
            List<DraftBoxEntity> infos = new ArrayList<DraftBoxEntity>();
            DraftBoxHandler draftBoxHandler = VideoEditorApplication.getInstance().getDraftBoxHandler();
            List<String> projectDraftNameList = getDraftBoxAllFilesName(true);
            if (projectDraftNameList != null && projectDraftNameList.size() > 0) {
                for (int i = projectDraftNameList.size() - 1; i >= 0; i--) {
                    draftBoxHandler.setProjectDraftName(FileUtil.removeExtension(projectDraftNameList.get(i)));
                    DraftBoxEntity draftBoxEntity = draftBoxHandler.getDraftBoxData(null, false);
                    if (draftBoxEntity != null && draftBoxEntity.getPreviewProjectDatabase() != null) {
                        if (draftBoxEntity.getTime() > 0) {
                            MediaDatabase previewDb = draftBoxEntity.getPreviewProjectDatabase();
                            if (previewDb.isComplete) {
                                continue;
                            }
                            // For new-style drafts not yet converted, rebuilds fxTransEntityNew
                            // from the old fxTransEntity index and transId, then sets isNotMixFx
                            // so this runs once per entity; the flag is set in memory and nothing
                            // here saves it.
                            if (!draftBoxEntity.isNotMixFx && previewDb.isDraftNewOpgl) {
                                try {
                                    Logger.info("ShotsFragment", "draftBoxEntity.isNotMixFx:" + draftBoxEntity.isNotMixFx);
                                    ArrayList<MediaClip> clip = previewDb.getClipArray();
                                    if (null != clip) {
                                        int clipSize = clip.size();
                                        for (int k = 0; k < clipSize; k++) {
                                            MediaClip mediaClip = clip.get(k);
                                            FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
                                            if (mediaClip.fxTransEntity != null) {
                                                fxTransEntityNew.index = mediaClip.fxTransEntity.index;
                                                fxTransEntityNew.transId = mediaClip.fxTransEntity.transId;
                                            }
                                            mediaClip.fxTransEntityNew = fxTransEntityNew;
                                        }
                                    }
                                    draftBoxEntity.isNotMixFx = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            infos.add(draftBoxEntity);
                        }
                    }
                }
            }
            // onSuccess always receives a list, possibly empty; onFailed("ERROR") is called only
            // for exceptions thrown outside the inner try.
            dataLoadCallback.onSuccess(infos);
        } catch (Exception e) {
            e.printStackTrace();
            dataLoadCallback.onFailed("ERROR");
        }
    }
}
