/*
 * A LinearLayout subclass that adds no behaviour; both constructors only hand the context and XML
 * attributes to the parent.
 */
package cn.org.lorlario.lorlario;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PreviewKouYaView extends LinearLayout {

    public PreviewKouYaView(Context context) {
        super(context);
    }

    public PreviewKouYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
