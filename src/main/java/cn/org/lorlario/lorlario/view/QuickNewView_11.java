/*
 * Collects handwritten signature glyphs for two sides into two horizontal rows, then renders each
 * row to a bitmap and saves the two bitmaps as jpg files before passing their names to
 * photoCallback. Pressing wodeButton or duifangButton sets currentSide and opens qianmingLayout
 * over a cleared TuYaView. The save button turns the drawn bitmap into an inflated child view and
 * appends it to the row that currentSide selects, with at most four children per row. Each child
 * carries a timestamp tag that its delete icon uses to find and remove it. Preview and submit both
 * rebuild a row's drawing cache to get its bitmap.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;

/**
 * Implements OnTouchListener so it can register itself at the end of initView; touches on blank
 * areas then stop at this view.
 */
public class QuickNewView_11 extends RelativeLayout implements OnTouchListener {


    /**
     * 我的图片父布局
     */
    private LinearLayout wodeImageContainer;
    /**
     * The row for currentSide 2. Like wodeImageContainer, it holds image_tuya_child views, each
     * tagged with the time it was created.
     */
    private LinearLayout duifangImageContainer;


    private Button wodeButton;
    private Button duifangButton;


    private LayoutInflater inflater;
    //签名布局
    private RelativeLayout qianmingLayout;
    private TuYaView paintView;
    private TextView saveButton;
    private TextView clearButton;
    private TextView endSignButton;

    private Button wodePreviewButton;//预览

    private Button duifangPreviewButton;//预览

    private Button bgWhiteButton;
    private Button bgBlackButton;
    private Button bgRedButton;
    private Button bgGreenButton;
    private Button bgBlueButton;
    private Button penWhiteButton;
    private Button penBlackButton;
    private Button penRedButton;
    private Button penGreenButton;
    private Button penBlueButton;


    /***
     * 0  初始状态 没有填签名参数
     * 1  填写自己名称
     * 2  填写对方名称
     */
    private int currentSide = 0;
    /**
     * Set only by the two-argument constructor, and read only by the submit handler, so it stays
     * null when the view is built through the AttributeSet constructor alone.
     */
    private YuyueShenChe_1.SubmitListener photoCallback;
    private Button submitButton;

    private ImageView previewImage;
    private RelativeLayout previewLayout;

    /**
     * The directory where submit writes both row bitmaps. It is built once in the constructor and
     * ends in a slash, so file names are appended to it directly.
     */
    private String tempPath;

    public QuickNewView_11(Context context, AttributeSet attrs) {
        super(context, attrs);
        tempPath = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp/";
        initView();
    }

    public QuickNewView_11(Context context, YuyueShenChe_1.SubmitListener photoCallback) {
        // Chains to the XML constructor with a null AttributeSet, so the layout is inflated and
        // tempPath is set before the callback is stored.
        this(context, (AttributeSet) null);
        this.photoCallback = photoCallback;
    }

    private void initView() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this RelativeLayout, so the
        // lookups below search the inflated tree.
        View view = inflater.inflate(R.layout.quick_new_view_tuya, this);

        wodeImageContainer = (LinearLayout) view.findViewById(R.id.lorlario_tuya_wode_image);
        duifangImageContainer = (LinearLayout) view.findViewById(R.id.lorlario_tuya_duifang_qianming_image);


        wodeButton = (Button) view.findViewById(R.id.lorlario_tuya_wode_button);
        duifangButton = (Button) view.findViewById(R.id.lorlario_tuya_duifang_button);


        qianmingLayout = (RelativeLayout) view.findViewById(R.id.lorlario_qianming_layout_total);
        paintView = (TuYaView) view.findViewById(R.id.lorlario_tuya_tuya_layout);
        saveButton = (Button) view.findViewById(R.id.lorlario_tuya_save_btn);
        clearButton = (Button) view.findViewById(R.id.lorlario_tuya_clear_btn);
        endSignButton = (Button) view.findViewById(R.id.lorlario_tuya_qianmingend_btn);

