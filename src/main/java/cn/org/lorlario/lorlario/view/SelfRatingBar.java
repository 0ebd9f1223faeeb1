/*
 * Draws a row of star images as a rating bar and, when selectable, turns touches into a new
 * rating. The constructor loads three star bitmaps and the settings from XML attributes, onMeasure
 * sizes the view from the unselected bitmap, and onDraw chooses a selected, half or normal image
 * for each star from selectedNumber together with status. Touch handling writes selectedNumber and
 * status, redraws, and reports the value to an optional listener. The setters change the same two
 * fields that drawing reads.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.org.lorlario.lorlario.R;

public class SelfRatingBar extends View {
    /**
     * Decides whether the last selected star is drawn with the selected image or the half image.
     */
    private Status status = Status.FULL;
    private int totalNumber = 5;
    private OnStarChangeListener starChangeListener;
    //选中的星星个数 float
    private float selectedNumber;
    /**
     * Gap in pixels between neighbouring stars, used by both onDraw and onMeasure so drawing and
     * size agree.
     */
    private int starPadding;
    private float starWidth;
    private float starHeight;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private Bitmap halfBitmap;
    private Paint paint;
    private boolean allowHalf;
    private boolean selectable;


    public SelfRatingBar(Context context) {
        this(context, null);
    }

    public SelfRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        loadAttributes(context, attrs);
    }

    private void initPaint() {
        paint = new Paint();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Attribute indexes are positions in R.styleable.AirRatingBar, so reordering that array
        // changes which attribute each read receives.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AirRatingBar);
        // starNormal and starSelected are required, and a missing one makes construction throw;
        // the half image is optional.
        int normalResId = typedArray.getResourceId(0, 0);
        if (normalResId == 0) {
            throw new IllegalArgumentException("请设置属性 starNormal");
        }
        normalBitmap = loadBitmap(context, normalResId);
        int halfResId = typedArray.getResourceId(3, 0);
        if (halfResId != 0) {
            halfBitmap = loadBitmap(context, halfResId);
        }
        int selectedResId = typedArray.getResourceId(6, 0);
        if (selectedResId == 0) {
            throw new IllegalArgumentException("请设置属性 starSelected");
        }
        selectedBitmap = loadBitmap(context, selectedResId);
        // Without a half image, the half state draws the selected image, so a half rating looks
        // like a full star.
        if (halfResId == 0) {
            halfBitmap = selectedBitmap;
        }
        totalNumber = typedArray.getInt(8, totalNumber);
        selectedNumber = typedArray.getFloat(1, selectedNumber);
        starPadding = (int) typedArray.getDimension(2, 0);
        starWidth = typedArray.getDimension(9, 0f);
        starHeight = typedArray.getDimension(4, 0f);
        allowHalf = typedArray.getBoolean(5, true);
        selectable = typedArray.getBoolean(7, false);
        typedArray.recycle();

        //如果设置了宽高则对图片进行缩放
        int scalePix = (int) Math.max(starWidth, starHeight);
        if (scalePix > 0) {
            normalBitmap = scaleBitmap(normalBitmap, scalePix);
            selectedBitmap = scaleBitmap(selectedBitmap, scalePix);
            halfBitmap = scaleBitmap(halfBitmap, scalePix);
        }

        // Only the fractional part of the XML value picks the half look: 3.5 or 3.2 set HALF,
        // while 3.0 and 3.7 stay FULL.
        if (allowHalf) {
            if (selectedNumber > (int) selectedNumber &&
                    selectedNumber <= (int) selectedNumber + 0.5f) {
                status = Status.HALF;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < totalNumber; i++) {
            // With 40px bitmaps, padding 8 and left padding 10, star 2 starts at 10 + 48 * 2 =
            // 106.
            float x = getPaddingLeft();
            if (i > 0) {
                x = getPaddingLeft() +
                        (normalBitmap.getWidth() + starPadding) * i;
            }
            float y = getPaddingTop();
            // For 3.5, stars 0 to 2 are below 2.5 and drawn selected, star 3 takes the status
            // image, and star 4 is normal.
            if (i < selectedNumber) {
                if (i < selectedNumber - 1) {
                    canvas.drawBitmap(selectedBitmap, x, y, paint);
                } else {
                    if (status == Status.FULL) {
                        canvas.drawBitmap(selectedBitmap, x, y, paint);
                    } else {
                        canvas.drawBitmap(halfBitmap, x, y, paint);
                    }
                }

            } else {
                canvas.drawBitmap(normalBitmap, x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //是否能对条进行点击改变星星
        if (!selectable) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Integer division gives each star an equal slot; with width 500 and 5 stars, x = 250
            // gives 2.5 + 1, truncated to 3 stars.
            int tmp = (int) (event.getX() / (this.getWidth() / totalNumber) + 1);
            if (tmp < 0) {
                tmp = 0;
            }
            if (tmp > totalNumber) {
                tmp = totalNumber;
            }

            Status s = Status.FULL;
            float touched = event.getX() / (this.getWidth() / totalNumber);
            if (allowHalf) {
                // The first tenth digit of the slot position picks half: 2.5 gives 25 % 10 = 5, so
                // HALF and the listener gets 2.5, while 2.8 stays FULL with 3.
                if ((touched * 10 % 10) > 0 &&
                        (touched * 10 % 10) <= 5) {
                    s = Status.HALF;
                }
            }
            // Only a changed value or state redraws and notifies, so moving inside one half of a
            // star fires once.
            if (selectedNumber != tmp || s != status) {
                selectedNumber = tmp;
                status = s;
                invalidate();
                if (starChangeListener != null) {
                    // currentStar is the zero-based index of the last touched star, kept at zero
                    // or above.
                    int starCurrent = (int) (selectedNumber - 1);
                    float starNUm = status == Status.FULL ? selectedNumber : selectedNumber - 0.5f;
                    starChangeListener.onStarChanged(starNUm, starCurrent < 0 ? 0 : starCurrent);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Same computation as the move branch, so a single tap sets the rating as well.
            int tmp = (int) (event.getX() / (this.getWidth() / totalNumber) + 1);
            if (tmp < 0) {
                tmp = 0;
            }
            if (tmp > totalNumber) {
                tmp = totalNumber;
            }

            Status s = Status.FULL;
            float touched = event.getX() / (this.getWidth() / totalNumber);
            if (allowHalf) {
                if ((touched * 10 % 10) > 0 &&
                        (touched * 10 % 10) <= 5) {
                    s = Status.HALF;
                }
            }
            if (selectedNumber != tmp || s != status) {
                selectedNumber = tmp;
                status = s;
                invalidate();
                if (starChangeListener != null) {
                    int starCurrent = (int) (selectedNumber - 1);
                    float starNUm = status == Status.FULL ? selectedNumber : selectedNumber - 0.5f;
                    starChangeListener.onStarChanged(starNUm, starCurrent < 0 ? 0 : starCurrent);
                }
            }
        }
        // Returning true for each event, including ACTION_DOWN, keeps this view receiving the
        // following moves; ACTION_UP and other actions change nothing.
        return true;
    }

    //图片缩放
    public Bitmap scaleBitmap(Bitmap resourceBitmap, int scalePix) {
        return Bitmap.createScaledBitmap(resourceBitmap, scalePix, scalePix, true);
    }

    private Bitmap loadBitmap(Context context, int id) {
        Bitmap bitmap = null;
        // Newer platforms render the drawable at its intrinsic size into an ARGB bitmap, so
        // resources that are not plain image files can be used too; older ones decode the resource
        // directly.
        if (Build.VERSION.SDK_INT > 21) {
            Drawable drawable = context.getDrawable(id);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        }
        return bitmap;
    }

    /**
     * 设置是否允许选择星星
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * 设置选中的星星个数
     */
    public void setSelectedNumber(float selectedNumber) {
        // Values outside 0 to totalNumber are ignored without notice, and status is not recomputed
        // here.
        if (selectedNumber >= 0 && selectedNumber <= totalNumber) {
            this.selectedNumber = selectedNumber;
            invalidate();
        }
    }

    public float getSelectedNumber() {
        return selectedNumber;
    }

    /**
     * 设置星星总数目
     */
    public void setStartTotalNumber(int totalNumber) {
        // Zero or negative counts are ignored, which keeps onTouchEvent from dividing by a zero
        // star count.
        if (totalNumber <= 0) {
            return;
        }
        this.totalNumber = totalNumber;
        invalidate();
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        starChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置宽高
        int width = getPaddingLeft() + getPaddingRight() +
                normalBitmap.getWidth() * totalNumber + starPadding * (totalNumber - 1);
        int height = getPaddingTop() + getPaddingBottom() + normalBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    //星星状态全或半
    private enum Status {
        FULL, HALF
    }

    public interface OnStarChangeListener {
        void onStarChanged(float star, int currentStar);
    }
}
