/*
 * Provides screen-density conversion, Exif orientation reading and writing, and geometry helpers
 * for placing an image against a crop rectangle. density is the only shared state: it stays 1
 * until initDensity runs, so dpToPx before that returns the dp value unchanged. The Matrix helpers
 * read scale and rotation back from the 3x3 values, and the MotionEvent helpers use the first two
 * pointers. rotateSourceRect, rotateDestRect and rotateCanvas together map a region and a canvas
 * for drawing at 0, 90, 180 or 270 degrees.
 */
package cn.lorlario.third.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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
		// Rounds to the nearest pixel; with density 2.75, 16 dp gives 44 px.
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
		// Only 0, 90, 180 and 270 are written. Any other value returns without saving, and
		// saveAttributes rewrites the file in place.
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
			// A file that cannot be opened gives 0, as does any orientation other than the three
			// plain rotations.
			exifInterface = new ExifInterface(picPath);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		int orientationAngle = 0;
		int orientationCode = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		// Both edges count as inside, so x equal to rect.left or rect.right returns 0. Outside the
		// range, the side is chosen by comparing with left.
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
		// Same inclusive rule vertically: y on top or bottom returns 0.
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
		// The checks run in order and the first match wins: (3,-1) gives 0, (-1,5) gives 90,
		// (-5,1) gives 180 and (1,-5) gives 270. On a diagonal such as (2,2) the first test takes
		// it, giving 0.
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
		// Strings of only whitespace also count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 图片是否在横向上盖住裁剪框宽度
	 */
	public static boolean coversWidth(RectF display, RectF crop) {
		// Only sizes are compared, not positions, so a wide enough image can still leave a gap
		// beside the crop box.
		return display.width() >= crop.width();
	}

	/**
	 * 图片是否在纵向上盖住裁剪框高度
	 */
	public static boolean coversHeight(RectF display, RectF crop) {
		return display.height() >= crop.height();
	}

	/**
	 * 图片相对裁剪框的横向位置
	 * 
	 * @return 0盖住裁剪框 1两侧都有空隙 2右侧有空隙 3左侧有空隙 -1无效
	 */
	public static int getHorizontalStatus(RectF display, RectF crop) {
		// Checks run in order: full cover, then gaps on both sides, then right versus left. For
		// crop 10..90, display 0..100 gives 0, 20..80 gives 1, 0..80 gives 2 and 20..100 gives 3.
		if (display.isEmpty() || crop.isEmpty())
			return -1;
		if (display.left <= crop.left && display.right >= crop.right)
			return 0;
		if (display.left > crop.left && display.right < crop.right)
			return 1;
		return display.right < crop.right ? 2 : 3;
	}

	/**
	 * 图片相对裁剪框的纵向位置
	 * 
	 * @return 0盖住裁剪框 1上下都有空隙 2下方有空隙 3上方有空隙 -1无效
	 */
	public static int getVerticalStatus(RectF display, RectF crop) {
		if (display.isEmpty() || crop.isEmpty())
			return -1;
		// Same order vertically: a bottom edge short of crop.bottom gives 2, otherwise 3.
		if (display.top <= crop.top && display.bottom >= crop.bottom)
			return 0;
		if (display.top > crop.top && display.bottom < crop.bottom)
			return 1;
		return display.bottom < crop.bottom ? 2 : 3;
	}

	/**
	 * 矩阵的旋转角度，0到359
	 */
	public static int getMatrixDegrees(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		// For rotation θ and scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so atan2 recovers
		// θ whatever the scale; -90 comes out as 270 after the shift.
		int degrees = (int) Math.round(Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
		return (degrees + 360) % 360;
	}

	/**
	 * 矩阵在X方向的缩放比例（不受旋转影响）
	 */
	public static float getScaleX(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		// Scale 2 rotated 90 degrees has MSCALE_X 0 and MSKEW_Y 2, which gives 2.
		return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
	}

	/**
	 * 矩阵在Y方向的缩放比例（不受旋转影响）
	 */
	public static float getScaleY(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		return (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
	}

	/**
	 * 前两个触点的距离
	 */
	public static float getPointerDistance(MotionEvent ev) {
		// The event must carry at least two pointers.
		return (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
	}

	/**
	 * 前两个触点的中点
	 */
	public static PointF getPointerCenter(MotionEvent ev) {
		return new PointF((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
	}

	/**
	 * 第一个触点到第二个触点连线的角度
	 */
	public static float getPointerAngle(MotionEvent ev) {
		// Screen y grows downward, so positive angles turn clockwise on screen; the result lies
		// between -180 and 180.
		return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
	}

	/**
	 * 动画进度，step为0到81，先快后慢，81时为1
	 */
	public static float getEaseProgress(int step) {
		float t = Math.min(step, 81) / 81f;
		// Quadratic ease-out: step 27 gives t = 1/3 and progress about 0.556, and step 81 or more
		// gives 1.
		return 1 - (1 - t) * (1 - t);
	}

	/**
	 * 把旋转后图片上的区域换算为原图(width x height)上的区域
	 */
	public static void rotateSourceRect(Rect rect, int width, int height, int degrees) {
		// width and height are those of the original. For a 400x300 original turned 90 degrees,
		// rect 0,0,100,50 maps to 0,200,50,300.
		int l = rect.left, t = rect.top, r = rect.right, b = rect.bottom;
		switch (degrees) {
		case 90:
			rect.set(t, height - r, b, height - l);
			break;
		case 180:
			rect.set(width - r, height - b, width - l, height - t);
			break;
		case 270:
			rect.set(width - b, l, width - t, r);
			break;
		default:
			break;
		}
	}

	/**
	 * 旋转90或270度时交换目标区域的宽高
	 */
	public static void rotateDestRect(Rect dest, int degrees) {
		if (degrees == 90 || degrees == 270) {
			// The top-left corner stays fixed, so 0,0,400,300 becomes 0,0,300,400.
			dest.set(dest.left, dest.top, dest.left + dest.height(), dest.top + dest.width());
		}
	}

	/**
	 * 旋转画布，使按原图方向绘制的内容以degrees角度铺满width x height的输出
	 */
	public static void rotateCanvas(Canvas canvas, int width, int height, int degrees) {
		switch (degrees) {
		case 90:
			// Rotating 90 degrees about the origin moves content to negative x, so translating by
			// the output width first brings it back and original (0,0) lands at (width,0). The 270
			// case does the same along height.
			canvas.translate(width, 0);
			canvas.rotate(90);
			break;
		case 180:
			canvas.rotate(180, width / 2f, height / 2f);
			break;
		case 270:
			canvas.translate(0, height);
			canvas.rotate(270);
			break;
		default:
			break;
		}
	}
}
