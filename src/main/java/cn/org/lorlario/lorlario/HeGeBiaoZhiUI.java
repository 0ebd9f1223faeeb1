/*
 * Runs a three-page wizard for applying for a 合格标志 (qualification mark). Page one collects the
 * plate number and plate type and checks them with request 1137. Page two shows the returned
 * record. Page three gathers contact details and two photos, then submits them with request 2012.
 * The pager cannot be swiped, so pages change only through setCurrentItem calls in the submit
 * listeners and the back handlers. Photos go from the popup to the camera or picker, then to crop,
 * then into the slot that opened the popup, all as files under tempDir; on submit only the slots'
 * files are zipped into tempDir + ".zip" and uploaded.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.HeGeView_1;
import cn.org.lorlario.lorlario.view.HeGeView_2;
import cn.org.lorlario.lorlario.view.HeGeView_3;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_1;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HeGeBiaoZhiUI extends BaseActivity {
    private ControlScrollViewPager viewPager; // 外部容器ViewPager

    private String plateNumber; // 车牌号码
    private String plateType; // 车牌类型

    /**
     * The three step views in page order; the adapter hands each one back unchanged as its page,
     * so page index 0, 1 and 2 always maps to step1View, step2View and step3View.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * First element of the 1137 response's data array, kept after page two has been filled from
     * it.
     */
    private JSONObject detailData;

    /**
     * Slot that last opened the photo popup; onPhotoCropped puts the cropped file into this slot
     * and does nothing while it is still null.
     */
    private AdapterSelectView photoSelectView;
    /**
     * Working folder for photos; the upload zip sits beside it at the same path plus ".zip", e.g.
     * ".../lorlario/temp.zip".
     */
    private String tempDir = AppDataManager.getInstance().getSdCardPath()
            + "/lorlario/temp";
    /**
     * Name picked when the popup opens. The camera output, the crop target and the slot path are
     * all built as tempDir + "/" + photoFileName, so it must not change between opening the popup
     * and the crop result.
     */
    private String photoFileName;
    /**
     * Grows only after a successful crop, so each kept photo gets a new name (zp_0.jpg, zp_1.jpg,
     * ...), while a cancelled capture reuses the same name next time.
     */
    private int photoIndex = 0;
    private PhotoPopupWindow photoPopup;

    /**
     * Shared by every photo item's image and delete icon; computed once in onCreate from the
     * screen width.
     */
    private RelativeLayout.LayoutParams photoParams;
    private RelativeLayout.LayoutParams labelParams;

    private HeGeView_1 step1View;
    private HeGeView_2 step2View;
    private HeGeView_3 step3View;


    @Override
    public void initDataHook() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lorlario_hegebiaozhi_ui);
        this.bindHeadViews();
        this.leftTopButton.setVisibility(View.VISIBLE);
        this.leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        // Steps back one page, and finishes only from the first page; onKeyDown applies the same
        // rule to the hardware back key.
        this.leftTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    return;
                }

                finish();
            }
        });
        this.viewPager = (ControlScrollViewPager) this
                .findViewById(R.id.shenling_hege_biaozhi_container);
        // Worked example: a 1080 px wide screen gives 730, so each photo is a 243 px square and
        // the delete icon's left margin is 213 px, 30 px less than the photo side.
        int width = this.getResources().getDisplayMetrics().widthPixels;
        width -= 350;
        this.photoParams = new RelativeLayout.LayoutParams(width / 3,
                width / 3);
        this.photoParams.setMargins(0, 30, 0, 0);
        this.labelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.labelParams.setMargins(width / 3 - 30, 0, 0, 0);

        // initViews must run first because step3View supplies both photo slots. clearTempFiles
        // runs before the slots are filled so that leftover photos or an old zip are removed.
        this.initViews();
        this.clearTempFiles();
        // Each slot starts with only its add button; a photo item is inserted ahead of it once a
        // crop succeeds.
        this.addPhotoItem("add_btn", this.step3View.getXingShiZheng());
        this.addPhotoItem("add_btn", this.step3View.getBaoDan());

        this.headTitleView.setText("合格标志申领1/3");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the first page this falls through to super, which handles back as usual.
            if (this.viewPager.getCurrentItem() > 0) {
                this.viewPager
                        .setCurrentItem(this.viewPager.getCurrentItem() - 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        // Step one submits the plate number and plate type as value[0] and value[1]; both requests
        // read these fields.
        this.step1View = new HeGeView_1(HeGeBiaoZhiUI.this,
                new YuYueChuFaView_1.OnSubmitListener() {

                    @Override
                    public void onSubmit(String... value) {
                        plateNumber = value[0];
                        plateType = value[1];
                        queryStatus();
                    }
                });

        this.step2View = new HeGeView_2(HeGeBiaoZhiUI.this,
                new YuYueChuFaView_1.OnSubmitListener() {

                    @Override
                    public void onSubmit(String... value) {
                        // The item listener is set just before page three is shown, so it is only
                        // set once the user has passed page two.
                        step3View.setOnItemListener();
                        viewPager.setCurrentItem(2);
                    }
                });

        this.step3View = new HeGeView_3(HeGeBiaoZhiUI.this,
                new YuYueChuFaView_1.OnSubmitListener() {

                    @Override
                    public void onSubmit(String... value) {
                        // The values are passed on unchanged; submitApplication reads seven of
                        // them by position.
                        submitApplication(value);
                    }
                });

        this.pageViews.add(this.step1View);
        this.pageViews.add(this.step2View);
        this.pageViews.add(this.step3View);

        // Swiping is turned off, so the only way to move between pages is through the listeners
        // and back handlers.
        this.viewPager.setScrollable(false);
        this.viewPager.setAdapter(new PagerListAdapter(this, this.pageViews) {

            @Override
            public void destroyPage(View root, int position, Object obj) {
            }

            @Override
            public View createPage(View root, int position, Object obj) {
                return (View) obj;
            }
        });

        this.viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // The title is 1-based: position 2 shows "3/3".
                        headTitleView.setText("合格标志申领" + (arg0 + 1) + "/3");
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
    }

    /**
     * The value array must hold at least seven entries, in the order blfs, lxr, lxdh, city,
     * districts, address, yzbm. With fewer entries, the index access throws inside createRequest,
     * which is caught there and returns null.
     */
    public void submitApplication(final String... value) {
        final long fileLength = this.zipTempFiles();
        // -1 means the zip is over the limit and the toast has already been shown. A result of 0
        // (no folder, or zipping threw) still submits, with file_length 0.
        if (fileLength < 0) {
            return;
        }
        // Shown here and hidden at the start of onResponse, so both outcomes clear it.
        this.showLoading();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public int getOpType() {
                return 2012;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams r = new RequestParams();
                    r.put("task_id", "get_all_weifa");
                    r.put("file_length", fileLength);
                    r.put("hphm", plateNumber);
                    r.put("hpzl", plateType);
                    r.put("blfs", value[0]);
                    r.put("lxr", value[1]);
                    r.put("lxdh", value[2]);
                    r.put("city", value[3]);
                    r.put("districts", value[4]);
                    r.put("address", value[5]);
                    r.put("yzbm", value[6]);
                    // Same value as getOpType.
                    r.put("op_type", 2012);
                    return r;
                } catch (Exception e1) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return HeGeBiaoZhiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->2012:"
                        + response);
                hideLoading();
                // optInt gives 0 when "result" is absent, so a non-null response without that key
                // also takes the success branch.
                if (response != null
                        && response.optInt("result") == 0) {
                    // The address is saved only after a successful submit.
                    step3View.saveAddress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            HeGeBiaoZhiUI.this);
                    builder.setTitle("提示");
                    builder.setMessage("提交合格标志申领请求成功，请到查询列表处查看！");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    Dialog noticeDialog = builder.create();
                    // Back and outside taps cannot close this dialog, so the only way out is its
                    // button, which also finishes the activity.
                    noticeDialog.setCancelable(false);
                    noticeDialog.setCanceledOnTouchOutside(false);
                    noticeDialog.show();
                } else {
                    showToast(getMessageOrDefault("提交失败，请稍后重试"));
                }
            }
        };
        // The zip path is handed over with the request as the file to upload; its length was sent
        // as file_length.
        this.handleResponse(callback, this.tempDir + ".zip");
    }

    /**
     * Deletes the zip first, then the whole temp folder with any photos left in it.
     */
    public void clearTempFiles() {
        final String tempZipFileName = this.tempDir;
        final File zip = new File(this.tempDir + ".zip");
        if (zip.exists()) {
            zip.delete();
        }

        AppDataManager.deleteRecursive(tempZipFileName);
    }

    /**
     * With "add_btn" this builds an add button; with any other path it builds a preview of that
     * file. Each item's tag is its path, which is used for duplicate checks and removal.
     */
    public void addPhotoItem(final String path,
                             final AdapterSelectView selectView) {
        // An item whose tag equals path already exists, so nothing is added; this keeps one add
        // button per slot. Every child is expected to carry a non-null tag.
        for (int i = 0; i < selectView.getChildCount(); i++) {
            if (selectView.getChildAt(i).getTag().equals(path)) {
                return;
            }
        }

        View addItem = this.inflater.inflate(
                R.layout.daily_add_fujian_child_item, null);
        ImageView delItem = (ImageView) addItem
                .findViewById(R.id.fujian_select_show_image);
        ImageView fileIcon = (ImageView) addItem
                .findViewById(R.id.fujian_select_show_layout);
        final TextView fileName = (TextView) addItem
                .findViewById(R.id.fujian_select_show_image_name);
        delItem.setVisibility(View.GONE);
        addItem.setTag(path);
        if (path.equals("add_btn")) {
            fileIcon.setBackgroundResource(R.drawable.add_zp_new_btn);
            delItem.setVisibility(View.GONE);
            fileIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Two or more children means a photo item plus the add button, so the slot is
                    // full.
                    if (selectView.getChildCount() >= 2) {
                        showToast("只能上传一张照片，请删除后再添加");
                        return;
                    }

                    // The slot is remembered before the popup opens so the crop result lands in
                    // the right slot.
                    photoSelectView = selectView;
                    showPhotoPopup("zp" + "_" + photoIndex + ".jpg");
                }
            });
        } else {
            // When the bitmap cannot be loaded, the item shows no image and no size, and tapping
            // it shows a preview-failed toast.
            final Bitmap bm = BitmapUtil.loadBitmap(path);
            if (bm != null) {
                fileIcon.setImageBitmap(bm);
                long fileSize = new File(path).length();
                // Examples: 500 bytes shows "500B", 20480 shows "20K", and 3145728 shows 3.0
                // formatted by decimalFormat plus "M".
                if (fileSize > 0) {
                    if (fileSize < 1024) {
                        fileName.setText(fileSize + "B");
                    } else if (fileSize > 1024 && fileSize < 1024 * 1024) {
                        fileName.setText(fileSize / 1024 + "K");
                    } else if (fileSize > 1024 * 1024) {
                        fileName.setText(decimalFormat.format(fileSize
                                / (1024 * 1024.0f))
                                + "M");
                    }
                }
            }
            delItem.setVisibility(View.VISIBLE);
            fileIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (bm != null) {
                        Intent i = new Intent(HeGeBiaoZhiUI.this,
                                TouchImageActivity.class);
                        Bundle b = new Bundle();
                        ArrayList<String> paths = new ArrayList<String>();
                        // The preview list holds only the slot's current path, and current_name
                        // selects it by file name.
                        paths.add(selectView.getFilePath());
                        b.putString("current_name", new File(path).getName());
                        b.putStringArrayList(
                                "list",
                                paths);
                        b.putBoolean("gone_visible", true);
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        showToast("预览失败");
                    }
                }
            });
        }

        delItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add button has no delete action; its delete icon is hidden anyway.
                if (path.equals("add_btn")) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        HeGeBiaoZhiUI.this);
                builder.setTitle("提示");
                builder.setMessage("确认删除该照片吗?");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clearing the path makes zipTempFiles skip this slot. Removing
                                // the item drops the child count to 1, so the add button accepts a
                                // new photo again.
                                selectView.clearFilePath();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }

                                for (int i = 0; i < selectView.getChildCount(); i++) {
                                    View item = selectView.getChildAt(i);
                                    if (item.getTag().equals(path)) {
                                        selectView.removeView(item);
                                        break;
                                    }
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dialog noticeDialog = builder.create();
                // The confirm dialog closes only through its two buttons.
                noticeDialog.setCancelable(false);
                noticeDialog.setCanceledOnTouchOutside(false);
                noticeDialog.show();
            }
        });

        delItem.setLayoutParams(this.labelParams);
        fileIcon.setLayoutParams(this.photoParams);
        // Items are appended at the end, so adding the add button after a photo keeps the button
        // last.
        selectView.addView(addItem, selectView.getChildCount());
    }

    /**
     * photoFileName is stored before the folder check, so if the folder cannot be created the
     * popup is skipped but the name stays set.
     */
    private void showPhotoPopup(String fileName) {
        this.photoFileName = fileName;
        File dir = new File(this.tempDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }

        this.photoPopup = new PhotoPopupWindow(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // Request code 8 is the one matched in onActivityResult for the camera,
                        // which writes straight to the temp path.
                        FinalCameraUi.start(HeGeBiaoZhiUI.this,
                                tempDir + "/" + photoFileName,
                                8);
                        break;

                    case R.id.btn_pick_photo:
                        CommonUtils.openImagePicker(
                                HeGeBiaoZhiUI.this,
                                tempDir + "/" + photoFileName);
                        break;

                    default:
                        break;
                }
            }
        }, true);
        this.photoPopup.setButtonsVisibility(8, 0, 0, 0);
        this.photoPopup.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 results are read with Matisse, and the first picked path is cropped into the
        // temp file. Request 8 means the camera has written the temp file, which is then cropped
        // in place. Request 9 with result 4 means the crop finished.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (Matisse.obtainPathResult(data) == null) {
                    return;
                }

                CropUi.startCrop(HeGeBiaoZhiUI.this,
                        Matisse.obtainPathResult(data).get(0),
                        this.tempDir + "/" + this.photoFileName,
                        9);
            }
        } else if (requestCode == 8) {
            // Only result code 1 continues to the crop step; any other result from the camera is
            // ignored.
            if (resultCode == 1) {
                String cropPhotoFilePath = this.tempDir + "/" + photoFileName;
                CropUi.startCrop(HeGeBiaoZhiUI.this, cropPhotoFilePath,
                        cropPhotoFilePath,
                        9);
            }
        } else if (requestCode == 9) {
            // Only result code 4 commits the photo to the slot.
            if (resultCode == 4) {
                onPhotoCropped();
            }
        }

        // super is called for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Swaps the slot's add button for the new photo: it removes the button, records the path,
     * bumps photoIndex, then adds the photo item and a fresh add button, in that order.
     */
    public void onPhotoCropped() {
        if (this.photoSelectView == null) {
            return;
        }

        for (int i = 0; i < this.photoSelectView.getChildCount(); i++) {
            View view = this.photoSelectView.getChildAt(i);
            if (view.getTag().equals("add_btn")) {
                this.photoSelectView.removeView(view);
                break;
            }
        }

        this.photoSelectView.setFilePath(this.tempDir + "/" + this.photoFileName);
        this.photoIndex++;
        this.addPhotoItem(this.photoSelectView.getFilePath(),
                this.photoSelectView);
        this.addPhotoItem("add_btn", this.photoSelectView);
    }

    /**
     * Zips the photo of each slot. Returns the zip size, or -1 above 30 MB (31457280 = 30 ×
     * 1024 × 1024 bytes, with a toast). Returns 0 when the folder is missing or zipping throws.
     */
    public long zipTempFiles() {
        File folder = new File(this.tempDir);

        if (folder.exists() && folder.isDirectory()) {
            // 打包
            try {
                // Only the photo held by each slot is zipped, not other files left in the folder.
                List<File> photos = new ArrayList<File>();
                // A slot with a null path, which is never filled or was deleted, is left out of
                // the zip.
                for (AdapterSelectView slot : new AdapterSelectView[]{
                        this.step3View.getXingShiZheng(), this.step3View.getBaoDan()}) {
                    if (slot.getFilePath() != null) {
                        photos.add(new File(slot.getFilePath()));
                    }
                }
                // The zip is written beside the temp folder and overwrites any earlier one.
                // clearTempFiles removes it on the next onCreate.
                ZipUtils.zipFiles(photos.toArray(new File[photos.size()]), this.tempDir + ".zip");
                File zip = new File(this.tempDir + ".zip");
                // 30M
                if (zip.length() > 31457280L) {
                    showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                    return -1;
                }

                return zip.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Checks the plate with request 1137 and, on success with a record, fills page two and moves
     * to it.
     */
    private void queryStatus() {
        this.showLoading();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1137;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams r = new RequestParams();
                    r.put("task_id", "get_all_weifa");
                    r.put("hphm", plateNumber);
                    r.put("hpzl", plateType);
                    r.put("op_type", 1137);
                    return r;
                } catch (Exception e1) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return HeGeBiaoZhiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Same value as getOpType, checked against op_type.
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:"
                        + response);
                hideLoading();
                // As with submit, a missing "result" key counts as 0 here.
                if (response != null
                        && response.optInt("result") == 0) {
                    // The page changes only when the data array has a first object; otherwise
                    // loading is hidden and the user stays on page one with no message.
                    if (response.optJSONArray("data") != null
                            && response.optJSONArray("data").optJSONObject(0) != null) {
                        detailData = response.optJSONArray("data")
                                .optJSONObject(0);
                        step2View.setShowText(detailData);
                        viewPager.setCurrentItem(1);

                        // The handling mode is read from the top level of the response, not from
                        // detailData.
                        step3View.bindHandlingMode(response
                                .optString("blfs"));
                    }
                } else {
                    showToast(getMessageOrDefault("状态校验失败，请稍后重试"));
                }
            }
        };
        // No file accompanies this request, unlike the submit, which passes the zip path.
        this.handleResponse(callback);
    }
}
