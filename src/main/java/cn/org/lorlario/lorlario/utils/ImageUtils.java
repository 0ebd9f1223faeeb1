/*
 * Saves bitmaps as JPEG, decodes downscaled bitmaps from a path, and adds images to the device
 * gallery. decodeSampledBitmap reads the image bounds first and then decodes with a sample size.
 * saveBitmapToAlbum writes to DCIM/Camera, then registers the image through MediaStore and a
 * media-scan broadcast, using the application context from GZJJApp.
 */
package cn.org.lorlario.lorlario.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.org.lorlario.lorlario.GZJJApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Returns 1 after writing a quality-100 JPEG, or -1 on any exception.
	 */
	public static int saveBitmapToFile(String file, Bitmap image) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(file));
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @param reqWidth
	 *            请求的显示图片区域宽
	 * @param reqHeight
	 *            请求的显示图片区域高
	 * */
	public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth,
			int reqHeight) {
		if (imagePath == null)
			return null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		// Calculate inSampleSize
		final int imageWidth = options.outWidth;
		final int imageHeight = options.outHeight;

		float inSampleSize = 1.0f;

		// Scales by the longer side only when that side exceeds its requested size. Integer
		// division truncates, so 3000x2000 with reqWidth 1000 gives 3, while 1500 wide gives 1.
		if (imageWidth > reqWidth && imageWidth >= imageHeight) {
			inSampleSize = imageWidth / reqWidth;
		} else if (imageHeight > reqHeight && imageHeight > imageWidth) {
			inSampleSize = imageHeight / reqHeight;
		}

		options.inSampleSize = (int) inSampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * 将图片插入到系统图库
	 * 
	 * @param pBp
	 *            bitmap对象
	 * @param pFilename
	 *            图片名
	 */
	public static boolean saveBitmapToAlbum(Bitmap pBp, String pFilename) {

		// The path is external storage/DCIM/Camera/; this method does not create that directory.
		String path = Environment.getExternalStorageDirectory() + File.separator
				+ Environment.DIRECTORY_DCIM + File.separator
				+ "Camera" + File.separator; // 文件根路径
		FileOutputStream fos = null;
		File file = null;
		String imagePath = null;
		try {
			file = new File(path, pFilename + ".jpg");
			imagePath = file.toString();
			fos = new FileOutputStream(imagePath);
			pBp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			e.getStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// Runs only after the stream is closed. insertImage adds a MediaStore copy of the bitmap
		// titled with imagePath, and the broadcast asks the media scanner to index the written
		// file.
		MediaStore.Images.Media.insertImage(GZJJApp.getAppContext().getContentResolver(),
				pBp, imagePath, null);
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		GZJJApp.getAppContext().sendBroadcast(intent);
		return true;
	}
}
