package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * One picture of the gallery, decoded from a file. loadImage returns, and setImageType takes,
 * 69 for a picture that is shown.
 */
public class CustomGalleryImage extends ImageView {

    private static final int TYPE_LOADED = 69;
    private static final int TYPE_FAILED = -1;

    private int loadType;
    private int position;
    private int imageType;
    private String fileName;
    private Bitmap bitmap;

    public CustomGalleryImage(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** 0 decodes the file scaled down to the screen size; any other value decodes it in full. */
    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Decodes and shows the file; returns 69 when shown, -1 when it could not be read. */
    public int loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (loadType == 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= dm.widthPixels
                    || options.outHeight / (sample * 2) >= dm.heightPixels) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        bitmap = fileName == null ? null : BitmapFactory.decodeFile(fileName, options);
        imageType = bitmap == null ? TYPE_FAILED : TYPE_LOADED;
        setImageBitmap(bitmap);
        return imageType;
    }
}
