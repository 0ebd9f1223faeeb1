package cn.lorlario.third.client;

import android.content.Context;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 控件缩放和影像处理工具
 * 
 */
public class DisplayUtil {
	/**
	 * DP转为PX的比率，在initDensity后赋值
	 */
	private static float density = 1;
	
	/**
	 * 获取屏幕密度
	 * @param context 应用上下文
	 */
	public static void initDensity(Context context) {
		// This must run before dpToPx. Until then density is 1, so dp values pass through
		// unchanged.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);
		density = dm.density;
	}

	/**
	 * DP转为PX
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(int dpValue) {
		// For example, density 1.5 and 3 dp give 4.5, which rounds to 5 px.
		return Math.round(density * dpValue);
	}
	
	/**
	 * 设置照片的Exif信息
	 * 
	 * @param picPath
	 *            照片路径
	 * @param degrees
	 *            旋转角度
	 * @throws Exception
	 */
	public static void setExifRotation(String picPath, int degrees)
			throws Exception {
		ExifInterface exifInterface = new ExifInterface(picPath);
		// Only 0, 90, 180 and 270 are written. Any other value returns without saving, leaving the
		// file unchanged.
		switch (degrees) {
		case 0:
			exifInterface.setAttribute("Orientation",
					String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			break;
		case 90:
			exifInterface.setAttribute("Orientation",
					String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
			break;
		case 180:
			exifInterface.setAttribute("Orientation",
					String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
			break;
		case 270:
			exifInterface.setAttribute("Orientation",
					String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
			break;
		default:
			return;
		}
		exifInterface.saveAttributes();
	}

	/**
	 * 获取指定照片的Exif旋转信息
	 * 
	 * @param picPath
	 *            照片路径
	 * @return 旋转角度，读取失败时返回0
	 */
	public static int getExifRotation(String picPath) {
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(picPath);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		int orientationAngle = 0;
		int orientationCode = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		// Mirrored, transposed and unknown orientation codes all read as 0.
		switch (orientationCode) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			orientationAngle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			orientationAngle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			orientationAngle = 270;
			break;
		default:
			break;
		}
		return orientationAngle;
	}

	/**
	 * 比较目标横向坐标是否在Rect的范围内
	 * 
	 * @param rect
	 *            目标Rect
	 * @param x
	 *            目标横坐标
	 * @return -1范围左 0范围内 1范围右
	 */
	public static int compareHorizontal(Rect rect, int x) {
		// Edges count as inside: x equal to rect.left or rect.right returns 0.
		if (x < rect.left || x > rect.right) {
			if (x <= rect.left)
				return -1;
			else
				return 1;
		}
		return 0;
	}

	/**
	 * 比较目标纵向坐标是否在Rect的范围内
	 * 
	 * @param rect
	 *            目标Rect
	 * @param y
	 *            目标纵坐标
	 * @return -1范围前 0范围内 1范围后
	 */
	public static int compareVertical(Rect rect, int y) {
		// As with the horizontal check, y equal to rect.top or rect.bottom returns 0.
		if (y < rect.top || y > rect.bottom) {
			if (y <= rect.top)
				return -1;
			else
				return 1;
		}
		return 0;
	}

	/**
	 * 判断外部存储器是否已被挂载
	 * 
	 * @return 是否存在
	 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}
	
	/**
	 * 由X、Y数值计算控件应当旋转的角度
	 * 
	 * @param x
	 *            X数值
	 * @param y
	 *            Y数值
	 * @return 返回值为0，90，180，270
	 */
	public static int getRotationQuadrant(float x, float y) {
		// Ties resolve in order: (1, 1) gives 0, (-1, -1) gives 180, and (0, 0) gives 0. For
		// example, (0.2, 1) gives 90 and (0.5, -1) gives 270.
		if (x >= Math.abs(y))
			return 0;// 正常状态
		else if (y >= Math.abs(x))
			return 90;// 旋转90度
		else if (Math.abs(x) >= Math.abs(y))
			return 180;// 旋转180度
		else if (Math.abs(y) >= Math.abs(x))
			return 270;// 旋转270度
		return 0;
	}
	
	/**
	 * 判断String是否为Null或""
	 * @param str
	 * @return 是否为空
	 */
	public static boolean isEmpty(String str) {
		// Unlike TextUtils.isEmpty, a string of only whitespace counts as empty here.
		return str == null || str.trim().length() == 0;
	}
}
