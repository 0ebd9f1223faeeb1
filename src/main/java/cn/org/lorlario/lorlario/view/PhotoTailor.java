/*
 * Hosts a photo behind a fixed crop window so the user can drag, pinch-zoom, double-tap zoom and
 * quarter-turn it, then writes the framed region to a file. Touch handling builds matrices in
 * downMatrix and currentMatrix, and every change goes through applyMatrix, which sets the view
 * matrix, refreshes displayRect and, when asked, pulls the image back over cropRect, sometimes by
 * starting a ScaleTask. RotateTask and ScaleTask animate through AsyncTask progress callbacks and
 * set flags that make onTouchEvent drop input until they end. Centering waits until both a photo
 * is loaded and the view is measured.
 */
package cn.org.lorlario.lorlario.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.lorlario.third.client.DisplayUtil;

import java.io.File;

@SuppressWarnings({"NullableProblems", "ConstantConditions"})
public class PhotoTailor extends FrameLayout {

    // Child views come from R.layout.photo_tailor in initViews: cropMask holds the crop window
    // size and drawables, imageView shows the photo under a matrix, and crossView shows the
    // optional cross drawable.
    private CropMask cropMask;
    private ImageView imageView;
    private ImageView crossView;

    // photoPath is set only by the single-argument setPhotoFromPath and is the source copied by an
    // overwrite save; outputPath is the destination for both save modes.
    private String photoPath;
    private String outputPath;
    private Bitmap bitmap;

    /**
     * 图片宽度和高度。
     */
    private float bitmapWidth;
    private float bitmapHeight;
    /**
     * 图片旋转角度。
     */
    private int rotationDegrees;

    // The decode bounds go to BitmapUtil.decodeSampled. Every cropped result is outputWidth by
    // outputHeight pixels whatever the crop window size, so a 300 by 200 window is scaled into 800
    // by 800 unless setOutputSize changes it.
    private final int decodeMaxWidth = 1200;
    private final int decodeMaxHeight = 1200;
    private int outputWidth = 800;
    private int outputHeight = 800;
    private int outputQuality = 100;

    // photoRect is the bitmap in its own pixels and changes only on load. displayRect is photoRect
    // mapped by the last applied matrix, in view coordinates. cropRect is the crop window in the
    // same coordinates, and center, its midpoint, is the pivot for rotations and most scaling.
    private RectF photoRect = new RectF();
    private RectF displayRect = new RectF();
    private RectF cropRect = new RectF();
    private PointF center = new PointF();

    // Nothing in this class sets noError back to true, so after the first notifyError every
    // SaveTask returns false. saving keeps saveCrop from starting a second SaveTask before the
    // first has reported.
    private ErrorListener errorListener;
    private boolean noError = true;
    private boolean saving;

    private boolean animate = true;
    private boolean rotatable = true;
    private boolean measured = false;
    private boolean touchable = true;

    public PhotoTailor(Context context) {
        this(context, null);
    }

    public PhotoTailor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoTailor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs before initAttributes, which already uses DisplayUtil.dpToPx.
        DisplayUtil.initDensity(context);

