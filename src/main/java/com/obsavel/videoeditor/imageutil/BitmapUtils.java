/*
 * Static helpers that save bitmaps as PNG files or bytes, copy or fit bitmaps into a new size,
 * grab a video frame, decode an image file, and render text into transparent PNG images. Both text
 * renderers follow the same path: build a file name from a PathKeyUtil key of the content, draw
 * onto a new ARGB_8888 canvas, compress to PNG, then store the result back into the caller's
 * object. They recycle their own working bitmaps in finally, and the two save methods recycle the
 * bitmap they are given. The only outside state read is app-level values such as screen width and
 * the static RTL flag.
 */
package com.obsavel.videoeditor.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PathKeyUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.dradelor.videoeditor.database.TextEntity;

public class BitmapUtils {
	/**
	 * 保存图片
	 * 
	 * @param path
	 *            路径
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		// With a null bitmap or a null or empty path nothing is written and nothing is recycled;
		// otherwise the bitmap is recycled after the attempt, even when writing failed, so the
		// caller must not use it afterwards.
		if (bitmap != null && path != null&&!path.equalsIgnoreCase("")) {
			try {
				File myCaptureFile = new File(path);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public static void saveBitmapLowQuality(String path, Bitmap bitmap) {
		// Same checks, write and recycle as saveBitmap, passing 30 as the compress quality
		// argument.
		if (bitmap != null && path != null&&!path.equalsIgnoreCase("")) {
			try {
				File myCaptureFile = new File(path);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				bitmap.compress(Bitmap.CompressFormat.PNG, 30, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Does not resample to exactly newWidth x newHeight: the whole origin is drawn into a top-left
	 * rect of min(width, newWidth) x min(height, newHeight), and the rest stays transparent.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		if (origin == null) {
			return null;
		}
		int height = origin.getHeight();
		int width = origin.getWidth();
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
		if (scaledBitmap != null) {
			Canvas scaledCanvas = new Canvas(scaledBitmap);
			Rect srcRect = new Rect();
			Rect dstRect = new Rect(0, 0, width, height);
			// The four branches cover every size combination, so the target rect is always set;
			// e.g. origin 200x100 with new size 150x150 takes the third branch and gives a 150x100
			// target.
			if (height > newHeight && width > newWidth) {
				srcRect.set(0, 0, newWidth, newHeight);
			} else if (height <= newHeight && width <= newWidth) {
				srcRect.set(dstRect);
			}  else if (height <= newHeight && width > newWidth) {
				srcRect.set(0, 0, newWidth, height);
			}  else if (height > newHeight && width <= newWidth) {
				srcRect.set(0, 0, width, newHeight);
			}
			// Argument order is (source, destination), so dstRect here is the full origin and
			// srcRect is where it lands; in the 200x100 example the image is squeezed to 150 wide
			// and the bottom 50 rows stay empty.
			scaledCanvas.drawBitmap(origin, dstRect, srcRect, null);
		}
		return scaledBitmap;
	}

	/**
	 * Returns a same-size copy that is always ARGB_8888 whatever the origin's config; the origin
	 * itself is left untouched.
	 */
	public static Bitmap copyBitmap(Bitmap origin) {
		if (origin == null) {
			return null;
		}
		int height = origin.getHeight();
		int width = origin.getWidth();
		Bitmap copyBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		if (copyBitmap != null) {
			Canvas copyCanvas = new Canvas(copyBitmap);
			Rect dstRect = new Rect(0, 0, width, height);
			copyCanvas.drawBitmap(origin, dstRect, dstRect, null);
		}
		return copyBitmap;
	}

