package cn.org.lorlario.lorlario.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.org.lorlario.lorlario.R;

/**
 * An untitled, transparent dialog that shows the view it is given as its whole content.
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context, View content) {
        super(context, R.style.prompt_dialog_style);

        setContentView(content);
    }
}
