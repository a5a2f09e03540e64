package com.obsavel.videoeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class FileUtil {
	private static final String TAG = "FileUtil";
	private static final String SPECIAL_SYMBOLS = "\\/:*?\"<>|";

	/**
	 * An empty path is treated as missing without touching the disk.
	 */
	public static boolean fileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** Makes the directory and its parents; true if it exists afterwards. */
	public static boolean createDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// An existing folder counts as success; mkdirs alone would return false for it.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean createFile(String path) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				createDir(file.getParent());
			}
			// An existing file counts as success. A null path throws inside the try and yields
			// false.
			return file.exists() || file.createNewFile();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Only regular files are deleted; a folder path gives false.
		return file.isFile() && file.delete();
	}

	/** Deletes the directory with everything in it. */
	public static boolean deleteDir(String path) {
		if (path == null) {
			return false;
		}
		return deleteTree(new File(path));
	}

	/**
	 * Children go first because a folder deletes only when empty. Only the top delete decides the
	 * result, so a stuck child shows up as that delete failing. A plain file has no list, so it is
	 * simply deleted.
	 */
	private static boolean deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		return file.delete();
	}

	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	/** Size as text in the largest of B, KB, MB, GB that it reaches, at most maxUnit bytes. */
	public static String formatFileSize(long size, long maxUnit) {
		String[] names = {"B", "KB", "MB", "GB"};
		int i = 0;
		long unit = 1;
		// Steps up while the next unit fits under maxUnit and the size reaches it. For example,
		// 1536 bytes with maxUnit 1048576 gives "1.50KB". With maxUnit 1024, 5 MB stays
		// "5120.00KB". Math.abs lets negative sizes scale too.
		while (i < names.length - 1 && unit * 1024 <= maxUnit && Math.abs(size) >= unit * 1024) {
			unit *= 1024;
			i++;
		}
		// Sizes under 1024, or any size when maxUnit is below 1024, print as whole bytes.
		if (i == 0) {
			return size + names[0];
		}
		// Locale.US keeps a dot as the decimal sign whatever the device language.
		return String.format(Locale.US, "%.2f", (double) size / unit) + names[i];
	}

	/** Bytes as gigabytes. */
	public static double toSizeValue(long size) {
		// 1073741824 is 1024³, so 536870912 bytes give 0.5.
		return size / 1073741824.0;
	}

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// With no separator the whole string is returned; a trailing separator gives "".
		return path.substring(path.lastIndexOf(File.separatorChar) + 1);
	}

	/** The path or name without its last ".extension". */
	public static String removeExtension(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		// A dot counts only after the last separator, so "a.b/c" stays as it is. A name like
		// ".nomedia" becomes "".
		return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
	}

	/** The folder of a path, without the trailing separator. */
	public static String getParentPath(String path) {
		if (path == null) {
			return null;
		}
		int sep = path.lastIndexOf(File.separatorChar);
		// "/file" gives "", as does a bare name.
		return sep < 0 ? "" : path.substring(0, sep);
	}

	/** Names starting with a dot are hidden. */
	public static boolean isHiddenName(String name) {
		return name != null && name.startsWith(".");
	}

	/** true if the name holds a character that file names can't hold. */
	public static boolean hasSpecialSymbols(String name) {
		if (name == null) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (SPECIAL_SYMBOLS.indexOf(name.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** The app's folder on the storage in use, without the trailing separator. */
	public static String getRootPath() {
		return FileManager.getStorageRootDir() + File.separator + FileManager.hiddenAppDirName;
	}

	/** Copies a file; dst may be a folder, then the copy keeps its name. */
	public static boolean copyFile(String src, String dst) {
		if (!fileExists(src) || dst == null) {
			return false;
		}
		File dstFile = new File(dst);
		// A folder as dst means copy into it under the source's name.
		if (dstFile.isDirectory()) {
			dstFile = new File(dstFile, new File(src).getName());
		}
		if (dstFile.getParentFile() != null) {
			createDir(dstFile.getParent());
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
			copyStream(in, out);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "copyFile " + e);
			// A failed copy leaves no truncated file behind.
			dstFile.delete();
			return false;
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	public static boolean renameFile(String oldPath, String newPath) {
		// Refuses to overwrite an existing target.
		if (!fileExists(oldPath) || newPath == null || fileExists(newPath)) {
			return false;
		}
		return new File(oldPath).renameTo(new File(newPath));
	}

	/** Moves a file, copying it where a rename can't (another volume); replaces dst. */
	public static boolean moveFile(String src, String dst) {
		if (!fileExists(src) || dst == null) {
			return false;
		}
		File dstFile = new File(dst);
		// Clears dst first, since whether renameTo replaces an existing target depends on the
		// platform.
		if (dstFile.exists()) {
			dstFile.delete();
		}
		if (new File(src).renameTo(dstFile)) {
			return true;
		}
		// If the source can't be deleted, false is returned but the copy stays.
		return copyFile(src, dst) && deleteFile(src);
	}

	/** Adds the paths and names of the files under dir (and its subfolders if recursive). */
	public static void collectFiles(List<String> paths, List<String> names, String dir, boolean recursive) {
		// A null, missing or unreadable dir adds nothing. paths or names may be null to collect
		// only one of them.
		File[] files = dir == null ? null : new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (recursive) {
					collectFiles(paths, names, files[i].getAbsolutePath(), true);
				}
			} else {
				if (paths != null) {
					paths.add(files[i].getAbsolutePath());
				}
				if (names != null) {
					names.add(files[i].getName());
				}
			}
		}
	}

	/** The file path a uri names (file uris, media store and document uris); null if it has none. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A uri with no scheme is read as a plain path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		try {
			if (DocumentsContract.isDocumentUri(context, uri)) {
				// Document ids look like "type:rest". "primary:DCIM/a.mp4" maps under the external
				// storage root, and any other volume id goes under /storage/<id>/.
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
					if ("primary".equalsIgnoreCase(split[0])) {
						return FileManager.getExternalStorageRoot() + File.separator + split[1];
					}
					return File.separator + "storage" + File.separator + split[0] + File.separator + split[1];
				}
				if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
					// The media type picks the table, with video as the default; split[1] is the
					// row's _id.
					Uri base = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
							: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					return queryDataColumn(context, base, "_id=?", new String[]{split[1]});
				}
			}
			// Other content uris are asked for their DATA column directly.
			return queryDataColumn(context, uri, null, null);
		} catch (Exception e) {
			Logger.error(TAG, "getPathFromUri " + e);
			return null;
		}
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
				selection, args, null)) {
			// A null cursor or no rows gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.error(TAG, "query " + e);
		}
		return null;
	}

	/** Copies the content a uri streams into the temp folder and returns the copy's path; null on failure. */
	public static String queryContentPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String name = uri.getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "shared";
		}
		// getFileName keeps only the part after the last separator. A later share with the same
		// name overwrites this copy.
		File out = new File(FileManager.getTmpRootDir(), "content_" + getFileName(name));
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream os = new FileOutputStream(out)) {
			if (in == null) {
				return null;
			}
			copyStream(in, os);
			return out.getAbsolutePath();
		} catch (Exception e) {
			Logger.error(TAG, "queryContentPath " + e);
			// Removes the partial copy.
			out.delete();
			return null;
		}
	}

	/** true = reject the file: no path, missing or empty. showTip shows the "unavailable video" toast. */
	public static boolean isFileRejected(Context context, String path, boolean showTip) {
		// getFileSize is 0 for folders and missing files, so those are rejected too.
		boolean rejected = path == null || getFileSize(path) <= 0;
		if (rejected && showTip && context != null) {
			android.widget.Toast.makeText(context, com.nex.screenrecorder.videorecorder.videoeditor.R.string.unvailable_video,
					android.widget.Toast.LENGTH_SHORT).show();
		}
		return rejected;
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			createDir(file.getParent());
		}
		// ".png" in any case gives PNG; every other name is written as JPEG. PNG ignores quality.
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, quality, out);
		} catch (Exception e) {
			Logger.error(TAG, "saveBitmap " + e);
			return false;
		}
	}

	public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
		if (!fileExists(path)) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "decodeBitmap out of memory");
			return null;
		}
	}

	/** The last frame the editor captured (FileManager.getVideoCapturePath). */
	public static Bitmap loadCaptureBitmap(Context context, int storageType) {
		return decodeBitmap(FileManager.getVideoCapturePath(), null);
	}

	/** Draws top over base, scaled to base's size; recycleBase frees base. */
	public static Bitmap mergeBitmap(Bitmap base, Bitmap top, boolean recycleBase) {
		// With either bitmap null, base is returned as is and is never recycled.
		if (base == null || top == null) {
			return base;
		}
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		// A null source rect stretches all of top over base's full size.
		canvas.drawBitmap(top, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
		if (recycleBase) {
			// base is recycled only after it has been drawn into the new bitmap.
			base.recycle();
		}
		return result;
	}

	/** Writes the version number beside the file, in path + ".ver". */
	public static boolean writeVersion(String path, int version) {
		try (OutputStream out = new FileOutputStream(path + ".ver")) {
			out.write(String.valueOf(version).getBytes());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The int a small text file holds; 0 if missing or unreadable. */
	public static int readIntFromFile(String path) {
		if (!fileExists(path)) {
			return 0;
		}
		try (InputStream in = new FileInputStream(path)) {
			byte[] buffer = new byte[32];
			int n = in.read(buffer);
			// Only the first read of up to 32 bytes is parsed. trim drops a newline, and text that
			// isn't a number gives 0.
			return n <= 0 ? 0 : Integer.parseInt(new String(buffer, 0, n).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
