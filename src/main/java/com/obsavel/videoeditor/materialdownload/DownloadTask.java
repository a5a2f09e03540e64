/*
 * Downloads one material file described by a SiteInfoBean and blocks the calling thread while it
 * runs, writing state, downloadLength and fileSize into the bean as it goes. The constructor marks
 * the task failed when the bean, its address, its folder or its file name is missing, and run then
 * does nothing at all. After the transfer, a file that starts with the zip signature is unpacked
 * into the material folder and then deleted. The final state goes into the app's material state
 * map, and for category 0 the bean is also saved to the site store.
 */
package com.obsavel.videoeditor.materialdownload;

import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a material's file from its address (bean.zipUrl) into bean.sFilePath/bean.sFileName, unpacks a zip into
 * the material's folder (sFilePath/&lt;id&gt;material/) and records the state: 1 downloading, 3 done, 2 interrupted.
 */
public class DownloadTask implements SiteFileFetcher {
	private static final String TAG = "DownloadTask";
	private final SiteInfoBean bean;
	/**
	 * Set by the constructor for incomplete input or by run after any exception.
	 */
	public boolean failed;

	public DownloadTask(SiteInfoBean bean) {
		this.bean = bean;
		failed = bean == null || TextUtils.isEmpty(bean.zipUrl) || TextUtils.isEmpty(bean.sFilePath)
				|| TextUtils.isEmpty(bean.sFileName);
	}

	@Override
	public void run() {
		if (failed) {
			return;
		}
		VideoEditorApplication app = VideoEditorApplication.getInstance();
		// Category 0 is keyed by materialID; any other category is keyed by materialGiphyId.
		String key = bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId;
		File file = new File(bean.sFilePath, bean.sFileName);
		bean.state = 1;
		bean.downloadLength = 0;
		HttpURLConnection conn = null;
		try {
			FileUtil.createDir(bean.sFilePath);
			conn = (HttpURLConnection) new URL(bean.zipUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is thrown here so it ends in the catch with state 2.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length, and the earlier fileSize is
			// then kept until the transfer ends.
			if (conn.getContentLength() > 0) {
				bean.fileSize = conn.getContentLength();
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					// Grows with each chunk so other readers of the bean can follow the progress.
					bean.downloadLength += n;
				}
			}
			// The bytes actually received replace the length the header announced.
			bean.fileSize = bean.downloadLength;
			if (isZip(file)) {
				// The folder name uses materialID for every category, and the archive is deleted
				// once it has been unpacked.
				unzip(file, new File(bean.sFilePath, bean.materialID + "material"));
				file.delete();
			}
			bean.state = 3;
		} catch (Exception e) {
			Logger.error(TAG, "download " + bean.zipUrl + " " + e);
			failed = true;
			// A partial file is removed so it is not left behind as a finished download.
			file.delete();
			bean.state = 2;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after both success and failure, but not when the constructor already marked the
		// task failed.
		app.getMaterialStateMap().put(key, bean.state);
		if (bean.materialCategory == 0) {
			app.getSiteInfoLoader().siteStore.saveSiteInfo(bean);
		}
	}

	private static boolean isZip(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			// Checks the four-byte zip local file header signature; a file shorter than four bytes
			// reads -1 and does not match.
			return in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
		}
	}

	private static void unzip(File zip, File dir) throws IOException {
		// The trailing separator keeps a sibling folder such as "12materialX" from matching the
		// prefix of "12material".
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// Entries whose resolved path lands outside dir, such as ones containing "../",
				// are skipped.
				if (!out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list files without their
				// folder entries.
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					// ZipInputStream.read returns only the current entry's bytes and stops at that
					// entry's end.
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				}
			}
		}
	}
}
