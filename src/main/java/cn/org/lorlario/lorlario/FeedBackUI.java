/*
 * Runs a feedback form: the user types a name, an 11-character number held in engineInput, an ID
 * card number, a plate number and a message, picks a region, a plate prefix and a server-loaded
 * category, and may attach up to three photos. A shared TextWatcher keeps the submit button
 * disabled until the five text fields are non-empty. Photos go from a popup through the picker or
 * camera, then a crop screen, into tempDir, and onActivityResult adds them to attachmentPaths and
 * the thumbnail row. On submit the inputs are validated, photos are zipped beside tempDir, and the
 * request goes through handleResponse; a successful reply's receipt number can be saved to the
 * local database.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.HZBHModel;
import cn.org.lorlario.lorlario.model.KindModel;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.IdCardUtils;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.utilsDB.DBManager;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FeedBackUI extends BaseActivity {
    private EditText nameInput;
    private EditText engineInput;
    private EditText idCardInput;
    private EditText feedbackInput;
    private Button submitButton;
    private Spinner regionSpinner;
    private Spinner categorySpinner;
    private Spinner platePrefixSpinner;
    private EditText plateNumberInput;
    /**
     * Set from the server reply in loadKinds and null until then; findKindByName iterates it
     * directly, so a null array throws there.
     */
    private KindModel[] kinds;
    private AdapterSelectView attachmentContainer;
    /**
     * Photos are written inside this directory, and the upload archive is written beside it as
     * tempDir + ".zip", so clearing both takes two separate deletions.
     */
    private String tempDir;
    /**
     * Absolute paths of the attached photos, in the order they were added. Its size sets the
     * three-photo limit and chooses between the two submit paths, and it also feeds the preview
     * list. Each path doubles as the tag of its thumbnail view, which is how tiles are found and
     * removed.
     */
    private List<String> attachmentPaths;
    private PhotoPopupWindow photoPopup;
    /**
     * Target file name for the capture in progress. showPhotoPopup sets it, and onActivityResult
     * and onAttachmentAdded read it again, so it must not change while the picker, camera and crop
     * screens are open.
     */
    private String photoFileName;
    /**
     * Only ever grows: after zp_0 and zp_1 exist and zp_1 is deleted, the next photo is zp_2, so
     * no name is reused within one session.
     */
    private int photoCounter;
    /**
     * Built once in onCreate and shared by every attachment tile, together with deleteParams.
     */
    private RelativeLayout.LayoutParams thumbParams;
    private RelativeLayout.LayoutParams deleteParams;
    /**
     * Static array with nine slots, shared by all instances. initViews fills it from string
     * resources on each onCreate before the region adapter reads it, and this order is the order
     * shown in the spinner.
     */
    private final static String[] regionNames = new String[9];
    /**
     * The selected prefix is joined directly in front of the typed plate number when a request or
     * receipt record is built.
     */
    private final static String[] platePrefixes = new String[]{
            "贵A", "贵B", "贵C", "贵D", "贵E",
            "贵F", "贵G", "贵H", "贵J", "贵O"
    };

    /**
     * Runs before onCreate, so tempDir and the empty list already exist when the views and
     * callbacks first use them.
     */
    public FeedBackUI() {
        AppDataManager.getInstance();
        tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp";
        attachmentPaths = new ArrayList<>();
        photoCounter = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        attachmentContainer = (AdapterSelectView) findViewById(R.id.gongzhi_fujian_container);
        headTitleView.setText("意见反馈");
        // The 350 pixels are taken off before splitting the width into three tiles. For example, a
        // 1080-pixel-wide screen gives 730, so each thumbnail is 243 pixels square.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - 350;
        int thumbSize = screenWidth / 3;
        thumbParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        thumbParams.setMargins(0, 30, 0, 0);
        deleteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A left margin of thumbSize minus 30 places the delete icon near the thumbnail's right
        // edge, for example 213 pixels for a 243-pixel tile. The 30-pixel top margin on the
        // thumbnails leaves room for the icon above them.
        deleteParams.setMargins(thumbSize - 30, 0, 0, 0);
        initViews();
        // Clears any photos or zip left in the shared temp directory.
        clearTempDir();
        // Starts the row with only the add tile. addAttachmentView needs attachmentContainer and
        // both layout params, which are all set earlier in this method.
        addAttachmentView("add_btn");
    }

    /**
     * Fills the region names, binds the fields and spinners, sets up the adapters, attaches the
     * shared watcher and wires the submit button, then starts the category request. The button
     * starts disabled because no watcher has fired yet.
     */
    private void initViews() {
        regionNames[0] = getString(R.string.guiyang);
        regionNames[1] = getString(R.string.liuyanshui);
        regionNames[2] = getString(R.string.zunyi);
        regionNames[3] = getString(R.string.tongren);
        regionNames[4] = getString(R.string.qianxinan);
        regionNames[5] = getString(R.string.bijie);
        regionNames[6] = getString(R.string.anshun);
        regionNames[7] = getString(R.string.qiandongnan);
        regionNames[8] = getString(R.string.qiannan);
        this.nameInput = (EditText) findViewById(R.id.jiashiyuan_mingzi);
        this.engineInput = (EditText) findViewById(R.id.fadongji_input);
        this.idCardInput = (EditText) findViewById(R.id.chepaihao_input);
        this.feedbackInput = (EditText) findViewById(R.id.feed_back);
        this.submitButton = (Button) findViewById(R.id.submit_feedback);
        this.regionSpinner = (Spinner) findViewById(R.id.suoshudiqu_select);
        this.categorySpinner = (Spinner) findViewById(R.id.suoshufenlei_select);
        this.platePrefixSpinner = (Spinner) findViewById(R.id.hphmSpin);
        this.plateNumberInput = (EditText) findViewById(R.id.hphmText);
        this.submitButton.setEnabled(false);
        this.submitButton.setText("请填写完整信息");
        this.submitButton.setBackgroundResource(R.drawable.btn_blue1);
        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, platePrefixes);
        prefixAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.platePrefixSpinner.setAdapter(prefixAdapter);
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, regionNames);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.regionSpinner.setAdapter(regionAdapter);
        // One watcher instance is shared by all five fields and rechecks every one of them on each
        // change, so the button state is correct whichever field was edited. The spinners are not
        // part of this check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(nameInput.getText())
                        || TextUtils.isEmpty(engineInput.getText())
                        || TextUtils.isEmpty(idCardInput.getText())
                        || TextUtils.isEmpty(feedbackInput.getText())
                        || TextUtils.isEmpty(plateNumberInput.getText())) {
                    FeedBackUI.this.submitButton.setEnabled(false);
                    FeedBackUI.this.submitButton.setText("请填写完整信息");
                    FeedBackUI.this.submitButton.setBackgroundResource(R.drawable.btn_blue1);
                } else {
                    FeedBackUI.this.submitButton.setEnabled(true);
                    FeedBackUI.this.submitButton.setText("提交");
                    FeedBackUI.this.submitButton.setBackgroundResource(R.drawable.btn_blue);
                }
            }
        };
        this.nameInput.addTextChangedListener(textWatcher);
        this.engineInput.addTextChangedListener(textWatcher);
        this.idCardInput.addTextChangedListener(textWatcher);
        this.feedbackInput.addTextChangedListener(textWatcher);
        this.plateNumberInput.addTextChangedListener(textWatcher);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty list takes the zip upload path; otherwise the request is sent
                // without a file.
                if (FeedBackUI.this.attachmentPaths != null && FeedBackUI.this.attachmentPaths.size() > 0) {
                    FeedBackUI.this.submitWithAttachments();
                } else {
                    FeedBackUI.this.submitWithoutAttachments();
                }
            }
        });
        loadKinds();
    }

    /**
     * Requests the category list and, when the reply is valid, fills categorySpinner with the
     * names in reply order, which is also the order findKindByName searches. On a null reply, a
     * non-zero result or a null parse, no adapter is set. hideLoading runs for every reply,
     * successful or not.
     */
    private void loadKinds() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                // Any exception while the parameters are built yields null instead of a request.
                RequestParams params = null;
                try {
                    params = new RequestParams();
                    params.put("optype", 1048);
                    params.put("taskid", "get_all_kind_off");
                    params.put("token", 0);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                if (response != null) {
                    // A result of 0 marks success here and in both submit replies.
                    if (response.optInt("result") == 0) {
                        kinds = KindModel.parseList(response);
                        if (FeedBackUI.this.kinds != null) {
                            String[] nameList = new String[kinds.length];
                            for (int i = 0; i < kinds.length; i++) {
                                KindModel kind = kinds[i];
                                nameList[i] = kind.name;
                            }
                            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(FeedBackUI.this,
                                    R.layout.yuyueshenche_spinner_item, nameList);
                            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            categorySpinner.setAdapter(categoryAdapter);
                        }
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1048;
            }

            @Override
            public String getTag() {
                return FeedBackUI.this.getClass().getSimpleName();
            }
        });
    }

    /**
     * Linear, case-insensitive match on name. When names repeat, the first match wins, and null is
     * returned when none match. The callers then read kind.categoryCode inside their try block, so
     * a null kind ends in their catch and a null request.
     */
    public KindModel findKindByName(String name) {
        for (KindModel kind : this.kinds) {
            if (kind.name.equalsIgnoreCase(name)) {
                return kind;
            }
        }
        return null;
    }

    /**
     * Checks run in a fixed order: the ID card first, then an 11-character engineInput, then
     * zipping. Only a positive archive size goes on to the request. zipAttachments returns -1
     * above the size limit and 0 on failure, so either case stops here with no request sent.
     */
    private void submitWithAttachments() {
        if (IdCardUtils.isValidIdCard(this.idCardInput.getText().toString().trim())) {
            // Only the trimmed length is tested, so any 11 characters pass this check.
            if (this.engineInput.getText().toString().trim().length() != 11) {
                Toast.makeText(FeedBackUI.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                // Declared final because the request callback below reads it later.
                final long fileSize = this.zipAttachments();
                if (fileSize > 0L) {
                    showLoading();
                    handleResponse(new ResponseCallback() {
                        @Override
                        public JSONObject createRequest() {
                            try {
                                RequestParams params = new RequestParams();
                                params.put("optype", 2014);
                                params.put("sjhm", FeedBackUI.this.engineInput.getText().toString().trim());
                                params.put("sfzhm", FeedBackUI.this.idCardInput.getText().toString().trim());
                                params.put("xm", FeedBackUI.this.nameInput.getText().toString().trim());
                                params.put("yj", FeedBackUI.this.feedbackInput.getText().toString().trim());//意见
                                params.put("ssdq", FeedBackUI.this.regionSpinner.getSelectedItem().toString().trim());
                                // The prefix and the typed number are joined with no separator, so
                                // "贵A" and "12345" become "贵A12345".
                                params.put("hphm", FeedBackUI.this.platePrefixSpinner.getSelectedItem().toString().trim()
                                        + FeedBackUI.this.plateNumberInput.getText().toString().trim());
                                // Sends the archive size measured before the request. The archive
                                // path itself is passed to handleResponse as its last argument.
                                params.put("file_length", fileSize);
                                KindModel kind = findKindByName(FeedBackUI.this.categorySpinner.getSelectedItem().toString().trim());
                                // Joins the two codes with an "x", so a categoryCode of 3 and a
                                // kindCode of 12 give "3x12".
                                params.put("wtfl", kind.categoryCode + "x" + kind.kindCode);
                                params.put("taskid", "feed_back");
                                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is ---------> " + params.toString());
                                return params;
                            } catch (Exception e) {
                                return null;
                            }
                        }

                        @Override
                        public void onResponse(final JSONObject response) {
                            GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "check----> " + response);
                            hideLoading();
                            if (response != null) {
                                int result = response.optInt("result");
                                if (result == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackUI.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("请记住你的唯一查询反馈结果的回执编号：" + response.optString("hzbh") + ",请在查询意见反馈中点击右边箭头获取");
                                    // Only this button stores the receipt. If the dialog is closed
                                    // another way, such as with back, nothing is saved and the
                                    // form stays open.
                                    builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            // The record copies the form as it stands when the
                                            // button is tapped, plus the reply's hzbh and the
                                            // current local time formatted to the second.
                                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            HZBHModel model = new HZBHModel();
                                            model.shijian = sdf.format(new Date(System.currentTimeMillis()));
                                            model.shouji = FeedBackUI.this.engineInput.getText().toString().trim();
                                            model.shenfen = FeedBackUI.this.idCardInput.getText().toString().trim();
                                            model.xinming = FeedBackUI.this.nameInput.getText().toString().trim();
                                            model.feedback = FeedBackUI.this.feedbackInput.getText().toString().trim();
                                            model.huizhibianhao = response.optString("hzbh");
                                            model.suoshudiqu = FeedBackUI.this.regionSpinner.getSelectedItem().toString().trim();
                                            model.suoshufenlei = FeedBackUI.this.categorySpinner.getSelectedItem().toString().trim();
                                            model.haopai = FeedBackUI.this.platePrefixSpinner.getSelectedItem().toString().trim()
                                                    + FeedBackUI.this.plateNumberInput.getText().toString().trim();
                                            // The insert comes before finish, and the fields were
                                            // already read above, so the record is complete before
                                            // the screen closes.
                                            DBManager.getInstance(SystemDbHelper.getInstance()).insert(HZBHModel.class, model);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    FeedBackUI.this.showToast(getMessageOrDefault("提交反馈失败，请稍候重试"));
                                }
                            } else {
                                FeedBackUI.this.showToast(getMessageOrDefault("提交反馈失败，请稍候重试"));
                            }
                        }

                        @Override
                        public int getOpType() {
                            return 2014;
                        }

                        @Override
                        public String getTag() {
                            return FeedBackUI.this.getClass().getSimpleName();
                        }
                    }, tempDir + ".zip");
                }
            }
        } else {
            Toast.makeText(FeedBackUI.this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same checks and the same reply handling as submitWithAttachments, minus the
     * zipping. The request has no file_length and uses its own optype, and handleResponse gets no
     * file argument.
     */
    private void submitWithoutAttachments() {
        if (IdCardUtils.isValidIdCard(this.idCardInput.getText().toString().trim())) {
            if (this.engineInput.getText().toString().trim().length() != 11) {
                Toast.makeText(FeedBackUI.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                showLoading();
                handleResponse(new ResponseCallback() {
                    @Override
                    public JSONObject createRequest() {
                        try {
                            RequestParams params = new RequestParams();
                            params.put("optype", 1038);
                            params.put("sjhm", FeedBackUI.this.engineInput.getText().toString().trim());
                            params.put("sfzhm", FeedBackUI.this.idCardInput.getText().toString().trim());
                            params.put("xm", FeedBackUI.this.nameInput.getText().toString().trim());
                            params.put("yj", FeedBackUI.this.feedbackInput.getText().toString().trim());//意见
                            params.put("ssdq", FeedBackUI.this.regionSpinner.getSelectedItem().toString().trim());
                            params.put("hphm", FeedBackUI.this.platePrefixSpinner.getSelectedItem().toString().trim()
                                    + FeedBackUI.this.plateNumberInput.getText().toString().trim());
                            KindModel kind = findKindByName(FeedBackUI.this.categorySpinner.getSelectedItem().toString().trim());
                            params.put("wtfl", kind.categoryCode + "x" + kind.kindCode);
                            params.put("taskid", "feed_back");
                            GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is ---------> " + params.toString());
                            return params;
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "check----> " + response);
                        hideLoading();
                        if (response != null) {
                            int result = response.optInt("result");
                            if (result == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackUI.this);
                                builder.setTitle("提示");
                                builder.setMessage("请记住你的唯一查询反馈结果的回执编号：" + response.optString("hzbh") + ",请在查询意见反馈中点击右边箭头获取");
                                builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        HZBHModel model = new HZBHModel();
                                        model.shijian = sdf.format(new Date(System.currentTimeMillis()));
                                        model.shouji = FeedBackUI.this.engineInput.getText().toString().trim();
                                        model.shenfen = FeedBackUI.this.idCardInput.getText().toString().trim();
                                        model.xinming = FeedBackUI.this.nameInput.getText().toString().trim();
                                        model.feedback = FeedBackUI.this.feedbackInput.getText().toString().trim();
                                        model.huizhibianhao = response.optString("hzbh");
                                        model.suoshudiqu = FeedBackUI.this.regionSpinner.getSelectedItem().toString().trim();
                                        model.suoshufenlei = FeedBackUI.this.categorySpinner.getSelectedItem().toString().trim();
                                        model.haopai = FeedBackUI.this.platePrefixSpinner.getSelectedItem().toString().trim()
                                                + FeedBackUI.this.plateNumberInput.getText().toString().trim();
                                        DBManager.getInstance(SystemDbHelper.getInstance()).insert(HZBHModel.class, model);
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                FeedBackUI.this.showToast(getMessageOrDefault("提交反馈失败，请稍候重试"));
                            }
                        } else {
                            FeedBackUI.this.showToast(getMessageOrDefault("提交反馈失败，请稍候重试"));
                        }
                    }

                    @Override
                    public int getOpType() {
                        return 1038;
                    }

                    @Override
                    public String getTag() {
                        return FeedBackUI.this.getClass().getSimpleName();
                    }
                });
            }
        } else {
            Toast.makeText(FeedBackUI.this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the archive beside tempDir first, then the directory tree. Here it runs in onCreate
     * before any photo is added; calling it later would leave attachmentPaths pointing at removed
     * files.
     */
    public void clearTempDir() {
        String dirPath = tempDir;
        File zipFile = new File(tempDir + ".zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        AppDataManager.deleteRecursive(dirPath);
    }

    /**
     * Adds one tile to attachmentContainer, either for a photo path or for the add_btn marker.
     * Tags act as keys: if a tag is already present, the method returns early. This lets
     * onAttachmentAdded call it for every path while only the missing tile is created. Each new
     * tile is appended at the end, so the add tile stays last only if it is added after the
     * photos.
     */
    public void addAttachmentView(String photoTag) {
        for (int i = 0; i < this.attachmentContainer.getChildCount(); i++) {
            View child = this.attachmentContainer.getChildAt(i);
            if (child.getTag().equals(photoTag)) {
                return;
            }
        }
        final View attachmentItem = inflater.inflate(R.layout.daily_add_fujian_child_item, null);
        ImageView deleteButton = (ImageView) attachmentItem.findViewById(R.id.fujian_select_show_image);
        final ImageView thumbnail = (ImageView) attachmentItem.findViewById(R.id.fujian_select_show_layout);
        TextView descriptionText = (TextView) attachmentItem.findViewById(R.id.fujian_select_show_image_name);
        // Hidden by default. The add tile keeps it hidden, and photo tiles show it further down.
        deleteButton.setVisibility(View.GONE);
        attachmentItem.setTag(photoTag);
        if (photoTag.equals("add_btn")) {
            thumbnail.setBackgroundResource(R.drawable.add_zp_new_btn);
            deleteButton.setVisibility(View.GONE);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile stays visible even with three photos attached; the limit is
                    // enforced here, on tap.
                    if (FeedBackUI.this.attachmentPaths.size() >= 3) {
                        FeedBackUI.this.showToast("只能上传三张照片");
                        return;
                    }
                    // The name uses the counter at tap time, for example zp_2.jpg. The counter
                    // only advances in onAttachmentAdded after a finished crop, so a cancelled
                    // capture reuses the same name next time.
                    FeedBackUI.this.showPhotoPopup("zp_" + FeedBackUI.this.photoCounter + ".jpg");
                }
            });
        } else {
            // A null bitmap leaves the tile blank with no size label, and tapping it shows a
            // failure toast instead of opening the viewer.
            Bitmap thumbnailBitmap = BitmapUtil.loadBitmap(photoTag);
            if (thumbnailBitmap != null) {
                thumbnail.setImageBitmap(thumbnailBitmap);
                // Size label examples: 500 bytes gives "500B", and 2047 bytes gives "1K" through
                // integer division. Sizes above 1048576 go through decimalFormat with an "M"
                // suffix. Exactly 1024 or 1048576 bytes match no branch, so the label stays empty.
                long fileSize = new File(photoTag).length();
                if (fileSize > 0L) {
                    if (fileSize < 1024L) {
                        descriptionText.setText(fileSize + "B");
                    } else if (fileSize > 1024L && fileSize < 1048576L) {
                        descriptionText.setText(fileSize / 1024L + "K");
                    } else if (fileSize > 1048576L) {
                        descriptionText.setText(decimalFormat.format((float) (fileSize / 1048576.0f)) + "M");
                    }
                }
            }
            deleteButton.setVisibility(View.VISIBLE);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thumbnailBitmap != null) {
                        final Intent intent = new Intent(FeedBackUI.this, TouchImageActivity.class);
                        final Bundle bundle = new Bundle();
                        // A new ArrayList is built because putStringArrayList needs an ArrayList.
                        // The viewer receives every attached path plus the tapped file's name as
                        // its starting point.
                        final ArrayList<String> photoNames = new ArrayList<>();
                        for (final String path : FeedBackUI.this.attachmentPaths) {
                            photoNames.add(path);
                        }
                        bundle.putString("current_name", new File(photoTag).getName());
                        bundle.putStringArrayList("list", photoNames);
                        bundle.putBoolean("gone_visible", true);
                        intent.putExtras(bundle);
                        FeedBackUI.this.startActivity(intent);
                    } else {
                        FeedBackUI.this.showToast("预览失败");
                    }
                }
            });
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoTag.equals("add_btn")) {
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackUI.this);
                builder.setTitle("提示");
                builder.setMessage("确认删除该照片吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Removes the path from the list, deletes the file, then removes the tile
                        // with the matching tag. photoCounter is not lowered, so later names never
                        // collide with files still present.
                        FeedBackUI.this.attachmentPaths.remove(photoTag);
                        File file = new File(photoTag);
                        if (file.exists()) {
                            file.delete();
                        }
                        for (int j = 0; j < FeedBackUI.this.attachmentContainer.getChildCount(); j++) {
                            View child = FeedBackUI.this.attachmentContainer.getChildAt(j);
                            if (child.getTag().equals(photoTag)) {
                                FeedBackUI.this.attachmentContainer.removeView(child);
                                return;
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                // Back presses and outside touches are ignored, so the user must choose confirm or
                // cancel.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        deleteButton.setLayoutParams(FeedBackUI.this.deleteParams);
        thumbnail.setLayoutParams(FeedBackUI.this.thumbParams);
        // Appending at the current child count keeps tiles in the order they were added.
        FeedBackUI.this.attachmentContainer.addView(attachmentItem, FeedBackUI.this.attachmentContainer.getChildCount());
    }

    /**
     * Records the target name, makes sure tempDir exists, then shows a popup at the bottom of the
     * screen. Its two buttons open either the image picker or the camera, both aimed at
     * tempDir/photoFileName. If the directory can neither be found nor created, no popup appears.
     */
    private void showPhotoPopup(String fileName) {
        photoFileName = fileName;
        File dir = new File(tempDir);
        if (dir.exists() || dir.mkdirs()) {
            photoPopup = new PhotoPopupWindow(this, new View.OnClickListener() {
                public void onClick(View v) {
                    // The popup closes before either action starts, whichever button was tapped.
                    photoPopup.dismiss();
                    switch (v.getId()) {
                        case R.id.btn_pick_photo:
                            CommonUtils.openImagePicker(FeedBackUI.this, tempDir + "/" + photoFileName);
                            break;
                        case R.id.btn_take_photo:
                            // Request code 8 here is the code onActivityResult checks for camera
                            // results.
                            FinalCameraUi.start(FeedBackUI.this, tempDir + "/" + photoFileName, 8);
                            break;
                    }
                }
            }, true);
            // 8 and 0 are the values of View.GONE and View.VISIBLE.
            photoPopup.setButtonsVisibility(8, 0, 0, 0);
            photoPopup.showAtLocation((View) FeedBackUI.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Routes the capture chain by request code. A picked image (request 2) and a camera shot
     * (request 8 with result 1) both go to CropUi with request 9. Only a crop result of 4 for
     * request 9 adds the attachment. The picked image is cropped into tempDir/photoFileName, while
     * a camera shot is cropped in place. The superclass is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Only the first picked path is used.
            if (Matisse.obtainPathResult(data) != null) {
                CropUi.startCrop(this, Matisse.obtainPathResult(data).get(0), tempDir + "/" + photoFileName, 9);
            }
        } else if (requestCode == 8 && resultCode == 1) {
            String cropPath = tempDir + "/" + photoFileName;
            CropUi.startCrop(this, cropPath, cropPath, 9);
        } else if (requestCode == 9 && resultCode == 4) {
            onAttachmentAdded();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the add tile, appends the cropped path, advances the counter, then re-adds tiles.
     * Existing tiles are skipped by tag, so only the new photo's tile is created, and the add tile
     * goes back at the end. For example, with zp_0 shown, a finished crop of zp_1 leaves tiles
     * zp_0, zp_1, add.
     */
    public void onAttachmentAdded() {
        // Breaking right after remove stops the for-each from continuing over a changed list,
        // which would throw ConcurrentModificationException.
        for (String path : FeedBackUI.this.attachmentPaths) {
            if (path.equals("add_btn")) {
                FeedBackUI.this.attachmentPaths.remove("add_btn");
                break;
            }
        }
        for (int i = 0; i < FeedBackUI.this.attachmentContainer.getChildCount(); i++) {
            View child = FeedBackUI.this.attachmentContainer.getChildAt(i);
            if (child.getTag().equals("add_btn")) {
                FeedBackUI.this.attachmentContainer.removeView(child);
                break;
            }
        }
        // The crop output path for this capture, built the same way as in showPhotoPopup and
        // onActivityResult.
        FeedBackUI.this.attachmentPaths.add(tempDir + "/" + photoFileName);
        FeedBackUI.this.photoCounter++;
        for (String photoPath : FeedBackUI.this.attachmentPaths) {
            FeedBackUI.this.addAttachmentView(photoPath);
        }
        FeedBackUI.this.addAttachmentView("add_btn");
    }

    /**
     * Returns the archive size in bytes when it is within the limit, -1 when it is over, and 0 for
     * an empty list, a missing tempDir or any zip exception. For example, a 4 MB archive returns
     * 4194304, while a 31457281-byte one shows a toast and returns -1. The archive path is the
     * same one clearTempDir deletes and submitWithAttachments uploads.
     */
    public long zipAttachments() {
        if (FeedBackUI.this.attachmentPaths != null && FeedBackUI.this.attachmentPaths.size() > 0) {
            File sourceDir = new File(FeedBackUI.this.tempDir);
            if (sourceDir.exists() && sourceDir.isDirectory()) {
                try {
                    // Only the entries of attachmentPaths are zipped, so other files left in
                    // tempDir are never uploaded.
                    ZipUtils.zipFiles(FeedBackUI.this.attachmentPaths, FeedBackUI.this.tempDir + ".zip");
                    File zipFile = new File(FeedBackUI.this.tempDir + ".zip");
                    // 30 MB upload limit
                    if (zipFile.length() > 31457280L) {
                        showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                        return -1L;
                    } else {
                        return zipFile.length();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0L;
                }
            } else {
                showToast("路径错误");
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Empty; this screen's data loading starts from initViews through loadKinds.
     */
    @Override
    public void initDataHook() {
    }
}
