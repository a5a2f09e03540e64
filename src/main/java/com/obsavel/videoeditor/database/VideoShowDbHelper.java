/*
 * Opens, creates and migrates the app's SQLite database VideoShowUserDB.db without
 * SQLiteOpenHelper, tracking the schema version itself in a side file named from databasePath plus
 * ".ver". openDatabase reads that number and, when it is below 20, opens a connection and runs
 * onUpgrade from the stored version to 20, then opens a second connection that it keeps in
 * database and returns. onUpgrade applies each step whose threshold exceeds the old version,
 * closes its connection and writes the new version; steps up to 18 catch and print their own
 * errors. Subclasses such as MusicHistoryDao call getDatabase or getWritableDatabase for each
 * operation and release the connection with closeResources.
 */
package com.obsavel.videoeditor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.FileUtil;

public class VideoShowDbHelper {
    /**
     * Lazily created by getInstance; it is separate from the database connections, which are
     * opened per call.
     */
    private static VideoShowDbHelper instance;
    /**
     * Last connection opened by openDatabase; overwritten on each call.
     */
    private SQLiteDatabase database;
    // FileUtil.writeVersion keeps the version beside this path, in the databases folder of the moment (openDatabase)
    public static String databasePath = FileManager.getDatabasesDir() + "VideoShowUserDB.dat";

    /**
     * The context is neither kept nor used; all paths come from FileManager.
     */
    public VideoShowDbHelper(Context context) {
    }

    /**
     * 存储视频信息表videodetails
     */
    private void createVideoDetailsTable(SQLiteDatabase db) {
        if (db == null)
            return;
        // IF NOT EXISTS makes this a no-op when the table is present; a null db is skipped without
        // error, as in the other create methods.
        String sql = "CREATE TABLE IF NOT EXISTS videodetails"
                + "(recordvideo_id INTEGER primary key autoincrement, "
                + "videoName VARCHAR(256)," + "videoPath VARCHAR(256), "
                + "videoTime VARCHAR(256), " + "videoDate VARCHAR(256), "
                + "videoSize VARCHAR(256)) ";
        db.execSQL(sql);
    }

    /**
     * 存储图片信息表imagedetails
     */
    private void createImageDetailsTable(SQLiteDatabase db) {
        if (db == null)
            return;
        String sql = "CREATE TABLE IF NOT EXISTS imagedetails"
                + "(recordimage_id INTEGER primary key autoincrement, "
                + "imageName VARCHAR(256)," + "imagePath VARCHAR(256), "
                + "imageDate VARCHAR(256), " + "imageSize VARCHAR(256)) ";
        db.execSQL(sql);
    }

