/*
 * Fills a layout holding an icon, a caption and a clickable container. The icon can come from a
 * remote image url or from a drawable resource. Both setters set the caption first and then attach
 * the caller's listener to the container, and setResItem adds a login gate. An icon downloaded
 * from a url is kept on external storage in a file named by the Md5Utils.md5 digest of that url,
 * so a later call with the same url decodes the stored file instead of fetching it again. The
 * touch listener from initView shows a pressed background while a finger is down and clears it on
 * release, cancel or drag.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.LoginUI;
import cn.org.lorlario.lorlario.MainActivity1;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.ThreadPool;

import java.io.File;

/**
 * Compound view that inflates lorlario_menu_button into itself. Clicks are routed only through
 * buttonLayout, so a setter that returns early leaves the button with no click action.
 */
public class MenuButton extends RelativeLayout {
    private ImageView menuImage;
    private TextView menuText;
    private LayoutInflater inflater;

    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }
    /**
     * Built once at construction from AppDataManager's sd card path; setUrlItem both looks up
     * stored icons here and downloads missing ones into this folder.
     */
    private String cacheDir = AppDataManager.getInstance().getSdCardPath()+"/lorlario/baoxianGS";

    public MenuButton(Context context) {
        super(context);
        // With no attributes, initView skips the styled-attribute block and only applies the black
        // text color and the touch feedback.
        initView(null);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * The title is always set. An empty url returns before the click listener is attached. A
     * cached icon is decoded on the calling thread; otherwise the download runs on ThreadPool
     * and the view update is posted back to the main looper. Returns this for chaining.
     */
    public MenuButton setUrlItem(String title, final String url, final OnMenuClickListener listener) {
        menuText.setText(title);
        if (TextUtils.isEmpty(url)) {
            return this;
        }
        // The digest gives every distinct url its own file name, so repeated calls with the same
        // url find the same cached file.
        final String fileName = Md5Utils.md5(url);
        final File imageFile = new File(cacheDir,fileName);

        if (imageFile.exists()) {
            menuImage.setImageBitmap(ImageLoader.decodeBitmap(imageFile.getAbsolutePath()));
        }else{
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String filePath = HttpUtils.downloadFile(url,cacheDir,fileName,null);
                    if(filePath.contains("0")) {
                        // View changes must run on the UI thread, so the decode and image update
                        // are posted to a Handler on the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the same cacheDir and fileName pair that was passed to
                                // downloadFile; a null bitmap leaves the current image in place.
                                Bitmap bitmap = ImageLoader.decodeBitmap(imageFile.getAbsolutePath());
                                if(bitmap != null){
                                    menuImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            });
        }

        buttonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuClick(v);
            }
        });
        return this;
    }

    /**
     * A resource id of zero or below counts as no image: the caption is still set, but no icon and
     * no click listener are attached.
     */
    public MenuButton setResItem(final String title, int resImage, final OnMenuClickListener listener) {
        menuText.setText(title);
        if (resImage <= 0) {
            return this;
        }

        menuImage.setImageResource(resImage);
        buttonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以下功能无需登录即可使用
                if(title.equals("处罚窗口预约") || title.equals("自主选号") || title.equals("车检计算器")
                        || title.equals("移车提醒") || title.equals("规费电子票查询") || title.equals("法律法规")
                        || title.equals("高德导航") || title.equals("百度导航") || title.equals("开四停四")
                        || title.equals("交通事故快处快赔") || title.equals("驾驶人信用积分查询")
                        || title.equals("在线信访") || title.equals("全民共治") || title.equals("保险窗口")
                        || title.equals("一键对账") || title.equals("交规练习") || title.equals("气象黔行")) {
                    // Titles in the list above reach the listener directly, whatever the login
                    // state.
                    listener.onMenuClick(v);
                    return;
                }
                // A logged-out user is sent to LoginUI instead of the listener, and
                // MainActivity1.passwordCallback is notified when one is registered.
                if (UserManager.getInstance().isLoggedOut()) {
                    getContext().startActivity(new Intent(getContext(), LoginUI.class));
                    if(MainActivity1.passwordCallback != null){
                        MainActivity1.passwordCallback.onAction();
                    }
                }else {
                    listener.onMenuClick(v);
                }
            }
        });
        return this;
    }

    private void initView(AttributeSet attrs) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this
        // RelativeLayout, so the lookups below search that subtree.
        View menuView = inflater.inflate(R.layout.lorlario_menu_button, this);
        menuImage = (ImageView) menuView.findViewById(R.id.lorlario_menu_button_click);
        menuText = (TextView) menuView.findViewById(R.id.lorlario_menu_text);
        buttonLayout = (LinearLayout) menuView.findViewById(R.id.lorlario_menu_button_layout);

        if (attrs!=null) {
            // Styled values are read by position: index 0 as text, 1 as a color defaulting to
            // white, 2 as an int size defaulting to 14.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.lorlario_menu_layout);
            String text = typedArray.getString(0);
            int textColor = typedArray.getColor(1, Color.WHITE);
            int textSize = typedArray.getInt(2, 14);
            if (!TextUtils.isEmpty(text)) {
                menuText.setText(text);
            }
            menuText.setTextColor(textColor);
            menuText.setGravity(Gravity.CENTER);
            // setTextSize with a bare number is taken in scaled pixels.
            menuText.setTextSize(textSize);
            menuText.getPaint().setFakeBoldText(true);
        }
        // Runs after the attribute block, so the text ends up black even when a color attribute
        // was supplied.
        menuText.setTextColor(Color.parseColor("#000000"));
        buttonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are stored so the drag distance in ACTION_MOVE is
                        // measured from the press point.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        buttonLayout.setBackgroundResource(R.drawable.recommend_trans_bg);
                        // Returning false leaves the event for the click listener, so taps still
                        // reach onClick.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        float offsetX = event.getRawX() - downX;
                        float offsetY = event.getRawY() - downY;

                        // 滑动超过30像素时取消按下效果
                        if (Math.abs(offsetX) > 30 || Math.abs(offsetY) > 30) {
                            buttonLayout.setBackgroundResource(0);
                            // A move of more than 30 px on either axis clears the highlight and
                            // consumes the event. For example, from (100,100) to (135,110) gives
                            // offsetX 35.
                            return true;
                        }
                        return false;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        buttonLayout.setBackgroundResource(0);
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Receives both the pressed background and the click listener; assigned in initView before any
     * setter can run.
     */
    private LinearLayout buttonLayout;
    /**
     * Press point in raw screen coordinates, written on ACTION_DOWN and read on ACTION_MOVE.
     */
    private float downX;
    private float downY;
}
