/*
 * Wraps an Android Bitmap loaded either from the app's assets, through the shared view's context,
 * or from a byte range. It lazily builds a rotated copy and a mirrored copy and caches each one.
 */
package unnamed;

import act.game.AndroidGameView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	
	public static Image loadAsset(String path) throws IOException {
		// Asset paths are relative to the assets root, so one leading slash is dropped:
		// "/img/a.png" opens "img/a.png". The stream is closed in finally even when decoding
		// throws.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		InputStream is = AndroidGameView.instance.getContext().getAssets().open(path);
		try {
			return new Image(BitmapFactory.decodeStream(is));
		} finally {
			is.close();
		}
	}

	public static Image decodeBytes(byte[] bytes, int offset, int length) {
		return new Image(BitmapFactory.decodeByteArray(bytes, offset, length));
	}

	public Bitmap bitmap;
	public Bitmap flippedBitmap;
	public Bitmap rotatedBitmap;

	public Image() {}

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
	
	public Bitmap getRotated(Matrix matrix) {
		// The Matrix passed in is overwritten with a 90-degree rotation and used only on the first
		// call; later calls return the cached bitmap whatever matrix they pass.
		if (rotatedBitmap == null) {
			matrix.setRotate(90);
			rotatedBitmap = Bitmap
					.createBitmap(bitmap, 0, 0, getWidth(), getHeight(),
							matrix, true);
		}
		return rotatedBitmap;
	}

	public Bitmap getFlipped(Matrix matrix) {
		// Like getRotated, this caches on the first call; a scale of (-1, 1) mirrors left to
		// right.
		if (flippedBitmap == null) {
			matrix.setScale(-1, 1);
			flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(),
					getHeight(), matrix, true);
		}
		return flippedBitmap;
	}

}