        bgWhiteButton = (Button) view.findViewById(R.id.lorlario_tuya_beijingse_baise);
        bgBlackButton = (Button) view.findViewById(R.id.lorlario_tuya_beijingse_heise);
        bgRedButton = (Button) view.findViewById(R.id.lorlario_tuya_beijingse_hongse);
        bgBlueButton = (Button) view.findViewById(R.id.lorlario_tuya_beijingse_lanse);
        bgGreenButton = (Button) view.findViewById(R.id.lorlario_tuya_beijingse_lvse);

        penWhiteButton = (Button) view.findViewById(R.id.lorlario_tuya_bi_baise);
        penBlackButton = (Button) view.findViewById(R.id.lorlario_tuya_bi_heise);
        penRedButton = (Button) view.findViewById(R.id.lorlario_tuya_bi_hongse);
        penBlueButton = (Button) view.findViewById(R.id.lorlario_tuya_bi_lanse);
        penGreenButton = (Button) view.findViewById(R.id.lorlario_tuya_bi_lvse);

        wodePreviewButton = (Button) view.findViewById(R.id.lorlario_tuya_wode_button_yulan);
        duifangPreviewButton = (Button) view.findViewById(R.id.lorlario_tuya_duifang_button_yulan);
        submitButton = (Button) view.findViewById(R.id.tijiaoqianming);
        previewImage = (ImageView) view.findViewById(R.id.yulanqianming);
        previewLayout = (RelativeLayout) view.findViewById(R.id.yulanqianming_relativelayout);
        // The preview overlay closes on any touch. Returning true keeps that touch from reaching
        // the signing views under it.
        previewLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                previewLayout.setVisibility(GONE);
                return true;
            }
        });
        // The signing panel starts hidden and opens only after a side button sets currentSide.
        qianmingLayout.setVisibility(View.GONE);


        // Each side button clears the canvas first, so strokes from the other side's glyph are not
        // carried over.
        wodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.clear();
                currentSide = 1;
                qianmingLayout.setVisibility(View.VISIBLE);
            }
        });
        duifangButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.clear();
                currentSide = 2;
                qianmingLayout.setVisibility(View.VISIBLE);
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the row for currentSide before reading the canvas. Example: with four
                // glyphs already in wodeImageContainer, a fifth save on side 1 only shows the
                // toast and leaves the strokes on the canvas. With currentSide 0, neither branch
                // matches.
                if (currentSide == 1 && wodeImageContainer.getChildCount() >= 4) {
                    Toast.makeText(getContext(), "签名只允许有四个字，请删除后再继续添加", Toast.LENGTH_SHORT).show();
                    return;
                } else if (currentSide == 2 && duifangImageContainer.getChildCount() >= 4) {
                    Toast.makeText(getContext(), "签名只允许有四个字，请删除后再继续添加", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null bitmap from the canvas is treated as nothing drawn, and the failure toast
                // is shown instead.
                if (paintView.getSucessBitmap() != null) {

                    //使用签名布局
                    final View view = inflater.inflate(R.layout.image_tuya_child, null);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.tuya_child_image_child);
                    final ImageView deleteImageView = (ImageView) view.findViewById(R.id.tuya_child_image_child_delete);
                    // The delete icon starts hidden. A long press shows it, and a plain tap on the
                    // image hides it again.
                    deleteImageView.setVisibility(View.INVISIBLE);
                    // The creation time in milliseconds becomes the tag that the delete handler
                    // compares against row children.
                    view.setTag("" + System.currentTimeMillis());
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteImageView.getVisibility() == View.VISIBLE) {
                                deleteImageView.setVisibility(View.GONE);
                            }
                        }
                    });
                    imageView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            deleteImageView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    });
                    imageView.setImageBitmap(paintView.getSucessBitmap());
                    deleteImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Searches wodeImageContainer and then duifangImageContainer for a
                            // child whose tag equals this child's tag. It removes the view from
                            // the first row that matches, which frees a slot under the four-glyph
                            // cap.
                            for (int i = 0; i < wodeImageContainer.getChildCount(); i++) {
                                if (wodeImageContainer.getChildAt(i).getTag().equals(view.getTag())) {
                                    wodeImageContainer.removeView(view);
                                    return;
                                }
                            }
                            for (int i = 0; i < duifangImageContainer.getChildCount(); i++) {
                                if (duifangImageContainer.getChildAt(i).getTag().equals(view.getTag())) {
                                    duifangImageContainer.removeView(view);
                                    return;
                                }
                            }
                        }
                    });
                    // Appends at the end, so glyphs read left to right in save order. With
                    // currentSide 0 the child is built but not added to either row.
                    if (currentSide == 1) {
                        wodeImageContainer.addView(view, wodeImageContainer.getChildCount());
                    } else if (currentSide == 2) {
                        duifangImageContainer.addView(view, duifangImageContainer.getChildCount());
                    }
                    // Clearing after the add readies the canvas for the next glyph of the same
                    // side.
                    paintView.clear();
                } else {
                    Toast.makeText(getContext(), "签名添加失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //清空
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.clear();
            }
        });

        //退出画图
        endSignButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the panel but keeps currentSide. Reopening goes through a side button,
                // which sets it again.
                qianmingLayout.setVisibility(View.GONE);
            }
        });

        wodePreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroying the old cache first makes the rebuilt bitmap reflect glyphs added or
                // removed since the last build. A null result leaves the preview hidden.
                wodeImageContainer.destroyDrawingCache();
                wodeImageContainer.buildDrawingCache();
                Bitmap wode = wodeImageContainer.getDrawingCache();
                if (wode != null) {
                    previewLayout.setVisibility(VISIBLE);
                    previewImage.setImageBitmap(wode);

                }

            }
        });
        duifangPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duifangImageContainer.destroyDrawingCache();
                duifangImageContainer.buildDrawingCache();
                Bitmap duifang = duifangImageContainer.getDrawingCache();
                if (duifang != null) {
                    previewLayout.setVisibility(VISIBLE);
                    previewImage.setImageBitmap(duifang);

                }

            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // Rebuilds both caches before reading them, as the preview handlers do, so each
                // bitmap matches the row's current children.
                wodeImageContainer.destroyDrawingCache();
                duifangImageContainer.destroyDrawingCache();
                wodeImageContainer.buildDrawingCache();
                duifangImageContainer.buildDrawingCache();
                Bitmap wode = wodeImageContainer.getDrawingCache();
                Bitmap duifang = duifangImageContainer.getDrawingCache();
                ImageView deleteImageView;
                // Hides any delete icon that a long press left showing, in both rows.
                for (int i = 0; i < wodeImageContainer.getChildCount(); i++) {
                    deleteImageView = (ImageView) wodeImageContainer.getChildAt(i).findViewById(R.id.tuya_child_image_child_delete);
                    if (deleteImageView.getVisibility() == View.VISIBLE) {
                        deleteImageView.setVisibility(View.GONE);
                    }
                }
                for (int i = 0; i < duifangImageContainer.getChildCount(); i++) {
                    deleteImageView = (ImageView) duifangImageContainer.getChildAt(i).findViewById(R.id.tuya_child_image_child_delete);
                    if (deleteImageView.getVisibility() == View.VISIBLE) {
                        deleteImageView.setVisibility(View.GONE);
                    }
                }

                // A null cache for either row blocks the submit. wode is tested first, so when
                // both are null the prompt for wode is the one shown.
                if (wode == null || duifang == null) {
                    String promptString = "请填写签名";
                    if (wode == null) {
                        promptString = "请填写自己签名";
                    } else if (duifang == null) {
                        promptString = "请填写对方签名";
                    }
                    Toast.makeText(getContext(), promptString, Toast.LENGTH_SHORT).show();

                } else {
                    // The names are fixed, so each submit overwrites the same two files in
                    // tempPath. Only these names, not full paths, go to the callback.
                    String wodeString = "zp0.jpg";
                    String duifangString = "zp1.jpg";
                    // The second file is written only if the first save returns true, and the
                    // callback runs only when both saves succeed.
                    if (AppDataManager.saveBitmap(wode, tempPath + wodeString, true)) {
                        if (AppDataManager.saveBitmap(duifang, tempPath + duifangString, true)) {
                            photoCallback.submit(wodeString, duifangString);
                        }
                    }
                }
            }
        });
        setOnTouchListener(this);
    }


    /**
     * Returning true consumes every touch this view receives, so touches do not pass through to
     * the views beneath it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止事件穿透
        return true;
    }
}
