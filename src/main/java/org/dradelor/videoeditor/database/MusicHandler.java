/*
 * Builds the audio tracks used by the editor out of temporary AAC files, driving the native ffmpeg
 * layer through Tools.trimVideo with SerializeEditData jobs that either trim one input or merge
 * several. Silence is built from a base mute file by repeated merges. compositeBgMusic trims music
 * segments, pads them with silence and joins them in list order. Most intermediate paths go into a
 * static map so deleteAllTmpFile can remove them later. Outputs reuse fixed file names, so two
 * calls running at once would write the same files.
 */
package org.dradelor.videoeditor.database;

import android.app.Activity;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicHandler {
	private final static String TAG = "MusicHandler";
	
	/**
	 * Used as a set, with key and value the same path. Entries are only added, never removed, so
	 * deleteAllTmpFile deletes every path registered since the class loaded.
	 */
	private static HashMap<String, String> tmpFilePathMap = new HashMap<String, String>();
	
	/**
	 * Length in ms that the code assumes for the base mute file test.aac; commpositeMuteMusic
	 * divides by it to count how many whole copies to join.
	 */
	private final static int DEFAULT_MUTE_MUSIC_DURATION = 60000;
	
	private MediaDatabase mediaDB=null;
	
	static {
		// Runs when the class loads, so the native library is loaded before any native method here
		// is called.
		Tools.loadFfmpegLibrary();
	}

	public static int nativeVideoTrimSplitMerging(SerializeEditData tsWmDate){
		return Tools.trimVideo(tsWmDate);
	}
	public static native String nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(ProjectDatabase project);
	public static native String nativePicConvertVideoAddMusicAddSubtitle(ProjectDatabase project);
	public static native void nativeGetTranscodingRunningInfo(int[] runningInfo);
	public static void nativeAbortTranscoding(){
		Tools.nativeAbortTranscoding();
	}
	
	public static String getCompositeBgMusicFilePath1(){
		String filePath=VideoEditorApplication.getTempDirPath()+"compositeBgMusic1.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	public static String getCompositeBgMusicFilePath2(){
		String filePath=VideoEditorApplication.getTempDirPath()+"compositeBgMusic2.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	public static String getMergeMusicFilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"mergeMusic.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	public static String getCompositeMuteMusicFilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"compositeMute.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	/**
	 * Base silence file, returned as null if it is absent. It is not put in the map, so
	 * deleteAllTmpFile leaves it in place.
	 */
	public static String getMuteMusicFilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"test.aac";
		File file=new File(filePath);
		if(!file.exists()){
			return null;
		}
		return filePath;
	}
	/**
	 * Second copy of the base silence, made once by copying test.aac; compositeMuteMusic joins the
	 * running output with it each round. Returns null if the copy fails.
	 */
	private static String getMuteMusicBakFilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"testbak.aac";
		File file=new File(filePath);
		tmpFilePathMap.put(filePath,filePath);
		if(!file.exists()){
			if(FileUtil.copyFile(getMuteMusicFilePath(), filePath)){
				return filePath;
			}else{
				return null;
			}
		}
		return filePath;
	}
	private static String getMuteMusicOutPut1FilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"testoutput1.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	private static String getMuteMusicOutPut2FilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"testoutput2.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	public static String getTrimMuteMusicFilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"trimMuteMusic.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	public static String getTrimMusicFilePath(){
		String filePath=VideoEditorApplication.getTempDirPath()+"trimMusic.aac";
		tmpFilePathMap.put(filePath, filePath);
		return filePath;
	}
	
	/**
	 * Builds a native job. editType 0 trims one input: only slot 0 of the five-entry start and
	 * duration arrays is used, the duration is end minus start, and a start and end of both 0
	 * returns null. editType 2 merges every input into trimFilePath and names one scratch .ts file
	 * per input (input0.ts, input1.ts and so on). Any other editType returns a job with no fields
	 * set.
	 */
	public static SerializeEditData getSerializeEditData(Activity context,int editType,ArrayList<String> inputFilePath,String trimFilePath,int trimStartTime,int trimEndTime){
		SerializeEditData tmpSerializeEditData = new SerializeEditData();
		if (editType==0) {
			tmpSerializeEditData.editType=0;
			tmpSerializeEditData.inputFileTotalNum=1;
			tmpSerializeEditData.trimTotalNum=1;
			if(trimStartTime==0&&trimEndTime==0){
				return null;
			}
			// A media type of 1 marks the trim job as audio-only.
			if(Tools.getMediaType(trimFilePath)==1){
				tmpSerializeEditData.trimOnlyAudioOrNot=1;
			}else{
				tmpSerializeEditData.trimOnlyAudioOrNot=0;
			}
			int[] trimStartTimeArray = {0,0,0,0,0};
			trimStartTimeArray[0]=trimStartTime;
			tmpSerializeEditData.trimStartTime=trimStartTimeArray;
			int[] trimDurationArray = {0,0,0,0,0};
			trimDurationArray[0]=trimEndTime-trimStartTime;
			tmpSerializeEditData.trimDuration=trimDurationArray;
			tmpSerializeEditData.inputFilePath=new ArrayList<String>();
			tmpSerializeEditData.inputFilePath.add(inputFilePath.get(0));
			tmpSerializeEditData.trimFilePath=new ArrayList<String>();
			tmpSerializeEditData.trimFilePath.add(trimFilePath);
		}else if(editType==2){
			tmpSerializeEditData.editType=2;
			tmpSerializeEditData.inputFileTotalNum=0;
			tmpSerializeEditData.mergeTotalNum=0;
			tmpSerializeEditData.inputFilePath=new ArrayList<String>();
			for(String filePath:inputFilePath){
				tmpSerializeEditData.inputFilePath.add(filePath);
				tmpSerializeEditData.inputFileTotalNum++;
				tmpSerializeEditData.mergeTotalNum++;
			}
			tmpSerializeEditData.mergeOutputFilePath=new ArrayList<String>();
			tmpSerializeEditData.mergeOutputFilePath.add(trimFilePath);
			tmpSerializeEditData.mergeTmpFilePath=new ArrayList<String>();
			int index=0;
			for(String filePath:inputFilePath){
				String outFilePath=VideoEditorApplication.getTempDirPath()+"input"+index+".ts";
				tmpSerializeEditData.mergeTmpFilePath.add(outFilePath);
				index++;
			}
		}
		return tmpSerializeEditData;
	}
	
	/**
	 * Deletes each registered file but keeps the map, so a later call tries the same paths again.
	 */
	public static void deleteAllTmpFile(){
		if(tmpFilePathMap!=null&&tmpFilePathMap.size()>0){
			for (Map.Entry<String, String> me : tmpFilePathMap.entrySet()) {
				String filePath=me.getValue();
				if(filePath!=null){
					FileUtil.deleteFile(filePath);
				}
			}
		}
	}
	
	/**
	 * Builds one track for the whole video. For each valid item in list order, silence fills the
	 * gap from the current position, then the trimmed music is appended. Silence then pads the
	 * track to MultiBgMusicEntity.videoDuration, and the base mute file is appended last. No
	 * sorting is done, and an item that starts at or before the current position gets no gap. Any
	 * exception returns null. Example: an item placed at 6000 to 26000 first adds 6000 ms of
	 * trimmed silence, then its music, and moves the position to 26001.
	 */
	public static String compositeBgMusic(Activity context,ArrayList<MultiBgMusicEntity> musicList){
		if(context==null||musicList==null){
			return null;
		}
		try {
			String fileOne=getCompositeBgMusicFilePath1();
			String fileTwo=getCompositeBgMusicFilePath2();
			int videoTotalDuration=MultiBgMusicEntity.videoDuration;
			String musicFilePath=null;
			int startTime=0;
			for(MultiBgMusicEntity musicItem:musicList){
				if(!checkDataValid(musicItem)){
					continue;
				}
				// fill the gap before this music with silence
				if(musicItem.atVideoStartTime>startTime){
					String tmpMusicFilePath=commpositeMuteMusic(context,musicItem.atVideoStartTime-startTime,true);
					if(musicFilePath!=null){
						String outputFilePath =null;
						// The running result alternates between two files because mergeTwoMusic
						// deletes its output before writing, so writing into the file being read
						// would destroy an input.
						if(musicFilePath.equals(fileOne)){
							outputFilePath=fileTwo;
						}else{
							outputFilePath=fileOne;
						}
						musicFilePath=mergeTwoMusic(context,musicFilePath, tmpMusicFilePath, outputFilePath);
					}else{
						musicFilePath=tmpMusicFilePath;
					}
				}
				
				// A copied music file is registered so that deleteAllTmpFile removes it too.
				if(musicItem.musicFileIsACopy){
					tmpFilePathMap.put(musicItem.musicPath, musicItem.musicPath);
				}
				// Every item trims into the same trimMusic.aac, so the result must be merged into
				// the running track before the next item overwrites it.
				String tmpMusicFilePath=trimMusic(context,musicItem.musicPath,getTrimMusicFilePath(),musicItem.musicTrimStartTime,musicItem.musicTrimEndTime);
				if(musicFilePath!=null){
					String outputFilePath =null;
					if(musicFilePath.equals(fileOne)){
						outputFilePath=fileTwo;
					}else{
						outputFilePath=fileOne;
					}
					musicFilePath=mergeTwoMusic(context, musicFilePath, tmpMusicFilePath, outputFilePath);
				}else{
					musicFilePath=tmpMusicFilePath;
				}
				// The next gap starts one ms after this item's end.
				startTime=musicItem.atVideoEndTime+1;
			}
			if(startTime<videoTotalDuration){
				// Trailing silence is not trimmed, so it is rounded up to whole 60000 ms copies;
				// for example, 19999 ms left yields one copy of the base file.
				String tmpMusicFilePath=commpositeMuteMusic(context, videoTotalDuration-startTime, false);
				if(musicFilePath!=null){
					String outputFilePath =null;
					if(musicFilePath.equals(fileOne)){
						outputFilePath=fileTwo;
					}else{
						outputFilePath=fileOne;
					}
					musicFilePath=mergeTwoMusic(context, musicFilePath, tmpMusicFilePath, outputFilePath);
				}else{
					musicFilePath=tmpMusicFilePath;
				}
			}
			
			String muteMusicFilePath=MusicHandler.getMuteMusicFilePath();
			if(musicFilePath!=null){
				String outputFilePath=null;
				if(musicFilePath.equals(fileOne)){
					outputFilePath=fileTwo;
				}else{
					outputFilePath=fileOne;
				}
				musicFilePath=mergeTwoMusic(context, musicFilePath, muteMusicFilePath, outputFilePath);
			}else{
				musicFilePath=muteMusicFilePath;
			}
			return musicFilePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds minute copies of silence by merging: each round joins the latest output with
	 * testbak.aac into the other of two output files. A value under 2 returns the base file.
	 * Example: minute 3 runs two rounds, first test plus bak into testoutput1, then testoutput1
	 * plus bak into testoutput2, which is returned.
	 */
	public static String compositeMuteMusic(Activity context,int minute){
		if(context==null){
			return null;
		}
		if(minute<2){
			return getMuteMusicFilePath();
		}
		String muteMusicFilePath=MusicHandler.getMuteMusicFilePath();
		String muteMusicBakFilePath=MusicHandler.getMuteMusicBakFilePath();
		String muteMusicOutput1FilePath=getMuteMusicOutPut1FilePath();
		String muteMusicOutput2FilePath=getMuteMusicOutPut2FilePath();
		ArrayList<String> mergeList=new ArrayList<String>();
		int len=minute-1;
		String tmpOutPutFilePath="";
		// append one minute of silence per round, alternating between two output files
		for(int i=0;i<len;i++){
			mergeList.clear();
			mergeList.add(muteMusicFilePath);
			mergeList.add(muteMusicBakFilePath);
			if(tmpOutPutFilePath.equals(muteMusicOutput1FilePath)){
				tmpOutPutFilePath=muteMusicOutput2FilePath;
			}else{
				tmpOutPutFilePath=muteMusicOutput1FilePath;
			}
			File tmpOutputFile=new File(tmpOutPutFilePath);
			// The output is deleted first so the native merge writes a fresh file.
			if(tmpOutputFile.exists()){
				tmpOutputFile.delete();
			}
			SerializeEditData serializeEditData=getSerializeEditData(context, 2, mergeList, tmpOutPutFilePath, 0,0);
			Tools.trimVideo(serializeEditData);
			muteMusicFilePath=tmpOutPutFilePath;
		}
		return tmpOutPutFilePath;
	}
	
	/**
	 * Silence of musicDuration ms. Up to 60000 ms it is the base file, cut to length when isTrimed
	 * is set and the duration is shorter. Longer durations use whole copies, plus one extra copy
	 * when isTrimed is false and there is a remainder; when isTrimed is true the remainder is cut
	 * from the start of the built file and appended. Example: 150000 ms gives 3 copies (180000 ms)
	 * untrimmed, or 2 copies plus a 30000 ms cut merged into mergeMusic.aac.
	 */
	public static String commpositeMuteMusic(Activity context,int musicDuration,boolean isTrimed){
		if(context==null){
			return null;
		}
		int muteMusicDuration=DEFAULT_MUTE_MUSIC_DURATION;
		String filePath=null;
		if(muteMusicDuration>=musicDuration){
			if(isTrimed){
				if(muteMusicDuration==musicDuration){
					filePath=getMuteMusicFilePath();
				}else{
					String tmpFilePath=getTrimMuteMusicFilePath();
					filePath=trimMusic(context, MusicHandler.getMuteMusicFilePath(), tmpFilePath, 0, musicDuration);
				}
			}else{
				filePath=getMuteMusicFilePath();
			}
		}else{
			int minute=musicDuration/muteMusicDuration;
			
			int mod=musicDuration%muteMusicDuration;
			if (mod!=0&&!isTrimed) {
				minute++;
			}
			filePath=compositeMuteMusic(context, minute);
			if(isTrimed){
				String tmpFilePath=getTrimMuteMusicFilePath();
				if(mod!=0){
					String tmpFilePa=trimMusic(context, filePath,tmpFilePath,0, mod);
					filePath=mergeTwoMusic(context, filePath, tmpFilePa, getMergeMusicFilePath());
				}
			}
		}
		return filePath;
	}
	/**
	 * Returns trimFilePath when the native trim returns 0, and null otherwise.
	 */
	public static String trimMusic(Activity context,String sourcePath,String trimFilePath,int trimStartTime,int trimEndTime){
		ArrayList<String> srcList=new ArrayList<String>();
		srcList.add(sourcePath);
		if(Tools.trimVideo(getSerializeEditData(context, 0, srcList, trimFilePath, trimStartTime, trimEndTime))!=0){
			return null;
		}
		return trimFilePath;
	}
	/**
	 * Joins two files end to end into mergeFilePath, which is deleted first; any null argument
	 * returns null. MediaMergeType is set to 1 only here, not in the compositeMuteMusic merges.
	 * The path is returned whatever the native call returns.
	 */
	public static String mergeTwoMusic(Activity context,String sourcePath1,String sourcePath2,String mergeFilePath){
		if(context==null||sourcePath1==null||sourcePath2==null||mergeFilePath==null){
			return null;
		}
		ArrayList<String> mergeList=new ArrayList<String>();
		mergeList.clear();
		mergeList.add(sourcePath1);
		mergeList.add(sourcePath2);
		File tmpOutputFile=new File(mergeFilePath);
		if(tmpOutputFile.exists()){
			tmpOutputFile.delete();
		}
		SerializeEditData serializeEditData=getSerializeEditData(context, 2, mergeList, mergeFilePath, 0,0);
		serializeEditData.MediaMergeType=1;
		Tools.trimVideo(serializeEditData);
		return mergeFilePath;
	}
	
	/**
	 * Rejects a null item, a static videoDuration under 1, a missing file, or an empty or reversed
	 * trim or placement range. When the two lengths differ, it rewrites musicTrimEndTime so the
	 * trimmed music fills the placement exactly; for example, placement 6000 to 26000 with trim
	 * 30000 to 45000 becomes trim 30000 to 50000.
	 */
	public static boolean checkDataValid(MultiBgMusicEntity musicEntity){
		if (musicEntity == null) {
			return false;
		}
		if (MultiBgMusicEntity.videoDuration < 1) {
			return false;
		}
		String musicPath=musicEntity.musicPath;
		if(musicPath==null){
			return false;
		}
		File file=new File(musicPath);
		if(!file.exists()){
			return false;
		}
		int musicDuration=musicEntity.musicTrimEndTime-musicEntity.musicTrimStartTime;
		int atVideoDuration=musicEntity.atVideoEndTime-musicEntity.atVideoStartTime;
		if(musicDuration<=0||atVideoDuration<=0){
			return false;
		}
		if(atVideoDuration!=musicDuration){
			musicEntity.musicTrimEndTime=musicEntity.musicTrimStartTime+atVideoDuration;
		}
		return true;
	}
	
	/**
	 * Inner, non-static class, so each instance needs an enclosing MusicHandler. The duration
	 * field is not read in this file.
	 */
	class TrimEntity{
		public String path;
		public int trimStartTime;
		public int trimEndTime;
		public int duration;
	}
	
	/**
	 * Works like the path-based trimMusic but always writes to trimMusic.aac, so a later trim
	 * overwrites the result.
	 */
	public static String trimMusic(Activity context,TrimEntity entity){
		if(entity==null){
			return null;
		}
		Logger.info("MusicHandler",entity.toString());
		String trimFilePath=getTrimMusicFilePath();
		ArrayList<String> srcList=new ArrayList<String>();
		srcList.add(entity.path);
		if(Tools.trimVideo(getSerializeEditData(context, 0, srcList, trimFilePath, entity.trimStartTime, entity.trimEndTime))!=0){
			return null;
		}
		return trimFilePath;
	}
	
	/**
	 * Silence as long as the clip, rounded up to whole 60000 ms copies.
	 */
	public static String compositeMuteMusic(Activity context,MediaClip clip){
		if(clip==null){
			return null;
		}
		int muteMusicDuration=clip.duration;
		String musicFilePath=commpositeMuteMusic(context, muteMusicDuration,false);
		return musicFilePath;
	}
	
	public static String testCompositeBgMusic(Activity context){
		return compositeBgMusic(context, getTestMultiBgMusicEntities());
	}
	
	/**
	 * Sample data that also sets the static videoDuration to 200000, which every later
	 * checkDataValid and compositeBgMusic call then sees.
	 */
	public static ArrayList<MultiBgMusicEntity> getTestMultiBgMusicEntities(){
		MultiBgMusicEntity.videoDuration=200000;
		ArrayList<MultiBgMusicEntity> musicList = new ArrayList<MultiBgMusicEntity>();
		MultiBgMusicEntity musicEntity1=new MultiBgMusicEntity();
		musicEntity1.musicPath=VideoEditorApplication.getTempDirPath()+"1.mp3";
		musicEntity1.atVideoStartTime=6000;
		musicEntity1.atVideoEndTime=26000;
		musicEntity1.musicTrimStartTime=30000;
		musicEntity1.musicTrimEndTime=45000;
		
		musicList.add(musicEntity1);
		
		MultiBgMusicEntity musicEntity2=new MultiBgMusicEntity();
		musicEntity2.musicPath=VideoEditorApplication.getTempDirPath()+"2.mp3";
		musicEntity2.atVideoStartTime=30000;
		musicEntity2.atVideoEndTime=46000;
		musicEntity2.musicTrimStartTime=55000;
		musicEntity2.musicTrimEndTime=65000;
		musicList.add(musicEntity2);
		
		MultiBgMusicEntity musicEntity5=new MultiBgMusicEntity();
		musicEntity5.musicPath=VideoEditorApplication.getTempDirPath()+"1.mp3";
		musicEntity5.atVideoStartTime=46000;
		musicEntity5.atVideoEndTime=66000;
		musicEntity5.musicTrimStartTime=56000;
		musicEntity5.musicTrimEndTime=60000;
		musicList.add(musicEntity5);
		
		MultiBgMusicEntity musicEntity3=new MultiBgMusicEntity();
		musicEntity3.musicPath=VideoEditorApplication.getTempDirPath()+"3.mp3";
		musicEntity3.atVideoStartTime=66000;
		musicEntity3.atVideoEndTime=126000;
		musicEntity3.musicTrimStartTime=0;
		musicEntity3.musicTrimEndTime=66000;
		musicList.add(musicEntity3);
		
		MultiBgMusicEntity musicEntity4=new MultiBgMusicEntity();
		musicEntity4.musicPath=VideoEditorApplication.getTempDirPath()+"2.mp3";
		musicEntity4.atVideoStartTime=150000;
		musicEntity4.atVideoEndTime=180000;
		musicEntity4.musicTrimStartTime=65000;
		musicEntity4.musicTrimEndTime=66000;
		musicList.add(musicEntity4);
		return musicList;
	}
	
}
