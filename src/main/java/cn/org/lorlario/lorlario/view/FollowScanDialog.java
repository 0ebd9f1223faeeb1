/*
 * Dialog that only shows the sao_miao_guanzhu layout in the shared prompt style, with no behavior
 * of its own.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Dialog;
import android.content.Context;

import cn.org.lorlario.lorlario.R;

public class FollowScanDialog extends Dialog {
    public FollowScanDialog(Context context) {
        super(context, R.style.prompt_dialog_style);

        setContentView(R.layout.sao_miao_guanzhu);
    }
}
