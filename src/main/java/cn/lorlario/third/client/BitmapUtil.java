/*
 * Decodes, crops, compresses, scales, rotates and saves Android bitmaps, mostly from file paths,
 * and also downloads one from a URL. Every method is static and no state is shared. decodeSampled
 * first decodes bounds only, then passes the reported size to calculateSampleSize, which rounds
 * the raw factor from computeRawSampleSize before the real decode. loadBitmap goes through
 * decodeBitmap with RGB_565. rotateBitmap delegates to transformBitmap, which recycles its input
 * whenever it returns a different bitmap.
 */
package cn.lorlario.third.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
	/**
	 * 截取图片
	 * 
	 * @param bitmapPath
	 * @param ratio 0 1:1 1 4:3 2 16:9 
	 * @return
	 */
	public static Bitmap cropToAspect(String bitmapPath, int ratio) {
		// The file is decoded at full size. Each ratio branch centres a crop window along the
		// longer side and returns a new bitmap from Bitmap.createBitmap, while a square source
		// comes back at full size.
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		int startX = 0, startY = 0, width = 0, height = 0;
		if (ratio == 0) {// 1:1
			int oldWidth = bitmap.getWidth(); // 得到图片的宽，高
			int oldHeight = bitmap.getHeight();
			if (oldWidth > oldHeight) {
				startX = (oldWidth - oldHeight) / 2;
				width = oldHeight;
				height = oldHeight;
			} else if (oldHeight > oldWidth) {
				startY = (oldHeight - oldWidth) / 2;
				width = oldWidth;
				height = oldWidth;
			} else {
				width = oldWidth;
				height = oldHeight;
			}
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, startX, startY,
					width, height);
			return newBitmap;
		} else if (ratio == 1) {// 4:3
			int oldWidth = bitmap.getWidth(); // 得到图片的宽，高
			int oldHeight = bitmap.getHeight();
			if (oldWidth > oldHeight) {
				// For 1600x900, width is (int)(900*1.3333334) = 1200 and startX is (1600-1200)/2 =
				// 200, so columns 200 to 1399 are kept.
				startX = (oldWidth - (int) (oldHeight * (4f / 3f))) / 2;
				width = (int) (oldHeight * (4f / 3f));
				height = oldHeight;
			} else if (oldHeight > oldWidth) {
				// For a taller image the full width is kept and the height is three quarters of
				// it, centred vertically; 900x1600 gives height 675 and startY 462.
				startY = (oldHeight - (int) (oldWidth * (3f / 4f))) / 2;
				width = oldWidth;
				height = (int) (oldWidth * (3f / 4f));
			} else {
				width = oldWidth;
				height = oldHeight;
			}
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, startX, startY,
					width, height);
			return newBitmap;
		} else if (ratio == 2) {// 16:9
			int oldWidth = bitmap.getWidth(); // 得到图片的宽，高
			int oldHeight = bitmap.getHeight();
			if (oldWidth > oldHeight) {
				// For example, 1920x1080 gives width (int)(1080*1.7777778) = 1920 and startX 0.
				// The window must fit inside the image, so each side is limited to the image's
				// width or height.
				width = Math.min(oldWidth, (int) (oldHeight * (16f / 9f)));
				height = Math.min(oldHeight, (int) (oldWidth * (9f / 16f)));
				startX = (oldWidth - width) / 2;
				startY = (oldHeight - height) / 2;
			} else if (oldHeight > oldWidth) {
				// Portrait sources keep the full width with a height of nine sixteenths of it;
				// 1080x1920 gives height 607 and startY 656.
				startY = (oldHeight - (int) (oldWidth * (9f / 16f))) / 2;
				width = oldWidth;
				height = (int) (oldWidth * (9f / 16f));
			} else {
				width = oldWidth;
				height = oldHeight;
			}
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, startX, startY,
					width, height);
			return newBitmap;
		}
		// Any ratio other than 0, 1 or 2 returns the decoded file uncropped.
		return bitmap;
	}

	/**
	 * 压缩图片到指定大小
	 * 
	 * @param bitmapPath
	 *            图片源文件路径
	 * @param maxSize
	 *            最大尺寸（K）
	 * @return 成功时返回"sucess"，写入文件失败时返回"failed"
	 */
	public static String compressFile(String bitmapPath, int maxSize) {
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		// Quality starts at 100 and drops by 5 per pass, so at most 20 re-encodes happen before
		// quality reaches 0.
		int options = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		boolean flag = false;
		// Size is compared in whole kilobytes by integer division, so 1500 bytes counts as 1 K.
		// The loop ends once that is at or below maxSize, or once quality reaches 0 even if the
		// result is still larger.
		while (baos.toByteArray().length / 1024 > maxSize && options > 0) {
			baos.reset();
			options -= 5;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

			// The flag records that at least one re-encode happened; without one the source file
			// is left untouched and "sucess" is returned.
			flag = true;
		}
		if (flag) {
			try {
				// The source file is replaced in place with the JPEG bytes, so the path keeps its
				// name whatever format the file had before.
				File oldFile = new File(bitmapPath);
				if (oldFile.exists()) {
					oldFile.delete();
				}
				FileOutputStream os = new FileOutputStream(oldFile);
				os.write(baos.toByteArray());
				os.flush();
				os.close();
				return "sucess";
			} catch (Exception e) {
				// Any failure while replacing the file yields "failed", and by then the old file
				// may already have been deleted.
				e.printStackTrace();
				return "failed";
			}
		} else {
			return "sucess";
		}
	}

	/**
	 * 按指定质量压缩图片
	 * 
	 * @param bitmapPath
	 *            图片源文件路径
	 * @param maxSize
	 *            最大质量（<= 100）
	 * @return 压缩后的图片 ，当压缩失败时，返回null
	 */
	public static Bitmap compressToBitmap(String bitmapPath, int maxSize) {
		// The image is encoded to JPEG in memory at quality maxSize and decoded again, so the
		// result carries that quality's JPEG artifacts but nothing is written to disk.
		Bitmap image = BitmapFactory.decodeFile(bitmapPath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, maxSize, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bm = BitmapFactory.decodeStream(isBm, null, null);
		return bm;
	}
	
	/**
	 * 保存Bitmap图片到文件
	 * @param bitmap
	 * @param bitmapPath
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String bitmapPath) {
		if (bitmap == null)
			return false;// 如果位图缓存为空
		// Quality is fixed at 20. An IOException while opening the file leaves the result false,
		// while one thrown by flush or close keeps whatever compress returned.
		boolean flag = false;
		try {
			FileOutputStream fos = new FileOutputStream(bitmapPath);
			flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
			fos.flush();
			fos.close();
		} catch (IOException localIOException) {
			Log.e("zj", "this erroe is saveImage-->"
					+ localIOException.getMessage());
			localIOException.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 按指定质量保存Bitmap为JPEG文件
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String bitmapPath, int quality) {
		if (bitmap == null)
			return false;
		try {
			FileOutputStream fos = new FileOutputStream(bitmapPath);
			// quality goes straight to Bitmap.compress, which accepts 0 to 100.
			boolean flag = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
			return flag;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把过大的照片等比缩小到长边不超过1280像素，不需要缩小时返回原图
	 */
	public static Bitmap scaleBitmap(Bitmap b) {
		// Only the longer side is tested. 4000x3000 gives scale 0.32 and 1280x960, while an image
		// of up to 1280 on both sides is returned as the same object.
		int max = Math.max(b.getWidth(), b.getHeight());
		if (max <= 1280)
			return b;
		float scale = 1280f / max;
		return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale),
				Math.round(b.getHeight() * scale), true);
	}

	/**
	 * 读取Uri所指照片的Exif旋转角度，读取失败时返回0
	 */
	public static int getRotationDegree(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			int orientation = new ExifInterface(in).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载网络图片并解码，失败时返回null；须在后台线程调用
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			// Both connecting and reading time out after 20 seconds. A body that BitmapFactory
			// cannot decode gives null without an exception, any exception also gives null, and
			// the connection is disconnected in finally on every path.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 以RGB_565配置解码图片文件
	 * @param path 源文件路径
	 * @return 解码后的Bitmap，失败时返回null
	 */
	public static Bitmap loadBitmap(String path) {
		// RGB_565 stores two bytes per pixel and drops alpha.
		return decodeBitmap(path,Bitmap.Config.RGB_565);
	}
	
	private static Bitmap decodeBitmap(String path,
			Bitmap.Config inPreferredConfig) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = inPreferredConfig;
		File file = new File(path);
		// A path that is missing or is a directory returns null without touching anything.
		if (file.exists() && file.isFile()) {
			FileInputStream is = null;
			Bitmap bitmap = null;
			try {
				is = new FileInputStream(file);
				// Decoding reads through the descriptor of an open stream, which finally closes on
				// every path.
				bitmap = BitmapFactory.decodeFileDescriptor(
						is.getFD(), null, options);
				// A null result, meaning the content could not be decoded, deletes the file;
				// control then falls through to the return null after the block.
				if (bitmap != null) {
					return bitmap;
				} else {
					// 解码失败时删除该文件
					if (null != is) {
						try {
							is.close();
						} catch (IOException localIOException1) {
							localIOException1.printStackTrace();
						}
					}
					if (!file.exists())
						return null;
					file.delete();
				}
			} catch (Exception e) {
				// Any other exception also deletes the file and returns null.
				e.printStackTrace();
				if (null != is) {
					try {
						is.close();
					} catch (IOException localIOException1) {
						localIOException1.printStackTrace();
					}
				}
				if (!file.exists())
					return null;
				file.delete();
				return null;
			} catch (OutOfMemoryError e2) {
				// Unlike the two branches above, running out of memory keeps the file and only
				// returns null.
				e2.printStackTrace();
				if (null != is) {
					try {
						is.close();
					} catch (IOException localIOException2) {
						localIOException2.printStackTrace();
					}
				}
				return null;
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException localIOException3) {
						localIOException3.printStackTrace();
					}
				}
			}
			
		}
		return null;
	}

	/**
	 * 对文件解码，同时根据指定大小对图片压缩
	 * 
	 * @param path
	 *            文件的完整路径
	 * @param maxWidth
	 *            限制宽度
	 * @param maxHeight
	 *            限制高度
	 * @return 文件不存在时，返回Bitmap == null
	 */
	public static Bitmap decodeSampled(String path, int maxWidth,
			int maxHeight) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// 防止内存溢出
			opts.inJustDecodeBounds = true; // 获得图片长宽值

			// This pass only fills outWidth and outHeight, so no pixel memory is allocated before
			// the sample size is chosen.
			BitmapFactory.decodeFile(path, opts);
			// The smaller limit becomes the minimum side and the product becomes the pixel budget.
			// Limits of 1000x2000 on a 4000x3000 file give 1000 and 2,000,000, a raw factor of 3
			// rounded to 4, so the decode is 1000x750.
			opts.inSampleSize = calculateSampleSize(opts, maxWidth > maxHeight ? maxHeight
					: maxWidth, maxWidth * maxHeight);
			opts.inJustDecodeBounds = false; // 设置解码模式
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				return bitmap;
			} catch (OutOfMemoryError e) {
				// Running out of memory on the real decode returns null.
				return null;
			}
		}

		return null;
	}

	/**
	 * 压缩图片使用
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		// Factors up to 8 are rounded up to the next power of two (3 becomes 4, 5 becomes 8), and
		// larger ones are rounded up to a multiple of 8 (10 becomes 16). A raw factor of 0 or less
		// gives 1.
		int initialSize = computeRawSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		// lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
		// upperBound is the largest that keeps both sides at least minSideLength. -1 turns either
		// limit off, and an absent side limit makes the upper bound 128.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the limits conflict, the pixel budget wins: 4000x3000 with minimum side 2000 and
		// 1,000,000 pixels gives lower ceil(sqrt(12)) = 4 and upper 1, so 4 is returned.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			// With both limits given and compatible, the larger factor is returned, so the decode
			// is as small as the side limit allows.
			return upperBound;
		}
	}
	
	/**
	 * 旋转Bitmap
	 * @param b
	 * @param rotateDegree
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap b, int rotateDegree) {
		// The input is recycled when a rotated copy is returned, so callers must use only the
		// return value.
		return transformBitmap(b, rotateDegree, false);
	}
	
	public static Bitmap transformBitmap(Bitmap b, int rotateDegrees,
			boolean flipHorizontal) {
		// For a null bitmap, or when there is neither rotation nor flip, the input is returned as
		// is.
		if ((rotateDegrees != 0 || flipHorizontal) && b != null) {
			Bitmap bitmap = null;
			Matrix matrix = new Matrix();
			if (flipHorizontal) {
				// The mirror is applied first and shifted back by the width, or by the height for
				// quarter turns, before the rotation about the centre is appended.
				matrix.postScale(-1F, 1.0F);
				// Degrees are normalised only when flipping, so -90 becomes 270. A value that is
				// not a multiple of 90 then throws IllegalArgumentException, while without a flip
				// any angle goes to postRotate.
				rotateDegrees = (rotateDegrees + 360) % 360;
				switch (rotateDegrees) {
				case 0:
				case 180:
					matrix.postTranslate(b.getWidth(), 0.0F);
					break;
				case 90:
				case 270:
					matrix.postTranslate(b.getHeight(), 0.0F);
					break;
				default:
					throw new IllegalArgumentException(
							(new StringBuilder()).append("Invalid degrees=")
									.append(rotateDegrees).toString());
				}
			}
			if (rotateDegrees != 0) {
				matrix.postRotate(rotateDegrees, (float) b.getWidth() / 2.0F,
						(float) b.getHeight() / 2.0F);
			}
			try {
				// With filter true the whole source is mapped through the matrix, and running out
				// of memory returns the untouched input.
				bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), matrix, true);
			} catch (OutOfMemoryError ex) {
				return b;
			}
			// The source is recycled only when a different bitmap came back, so the caller holds
			// just the returned one.
			if (b != bitmap) {
				b.recycle();
				b = bitmap;
			}
		}
		return b;
	}
}
