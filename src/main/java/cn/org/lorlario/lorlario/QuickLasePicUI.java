/*
 * Lets the user re-upload accident photos that a review rejected, for one record picked by phone
 * number and id. onCreate reads the intent extras and, when both are present, calls
 * queryCheckStatus (request 1089). That request fills quickFiles, and refreshPictures builds one
 * ClickImageSelectView per known photo type. A rejected photo opens the camera or gallery;
 * onActivityResult then steps through cropping and watermarking, and attachPhoto shows the new
 * image, lists its path and records its metadata in mediaJsonMap. uploadPhotos zips the
 * timestamped temp folder, sends request 2008 with that metadata, then clears the temp files and
 * queries the status again.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.QuickCheckModel;
import cn.org.lorlario.lorlario.model.QuickFile;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.ClickImageSelectView;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickLasePicUI extends BaseActivity implements CaseData.ResultListener {

    /**
     * Base directory for photo work: the shared "lorlario/temp/" path until showPhotoSourceDialog
     * first appends tempFolderId. The zip is always written to tempDir plus ".zip".
     */
    private String tempDir;
    private LinearLayout imageContainer;
    private PhotoPopupWindow pop;
    /**
     * The file name of the photo being replaced, such as "zp1.jpg", and its type code, stored by
     * showPhotoSourceDialog and read by attachPhoto when the edited image comes back.
     */
    private String currentFileName;
    private int fileType;
    /**
     * Paths of replaced photos, used for preview and as the gate for uploadPhotos; refreshPictures
     * empties it.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Upload metadata keyed by file name, so replacing the same photo twice keeps one entry.
     */
    private HashMap<String, JSONObject> mediaJsonMap;
    /**
     * Timestamp folder name, empty until the first photo dialog; once set it is never reset, so
     * later uploads reuse the same folder.
     */
    private String tempFolderId;
    private String phoneNumber;
    private Button checkButton;
    private Button submitButton;
    private List<QuickFile> quickFiles;
    /**
     * True only when refreshPictures found no photo with status -1 or 0; the submit button then
     * confirms instead of uploading.
     */
    private boolean allChecked;
    private View titleView;
    private boolean isViewOnly;
    private YuyueShenChe_1.SubmitListener resultCallback;
    private String recordId;
    private QuickCheckModel checkModel;
    private String otherPhoneNumber;
    private int checkType;

    /**
     * Builds the app directories before any view exists, so tempDir's parent is in place when the
     * first photo is saved.
     */
    public QuickLasePicUI() {
        AppDataManager.getInstance().createAppDirs();
        tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp/";
        selectedPaths = new ArrayList<String>();
        quickFiles = new ArrayList<QuickFile>();
        mediaJsonMap = new HashMap<String, JSONObject>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qucik_last_pic_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = findViewById(R.id.quick_last_pic_title);

        imageContainer = (LinearLayout)findViewById(R.id.quick_image_parent_container);
        submitButton = (Button) findViewById(R.id.tijiao_btn);

        checkButton = (Button) findViewById(R.id.tijiao_btn_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryCheckStatus();
            }
        });


        // With every photo approved, the button either reports "pass" through resultCallback
        // (view-only mode with a callback) or closes the screen. Otherwise the user must confirm
        // the authenticity warning before uploadPhotos runs.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allChecked) {
                    if (isViewOnly && resultCallback != null) {
                        resultCallback.submit("pass");
                    } else {
                        finish();
                    }
                } else {
                    AlertDialog.Builder build = new AlertDialog.Builder(QuickLasePicUI.this);
                    build.setTitle("提示");
                    build.setMessage("请确保照片真实性，提供虚假信息后果自负");
                    build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            uploadPhotos();
                        }
                    });
                    build.create().show();
                }
            }
        });

        // The status query runs only when both the phone number and the record id arrived;
        // otherwise the list stays empty and nothing is shown.
        isViewOnly = getIntent().getBooleanExtra("is_view", false);
        phoneNumber = getIntent().getStringExtra("dianhua");
        recordId = getIntent().getStringExtra("id");
        checkModel = (QuickCheckModel) getIntent().getSerializableExtra("what_model");
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(recordId)) {
            checkType = getIntent().getIntExtra("type", 0);
            headTitleView.setText("事故照片补传");
            queryCheckStatus();
        }
        titleView.setVisibility(isViewOnly ? View.GONE : View.VISIBLE);
        // This static hook routes the host's activity results to this activity;
        // forwardActivityResult passes them into onActivityResult.
        CaseData.resultListener = this;
        // At this point tempFolderId is still empty, so tempDir is the shared "lorlario/temp/"
        // directory, and the whole of it is deleted along with "lorlario/temp/.zip".
        cleanTempFiles();
    }

    /**
     * Asks the server for the review state of every photo tied to phoneNumber. The reply is
     * filtered down to this record before the views are rebuilt.
     */
    private void queryCheckStatus() {
        showLoading("查询中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1089;
            }

            @Override
            public JSONObject createRequest() {
                RequestParams taskParams = null;
                try {
                    taskParams = new RequestParams();
                    taskParams.put("op_type", 1089);
                    taskParams.put("task_id", "check_new_quick");
                    taskParams.put("lxdh", phoneNumber);
                    taskParams.put("time", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    taskParams = null;
                }
                return taskParams;
            }

            @Override
            public String getTag() {
                return QuickLasePicUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                if (jsonObject != null) {
                    // Success needs all three: result 0, a data array, and status 0.
                    if (jsonObject.optInt("result") == 0 && jsonObject.optJSONArray("data") != null &&
                            jsonObject.optInt("status") == 0) {
                        List<QuickFile> files = QuickFile.jsonToModel(jsonObject);

                        if (files != null && files.size() > 0) {
                            quickFiles.clear();
                            for (QuickFile quickFile : files) {
                                // Keeps only entries whose ID matches recordId and whose type is
                                // below 200, e.g. type 101 is kept and type 201 is dropped. If
                                // nothing matches, quickFiles ends empty and refreshPictures
                                // returns without changing the current views.
                                if (quickFile.ID.equals(recordId) && quickFile.fileStype < 200) {
                                    quickFiles.add(quickFile);
                                }
                            }
                            files.clear();
                            refreshPictures();
                        } else {
                            showToast((jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))) ?
                                                    jsonObject.optString("msg") : "没有获取到文件，请稍后重试");
                        }
                    } else {
                        showToast((jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))) ?
                                            jsonObject.optString("msg") : "查询状态失败，请稍后重试");
                    }
                } else {
                    // jsonObject is null in this branch, so the default text is always what gets
                    // shown.
                    showToast((jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))) ?
                                        jsonObject.optString("msg") : "查询状态失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Adds one photo row whose title joins the description with the review state: -1 rejected, 0
     * under review, any other value approved. Only a rejected photo opens the source dialog when
     * clicked. Status 1 and 0 show a toast, and any other value does nothing, even though its
     * title reads approved.
     */
    private void addImageView(final QuickFile file, final String fileName, String fileDesc) {
        ClickImageSelectView imageSelectView = new ClickImageSelectView(this)
                .setTitle(fileDesc + (file.fileStatus == -1 ? "审核不通过，请点击修改" : file.fileStatus == 0 ? "审核中" : "审核通过"))
                .setTagText(fileName)
                .loadImage(file.fileURL, file.fileName, file.fileStatus)
                .setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // fileName becomes currentFileName in showPhotoSourceDialog, and
                        // findImageView later matches it against each view's tag.
                        if (file.fileStatus == -1) {
                            showPhotoSourceDialog(fileName, file.fileStype);
                        } else if (file.fileStatus == 0) {
                            showToast("审核中，请稍等");
                        } else if (file.fileStatus == 1){
                            showToast("审核通过，无需修改");
                        }
                    }
                });
        imageContainer.addView(imageSelectView);
    }

    /**
     * Rebuilds every photo row from quickFiles and recomputes allChecked and the button states.
     * Returns early on an empty list, so the old rows stay on screen.
     */
    private void refreshPictures () {
        if (quickFiles == null || quickFiles.size() <= 0) {
            return;
        }
        // Paths picked before this rebuild are forgotten; mediaJsonMap is not touched here.
        selectedPaths.clear();
        imageContainer.removeAllViews();
        allChecked = true;
        for (int i = 0; i < quickFiles.size(); i++) {
            QuickFile quickFile = quickFiles.get(i);
            if (quickFile == null) {
                continue;
            }
            // A photo that is rejected or still under review blocks the approved state. This
            // counts even for types outside 100–103, which get no row.
            if (quickFile.fileStatus == -1 || quickFile.fileStatus == 0) {
                allChecked = false;
            }
            // Types 100 to 103 map to zp1.jpg to zp4.jpg. These names are also the files written
            // into the temp folder and the keys of mediaJsonMap.
            switch (quickFile.fileStype) {
                case 100:
                    addImageView(quickFile, "zp1.jpg", "车辆侧前方拍摄全景照片（含车牌，道路标线）");
                    break;
                case 101:
                    addImageView(quickFile, "zp2.jpg", "车辆侧后方拍摄全景照片（含车牌，道路标线）");
                    break;
                case 102:
                    addImageView(quickFile, "zp3.jpg", "拍摄车辆碰撞部位照片(1)");
                    break;
                case 103:
                    addImageView(quickFile, "zp4.jpg", "拍摄车辆碰撞部位照片(2)");
                    break;
            }
        }
        // Everything is approved, so checking again is disabled and the submit button becomes a
        // plain confirm.
        if (allChecked) {
            checkButton.setEnabled(false);
            checkButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText("确定");
        } else {
            updateSubmitButton();
        }
    }

    /**
     * Saves the target name and type for the result chain and makes sure the timestamp folder
     * exists before opening the popup. If mkdirs fails, the popup is not shown.
     */
    private void showPhotoSourceDialog(String fileName, int fileType) {
        currentFileName = fileName;
        this.fileType = fileType;
        if (TextUtils.isEmpty(tempFolderId)) {
            tempFolderId = "" + System.currentTimeMillis();
            // The first call appends the timestamp folder to tempDir, e.g. "root/lorlario/temp/"
            // becomes "root/lorlario/temp/1234". Photos then go to "root/lorlario/temp/1234/zp1.jpg"
            // and the zip to "root/lorlario/temp/1234.zip". Because tempFolderId stays set, later
            // calls reuse this path and skip the mkdirs step.
            tempDir += tempFolderId;
            File fold = new File(tempDir);
            if (!fold.exists()) {
                if (!fold.mkdirs()) return;
            }
        }
        pop = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview shows every replaced photo so far; taking a photo writes straight to
                // tempDir/currentFileName; picking one goes through the gallery with request code
                // 2.
                pop.dismiss();
                switch (v.getId()) {
                    case R.id.yulan_photo:
                        if (selectedPaths != null && selectedPaths.size() > 0) {
                            Intent intent = new Intent(QuickLasePicUI.this,
                                                       TouchImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("list", selectedPaths);
                            bundle.putBoolean("gone_visible", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(QuickLasePicUI.this, "当前没有任何图片", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btn_take_photo:
                        FinalCameraUi.start(QuickLasePicUI.this,
                                             tempDir + "/" + currentFileName, 1);
                        break;
                    case R.id.btn_pick_photo:
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 2);
                        break;
                }
            }
        }, true);
        // Arguments are visibility constants: 8 is View.GONE and 0 is View.VISIBLE.
        pop.setButtonsVisibility(8, 0, 8, 0);
        pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "check this data---is : " + requestCode + "   result : " + resultCode + "  data : " + data);
        // The gallery branch ignores resultCode and relies on data being non-null, so a pick that
        // returns no data is skipped.
        if (requestCode == 2) { // 选择相册
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = getImagePath(uri);
                CropUi.startCrop(this, path, tempDir + "/" + currentFileName);
            }
        } else if (requestCode == 1 && resultCode == 1) { // 相机
            String path = tempDir + "/" + currentFileName;
            CropUi.startCrop(this, path, path);
        } else if (requestCode == 4 && resultCode == 4) {
            String path = tempDir + "/" + currentFileName;
            WaterPhotoActivity.start(this, 0, path);
        } else if (requestCode == 7 && resultCode == 7) {
            attachPhoto();
        }
    }

    /**
     * Returns true only when at least one row exists and no row reports needsRevision. An empty
     * container returns false, so the submit button stays disabled.
     */
    private boolean allPhotosOk() {
        if (imageContainer.getChildCount() > 0) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                // The cast holds because only addImageView puts views into this container.
                ClickImageSelectView imageSelectView = (ClickImageSelectView) imageContainer.getChildAt(i);
                if (imageSelectView.needsRevision()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Used whenever approval is incomplete: enables submit once every rejected photo has been
     * replaced, otherwise asks for the missing ones.
     */
    private void updateSubmitButton () {
        if (!allPhotosOk()) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请补传需要修改的照片");
        } else {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText("提交");
        }
    }

    /**
     * Linear scan returning the first row whose tag equals the file name, or null when none does.
     */
    private ClickImageSelectView findImageView (String tag) {
        if (imageContainer.getChildCount() > 0) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                ClickImageSelectView imageSelectView = (ClickImageSelectView) imageContainer.getChildAt(i);
                if (imageSelectView.getTag ().equals(tag)) {
                    return imageSelectView;
                }
            }
        }
        return null;
    }

    /**
     * Shows the edited file in the row for currentFileName and records it for upload. Returns
     * false, recording nothing, when no such row exists. selectedPaths is a list, so replacing
     * zp1.jpg twice adds its path twice, while mediaJsonMap keeps one entry.
     */
    private boolean attachPhoto () {
        if (imageContainer.getChildCount() > 0) {
            ClickImageSelectView imageSelectView = findImageView (currentFileName);
            if (imageSelectView != null) {
                String filePath = tempDir + "/" + currentFileName;
                selectedPaths.add(filePath);
                try {
                    JSONObject jobject = new JSONObject();
                    jobject.put("fileName", currentFileName);
                    jobject.put("fileType", fileType);
                    mediaJsonMap.put(currentFileName, jobject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The button state is rechecked only after the image loads, so needsRevision
                // reflects the new image.
                imageSelectView.setImage(tempDir + "/" + currentFileName, new ClickImageSelectView.LoadCallback() {
                    @Override
                    public void onLoaded() {
                        updateSubmitButton();
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Zips every file in tempDir into tempDir plus ".zip" and returns the zip's size. It returns 0
     * when the folder is missing or zipping throws. Any file present in the folder is included,
     * not only those listed in selectedPaths.
     */
    private long zipTempFolder () {
        File file = new File(tempDir);
        long zipLength = 0;
        if (file.exists() && file.isDirectory()) {
            try {
                ZipUtils.zipFiles(file.listFiles(), tempDir + ".zip");
                zipLength = new File(tempDir + ".zip").length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return zipLength;
    }

    private void uploadPhotos() {

        if (selectedPaths != null && selectedPaths.size() > 0) {
            // A zero length means no usable archive, so the request is never sent.
            final long fileLength = zipTempFolder();
            if (fileLength <= 0) {
                Toast.makeText(this, "头像文件创建出错，请检查您的SD卡状态", Toast.LENGTH_SHORT)
                     .show();
                return;
            }
            showLoading("上传中，请稍候...");
            // Sends request 2008 with the zip path passed as the extra argument to handleResponse.
            // The payload carries the file length, the metadata of every replaced photo, and the
            // record's type and id.
            handleResponse(new ResponseCallback() {

                @Override
                public int getOpType() {
                    return 2008;
                }

                @Override
                public JSONObject createRequest() {
                    JSONObject taskParams = null;
                    try {
                        taskParams = new RequestParams();
                        taskParams.put("op_type", getOpType());
                        taskParams.put("task_id", "upload_new_quick_pay");

                        // Party list with this user's phone and otherPhoneNumber.
                        JSONArray dsrJson = new JSONArray();
                        dsrJson.put(new JSONObject()
                                            .put("lxdh", phoneNumber));
                        dsrJson.put(new JSONObject()
                                            .put("lxdh", otherPhoneNumber));
                        taskParams.put("dsrJson", dsrJson);
                        taskParams.put("lxdh", phoneNumber);
                        taskParams.put("file_length", fileLength);
                        JSONArray fileArray = new JSONArray();
                        // HashMap iteration order is not fixed, so mediaJson entries may come in
                        // any order.
                        for (Map.Entry<String, JSONObject> entry : mediaJsonMap.entrySet()) {
                            fileArray.put(entry.getValue());
                        }
                        taskParams.put("mediaJson", fileArray);
                        taskParams.put("type", checkType);
                        taskParams.put("id", recordId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building the JSON throws, the request falls back to whatever the base
                        // callback supplies.
                        taskParams = super.createRequest();
                    }
                    return taskParams;
                }

                @Override
                public String getTag() {
                    return QuickLasePicUI.this.getClass().getSimpleName();
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    hideLoading();
                    if (jsonObject != null) {
                        if (jsonObject.optInt("result") == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuickLasePicUI.this);
                            builder.setTitle("提示")
                                   .setMessage("您选择的照片补交成功，点击确定查看当前状态")
                                   .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.cancel();
                                           // Clears metadata, deletes the timestamp folder and its
                                           // zip, then recreates the empty folder so the next
                                           // photo can be written there. The new status query then
                                           // rebuilds the rows and empties selectedPaths.
                                           mediaJsonMap.clear();
                                           cleanTempFiles();
                                           new File(tempDir).mkdirs();
                                           queryCheckStatus();
                                       }
                                   });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            dialog.show();
                        } else {
                            showToast(getMessageOrDefault("提交失败，请稍候重试"));
                        }
                    } else {
                        showToast(getMessageOrDefault("提交失败，请稍后重试"));
                    }
                }
            }, tempDir + ".zip");
        } else {
            Toast.makeText(this, "当前没有任何图片", Toast.LENGTH_SHORT)
                 .show();
        }
    }

    /**
     * Deletes the zip and the folder at the current tempDir. That is the shared temp directory
     * before the first photo dialog, and the timestamp folder afterwards.
     */
    private void cleanTempFiles () {

        String zipPath = tempDir + ".zip";
        File file = new File(zipPath);
        // if zip file exists,try delete it;
        if (file.exists()) {
            file.delete();
        }
        // delete the folder in which save the photos;
        AppDataManager.deleteRecursive(tempDir);
    }

    @Override
    public void initDataHook() {

    }

    @Override
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        this.onActivityResult(requestCode, resultCode, data);
    }

}
