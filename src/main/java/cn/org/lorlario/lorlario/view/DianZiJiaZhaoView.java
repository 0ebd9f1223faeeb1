/*
 * Draws an electronic licence card on its own: a background image, centred against the screen
 * size, and then the fields of the current MyCarAndCard at fixed pixel offsets from that image's
 * top-left corner. setCarCard stores the record and invalidates the view. The next onDraw repaints
 * everything from that stored record, so nothing drawn outlives a redraw. The background is
 * decoded once and cached. The holder's photo is read from external storage again on every draw.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.lorlario.third.client.BitmapUtil;

public class DianZiJiaZhaoView extends View {
    /**
     * Null until setCarCard is called; while null, onDraw paints only the background.
     */
    private MyCarAndCard carCard;
    /**
     * Lazy cache filled by getBackgroundBitmap; onDraw reads it through that method, not through
     * this field.
     */
    private Bitmap bgBitmap;
    /**
     * Whole-display size from the display metrics, not this view's measured size, so centring is
     * relative to the screen.
     */
    private int screenWidth;
    private int screenHeight;

    public DianZiJiaZhaoView(Context context) {
        super(context);
        initDisplay();
    }

    public DianZiJiaZhaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplay();
    }


    public void initDisplay() {
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        //允许调用 onDraw
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The background drives every offset below, so without it nothing is drawn beyond the
        // superclass default.
        Bitmap bgBitmap = getBackgroundBitmap();
        if (canvas == null || bgBitmap == null) {
            super.onDraw(canvas);
            return;
        }

        int bitmapWidth = bgBitmap.getWidth();
        int bitmapHeight = bgBitmap.getHeight();

        float bX = 0;
        if (screenWidth < bitmapWidth) {
            bX = 0;
        } else {
            // Integer division runs before the float assignment, so a screen 1081 wide and a
            // bitmap 800 wide give bX = 140, not 140.5. A bitmap wider than the screen is pinned
            // to the left edge and not centred.
            bX = (screenWidth - bitmapWidth) / 2;
        }

        float bY = 0;
        if (screenHeight < bitmapHeight) {
            bY = 0;
        } else {
            bY = (screenHeight - bitmapHeight) / 2;
        }

        // Lifts the image by the system status bar height, when the platform defines one. If the
        // bitmap is taller than the screen, bY was 0 and now goes negative, so the top strip is
        // cut off.
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = getContext().getResources().getDimensionPixelSize(id);
            bY -= height;
        }
        canvas.drawBitmap(bgBitmap, bX, bY, null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        // STROKE style draws the text as outlined glyphs for every field below.
        paint.setStyle(Paint.Style.STROKE);

        if (carCard != null) {
            paint.setTextSize(40);
            canvas.drawText(carCard.sfzmhm, bX + 330, bY + 135, paint);

            paint.setTextSize(50);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

            canvas.drawText(carCard.xm, bX + 120, bY + 190, paint);

            canvas.drawText(carCard.xb, bX + 470, bY + 190, paint);
            canvas.drawText(carCard.gj, bX + 640, bY + 190, paint);


            paint.setTextSize(45);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            if (carCard.djzsxxdz.length() > 14) {
                String ad1 = carCard.djzsxxdz.substring(0, 14);
                String ad2 = carCard.djzsxxdz.substring(14, carCard.djzsxxdz.length());
                canvas.drawText(ad1, bX + 120, bY + 240, paint);
                canvas.drawText(ad2, bX + 120, bY + 300, paint);
            } else {
                canvas.drawText(carCard.djzsxxdz, bX + 120, bY + 240, paint);
            }

            canvas.drawText(carCard.csrq, bX + 360, bY + 360, paint);
            canvas.drawText(carCard.cclzrq, bX + 410, bY + 430, paint);


            paint.setTextSize(50);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            canvas.drawText(carCard.zjcx, bX + 400, bY + 490, paint);


            paint.setTextSize(45);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            canvas.drawText(carCard.yxqx + "年", bX + 160, bY + 560, paint);

            // The photo file is named after the sfzmhm field. The file is decoded from storage on
            // each onDraw, and a null result skips the photo.
            Bitmap bm = BitmapUtil.loadBitmap(AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + carCard.sfzmhm + ".jpg");
            if (bm != null) {
                // Scales the whole photo into a fixed 220×310 box whose top-left is at (650, 280)
                // relative to the background, whatever the photo's own aspect ratio.
                canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect((int) bX + 650, (int) bY + 280, (int) bX + 650 + 220, (int) bY + 280 + 310), null);

            }
        }


        super.onDraw(canvas);
    }

    private Bitmap getBackgroundBitmap() {
        if (bgBitmap == null) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dianzi_jiazhao_bg);
        }
        return bgBitmap;
    }

    /**
     * Replaces the displayed record and schedules a redraw. Passing null returns the view to
     * background only.
     */
    public void setCarCard(MyCarAndCard carCard) {
        this.carCard = carCard;
        invalidate();
    }
}
