/*
 * Returns new ARGB_8888 bitmaps the same size as the input, leaving the input unchanged. One clips
 * the image to rounded corners; the other strokes a border just inside its edges.
 */
package com.zalritra.appframework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片处理工具
 */
public class BitmapUtil {

	/**
	 * 圆角图片
	 * 
	 * @param bitmap 原图
	 * @param roundPx 圆角半径(像素)
	 * @return 同样大小的新图片,圆角外透明
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Starts fully transparent, so pixels outside the rounded rectangle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// 只保留与圆角矩形重叠的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 加边框
	 * 
	 * @param bitmap 原图
	 * @param borderWidth 边框宽度(像素),画在图片内侧
	 * @param borderColor 边框颜色(ARGB)
	 * @return 同样大小的新图片
	 */
	public static Bitmap toBorder(Bitmap bitmap, float borderWidth, int borderColor) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// The original is copied first, so the border is painted over the image rather than over a
		// blank canvas.
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		// A stroke is centred on its path, so insetting by half the width keeps it inside the
		// bitmap. With width 4, the edge line sits at 2 and the stroke covers pixels 0 to 4.
		float half = borderWidth / 2;
		canvas.drawRect(half, half, bitmap.getWidth() - half, bitmap.getHeight() - half, paint);
		return output;
	}
}
