/*
 * Wraps VideoDao with null checks and exception handling, turning most failures into a false
 * result or 0 instead of an exception. add picks the next id itself and, when the insert fails,
 * runs VideoShowDbHelper.onUpgrade and retries once. findByNewName, removeAll and listPage pass
 * straight through, so their exceptions reach the caller.
 */
package app.video.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.database.VideoShowDbHelper;

import java.util.List;

public class VideoManager {

	private Context context;
	
	private VideoDao videoDao;
	
	
	/**
	 * 视频管理类的构造函数,初始化上下文和videoDao
	 * 
	 * @param context				上下文
	 */
	public VideoManager(Context context){
		this.context = context;
        videoDao = new VideoDao(this.context);
	}
	
	public boolean add(VideoInfo video) {
		if(video == null) { return false; }
		try {
			// The next id is max(video_id) + 1: 41 when the largest is 40, or 1 when getMaxId
			// returns 0. A non-zero id sends insert down its explicit-id branch.
			video.videoId = videoDao.getMaxId() +1 ;
			videoDao.insert(video);
		} catch (Exception e) {
			try {
				// Opens the database through a new helper bound to the application instance and
				// runs onUpgrade from 0 to 20. It then retries the same insert, whose videoId is
				// already set.
				VideoShowDbHelper dbHelper = new VideoShowDbHelper(VideoEditorApplication.getInstance());
				SQLiteDatabase db = dbHelper.openDatabase();
				dbHelper.onUpgrade(db, 0, 20);
				videoDao.insert(video);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Returns true for any non-null video, including when the retry also throws.
		return true;
	}
	
	public boolean delete(VideoInfo video) {
		if(video == null) { return false; }
		try {
			videoDao.deleteById(video.videoId);;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean update(VideoInfo video) {
		if(video == null) { return false; }
		try {
			videoDao.update(video);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public VideoInfo findByNewName(String newName) {
		return videoDao.findByNewName(newName);
	}
	
	public boolean removeByPath(String filePath) {
		if(filePath == null) { return false; }
		try {
			videoDao.deleteByPath(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void removeAll(List<VideoInfo> videos) {
		// There is no catch here, so exceptions from deleteByIds propagate to the caller.
		videoDao.deleteByIds(videos);
	}
	
	public List<VideoInfo> listPage(int pageNumber, int pageSize) {
        return videoDao.listPage(pageNumber, pageSize);
    }

	/**
	 * A failed count is printed and reported as 0.
	 */
	public int count() {
		try {
			return videoDao.count();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
