package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/** trim / merge job handed to the native editor, which reads these fields by name */
public class SerializeEditData implements Serializable {
	/**
	 * Changing this value stops already serialized jobs from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	public int editType;
	public int inputFileTotalNum;
	public ArrayList<String> inputFilePath;
	public int trimTotalNum;
	public int trimOnlyAudioOrNot;
	public int[] trimStartTime;
	public int[] trimDuration;
	public ArrayList<String> trimFilePath;
	public int mergeTotalNum;
	/**
	 * Capitalized unlike the other fields; keep the name as it is, since the native editor reads
	 * fields by name.
	 */
	public int MediaMergeType;
	public ArrayList<String> mergeOutputFilePath;
	public ArrayList<String> mergeTmpFilePath;
	public int toGifFrame;
	public int compressWidth;
	public int compressHeight;
	/** the crop zone {x, y, w, h} of the source as shown (output compressWidth x compressHeight), or null: the whole frame */
	public int[] cropZone;
}
