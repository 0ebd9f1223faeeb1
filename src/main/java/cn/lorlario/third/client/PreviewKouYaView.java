/*
 * LinearLayout subclass adding only the two standard constructors, so it can be created in code or
 * inflated from XML.
 */
package cn.lorlario.third.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PreviewKouYaView extends LinearLayout {
    public PreviewKouYaView(Context context) {
        super(context);
    }

    public PreviewKouYaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