    /**
     * 增加视频信息表字段videoIsMp3
     */
    public void addVideoDetailsIsMp3(SQLiteDatabase db) {

        // SQLite rejects adding a column that already exists, so on repeat calls the exception is
        // printed and ignored and the table is left as is.
        try {
            db.execSQL("alter table videodetails add videoIsMp3 INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加附加TAB的显示时长是否显示
     */
    public void addDrafboxDisplayColumns(SQLiteDatabase db) {
        // Both ALTERs share one try, so is_show_name is attempted only after show_duration has
        // been added.
        try {
            db.execSQL("alter table drafbox_prj add show_duration INTEGER default '0'");
            db.execSQL("alter table drafbox_prj add is_show_name INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 附加TAB的新增draf_name字段
     */
    public void addDrafboxNameColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table drafbox_prj add draf_name VARCHAR(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 附加TAB的新增ordinal、ordinal_name字段
     */
    public void addDrafboxOrdinalColumns(SQLiteDatabase db) {
        try {
            db.execSQL("alter table drafbox_prj add ordinal INTEGER default '0'");
            db.execSQL("alter table drafbox_prj add ordinal_name VARCHAR(256) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储退出草稿箱视频信息表
     */
    public void createDrafboxPrjTable(SQLiteDatabase db) {
        if (db == null)
            return;
        // A table created here already has draf_name, show_duration, is_show_name, ordinal and
        // ordinal_name, so when migrating from version 0 the matching ALTER steps in onUpgrade
        // fail and are caught.
        String sql = "CREATE TABLE IF NOT EXISTS drafbox_prj"
                + " (draf_id INTEGER primary key autoincrement, "
                + "file_path VARCHAR(256), "//0
                + "draf_name VARCHAR(256), "//1
                + "editor_time BIGINT(30),"//2
                + "show_pic_path VARCHAR(256), "//3
                + "show_time BIGINT(30), "//4
                + "show_duration INTEGER, "//5
                + "is_show_name INTEGER, "//6
                + "ordinal INTEGER," //7
                + "ordinal_name VARCHAR(256))";//8
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (show_time)";
        db.execSQL(sql);
    }

    /**
     * 存储我的视频创建表
     */
    public void createMyVideoPrjTable(SQLiteDatabase db) {
        if (db == null)
            return;
        String sql = "CREATE TABLE IF NOT EXISTS myvideo_prj"
                + " (video_id INTEGER primary key autoincrement, "
                + "file_path VARCHAR(256), " //0
                + "file_size VARCHAR(256), "//1
                + "video_name VARCHAR(256), "//2
                + "show_time BIGINT(30), "//3
                + "video_duration VARCHAR(256), "//4
                + "is_show_name INTEGER, "//5
                + "video_new_name VARCHAR(50), "//6
                + "video_ordinal INTEGER) ";//7

        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS index_myvideo_prj_showtime on myvideo_prj (show_time)";
        db.execSQL(sql);
    }

    /**
     * 存储素材下载临时信息
     */
    public void createFiledownlogTable(SQLiteDatabase db) {
        if (db == null)
            return;
        // material_id has no autoincrement, so each insert must supply it; the column list already
        // includes every field that the later addFiledownlog methods add.
        String sql = "CREATE TABLE IF NOT EXISTS filedownlog "
                + "(material_id INTEGER PRIMARY KEY not null, "
                + "music_id INTEGER,"
                + "downpath VARCHAR(256), "
                + "savepath VARCHAR(256), "
                + "log_id VARCHAR(50), "
                + "icon VARCHAR(256),"
                + "savename VARCHAR(256), "
                + "material_name VARCHAR(256), "
                + "material_type INTEGER,"
                + "material_vercode INTEGER,"
                + "material_price DOUBLE,"
                + "material_paper VARCHAR(256),"
                + "material_tag VARCHAR(256),"
                + "material_detail VARCHAR(2000),"
                + "material_pub_time VARCHAR(100),"
                + "material_is_new INTEGER,"
                + "material_pic VARCHAR(256),"
                + "material_sort INTEGER,"
                + "item_list VARCHAR(3000),"
                + "is_first_url INTEGER,"
                + "filesize INTEGER, "
                + "downlength INTEGER, "
                + "material_giphy VARCHAR(256) default '', "
                + "music_time_stamp VARCHAR(2000) default '', "
                + "is_music INTEGER,is_pro INTEGER,downstate INTEGER,downstateheader INTEGER)";
        // 创建filedownlog表
        db.execSQL(sql);
    }

    /**
     * 增加下载表字段log_id
     */
    public void addFiledownlogLogId(SQLiteDatabase db) {

        // As in the other add methods, a failure such as the column already existing is only
        // printed.
        String sql = "alter table filedownlog add log_id varchar(50) default ''";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加下载表字段music_id
     */
    public void addFiledownlogMusicId(SQLiteDatabase db) {

        String sql = "alter table filedownlog add music_id integer default '0'";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加下载表字段material_tag
     */
    public void addFiledownlogMaterialTag(SQLiteDatabase db) {

        String sql = "alter table filedownlog add material_tag varchar(256) default ''";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加下载表字段material_giphy
     */
    public void addFiledownlogMaterialGiphy(SQLiteDatabase db) {

        String sql = "alter table filedownlog add material_giphy VARCHAR(256) default ''";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加下载表字段music_time_stamp
     */
    public void addFiledownlogMusicTimeStamp(SQLiteDatabase db) {

        String sql = "alter table filedownlog add music_time_stamp VARCHAR(2000) default ''";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加音乐历史记录表字段music_time_stamp
     */
    public void addMusicHistoryTimeStamp(SQLiteDatabase db) {

        // music_history itself comes from a Prefs DDL string; the music_time_stamp column added
        // here is the one listMusic filters on in easy mode.
        String sql = "alter table music_history add music_time_stamp VARCHAR(2000) default ''";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加下载表字段是否是音乐素材 0非音乐素材，1音乐素材
     */
    public void addFiledownlogIsMusic(SQLiteDatabase db) {

        String sql = "alter table filedownlog add is_music INTEGER default '0'";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查表的建表语句中是否包含指定字段
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName,
                                     String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 查询一行
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName, "%" + columnName + "%" });
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VideoShowDBOpenHelper", "checkColumnExists..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 增加下载表字段是否是专属素材 0非专属素材，1专属素材
     */
    public void addFiledownlogIsPro(SQLiteDatabase db) {

        String sql = "alter table filedownlog add is_pro INTEGER default '0'";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储用户喜欢的记录表
     */
    public void createUserLikeTable(SQLiteDatabase db) {
        if (db == null)
            return;
        String sql = "CREATE TABLE IF NOT EXISTS userlike"
                + " (video_id INTEGER primary key not null, "
                + "youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))";
        db.execSQL(sql);
    }

    /**
     * 初始化数据库表
     */
    public void createAllTables(SQLiteDatabase db) {

        if (db == null) {
            return;
        }
        // Builds the full current schema in one pass; the Prefs keys return DDL text that is run
        // directly, and unlike in onUpgrade, errors from these create calls propagate to the
        // caller.
        createFiledownlogTable(db);
        createDrafboxPrjTable(db);
        db.execSQL(Prefs.getProperty("music_history"));
        db.execSQL(Prefs.getProperty("music_category"));
        db.execSQL(Prefs.getProperty("sound_category"));
        db.execSQL(Prefs.getProperty("sounds_history"));
        db.execSQL(Prefs.getProperty("material_music_history"));
        db.execSQL(Prefs.getProperty("fx_category"));
        db.execSQL(Prefs.getProperty("fx_history"));
        db.execSQL(Prefs.getProperty("material_theme_history"));
        db.execSQL(Prefs.getProperty("material_text_style_history"));
        createUserLikeTable(db);
        createMyVideoPrjTable(db);
        createVideoDetailsTable(db);
        // videodetails as created lacks videoIsMp3, so the column is added right after the CREATE.
        addVideoDetailsIsMp3(db);
        createImageDetailsTable(db);
        // Closes the caller's db, so it cannot be used afterwards; writing 20 then makes the next
        // openDatabase skip onUpgrade.
        db.close();
        FileUtil.writeVersion(VideoShowDbHelper.databasePath, 20);

    }

    /**
     * 更新数据库
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (db == null) {
            return;
        }

        // Nothing runs when the stored version is already current; a lower target version is
        // ignored too.
        if (oldVersion >= newVersion) {
            return;
        }

        // Each step below runs when oldVersion is under its threshold, so a file reading 12
        // applies steps 13 through 20 in order: theme and text-style tables, draft ordinal
        // columns, giphy, tag, music_time_stamp, is_music and is_pro, then the video and image
        // detail tables. For oldVersion 0 every step runs; the create steps build the newest
        // schema, so later ALTERs hit existing columns and their errors are caught.
        if (oldVersion <= 0) {
            try {
                createFiledownlogTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 1) {
            try {
                createDrafboxPrjTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //新增音乐历史表
        if (oldVersion < 2) {
            try {
                db.execSQL(Prefs.getProperty("music_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //修改下载表 增加log_id
        if (oldVersion < 3) {
            addFiledownlogLogId(db);
        }
        //新增音乐分类表
        if (oldVersion < 4) {
            try {
                db.execSQL(Prefs.getProperty("music_category"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //修改下载表 增加music_id
        if (oldVersion < 5) {
            addFiledownlogMusicId(db);
        }
        //新增用户喜欢的赞表
        if (oldVersion < 6) {
            try {
                createUserLikeTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //新增音效分类表及音效历史表
        if (oldVersion < 7) {
            try {
                db.execSQL(Prefs.getProperty("sound_category"));
                db.execSQL(Prefs.getProperty("sounds_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //增加附加TAB的新增draf_name字段
        if (oldVersion < 8) {
            addDrafboxNameColumn(db);
        }
        //音乐素材下载表
        if (oldVersion < 9) {
            try {
                db.execSQL(Prefs.getProperty("material_music_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //增加附加TAB的显示时长是否显示
        if (oldVersion < 10) {
            try {
                addDrafboxDisplayColumns(db);
                createMyVideoPrjTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //滤镜
        if (oldVersion < 11) {
            try {
                db.execSQL(Prefs.getProperty("fx_category"));
                db.execSQL(Prefs.getProperty("fx_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //增加视频VideoName
        if (oldVersion < 12) {
            addMyVideoPrjColumns(db);
        }
        if (oldVersion < 13) {
            try {
                //主题下载本地记录表
                db.execSQL(Prefs.getProperty("material_theme_history"));
                //字幕素材下载本地记录表
                db.execSQL(Prefs.getProperty("material_text_style_history"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //增加附加TAB的ordinal字段
        if (oldVersion < 14) {
            addDrafboxOrdinalColumns(db);
        }
        //增加下载表字段material_giphy
        if (oldVersion < 15) {
            addFiledownlogMaterialGiphy(db);
        }
        //增加下载表字段material_tag
        if (oldVersion < 16) {
            addFiledownlogMaterialTag(db);
        }
        //增加下载表及音乐历史表字段music_time_stamp
        if (oldVersion < 17) {
            // These two ALTERs have separate try blocks, so music_history gains music_time_stamp
            // even if filedownlog already has it.
            addFiledownlogMusicTimeStamp(db);
            addMusicHistoryTimeStamp(db);
        }
        //增加下载表字段是否是音樂、是否是專屬素材
        if (oldVersion < 18) {
            addFiledownlogIsMusic(db);
            addFiledownlogIsPro(db);
        }
        //新增视频信息表
        if (oldVersion < 19) {
            // Unlike the earlier steps, these CREATEs have no try of their own; an exception
            // leaves onUpgrade before db.close and writeVersion, and openDatabase catches it and
            // returns null.
            createVideoDetailsTable(db);
            // The guard keeps the ALTER from running when videodetails already has videoIsMp3, for
            // example when createAllTables built it.
            if (!checkColumnExists(db, "videodetails", "videoIsMp3")) {
                addVideoDetailsIsMp3(db);
            }
        }
        //新增图片信息表
        if (oldVersion < 20) {
            createImageDetailsTable(db);
        }

        // The connection passed in is closed here, so openDatabase opens a fresh one after the
        // upgrade; newVersion is written only when every step above has returned.
        db.close();
        FileUtil.writeVersion(VideoShowDbHelper.databasePath, newVersion);
    }

    /**
     * 创建VideoShowUserDB.db数据库指令
     */
    public SQLiteDatabase getDatabase() {
        // Same as getWritableDatabase: both open a new read-write connection through openDatabase.
        return openDatabase();
    }

    /**
     * 创建VideoShowUserDB.db数据库指令
     */
    public SQLiteDatabase getWritableDatabase() {
        return openDatabase();
    }

    /**
     * 创建VideoShowUserDB.db数据库指令
     */
    public SQLiteDatabase openDatabase() {
        try {
            // The data itself lives in VideoShowUserDB.db; the .dat name only anchors the version
            // file.
            databasePath = FileManager.getDatabasesDir() + "VideoShowUserDB.dat";
            int version = FileUtil.readIntFromFile(databasePath + ".ver");
            // Any stored version below 20 triggers onUpgrade on a separate connection that
            // onUpgrade closes; for example, 17 runs steps 18 through 20.
            if (version < 20) {
                onUpgrade(SQLiteDatabase.openOrCreateDatabase(FileManager.getDatabasesDir() + "VideoShowUserDB.db", null), version, 20);
            }
            // Every call opens a new connection, so the user of each getDatabase or
            // getWritableDatabase result must close it, usually through closeResources.
            database = SQLiteDatabase.openOrCreateDatabase(
                    FileManager.getDatabasesDir() + "VideoShowUserDB.db", null);
            return database;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context only
     * reaches the constructor, which ignores it.
     */
    public synchronized static VideoShowDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoShowDbHelper(context);
        }
        return instance;
    }

    /**
     * 增加我的视频表字段video_new_name和video_ordinal
     */
    public void addMyVideoPrjColumns(SQLiteDatabase db) {
        try {
            // Both ALTERs share one try, so video_ordinal is attempted only after video_new_name
            // has been added.
            db.execSQL("alter table myvideo_prj add video_new_name VARCHAR(20) default ''");
            db.execSQL("alter table myvideo_prj add video_ordinal INTEGER default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库连接释放资源
     */
    protected synchronized void closeResources(SQLiteDatabase db, Cursor c) {
        if (db != null) {
            try {
                // endTransaction is called whether or not a transaction is open; any error it
                // raises, such as when none is open, is ignored.
                db.endTransaction();
            } catch (Exception e) {
            }
            try {
                // The database is closed before the cursor; if closing it fails, the method
                // returns without closing c.
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
