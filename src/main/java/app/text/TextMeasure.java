/*
 * Estimates pixel sizes of text for the editor with Android Paint and returns {width, height}.
 * measureText measures the whole string as a single line in the chosen font. measureMultiLine and
 * measureEntity split on newlines and take the widest line plus padding. They multiply a per-line
 * height estimate by the line count, and measureEntity also applies the entity's bold, skew,
 * shadow, alpha and alignment. wrapText breaks text at newlines and at a fixed width per
 * character. countCharWidths counts narrow and wide characters in the line with the most bytes.
 */
package app.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.dradelor.videoeditor.database.TextEntity;

public class TextMeasure {

	static {
		Typeface typefaceZH = Typeface.SANS_SERIF;
		new HashMap<String, Typeface>();
		new ArrayList<String>();
	}

	public static int[] measureText(String text, float textSize, String fontType) {
		String[] textlines = wrapText(text, 10000, textSize);
		int[] length = countCharWidths(textlines);
		int[] xy = new int[2];
		xy[0] = (int) (length[0] * (textSize / 2) + length[1] * textSize + 5 + 40);
		xy[1] = (int) (textlines.length * textSize + 20);
		// 画笔
		Paint paintTemp = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintTemp.setTextSize(textSize);
		paintTemp.setTypeface(VideoEditorApplication.getFontTypeface(fontType));
		// Paint measures the full string as one run, so embedded newlines do not start new lines
		// here.
		xy[0] = (int) paintTemp.measureText(text);

		//estimated单行文本高度
		FontMetrics fontMetrics = paintTemp.getFontMetrics();
		// Ascent is negative, so descent minus ascent is one line's full span, rounded up with 2
		// px added.
		xy[1] = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
		return xy;
	}

	public static int[] measureMultiLine(String title, float size, String font_type) {
		//xy的属性分别为单行文本最大宽度和单行文本高度
		int[] xy = { 0, 0 };
		int i = 0;
		// split drops trailing empty strings, so a final newline adds no line, while an empty
		// title still counts as one line.
		String[] lines = title.split("\n");
		//创建画笔
		Paint mPaint = new Paint();
		mPaint.setStyle(Style.FILL);
		if (font_type != null) {
			mPaint.setTypeface(VideoEditorApplication.getFontTypeface(font_type));
		}
		mPaint.setAntiAlias(true);
		//设置文字大小
		mPaint.setTextSize(size);
		//遍历每行，得到该行的文本宽度，与之前的宽度进行比较
		for (i = 0; i < lines.length; i++) {
			int valueWidth = (int) mPaint.measureText(lines[i]);
			xy[0] = (valueWidth > xy[0]) ? valueWidth : xy[0];
		}
		// Adds 16 px of horizontal padding to the widest line.
		xy[0] = xy[0] + 16;

		//estimated单行文本高度
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		float paintSpaceTemp = fontMetrics.descent + size / 10 + 5;
		int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
		// Each line is half of bottom minus top, plus descent, a tenth of the size and 5 px, then
		// 2 px. For example, bottom-top 50, descent 10 and size 40 give 25+10+4+5+2=46, so two
		// lines give 46*2+2=94.
		xy[1] = (int) (textHeight / 2 + paintSpaceTemp) + 2;
		//返回文本总高度
		xy[1] = xy[1] * lines.length + 2;

		return xy;
	}

