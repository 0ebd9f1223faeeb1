/*
 * Crop overlay made of a central window image surrounded by four mask spaces, all inflated from
 * one layout. XML attributes set the window size, image, background and mask drawable once at
 * construction, and the setters change the same things later. The window size is kept both in the
 * fields and in the window's layout params, and the getters fall back to the measured size when
 * the stored value is not positive. MaskWindowSizeHelper is a separate calculator that turns a
 * weight ratio, a target size and a container size into a window size in pixels.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.org.lorlario.lorlario.R;

public class CropMask extends FrameLayout {
    private View leftSpace, rightSpace, topSpace, bottomSpace;
    private ImageView windowView;

    private int windowWidth;
    private int windowHeight;

    public CropMask(Context context) {
        this(context, null);
    }

    public CropMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is always inflated before the attributes
     * are applied; applyAttributes needs windowView and the four spaces to exist.
     */
    public CropMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        applyAttributes(context, attrs);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.crop_mask, this);
        windowView = findViewById(R.id.crop_mask_window);
        leftSpace = findViewById(R.id.crop_mask_space_left);
        rightSpace = findViewById(R.id.crop_mask_space_right);
        topSpace = findViewById(R.id.crop_mask_space_top);
        bottomSpace = findViewById(R.id.crop_mask_space_bottom);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indices into R.styleable.CropMask as used here: 0 mask background, 1 window
        // background, 2 height, 3 image, 4 width. Unset sizes default to WRAP_CONTENT.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropMask);
        windowWidth = typedArray.getDimensionPixelSize(4, ViewGroup.LayoutParams.WRAP_CONTENT);
        windowHeight = typedArray.getDimensionPixelSize(2, ViewGroup.LayoutParams.WRAP_CONTENT);

        Drawable windowImage = typedArray.getDrawable(3);
        Drawable windowBackground = typedArray.getDrawable(1);
        Drawable maskBackground = typedArray.getDrawable(0);
        // The TypedArray is recycled once every value has been read; the drawables it returned
        // stay usable afterwards.
        typedArray.recycle();
        ViewGroup.LayoutParams windowLayoutParams = windowView.getLayoutParams();
        windowLayoutParams.width = windowWidth;
        windowLayoutParams.height = windowHeight;
        windowView.setLayoutParams(windowLayoutParams);
        if (windowImage != null) {
            windowView.setImageDrawable(windowImage);
        }
        if (windowBackground != null) {
            windowView.setBackgroundDrawable(windowBackground);
        }
        if (maskBackground != null) {
            setMaskBackground(maskBackground);
        }
    }

    public void setWindowWidth(int width) {
        // Accepts WRAP_CONTENT (-2), MATCH_PARENT (-1) and any size of 0 or more; smaller values
        // are ignored and nothing changes.
        if (width >= ViewGroup.LayoutParams.WRAP_CONTENT) {
            windowWidth = width;
            ViewGroup.LayoutParams layoutParams = windowView.getLayoutParams();
            layoutParams.width = width;
            windowView.setLayoutParams(layoutParams);
        }
    }

    public void setWindowHeight(int height) {
        if (height >= ViewGroup.LayoutParams.WRAP_CONTENT) {
            windowHeight = height;
            ViewGroup.LayoutParams layoutParams = windowView.getLayoutParams();
            layoutParams.height = height;
            windowView.setLayoutParams(layoutParams);
        }
    }

    public void setWindowSize(int width, int height) {
        // Both values must pass the same check; if either one fails, neither dimension changes.
        if (width >= ViewGroup.LayoutParams.WRAP_CONTENT && height >= ViewGroup.LayoutParams.WRAP_CONTENT) {
            windowWidth = width;
            windowHeight = height;
            ViewGroup.LayoutParams layoutParams = windowView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            windowView.setLayoutParams(layoutParams);
        }
    }

    public int getWindowWidth() {
        // Returns the stored width when it is a positive pixel size. For WRAP_CONTENT,
        // MATCH_PARENT or 0, it returns the laid-out width, which is 0 before layout.
        return windowWidth > 0 ? windowWidth : windowView.getWidth();
    }

    public int getWindowHeight() {
        return windowHeight > 0 ? windowHeight : windowView.getHeight();
    }

    public void setWindowImageResource(int resId) {
        windowView.setImageResource(resId);
    }

    public void setWindowImageDrawable(Drawable drawable) {
        windowView.setImageDrawable(drawable);
    }

    /**
     * The int overload of ImageView.setAlpha takes 0 to 255 and applies to the window's image.
     */
    public void setWindowImageAlpha(int alpha) {
        windowView.setAlpha(alpha);
    }

    public void setWindowBackground(Drawable background) {
        windowView.setBackgroundDrawable(background);
    }

    public void setMaskBackgroundResource(int mask_background) {
        leftSpace.setBackgroundResource(mask_background);
        rightSpace.setBackgroundResource(mask_background);
        topSpace.setBackgroundResource(mask_background);
        bottomSpace.setBackgroundResource(mask_background);
    }

    /**
     * The same Drawable instance is set on all four spaces.
     */
    public void setMaskBackground(Drawable background) {
        leftSpace.setBackgroundDrawable(background);
        rightSpace.setBackgroundDrawable(background);
        topSpace.setBackgroundDrawable(background);
        bottomSpace.setBackgroundDrawable(background);
    }

    //  定义蒙板窗口大小助手类
    public static class MaskWindowSizeHelper {
        /**
         * Holds the output of the most recent fit call; it stays 0 until fit runs and every call
         * overwrites it.
         */
        private int fittedWidth;
        private int fittedHeight;
        private float widthWeight = 1;
        private float heightWeight = 1;
        private int targetWidth;
        private int targetHeight;

        /**
         * The helper keeps its inputs between calls, so setWeight and setTargetSize must run
         * before fit. Weights default to 1:1 and the target to 0 by 0, and with that target fit
         * yields 0 by 0.
         */
        public MaskWindowSizeHelper() {
        }

        public void setWeight(float widthWeight, float heightWeight) {
            //Can not be lesser than or equal to 0 箱框中宽比和高比，宽高比比例设置
            if (widthWeight <= 0 || heightWeight <= 0) {
                throw new IllegalArgumentException("Weight can't be equal or lesser than 0.");
            }
            this.widthWeight = widthWeight;
            this.heightWeight = heightWeight;
        }

        public void setTargetSize(int targetWidth, int targetHeight) {  //设置箱框的目标宽度和高度
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }

        public int getFittedWidth() {
            return fittedWidth;
        }

        public int getFittedHeight() {
            return fittedHeight;
        }

        //根据输入的容器的宽度和高度确定箱框的适应大小
        public void fit(int maxWidth, int maxHeight) { //判断箱框的目标宽度和高度有效性
            // Any non-positive target or container side short-circuits to a 0 by 0 result.
            if (targetWidth <= 0 || targetHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
                fittedWidth = 0;
                fittedHeight = 0;
                return;
            }

            float widthWeight = this.widthWeight;
            float heightWeight = this.heightWeight;

            int expectHeight = targetHeight;
            int expectWidth = 0;           //初始化宽度和高度，和期望宽高值

            // Cross-multiplying compares the target's aspect with the weight ratio without
            // dividing. The expected box is the smallest box with the weight ratio that covers the
            // target. Example with weights 2:1 and a 800 by 300 target: 800 * 1 >= 300 * 2, so the
            // width stays 800, and below the height becomes 800 / 2 = 400.
            if (targetWidth * heightWeight >= targetHeight * widthWeight) {
                expectHeight = 0;
                expectWidth = (int) (targetWidth);      //宽度默认为目标宽度
            }

            if (expectWidth == 0) {
                expectWidth = (int) (targetHeight * (widthWeight /
                        heightWeight));            //宽度为高度乘以箱框中的宽度比率
            }

            if (expectHeight == 0) {
                expectHeight = (int) (targetWidth / (widthWeight /
                        heightWeight));
            }

            // The same cross-multiplication decides whether the container is relatively wider than
            // the ratio: if so, height is the limiting side, otherwise width. Continuing the
            // example with a 1000 by 350 container: 1000 * 1 >= 350 * 2, and 400 >= 350, so the
            // height is capped to 350 and the width becomes 350 * 2 = 700. An expected box shorter
            // than the limiting side is kept as is.
            if (maxWidth * heightWeight >= maxHeight * widthWeight) { //根据输入范围判断蒙板箱框大小
                if (expectHeight >= maxHeight) {
                    fittedHeight = maxHeight;
                    // The (int) cast truncates, so with non-integer ratios the derived side can be
                    // up to one pixel short of the exact ratio.
                    fittedWidth = (int) (fittedHeight * (widthWeight / heightWeight));
                } else {
                    fittedHeight = expectHeight;
                    fittedWidth = expectWidth;
                }
            } else {
                if (expectWidth >= maxWidth) {
                    fittedWidth = maxWidth;
                    fittedHeight = (int) (fittedWidth / (widthWeight / heightWeight));
                } else {
                    fittedWidth = expectWidth;
                    fittedHeight = expectHeight;
                }
            }

        }
    }

    /**
     * Returns a fresh helper on each call, so callers share no state.
     */
    public static MaskWindowSizeHelper getMaskWindowSizeHelper() {
        return new MaskWindowSizeHelper();
    }
}
