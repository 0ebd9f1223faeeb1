/*
 * Shows a preview image with a play overlay and a size label. Both constructors inflate the layout
 * into this LinearLayout and cache its three views, and setImage or setBitmap then fills them.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

import java.text.DecimalFormat;

public class JuBaoVideoView extends LinearLayout {


    private LayoutInflater inflater;

    private ImageView imageView;

    private ImageView playIcon;

    private TextView nameText;

    /**
     * 30 MiB expressed in bytes; the two constants below are the divisors that setBitmap uses.
     */
    protected final long limitBytes = 30 * 1024 * 1024;

    protected final long megaBytes = 1024 * 1024;

    protected final long kiloBytes = 1024;

    /**
     * Always prints one decimal digit and at least one integer digit, for the megabyte label.
     */
    protected DecimalFormat sizeFormat = new DecimalFormat("######0.0");

    public JuBaoVideoView(Context context) {
        super(context);
        initViews();
    }

    public JuBaoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lorlario_jubao_video_view, this);
        imageView = (ImageView) view.findViewById(R.id.lorlario_show_video_image);
        playIcon = (ImageView) view.findViewById(R.id.lorlario_show_video_play);
        nameText = (TextView) view.findViewById(R.id.fujian_select_show_image_name);
    }

    public void setImage(int resID, boolean isVideo) {
        imageView.setImageResource(resID);
        playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    public void setBitmap(Bitmap bitmap, boolean isVideo, long total) {
        imageView.setImageBitmap(bitmap);
        // A total of zero or less leaves the previous label unchanged. For example, 512 gives
        // "512B", 1536 gives "1K" because of integer division, and 5767168 gives 5.5 and so
        // "5.5M".
        if (total > 0) {
            if (total < kiloBytes) {
                nameText.setText(total + "B");
            } else if (total >= kiloBytes && total < megaBytes) {
                nameText.setText(total / kiloBytes + "K");
            } else if (total >= megaBytes) {
                float result = total / (float) megaBytes;
                nameText.setText(sizeFormat.format(result) + "M");
            }
        }
        playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

}
