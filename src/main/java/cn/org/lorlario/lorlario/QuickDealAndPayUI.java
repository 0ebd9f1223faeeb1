/*
 * Runs a quick accident-report form in which two phone numbers and four fixed photo slots must be
 * filled before the submit button unlocks. Tapping a slot opens a popup to shoot or preview
 * photos. The shot file is named after the slot and passes through onActivityResult until addPhoto
 * records it. All photos share one timestamped temp folder, which uploadEvidence zips and sends
 * with both phone numbers and each photo's name and type. On success, the record id and both
 * numbers go to the callback stored by bindCallback.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.ClickImageSelectView;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself in CaseData's static listener fields, and also handles results passed in
 * through forwardActivityResult.
 */
public class QuickDealAndPayUI extends BaseActivity implements CaseData.ImageSelectListener, CaseData.ResultListener {

    private Button submitButton;
    private LinearLayout imageContainer;
    private EditText mineInput;
    private EditText yourInput;
    private RelativeLayout mineLayout;
    private RelativeLayout yourLayout;
    private PhotoPopupWindow photoMenu;
    /**
     * Tag file name of the slot last opened; every later photo result reads and writes tempDir
     * plus this name.
     */
    private String fileName;
    /**
     * Type code, 100 to 103, of the slot last opened; it is stored in that photo's upload entry.
     */
    private int fileType;
    private YuyueShenChe_1.SubmitListener submitCallback;
    /**
     * Sent as "type" in the upload request; bindCallback sets it to 0.
     */
    private int type;
    /**
     * Starts as the shared temp root ending in a slash, so the timestamp can be appended directly;
     * after the first photo menu it names this activity's own folder.
     */
    private String tempDir;
    private String timeDirName;
    /**
     * Paths handed to the preview screen; one entry is added per recorded photo, so retaking a
     * slot adds its path a second time.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private boolean singleMode = true;
    /**
     * Upload metadata keyed by slot file name, so a retaken slot replaces its entry instead of
     * adding one.
     */
    private HashMap<String, JSONObject> mediaInfoMap = new HashMap<String, JSONObject>();

