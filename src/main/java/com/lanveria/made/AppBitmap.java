package com.lanveria.made;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class AppBitmap {
	/**
	 * The bounds of the text drawn in the font and size: its lines as given, each broken into more
	 * lines where it is wider than widthLimit (when that is above 0). The width is the widest line's.
	 */
	public static Rect getTextBounds(String text, String fontName, int fontSize, int widthLimit) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		if (text == null) {
			text = "";
		}
		float width = 0;
		int lines = 0;
		for (String line : text.split("\n", -1)) {
			int start = 0;
			do {
				int end = line.length();
				if (widthLimit > 0) {
					// As many characters as fit in widthLimit, one at least.
					end = Math.min(start + 1, line.length());
					while (end < line.length() && paint.measureText(line, start, end + 1) <= widthLimit) {
						end++;
					}
				}
				width = Math.max(width, paint.measureText(line, start, end));
				lines++;
				start = end;
			} while (start < line.length());
		}
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return new Rect(0, 0, (int) Math.ceil(width), lines * (fm.descent - fm.ascent));
	}
}
