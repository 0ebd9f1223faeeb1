/*
 * Shows a form with two modes chosen by a radio group. One mode takes a driving licence number and
 * an archive number; the other takes a plate type, a plate prefix, a plate number and an engine
 * number. Both modes also need a received verification code. setListener checks the active mode's
 * fields and passes the values to a SelectionCallback tagged "1" or "2", and the code button sends
 * "0" with the phone number. A strip of photo attachments is kept in step with imagePaths:
 * showPhotoPopup picks photoName and starts the camera, openCropper and setImageResult build paths
 * from that same name, and getZipSize and clearTempFiles work on tempDir.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.CropUi;
import cn.org.lorlario.lorlario.FinalCameraUi;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.TouchImageActivity;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.ZipUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MianQianView1 extends SuperViewLY{
    /**
     * Each entry starts with a two-character code before the hyphen. The submit handler sends
     * substring(0,2) of the selected entry, so the first entry yields "02".
     */
    private static final String[] plateTypes = new String[]{
            "02-小型汽车",
            "01-大型汽车",
            "03-使馆汽车",
            "04-领馆汽车",
            "05-境外汽车",
            "06-外籍汽车",
            "07-普通摩托车",
            "08-轻便摩托车",
            "09-使馆摩托车",
            "10-领馆摩托车",
            "11-境外摩托车",
            "12-外籍摩托车",
            "13-低速车",
            "14-拖拉机",
            "15-挂车",
            "16-教练汽车",
            "17-教练摩托车",
            "18-试验汽车",
            "19-试验摩托车",
            "20-临时入境汽车",
            "21-临时入境摩托车",
            "22-临时行驶车",
            "23-警用汽车",
            "24-警用摩托",
            "25-原农机号牌",
            "26-香港入出境车",
            "27-澳门入出境车",
            "31-武警号牌",
            "32-军队号牌",
            "41-无号牌",
            "42-假号牌",
            "43-挪用号牌",
            "51-大型新能源汽车",
            "52-小型新能源汽车",
            "99-其他号牌",
    };
    /**
     * The selected prefix is joined in front of the typed plate number on submit; prefix "贵A" with
     * input "12345" gives "贵A12345".
     */
    private final static String[] plateHeads = new String[] {
            "贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J", "贵O"
    };
    /**
     * File name under tempDir of the photo being taken; set by showPhotoPopup and read by
     * openCropper, setImageResult and the camera call.
     */
    private String photoName;
    /**
     * Kept in a field so the popup's own click handler can dismiss it.
     */
    private PhotoPopupWindow photoPopup;

    public MianQianView1(Context context) {
        super(context, R.layout.lorlario_mian_qian_view_1);
    }

    @Override
    public void initViews() {
        typeGroup = (RadioGroup) findViewById(R.id.register_ui_zhuce_type);
        bottomLayout = (LinearLayout) findViewById(R.id.register_ui_zhuce_bottom_layout);
        jszhLayout = (LinearLayout) findViewById(R.id.register_ui_zhuce_jszh_layout);
        plateTypeSpinner = (Spinner)findViewById(R.id.register_ui_haopai_zhonglei);
        plateNumEdit = (EditText)findViewById(R.id.hphmText);
        nextButton = (Button) findViewById(R.id.register_xiayibu);
        plateHeadSpinner = (Spinner)findViewById(R.id.hphmSpin);
        licenseEdit = (EditText) findViewById(R.id.jdzhtext);
        archiveEdit = (EditText) findViewById(R.id.dzbhtext);
        engineEdit = (EditText)findViewById(R.id.fdjhtext);
        attachView = (AdapterSelectView) findViewById(R.id.qiandao_add_fujian);
        oldPhoneEdit = (EditText)findViewById(R.id.input_old_cell_phone);
        oldCodeEdit = (EditText)findViewById(R.id.input_old_cell_phone_code);
        getCodeButton = (Button)findViewById(R.id.input_old_get_verfy_code);
        //初始化照片显示组件
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Three square thumbnails share the screen width minus 350 px. On a 1080 px wide screen
        // each one is (1080 - 350) / 3 = 243 px.
        int itemWidth = metrics.widthPixels - 350;
        itemWidth = itemWidth / 3;
        imageParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        imageParams.setMargins(0, 30, 0, 0);
        deleteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The delete icon's left margin is the thumbnail width minus 30, which places it near the
        // thumbnail's right edge.
        deleteParams.setMargins(itemWidth - 30, 0, 0, 0);

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The licence mode shows only the licence fields; any other checked id shows the
                // plate fields instead.
                if (checkedId == R.id.register_ui_zhuce_jiazhao) {
                    jszhLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }else {
                    jszhLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, plateTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateTypeSpinner.setAdapter(adapter);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, plateHeads);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateHeadSpinner.setAdapter(adapter1);
    }
    public void openCropper() {
        String mCurrentPhotoPath = tempDir + "/" + photoName;
        // Input and output are the same path, so the cropped result replaces the photo at
        // tempDir/photoName.
        CropUi.startCrop((Activity) getContext(), mCurrentPhotoPath, mCurrentPhotoPath, 9);
    }

    /**
     * Removes the "add_btn" placeholder from both the list and the strip, appends the new photo
     * path and calls setImage for every path. setImage skips tags already present, so only the new
     * photo gets a view, and the add button is added again last so it stays at the end.
     */
    public void setImageResult() {
        for (String s1 : imagePaths) {
            if (s1.equals("add_btn")){
                // Breaking right after the removal stops the loop before it advances over the
                // changed list.
                imagePaths.remove("add_btn");
                break;
            }
        }
        for (int i = 0; i < attachView.getChildCount(); i++) {
            View view = attachView.getChildAt(i);
            if (view.getTag().equals("add_btn")) {
                attachView.removeView(view);
                break;
            }
        }

        imagePaths.add(tempDir + "/" + photoName);
        // imageCount only grows, so the add button's next name, zp_<count>.jpg, is not reused
        // after a deletion. After zp_0 and zp_1 the count is 2 and the next photo is zp_2.jpg.
        imageCount++;

        for (String s : imagePaths){
            setImage(s);
        }

        setImage("add_btn");
    }

    public void setListener(final SelectionCallback callback) {

        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(oldPhoneEdit.getText().toString())){
                    showToast("请输入新手机号");
                    return;
                }
                // Tag "0" carries only the phone number typed into oldPhoneEdit.
                callback.onSelected("0", oldPhoneEdit.getText().toString());
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, and only the first empty one is reported; the
                // callback fires only when every field of the active mode is filled.
                if (typeGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao) {
                    if(TextUtils.isEmpty(licenseEdit.getText().toString())){
                        showToast("请输入驾驶证号");
                    }else if(TextUtils.isEmpty(archiveEdit.getText().toString())){
                        showToast("请输入档案编号");
                    }else if(TextUtils.isEmpty(oldCodeEdit.getText().toString())){
                        showToast("请输入收到的验证码");
                    }else {
                        callback.onSelected("1", licenseEdit.getText().toString(),archiveEdit.getText().toString(),oldCodeEdit.getText().toString());
                    }
                }else {
                    if(TextUtils.isEmpty(plateNumEdit.getText().toString())){
                        showToast("请输入号牌号码");
                    }else if(TextUtils.isEmpty(engineEdit.getText().toString())){
                        showToast("请输入发动机号后六位");
                    }else if(TextUtils.isEmpty(oldCodeEdit.getText().toString())){
                        showToast("请输入收到的验证码");
                    }else {
                        // Sends the two-digit type code, then the prefix plus the plate number,
                        // then the engine number and the code. For example, type "52-…", prefix 贵B
                        // and plate 12345 send "52" and "贵B12345".
                        callback.onSelected("2", ((String) plateTypeSpinner.getSelectedItem()).substring(0,2),(String) plateHeadSpinner.getSelectedItem()+plateNumEdit.getText().toString(),engineEdit.getText().toString(),oldCodeEdit.getText().toString());
                    }
                }

            }
        });
    }

    /**
     * Each child view is tagged with its path or "add_btn". That tag is the key for
     * de-duplication, deletion and placeholder removal.
     */
    public void setImage(final String s) {
        // 附件已存在则不添加
        for (int i = 0; i < attachView.getChildCount(); i++) {
            View view = attachView.getChildAt(i);
            if (view.getTag().equals(s)) {
                return;
            }
        }
        View child = inflater.inflate(R.layout.daily_add_fujian_child_item, null);
        final ImageView delete = (ImageView) child.findViewById(R.id.fujian_select_show_image);
        final ImageView image = (ImageView) child.findViewById(R.id.fujian_select_show_layout);
        TextView imageName = (TextView) child.findViewById(R.id.fujian_select_show_image_name);
        delete.setVisibility(View.GONE);

        child.setTag(s);

        // The placeholder opens the photo popup with a name built from imageCount; setImageResult
        // later adds that name's path to imagePaths.
        if (s.equals("add_btn")) {
            image.setBackgroundResource(R.drawable.add_zp_new_btn);
            delete.setVisibility(View.GONE);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoPopup("zp_" + imageCount + ".jpg");
                }

            });
        } else {
            final Bitmap bitmap = BitmapUtil.loadBitmap(s);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                // Labels use bytes, whole kilobytes, or megabytes with one decimal. 5,000 bytes
                // gives 4K and 2,621,440 bytes gives 2.5M. A length of exactly 1024 or 1048576
                // matches no branch and leaves the label unchanged.
                long length = new File(s).length();
                /**
                 * 存在单位的换算
                 * 1Mb（兆）=1024Kb
                 * 1Kb=1024B
                 * 所以：
                 * 1048576b=1024x1024=1Mb
                 * 小于1024时则单位为B
                 * 大于1024且小于1048576则单位为Kb
                 * 大于1048576则单位为Mb
                 */
                if (length > 0) {
                    if (length < kiloByte) {
                        imageName.setText(length + "B");
                    } else if (length > kiloByte && length < megaByte) {
                        imageName.setText(length / kiloByte + "K");
                    } else if (length > megaByte) {
                        imageName.setText(sizeFormat.format((float) length / 1048576F) + "M");
                    }
                }
            }
            // Every photo entry gets a visible delete icon, even when decoding failed.
            delete.setVisibility(View.VISIBLE);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null) {
                        Intent intent = new Intent(getContext(), TouchImageActivity.class);
                        Bundle bundle = new Bundle();

                        ArrayList<String> list = new ArrayList<String>();
                        // A copy of imagePaths gives the viewer every current attachment, and
                        // current_name marks the tapped one by file name.
                        for (String path : imagePaths) {
                            list.add(path);
                        }
                        bundle.putString("current_name", new File(s).getName());
                        bundle.putStringArrayList("list", list);
                        bundle.putBoolean("gone_visible", true);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    } else {
                        showToast("预览失败");
                    }
                }
            });
        }

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder has no delete action.
                if (s.equals("add_btn")) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("确认删除该照片吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming removes the path from the list, deletes the file on disk and
                        // removes the tagged view; imageCount is left unchanged.
                        imagePaths.remove(s);
                        File img = new File(s);
                        if (img.exists()) {
                            img.delete();
                        }
                        for (int i = 0; i < attachView.getChildCount(); i++) {
                            View view = attachView.getChildAt(i);
                            if (view.getTag().equals(s)) {
                                attachView.removeView(view);
                                return;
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
                Dialog dialog = builder.create();
                // The dialog closes only through one of its two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        delete.setLayoutParams(deleteParams);
        image.setLayoutParams(imageParams);
        // Inserting at getChildCount appends the view at the end of the strip.
        attachView.addView(child, attachView.getChildCount());
    }

    /**
     * 显示拍照弹窗
     */
    private void showPhotoPopup(String name) {
        // photoName is stored before the folder check, so it changes even when the popup is not
        // shown.
        photoName = name;
        File file = new File(tempDir);
        if (!file.exists()) {
            // If tempDir cannot be created, the popup is not shown.
            if (!file.mkdirs()) {
                return;
            }
        }

        photoPopup = new PhotoPopupWindow((Activity) getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                // Any button other than btn_take_photo only dismisses the popup.
                if (v.getId() == R.id.btn_take_photo) {
                    // The camera writes to tempDir/photoName, the same path that openCropper and
                    // setImageResult build.
                    FinalCameraUi.start((Activity) getContext(), tempDir + "/" + photoName, 8);
                }
            }
        }, true);
        // The values 8 and 0 are View.GONE and View.VISIBLE.
        photoPopup.setButtonsVisibility(8, 0, 8, 0);
        photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public String getZIPPath() {
        // The zip sits beside tempDir rather than inside it, so clearTempFiles deletes it on its
        // own before removing the folder.
        return tempDir + ".zip";
    }

    /**
     * Returns -1 with a toast when there are no attachments or the zip exceeds 30 MB, and returns
     * the zip length otherwise. Returns 0 when tempDir is not a directory or zipping throws. Only
     * the files in imagePaths are zipped.
     */
    public long getZipSize() {
        if (imagePaths != null && imagePaths.size() > 0) {
            // Resets tempDir to the default folder before zipping, so getZIPPath and
            // clearTempFiles point at the same location afterwards.
            tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
            File temp = new File(tempDir);
            if (temp.exists() && temp.isDirectory()) {
                try {
                    // Only the photos in imagePaths are zipped.
                    ZipUtils.zipFiles(imagePaths, tempDir + ".zip");
                    File zipFile = new File(tempDir + ".zip");
                    // maxZipSize is 30 × 1024 × 1024 = 31,457,280 bytes.
                    if (zipFile.length() > maxZipSize) {
                        Toast.makeText(getContext(), "对不起，上传文件合计不能超过30M，请调整文件后重新上传。", Toast.LENGTH_SHORT).show();
                        return -1;
                    } else {
                        return zipFile.length();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast("路径错误");
            }
        } else {
            showToast("请增加附件");
            return -1;
        }
        return 0;
    }

    public void clearTempFiles() {
        // Deletes the zip first, then the whole tempDir folder through
        // AppDataManager.deleteRecursive, which removes the photos as well; imagePaths and the
        // strip are not cleared.
        String sourceDir = tempDir;
        String tempFilePath = tempDir + ".zip";
        File tempFile = new File(tempFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        AppDataManager.deleteRecursive(sourceDir);
    }

    private LinearLayout jszhLayout;
    private LinearLayout bottomLayout;
    private RadioGroup typeGroup;
    private AdapterSelectView attachView;
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams deleteParams;
    /**
     * Folder holding captured photos; the zip is written next to it as tempDir plus ".zip".
     */
    private String tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
    /**
     * Paths of attached photos in the order added: setImageResult appends, the delete dialog
     * removes and getZipSize zips them.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private int imageCount = 0;
    private Spinner plateTypeSpinner;
    private EditText plateNumEdit,licenseEdit,archiveEdit,engineEdit,oldPhoneEdit,oldCodeEdit;
    private Button nextButton,getCodeButton;
    private Spinner plateHeadSpinner;

    protected final long maxZipSize = 30 * 1024 * 1024;
    protected final long megaByte = 1024 * 1024;
    protected final long kiloByte = 1024;
    /**
     * The pattern gives at least one integer digit and one decimal, so 2.5 MB shows as 2.5.
     */
    protected DecimalFormat sizeFormat = new DecimalFormat("######0.0");
}
