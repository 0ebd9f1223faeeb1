/*
 * Runs a public feedback form that collects a name, ID card number and phone number, a region
 * chosen from a fixed list of agency codes, free-text feedback, and up to five photos. Photos are
 * picked from the gallery or taken with the camera into tempDir, cropped, and then shown as tiles
 * in attachmentContainer. photoPaths is the shared list that drives both the tiles and the zip
 * that gets uploaded. showPhotoPopup must set photoFileName before the picker or camera returns,
 * because onActivityResult and onPhotoAdded build the file path from it. On submit, the fields are
 * validated, the photos are zipped next to tempDir, and the request is sent through handleResponse
 * along with the zip path.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.TitledItem;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.IdCardUtils;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuanMinGZUI extends BaseActivity {

    private Spinner regionSpinner;
    private AdapterSelectView attachmentContainer;
    /**
     * Computed when the activity object is created; the upload archive always sits beside it at
     * tempDir + ".zip".
     */
    private String tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";

    /**
     * addButtonParams sizes every image tile as a square, and thumbnailParams offsets the small
     * overlay view so it sits near the tile's right edge.
     */
    private RelativeLayout.LayoutParams addButtonParams, thumbnailParams;
    private PhotoPopupWindow photoPopup;
    /**
     * Name of the photo currently being captured, such as "zp_0.jpg", kept between launching the
     * picker or camera and handling its result.
     */
    private String photoFileName;
    /**
     * Full paths of the accepted photos; the add tile refuses new photos once this list holds
     * five.
     */
    private List<String> photoPaths = new ArrayList<String>();
    /**
     * Incremented only after a photo is accepted and never decreased on delete, so a new name
     * never reuses the name of a photo still in the list.
     */
    private int photoCounter = 0;
    private LinearLayout infoContainer;
    private EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_quanmin_gongzhi_ui);

        bindHeadViews();
        headTitleView.setText("全民共治");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        regionSpinner = (Spinner) findViewById(R.id.gongzhi_xingzhengquhua_zhidui);
        attachmentContainer = (AdapterSelectView) findViewById(R.id.gongzhi_fujian_container);
        infoContainer = (LinearLayout) findViewById(R.id.gongzhi_container);

        findViewById(R.id.wenti_leixing_layout).setVisibility(View.GONE);
        findViewById(R.id.gongzhi_xingzhengquhua_dadui).setVisibility(View.GONE);

        View regionInfoView = findViewById(R.id.diqu_leixing_layout);
        regionInfoView.setBackgroundResource(R.drawable.bg_input_top_normal);

        feedbackEdit = (EditText) findViewById(R.id.gongzhi_feed_back);
        feedbackEdit.setVisibility(View.VISIBLE);

        List<TitledItem> models = new ArrayList<TitledItem>();

        models.add(new TitledItem("贵阳市公安交通管理局", "520100000000"));
        models.add(new TitledItem("六盘水交警支队", "520200000000"));
        models.add(new TitledItem("遵义交警支队", "520300000000"));
        models.add(new TitledItem("安顺交警支队", "520400000000"));
        models.add(new TitledItem("铜仁市公安交通管理局", "522200000000"));
        models.add(new TitledItem("黔西南州公安局交警支队", "522300000000"));
        models.add(new TitledItem("毕节市公安局交警支队", "522400000000"));
        models.add(new TitledItem("黔东南州公安局交通警察支队", "522600000000"));
        models.add(new TitledItem("黔南州公安局交警支队", "522700000000"));
        models.add(new TitledItem("贵州省贵安新区交警支队", "529600000000"));

        regionSpinner.setAdapter(new ModelSpinnerAdapter(this, models));

        // Three tiles per row with 350 pixels left for margins; a 1080-pixel-wide screen gives
        // (1080 - 350) / 3 = 243.
        int photoWidth = (getResources().getDisplayMetrics().widthPixels - 350) / 3;
        addButtonParams = new RelativeLayout.LayoutParams(photoWidth, photoWidth);
        addButtonParams.setMargins(0, 30, 0, 0);
        thumbnailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For a 243-pixel tile, the overlay starts 213 pixels from the left, so it overlaps the
        // tile's right side.
        thumbnailParams.setMargins(photoWidth - 30, 0, 0, 0);

        // The rows must exist before getItemValue can read them during submit.
        addInfoFields();
        // Must run before any photo is taken, so files from an earlier session are cleared.
        clearTempFiles();
        // The add tile is always appended last, after any photo tiles.
        addAttachmentView("add_btn");
    }

    /**
     * Each row is tagged "xm", "sfzmhm" or "sjhm", and getItemValue finds rows by these tags; a
     * logged-in user's stored values are passed in place of the prompt strings.
     */
    private void addInfoFields() {
        infoContainer.addView(createItemView("姓名", UserManager.getInstance().isLoggedOut() ? "请输入姓名" : UserManager.getInstance().getUser().xm, null, ECHILD.EDITTEXT, true, false, false, null, "xm"));
        infoContainer.addView(createItemView("身份证号码", UserManager.getInstance().isLoggedOut() ? "请输入身份证号码" : UserManager.getInstance().getUser().sfzmhm, null, ECHILD.EDITTEXT, true, false, false, null, "sfzmhm"));
        infoContainer.addView(createItemView("手机号码", UserManager.getInstance().isLoggedOut() ? "请输入电话" : UserManager.getInstance().getUser().sjhm, null, ECHILD.EDITTEXT, true, false, false, null, "sjhm"));
    }

    /**
     * Finds the row whose tag matches, then reads the prompt TextView's tag to learn which ECHILD
     * kind of input the row holds. Returns null only when there are no rows, and "" when no row
     * matches or the kind is not handled. A radio group yields "1" for the yes button and "0"
     * otherwise.
     */
    public String getItemValue(String tag) {
        if (infoContainer.getChildCount() <= 0) {
            return null;
        }
        for (int i = 0; i < infoContainer.getChildCount(); i++) {
            View childView = infoContainer.getChildAt(i);
            TextView tagView = (TextView) childView.findViewById(R.id.jwt_tongyong_item_tishi);
            if (childView.getTag().equals(tag)) {
                if (tagView.getTag().equals(ECHILD.ARROW)) {
                    return "";
                } else if (tagView.getTag().equals(ECHILD.TEXTVIEW)) {
                    TextView text = (TextView) childView.findViewById(R.id.jwt_tongyong_item_show_text);
                    return !TextUtils.isEmpty(text.getText()) ? text.getText().toString() : "";
                } else if (tagView.getTag().equals(ECHILD.EDITTEXT)) {
                    EditText text = (EditText) childView.findViewById(R.id.jwt_tongyong_item_input);
                    return !TextUtils.isEmpty(text.getText()) ? text.getText().toString() : "";
                } else if (tagView.getTag().equals(ECHILD.SPINNER)) {
                    Spinner spinner = (Spinner) childView.findViewById(R.id.jwt_tongyong_item_spinner);
                    TitledItem titledItem = (TitledItem) spinner.getSelectedItem();
                    // A spinner row returns the selected item's value, not the title that is
                    // shown.
                    return titledItem.value;
                } else if (tagView.getTag().equals(ECHILD.NULLITEM)) {
                    return "";
                } else if (tagView.getTag().equals(ECHILD.RADIOGROUP)) {
                    RadioGroup radioGroup = (RadioGroup) childView.findViewById(R.id.jwt_tongyong_item_radiogroup);
                    return radioGroup.getCheckedRadioButtonId() == R.id.jwt_tongyong_item_radiogroup_yes ? "1" : "0";
                }
            }
        }
        return "";
    }

    /**
     * Removes both the leftover zip and the whole temp directory, so a new session starts with no
     * stale photos.
     */
    public void clearTempFiles() {
        String dirPath = tempDir;
        File zipFile = new File(tempDir + ".zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        AppDataManager.deleteRecursive(dirPath);
    }

    /**
     * Adds one tile for a photo path, or the add tile for the sentinel "add_btn". The loop returns
     * early for any path that already has a tile, which lets onPhotoAdded call this for every path
     * without creating duplicates.
     */
    public void addAttachmentView(final String imagePath) {
        for (int childIndex = 0; childIndex < attachmentContainer.getChildCount(); childIndex++) {
            View childView = attachmentContainer.getChildAt(childIndex);
            if (childView.getTag().equals(imagePath)) {
                return;
            }
        }

        View itemView = inflater.inflate(R.layout.daily_add_fujian_child_item, null);

        final ImageView thumbnail = (ImageView) itemView.findViewById(R.id.fujian_select_show_image);
        ImageView deleteButton = (ImageView) itemView.findViewById(R.id.fujian_select_show_layout);
        TextView fileSizeText = (TextView) itemView.findViewById(R.id.fujian_select_show_image_name);
        // The overlay stays hidden for the add tile and is shown only for real photos.
        thumbnail.setVisibility(View.GONE);

        itemView.setTag(imagePath);

        if (imagePath.equals("add_btn")) {
            deleteButton.setBackgroundResource(R.drawable.add_zp_new_btn);
            thumbnail.setVisibility(View.GONE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit is checked against photoPaths, so deleting a photo frees a slot
                    // again.
                    if (photoPaths.size() >= 5) {
                        showToast("只能上传五张照片");
                        return;
                    }
                    showPhotoPopup("zp_" + photoCounter + ".jpg");
                }
            });
        } else {
            // If decoding fails, the tile shows no image or size, and tapping it shows a
            // preview-failure toast.
            final Bitmap bitmap = BitmapUtil.loadBitmap(imagePath);

            if (null != bitmap) {
                deleteButton.setImageBitmap(bitmap);
                long fileSize = new File(imagePath).length();
                // The size label uses bytes, kilobytes or megabytes; for example, 500 bytes shows
                // "500B" and 2048 bytes shows "2K".
                if (fileSize > 0) {
                    if (fileSize < 1024) {
                        fileSizeText.setText(fileSize + "B");
                    } else if (fileSize > 1024 && fileSize < 1024 * 1024) {
                        fileSizeText.setText(fileSize / 1024 + "K");
                    } else if (fileSize > 1024 * 1024) {
                        fileSizeText.setText(decimalFormat.format(fileSize / (1024 * 1024f)) + "M");
                    }
                }
            }

            thumbnail.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != bitmap) {
                        // The preview gets a copy of every current photo path plus the tapped
                        // file's name, so it can open on that photo.
                        Intent previewIntent = new Intent(QuanMinGZUI.this, TouchImageActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<String> list = new ArrayList<String>();
                        for (String path : photoPaths) {
                            list.add(path);
                        }
                        String currentName = new File(imagePath).getName();
                        bundle.putString("current_name", currentName);
                        bundle.putStringArrayList("list", list);
                        bundle.putBoolean("gone_visible", true);
                        previewIntent.putExtras(bundle);
                        startActivity(previewIntent);
                    } else {
                        showToast("预览失败");
                    }
                }
            });
        }

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay on the add tile does nothing; only photo tiles can be deleted.
                if (imagePath.equals("add_btn")) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(QuanMinGZUI.this);
                builder.setTitle("提示");
                builder.setMessage("确认删除该照片吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming removes the path from the list, deletes the file from disk
                        // and removes the tile with the matching tag, so the file cannot be zipped
                        // later.
                        photoPaths.remove(imagePath);
                        File photoFile = new File(imagePath);
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }

                        for (int index = 0; index < attachmentContainer.getChildCount(); index++) {
                            View childView = attachmentContainer.getChildAt(index);
                            if (childView.getTag().equals(imagePath)) {
                                attachmentContainer.removeView(childView);
                                break;
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog alertDialog = builder.create();
                // The dialog can only be closed with its buttons, not with back or an outside tap.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });

        thumbnail.setLayoutParams(thumbnailParams);
        deleteButton.setLayoutParams(addButtonParams);
        // Appended at the current end, so tiles keep the order in which they were added.
        attachmentContainer.addView(itemView, attachmentContainer.getChildCount());
    }

    // 显示拍照选择弹窗
    private void showPhotoPopup(final String fileName) {
        // Stored first because the activity results later rebuild the target path from this field.
        photoFileName = fileName;
        File dirFile = new File(tempDir);
        if (!dirFile.exists()) {
            // If the directory cannot be created, no popup appears and nothing is shown to the
            // user.
            if (!dirFile.mkdirs()) {
                return;
            }
        }

        photoPopup = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                switch (v.getId()) {
                    case R.id.btn_pick_photo:
                        CommonUtils.openImagePicker(QuanMinGZUI.this, tempDir + "/" + photoFileName);
                        break;
                    case R.id.btn_take_photo:
                        // Request code 8 is the one onActivityResult handles as a camera result.
                        FinalCameraUi.start(QuanMinGZUI.this, tempDir + "/" + photoFileName, 8);
                        break;
                }
            }
        }, true);

        // The arguments are View.GONE (8) for the first button and View.VISIBLE (0) for the rest.
        photoPopup.setButtonsVisibility(8, 0, 0, 0);
        photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 with RESULT_OK (-1) is handled as a gallery pick: the first picked path
        // is cropped into the temp file named by photoFileName.
        if (requestCode == 2 && resultCode == -1) {
            if (Matisse.obtainPathResult(data) == null) {
                return;
            }
            CropUi.startCrop(this, Matisse.obtainPathResult(data).get(0), tempDir + "/" + photoFileName, 9);
        } else if (requestCode == 8 && resultCode == 1) {
            String sourcePath = tempDir + "/" + photoFileName;
            CropUi.startCrop(this, sourcePath, sourcePath, 9);
        } else if (requestCode == 9 && resultCode == 4) {
            onPhotoAdded();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the add tile to the end after recording the new photo. It removes the add tile,
     * appends the new path, bumps the counter, rebuilds any missing tiles in list order, and then
     * re-adds the add tile.
     */
    public void onPhotoAdded() {
        for (String path : photoPaths) {
            if (path.equals("add_btn")) {
                photoPaths.remove("add_btn");
                // The break stops the for-each right after the removal, so the loop does not
                // continue over a list it has just changed.
                break;
            }
        }

        for (int index = 0; index < attachmentContainer.getChildCount(); index++) {
            View childView = attachmentContainer.getChildAt(index);
            if (childView.getTag().equals("add_btn")) {
                attachmentContainer.removeView(childView);
                break;
            }
        }

        photoPaths.add(tempDir + "/" + photoFileName);
        photoCounter++;
        // Existing photos are skipped by the duplicate check in addAttachmentView, so only the new
        // photo gets a tile.
        for (String path : photoPaths) {
            addAttachmentView(path);
        }
        addAttachmentView("add_btn");
    }

    /**
     * Returns 0 when there are no photos, when the directory is missing or when zipping throws,
     * and -1 when the zip exceeds 30 MB (31,457,280 bytes). The caller stops only on -1, so a
     * result of 0 still submits, with a file_length of 0.
     */
    public long getZipSize() {
        if (photoPaths == null || photoPaths.size() <= 0) {
            return 0;
        }

        File dirFile = new File(tempDir);
        if (!(dirFile.exists() && dirFile.isDirectory())) {
            showToast("路径错误");
            return 0;
        }
        try {
            // Only the files listed in photoPaths are zipped, so other files left in tempDir are
            // not uploaded.
            ZipUtils.zipFiles(photoPaths, tempDir + ".zip");
            File zipFile = new File(tempDir + ".zip");
            if (zipFile.length() > 30 * 1024 * 1024) {
                showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                return -1;
            }
            return zipFile.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Checks the fields in order, showing the first problem as a toast, and then zips and sends.
     * The phone check rejects only values shorter than 11 characters.
     */
    public void submitGongZhi(View view) {
        String userName = getItemValue("xm");
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入您的姓名");
            return;
        }
        String idCard = getItemValue("sfzmhm");
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入正确的身份证号码");
            return;
        } else if (!IdCardUtils.isValidIdCard(idCard)) {
            showToast("请输入正确的身份证号码");
            return;
        }
        String phone = getItemValue("sjhm");
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            showToast("请输入正确的11位手机号码");
            return;
        }
        if (TextUtils.isEmpty(feedbackEdit.getText())) {
            showToast("请输入您的意见或建议");
            return;
        }

        // Zipping happens here, before the loading indicator, so an oversize zip stops the submit
        // without any request.
        final long zipSize = getZipSize();
        if (zipSize < 0) {
            return;
        }

        showLoading();

        // The zip path passed after the callback is the archive that getZipSize just wrote.
        handleResponse(new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                // The fields are read again when the request is built; any exception produces a
                // null request instead of propagating.
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_all_weifa");
                    params.put("xm", getItemValue("xm"));
                    params.put("sfzmhm", getItemValue("sfzmhm"));
                    params.put("sjhm", getItemValue("sjhm"));
                    params.put("glbm", ((TitledItem) regionSpinner.getSelectedItem()).value);
                    params.put("detail", feedbackEdit.getText().toString());
                    params.put("file_length", zipSize);
                    // The same op type, 2015, is also returned by getOpType below.
                    params.put("op_type", 2015);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return QuanMinGZUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + response);
                hideLoading();
                // Only a non-null response with result 0 counts as success; otherwise the server
                // message or the default text is shown, and the form stays open for another try.
                if (response == null || response.optInt("result") != 0) {
                    showToast(getMessageOrDefault("提交失败，请稍后重试"));
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(QuanMinGZUI.this);
                builder.setTitle("提示");
                builder.setMessage("您提交的信息将会有专人处理，感谢您对交通管理工作的支持！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Acknowledging the success dialog closes the activity.
                        finish();
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

            @Override
            public int getOpType() {
                return 2015;
            }

        }, tempDir + ".zip");
    }

    /**
     * No extra data loading is needed, so the hook is left empty.
     */
    @Override
    public void initDataHook() {
    }
}
