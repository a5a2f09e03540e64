/*
 * Builds the file-system paths the editor uses, and creates some of those folders. Most getters
 * pick a root from a storage type: 1 means primary external storage, 2 means the SD card, and any
 * other value uses the root chosen by getStorageRootDir. They then append the app folder name,
 * visible or dot-prefixed hidden, plus a subfolder. The ensure- methods and many get- methods also
 * create the folder, while the FFVideo, VoiceChange and ReverseVideo getters only compute the
 * path. Shared static state is the lazily loaded storage-root map, the mutable app folder name
 * that getAppRootDir can rename, and the match list that findVideoNames rebuilds.
 */
package com.obsavel.videoeditor.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.storage.StorageUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.HashUtil;
import com.obsavel.videoeditor.util.StorageRootsUtil;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 文件夹管理类
 */
public class FileManager {

    /**
     * 本程序在sd卡或者设备内存的根目录
     */
    private static String appDirName = "NEXRecorder";
    /**
     * 隐藏目录名称
     */
    public static final String hiddenAppDirName = "." + appDirName;
    /**
     * 显示目录路径
     */
    public static final String appDirPath = File.separator + appDirName
            + File.separator;
    /**
     * 隐藏目录路径
     */
    public static final String hiddenAppDirPath = File.separator + "." + appDirName;
    /**
     * 以分割符结束的隐藏目录名称
     */
    public static final String hiddenAppDirWithSep = File.separator + "." + appDirName + File.separator;
    /**
     * 以隐藏目录名称+"Videoedit"命名的目录名称
     */
    public static final String videoEditDirName = appDirName + "Videoedit";
    /**
     * 以隐藏目录名称+"Videoedit"+"/"命名的目录路径
     */
    public static final String videoEditDirPath = appDirName + File.separator
            + "Videoedit" + File.separator;
    /**
     * 相机缓存文件夹路径
     */
    public static final String cameraDirPath = appDirName + File.separator
            + "camera" + File.separator;
    /**
     * 预置音乐目录 /music/preload/
     */
    public static final String musicPreloadDir;
    /**
     * 字幕文字图片目录名称
     */
    public static final String textPicDirName = "textPic" + File.separator;
    /**
     * 存放储存地址
     */
    static Map<String, File> storageRoots = null;
    static {
        // Runs once when the class loads, as do the final path constants above, which are fixed
        // from the initial appDirName. A later rename by getAppRootDir therefore changes only the
        // paths that read appDirName at call time.
        musicPreloadDir = FileUtil.getRootPath() + "/music/preload/";
    }

    /**
     * 匹配文件名称
     */
    private static List<String> matchedFileNames = new ArrayList<String>();

    /**
     * 判断内部存储外部存储的储存情况，如果内部存储不可用替换成提供的替代地址
     *
     * @return 最终地址
     */
    public static String getStorageRootDir() {
        // When storage is mounted (read-only counts too), the app setting chooses between the
        // SD-card directory and primary external storage. When it is not mounted,
        // getExternalSdCardDir is used, and that method falls back to the primary root if it finds
        // no card path.
        String rootDir = null;
        boolean isMounted = isExternalStorageMounted();
        if (isMounted) {
            if (VideoEditorApplication.useExternalStorage()) {
                rootDir = getExternalSdCardDir();
            } else {
                rootDir = getExternalStorageRoot();
            }
        } else {
            rootDir = getExternalSdCardDir();
        }
        return rootDir;
    }

    /**
     * 判断是否有DCIM文件夹，如果没有新建
     *
     * @return 返回dcim地址
     */
    public static File getDcimDir() {
        File dcimDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // Returns null only when the DCIM folder is missing and cannot be created, so callers must
        // handle null.
        if (!dcimDir.exists()) {
            if (!dcimDir.mkdirs()) {
                return null;
            }
        }

        return dcimDir;
    }

    /**
     * 返回theme/文件夹
     *
     * @return 返回文件夹绝对路径
     */
    public static String getThemeDir() {
        return FileUtil.getRootPath() + File.separator + "theme"
                + File.separator;
    }

    /**
     * 返回theme_new/文件夹
     *
     * @return 返回文件夹绝对路径
     */
    public static String getThemeNewDir() {
        return FileUtil.getRootPath() + File.separator + "theme_new"
                + File.separator;
    }

    /**
     * 返回trans_new/文件夹
     *
     * @return 返回文件夹绝对路径
     */
    public static String getTransNewDir() {
        return FileUtil.getRootPath() + File.separator + "trans_new"
                + File.separator;
    }

