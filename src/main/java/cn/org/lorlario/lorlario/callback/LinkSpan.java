/*
 * An abstract ClickableSpan that draws its link text blue with no underline, leaving onClick to
 * subclasses.
 */
package cn.org.lorlario.lorlario.callback;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class LinkSpan extends ClickableSpan {
    private Context context;

    public LinkSpan(Context c) {
        super();
        this.context = c;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and underline first, so the two calls after it override both.
        super.updateDrawState(ds);
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(false);
    }

}
