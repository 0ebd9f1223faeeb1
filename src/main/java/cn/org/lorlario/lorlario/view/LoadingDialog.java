/*
 * Dialog that shows a progress message. The constructor sets the first text; showMessage replaces
 * the text and then shows the dialog, so one instance can be reused for successive operations.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String message) {
        super(context, R.style.prompt_dialog_style);

        setContentView(R.layout.qiandw_loading_dialog);
        ((TextView) findViewById(R.id.loading_progress_text)).setText(message);
    }

    public void showMessage(String message) {
        ((TextView) findViewById(R.id.loading_progress_text)).setText(message);
        super.show();
    }
}
