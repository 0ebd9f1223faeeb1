package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.org.lorlario.lorlario.R;

/**
 * Bottom sheet with four buttons, top to bottom: preview (R.id.yulan_photo), camera
 * (R.id.btn_take_photo), album (R.id.btn_pick_photo) and cancel. The first three go to the
 * caller's click listener; cancel only closes the sheet.
 */
public class PhotoPopupWindow extends PopupWindow {

    private final Button[] buttons;

    public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        this(context, itemsOnClick, false);
    }

    /**
     * showPreview shows the preview button; without it only camera, album and cancel are shown.
     */
    public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean showPreview) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        buttons = new Button[]{
                addButton(layout, R.id.yulan_photo, "预览图片"),
                addButton(layout, R.id.btn_take_photo, "打开相机"),
                addButton(layout, R.id.btn_pick_photo, "相册选取"),
                addButton(layout, View.NO_ID, "取消")};
        for (int i = 0; i < 3; i++) {
            buttons[i].setOnClickListener(itemsOnClick);
        }
        buttons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons[0].setVisibility(showPreview ? View.VISIBLE : View.GONE);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private static Button addButton(LinearLayout layout, int id, String text) {
        Button button = new Button(layout.getContext());
        button.setId(id);
        button.setText(text);
        layout.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Visibility (View.VISIBLE, INVISIBLE or GONE) of preview, camera, album and cancel.
     */
    public void setButtonsVisibility(int preview, int camera, int album, int cancel) {
        buttons[0].setVisibility(preview);
        buttons[1].setVisibility(camera);
        buttons[2].setVisibility(album);
        buttons[3].setVisibility(cancel);
    }

    /**
     * Labels of preview, camera and album. An empty label keeps the current one.
     */
    public void setButtonTexts(String preview, String camera, String album) {
        String[] texts = {preview, camera, album};
        for (int i = 0; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                buttons[i].setText(texts[i]);
            }
        }
    }

    /**
     * Labels of all four buttons, in order preview, camera, album, cancel.
     */
    public void setItems(String[] texts) {
        for (int i = 0; i < buttons.length && i < texts.length; i++) {
            buttons[i].setText(texts[i]);
        }
    }
}