        initViews(context);
        initAttributes(context, attrs);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.photo_tailor, this);

        cropMask = (CropMask) findViewById(R.id.photo_tailor_crop_mask);
        imageView = (ImageView) findViewById(R.id.photo_tailor_image_view);
        crossView = (ImageView) findViewById(R.id.photo_tailor_crop_cross);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The numeric indexes are positions within R.styleable.PhotoTailor, so reordering that
        // attribute array changes which value each call reads; both window sides default to 300dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoTailor);
        int cropWidth = typedArray.getDimensionPixelSize(5, DisplayUtil.dpToPx(300));
        int cropHeight = typedArray.getDimensionPixelSize(2, DisplayUtil.dpToPx(300));
        Drawable cropImage = typedArray.getDrawable(3);
        Drawable cropBackground = typedArray.getDrawable(4);
        Drawable cropCross = typedArray.getDrawable(1);

        rotatable = typedArray.getBoolean(6, true);
        animate = typedArray.getBoolean(0, true);

        typedArray.recycle();

        cropMask.setWindowSize(cropWidth, cropHeight);

        if (cropImage != null) {
            cropMask.setWindowImageDrawable(cropImage);
        }

        if (cropBackground != null) {
            cropMask.setMaskBackground(cropBackground);
        }

        if (cropCross != null) {
            crossView.setImageDrawable(cropCross);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Crop geometry depends on imageView's measured size, so it is recomputed on every
        // measure. A loaded photo is then re-centred with animation forced off and the caller's
        // flag restored, so layout passes reposition instantly instead of starting a ScaleTask.
        measured = true;

        updateCropRect();

        if (bitmap != null) {
            boolean temp = animate;
            animate = false;
            centerImage();
            animate = temp;
        }
    }

    private void updateCropRect() {
        // Before the first measure the image view has no size, so cropRect stays empty and
        // onMeasure fills it later. Example: a 1080 by 1500 image view with a 300 by 300 window
        // gives center (540, 750) and cropRect (390, 600, 690, 900).
        if (!measured) {
            return;
        }

        float imageMiddleX = imageView.getMeasuredWidth() / 2.0f;
        float imageMiddleY = imageView.getMeasuredHeight() / 2.0f;
        float cropHalfWidth = cropMask.getWindowWidth() / 2.0f;
        float cropHalfHeight = cropMask.getWindowHeight() / 2.0f;

        center.set(imageMiddleX, imageMiddleY);
        cropRect.set(imageMiddleX - cropHalfWidth, imageMiddleY - cropHalfHeight,
                imageMiddleX + cropHalfWidth, imageMiddleY + cropHalfHeight);
    }

    public void setCropSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width and Height can't be equal or lesser than 0.");
        }

        cropMask.setWindowWidth(width);
        cropMask.setWindowHeight(height);

        updateCropRect();
    }

    public void setCropMaskImageResource(int resId) {
        cropMask.setWindowImageResource(resId);
    }

    public void setCropMaskImageDrawable(Drawable drawable) {
        cropMask.setWindowImageDrawable(drawable);
    }

    public void setCropMaskImageAlpha(int alpha) {
        cropMask.setWindowImageAlpha(alpha);
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    // Records the path for overwrite saves, then loads with anti-aliasing on; the two-argument
    // form leaves photoPath unchanged.
    public void setPhotoFromPath(String path) {
        photoPath = path;
        setPhotoFromPath(path, true);
    }

    public void setPhotoFromPath(final String path, final boolean antiAlias) {
        if (path == null) return;

        // A null decode result leaves the current photo and its state untouched.
        Bitmap newBm = BitmapUtil.decodeSampled(path, decodeMaxWidth, decodeMaxHeight);
        if(newBm == null) return;

        // The old bitmap is held aside and recycled only after imageView shows the new one, so the
        // view never draws a recycled bitmap.
        Bitmap temp = null;
        if(bitmap != null) {
            temp = bitmap;
            bitmap = null;
        }

        bitmapWidth = newBm.getWidth();
        bitmapHeight = newBm.getHeight();
        // Images under 100 px on either side raise error -4. If the listener returns true the new
        // bitmap is dropped; with no listener or a false return, loading continues.
        if(bitmapWidth < 100 || bitmapHeight < 100) {
            if(errorListener != null && errorListener.onError(this, -4)) {
                newBm.recycle();
                return;
            }
        }

        imageView.setImageBitmap(newBm);
        if (antiAlias) {
            // setImageBitmap wraps the bitmap in a BitmapDrawable, which is what makes this cast
            // hold.
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            drawable.setAntiAlias(true);
        }
        bitmap = newBm;

        // Both rects start as the raw bitmap bounds so centerImage has a size to work from before
        // any matrix has been applied.
        photoRect.set(0, 0, bitmapWidth, bitmapHeight);
        displayRect.set(0, 0, bitmapWidth, bitmapHeight);

        if (temp != null) temp.recycle();

        // The EXIF rotation is applied by centerImage; before the first measure, centering is left
        // to onMeasure.
        rotationDegrees = DisplayUtil.getExifRotation(path);

        if (measured) {
            centerImage();
        }
    }

    // Moves the image centre onto the crop centre, starting from the view's current matrix. When
    // the matrix angle differs from the EXIF angle, the translation is applied first so
    // displayRect reflects it, and rotationDegrees is then added about the image's new centre.
    private void centerImage() {
        Matrix matrix = new Matrix();
        matrix.set(imageView.getImageMatrix());
        float dx = displayRect.centerX();
        float dy = displayRect.centerY();
        matrix.postTranslate(center.x - dx, center.y - dy);

        int degrees = DisplayUtil.getMatrixDegrees(matrix);
        if(degrees - rotationDegrees != 0) {
            applyMatrix(matrix, false);
            matrix.postRotate(rotationDegrees, displayRect.centerX(), displayRect.centerY());
        }

        // The height fit is applied before displayRect.width is read so the width check sees the
        // shrunk image. Ratios of 1 or more are skipped, so small images are never enlarged here.
        // Example: an image 2000 px tall in a 1000 px tall view is scaled by 0.5.
        float scale = getMeasuredHeight() / displayRect.height();
        if (scale < 1) {
            matrix.postScale(scale, scale, dx, dy);
            applyMatrix(matrix, false);
        }

        scale = getMeasuredWidth() / displayRect.width();
        if (scale < 1) {
            matrix.postScale(scale, scale, dx, dy);
        }

        // The final fitting apply lets applyMatrix enlarge or shift the image until it covers the
        // crop window.
        applyMatrix(matrix, true);
    }

    // DRAG_THRESHOLD is compared with raw pixel deltas; PINCH_MIN_DISTANCE and ROTATE_MIN_SPEED go
    // through dpToPx and are compared with finger distances; the ROTATE bounds are degrees of
    // two-finger turn.
    private final static float DRAG_THRESHOLD = 5;
    private final static int MODE_NONE = 0;
    private final static int MODE_DRAG = 1;
    private final static int MODE_PINCH = 2;

    // Pixels: shrinking by pinch stops once the image's shorter on-screen side is at or below
    // this.
    private final static float MIN_CROP_SIZE = 50;
    private final static int ROTATE_MIN_DISTANCE = 20;
    private final static int ROTATE_MAX_DISTANCE = 120;

    private final static int PINCH_MIN_DISTANCE = 50;
    private final static int ROTATE_MIN_SPEED = 150;

    private int touchMode = MODE_NONE;
    // downMatrix is the image matrix when the current gesture began. Each move rebuilds
    // currentMatrix from it, so deltas are measured from gesture start and do not accumulate.
    private Matrix downMatrix = new Matrix();
    private Matrix currentMatrix = new Matrix();

    // Makes the next drag move re-anchor downPoint at the finger, so the first move after a down,
    // or after a second finger lifts, does not jump.
    private boolean needsRecenter = false;

    private PointF downPoint = new PointF();
    private PointF pinchCenter = new PointF();

    // Starts tiny and non-zero so a scale computed before any pinch never divides by zero.
    private float pinchStartDistance = 0.00000001f;
    private float rotateStartAngle = 0;

    private final static long DOUBLE_TAP_TIMEOUT = 300;
    private final static float DOUBLE_TAP_SCALE = 2.0f;

    private final static float MIN_ZOOM = 1.0f;
    private final static float ZOOM_UPPER_THRESHOLD = 1.5f;
    private final static float ZOOM_LOWER_THRESHOLD = 0.5f;

    // The first down after more than DOUBLE_TAP_TIMEOUT sets tapCount to 0, and a down within the
    // timeout adds 2. ACTION_UP treats exactly 2 within the timeout as a double tap. Setting 5
    // marks a gesture as no tap: a quick next tap yields 7, which cannot match, while a slow one
    // resets to 0.
    private long lastTapTime = 0;
    private int tapCount = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While an animation runs, events are consumed and dropped so they cannot overwrite the
        // task's matrices.
        if(!touchable || rotating || scalingBack) return true;

        float scaleX;
        float scaleY;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                tapCount = 5;//重置双击标志。
                // 双指按下，准备缩放或旋转。
                if (touchMode == MODE_DRAG) {
                    touchMode = MODE_PINCH;
                    pinchStartDistance = DisplayUtil.getPointerDistance(ev);
                    pinchCenter = DisplayUtil.getPointerCenter(ev);
                    rotateStartAngle = DisplayUtil.getPointerAngle(ev);
                    downMatrix.set(imageView.getImageMatrix());

                    if (pinchStartDistance < DisplayUtil.dpToPx(PINCH_MIN_DISTANCE)) {
                        touchMode = MODE_NONE;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                tapCount = 5;//重置双击标志。
                if (touchMode == MODE_PINCH) {
                    // A two-finger turn of more than 20 and less than 120 degrees, with the
                    // fingers more than 150dp apart at lift, snaps to a quarter turn in the turn's
                    // direction. Example: a measured turn of +35 gives direction 1 and a 90 degree
                    // rotation about the crop centre.
                    int degDelta = (int) (DisplayUtil.getPointerAngle(ev) - rotateStartAngle);
                    if (rotatable
                            && Math.abs(degDelta) > ROTATE_MIN_DISTANCE
                            && Math.abs(degDelta) < ROTATE_MAX_DISTANCE
                            && DisplayUtil.getPointerDistance(ev) > DisplayUtil.dpToPx(ROTATE_MIN_SPEED)) {
                        touchMode = MODE_DRAG;

                        // 需要旋转。
                        int direction;
                        if(degDelta > 0) {
                            direction = 1;
                        } else if(degDelta < 0) {
                            direction = -1;
                        } else {
                            applyMatrix(currentMatrix, true);
                            return true;
                        }

                        // 如果允许就播放动画。
                        if(animate) {
                            // Both rotation paths start from downMatrix, the matrix at pinch
                            // start, so any zoom made during this pinch is discarded.
                            new RotateTask().execute(direction);
                            return true;
                        }

                        // 直接旋转。
                        currentMatrix.set(downMatrix);
                        currentMatrix.postRotate(direction * 90, center.x, center.y);
                    }
                }
                // Lifting either finger returns to dragging from the new matrix. fitCrop pulls the
                // image back over the window, and downMatrix catches up so the remaining finger
                // continues from here.
                touchMode = MODE_DRAG;
                needsRecenter = true;
                applyMatrix(currentMatrix, true);
                downMatrix.set(currentMatrix);
                return true;
            }
            case MotionEvent.ACTION_DOWN: {// 单指按下，准备平移。
                touchMode = MODE_DRAG;
                needsRecenter = true;
                // The base is the view's actual matrix rather than currentMatrix, so a matrix left
                // by a finished animation is picked up.
                downMatrix.set(imageView.getImageMatrix());
                currentMatrix.set(downMatrix);
                long currentTapTime = System.currentTimeMillis();
                tapCount++;
                if (currentTapTime - lastTapTime <= DOUBLE_TAP_TIMEOUT) {
                    // 判定为双击
                    tapCount++;
                } else {
                    tapCount = 0;
                }
                lastTapTime = currentTapTime;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == MODE_DRAG) {
                    // 平移。
                    if (needsRecenter) {
                        downPoint.set(ev.getX(), ev.getY());
                        needsRecenter = false;
                    }
                    float dx = ev.getX() - downPoint.x;
                    float dy = ev.getY() - downPoint.y;
                    // Both axes must pass 5 px before the motion stops counting as a tap, so a
                    // purely horizontal or vertical slide keeps a double tap possible.
                    if(Math.abs(dx) > DRAG_THRESHOLD && Math.abs(dy) > DRAG_THRESHOLD) {
                        tapCount = 5;//重置双击标志。
                    }
                    currentMatrix.set(downMatrix);
                    currentMatrix.postTranslate(dx, dy);
                } else if (touchMode == MODE_PINCH) {
                    // 缩放。
                    float newDist = DisplayUtil.getPointerDistance(ev);
                    // The scale is the finger distance relative to pinch start, applied to
                    // downMatrix about the pinch midpoint. Growth is refused once downMatrix
                    // scales above 5 on either axis, and shrinking once displayRect's shorter side
                    // is at most MIN_CROP_SIZE; a refused event does not update the view. If
                    // reading a scale throws AssertionError, -3 is reported and the scale is still
                    // applied.
                    float scale = newDist / pinchStartDistance;
                    currentMatrix.set(downMatrix);
                    try {
                        if (((DisplayUtil.getScaleX(currentMatrix) > 5 || DisplayUtil.getScaleY(currentMatrix) > 5) && (scale > 1))
                                || (Math.min(displayRect.width(), displayRect.height()) <= MIN_CROP_SIZE && (scale < 1))) {
                            return true;
                        }
                    } catch (AssertionError e) {
                        e.printStackTrace();
                        notifyError(-3);
                    }

                    currentMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchMode = MODE_NONE;

                try {
                    // 优先判定双击。
                    if (System.currentTimeMillis() - lastTapTime <= DOUBLE_TAP_TIMEOUT && tapCount == 2) {
                        scaleX = DisplayUtil.getScaleX(downMatrix);
                        scaleY = DisplayUtil.getScaleY(downMatrix);
                        currentMatrix.set(downMatrix);
                        // 缩放比例在正常范围内或图片接近裁剪框大小时放大，超出范围时还原。
                        if ((scaleX >= ZOOM_LOWER_THRESHOLD && scaleX <= ZOOM_UPPER_THRESHOLD)
                                || (scaleY >= ZOOM_LOWER_THRESHOLD && scaleY <= ZOOM_UPPER_THRESHOLD)
                                || displayRect.width() <= cropRect.width() + DRAG_THRESHOLD
                                || displayRect.height() <= cropRect.height() + DRAG_THRESHOLD) {
                            if (animate) {
                                // 放大到 DOUBLE_TAP_SCALE。
                                new ScaleTask().execute(0f, 0f, DOUBLE_TAP_SCALE - scaleX);
                            } else {
                                currentMatrix.postScale(DOUBLE_TAP_SCALE / scaleX, DOUBLE_TAP_SCALE / scaleY, center.x, center.y);
                                applyMatrix(currentMatrix, true);
                            }
                        } else if (scaleX >= ZOOM_UPPER_THRESHOLD || scaleY >= ZOOM_UPPER_THRESHOLD
                                || scaleX < ZOOM_LOWER_THRESHOLD || scaleY < ZOOM_LOWER_THRESHOLD) {
                            if (animate) {
                                // 还原到 MIN_ZOOM。
                                new ScaleTask().execute(0f, 0f, MIN_ZOOM - scaleX);
                            } else {
                                currentMatrix.postScale(MIN_ZOOM / scaleX, MIN_ZOOM / scaleY, center.x, center.y);
                                applyMatrix(currentMatrix, true);
                            }
                        }
                        if(tapCount >= 2) {
                            tapCount = 0;
                        }
                        return true;
                    }
                } catch (AssertionError e) {
                    e.printStackTrace();
                    notifyError(-3);
                }

                // A plain lift applies the gesture result with fitCrop, snapping the image back
                // over the crop window.
                applyMatrix(currentMatrix, true);
                return true;
            }
            default : {
                // Cancel and any other action end the gesture, fit the image, and report the event
                // as unhandled.
                touchMode = MODE_NONE;
                applyMatrix(currentMatrix, true);
                return false;
            }
        }

        // Down and move frames are applied without fitting, so the image follows the finger freely
        // until release.
        applyMatrix(currentMatrix, false);
        return true;
    }

    // Maps cropRect from view to bitmap pixels by dividing its offset from displayRect's corner by
    // the matrix scale. Example: crop left 100, display left 40, crop width 600 and scale 2 give
    // source x 30 and width 300. That region is drawn into an outputWidth by outputHeight bitmap;
    // for a rotated matrix the DisplayUtil helpers first adjust both rects and the canvas by the
    // angle. Any Error, such as OutOfMemoryError, reports -1 and returns null.
    protected Bitmap cropBitmap(Bitmap bitmap, Matrix matrix) {
        if (bitmap == null) return null;

        try {
            float scaleX = DisplayUtil.getScaleX(matrix);
            float scaleY = DisplayUtil.getScaleY(matrix);

            int width = Math.round(cropRect.width() / scaleX);
            int height = Math.round(cropRect.height() / scaleY);
            int x = Math.round((cropRect.left - displayRect.left) / scaleX);
            int y = Math.round((cropRect.top - displayRect.top) / scaleY);

            Rect rect = new Rect(x, y, x + width, y + height);
            Rect dest = new Rect(0, 0, outputWidth, outputHeight);

            System.gc();
            Bitmap out = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            int degrees = DisplayUtil.getMatrixDegrees(matrix);
            if(degrees != 0) {
                DisplayUtil.rotateSourceRect(rect, bitmap.getWidth(), bitmap.getHeight(), degrees);
                DisplayUtil.rotateDestRect(dest, degrees);
                DisplayUtil.rotateCanvas(canvas, outputWidth, outputHeight, degrees);
            }
            canvas.drawBitmap(bitmap, rect, dest, null);

            return out;
        } catch (Error e) {
            e.printStackTrace();
            notifyError(-1);
        }

        return null;
    }

    // Sets the matrix on the view and refreshes displayRect. With fitCrop, DisplayUtil status
    // codes compare displayRect and cropRect per axis. Status -1 on either axis reports -2 and
    // keeps the matrix; 0 on both needs no change. Otherwise the correction runs through a
    // ScaleTask or is applied at once by a non-fitting recursive call.
    private synchronized void applyMatrix(Matrix matrix, boolean fitCrop) {
        imageView.setImageMatrix(matrix);
        matrix.mapRect(displayRect, photoRect);
        if (fitCrop) {

            // 判定当前图片相对裁剪框所处的位置。
            int horizontalStatus = DisplayUtil.getHorizontalStatus(displayRect, cropRect);
            int verticalStatus = DisplayUtil.getVerticalStatus(displayRect, cropRect);
            if(horizontalStatus == -1 || verticalStatus == -1) {
                notifyError(-2);
                return;
            } else if(horizontalStatus == 0 && verticalStatus == 0) {
                return;
            }

            float deltaX = 0;
            float deltaY = 0;
            float scaleX = 0;
            float scaleY = 0;

            // Status 1 recentres the axis and asks for the ratio that matches the crop width.
            // Status 2 with the width covered aligns the right edges; otherwise it falls through
            // into case 3, which recentres and scales when not covered and aligns the left edges
            // when covered. Any other value reports -2 and leaves this axis unchanged.
            switch (horizontalStatus) {
                case 0 : {
                    break;
                }
                case 1 : {
                    deltaX = center.x - displayRect.centerX();
                    scaleX = cropRect.width() / displayRect.width();
                    break;
                }
                case 2 : {
                    if(DisplayUtil.coversWidth(displayRect, cropRect)) {
                        deltaX = cropRect.right - displayRect.right;
                        break;
                    }
                }
                case 3 : {
                    if(!DisplayUtil.coversWidth(displayRect, cropRect)) {
                        deltaX = center.x - displayRect.centerX();
                        scaleX = cropRect.width() / displayRect.width();
                        break;
                    } else {
                        deltaX = cropRect.left - displayRect.left;
                        break;
                    }
                }
                default : {
                    notifyError(-2);
                }
            }

            // Same rules vertically, with bottom edges for status 2 and top edges for status 3.
            switch (verticalStatus) {
                case 0 : {
                    break;
                }
                case 1 : {
                    deltaY = center.y - displayRect.centerY();
                    scaleY = cropRect.height() / displayRect.height();
                    break;
                }
                case 2 : {
                    if(DisplayUtil.coversHeight(displayRect, cropRect)) {
                        deltaY = cropRect.bottom - displayRect.bottom;
                        break;
                    }
                }
                case 3 : {
                    if(!DisplayUtil.coversHeight(displayRect, cropRect)) {
                        deltaY = center.y - displayRect.centerY();
                        scaleY = cropRect.height() / displayRect.height();
                        break;
                    } else {
                        deltaY = cropRect.top - displayRect.top;
                        break;
                    }
                }
                default : {
                    notifyError(-2);
                }
            }

            float scaleFactor;
            float scaleDelta;
            // 需要重新适应缩放时，取较大的比例并计算缩放增量。
            if(scaleX > 0 || scaleY > 0) {
                try {
                    if(scaleX >= scaleY) {
                        float x = DisplayUtil.getScaleX(matrix);
                        scaleDelta = scaleX * x - x;
                        scaleFactor = scaleX;
                    } else if(scaleX < scaleY) {
                        float y = DisplayUtil.getScaleY(matrix);
                        scaleDelta = scaleY * y - y;
                        scaleFactor = scaleY;
                    } else {
                        scaleFactor = 1;
                        scaleDelta = 0;
                    }
                } catch (Error e) {
                    notifyError(-3);
                    scaleFactor = 1;
                    scaleDelta = 0;
                }
            } else {
                scaleFactor = 1;
                scaleDelta = 0;
            }

            // A zero factor would collapse the image, so it falls back to no scaling.
            if (scaleFactor == 0) {
                scaleFactor = 1;
            }

            // 判断图片是否明显小于裁剪框。
            boolean needsScale = cropRect.width() - displayRect.width() > DisplayUtil.dpToPx(10) ||
                    cropRect.height() - displayRect.height() > DisplayUtil.dpToPx(10);

            // Animation runs only for a shift of at least 5dp or a clear size shortfall. Without a
            // shortfall, the factor is applied to the matrix about the image centre and the task
            // animates only the shift; with one, the task animates both the shift and scaleDelta.
            if ((Math.abs(deltaX) >= DisplayUtil.dpToPx(5)
                    || Math.abs(deltaY) >= DisplayUtil.dpToPx(5)
                    || needsScale) && animate) {
                // 执行动画。

                // 不需要补足大小时以图片中心缩放，否则由动画完成缩放。
                float animationScale = 0;
                if(!needsScale) {
                    matrix.postScale(scaleFactor, scaleFactor, displayRect.centerX(), displayRect.centerY());
                } else {
                    animationScale = scaleDelta;
                }

                new ScaleTask().execute(deltaX, deltaY, animationScale, animationScale);
            } else {
                // The direct path shifts, then scales about the crop centre with fitting off, so
                // it cannot recurse again, and it ends any scale-back state.
                matrix.postTranslate(deltaX, deltaY);
                matrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
                applyMatrix(matrix, false);
                scalingBack = false;
                needsRecenter = true;
            }
        }
    }

    private boolean rotating = false;

    // Animates a quarter turn from downMatrix in nine frames of 10 degrees, 20 ms apart, each
    // published as the cumulative angle times the direction (10, 20 … 90, or their negatives).
    // Frames are applied on the UI thread via onProgressUpdate, and only the final ±90 frame fits
    // the image to the crop window.
    private final class RotateTask extends AsyncTask<Integer, Integer, Void> {
        private Matrix matrix = new Matrix();

        @Override
        protected void onPreExecute() {
            rotating = true;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return animateRotate(params);
        }

        protected Void animateRotate(Integer... params) {
            int delta = params[0];
            int degrees = 0;
            int step = 10;

            while (degrees < 90) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                degrees += step;
                publishProgress(degrees * delta);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            applyRotation(values);
        }

        protected void applyRotation(Integer... params) {
            int degrees = params[0];
            matrix.set(downMatrix);
            matrix.postRotate(degrees, center.x, center.y);
            applyMatrix(matrix, Math.abs(degrees) == 90);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishRotation(aVoid);
        }

        protected void finishRotation(Void result) {
            // 旋转结束，同步当前矩阵。
            rotating = false;
            needsRecenter = true;

            // The view's matrix is read back because the last fitting apply may have shifted or
            // scaled it beyond the plain rotation.
            downMatrix.set(imageView.getImageMatrix());
            currentMatrix.set(downMatrix);
        }
    }

    // True while a ScaleTask drives the matrix, so onTouchEvent ignores input. It is cleared by a
    // direct fitting apply, by an end state that already covers the window, or by a failed start.
    private boolean scalingBack = false;

    // Animates a shift and an additive scale change relative to the matrix at start. Each frame
    // scales by (start + delta) / start about the crop centre, which is how applyMatrix's
    // scaleDelta and the double-tap deltas become their intended ratios.
    private class ScaleTask extends AsyncTask<Float, Float, Void> {

        private Matrix matrix = new Matrix();

        private float startScaleX = 1;
        private float startScaleY = 1;

        @Override
        protected void onPreExecute() {
            scalingBack = true;

            // If the start scale cannot be read, the view is fitted from downMatrix and the task
            // cancelled. downMatrix is then set to the image matrix, the base every frame starts
            // from.
            Matrix imageMatrix = imageView.getImageMatrix();
            try {
                startScaleX = DisplayUtil.getScaleX(imageMatrix);
                startScaleY = DisplayUtil.getScaleY(imageMatrix);
            } catch (Error e) {
                applyMatrix(downMatrix, true);
                cancel(true);
                scalingBack = false;
            }
            downMatrix.set(imageMatrix);
        }

        @Override
        protected Void doInBackground(Float... params) {
            return animateMove(params);
        }

        protected Void animateMove(Float... params) {
            float targetX, targetY, targetScale;

            // Fewer than two values leaves nothing to animate, so the task just finishes.
            if (params.length == 2) {
                targetX = params[0];
                targetY = params[1];
                targetScale = 0;
            } else if (params.length > 2) {
                targetX = params[0];
                targetY = params[1];
                targetScale = params[2];
            } else {
                return null;
            }

            int interval = 20;// 毫秒
            int step = 9;
            // step runs 9, 18 … 81, giving nine eased frames 20 ms apart, each scaling the full
            // shift and scale delta by the eased progress.
            while (step <= 81) {
                float progress = DisplayUtil.getEaseProgress(step);
                float scaleStep = progress * targetScale;

                publishProgress(targetX * progress, targetY * progress, scaleStep, scaleStep);

                step += 9;
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // A last frame at the full targets makes the end exact whatever the easing's last
            // value, unless scalingBack was already cleared.
            if(scalingBack) {
                publishProgress(targetX, targetY, targetScale, targetScale);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            applyFrame(values);
        }

        protected void applyFrame(Float... params) {
            matrix.set(downMatrix);
            matrix.postTranslate(params[0], params[1]);
            matrix.postScale((startScaleX + params[2]) / startScaleX,
                    (startScaleY + params[3]) / startScaleY, center.x, center.y);
            applyMatrix(matrix, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishAnimation(result);
        }

        /**
         * Checks where the final matrix leaves the image; if both axes already report status 0,
         * the scale-back state ends here. The fitting apply that follows may start another
         * ScaleTask, and downMatrix and currentMatrix are synced so the next gesture starts from
         * this matrix.
         */
        protected void finishAnimation(Void result) {
            // mapRect overwrites the copy, so photoRect stays the unchanged source rect.
            RectF copy = new RectF(photoRect);
            matrix.mapRect(copy, photoRect);

            int horizontalStatus = DisplayUtil.getHorizontalStatus(copy, cropRect);
            int verticalStatus = DisplayUtil.getVerticalStatus(copy, cropRect);

            if(horizontalStatus == 0 && verticalStatus == 0) {
                scalingBack = false;
                needsRecenter = true;
            }

            applyMatrix(matrix, true);
            downMatrix.set(matrix);
            currentMatrix.set(matrix);
        }
    }

    public void setCropCrossVisibility(int visibility) {}// 未实现。

    // The view is marked failed before the listener is told, so saves refuse to run even when no
    // listener is set.
    protected void notifyError(int error) {
        noError = false;
        if (errorListener != null
                && errorListener.onError(this, error)) {
            return;
        }
    }

    public void setOnErrorListener(ErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    // Receives the codes raised here: -1 when cropping throws, -2 for unusable position status in
    // applyMatrix, -3 when a matrix scale cannot be read, and -4 for a photo under 100 px, where
    // returning true cancels the load.
    public interface ErrorListener {
        boolean onError(PhotoTailor tailor, int error);
    }

    // Saves off the UI thread and returns false straight away once any error has been reported.
    // Overwrite mode copies the original file to outputPath unless the paths are equal; otherwise
    // it crops with the view's current matrix and encodes at outputQuality. A failed encode
    // deletes any partial file, and the cropped bitmap is recycled either way.
    private final class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private SaveListener listener;
        private boolean overwrite;

        public SaveTask(SaveListener listener, boolean overwrite) {
            this.listener = listener;
            this.overwrite = overwrite;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveInBackground(params);
        }

        protected Boolean saveInBackground(Void... params) {
            if (!noError) return false;
            boolean result = true;
            if(overwrite) {
                if(!photoPath.equals(outputPath)) {
                    result = AppDataManager.copyFile(photoPath, outputPath);
                }
            } else {
                Bitmap output = cropBitmap(bitmap, imageView.getImageMatrix());

                if(output != null) {
                    if(!BitmapUtil.saveBitmap(output, outputPath, outputQuality)) {
                        result = false;

                        File file = new File(outputPath);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                    output.recycle();
                } else {
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        /**
         * Runs on the UI thread after the save; clearing saving here is what allows the next
         * saveCrop.
         */
        protected void notifyResult(Boolean result) {
            if (listener != null) {
                listener.onSaved(PhotoTailor.this, result);
            }
            saving = false;
        }
    }

    // A call made while a save is in flight is ignored, and its listener is never notified.
    public void saveCrop(SaveListener listener, boolean overwrite) {
        if (!saving) {
            saving = true;
            new SaveTask(listener, overwrite).execute();
        }
    }

    public void setOutput(String uri) {
        outputPath = uri;
    }

    public void setOutputSize(int width, int height) {
        // Sizes below 15 px on either side are ignored and the previous size is kept.
        if (width >= 15 && height >= 15) {
            outputWidth = width;
            outputHeight = height;
        }
    }

    public void setOutputQuality(int outputQuality) {
        // Values outside 0 to 100 are ignored.
        if (outputQuality >= 0 && outputQuality <= 100) {
            this.outputQuality = outputQuality;
        }
    }

    // After this, a non-overwrite save without a new photo gets null from cropBitmap and reports
    // false.
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public interface SaveListener {
        void onSaved(PhotoTailor tailor, boolean isSuccess);
    }
}
