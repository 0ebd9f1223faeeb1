/*
 * Shows a swipeable, full-screen preview of image file paths passed in the launching Intent,
 * starting at a given index. onCreate reads the intent and overlays a code-built top bar holding a
 * back button, a title and, when no source activity is named, a delete button. It then binds the
 * views, attaches a GalleryImageAdapter and registers listeners. The gallery calls back through
 * GalleryListener, where a single tap shows or hides the top bar, and item selection updates the
 * title counter. onDestroy releases the adapter's bitmaps and clears the static tranView.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.GalleryImageAdapter;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.view.CustomPictureGallery;

import java.io.File;
import java.util.ArrayList;

public class CommonPicSlidingPriviewUI extends BaseActivity implements CustomPictureGallery.GalleryListener {

    private RelativeLayout topBar;// 顶部消息栏
    private Button backButton, deleteButton;// 返回按钮、删除按钮
    private TextView titleView;// 标题
    /**
     * The same list is used by the adapter, the title counter and the delete action; after a
     * deletion it is handed back to the adapter with setFileNames.
     */
    private ArrayList<String> thumbPaths;
    private GalleryImageAdapter picAdapter;
    private ProgressBar loadingBar;
    private CustomPictureGallery gallery;
    private int currentIndex;
    /**
     * Ends up as "wfxx", "" or null depending on the src_act extra, and decides whether the delete
     * button is built.
     */
    private String srcAct;


    /**
     * Static, so it outlives the instance; it is assigned in findViews and set back to null in
     * onDestroy.
     */
    public static ImageView tranView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_pic_sliding_priview_ui);
        //获取意图中的信息
        readIntent();
        //初始化顶部消息栏
        topBar = new RelativeLayout(this);
        topBar.setBackgroundResource(R.drawable.mm_trans);
        topBar.setMinimumHeight(20);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backButton = new Button(this);
        backButton.setClickable(true);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.bg_btn_trans_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setPadding(10, 10, 0, 10);
        topBar.addView(backButton, backButtonParams);
        titleView = new TextView(this);
        titleView.setText("图片浏览");
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
        titleView.setTextSize(18);
        titleView.setShadowLayer(1, 2, 0, Color.parseColor("#ff000000"));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(titleView, titleViewParams);
        // The delete button is built only when srcAct is "", which happens when the src_act extra
        // is absent; "wfxx" or any other value leaves srcAct non-empty or null, so there is no
        // delete button.
        if ("".equals(srcAct)){
            deleteButton = new Button(this);
            deleteButton.setClickable(true);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setBackgroundResource(R.drawable.bg_btn_zplist_del);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the dialog against an empty list, where there is no selected file to
                    // delete.
                    if (thumbPaths.size() == 0){
                        return;
                    }
                    new AlertDialog.Builder(CommonPicSlidingPriviewUI.this).setTitle("删除图片").setMessage("您确定要删除这张图片吗？").setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The gallery's selected item id, cast to int, is used as the index
                            // into thumbPaths; the file on disk is deleted before its path is
                            // removed from the list.
                            int position = (int)gallery.getSelectedItemId();
                            File f = new File(thumbPaths.get(position));
                            AppDataManager.getInstance().deleteFile(f);
                            thumbPaths.remove(position);
                            picAdapter.setFileNames(thumbPaths);
                            // With the list now empty, the title shows "图片:0/0" because there is
                            // no selection left to number.
                            if (thumbPaths.size() == 0){
                                titleView.setText("图片:0/0");
                            }else {
                                titleView.setText("图片:" + (position+1) + "/" + thumbPaths.size());
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            });
            RelativeLayout.LayoutParams deleteButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deleteButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            topBar.addView(deleteButton, deleteButtonParams);
        }
        // addContentView layers the top bar over the layout set by setContentView, so the gallery
        // stays full screen beneath it.
        addContentView(topBar, topBarParams);
        findViews();
        setupAdapter();
        setListeners();
    }

    private void readIntent() {
        //1、获取意图信息
        Intent intent = getIntent();
        //2、解析信息 图片浏览中 thumbPaths必为list<String>
        currentIndex = intent.getIntExtra("currentIndex", 0);
        thumbPaths = (ArrayList<String>) intent.getSerializableExtra("thumb_filepaths");
        try{
            Intent intent1 = getIntent();
            // getStringExtra returns null when src_act is absent, and calling equals on it throws;
            // the catch turns that case into srcAct "". A present value other than "wfxx" leaves
            // srcAct null.
            if (intent1.getStringExtra("src_act").equals("wfxx")){
                //所显示的画廊来自 违法信息中心
                srcAct = "wfxx";
            }
        }catch(Exception e){
            srcAct = "";
        }
    }

    private void findViews() {
        //1、绑定或获取控件信息
        tranView = (ImageView) findViewById(R.id.feed_tran);
        gallery = (CustomPictureGallery) findViewById(R.id.feed_picture_preview_gallery);
        loadingBar = (ProgressBar) findViewById(R.id.feed_picture_preview_load_big);
    }

    private void setupAdapter() {
        //1、初始化适配器picAdapter
        picAdapter = new GalleryImageAdapter((ArrayList<String>) thumbPaths, this);
        gallery.setAdapter(picAdapter);
        // Selection is skipped for index 0, which is the gallery's starting item anyway.
        if (currentIndex != 0) {
            gallery.setSelection(currentIndex);
        }
    }

    private void setListeners() {
        //1、画廊的滚动状态监听listener
        gallery.setOnScrollListener(this);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based, so selecting position 0 in a list of five shows
                // "图片浏览:1/5".
                titleView.setText("图片浏览:" + (position + 1) + "/" + thumbPaths.size());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onSingleTap() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGalleryIdle() {
    }

    @Override
    public void initDataHook() {
    }

    @Override
    public void onPageSelected(int pos) {

    }

    @Override
    protected void onDestroy() {
        // The adapter's bitmaps are recycled before its reference is dropped, since the adapter is
        // no longer reachable afterwards.
        loadingBar.setVisibility(View.GONE);
        if (tranView != null) {
            tranView = null;
        }
        picAdapter.recycleBitmaps();
        picAdapter = null;
        super.onDestroy();
    }


}
