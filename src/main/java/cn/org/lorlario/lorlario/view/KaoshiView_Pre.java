/*
 * Builds a two-mode review form: a spinner over actionLabels switches between querying review
 * status (position 0) and submitting with a photo (position 1), and shows or hides the matching
 * layouts. One shared TextWatcher over the three text fields keeps the submit button in step with
 * their contents and clears any review status that setShenHe stored, so a status only holds for
 * unchanged input. The submit click validates the input, saves the three fields as one
 * comma-joined string through AppDataManager and passes them to the callback from setCallback. The
 * photo is written by a picker or the camera into the per-instance tempDir; loadPhotoPreview shows
 * it and zipPhotos packs that directory into tempDir.zip.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.IdCardUtils;
import cn.org.lorlario.lorlario.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KaoshiView_Pre extends LinearLayout implements View.OnTouchListener {
    private EditText nameInput;
    private EditText engineInput;
    private EditText plateInput;
    private TextView statusText;
    private TextView remarkText;
    private Button nextButton;
    private Spinner districtSpinner;
    private Spinner citySpinner;
    private Button submitButton;
    private YuyueShenChe_1.SubmitListener callback;
    private LinearLayout photoLayout;
    private ImageView photoImage;
    private TextView photoHint;
    /**
     * Ends with a timestamp added in initViews, so each instance gets its own folder, e.g.
     * ".../lorlario/temp/<millis>", with the photo at ".../<millis>/zp1.jpg" and the archive
     * beside it at ".../<millis>.zip".
     */
    private String tempDir;
    private PhotoPopupWindow photoPopup;
    private String photoFileName;
    private RelativeLayout nameLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout remarkLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout statusLayout;
    private LayoutInflater inflater;
    /**
     * Set only when loadPhotoPreview decodes the photo, and never cleared; refreshSubmitState uses
     * it to decide whether a photo was ever loaded.
     */
    private String photoPath;
    /**
     * Review code from setShenHe; empty means "not queried" and is reset to "" by any edit of the
     * three fields.
     */
    private String reviewStatus;
    // Upload size limit in bytes (30 MB)
    protected final long maxUploadBytes;
    protected final long kilobyte;
    /**
     * Position 0 is query mode and position 1 is submit mode; canGoNext, the mode listener and the
     * submit handler all test these indexes.
     */
    private static final String[] actionLabels = new String[]{"查询审核", "提交审核"};

    /**
     * tempDir and photoFileName must be set before initViews, which appends the timestamp to
     * tempDir and builds paths from both.
     */
    public KaoshiView_Pre(Context context) {
        super(context);
        tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp/";
        photoFileName = "zp1.jpg";
        maxUploadBytes = 31457280L;
        kilobyte = 1024L;
        this.initViews();
    }

    public KaoshiView_Pre(Context context, AttributeSet attrs) {
        super(context, attrs);
        tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp/";
        photoFileName = "zp1.jpg";
        maxUploadBytes = 31457280L;
        kilobyte = 1024L;
        this.initViews();
    }


    /**
     * Must be called before the user can submit, because the submit handler calls callback without
     * a null check; returns this so calls can be chained.
     */
    public KaoshiView_Pre setCallback(YuyueShenChe_1.SubmitListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * statusCode must be non-null; code "1" adds a hint to the status text and enables the next
     * button. Element [1] of the status info is parsed with Integer.valueOf, so it must be a
     * decimal integer string or a NumberFormatException is thrown.
     */
    public void setShenHe(String statusCode, String remark) {
        this.reviewStatus = statusCode;
        statusText.setText(this.reviewStatus.equals("1") ? CommonUtils.getAuditStatusInfo(this.reviewStatus)[0] + "，点击下一步继续" : CommonUtils.getAuditStatusInfo(this.reviewStatus)[0]);
        statusText.setTextColor(Integer.valueOf(CommonUtils.getAuditStatusInfo(this.reviewStatus)[1]));
        remarkText.setText(remark);
        if (this.reviewStatus.equals("1")) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.btn_blue);
        }
    }

    /**
     * Returns false with a toast in submit mode, with no status, or with codes "0" or "2"; any
     * other non-empty code, such as "1", returns true.
     */
    public boolean canGoNext() {
        if (districtSpinner.getSelectedItemPosition() == 1) {
            Toast.makeText(this.getContext(), "当前是提交审核,不能进入下一步，请先查询信息", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(this.reviewStatus)) {
            Toast.makeText(this.getContext(), "当前没有审核状态,请先查询信息", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (this.reviewStatus.equals("0")) {
                Toast.makeText(this.getContext(), "该账户当前正在审核,请稍等", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (this.reviewStatus.equals("2")) {
                Toast.makeText(this.getContext(), "您当前的状态时审核没有通过,请重新提交审核", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    /**
     * The spinner always holds the nine fixed entries from fillCitySpinner, so a selected item
     * exists.
     */
    public String getGuiZhouDiQu() {
        return citySpinner.getSelectedItem().toString().trim();
    }

    /**
     * The button stays disabled until setShenHe receives "1", so the listener can only fire after
     * a successful query.
     */
    public void setNextWay(OnClickListener listener) {
        this.nextButton.setOnClickListener(listener);
    }

    /**
     * The list is fixed in code; its order sets the positions getSelectedItem returns.
     */
    private void fillCitySpinner() {
        List<String> cities = new ArrayList();
        cities.add("贵阳");
        cities.add("六盘水");
        cities.add("遵义");
        cities.add("铜仁");
        cities.add("黔西南");
        cities.add("毕节");
        cities.add("安顺");
        cities.add("黔东南");
        cities.add("黔南");
        ArrayAdapter citiesAdapter = new ArrayAdapter(this.getContext(), R.layout.yuyue_kaoshi_hongse_tishi_item, cities);
        citiesAdapter.setDropDownViewResource(17367049);
        citySpinner.setAdapter(citiesAdapter);
    }

    private void initViews() {
        // Appended once per instance, right after the constructor set the base path.
        tempDir = tempDir + System.currentTimeMillis();
        inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.kaoshi_view_pre, this);
        nameInput = (EditText) findViewById(R.id.jiashiyuan_mingzi);
        engineInput = (EditText) findViewById(R.id.fadongji_input);
        plateInput = (EditText) findViewById(R.id.chepaihao_input);
        submitButton = (Button) findViewById(R.id.queding);
        districtSpinner = (Spinner) view.findViewById(R.id.suozaidiqu_spinner);
        nameLayout = (RelativeLayout) view.findViewById(R.id.kaoshi_name_layout);
        addressLayout = (RelativeLayout) view.findViewById(R.id.kaoshi_dizhi_layout);
        citySpinner = (Spinner) view.findViewById(R.id.jianshengchengshi);
        remarkLayout = (RelativeLayout) view.findViewById(R.id.lorlario_kaoshi_pre_beizhu_layout);
        statusLayout = (RelativeLayout) view.findViewById(R.id.lorlario_kaoshi_pre_zhuangtai_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.lorlario_kaoshi_pre_shouji_layout);
        photoLayout = (LinearLayout) findViewById(R.id.lorlario_kaoshi_pre_zhaopian_layout);
        photoImage = (ImageView) view.findViewById(R.id.step_4_show_image);
        photoHint = (TextView) view.findViewById(R.id.please_set_photo);
        statusText = (TextView) view.findViewById(R.id.shenhezhuangtaiex);
        remarkText = (TextView) view.findViewById(R.id.shenhebeizhuex);
        nextButton = (Button) view.findViewById(R.id.kaishi_yuyue);
        fillCitySpinner();
        ArrayAdapter districtAdapter = new ArrayAdapter(this.getContext(), R.layout.yuyueshenche_spinner_item, actionLabels);
        districtAdapter.setDropDownViewResource(17367049);
        districtSpinner.setAdapter(districtAdapter);
        // Registered before the setSelection calls at the end of initViews, so the initial mode
        // also runs through this listener.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every mode change disables next, so a status queried in one mode cannot carry
                // over.
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.btn_blue1);
                if (position == 0) {
                    submitButton.setText("查询");
                    photoLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    remarkLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                    nameLayout.setBackgroundResource(R.drawable.bg_input_top_normal);
                    remarkLayout.setBackgroundResource(R.drawable.bg_input_bottom_normal);
                } else {
                    photoLayout.setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.GONE);
                    remarkLayout.setVisibility(View.GONE);
                    submitButton.setText("提交");
                    addressLayout.setVisibility(View.VISIBLE);
                    nameLayout.setBackgroundResource(R.drawable.bg_input_middle_normal);
                    phoneLayout.setBackgroundResource(R.drawable.bg_input_middle_normal);
                    remarkLayout.setBackgroundResource(R.drawable.bg_input_middle_normal);
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        submitButton.setEnabled(false);
        submitButton.setText("请填写完整信息");
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        // Shared by all three fields, so editing any of them re-evaluates the whole form.
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Invalidates a stored status as soon as input changes; without this the next
                // button could stay enabled for data that was never queried.
                if (!TextUtils.isEmpty(reviewStatus)) {
                    reviewStatus = "";
                    statusText.setText("信息已变更,请重新查询");
                    statusText.setTextColor(Color.parseColor("#000000"));
                    remarkText.setText("");
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.btn_blue1);
                }

                // Enables submit only when all three fields are non-empty, with a label that
                // matches the current mode.
                if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(engineInput.getText()) && !TextUtils.isEmpty(plateInput.getText())) {
                    submitButton.setEnabled(true);
                    submitButton.setText(districtSpinner.getSelectedItemPosition() == 0 ? "查询" : "提交");
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setText("请填写完整信息");
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                }

            }
        };
        nameInput.addTextChangedListener(textWatcher);
        engineInput.addTextChangedListener(textWatcher);
        plateInput.addTextChangedListener(textWatcher);
        photoImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                KaoshiView_Pre.this.showPhotoPopup();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: the third field must pass IdCardUtils.isValidIdCard, then
                // in submit mode a photo must load, and only then is data saved and forwarded.
                if (!IdCardUtils.isValidIdCard(plateInput.getText().toString().trim())) {
                    Toast.makeText(KaoshiView_Pre.this.getContext(), "身份证号不正确", Toast.LENGTH_SHORT).show();
                } else if (districtSpinner.getSelectedItemPosition() == 1 && !KaoshiView_Pre.this.loadPhotoPreview()) {
                    KaoshiView_Pre.this.refreshSubmitState();
                } else {
                    // Saved as "name,second,third", the exact layout the restore code below
                    // expects.
                    String content = nameInput.getText().toString().trim() + "," + engineInput.getText().toString().trim() + "," + plateInput.getText().toString().trim();
                    if (AppDataManager.getInstance().saveKaoshi(content)) {
                        // The first argument reports the mode through the photo layout's
                        // visibility ("visible" only in submit mode). The third field is passed
                        // before the second, an order that differs from the saved string.
                        callback.submit(photoLayout.getVisibility() == View.VISIBLE ? "visible" : "gone", citySpinner.getSelectedItem().toString(), nameInput.getText().toString().trim(), plateInput.getText().toString().trim(), engineInput.getText().toString().trim());
                    } else {
                        Toast.makeText(KaoshiView_Pre.this.getContext(), "文件保存失败，请检查您的SD卡状态", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Restores the last saved input; each setText triggers the TextWatcher, which enables
        // submit once all three fields are filled.
        String content = AppDataManager.getInstance().readKaoshi();
        if (!TextUtils.isEmpty(content)) {
            String[] arr = content.split(",");
            // Only an exact three-part split is restored: a comma inside a value gives four parts,
            // and "a,b," splits to two because trailing empty strings are dropped, so both are
            // ignored.
            if (arr.length == 3) {
                nameInput.setText(arr[0]);
                engineInput.setText(arr[1]);
                plateInput.setText(arr[2]);
            }

            // Saved data leads to query mode; with none, the form opens in submit mode.
            districtSpinner.setSelection(0);
        } else {
            districtSpinner.setSelection(1);
        }

        // Consumes touches that reach this view itself, so they do not pass to the parent.
        this.setOnTouchListener(this);
    }

    /**
     * Path of the archive that zipPhotos writes, a sibling of the photo directory.
     */
    public String getPhotoPahthUpload() {
        return this.tempDir + ".zip";
    }

    public String getPhotoPaht() {
        return this.tempDir + "/" + this.photoFileName;
    }

    /**
     * Returns the archive size in bytes, -1 after a toast when it exceeds the limit, and 0 when
     * the directory is missing or zipping throws. Callers must tell these apart.
     */
    public long zipPhotos() {
        File file = new File(this.tempDir);
        if (file.exists() && file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                ZipUtils.zipFiles(files, this.tempDir + ".zip");
                File zip = new File(this.tempDir + ".zip");
                // Compared against the same byte count held in maxUploadBytes.
                if (zip.length() > 31457280L) {
                    Toast.makeText(this.getContext(), "对不起，上传文件合计不能超过30M，请调整文件后重新上传。", Toast.LENGTH_SHORT).show();
                    return -1L;
                }
                return zip.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * Returns true only when the photo file exists and BitmapUtil.decodeSampled returns a bitmap
     * for a 100 by 100 target. Submit is enabled here only when all three fields are filled.
     */
    public boolean loadPhotoPreview() {
        File file = new File(this.tempDir + "/" + this.photoFileName);
        if (!file.exists()) {
            return false;
        } else {
            Bitmap bmp = BitmapUtil.decodeSampled(this.tempDir + "/" + this.photoFileName, 100, 100);
            if (bmp != null) {
                photoHint.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(engineInput.getText()) && !TextUtils.isEmpty(plateInput.getText())) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText("提交");
                }

                // Recorded only after a successful decode, so refreshSubmitState treats a photo as
                // present only once it has been shown.
                this.photoPath = this.tempDir + "/" + this.photoFileName;
                photoImage.setImageBitmap(bmp);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The context must be an Activity because it is cast for the popup, the picker and
     * startActivityForResult.
     */
    private void showPhotoPopup() {
        File dir = new File(this.tempDir);
        // If the directory cannot be created, no popup is shown.
        if (dir.exists() || dir.mkdirs()) {
            this.photoPopup = new PhotoPopupWindow((Activity) this.getContext(), new OnClickListener() {
                public void onClick(View v) {
                    // Dismissed first so the popup is closed before the picker or camera screen
                    // opens.
                    photoPopup.dismiss();
                    switch (v.getId()) {
                        case R.id.btn_pick_photo:
                            CommonUtils.openImagePicker((Activity) KaoshiView_Pre.this.getContext(), tempDir + "/" + photoFileName);
                            break;
                        case R.id.btn_take_photo:
                            // The camera writes to the file named in the "output" extra. The
                            // result arrives at the hosting Activity under request code 1, and
                            // nothing here shows the photo until loadPhotoPreview runs.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            File file = new File(tempDir + "/" + photoFileName);
                            intent.putExtra("output", Uri.fromFile(file));
                            ((Activity) getContext()).startActivityForResult(intent, 1);
                    }

                }
            });
            this.photoPopup.showAtLocation((View) this.findViewById(R.id.main), 81, 0, 0);
        }

    }

    /**
     * Called after a failed load in submit mode: with no recorded photo it shows the hint and a
     * toast, otherwise it restores the enabled submit button.
     */
    private void refreshSubmitState() {
        if (TextUtils.isEmpty(photoPath)) {
            photoHint.setVisibility(View.VISIBLE);
            Toast.makeText(this.getContext(), "请上传您本人手持身份证原件的自拍照片供后台人员审核", Toast.LENGTH_SHORT).show();
        } else {
            photoHint.setVisibility(View.GONE);
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText("提交");
        }

    }

    /**
     * Always consumes the event; see the registration in initViews.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Changes the mode the same way a user selection does, so the item listener runs and disables
     * next.
     */
    public void setSelector(int position) {
        this.districtSpinner.setSelection(position);
    }
}
