/*
 * Collects a vehicle's plate prefix, plate number, plate type and engine number together with at
 * least one photo, zips the photos and submits everything as an op_type 2010 request. Photos are
 * taken or picked through a popup and then cropped. They are tracked in attachmentPaths, while
 * attachmentView shows one tile per path plus an "add_btn" tile placed after them. Each tile's tag
 * is its path, which is how tiles are found and removed. fileName is set when the popup opens and
 * read again when the camera, picker and crop results return, so each result lands at
 * tempDir/fileName. On submit, zipAttachments must return a positive size before the request is
 * sent with tempDir + ".zip".
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JDCAddTwoUI extends BaseActivity {
    /**
     * Options for platePrefixSpinner; the selected prefix is concatenated in front of the typed
     * plate number to form hphm.
     */
    private static final String[] platePrefixes = {"\u8d35A", "\u8d35B", "\u8d35C", "\u8d35D", "\u8d35E", "\u8d35F", "\u8d35G",
            "\u8d35H", "\u8d35J", "\u8d35O"};

    private Spinner plateTypeSpinner;
    private EditText plateNumberEdit;
    private EditText engineNumberEdit;
    private Spinner platePrefixSpinner;
    private CheckBox selfPunishCheckBox;
    private TextView selfPunishTipView;

    /**
     * Holds the photo tiles and the add tile; tags are matched with equals, so each tag must be a
     * distinct path or "add_btn".
     */
    private AdapterSelectView attachmentView;
    /**
     * Both layout params are built once in onCreate and shared by every tile that
     * addAttachmentView creates.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams deleteLayoutParams;
    private PhotoPopupWindow photoDialog;
    /**
     * Name of the photo being captured; it must stay unchanged between opening the popup and
     * receiving the crop result, because onActivityResult rebuilds the path from it.
     */
    private String fileName;
    /**
     * Photos are stored in this directory; only those in attachmentPaths are zipped and uploaded.
     * It is emptied on create and deleted photos are removed from disk.
     */
    private String tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
    /**
     * Paths of the cropped photos in the order they were added; this list is what gets zipped and
     * what the preview screen receives.
     */
    private List<String> attachmentPaths = new ArrayList<>();
    /**
     * Advances after each accepted crop so the next photo gets a new name, e.g. after two photos
     * the next is zp_2.jpg; deleting a photo does not decrement it.
     */
    private int photoCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_add_jdc_two_ui);
        bindHeadViews();
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setText("\u6dfb\u52a0\u673a\u52a8\u8f66");
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        plateTypeSpinner = (Spinner) findViewById(R.id.register_ui_haopai_zhonglei);
        plateNumberEdit = (EditText) findViewById(R.id.hphmText);
        engineNumberEdit = (EditText) findViewById(R.id.register_ui_fadongjihao);
        platePrefixSpinner = (Spinner) findViewById(R.id.hphmSpin);
        attachmentView = (AdapterSelectView) findViewById(R.id.qiandao_add_fujian);
        attachmentView = (AdapterSelectView) findViewById(R.id.qiandao_add_fujian);
        selfPunishCheckBox = (CheckBox) findViewById(R.id.shifou_shiyong_jsz_zizhuchufa);
        selfPunishTipView = (TextView) findViewById(R.id.shifou_shiyong_jsz_zizhuchufa_showtext);

        // The tip text and the checkbox both depend on AppConfig's online flag; when it is off,
        // the checkbox is hidden.
        selfPunishTipView.setText(AppConfig.getInstance().isOnline() ? "\u6b63\u5728\u63d0\u4ea4\u7ed1\u5b9a\u4f01\u4e1a\u8f66\u8f86\uff0c\u5ba1\u6838\u901a\u8fc7\u540e\uff0c\u60a8\u7684\u8d26\u53f7\u5c06\u4e0e\u6b64\u4f01\u4e1a\u8f66\u8f86\u5173\u8054\uff0c\u5e76\u4e14\u4f01\u4e1a\u8f66\u8f86\u53ef\u4ee5\u4f7f\u7528\u60a8\u7684\u9a7e\u9a76\u8bc1\u8fdb\u884c\u81ea\u4e3b\u5904\u7f5a" :
                "\u6b63\u5728\u63d0\u4ea4\u7ed1\u5b9a\u4f01\u4e1a\u8f66\u8f86\uff0c\u5ba1\u6838\u901a\u8fc7\u540e\uff0c\u60a8\u7684\u8d26\u53f7\u5c06\u4e0e\u6b64\u8f66\u8f86\u5173\u8054\uff0c\u53ef\u67e5\u8be2\u5f53\u524d\u8f66\u8f86\u7684\u8fdd\u6cd5\u4fe1\u606f\u3002");
        selfPunishCheckBox.setVisibility(AppConfig.getInstance().isOnline() ? View.VISIBLE : View.GONE);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                R.layout.yuyueshenche_spinner_item, vehicleTypes);
        typeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateTypeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(this,
                R.layout.yuyueshenche_spinner_item, platePrefixes);
        prefixAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        platePrefixSpinner.setAdapter(prefixAdapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Thumbnail side is a third of (screen width minus 350 pixels); e.g. a 1080-pixel-wide
        // screen gives w = 730 and 243-pixel square thumbnails.
        int w = dm.widthPixels - 350;

        imageLayoutParams = new RelativeLayout.LayoutParams(w / 3, w / 3);
        imageLayoutParams.setMargins(0, 30, 0, 0);

        deleteLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The delete icon's left margin is the thumbnail side minus 30, placing it 30 pixels
        // inside the thumbnail's right edge; with w = 730 the margin is 213.
        deleteLayoutParams.setMargins(w / 3 - 30, 0, 0, 0);

        addAttachmentView("add_btn");
        // Deletes any leftover zip and the temp directory, so each visit starts with no photos or
        // zip on disk.
        clearTempFiles();
    }

    /**
     * Toggles the new_zhuyi_three_text view between visible and gone each time it is called.
     */
    public void newClickThree(View v) {
        findViewById(R.id.new_zhuyi_three_text)
                .setVisibility(findViewById(R.id.new_zhuyi_three_text)
                        .getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);
    }

    /**
     * The two field checks each toast and return. Only a positive zip size from zipAttachments
     * lets the loading indicator and request go ahead.
     */
    public void sureBTn(View v) {
        if (TextUtils.isEmpty(plateNumberEdit.getText())) {
            showToast("\u8bf7\u8f93\u5165\u53f7\u724c\u53f7\u7801");
            return;
        }

        if (TextUtils.isEmpty(engineNumberEdit.getText())) {
            showToast("\u8bf7\u8f93\u5165\u53f7\u724c\u53f7\u7801\u5bf9\u5e94\u7684\u53d1\u52a8\u673a\u53f7\u540e\u516d\u4f4d");
            return;
        }

        // length is final so the callback below can put it into file_length.
        final long length = zipAttachments();
        if (length <= 0)
            return;

        showLoading();
        // The zip path is handed to handleResponse along with the callback; tempDir must not
        // change between zipping and this call, or a different path would be passed.
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 2010);
                    requestParams.put("hphm", (String) platePrefixSpinner.getSelectedItem() + plateNumberEdit.getText().toString());
                    // hpzl is the first two characters of the selected vehicle type entry, so
                    // every entry needs at least two characters; otherwise substring throws and
                    // the catch returns null.
                    requestParams.put("hpzl", ((String) plateTypeSpinner.getSelectedItem()).substring(0, 2));
                    requestParams.put("fdjh", engineNumberEdit.getText().toString());
                    requestParams.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    requestParams.put("taskid", "bind_car");
                    // sfzzcf is 1 when the checkbox is checked and 2 otherwise.
                    requestParams.put("sfzzcf", selfPunishCheckBox.isChecked() ? 1 : 2);
                    requestParams.put("file_length", length);
                    return requestParams;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return JDCAddTwoUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                hideLoading();
                // Only result 0 drops the cached
                // cards, refreshes MyCarUI if it is open, and closes this screen.
                String toastMessage = getResultMessage(object, "\u6dfb\u52a0\u673a\u52a8\u8f66\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                if (!TextUtils.isEmpty(toastMessage)) {
                    showToast(toastMessage);
                }

                if (object != null && object.optInt("result") == 0) {
                    CarCardManager.getInstance().clearCards();
                    if (MyCarUI.instance != null)
                        MyCarUI.instance.onComplete();
                    finish();
                }
            }

            @Override
            public int getOpType() {
                return 2010;
            }

        }, tempDir + ".zip");
    }

    /**
     * Records the target name and makes sure tempDir exists; if the directory cannot be created,
     * it returns without showing anything. Both popup buttons then write to tempDir/fileName.
     */
    private void showPhotoDialog(String fileName) {
        this.fileName = fileName;

        File rootDir = new File(tempDir);
        if (!rootDir.exists() && !rootDir.mkdirs())
            return;

        photoDialog = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // The camera result comes back under request code 8, which
                        // onActivityResult crops in place.
                        FinalCameraUi.start(JDCAddTwoUI.this, tempDir + "/" + JDCAddTwoUI.this.fileName, 8);
                        break;
                    case R.id.btn_pick_photo:
                        // onActivityResult expects gallery results under request code 2 and reads
                        // them through Matisse.
                        CommonUtils.openImagePicker(JDCAddTwoUI.this, tempDir + "/" + JDCAddTwoUI.this.fileName);
                        break;
                    default:
                        break;
                }

            }
        }, true);

        // The arguments match View.GONE (8) and View.VISIBLE (0), so the first button is hidden
        // and the other three are shown.
        photoDialog.setButtonsVisibility(8, 0, 0, 0);
        photoDialog.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Chains the capture steps. A gallery pick (2) or a camera shot (8 with result code 1) goes to
     * CropUi with request code 9. A crop result (9 with result code 4) adds the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // A null path list ends handling; only the first picked path is cropped, into
            // tempDir/fileName.
            if (Matisse.obtainPathResult(data) == null)
                return;

            CropUi.startCrop(this, Matisse.obtainPathResult(data).get(0),
                    tempDir + "/" + fileName, 9);
        } else if (requestCode == 8 && resultCode == 1) {
            String path = tempDir + "/" + fileName;
            CropUi.startCrop(this, path, path, 9);
        } else if (requestCode == 9 && resultCode == 4) {
            // Cropped photo is ready: move the add button behind the new attachment
            for (String aAttachmentPaths : attachmentPaths) {
                if (aAttachmentPaths.equals("add_btn")) {
                    attachmentPaths.remove("add_btn");
                    break;
                }
            }

            // The add tile is removed here so it can be appended again after the new photo's tile.
            for (int i = 0; i < attachmentView.getChildCount(); i++) {
                View childAt = attachmentView.getChildAt(i);
                if (childAt.getTag().equals("add_btn")) {
                    attachmentView.removeView(childAt);
                    break;
                }
            }

            // The new photo is appended, and the counter is advanced so the next popup names a
            // different file.
            attachmentPaths.add(tempDir + "/" + fileName);
            photoCounter++;

            // addAttachmentView skips paths that already have a tile, so looping over the whole
            // list adds only the new photo; the add tile is then re-added last.
            for (String aAttachmentPaths : attachmentPaths) {
                addAttachmentView(aAttachmentPaths);
            }

            addAttachmentView("add_btn");
        }

        // super is called for every request code, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates one tile for path unless a tile with that tag already exists. The add tile opens the
     * photo popup. A photo tile shows a thumbnail with a size label, opens a preview on tap and
     * offers deletion after confirmation.
     */
    private void addAttachmentView(final String path) {
        for (int i = 0; i < attachmentView.getChildCount(); i++) {
            View view = attachmentView.getChildAt(i);
            if (view.getTag().equals(path)) {
                return;
            }
        }

        View view = inflater.inflate(R.layout.daily_add_fujian_child_item,
                null);
        ImageView delete = (ImageView) view
                .findViewById(R.id.fujian_select_show_image);
        ImageView icon = (ImageView) view
                .findViewById(R.id.fujian_select_show_layout);
        TextView title = (TextView) view
                .findViewById(R.id.fujian_select_show_image_name);
        delete.setVisibility(View.GONE);
        view.setTag(path);

        if (path.equals("add_btn")) {
            icon.setBackgroundResource(R.drawable.add_zp_new_btn);
            delete.setVisibility(View.GONE);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is computed at click time from the current photoCounter, e.g.
                    // zp_0.jpg for the first photo.
                    showPhotoDialog("zp_" + photoCounter + ".jpg");
                }
            });
        } else {
            // If the bitmap fails to load, the tile gets no image or size label, and tapping it
            // shows a toast instead of opening the preview.
            final Bitmap bitmap = BitmapUtil.loadBitmap(path);
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
                File file = new File(path);
                long fileSize = file.length();
                // Bytes are shown below 1024, whole kilobytes by integer division above that (e.g.
                // 5000 bytes shows 4K), and megabytes through decimalFormat above 1024 * 1024.
                if (fileSize > 0) {
                    if (fileSize < 1024) {
                        title.setText(fileSize + "B");
                    } else if (fileSize > 1024 && fileSize < 1024 * 1024) {
                        title.setText(fileSize / 1024 + "K");
                    } else if (fileSize > 1024 * 1024) {
                        float megabytes = fileSize / (1024 * 1024f);
                        title.setText(decimalFormat.format(megabytes) + "M");
                    }
                }
            }

            delete.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null) {
                        Intent intent = new Intent(
                                JDCAddTwoUI.this,
                                TouchImageActivity.class);
                        Bundle bundle = new Bundle();
                        // The preview receives a copy of every attachment path, plus only the file
                        // name (not the full path) of the tapped photo under current_name.
                        ArrayList<String> fileList = new ArrayList<>();
                        for (String aAttachmentPaths : attachmentPaths) {
                            fileList.add(aAttachmentPaths);
                        }
                        File file = new File(path);
                        bundle.putString("current_name", file.getName());
                        bundle.putStringArrayList("list", fileList);
                        bundle.putBoolean("gone_visible", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showToast("\u9884\u89c8\u5931\u8d25");
                    }
                }
            });
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon is hidden on the add tile, and the handler also returns early
                // for it.
                if (path.equals("add_btn"))
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        JDCAddTwoUI.this);
                builder.setTitle("\u63d0\u793a");
                builder.setMessage("\u786e\u8ba4\u5220\u9664\u8be5\u7167\u7247\u5417?");
                builder.setPositiveButton("\u786e\u5b9a",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming removes the path from the list, deletes the file from
                                // disk, and then removes the first tile whose tag equals the path.
                                attachmentPaths.remove(path);
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                for (int i = 0; i < attachmentView
                                        .getChildCount(); i++) {
                                    View view = attachmentView.getChildAt(i);
                                    if (view.getTag().equals(path)) {
                                        attachmentView.removeView(view);
                                        return;
                                    }
                                }
                            }
                        });
                builder.setNegativeButton("\u53d6\u6d88",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                Dialog alertDialog = builder.create();
                // The dialog can only be closed through its two buttons.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });

        delete.setLayoutParams(deleteLayoutParams);
        icon.setLayoutParams(imageLayoutParams);
        // New tiles are appended at the end, which is why onActivityResult removes and re-adds the
        // add tile around a new photo.
        attachmentView.addView(view, attachmentView.getChildCount());
    }

    /**
     * Zips the attached photos to tempDir + ".zip" and returns the zip size in bytes, or 0 or
     * -1 after showing a message.
     */
    private long zipAttachments() {
        if (attachmentPaths == null || attachmentPaths.size() <= 0) {
            showToast("\u8bf7\u589e\u52a0\u9644\u4ef6");
            return -1;
        }

        // tempDir is recomputed from the current SD card path before being checked as an existing
        // directory.
        tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
        File tempDirFile = new File(tempDir);
        if (!tempDirFile.exists() || !tempDirFile.isDirectory()) {
            showToast("\u8def\u5f84\u9519\u8bef");
            return 0;
        }

        try {
            // Only the photos in attachmentPaths are zipped.
            ZipUtils.zipFiles(attachmentPaths, tempDir + ".zip");
            File files = new File(tempDir + ".zip");
            // The zipped upload may not exceed 30 MB
            if (files.length() > 30 * 1024 * 1024) {
                showToast("\u5bf9\u4e0d\u8d77\uff0c\u4e0a\u4f20\u6587\u4ef6\u5408\u8ba1\u4e0d\u80fd\u8d85\u8fc730M\uff0c\u8bf7\u8c03\u6574\u6587\u4ef6\u540e\u91cd\u65b0\u4e0a\u4f20\u3002");
                return -1;
            }

            return files.length();
        } catch (Exception e) {
            e.printStackTrace();

            // An exception returns 0 without a toast; sureBTn treats this like any other
            // non-positive size and sends nothing.
            return 0;
        }
    }

    /**
     * Deletes the previous zip, then the temp directory recursively; showPhotoDialog recreates the
     * directory before the next photo is saved.
     */
    private void clearTempFiles() {
        String str = tempDir;
        File zipFile = new File(tempDir + ".zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        AppDataManager.deleteRecursive(str);
    }

    @Override
    public void initDataHook() {

    }
}
