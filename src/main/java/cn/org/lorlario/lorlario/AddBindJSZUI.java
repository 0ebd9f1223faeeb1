/*
 * Collects a driver's license binding for a vehicle plate: name, license number, archive number,
 * first issue date and one or more photos, then zips the photos and uploads them with the form.
 * The plate number and type arrive as intent extras from launch, which does not open the screen
 * while the app is offline. A photo goes from the popup menu to the camera or picker, then through
 * cropping back to onActivityResult, which calls refreshAttachments to add the file to photoPaths
 * and show its tile. photoPaths drives preview, deletion, zipping and upload, and the add tile
 * stays last.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.IdCardUtils;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AddBindJSZUI extends BaseActivity {

    private TextView nameText, licenseText, archiveNoText;
    private Button issueDateButton, submitButton;

    /**
     * Working folder for photos. The zip is written as the sibling file tempDir + ".zip".
     */
    private String tempDir;
    /**
     * Absolute paths of the attached photos in the order they were added. This list, not the
     * folder contents, decides what is previewed and zipped.
     */
    private List<String> photoPaths;
    /**
     * Grows by one per added photo and never shrinks, so the next name zp_N.jpg does not reuse a
     * deleted photo's name. For example, after two additions the next name is zp_2.jpg even if
     * zp_0.jpg was deleted.
     */
    private int photoCounter;
    /**
     * Name of the photo being captured. showPhotoMenu sets it, and onActivityResult and
     * refreshAttachments read it, so it must not change during the camera, picker and crop round
     * trip.
     */
    private String photoName;
    private String plateNumber, plateType;
    /**
     * Shared by every tile; they are computed once in onCreate from the screen width.
     */
    private RelativeLayout.LayoutParams imageParams, deleteIconParams;
    private PhotoPopupWindow menuWindow;

    private AdapterSelectView attachmentView;

    public AddBindJSZUI() {
        tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
        photoPaths = new ArrayList<>();
        photoCounter = 0;
    }

    /**
     * When offline, shows only the app notice in a dialog that cannot be cancelled, and does not
     * open the screen. When online, starts the screen with the plate number under "hphm" and the
     * type under "hpzl", the keys that onCreate reads back.
     */
    public static void launch(Activity activity, String plateNumber, String plateType) {
        if (!AppConfig.getInstance().isOnline()) {
            final AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(activity);
            alertDialogBuild.setTitle("提示");
            alertDialogBuild.setMessage(AppConfig.getInstance().getNotice());
            alertDialogBuild.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            Dialog dialog = alertDialogBuild.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else {

            Intent intent = new Intent(activity, AddBindJSZUI.class);
            Bundle bundle = new Bundle();
            bundle.putString("hphm", plateNumber);
            bundle.putString("hpzl", plateType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_syr_ex_ui);
        bindHeadViews();

        headTitleView.setText("添加绑定驾驶证");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameText = findViewById(R.id.add_syr_xmText);
        licenseText = findViewById(R.id.add_syr_jszhText);
        archiveNoText = findViewById(R.id.add_syr_dabhText);
        issueDateButton = findViewById(R.id.add_syr_cclzrqText);
        attachmentView = findViewById(R.id.qiandao_add_fujian);
        submitButton = findViewById(R.id.button2);

        issueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(issueDateButton);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so no zip is built for an invalid form.
                if (!validateInput()) {
                    return;
                }
                uploadPhotos();
            }
        });

        // Reads the keys written by launch. Both values are sent back unchanged in the upload
        // request.
        Bundle plateInfo = this.getIntent().getExtras();
        plateNumber = plateInfo.getString("hphm");
        plateType = plateInfo.getString("hpzl");

        // Fits three tiles per row after reserving 350 px of width. On a 1080 px wide screen, each
        // tile is (1080 - 350) / 3 = 243 px square.
        int imageDimen = (getResources().getDisplayMetrics().widthPixels - 350) / 3;
        imageParams = new RelativeLayout.LayoutParams(imageDimen, imageDimen);
        imageParams.setMargins(0, 30, 0, 0);
        deleteIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Shifts the delete icon right by the tile width minus 30 px, which places it near the
        // tile's right edge: 213 px for a 243 px tile.
        deleteIconParams.setMargins(imageDimen - 30, 0, 0, 0);
        // Removes any leftover zip and photos from an earlier session before the add tile is
        // created, so old files cannot be zipped again.
        clearTempDir();
        addAttachmentView("add_btn");
    }

    /**
     * The four notice texts work as an accordion: the tapped text toggles and the other three are
     * hidden, so at most one is visible. The next three methods follow the same pattern.
     */
    public void newClickOne(View v) {
        findViewById(R.id.new_zhuyi_one_text).setVisibility(findViewById(R.id.new_zhuyi_one_text).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);
    }

    public void newClickTwo(View v) {
        findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_two_text).setVisibility(findViewById(R.id.new_zhuyi_two_text).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);
    }

    public void newClickThree(View v) {
        findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_three_text).setVisibility(findViewById(R.id.new_zhuyi_three_text).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);
    }

    public void newClickFour(View v) {
        findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);
        findViewById(R.id.new_zhuyi_four_text).setVisibility(findViewById(R.id.new_zhuyi_four_text).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. The license number
     * is upper-cased before checking, so a lowercase check letter still passes IdCardUtils.
     */
    private boolean validateInput() {
        String name, license, archiveNo, issueDate;
        name = nameText.getText().toString().trim();
        license = licenseText.getText().toString().trim().toUpperCase();
        archiveNo = archiveNoText.getText().toString().trim();
        issueDate = issueDateButton.getText().toString().trim();

        if (name.length() < 1) {
            Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Pattern.compile("^[\\u4e00-\\u9fa5]*$").matcher(name).find()) {
            Toast.makeText(this, "姓名只能是中文", Toast.LENGTH_SHORT).show();
            return false;
        } else if (license.length() != 18) {
            Toast.makeText(this, "请输入18位驾驶证号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!IdCardUtils.isValidIdCard(license)) {
            Toast.makeText(this, "驾驶证号不正确", Toast.LENGTH_SHORT).show();
            return false;
        } else if (archiveNo.length() != 12) {
            Toast.makeText(this, "请输入12位档案编号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!archiveNo.subSequence(0, 2).equals("52")) {
            Toast.makeText(this, "外省驾驶证不能提交绑定", Toast.LENGTH_SHORT).show();
            return false;
        } else if (issueDate.length() != 10) {
            Toast.makeText(this, "请选择初次领证日期", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stores the photo name for the round trip and makes sure tempDir exists; if the folder cannot
     * be created, no menu is shown. Both choices target tempDir/photoName: the camera is started
     * with request code 8, and the picker gets the same path through CommonUtils.
     */
    private void showPhotoMenu(final String photoName) {
        this.photoName = photoName;
        File fileDir = new File(tempDir);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                return;
            }
        }

        menuWindow = new PhotoPopupWindow(AddBindJSZUI.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        FinalCameraUi.start(AddBindJSZUI.this, tempDir+ "/" + photoName, 8);
                        break;
                    case R.id.btn_pick_photo:
                        CommonUtils.openImagePicker(AddBindJSZUI.this,  tempDir + "/" + photoName);
                        break;
                }
            }
        }, true);

        menuWindow.setButtonsVisibility(8, 0, 0, 0);
        menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Every route ends in CropUi with request code 9, writing to tempDir/photoName. Only a crop
     * result of 4 adds the photo to the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Request 2 carries the Matisse picker result. The first chosen path is cropped into
            // the working file.
            if (Matisse.obtainPathResult(data) == null) return;
            CropUi.startCrop(this, Matisse.obtainPathResult(data).get(0),tempDir  + "/" + photoName, 9);
        } else if (requestCode == 8 && resultCode == 1) {
            // The camera wrote straight to the working file, so the crop reads and writes the same
            // path.
            String fileName = tempDir + "/" + photoName;
            CropUi.startCrop(this, fileName, tempDir  + "/" + photoName, 9);
        } else if (requestCode == 9 && resultCode == 4) {
            refreshAttachments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the add tile to the end. It drops the add tag from photoPaths and removes the add
     * view, appends the new path, then re-adds views. addAttachmentView skips tags already shown,
     * so the loop creates only the new photo's tile, and the add tile is created again after it.
     */
    public void refreshAttachments() {
        for (String tag : photoPaths) {
            if (tag.equals("add_btn")) {
                // The break right after remove ends the for-each loop before its iterator advances
                // again, so the list change raises no ConcurrentModificationException.
                photoPaths.remove("add_btn");
                break;
            }
        }

        for(int index = 0; index < attachmentView.getChildCount(); index++){
            View currentView = attachmentView.getChildAt(index);
            if(currentView.getTag().equals("add_btn")) {
                attachmentView.removeView(currentView);
                break;
            }
        }

        String currentPhotoName = tempDir + "/" + photoName;
        photoPaths.add(currentPhotoName);
        photoCounter ++;
        for(String photoPath : photoPaths){
            addAttachmentView(photoPath);
        }

        addAttachmentView("add_btn");
    }

    /**
     * Does nothing when a tile with the same tag already exists, which refreshAttachments relies
     * on. The add tile opens the photo menu with the next zp_N.jpg name. A photo tile shows its
     * bitmap and file size, opens a preview of all photos on tap, and offers deletion.
     */
    public void addAttachmentView(String tag) {
        for(int index = 0; index < attachmentView.getChildCount(); index++){
            View currentView = attachmentView.getChildAt(index);
            if(currentView.getTag().equals(tag)){
                return;
            }
        }

        View childItemView = inflater.inflate(R.layout.daily_add_fujian_child_item, null);
        ImageView deleteImage = (ImageView) childItemView.findViewById(R.id.fujian_select_show_image);
        final ImageView childImage = (ImageView)childItemView.findViewById(R.id.fujian_select_show_layout);
        TextView nameText = (TextView)childItemView.findViewById(R.id.fujian_select_show_image_name);

        deleteImage.setVisibility(View.GONE);
        childItemView.setTag(tag);

        if (tag.equals("add_btn")) {
            childImage.setBackgroundResource(R.drawable.add_zp_new_btn);
            deleteImage.setVisibility(View.GONE);
            childImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoMenu("zp_" + photoCounter + ".jpg");
                }
            });
        } else {
            final Bitmap bitmap = BitmapUtil.loadBitmap(tag);
            if (bitmap != null) {
                childImage.setImageBitmap(bitmap);
                // Builds the size label. For example, 5000 bytes shows as 5000 / 1024 = 4, giving
                // "4K". Sizes above 1 MiB are divided by 1048576 and formatted with decimalFormat
                // before the "M" suffix.
                long size = (new File(tag)).length();
                if(size > 0L){
                    if (size < 1024L) {
                        nameText.setText(size + "B");
                    } else if (size > 1024L && size < 1024L * 1024L) {
                        nameText.setText((size / 1024L) + "K");
                    } else if (size > 1024L * 1024L) {
                        nameText.setText(decimalFormat.format(size / (1024f * 1024f)) + "M");
                    }
                }
            }
            deleteImage.setVisibility(View.VISIBLE);
            childImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null) {
                        // The preview gets a copy of every attached path, plus the tapped file's
                        // name as the starting image.
                        Intent intent = new Intent(AddBindJSZUI.this, TouchImageActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<String> paths = new ArrayList<>();
                        for (String path : photoPaths) {
                            paths.add(path);
                        }

                        bundle.putString("current_name", new File(tag).getName());
                        bundle.putStringArrayList("list", paths);
                        bundle.putBoolean("gone_visible", true);
                        intent.putExtras(bundle);
                        AddBindJSZUI.this.startActivity(intent);
                    } else {
                        showToast("预览失败");
                    }
                }
            });
        }

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add tile never offers deletion; its delete icon is also hidden.
                if (!tag.equals("add_btn")) {
                    final AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(AddBindJSZUI.this);
                    alertDialogBuild.setTitle("提示");
                    alertDialogBuild.setMessage("确认删除该照片吗?");
                    alertDialogBuild.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the path from photoPaths, deletes the file and removes the
                            // tile, so the photo is neither previewed nor zipped. photoCounter is
                            // left unchanged, so names are not reused.
                            photoPaths.remove(tag);
                            File file = new File(tag);
                            if(file.exists()){
                                file.delete();
                            }

                            for(int index=0; index < attachmentView.getChildCount(); index++){
                                View currentView = attachmentView.getChildAt(index);
                                if(currentView.getTag().equals(tag)) {
                                    attachmentView.removeView(currentView);
                                    break;
                                }
                            }
                        }
                    });

                    alertDialogBuild.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    Dialog dialog = alertDialogBuild.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
        // Every tile gets the same size and icon offset computed in onCreate.
        deleteImage.setLayoutParams(deleteIconParams);
        childImage.setLayoutParams(imageParams);
        attachmentView.addView(childItemView, attachmentView.getChildCount());
    }

    /**
     * Returns the zip size in bytes on success. Returns -1 when no photo is attached or the zip
     * exceeds 30 MiB (31,457,280 bytes). Returns 0 when tempDir is missing or zipping throws.
     * uploadPhotos stops on any value of 0 or below.
     */
    public long packAttachments() {
        if(photoPaths != null && photoPaths.size() > 0){
            File fileDir = new File(tempDir);
            if(!fileDir.exists() || !fileDir.isDirectory()) {
                showToast("路径错误");
                return 0;
            }

            try {
                // The zip is written beside the directory, not inside it, so it is never zipped
                // into itself.
                // Only the photos in photoPaths are zipped.
                ZipUtils.zipFiles(photoPaths, tempDir + ".zip");
                File file = new File(tempDir + ".zip");
                if(file.length() > 30 * 1024 * 1024) {
                    showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                    return -1;
                }else {
                    return file.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showToast("请增加附件");
            return -1;
        }
        return 0;
    }

    /**
     * Deletes the zip file and the whole working folder; showPhotoMenu recreates the folder when
     * the next photo is taken.
     */
    public void clearTempDir() {
        String folderPath = tempDir;
        File file = new File(tempDir + ".zip");
        if (file.exists()) {
            file.delete();
        }
        AppDataManager.deleteRecursive(folderPath);
    }

    /**
     * Zips the photos first and returns without sending a request if packing did not succeed.
     * handleResponse gets the zip path together with a callback that builds the form request,
     * hides loading on the reply, and closes the screen only when result is 0.
     */
    public void uploadPhotos() {
        long fileLength = packAttachments();
        if (fileLength <= 0) return;

        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestPackage = new RequestParams();
                    // op_type 2001 matches the value returned by getOpType below.
                    requestPackage.put("op_type", 2001);
                    requestPackage.put("ctype", 1);
                    requestPackage.put("cver", VersionManager.getInstance().getCurrentVersion());
                    requestPackage.put("taskid", "uploadzp");
                    requestPackage.put("hphm", plateNumber);
                    requestPackage.put("hpzl", plateType);
                    requestPackage.put("xm", nameText.getText().toString());
                    requestPackage.put("jszh", licenseText.getText().toString());
                    requestPackage.put("dabh", archiveNoText.getText().toString());
                    requestPackage.put("cclzrq", issueDateButton.getText().toString());
                    // The byte count of the zip returned by packAttachments.
                    requestPackage.put("file_length", fileLength);

                    return requestPackage;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public String getTag() {
                return AddBindJSZUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                int resultCode = -1;
                // A null reply, or one without a result field, counts as failure, because optInt
                // falls back to -1.
                if (response != null && response.optInt("result", -1) == 0) {
                    resultCode = 0;
                }

                if (resultCode == 0) {
                    Toast.makeText(AddBindJSZUI.this, "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showToast(getMessageOrDefault("上传失败，请稍后重试"));
                }
            }

            @Override
            public int getOpType() {
                return 2001;
            }
        }, tempDir + ".zip");
    }


    @Override
    public void initDataHook() {

    }
}