    /**
     * Creates the app folders and computes the temp root when the object is built, before onCreate
     * runs.
     */
    public QuickDealAndPayUI() {
        AppDataManager.getInstance().createAppDirs();
        tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_deal_and_pay_ui);
        initViews();
        setupImageViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning false without calling the superclass reports every key as unhandled and skips
        // the Activity's own key handling.
        return false;
    }

    private void initViews() {
        imageContainer = (LinearLayout) findViewById(R.id.quick_image_parent_container);
        mineInput = (EditText) findViewById(R.id.lianxidianhua_input_mine);
        yourInput = (EditText) findViewById(R.id.lianxidianhua_input_your);
        mineLayout = (RelativeLayout) findViewById(R.id.lianxidianhua_mine_layout);
        yourLayout = (RelativeLayout) findViewById(R.id.lianxidianhua_your_layout);

        submitButton = (Button) findViewById(R.id.tijiao_btn);
        // The button starts disabled; updateSubmitState is the only place that enables it.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请完成信息");

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        mineInput.addTextChangedListener(watcher);
        yourInput.addTextChangedListener(watcher);
        CaseData.imageSelectListener = this;
        CaseData.resultListener = this;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuickDealAndPayUI.this);
                builder.setTitle("提示");
                builder.setMessage("请确保照片真实性，提供虚假信息后果自负");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The upload starts only after the user confirms the authenticity warning;
                        // cancelling just closes the dialog.
                        uploadEvidence();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Runs on every text change and after each photo loads. The checks run in order and the first
     * failure sets the button text, so a short own number is reported even when the other number
     * and the photos are missing too.
     */
    private void updateSubmitState() {
        // A number passes only with at least 11 characters after trimming the ends; "138 0013 800"
        // keeps its inner spaces, counts 12 and passes, while "1380013800" counts 10 and fails.
        if (TextUtils.isEmpty(mineInput.getText()) || mineInput.getText().toString().trim().length() < 11) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请正确填写自己的联系电话");
            return;
        }

        if (TextUtils.isEmpty(yourInput.getText()) || yourInput.getText().toString().trim().length() < 11) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请正确填写对方的联系电话");
            return;
        }
        boolean complete = allImagesTaken();
        if (!complete) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请上传事故照片");
            return;
        }
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.btn_blue);
        submitButton.setText("提交");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each child is cast to ClickImageSelectView, so the container must hold only slots; an empty
     * container counts as incomplete.
     */
    private boolean allImagesTaken() {
        if (imageContainer.getChildCount() > 0) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                ClickImageSelectView childAt = (ClickImageSelectView) imageContainer.getChildAt(i);
                if (childAt.isImageMissing()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mineInput.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Rebuilds the four slots from scratch and clears the preview list. Each slot passes its file
     * name and a type code from 100 to 103 to showPhotoMenu; zp3.jpg, for example, is shot to
     * tempDir/zp3.jpg and recorded with type 102.
     */
    private void setupImageViews() {
        imagePaths.clear();
        imageContainer.removeAllViews();
        imageContainer.addView(new ClickImageSelectView(QuickDealAndPayUI.this).setTitle("车辆侧前方拍摄全景照片(含车牌,道路标线)").setTagText("zp1.jpg").setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoMenu("zp1.jpg", 100);
            }
        }));
        imageContainer.addView(new ClickImageSelectView(QuickDealAndPayUI.this).setTitle("车辆侧后方拍摄全景照片(含车牌,道路标线)").setTagText("zp2.jpg").setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoMenu("zp2.jpg", 101);
            }
        }));
        imageContainer.addView(new ClickImageSelectView(QuickDealAndPayUI.this).setTitle("拍摄车辆碰撞部位照片(1)").setTagText("zp3.jpg").setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoMenu("zp3.jpg", 102);
            }
        }));
        imageContainer.addView(new ClickImageSelectView(QuickDealAndPayUI.this).setTitle("拍摄车辆碰撞部位照片(2)").setTagText("zp4.jpg").setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoMenu("zp4.jpg", 103);
            }
        }));
    }


    /**
     * Remembers the tapped slot so later results know which file to handle, hides the keyboard,
     * then opens the popup at the bottom of the main layout.
     */
    private void showPhotoMenu(String tag, int type) {
        hideKeyboard(QuickDealAndPayUI.this);
        fileName = tag;
        this.fileType = type;
        // The timestamped folder is made once per activity. For example, root "/sd" and time
        // 1700000000000 give files "/sd/lorlario/temp/1700000000000/zp1.jpg" and the archive
        // "/sd/lorlario/temp/1700000000000.zip".
        if (TextUtils.isEmpty(timeDirName)) {
            timeDirName = System.currentTimeMillis() + "";
            tempDir += timeDirName;
            File file = new File(tempDir);
            if (!file.exists()) {
                boolean mkdir = file.mkdirs();
                // If the folder can't be created, the popup is not shown.
                if (!mkdir) {
                    return;
                }
            }
        }
        photoMenu = new PhotoPopupWindow(QuickDealAndPayUI.this, new View.OnClickListener() {
            public void onClick(View v) {
                photoMenu.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // The camera is given the slot's file path inside this activity's folder.
                        FinalCameraUi.start(QuickDealAndPayUI.this, tempDir + "/" + fileName, 1);
                        break;
                    case R.id.yulan_photo:
                        // The preview shows every recorded path, not just the current slot's; with
                        // none recorded, a toast appears instead.
                        if (imagePaths != null && imagePaths.size() > 0) {
                            Intent intent = new Intent(QuickDealAndPayUI.this, TouchImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("list", imagePaths);
                            bundle.putBoolean("gone_visible", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(QuickDealAndPayUI.this, "当前没有任何图片", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        }, true);

        // The arguments are Android visibility codes: 8 is GONE and 0 is VISIBLE.
        photoMenu.setButtonsVisibility(8, 0, 8, 0);
        photoMenu.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Every branch works on the same file, tempDir plus fileName, so results must belong to the
     * slot last opened. Only code 7 with result 7 records the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "check this data---is : " + requestCode + "   result : " + resultCode + "  data : " + data);

        // A gallery pick is cropped from its own location into the slot's file; a result without
        // data is ignored.
        if (requestCode == 2) {
            // 图库
            if (data != null && data.getData() != null) {
                String fileStr = getImagePath(data.getData());
                CropUi.startCrop(this, fileStr, tempDir + "/" + fileName);
            }
        } else if (requestCode == 1 && resultCode == 1) {
            //拍照
            String file = tempDir + "/" + fileName;
            // Camera output is already in the slot's file, so the crop's source and target are the
            // same path.
            CropUi.startCrop(this, file, file);
        } else if (requestCode == 4 && resultCode == 4) {
            // 添加水印
            WaterPhotoActivity.start(this, 0, tempDir + "/" + fileName);
        } else if (requestCode == 7 && resultCode == 7) {
            // 加水印成功后返回的intent
            addPhoto();
        }
    }

    /**
     * Returns the slot whose view tag equals the given name, or null if none matches or the
     * container is empty.
     */
    private ClickImageSelectView findImageView(String tag) {
        if (imageContainer.getChildCount() > 0) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                ClickImageSelectView childAt = (ClickImageSelectView) imageContainer.getChildAt(i);
                Object tag1 = childAt.getTag();
                if (tag1.equals(tag)) {
                    return childAt;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Records the photo for the slot last opened: its path for preview, its name and type for
     * upload, and the image shown in the slot. Returns false and records nothing if no slot
     * matches fileName.
     */
    public boolean addPhoto() {
        if (imageContainer.getChildCount() > 0) {
            ClickImageSelectView clickImageSelectView = findImageView(fileName);
            if (clickImageSelectView != null) {
                imagePaths.add(tempDir + "/" + fileName);
                try {
                    JSONObject mediaInfo = new JSONObject();
                    mediaInfo.put("fileName", fileName);
                    mediaInfo.put("fileType", fileType);
                    mediaInfoMap.put(fileName, mediaInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The submit state is rechecked only once the image has loaded, because
                // allImagesTaken reads each slot's image state.
                clickImageSelectView.setImage(tempDir + "/" + fileName, new ClickImageSelectView.LoadCallback() {
                    @Override
                    public void onLoaded() {
                        updateSubmitState();
                    }
                });
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Zips the files of this activity's folder into a sibling archive named tempDir plus ".zip"
     * and returns its size in bytes. Returns 0 if the folder is missing or zipping throws.
     */
    private long zipTempDir() {
        File dirfile = new File(tempDir);
        if (dirfile.exists() && dirfile.isDirectory()) {
            try {
                ZipUtils.zipFiles(dirfile.listFiles(), tempDir + ".zip");
                return new File(tempDir + ".zip").length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private void uploadEvidence() {
        showProgressDialog("上传中，请稍候...");
        // The archive is built before the request so its length can fill file_length; the same
        // archive path is handed to handleResponse.
        final long length = zipTempDir();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 2008;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 2008);
                    params.put("task_id", "upload_new_quick_pay");
                    JSONArray dsrJson = new JSONArray();
                    // Both parties go into dsrJson, own number first and the other party's second;
                    // the own number is also sent on its own as lxdh.
                    dsrJson.put(new JSONObject().put("lxdh", mineInput.getText().toString().trim()));
                    dsrJson.put(new JSONObject().put("lxdh", yourInput.getText().toString().trim()));
                    params.put("dsrJson", dsrJson);
                    params.put("lxdh", mineInput.getText().toString().trim());
                    params.put("file_length", length);
                    params.put("type", type);
                    JSONArray mediaJson = new JSONArray();
                    // HashMap iteration has no fixed order, so the photo entries may not follow
                    // slot order.
                    Iterator<Map.Entry<String, JSONObject>> it = mediaInfoMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, JSONObject> entry = it.next();
                        mediaJson.put(entry.getValue());
                    }
                    params.put("mediaJson", mediaJson);
                    params.put("id", "");
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If building the request throws, the superclass default request is sent instead.
                return super.createRequest();
            }

            @Override
            public String getTag() {
                return QuickDealAndPayUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                if (jsonObject != null) {
                    // Result 0 means success, and the reply's id becomes the record id. Any other
                    // result, or a null reply, shows a toast from getMessageOrDefault with a
                    // default text.
                    if (jsonObject.optInt("result") == 0) {
                        // 提交成功
                        final String recordId = jsonObject.optString("id");
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuickDealAndPayUI.this);
                        builder.setTitle("提示")
                                .setMessage("现场证据已保存并提交保险公司和交警部门，请将车辆移至不妨碍交通的地方进行后续处理，否则将被处以200元罚款。")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // submitCallback is the one stored by bindCallback, and it
                                        // is called only from this button.
                                        submitCallback.submit(recordId, mineInput.getText().toString().trim(), yourInput.getText().toString().trim());
                                    }
                                });
                        AlertDialog alert = builder.create();
                        // Touching outside can't close the dialog, but back still cancels it, and
                        // in that case the callback is not run.
                        alert.setCanceledOnTouchOutside(false);
                        alert.setCancelable(true);
                        alert.show();
                    } else {
                        // 提交失败
                        showToast(getMessageOrDefault("提交失败，请稍候重试"));
                    }
                } else {
                    // 提交失败
                    showToast(getMessageOrDefault("提交失败，请稍后重试"));
                }
            }
        }, tempDir + ".zip");
    }

    @Override
    public void initDataHook() {

    }

    @Override
    public void bindCallback(YuyueShenChe_1.SubmitListener callback, String... params) {
        this.submitCallback = callback;
        this.type = 0;
        this.singleMode = true;
        yourLayout.setVisibility(singleMode ? View.VISIBLE : View.GONE);
        mineLayout.setBackgroundResource(singleMode ? R.drawable.bg_input_top_normal : R.drawable.bg_input_full_normal);
        setupImageViews();
    }

    @Override
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets a host pass results in, handled exactly like this activity's own results.
        onActivityResult(requestCode, resultCode, data);
    }
}