    /**
     * 储存卡数据目录
     *
     * @return 返回静态参数externalSdCard对应的文件绝对路径，如果没有找到返回内部存储地址
     */
    public static String getExternalSdCardDir() {
        // The storage-root map is loaded on first use and kept in the static field for the
        // process, so later calls reuse it even if volumes change.
        if (null == storageRoots) {
            storageRoots = StorageRootsUtil.getStorageRoots();
        }
        File file = storageRoots.get("externalSdCard");

        // Without an externalSdCard entry, the path from Tools is tried, then the primary external
        // storage root.
        if (null == file) {
            String sdcardPath = Tools.getExternalSdCardPath();

            if (null == sdcardPath) {
                sdcardPath = getExternalStorageRoot();
            }
            return sdcardPath;
        } else {
            return file.getAbsolutePath();
        }
    }

    /**
     * tmp/下名称为encode.m4v的视频地址
     *
     * @return 视频地址
     */
    public static String getEncodeVideoPath() {
        // getTmpRootDir creates the tmp folder; the encode.m4v file itself is not created.
        return getTmpRootDir() + "encode.m4v";
    }

    /**
     * 返回默认存储位置下的Videoedit目录
     *
     * @return 返回 ensureVideoEditDir(DefaultLocation) 的值
     */
    public static String getDefaultAppDir() {
        // Type 3 matches neither explicit branch, so the root comes from getStorageRootDir.
        return ensureVideoEditDir(DefaultLocation);
    }

    /**
     * 返回databases目录
     *
     * @return 返回databases目录
     */
    public static String getDatabasesDir() {
        // Sits under the hidden folder, while getFontsDir uses the visible one.
        String tempPath = getStorageRootDir() + File.separator
                + hiddenAppDirName + File.separator + "workspace"
                + File.separator + "databases" + File.separator;

        FileUtil.createDir(tempPath);

        return tempPath;
    }

    /**
     * 返回fonts目录
     * tempPath + fonts文件夹
     *
     * @return 返回fonts目录
     */
    public static String getFontsDir() {
        String tempPath = getStorageRootDir() + File.separator + appDirName
                + File.separator + "fonts" + File.separator;

        FileUtil.createDir(tempPath);

        return tempPath;
    }

    /**
     * 返回应用隐藏目录路径
     *
     * @return 存储根目录 + 隐藏目录名称 + "/"
     */
    public static String getAppBaseDir() {
        // Only builds the path; ensureAppBaseDir is the variant that creates the folder.
        return getStorageRootDir() + File.separator + hiddenAppDirName
                + File.separator;
    }

    /**
     * 返回应用隐藏目录路径，不存在时创建
     *
     * @return 存储根目录 + 隐藏目录名称 + "/"
     */
    public static String ensureAppBaseDir() {
        String tempPath = getAppBaseDir();
        FileUtil.createDir(tempPath);
        return tempPath;
    }

    /**
     * 导出文件所在的目录
     * rootdir+selfexport文件夹
     *
     * @return 绝对路径
     */
    public static String getSelfExportDir() {
        String tempPath = getStorageRootDir() + File.separator + hiddenAppDirName
                + File.separator + "selfexport" + File.separator;

        FileUtil.createDir(tempPath);

        return tempPath;
    }

    /**
     * rootdir + 隐藏目录 + "workspace/" + "voice/"
     *
     * @return 应用录制播放的文件路径
     */
    public static String getVoiceDir() {
        String tempPath = getStorageRootDir() + File.separator
                + hiddenAppDirName + File.separator + "workspace"
                + File.separator + "voice" + File.separator;
        FileUtil.createDir(tempPath);
        return tempPath;
    }

    /**
     * rootdir + 隐藏目录 + "writefiles/"
     *
     * @return 返回应用写文件路径
     */
    public static String getWriteFilesDir() {
        String tempPath = getStorageRootDir() + File.separator
                + hiddenAppDirName + File.separator + "writefiles"
                + File.separator;
        FileUtil.createDir(tempPath);
        return tempPath;
    }

    /**
     * 判断文件d.dat是否存在
     */
    public static boolean hasDataFile() {
        // Looks on the primary external storage directly rather than on the root from
        // getStorageRootDir, so the marker has one location whatever the storage setting.
        String rootDir = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        Logger.debug("FileManager", rootDir);
        String cacheDir = rootDir + File.separator + hiddenAppDirName
                + File.separator;
        String cacheFilePath = cacheDir + "d.dat";

        File file = new File(cacheFilePath);
        boolean exists = file.exists();

        Logger.debug("FileManager", "exists d.dat: " + exists);
        return exists;
    }

