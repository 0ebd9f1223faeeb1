/*
 * Shows the first approved driving-licence record from CarCardManager, lets the user replace its
 * three photos, and uploads them as one zip. onCreate wires the buttons, wipes the temporary work
 * folder and its zip, then loads the records. Once a record arrives, cardInfo feeds the text, the
 * saved photos under dianziJZ and a follow-up request for the answer score. Tapping a photo stores
 * its target name in fileName, which the picker, camera and crop results all reuse. Upload zips
 * every file in the work folder, sends it, and on success copies the photos into dianziJZ so the
 * next load shows them.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;
import cn.org.lorlario.lorlario.view.QrCodeDialog;
import cn.lorlario.third.client.zxing.QrCodeEncoder;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyCardUI extends BaseActivity {

    private TextView idNumberText;  // 驾驶证身份证号
    private TextView infoText;      // 准驾车型
    private TextView statusText;    // 驾驶证档案状态
    private TextView detailsText;   // 其他
    private LinearLayout contentLayout; // 内容
    private TextView emptyText;         // 无数据
    private ImageView frontImage;       // 电子驾驶证照片
    private ImageView backImage;        // 电子驾驶证照片
    private ImageView barcodeImage;     // 电子驾驶证照片
    private Button uploadButton;        // 上传
    private Button qrButton;            // 二维码
    /**
     * Target file name of the photo being replaced, for example the sfzmhm value plus frontSuffix.
     * It is set by an image tap before the menu opens and read again when the picker, camera or
     * crop screen returns.
     */
    private String fileName;
    private MyCarAndCard cardInfo;
    /**
     * Copied from cardInfo.sfzmhm when the record loads, and passed as jszh to the answer screen.
     */
    private String licenseNo;
    /**
     * Folder for newly taken or picked photos in this session. The zip is written beside it at
     * workDir + ".zip", not inside it, so the folder's own file list never includes the archive.
     */
    private String workDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/weifaTemp";
    /**
     * Maps the keys "zhengben", "fuben" and "tiaoma" to the photo currently shown for each slot,
     * which is either a saved copy in dianziJZ or a new one in workDir. Insertion order fixes the
     * preview order, and putting an existing key again keeps its original position.
     */
    private LinkedHashMap<String, String> imagePaths = new LinkedHashMap<>();
    private final String frontSuffix = "_zhengben.jpg";
    private final String backSuffix = "_fuben.jpg";
    private final String barcodeSuffix = "_tiaoma.jpg";
    /**
     * Rebuilt on each menu request and kept in a field so its own click listener can dismiss it.
     */
    private PhotoPopupWindow photoDialog;

    @Override
    public void initDataHook() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_mycard_ui);
        bindHeadViews();
        headTitleView.setText("我的驾驶证");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        idNumberText = findViewById(R.id.card_item_jsz);
        infoText = findViewById(R.id.card_item_content);
        contentLayout = findViewById(R.id.card_item_jsz_layout);
        emptyText = findViewById(R.id.card_item_content_empty);
        statusText = findViewById(R.id.card_item_content_status);
        detailsText = findViewById(R.id.card_item_content_details);
        frontImage = findViewById(R.id.my_jiashizheng_zhengmian);
        backImage = findViewById(R.id.my_jiashizheng_fumian);
        barcodeImage = findViewById(R.id.my_jiashizheng_erweima);
        uploadButton = findViewById(R.id.my_jiashizheng_upload);
        qrButton = findViewById(R.id.shengcheng_dianzi_jiazhao_erweima);
        // The answer-for-points entry is hidden while AppConfig reports the locked state.
        findViewById(R.id.jsz_dati_jifen).setVisibility(AppConfig.getInstance().isLocked() ? View.GONE : View.VISIBLE);
        findViewById(R.id.jsz_dati_jifen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every action that needs the licence record refuses to run until loadCardInfo has
                // set cardInfo.
                if (cardInfo == null) {
                    showToast("请先成功获取驾驶证信息");
                    return;
                }
                // 答题
                Intent intent = new Intent(MyCardUI.this, AnsBeforeUI.class);
                // The answer screen receives a jdcSyr holding only the licence number and xm; the
                // plate number and plate type extras are sent as empty strings.
                jdcSyr driver = new jdcSyr();
                driver.jszh = licenseNo;
                driver.xm = cardInfo.xm;
                Bundle params = new Bundle();
                params.putSerializable("answer_model", driver);
                params.putSerializable("hphm_str", "");
                params.putSerializable("hpzl_str", "");
                intent.putExtras(params);
                startActivity(intent);
            }
        });
        frontImage.setOnClickListener(new View.OnClickListener() {  // 正本页
            @Override
            public void onClick(View view) {
                if (cardInfo == null) {
                    showToast("请先成功获取驾驶证信息");
                    return;
                }
                // With sfzmhm "A1", this slot's file name becomes "A1_zhengben.jpg".
                // showCroppedImage later matches on the suffix to decide which slot to update.
                fileName = cardInfo.sfzmhm + frontSuffix;
                showPhotoMenu();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {   // 副本页
            @Override
            public void onClick(View view) {
                if (cardInfo == null) {
                    showToast("请先成功获取驾驶证信息");
                    return;
                }
                fileName = cardInfo.sfzmhm + backSuffix;
                showPhotoMenu();
            }
        });
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardInfo == null) {
                    showToast("请先成功获取驾驶证信息");
                    return;
                }
                // Any name without the front or back suffix falls into the barcode branch of
                // showCroppedImage.
                fileName = cardInfo.sfzmhm + barcodeSuffix; // 条形码页
                showPhotoMenu();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload(); // 上传
            }
        });
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a JSON object from the record's erweimaContent and the current time. It
                // is appended as the raw json query parameter of qrCodeUrl, and the resulting text
                // is encoded as a 500-pixel QR bitmap.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", cardInfo.erweimaContent); // 二维码内容
                    jsonObject.put("time", CommonUtils.now());
                    String json = AppConstants.qrCodeUrl + "?json=" + jsonObject.toString();
                    Bitmap bitmap = QrCodeEncoder.createQrCode(json, 500);
                    if (bitmap != null) {
                        QrCodeDialog qrCodeDialog = new QrCodeDialog(MyCardUI.this, bitmap);
                        qrCodeDialog.show();
                    } else {
                        showToast("二维码生成失败，请稍后再试");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Clearing the folder before loading means it holds only photos added in this session.
        // zipImages relies on that to tell whether anything changed.
        clearTempFiles();
        loadCardInfo();

    }

    // 获取照片
    private void showPhotoMenu() {
        File tmpDir = new File(workDir);
        // If the folder is missing and cannot be created, the menu is not shown and no message is
        // given.
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            return;
        }
        photoDialog = new PhotoPopupWindow(MyCardUI.this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoDialog.dismiss();
                        int id = v.getId();
                        if (id == R.id.btn_pick_photo) {
                            // The picker and the camera both get workDir/fileName as their target.
                            // Their results arrive in onActivityResult with request codes 2 and 8.
                            CommonUtils.openImagePicker(MyCardUI.this, workDir + "/" + fileName);
                        } else if (id == R.id.btn_take_photo) {
                            FinalCameraUi.start(MyCardUI.this, workDir + "/" + fileName, 8);
                        } else if (id == R.id.yulan_photo) {
                            // The preview lists every slot recorded in imagePaths, saved or new,
                            // in insertion order.
                            if (imagePaths != null && imagePaths.size() > 0) {
                                // 图片大图预览
                                ArrayList<String> list = new ArrayList<>();
                                for (Map.Entry<String, String> entry : imagePaths.entrySet()) {
                                    list.add(entry.getValue());
                                }
                                Intent bigPhotoIntent = new Intent(MyCardUI.this, TouchImageActivity.class);
                                Bundle bigPhotoIntentBundle = new Bundle();
                                bigPhotoIntentBundle.putStringArrayList("list", list);
                                bigPhotoIntentBundle.putBoolean("gone_visible", false); // 不显示按钮
                                bigPhotoIntent.putExtras(bigPhotoIntentBundle);
                                startActivity(bigPhotoIntent);
                            } else {
                                showToast("当前没有任何图片");
                            }
                        }
                    }
                } , true);
        photoDialog.setButtonsVisibility(0, 0, 0, 0);
        photoDialog.setItems(new String[]{"预览图片", "打开相机", "相册选取", "取消"});
        photoDialog.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a picker result, the first selected path is cropped into workDir/fileName under
        // request code 9. If Matisse returns no list, nothing happens.
        if (requestCode == 2 && resultCode == RESULT_OK){
            if (Matisse.obtainPathResult(data) == null) {
                return;
            }
            CropUi.startCrop(MyCardUI.this, Matisse.obtainPathResult(data).get(0), workDir + "/" + fileName, 9);
        } else if (requestCode == 8 && resultCode == 1) {   // 从拍照界面返回图片路径
            String imagePath = workDir + "/" + fileName;
            CropUi.startCrop(MyCardUI.this, imagePath, imagePath, 9);
        } else if (requestCode == 9 && resultCode == 4){    // 裁剪后返回
            showCroppedImage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 显示图片信息
    private void showCroppedImage() {
        // If the cropped file cannot be decoded, nothing is recorded and the slot keeps its
        // previous image and path.
        Bitmap bitmap = BitmapUtil.loadBitmap(workDir + "/" + fileName);
        if (bitmap != null) {
            // Example: "A1_fuben.jpg" does not contain "_zhengben.jpg" but does contain
            // "_fuben.jpg", so it updates the "fuben" key and backImage.
            if (fileName.contains(frontSuffix)) {
                imagePaths.put("zhengben", workDir + "/" + fileName);
                frontImage.setImageBitmap(bitmap);
            } else if (fileName.contains(backSuffix)) {
                imagePaths.put("fuben", workDir + "/" + fileName);
                backImage.setImageBitmap(bitmap);
            } else {
                imagePaths.put("tiaoma", workDir + "/" + fileName);
                barcodeImage.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Sends the zipped work folder as op_type 2016. zipImages returns a size of zero or less when
     * it has already shown a message, and in that case no request is made.
     */
    public void upload() {
        final long fileSize = zipImages();
        if (fileSize <= 0) {
            return;
        }
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 2016);// 消息码
                    requestParams.put("taskid", "upload_dianzi_jiashizheng");
                    requestParams.put("jszh", cardInfo.sfzmhm);
                    // Each slot's file name is sent only if that file exists in workDir, otherwise
                    // an empty string. This tells the server which of the three photos this zip
                    // contains.
                    File zhengben = new File(workDir + "/" + cardInfo.sfzmhm + frontSuffix);
                    requestParams.put("zb", zhengben.exists() ? cardInfo.sfzmhm + frontSuffix : "");
                    File fuben = new File(workDir + "/" + cardInfo.sfzmhm + backSuffix);
                    requestParams.put("fb", fuben.exists() ? cardInfo.sfzmhm + backSuffix : "");
                    File tiaoma = new File(workDir + "/" + cardInfo.sfzmhm + barcodeSuffix);
                    requestParams.put("tm", tiaoma.exists() ? cardInfo.sfzmhm + barcodeSuffix : "");
                    // The zip length measured by zipImages goes with the request; the zip path
                    // itself is passed to handleResponse below.
                    requestParams.put("file_length", fileSize);
                    return requestParams;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public String getTag() {
                return MyCardUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 2016;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                // A result of 0 counts as success; anything else, including a null response, shows
                // the server message or the default text.
                if (response != null && response.optInt("result") == 0) {
                    // 拷贝文件到正式路径
                    String frontName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + cardInfo.sfzmhm + frontSuffix;
                    String backName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + cardInfo.sfzmhm + backSuffix;
                    String barcodeName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + cardInfo.sfzmhm + barcodeSuffix;
                    // The new photos are copied from the work folder into dianziJZ under the same
                    // names, where loadCardInfo looks for them on the next visit.
                    AppDataManager.copyFile(workDir + "/" + cardInfo.sfzmhm + frontSuffix, frontName);
                    AppDataManager.copyFile(workDir + "/" + cardInfo.sfzmhm + backSuffix, backName);
                    AppDataManager.copyFile(workDir + "/" + cardInfo.sfzmhm + barcodeSuffix, barcodeName);
                    Toast.makeText(MyCardUI.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    showToast(getMessageOrDefault("上传失败，请稍后重试"));
                }
            }
        }, workDir + ".zip");
    }

    // 压缩图片并计算文件大小
    public long zipImages() {
        // Returns -1 when no slot has an image, 0 when the folder is missing, empty or zipping
        // throws, and the zip length otherwise. imagePaths may hold only saved dianziJZ copies, so
        // the folder check below is what detects that nothing new was added.
        if (imagePaths == null || imagePaths.size() <= 0) {
            showToast("请增加附件");
            return -1;
        }
        final File file = new File(workDir);
        if (!file.exists() || !file.isDirectory()) {
            showToast("路径错误");
            return 0;
        }
        if (file.listFiles() == null || file.listFiles().length <= 0) {
            showToast("请至少修改一个文件");
            return 0;
        }
        try {
            // Every file directly listed in workDir goes into the archive beside the folder.
            ZipUtils.zipFiles(file.listFiles(), workDir + ".zip");
            File zipFile = new File(workDir + ".zip");
            // The limit is 30 × 1024 × 1024 = 31,457,280 bytes. A larger zip returns -1 so upload
            // stops.
            if (zipFile.length() > 30 * 1024 * 1024) {
                showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                return -1;
            }
            return zipFile.length();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    // 删除临时目录和压缩包
    public void clearTempFiles() {
        // Deletes the leftover zip first, then the work folder and everything in it.
        String fileDir = workDir;
        File file = new File(workDir + ".zip");
        if (file.exists()) {
            file.delete();
        }
        AppDataManager.deleteRecursive(fileDir);
    }

    // 电子驾照答题得积分
    private void loadAnswerScore() {
        // Called only from loadCardInfo after cardInfo is set. It asks with op_type 1128 for the
        // answer score tied to the record's sfzmhm.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1128);// 消息码
                    requestParams.put("jszh", cardInfo.sfzmhm);// 身份证
                    requestParams.put("taskid", "my_card_ui_get_dati");
                    return requestParams;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public String getTag() {
                return MyCardUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1128;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                // On success the details text is rebuilt with an extra "dtjf" score line, which is
                // left out while AppConfig is locked. On failure the text set by loadCardInfo
                // stays as it was.
                if (response != null && response.optInt("result") == 0) {
                    // 设置信息
                    infoText.setText("准驾车型：" + cardInfo.zjcx
                            + "\n发证机关：" + cardInfo.fzjg
                            + "\n审验有效期止：" + cardInfo.syyxqz
                            + "\n驾驶证有效期止：" + cardInfo.jszyxqz
                            + "\n下一清分日期：" + cardInfo.qfrq
                            + "\n累积记分：" + cardInfo.ljjf
                            + "\n" + (AppConfig.getInstance().isLocked() ? "" : "答题积分：" + response.optString("dtjf") + "\n")
                            + "联系方式：" + (!TextUtils.isEmpty(cardInfo.sjhm) && cardInfo.sjhm.length() >= 11 ? CommonUtils.maskString(cardInfo.sjhm, 3, 4) : cardInfo.sjhm)
                    );
                    statusText.setText("当前状态：" + cardInfo.jszzt);
                }
            }
        });
    }

    // 获取车证信息
    private void loadCardInfo() {
        // Requests the approved records from CarCardManager and fills the screen from the
        // callback.
        CarCardManager.getInstance().loadApprovedCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject response, List<MyCarAndCard> list) {
                // Only the first record is used. A null or empty list shows the empty-state text
                // instead of the content.
                if (list != null && list.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    cardInfo = list.get(0);
                    licenseNo = cardInfo.sfzmhm;
                    idNumberText.setText(cardInfo.sfzmhm);
                    // Same layout as the text in loadAnswerScore, minus the score line.
                    infoText.setText("准驾车型：" + cardInfo.zjcx
                            + "\n发证机关：" + cardInfo.fzjg
                            + "\n审验有效期止：" + cardInfo.syyxqz
                            + "\n驾驶证有效期止：" + cardInfo.jszyxqz
                            + "\n下一清分日期：" + cardInfo.qfrq
                            + "\n累积记分：" + cardInfo.ljjf
                            + "\n联系方式：" + (!TextUtils.isEmpty(cardInfo.sjhm) && cardInfo.sjhm.length() >= 11 ? CommonUtils.maskString(cardInfo.sjhm, 3, 4) : cardInfo.sjhm)
                    );
                    statusText.setText("当前状态：" + cardInfo.jszzt);
                    // 设置图片
                    String frontName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + cardInfo.sfzmhm + frontSuffix;
                    String backName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + cardInfo.sfzmhm + backSuffix;
                    String barcodeName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/dianziJZ/" + cardInfo.sfzmhm + barcodeSuffix;
                    File frontFile = new File(frontName);
                    File backFile = new File(backName);
                    File barcodeFile = new File(barcodeName);
                    // Each saved photo is shown and registered in imagePaths only if its file
                    // exists, so the preview and zipImages' first check see it.
                    if (frontFile.exists()) {
                        imagePaths.put("zhengben", frontFile.getAbsolutePath());
                        frontImage.setImageBitmap(ImageLoader.decodeBitmap(frontFile.getAbsolutePath()));
                    }
                    if (backFile.exists()) {
                        imagePaths.put("fuben", backFile.getAbsolutePath());
                        backImage.setImageBitmap(ImageLoader.decodeBitmap(backFile.getAbsolutePath()));
                    }
                    if (barcodeFile.exists()) {
                        imagePaths.put("tiaoma", barcodeFile.getAbsolutePath());
                        barcodeImage.setImageBitmap(ImageLoader.decodeBitmap(barcodeFile.getAbsolutePath()));
                    }
                    // The score request runs only after cardInfo is set, because its request and
                    // response both read from it.
                    loadAnswerScore();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean wantsCards() {
                return false;
            }
        });
    }
}