	/**
	 * 获取视频缩略图
	 * 
	 * @param filePath
	 *            视频绝对路径
	 */
	public static Bitmap getVideoFrame(String filePath) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// Only getFrameAtTime is inside the try, so exceptions from setDataSource reach the
		// caller.
		mmr.setDataSource(filePath);
		mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		Bitmap bitmap = null;
		try {
			// The time is in microseconds, so this asks for the sync frame closest to the 1 second
			// mark; a failure leaves the result null.
			bitmap = mmr.getFrameAtTime(1000000,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return bitmap;
	}

	/**
	 * 获取bitmap的byte
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		// Returns null for a null bitmap, otherwise the lossless PNG encoding of it.
		byte[] bytes = null;
		if (bitmap != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bytes = baos.toByteArray();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	/**
	 * 输入文字，生成文字图片，若之前已生成过相同的则不再生成，图片路径保存到 item.textPath
	 * 
	 * @param path
	 *            生成图片的路径
	 * @param item
	 *            要输入的文字
	 * @return 出现异常时返回 false
	 */
	public static boolean writeTextBitmap(String path, TextMaterial item) {
		boolean isSave = false;
		String textPicDirPath = path + FileManager.textPicDirName;
		FileOutputStream out = null;
		Bitmap textBitmap = null;
		try {
			String absFileName = "";
			// With an empty title no file is made, textPath becomes "" and the method still
			// returns true.
			if (!TextUtils.isEmpty(item.textTitle)) {
				FileUtil.createDir(textPicDirPath);
				// The key combines effect path, app version, title and a fixed suffix, so the same
				// text under the same version maps to the same file and the existence check below
				// reuses it.
				absFileName = textPicDirPath
						+ PathKeyUtil.getPathKey(item.u3dEffectPath
								+ DeviceUtil.getVersionName(VideoEditorApplication
										.getInstance()) + item.textTitle
								+ "B") + ".png";
				// 如果存在了就不用生成了
				if (!FileUtil.fileExists(absFileName)) {
					// Only element 1 of the measured size is used, as the height; the width is
					// that height divided by textWhRatio, e.g. 60 / 0.25 = 240.
					int[] bitmapSize = app.text.TextMeasure.measureText(item.textTitle, 50.0f, null);
					int textBitmapWidth = Math.round(bitmapSize[1]
							/ item.textWhRatio);
					int textBitmapHeight = bitmapSize[1];
					textBitmap = Bitmap.createBitmap(textBitmapWidth,
							textBitmapHeight, Bitmap.Config.ARGB_8888);// 建立一个空的BitMap
					Canvas canvas = new Canvas(textBitmap);// 初始化画布
					canvas.drawColor(Color.TRANSPARENT);
					Paint textPaint = new Paint(); // 建立画笔
					textPaint.setStyle(Paint.Style.FILL);
					textPaint.setColor(item.textColor);
					textPaint.setTextSize(50);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setAntiAlias(true);// 抗锯齿
					// Align.CENTER makes x the horizontal middle; the baseline sits 15 px below
					// the vertical middle for the 50 px text.
					canvas.drawText(item.textTitle, textBitmapWidth / 2,
							textBitmapHeight / 2 + 15, textPaint);

					out = new FileOutputStream(absFileName);// 创建文件输出流
					textBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 将bitmap以PNG的格式写入文件中
					Logger.info("xxw", "ok");
				}
			}
			// Set both when the file was just written and when it already existed.
			item.textPath = absFileName;// 保存文字图片地址
			isSave = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSave = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (textBitmap != null && !textBitmap.isRecycled()) {
					textBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSave;
	}

	/**
	 * 通过样式参数生成一张新的文字透明图片
	 * 
	 * @return 出现异常时返回 false
	 */
	public static boolean writeSubtitleBitmap(TextEntity entity, int glViewWidth) {
		boolean isSave = false;
		FileOutputStream out = null;
		Bitmap textBitmap = null;
		Bitmap mirrorTextBitmap = null;
		try {
			String absFileName = "";
			// Returns true without setting subtitleTextPath; the finally block still runs but has
			// nothing to release.
			if (TextUtils.isEmpty(entity.title)) {
				return true;
			}
			String textPicDirPath = FileManager.getSubtitleTextPicDir();
			FileUtil.createDir(textPicDirPath);
			// 动态获取不同glViewWidth
			try {
				// Whenever the application instance exists, the screen width replaces the
				// glViewWidth argument, which then only serves as the fallback.
				if (VideoEditorApplication.getInstance() != null) {
					// 得到glViewWidth
					glViewWidth = VideoEditorApplication.getScreenWidth(
							VideoEditorApplication.getInstance(), true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 生成一个新的带样式的文字图片
			String fileName = PathKeyUtil.getPathKey(entity.subtitleU3dPath
					+ System.currentTimeMillis() + entity.font_type
					+ entity.title + entity.color + glViewWidth
					+ ConfigTextActivity.isRtlLayout)
					+ ".png";
			absFileName = textPicDirPath + fileName;
			// 根据 glViewWidth 以及文字的行数和长度确定初始字号
			String[] subNumbers = entity.title.split("\n");
			float fontSize = 50;
			// Starting size: wide views get a fixed size; below 1080, e.g. at 720, a one-line
			// "Hello" starts at 60, while more than two lines or over 20 characters start at 30.
			if(glViewWidth >= 2048){
				fontSize = 300;
			} else if(glViewWidth >= 1440){
				fontSize = 200;
			} else if(glViewWidth >= 1080){
				fontSize = 120;
			}  else {
				if(subNumbers.length <=2  ){
					if(entity.title.length()<=20){
						fontSize = 60;
					}else {
						fontSize = 30;
					}
				}else {
					fontSize = 30;
				}

			}

			// Scales the stored text box so the bitmap width equals glViewWidth *
			// subtitleInitScale; e.g. 1080 * 0.5 with a 270x90 box gives ratio 2 and a 540x180
			// bitmap. A zero subtitleTextWidth gives a 0 width, createBitmap throws and the method
			// returns false.
			float ratioWidth = (glViewWidth*entity.subtitleInitScale)/entity.subtitleTextWidth;
			int textBitmapWidth = Math.round(entity.subtitleTextWidth*ratioWidth);
			int textBitmapHeight = Math.round(entity.subtitleTextHeight*ratioWidth);

			textBitmap = Bitmap.createBitmap(textBitmapWidth,
					textBitmapHeight, Bitmap.Config.ARGB_8888);// 建立一个空的BitMap
			Canvas canvas = new Canvas(textBitmap);// 初始化画布
			canvas.drawColor(Color.TRANSPARENT);
			Logger.info("SubtitleByStyle","getSubtitleStyleTextBitMap() width = "+textBitmapWidth+" | height = "+textBitmapHeight+" | glViewWidth: "+glViewWidth);
			TextPaint textPaint = new TextPaint(); // 建立画笔
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(entity.color);
			textPaint.setAntiAlias(true);// 抗锯齿
			if (null != entity.font_type) {
				textPaint.setTypeface(VideoEditorApplication.getFontTypeface(entity.font_type));
			}
			textPaint.setFakeBoldText(entity.isBold);
			// 文字排版宽度，斜体或对齐时会比图片宽度略窄
			int layoutWidth = textBitmapWidth;
			if (entity.isSkew) {
				// A negative skew slants glyphs to the right, so the layout width loses the width
				// of "h" to keep the slant inside the bitmap.
				textPaint.setTextSkewX(-0.25f);
				Rect rect0 = new Rect();
				textPaint.getTextBounds("h", 0, 1, rect0);
				layoutWidth = textBitmapWidth-rect0.width();
			}
			if (entity.isShadow) {
				// Radius follows the starting font size, before the fitting loop shrinks it; e.g.
				// 120 gives 7.2.
				float radius = fontSize / 50.0f * 3.0f;
				textPaint.setShadowLayer(radius, 0f, 0f, Color.parseColor("#7f000000"));
			}

			Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
			// 0 and 2 center, 1 is start and 3 is end, swapped between NORMAL and OPPOSITE by the
			// RTL flag; whenever the end edge is used, half the width of "h" is trimmed, unless
			// skew already narrowed the layout.
			switch (entity.subtitleTextAlign) {
				case 0:
					alignment = Layout.Alignment.ALIGN_CENTER;
					break;
				case 1:
					if(ConfigTextActivity.isRtlLayout){
						alignment = Layout.Alignment.ALIGN_OPPOSITE;
						if(textBitmapWidth == layoutWidth){
							Rect rect1 = new Rect();
							textPaint.getTextBounds("h", 0, 1, rect1);
							layoutWidth = layoutWidth-rect1.width()/2;
						}
					}else {
						alignment = Layout.Alignment.ALIGN_NORMAL;
					}
					break;
				case 2:
					alignment = Layout.Alignment.ALIGN_CENTER;
					break;
				case 3:
					if(ConfigTextActivity.isRtlLayout){
						alignment = Layout.Alignment.ALIGN_NORMAL;
					}else {
						alignment = Layout.Alignment.ALIGN_OPPOSITE;
						if(textBitmapWidth == layoutWidth){
							Rect rect1 = new Rect();
							textPaint.getTextBounds("h", 0, 1, rect1);
							layoutWidth = layoutWidth-rect1.width()/2;
						}
					}
					break;
				default:
					break;
			}

			// Comes after setColor because setColor also sets alpha; the reverse order would lose
			// textAlpha.
			textPaint.setAlpha(entity.textAlpha);
			StaticLayout myStaticLayout = null;

			// 逐步缩小字号，直到文字高度不超过图片高度
			while (true) {
				textPaint.setTextSize(fontSize);
				myStaticLayout = new StaticLayout(entity.title, textPaint,
						layoutWidth , alignment, 1.0f, 0.0f, false);
				Logger.info("SubtitleByStyle","getSubtitleStyleTextBitMap() staticLayout.getHeight() = "+myStaticLayout.getHeight()+" | fontSize = "+fontSize);
				if (myStaticLayout.getHeight() <= textBitmapHeight || fontSize <= 0.1f) {
					break;
				}
				if (fontSize < 6) {
					fontSize = fontSize-0.1f;
				} else {
					fontSize = fontSize-1;
				}
			}

			// 垂直居中
			float sizef = Math.abs(myStaticLayout.getHeight() - textBitmapHeight);
			float offset = sizef/2;
			canvas.translate(0, offset);

			// Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
			PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfd);
			myStaticLayout.draw(canvas);
			out = new FileOutputStream(absFileName);// 创建文件输出流
			Logger.info("SubtitleByStyle","getSubtitleStyleTextBitMap() ok");
			// 需要镜像
			if (entity.mirrorType > 0) {
				Matrix mirrorMatrix = new Matrix();
				switch (entity.mirrorType) {
				case 1://水平镜像
					mirrorMatrix.postScale(-1f, 1f);
					break;
				case 2://水平垂直镜像
					mirrorMatrix.postScale(-1f, -1f);
					break;
				case 3://垂直镜像
					mirrorMatrix.postScale(1f, -1f);
					break;
				default:
					break;
				}
				mirrorTextBitmap = Bitmap.createBitmap(textBitmap, 0, 0,
						textBitmapWidth, textBitmapHeight, mirrorMatrix, false);
				mirrorTextBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 将bitmap以PNG的格式写入文件中
			} else {
				textBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 将bitmap以PNG的格式写入文件中
			}
			isSave = true;
			// Only the file name is stored, unlike writeTextBitmap which stores the full path; it
			// is set only after a successful write.
			entity.subtitleTextPath = fileName;// 保存文字图片文件名
		} catch (Exception e) {
			e.printStackTrace();
			isSave = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (textBitmap != null && !textBitmap.isRecycled()) {
					textBitmap.recycle();
				}
				if (mirrorTextBitmap != null && !mirrorTextBitmap.isRecycled()) {
					mirrorTextBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSave;
	}

	/**
	 * Returns null when the file cannot be opened or its data cannot be decoded.
	 */
	public static Bitmap decodeBitmapFile(String filePath) {
		Bitmap bitmap = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
