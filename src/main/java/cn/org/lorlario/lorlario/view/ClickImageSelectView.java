/*
 * Tile that shows a title and a photo, taking the photo either from a local file path or from a
 * URL downloaded into a fixed cache folder on external storage. setImage decodes a path onto the
 * ImageView and records it in shownPath. loadImage either reuses the cached file or downloads it
 * on a background thread, then passes the file to setImage on the main thread. hasImage, status
 * and shownPath feed isImageMissing and needsRevision, and the setters return this so calls can be
 * chained.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.HttpUtils;

import java.io.File;

/**
 * 自定义图片点击选择控件
 */

public class ClickImageSelectView extends LinearLayout {
    private LayoutInflater inflater;
    private TextView titleText;
    private ImageView imageView;

    /**
     * Shared cache folder for downloaded photos; needsRevision treats any shown path inside it as
     * a downloaded image rather than a newly chosen file.
     */
    private final String quickDir = Environment.getExternalStorageDirectory() + "/lorlario/quick";
    private boolean hasImage = true;
    /** Review status given to loadImage: -1 rejected, 0 pending, 1 passed. */
    private int status;
    private String shownPath;

    public ClickImageSelectView(Context context) {
        super(context);
        initViews();
    }

    public ClickImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_item_click_view, this);
        titleText = view.findViewById(R.id.qucik_photo_text);
        imageView = view.findViewById(R.id.qucik_photo_image);
    }

    public String getTitle() {
        return TextUtils.isEmpty(titleText.getText()) ? "" : titleText.getText().toString();
    }

    /**
     * When the title contains "审核", it is split before the first occurrence, and the part from
     * there to the end goes on a second line in red. For example, "AB审核C" becomes "AB\n审核C" with
     * red over indices 3 to 6. An empty or null title leaves the current text untouched.
     */
    public ClickImageSelectView setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.contains("审核")) {
                String newTitle = title.substring(0, title.indexOf("审核")) + "\n" +
                        title.substring(title.indexOf("审核"), title.length());

                SpannableString spannableString = new SpannableString(newTitle);

                spannableString.setSpan(new ForegroundColorSpan(Color.RED), newTitle.indexOf("审核"), newTitle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                titleText.setText(spannableString);

            } else {
                titleText.setText(title);
            }
        }
        return this;

    }

    /**
     * An empty or null path changes nothing and skips the callback. Otherwise the path is recorded
     * and the image is decoded on the calling thread. The callback still runs when decoding
     * returns null, and in that case the previous image stays shown.
     */
    public ClickImageSelectView setImage(String filePath, final LoadCallback callback) {
        //set image
        hasImage = hasImage && TextUtils.isEmpty(filePath);
        if (!TextUtils.isEmpty(filePath)) {
            hasImage = false;
            shownPath = filePath;
            Bitmap bitmap = BitmapUtil.loadBitmap(filePath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (callback != null) {
                callback.onLoaded();
            }
        }
        return this;
    }

    public ClickImageSelectView setImageClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
        return this;
    }

    public ClickImageSelectView setTagText(String tagText) {

        setTag(tagText);
        return this;

    }

    /**
     * Both values are 0 until the view has been laid out.
     */
    public int[] getImageWidthAndHeight() {

        return new int[] {imageView.getWidth(), imageView.getHeight()};

    }

    /**
     * With iOneTime 1 and a regular file already cached under fileName, that file is shown at
     * once. Any other status, or a missing cached file, downloads fileUrl into the cache folder
     * instead, and nothing happens when either the URL or the name is empty.
     */
    public ClickImageSelectView loadImage(final String fileUrl, final String fileName, int iOneTime) {
        status = iOneTime;
        File file = new File(quickDir + "/" + fileName);
        if (iOneTime == 1 && file.exists() && !file.isDirectory()) {
            setImage(quickDir + "/" + fileName, null);
        } else {
            if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileName)) {
                new Thread(new Runnable() {
                    public void run() {
                        // This runs on the worker thread; the view is touched only inside the
                        // Runnable posted below, because views must be updated on the main thread.
                        String res = HttpUtils.downloadFile(fileUrl, quickDir, fileName, null);

                        // The image is shown only when the returned string contains "0"; otherwise
                        // the tile keeps what it had and nothing is reported.
                        if (res.contains("0")) {
                            Handler handler = new Handler(Looper.getMainLooper());

                            handler.post(new Runnable() {
                                public void run() {
                                    setImage(quickDir + "/" + fileName, null);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
        return this;
    }

    /** True until an image has been set. */
    public boolean isImageMissing() {
        return hasImage;
    }

    /** True while a photo rejected by the review is shown and no new one has replaced it. */
    public boolean needsRevision() {
        // Example: after loadImage(url, name, -1), the shown path lies in the cache folder, so
        // this returns true; once setImage is given a path elsewhere, it returns false. While
        // shownPath is still null, a status of -1 also returns true.
        return status == -1 && (shownPath == null || shownPath.startsWith(quickDir));
    }

    public interface LoadCallback {
        void onLoaded();
    }
}
