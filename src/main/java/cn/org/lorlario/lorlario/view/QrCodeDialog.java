/*
 * Dialog showing the sao_miao_xia_zai layout. The one-argument constructor only sets the layout
 * and leaves both view fields null. The two-argument constructor looks up the image and prompt
 * views and, when given a non-null bitmap, shows it and makes the prompt visible.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class QrCodeDialog extends Dialog {
    private ImageView qrImage;
    private TextView qrPromptText;

    public QrCodeDialog(Context context) {
        super(context, R.style.prompt_dialog_style);

        setContentView(R.layout.sao_miao_xia_zai);
    }

    public QrCodeDialog(Context context, Bitmap bitmap) {
        super(context, R.style.prompt_dialog_style);

        setContentView(R.layout.sao_miao_xia_zai);

        qrImage = (ImageView) findViewById(R.id.saomiao_erweima_show_image);
        qrPromptText = (TextView) findViewById(R.id.saomiao_erweima_show_prompt);

        // With a null bitmap both views keep their layout defaults, including the prompt's initial
        // visibility.
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
            qrPromptText.setVisibility(View.VISIBLE);
        }
    }
}
