package com.game.count.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers for uploads.
 */
public class ImageUtil {

	/**
	 * The image at path, scaled down to fit maxWidth x maxHeight with its aspect kept; a smaller
	 * image stays as it is. null where the file is no image.
	 */
	public static Bitmap getSizedBitmap(int maxWidth, int maxHeight, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The smaller ratio makes both sides fit. For example, 4000x3000 into 1000x1000 gives
		// 0.25, so the result is 1000x750.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps a very thin image at least one pixel wide and high.
		Bitmap sized = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
		bitmap.recycle();
		return sized;
	}
}
