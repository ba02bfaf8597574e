package com.beldefen.flashdialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures of the slots: stored as base64 text, drawn circled.
 */
public class MyBitmapHelper {

	// base64 文字轉回 Bitmap
	public Bitmap base64toBitmap(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	// Bitmap 轉成 base64 文字; PNG keeps the transparent corners of a circled picture
	public String bitmaptoBase64(Bitmap bitmap, int quality, int flags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		return Base64.encodeToString(out.toByteArray(), flags);
	}

	// 裁成圓形: the largest circle of the picture's centre, on a transparent square
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	// 以名稱取得 drawable 圖檔, null when there is none of that name
	public Bitmap getBitmapByDrawableName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0)
			return null;
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