    /**
     * 判断文件compress.dat是否存在
     *
     * @return 存在返回true，否则返回false
     */
    public static boolean ensureCompressDataFile() {
        // Only checks for compress.dat; ensureDataFile is what creates it.
        String rootDir = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        Logger.debug("FileManager", rootDir);
        String cacheDir = rootDir + File.separator + hiddenAppDirName
                + File.separator;
        String cacheFilePath = cacheDir + "compress.dat";

        File file = new File(cacheFilePath);
        boolean exist = file.exists();

        Logger.debug("FileManager", "compress.dat " + exist);
        return exist;
    }

    /**
     * 创建文件compress.dat
     *
     * @return 创建成功返回true，失败false
     */
    public static boolean ensureDataFile() {
        String rootDir = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        Logger.debug("FileManager", rootDir);
        String cacheDir = rootDir + File.separator + hiddenAppDirName
                + File.separator;
        String cacheFilePath = cacheDir + "compress.dat";

        File cacheDirFile = new File(cacheDir);
        File file = new File(cacheFilePath);

        // An existing file gives true. Otherwise the hidden folder is made first, because
        // createNewFile throws IOException when the parent is missing, and the result reports
        // whether the file was newly created. An IOException ends in false.
        if (!file.exists()) {
            try {
                Logger.debug("FileManager", "mkdirs:" + cacheDirFile.mkdirs());
                boolean flag = file.createNewFile();
                Logger.debug("FileManager", "create:" + flag);
                return flag;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * 创建文件d.dat
     *
     * @return 成功返回true，失败返回false
     */
    public static boolean ensureDataFileD() {
        String rootDir = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        Logger.debug("FileManager", rootDir);
        String cacheDir = rootDir + File.separator + hiddenAppDirName
                + File.separator;
        String cacheFilePath = cacheDir + "d.dat";

        File cacheDirFile = new File(cacheDir);
        File file = new File(cacheFilePath);

        // Same steps as ensureDataFile, but for the d.dat marker that hasDataFile checks.
        if (!file.exists()) {
            //如果文件不存在
            try {
                Logger.debug("FileManager", "mkdirs:" + cacheDirFile.mkdirs());
                boolean flag = file.createNewFile();
                Logger.debug("FileManager", "create:" + flag);
                return flag;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //存在返回true
            return true;
        }

        return false;
    }

    /**
     * 清理预览缓存和临时缓存
     */
    public static void clearEditCache() {
        // Both folders sit under FFVideo at the default location, and the whole folders are
        // deleted.
        FileUtil.deleteDir(getPreviewDir(DefaultLocation));
        FileUtil.deleteDir(getTmpDir(DefaultLocation));
    }

    /**
     * 根据关键词keyword查找对应含有关键词的文件
     *
     * @param keyword 关键词
     * @return 返回文件列表路径
     */
    public static List<String> findVideoNames(final String keyword) {
        // The static list is replaced on each call, so a list returned earlier is not changed by a
        // later search.
        matchedFileNames = new ArrayList<String>();
        String rootPath = FileManager.ensureVideoEditDir(DefaultLocation);
        File rootFile = new File(rootPath);
        // listFiles is used only to visit entries: the filter records matches as a side effect,
        // and its returned array is ignored. If the folder cannot be listed, nothing is visited
        // and the list stays empty.
        rootFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                // A name is kept only if it has a dot and contains keyword (case-sensitive); an
                // empty keyword matches every name with a dot.
                if (name.indexOf('.') != -1) {
                    if (name.contains(keyword)) {
                        matchedFileNames.add(name);
                        return true;
                    }
                }
                return false;
            }
        });
        return matchedFileNames;
    }

    /**
     * 清理tmp目录、编辑缓存和倒放临时目录
     */
    public static void clearCacheAsync() {
        // Starts a new thread and returns at once, so callers cannot tell when the deletes finish.
        // The order is the app root's tmp folder, then the FFVideo Preview and Tmp folders, then
        // the hidden ReverseVideo Tmp folder.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDir(getTmpRootDir());
                clearEditCache();
                clearWorkspaceTmp();
            }

        });
        t.start();
    }

    /**
     * Storage-type codes for the path getters; any value other than 1 or 2, including 3, takes the
     * getStorageRootDir branch.
     */
    private static final int DefaultLocation = 3;
    private static final int InternalLocation = 1;
    private static final int ExternalSDLocation = 2;

    /**
     * 导出目录根路径
     * rootDir + appDirName + File.separator + "FFVideo" + File.separator;
     *
     * @param storageType 导出类型
     * @return 文件路径
     */
    public static String getFFVideoDir(int storageType) {
        String rootDir;
        if (InternalLocation == storageType) {
            rootDir = getExternalStorageRoot();
        } else if (ExternalSDLocation == storageType) {
            rootDir = getExternalSdCardDir();
        } else {
            rootDir = getStorageRootDir();
        }

        // For example, type 1 with a primary root of /sdcard gives /sdcard/NEXRecorder/FFVideo/
        // while the folder name is unrenamed. Nothing is created here.
        return rootDir + File.separator + appDirName + File.separator + "FFVideo" + File.separator;
    }

    /**
     * 得到预览路径
     * @param storageType 类型
     * @return 路径 FFVideo/Preview/
     */
    public static String getPreviewDir(int storageType) {
        String rootDir;
        // Only the path is built; callers writing here must create the folder.
        rootDir = getFFVideoDir(storageType) + "Preview" + File.separator;
        return rootDir;
    }

    /**
     * 清空 storageType 预览路径
     * @param storageType 类型
     */
    public static void clearPreviewDir(int storageType) {
        FileUtil.deleteDir(getPreviewDir(storageType));
    }

    /**
     * 删除默认位置的倒放视频临时目录
     */
    public static void clearWorkspaceTmp() {
        // Clears only the hidden ReverseVideo Tmp folder; the visible ReverseVideo Export folder
        // is left in place.
        FileUtil.deleteDir(getReverseVideoTmpDir(DefaultLocation));
    }

    /**
     * 得到导出路径
     * @param storageType type
     * @return FFVideo/Export/
     */
    public static String getExportDir(int storageType) {
        String rootDir;
        rootDir = getFFVideoDir(storageType) + "Export" + File.separator;
        return rootDir;
    }

    /**
     * 得到临时路径
     * @param storageType 类型
     * @return FFVideo/Tmp/
     */
    public static String getTmpDir(int storageType) {
        String rootDir;
        rootDir = getFFVideoDir(storageType) + "Tmp" + File.separator;
        return rootDir;
    }

    /**
     * 默认路径+"gifpreview"
     *
     * @return 默认路径+"gifpreview"
     */
    public static String getGifPreviewDir() {
        String tmpPath = getAppBaseDir();
        if (null != tmpPath) {
            tmpPath += "gifpreview" + File.separator;
            // Unlike getAppBaseDir, this creates the gifpreview folder before returning.
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    /**
     * 返回根目录+"imagecache"+文件路径
     *
     * @return 根目录+"imagecache"+文件路径
     */
    public static String getImageCacheDir() {
        // Based on the visible root from getAppRootDir, which may have been renamed.
        // getImageCachePath uses a separate imagecache folder under the hidden base.
        String tmpPath = getAppRootDir();
        if (null != tmpPath) {
            tmpPath += "imagecache" + File.separator;
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    /**
     * 返回应用根目录，创建失败时改名重试
     *
     * @return 存储根目录 + 应用目录名称 + "/"
     */
    public static String getAppRootDir() {
        String rootPath;
        rootPath = getStorageRootDir() + File.separator + appDirName
                + File.separator;

        // n counts renames. A first failure sets n to 2 and appends _2 (NEXRecorder_2), then
        // retries. A second failure sets n to 3 and appends _3 (NEXRecorder_2_3), then stops
        // without trying that path. The renamed static field persists for the process and affects
        // every path that reads appDirName afterwards.
        int n = 1;
        while (!FileUtil.createDir(rootPath)) {
            // 目录创建失败时给目录名追加序号后重试，最多到3
            appDirName += "_" + (++n);
            AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(), "MAKE_APP_ROOT_DIR_FAILED");

            rootPath = getStorageRootDir() + File.separator + appDirName
                    + File.separator;
            if (n >= 3)
                break;
        }
        return rootPath;
    }

    /**
     * 默认路径+tmp/
     *
     * @return 默认路径+tmp/
     */
    public static String getTmpRootDir() {
        // Creates the app root (with rename retries) and then its tmp subfolder.
        String tmpPath = getAppRootDir();
        if (null != tmpPath) {
            tmpPath += "tmp" + File.separator;
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    /**
     * workspace
     * base/workspace
     *
     * @return base/workspace
     */
    public static String getWorkspaceDirFromBase() {
        // Two distinct workspace folders exist: this one under the hidden base, and
        // getWorkspaceRootDir's under the visible root.
        String tmpPath = getAppBaseDir();
        if (null != tmpPath) {
            tmpPath += "workspace" + File.separator;
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    /**
     * workspace
     * root/workspace
     *
     * @return root/workspace
     */
    public static String getWorkspaceRootDir() {
        String tmpPath = getAppRootDir();
        if (null != tmpPath) {
            tmpPath += "workspace" + File.separator;
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    /**
     * 根目录下的blank.aac
     *
     * @return 文件路径
     */
    public static String getBlankAudioPath() {
        // getAppRootDir creates the root folder, but the blank.aac file itself is not created
        // here.
        return getAppRootDir() + "blank.aac";
    }

    /**
     * 根目录下的videoCapture.jpg
     *
     * @return 文件路径
     */
    public static String getVideoCapturePath() {
        return getAppRootDir() + "videoCapture.jpg";
    }

    /**
     * 根目录下的dump/
     *
     * @return 目录路径
     */
    public static String getDumpDir() {
        String tempPath = getAppRootDir() + "dump" + File.separator;
        FileUtil.createDir(tempPath);
        return tempPath;
    }

    /**
     * 得到变音输出路径
     * @param storageType 类型
     * @return Export/
     */
    public static String getVoiceChangeExportDir(int storageType) {
        String rootDir;
        // hideLocation is passed as true, so voice-change Export and Tmp always sit in the hidden
        // folder.
        rootDir = getVoiceChangeDir(storageType, true) + "Export" + File.separator;
        return rootDir;
    }

    /**
     * /VoiceChange/
     * @param storageType type
     * @param hideLocation 是否隐藏路径
     * @return /VoiceChange/
     */
    public static String getVoiceChangeDir(int storageType, boolean hideLocation) {
        String rootDir;
        if (InternalLocation == storageType) {
            rootDir = getExternalStorageRoot();
        } else if (ExternalSDLocation == storageType) {
            rootDir = getExternalSdCardDir();
        } else {
            rootDir = getStorageRootDir();
        }

        // true selects the dot-prefixed folder, giving root/.NEXRecorder/VoiceChange/; false
        // selects the visible, possibly renamed, name. The path is not created.
        return rootDir + File.separator + (hideLocation ? hiddenAppDirName : appDirName) + File.separator + "VoiceChange" + File.separator;
    }

    /**
     * 得到变音临时路径
     * @param storageType 类型
     * @return Tmp/
     */
    public static String getVoiceChangeTmpDir(int storageType) {
        String rootDir;
        rootDir = getVoiceChangeDir(storageType, true) + "Tmp" + File.separator;
        return rootDir;
    }

    /**
     * base/fx-sound/
     * @return base/fx-sound/
     */
    public static String getFxSoundDir() {
        // Root for effect sound material; FxTypeLookup appends a type id and material/ to it.
        return FileUtil.getRootPath() + File.separator + "fx-sound"
                + File.separator;
    }

    /**
     * base/FaceUnity/
     * @return base/FaceUnity/
     */
    public static String getFaceUnityDir() {
        String tempPath = FileUtil.getRootPath() + File.separator + "FaceUnity" + File.separator;
        FileUtil.createDir(tempPath);
        return tempPath;
    }

    /**
     * base/FaceUnity/effects/
     * @return base/FaceUnity/effects/
     */
    public static String getFaceUnityEffectsDir() {
        String tempPath = getFaceUnityDir() + "effects" + File.separator;
        FileUtil.createDir(tempPath);
        return tempPath;
    }

    /**
     * base/subtitle-style
     * @return base/subtitle-style/
     */
    public static String getSubtitleStyleDir() {
        return FileUtil.getRootPath() + File.separator + "subtitle-style" + File.separator;
    }

    /**
     * base/subtitle-style/textPic/
     * @return base/subtitle-style/textPic/
     */
    public static String getSubtitleTextPicDir() {
        return FileUtil.getRootPath() + File.separator + "subtitle-style" + File.separator + textPicDirName;
    }

    /**
     * 缓存目录名字
     *
     * @return 应用名称/cache/目录
     */
    public static String getCacheDirName() {
        // A relative name with no storage root; it reflects any rename made by getAppRootDir.
        return appDirName + File.separator + "cache";
    }

    /**
     * 得到储存根路径
     *
     * @param storageType 类型
     * @return 返回得到的绝对路径
     */
    public static String getCameraDirPath(int storageType) {
        String rootDir;
        if (InternalLocation == storageType) {
            rootDir = getExternalStorageRoot();
        } else if (ExternalSDLocation == storageType) {
            rootDir = getExternalSdCardDir();
        } else {
            rootDir = getStorageRootDir();
        }

        // cameraDirPath is relative and ends with a separator, giving root/NEXRecorder/camera/. It
        // was fixed at class load, and the folder is not created here.
        return rootDir + File.separator + cameraDirPath;
    }

    /**
     * root/隐藏目录/material
     *
     * @return root/隐藏目录/material
     */
    public static String getMaterialDir() {
        // Always under the primary external root, whatever the storage setting.
        // hiddenAppDirWithSep supplies both separators, so the result is
        // root/.NEXRecorder/material with no trailing separator.
        String cacheDir = getExternalStorageRoot() + hiddenAppDirWithSep + "material";
        FileUtil.createDir(cacheDir);
        return cacheDir;
    }

    /**
     * root/隐藏目录/audio
     *
     * @return root/隐藏目录/audio
     */
    public static String getAudioDir() {
        String cacheDir = getExternalStorageRoot() + hiddenAppDirWithSep + "audio";
        FileUtil.createDir(cacheDir);
        return cacheDir;
    }

    /**
     * base/music/download
     *
     * @return base/music/download
     */
    public static String getMusicDownloadDir() {
        String audioDirName = getExternalStorageRoot();
        // Also always on primary storage, and without a trailing separator, so callers add one
        // before a file name.
        String cacheDir = audioDirName + hiddenAppDirWithSep + "music/download";// 音乐下载目录
        FileUtil.createDir(cacheDir);
        return cacheDir;
    }

    /**
     * /music/preload/
     * @return /music/preload/
     */
    public static String getMusicPreloadDir() {
        return FileUtil.getRootPath() + File.separator + "music"
                + File.separator + "preload" + File.separator;
    }

    /**
     * 倒放视频输出路径（非隐藏目录）
     * @param storageType 类型
     * @return ReverseVideo/Export/
     */
    public static String getExportDirFor(int storageType) {
        String rootDir;
        // Uses the visible ReverseVideo folder, while getReverseVideoTmpDir uses the hidden one.
        rootDir = getReverseVideoDir(storageType, false) + "Export" + File.separator;
        return rootDir;
    }

    /**
     * 得到ffmpeg的路径
     *
     * @param cupIndex index
     * @return 返回得到的绝对路径
     */
    public static String getFfmpegLibPath(int cupIndex) {
        Context ctx = VideoEditorApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        String libPath;
        try {
            // Library files are looked up in the files folder under the app's private data
            // directory.
            libPath = pm.getApplicationInfo(
                    VideoEditorApplication.getInstance().getPackageName(),
                    0).dataDir + File.separator + "files";
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            libPath = null;
        }
        String ffmpegLib = null;
        // cupIndex 1 selects libffmpegv6.so; any other value selects libffmpeg.so.
        if (1 == cupIndex) {
            ffmpegLib = libPath + File.separator + "libffmpegv6.so";
        } else {
            ffmpegLib = libPath + File.separator + "libffmpeg.so";
        }
        return ffmpegLib;
    }

    /**
     * 类型为storageType 的路径+ /VideoEdit/
     * @param storageType 类型
     * @return /VideoEdit/
     */
    public static String getVideoEditDir(int storageType) {
        String rootDir;
        if (InternalLocation == storageType) {
            rootDir = getExternalStorageRoot();
        } else if (ExternalSDLocation == storageType) {
            rootDir = getExternalSdCardDir();
        } else {
            rootDir = getStorageRootDir();
        }
        // Same path as ensureVideoEditDir, but the folder is not created.
        return rootDir + File.separator + videoEditDirPath;
    }

    /**
     * 需要存储的路径+"/"videoEditDirPath
     *
     * @param storageType 类型
     * @return 需要存储的路径+"/VideoEdit/"
     */
    public static String ensureVideoEditDir(int storageType) {
        String rootDir;
        if (InternalLocation == storageType) {
            rootDir = getExternalStorageRoot();
        } else if (ExternalSDLocation == storageType) {
            rootDir = getExternalSdCardDir();
        } else {
            rootDir = getStorageRootDir();
        }

        String path = rootDir + File.separator + videoEditDirPath;
        FileUtil.createDir(path);

        return path;
    }

    /**
     * 倒放视频临时目录
     * @param storageType 类型
     * @return 隐藏目录/ReverseVideo/Tmp/
     */
    public static String getReverseVideoTmpDir(int storageType) {
        String rootDir = getReverseVideoDir(storageType, true);
        return rootDir + "Tmp" + File.separator;
    }

    /**
     * 返回 rootdir+(hiddenAppDirName或appDirName)+ File.separator+"ReverseVideo" + File.separator
     * @param storageType 类型
     * @param hideLocation 隐藏路径
     * @return ReverseVideo/
     */
    public static String getReverseVideoDir(int storageType, boolean hideLocation) {
        String rootDir;
        if (InternalLocation == storageType) {
            rootDir = getExternalStorageRoot();
        } else if (ExternalSDLocation == storageType) {
            rootDir = getExternalSdCardDir();
        } else {
            rootDir = getStorageRootDir();
        }
        return rootDir + File.separator + (hideLocation ? hiddenAppDirName : appDirName) + File.separator + "ReverseVideo" + File.separator;
    }

    /**
     * 位图截取
     *
     * @param storageType 类型
     * @return 位图
     */
    public static Bitmap getCaptureBitmap(int storageType) {
        return FileUtil.loadCaptureBitmap(VideoEditorApplication.getInstance().getApplicationContext(),
                storageType);
    }

    /**
     * 解码图片文件
     *
     * @param path 文件路径
     * @return 位图
     */
    public static Bitmap decodeBitmap(String path) {
        // The cast picks the two-argument overload with null options, leaving decode settings to
        // FileUtil.
        return FileUtil.decodeBitmap(path, (BitmapFactory.Options) null);
    }

    /**
     * 按指定参数解码图片文件
     *
     * @param path    文件路径
     * @param options 解码参数
     * @return 位图
     */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return FileUtil.decodeBitmap(path, options);
    }

    /**
     * check if app dir exists on internal or external storage
     *
     * @param ctx Context
     * @return true if app dir existed, otherwise false
     */
    public static boolean hasAppDirOnStorage(Context ctx) {
        boolean exists = false;
        // On KitKat and later, each volume is checked for the hidden folder and the first match
        // returns true; older versions check only getAppBaseDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<StorageUtils.StorageVolume> vols = StorageUtils.getVolumes(ctx);
            for (StorageUtils.StorageVolume vol : vols
                    ) {
                String root1 = vol.getPath();
                Logger.debug("FileManager", root1);
                File storageRootDir = new File(root1 + File.separator + hiddenAppDirName + File.separator);
                Logger.debug("FileManager", storageRootDir.getAbsolutePath());
                if (storageRootDir.exists()) {
                    return true;
                }
            }
        } else {
            String appDir = getAppBaseDir();
            File f = new File(appDir);
            exists = f.exists();
            Logger.debug("FileManager", "path:" + exists);
        }

        return exists;
    }

    /**
     * yyyyMMdd-HHmmss
     *
     * @param context  Context
     * @param suffix   .mp4
     * @param fileName 文件名字
     * @return fileName.mp4，fileName为空时以edit_yyyyMMdd-HHmmss+suffix命名
     */
    public static String buildExportFileName(Context context, String suffix, String fileName) {
        if (context == null) {
            return "";
        }

        String fileRealName = null;

        // The export counter is updated on every call with a non-null context, even when a given
        // fileName decides the result.
        DeviceUtil.updateExportCount(context);
        DeviceUtil.getExportCount(context);
        // A non-empty fileName always gets .mp4, and suffix is ignored. Otherwise the name is
        // edit_, then 8 date digits, a hyphen, 6 time digits, then suffix. Locale.US keeps the
        // digits ASCII under any device locale.
        if (!TextUtils.isEmpty(fileName)) {
            return fileName + ".mp4";
        }
        SimpleDateFormat myFmt = new SimpleDateFormat(
                "yyyyMMdd-HHmmss", Locale.US);
        Date now = new Date();
        fileRealName = "edit_" + myFmt.format(now) + suffix;
        Logger.info("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + fileRealName);

        return fileRealName;
    }

    /**
     * 得到用户数据库文件
     *
     * @param context Context
     * @return VideoShowUserDB.db对应的数据库路径
     */
    public static File getDatabaseFile(Context context) {
        // Resolved through the context's private database location, not through the storage roots.
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    /**
     * @return "check_1080p.mp4"
     */
    public static String getCheckVideoName() {
        return "check_1080p.mp4";
    }

    /**
     * 是否开启功能调试记录
     *
     * @return 始终返回true
     */
    public static boolean isFeatureEnabled() {
        // Returns true as coded; ExportNotifier checks it before writing its debug log.
        return true;
    }

    /**
     * @param rawFilePath path
     * @param storageType 0 取"_s"后缀，1 取"_a"后缀
     * @return edited-yyyyMMdd-HHmmss+suffix
     */
    public static String buildTrimFileName(Context context, String suffix,
                                           String rawFilePath, int storageType) {
        if (context == null) {
            return "";
        }
        String fileName = "";
        fileName = rawFilePath;
        String suffStr = "";
        // The extension is stripped only when a dot exists and is not the last character: a.b.mp4
        // gives a.b, while clip. and noext both give an empty base.
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length() - 1) {
                suffStr = fileName.substring(0, i);
            }
        }

        String str = "";
        // storageType 0 appends _s, 1 appends _a, and any other value appends nothing; the result
        // is the search keyword for findVideoNames.
        if (storageType == 0) {
            str = "_s";
        } else if (storageType == 1) {
            str = "_a";
        }
        suffStr = suffStr + str;
        List<String> isExistValues = findVideoNames(suffStr);
        getNewExporTimeCount(isExistValues, storageType);
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd-HHmmss",
                Locale.US);
        Date now = new Date();
        // The returned name depends only on the current time and suffix: edited-, then the
        // timestamp, then suffix.
        fileName = "edited-" + myFmt.format(now) + suffix;
        Logger.info("FileManager", "getTrimFileName = " + fileName);
        return fileName;
    }


    /**
     * 判断是否是新用户
     *
     * @param ctx Context
     * @return 是返回true，否返回false
     */
    public static boolean isNewUser(Context ctx) {
        // Returns true if UserPrefs marks the user new, if the hidden base folder is missing (it
        // is then created), or if newuser.bin already exists there. It returns false only when the
        // folder exists without the marker. Any true result also writes newuser.bin, so later
        // calls keep returning true while that file exists.
        String newUserPath = getAppBaseDir();
        boolean newUser = true;
        if (UserPrefs.isNewUser(ctx)) {
            Logger.info("FileManager", "isNewUser-1:" + newUser);
        } else {
            if (!FileUtil.fileExists(newUserPath)) {
                FileUtil.createDir(newUserPath);
                Logger.info("FileManager", "isNewUser-2:" + newUser);
            } else {
                // 已有newuser.bin标记的仍视为新用户
                if (FileUtil.fileExists(newUserPath + "newuser.bin")) {
                    Logger.info("FileManager", "isNewUser-3:" + newUser);
                } else {
                    newUser = false;
                }
            }
        }
        Logger.info("FileManager", "isNewUser-4:" + newUser);
        if (newUser && !FileUtil.fileExists(newUserPath + "newuser.bin")) {
            boolean ret = FileUtil.createFile(newUserPath + "newuser.bin");
            Logger.info("FileManager", "isNewUser ret:" + ret);
        }
        Logger.info("FileManager", "isNewUser-5:" + newUser);

        return newUser;
    }

    public static String getImageCachePath(String srcPath) {
        String rootDir = getStorageRootDir() + File.separator
                + hiddenAppDirName + File.separator + "imagecache"
                + File.separator;
        FileUtil.createDir(rootDir);

        TimeUtil.resetStartTime();
        // The max size is part of the cache name, so changing that setting produces different
        // cache files for the same source.
        int cachePictureMaxWH = FxConfig.getDefaultCachePictureMaxWH(true);
        String md5Str = HashUtil.getMd5(srcPath, null);
        // The name is the MD5 of the source path, a dot, the max width/height, a dot, then the
        // source's extension.
        String newStr = md5Str + "." + cachePictureMaxWH + "." + TextFileUtils.getFileExtension(srcPath);
        Logger.info(null, "Optimize imgcache getImageCachePath md5 file time:" + TimeUtil.getElapsedTime());

        return rootDir + newStr;
    }

    /**
     * 根据已有文件名中"_s"/"_a"之后的序号求下一个导出序号
     * @param existFiles 文件列表
     * @param resolution 0 取"_s"，1 取"_a"
     * @return 最大序号+1
     */
    public static int getNewExporTimeCount(List<String> existFiles, int resolution) {
        // Null or empty input yields 1, the first count.
        if (existFiles == null || existFiles.size() == 0) {
            return 1;
        }
        int curMaxOutputCount = 0;
        for (int i = 0; i < existFiles.size(); i++) {
            String substring = null;
            String existFileName = existFiles.get(i);
            int retLength = 0;
            // For resolution other than 0 or 1, retLength stays 0, so the number is read from the
            // third character up to the last dot; for example, ab7.mp4 gives 7.
            if (resolution == 0) {
                retLength = existFileName.lastIndexOf("_s");
            } else if (resolution == 1) {
                retLength = existFileName.lastIndexOf("_a");
            }
            int end = 0;
            end = existFileName.lastIndexOf(".");
            // Skips names that lack the marker or a dot, or that have nothing between the marker
            // and the last dot.
            if (retLength < 0 || end < 0 || end <= retLength + 2) {
                continue;
            }
            substring = existFileName.substring(retLength + 2, end);
            int valueOf = 0;
            try {
                // Non-numeric text, or a number too large for int, is caught and counts as 0.
                valueOf = Integer.valueOf(substring);
            } catch (Exception e) {
            }
            curMaxOutputCount = curMaxOutputCount < valueOf ? valueOf
                    : curMaxOutputCount;
        }
        // With resolution 0, the list clip_s3.mp4, clip_s10.mp4 and clip_s.mp4 gives counts 3 and
        // 10 plus one skip, so 11 is returned.
        return curMaxOutputCount + 1;
    }


    /**
     * 判断内部存储是否正常挂载
     *
     * @return 可用或存在返回true，否则false
     */
    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        // Read-only media counts as mounted as well.
        return Environment.MEDIA_MOUNTED.equals(status) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
    }

    /**
     * 得到存储根文件
     *
     * @return 根文件路径
     */
    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