	public static int[] measureEntity(TextEntity text) {
		//xy的属性分别为单行文本最大宽度和单行文本高度
		int[] xy = { 0, 0 };
		int i = 0;
		String[] mstring = text.title.split("\n");
		//创建画笔
		Paint mPaint = new Paint();
		mPaint.setStyle(Style.FILL);
		String font_type = text.font_type;
		//设置文字字体
		if (font_type != null) {
			mPaint.setTypeface(VideoEditorApplication.getFontTypeface(font_type));
		}
		mPaint.setAntiAlias(true);
		//设置文字大小
		mPaint.setTextSize(text.size);
		//设置是否粗体
		mPaint.setFakeBoldText(text.isBold);
		//设置是否倾斜
		if (text.isSkew) {
			// A negative skew slants glyphs to the right, like a fake italic.
			mPaint.setTextSkewX(-0.25f);
		}
		//设置是否阴影
		if (text.isShadow) {
			// The shadow radius is 3/50 of the text size; for example, size 50 gives radius 3.
			mPaint.setShadowLayer(text.size / 50.0f * 3, 0.0f, 0.0f,
					Color.parseColor("#7f000000"));
		}
		//设置文字透明度
		mPaint.setAlpha(text.textAlpha);
		//设置文字对齐方式
		switch (text.subtitleTextAlign) {
		// Code 0 centres a single line but left-aligns several lines; codes outside 0 to 3 keep
		// Paint's default alignment.
		case 0: {
			if (mstring.length == 1) {
				mPaint.setTextAlign(Align.CENTER);
			} else {
				mPaint.setTextAlign(Align.LEFT);
			}
		}
			break;
		case 1: {
			mPaint.setTextAlign(Align.LEFT);
		}
			break;
		case 2: {
			mPaint.setTextAlign(Align.CENTER);
		}
			break;
		case 3: {
			mPaint.setTextAlign(Align.RIGHT);
		}
			break;
		default:
			break;
		}
		//遍历每行，得到该行的文本宽度，之后对比获得最大单行文本宽度
		for (i = 0; i < mstring.length; i++) {
			int valueWidth = (int) mPaint.measureText(mstring[i]);
			xy[0] = (valueWidth > xy[0]) ? valueWidth : xy[0];
		}
		xy[0] = xy[0] + 16;

		//estimated单行文本高度
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		float paintSpaceTemp = fontMetrics.descent + text.size / 10.0f + 5;
		int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
		// Same per-line height formula as measureMultiLine.
		xy[1] = (int) (textHeight / 2 + paintSpaceTemp) + 2;
		//返回文本总高度
		xy[1] = xy[1] * mstring.length + 2;
		Logger.info("xxw", "getTextWidthHeightNew() width " + xy[0]
				+ " | height " + xy[1]);
		return xy;
	}

	// 找出字节数最多的一行，统计其中单字节字符和宽字符的个数
	public static int[] countCharWidths(String[] textlines) {
		int length = 0;
		int position = 0;
		for (int i = 0; i < textlines.length; i++) {
			// Bytes use the platform default charset; on ties the earliest line wins.
			if (length < textlines[i].getBytes().length) {
				length = textlines[i].getBytes().length;
				position = i;
			}
		}
		// Expects at least one line, since an empty array fails here.
		String textline = textlines[position];
		int[] num = { 0, 0 };
		for (int i = 0; i < textlines[position].length(); i++) {
			// Characters above 0xff count as wide in num[1], all others as narrow in num[0].
			if (textlines[position].charAt(i) > 0xff) {
				num[1]++;
			} else {
				num[0]++;
			}
		}
		return num;
	}

	// 一段text需要分成几行
	public static String[] wrapText(String text, int canvasWidth, float textSize) {

		// result lines
		Vector rc = new Vector();

		// running position
		int lastpos = 0;

		// running width
		float lastsum = 0;

		int count = 0;

		int curpos = 0;

		boolean newline = false;

		// Each pass cuts one line from lastpos. It stops after a newline or at the first character
		// whose running total of textSize exceeds canvasWidth, and that character starts the next
		// line. With size 10 and width 25, "abcde" gives "ab", "cd", "e".
		while (true) {
			for (curpos = lastpos; curpos < text.length(); curpos++) {

				if (text.charAt(curpos) == '\n') {
					// Steps past the newline so the next line starts after it; the substring below
					// uses curpos - 1 to leave it out.
					++curpos;
					newline = true;
					break;
				}

				// 正常字符
				else {
					// 累加总和，超出宽度时该字符留到下一行
					lastsum += textSize;
					if (lastsum > canvasWidth) {
						break;
					}
				}
			}

			// cut the line
			count++;

			if (newline) {
				rc.addElement(text.substring(lastpos, curpos - 1));
			} else {
				rc.addElement(text.substring(lastpos, curpos));
			}

			// Text ending in a newline stops here without an empty last line, and empty text
			// yields one empty string.
			if (curpos >= text.length()) {
				String result[] = new String[count];
				rc.copyInto(result);
				return result;
			}
			// reset variables
			newline = false;
			lastsum = 0;
			lastpos = curpos;
		}
	}

}
