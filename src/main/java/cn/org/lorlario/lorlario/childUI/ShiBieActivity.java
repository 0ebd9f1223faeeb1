/*
 * Runs an identity check. A caller starts it for result with a license number, a name, a target
 * type and optional ids; fragments host the capture step, and the captured image is zipped and
 * sent to the server. The constructor fixes tempDir and the image name, and onCreate reads the
 * extras, shows the fragments and removes old temp files. When a child activity returns RESULT_OK,
 * onActivityResult saves the liveness image, and dismissDownloadDialog zips the temp folder and
 * sends op_type 2017. A -238 reply can lead to installApk, which resends with op_type 2018; a 0
 * result stores a facekey in AppConfig, returns the caller's code and finishes.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.fragment.BottomButtonFragment;
import cn.org.lorlario.lorlario.fragment.StartPageFragment;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.ZipUtils;

import com.sensetime.liveness.silent.SilentLivenessImageHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ShiBieActivity extends BaseFramActivity {



    private String licenseNo;
    private String userName;
    private String targetOp;
    private String morId;
    private String morIdJson;
    /**
     * Code given by the caller. It is also the request code, and on success it is returned through
     * setResult in place of RESULT_OK.
     */
    private int resultCode;
    /**
     * Defaults to 0 when the extra is absent, which is the case for startWithMorId and
     * startWithDiyaType.
     */
    private int diyaType;

    public ShiBieActivity() {
        AppDataManager.getInstance();
        tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp";
        // The image name is the MD5 of the user's sfzmhm plus .jpg, so it is the same for each run
        // by that user. With no sfzmhm it falls back to the MD5 of System.nanoTime(), which
        // differs per instance.
        imageName = TextUtils.isEmpty(UserManager.getInstance().getUser().sfzmhm) ? (Md5Utils.md5((System.nanoTime()) + "") + ".jpg") : Md5Utils.md5(UserManager.getInstance().getUser().sfzmhm) + ".jpg";
        topFragment = null;
        bottomFragment = null;
    }

    /**
     * Passes all seven values. startWithMorId omits mor_id_json and diya_type, and
     * startWithDiyaType also omits mor_id, so those read back as null or 0 in onCreate.
     */
    public static void startBasic(Activity context, String licenseNo, String userName, String type, int code, String mor_id, String morIdJson, int diyaType) {
        Intent intent = new Intent(context, ShiBieActivity.class);
        intent.putExtra("jszh", licenseNo);
        intent.putExtra("xm", userName);
        intent.putExtra("target", type);
        intent.putExtra("mor_id", mor_id);
        intent.putExtra("mor_id_json", morIdJson);
        intent.putExtra("diya_type", diyaType);
        intent.putExtra("result_code", code);
        context.startActivityForResult(intent, code);
    }

    public static void startWithMorId(Activity context, String licenseNo, String userName, String type, int code, String mor_id) {
        Intent intent = new Intent(context, ShiBieActivity.class);
        intent.putExtra("jszh", licenseNo);
        intent.putExtra("xm", userName);
        intent.putExtra("target", type);
        intent.putExtra("mor_id", mor_id);
        intent.putExtra("result_code", code);
        context.startActivityForResult(intent, code);
    }

    public static void startWithDiyaType(Activity context, String licenseNo, String userName, String type, int code) {
        Intent intent = new Intent(context, ShiBieActivity.class);
        intent.putExtra("jszh", licenseNo);
        intent.putExtra("xm", userName);
        intent.putExtra("target", type);
        intent.putExtra("result_code", code);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        licenseNo = getIntent().getStringExtra("jszh");
        userName = getIntent().getStringExtra("xm");
        targetOp = getIntent().getStringExtra("target");
        morId = getIntent().getStringExtra("mor_id");
        resultCode = getIntent().getIntExtra("result_code", 0);
        diyaType = getIntent().getIntExtra("diya_type", 0);
        morIdJson = getIntent().getStringExtra("mor_id_json");
        // requestFeature has to run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_shibie);

        initViews();
        headTitle.setText("我的证件");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // State 0 puts StartPageFragment in the top slot and BottomButtonFragment below,
        // forwarding the launch extras to both.
        setupFragments(0, getIntent());
        init();
    }

    private String tempDir;
    private String imageName;
    private StartPageFragment topFragment;
    private BottomButtonFragment bottomFragment;

    /**
     * Deletes the previous zip and the temp folder, so images left from an earlier run are not
     * zipped into this session's upload.
     */
    private void init() {
        String tempDir = this.tempDir;
        File temp = new File(this.tempDir + ".zip");
        if (temp.exists()) {
            temp.delete();
        }
        AppDataManager.deleteRecursive(tempDir);
    }

    private void saveBitmap(Bitmap bitmap, String picDir) {
        try {
            File myCaptureFile = new File(picDir);
            if (myCaptureFile.exists() || !myCaptureFile.getParentFile().mkdirs() || myCaptureFile.createNewFile()) {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled or failed capture re-shows the start page with autoShow on and forwards the
        // child's result code as extra_result_code. data may be null, in which case a blank Intent
        // carries the code.
        if (resultCode != RESULT_OK) {
            topFragment.setAutoShow(true);
            Intent intent = data;
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("extra_result_code", resultCode);
            setupFragments(0, intent);
        } else {
            topFragment.setAutoShow(false);
            // The image is written under tempDir before zipping, because zipTempDir packs whatever
            // files that folder holds.
            saveBitmap(SilentLivenessImageHolder.getImageData(), tempDir + "/" + imageName);
            dismissDownloadDialog();
        }

    }

    private void dismissDownloadDialog() {
        // The length is taken once here; -1 (over the limit) stops here, while 0 (no folder or
        // zip error) is still sent as file_length.
        final long fileLength = zipTempDir();
        if (fileLength < 0) {
            return;
        }
        showLoadingDialog("识别中...");
        // sendRequest receives this callback and the zip path tempDir + ".zip"; createRequest
        // builds the JSON body and getOpType reports 2017.
        sendRequest(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                JSONObject object;
                try {
                    //拼写请求体
                    RequestParams params = new RequestParams();
                    params.put("task_id", "jubao_weifa_tiaoshu");
                    // An empty or null licenseNo or userName is sent as an empty string.
                    params.put("sfzmhm", TextUtils.isEmpty(ShiBieActivity.this.licenseNo) ? "" :
                            ShiBieActivity.this.licenseNo);
                    params.put("xm", TextUtils.isEmpty(ShiBieActivity.this.userName) ? "" :
                            ShiBieActivity.this.userName);
                    params.put("morid", morId);
                    // facecheck is sent only for these two targets: FaceCheck sends morId and
                    // DelegeteMorFace sends morIdJson.
                    if (targetOp.equals("FaceCheck") || targetOp.equals("DelegeteMorFace")) {
                        params.put("facecheck", targetOp.equals("FaceCheck") ? morId : morIdJson);
                    }
                    params.put("targetOptype", targetOp);
                    params.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    params.put("op_type", 2017);
                    params.put("file_length", fileLength);

                    object = params;

                    return object;
                } catch (Exception e) {
                    object = null;
                }
                return object;
            }

            @Override
            public String getTag() {
                return ShiBieActivity.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                // The log line calls createRequest again, so the params are built a second time
                // just for logging.
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->2006:" + object + "   " + createRequest());
                dismissLoadingDialog();
                if (object != null) {
                    showToast(object.optString("msg"));
                    if (object.optInt("result") == 0) {
                        // For DelegeteMorFace the facekey goes to setDelegateFaceKey and a detail screen
                        // opens by diyaType (0 opens DiYaDetailUI); other targets keep it through
                        // setFaceKey.
                        if (targetOp.equals("DelegeteMorFace")) {
                            AppConfig.getInstance().setDelegateFaceKey(object.optString("facekey"));
                            if (diyaType == 0) {
                                DiYaDetailUI.startById(ShiBieActivity.this, morId);
                            } else {
                                JieDiYaDetailUI.startByDiyaId(ShiBieActivity.this, morId);
                            }
                        } else {
                            AppConfig.getInstance().setFaceKey(object.optString("facekey"));
                        }
                        // Returns the caller's own code rather than RESULT_OK, so the caller sees
                        // its request code as the result.
                        setResult(ShiBieActivity.this.resultCode);
                        ShiBieActivity.this.finish();
                    } else if (object.optInt("result") == -235) {
                        AppConfig.getInstance().setForceOpen(true);
                    } else if (object.optInt("result") == -238) {
                        // -238 asks whether to continue. Confirming calls installApk for the 2018
                        // request, and cancel just closes the dialog. Any other nonzero result
                        // only shows msg.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShiBieActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(object.optString("msg") + "，是否继续二次认证？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                installApk();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // A null response shows the text from getMessageOrDefault, with the given
                    // fallback.
                    showToast(getMessageOrDefault("识别失败"));
                }
            }

            @Override
            public int getOpType() {
                return 2017;
            }
        }, tempDir + ".zip");
    }

    /**
     * Second check after a -238 reply. It zips the same temp folder again and sends op_type 2018
     * instead of 2017; on success it stores facekey with setFaceKey and finishes.
     */
    private void installApk() {
        final long fileLength = zipTempDir();
        if (fileLength < 0) {
            return;
        }
        showLoadingDialog("识别中...");
        sendRequest(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                JSONObject object;
                try {
                    //拼写请求体
                    RequestParams params = new RequestParams();
                    params.put("task_id", "jubao_weifa_tiaoshu");
                    // Unlike the 2017 request, licenseNo and userName are sent as they are, and
                    // facecheck and delekey are left out.
                    params.put("sfzmhm", ShiBieActivity.this.licenseNo);
                    params.put("xm", ShiBieActivity.this.userName);
                    params.put("targetOptype", ShiBieActivity.this.targetOp);
                    params.put("morid", morId);
                    params.put("op_type", 2018);
                    params.put("file_length", fileLength);

                    object = params;

                    return object;
                } catch (Exception e) {
                    object = null;
                }
                return object;
            }

            @Override
            public String getTag() {
                return ShiBieActivity.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->2006:" + object + "   " + createRequest());
                dismissLoadingDialog();
                if (object != null) {
                    showToast(object.optString("msg"));
                    // Success stores facekey through setFaceKey whatever the target, then returns
                    // resultCode and finishes.
                    if (object.optInt("result") == 0) {
                        AppConfig.getInstance().setFaceKey(object.optString("facekey"));
                        setResult(ShiBieActivity.this.resultCode);
                        ShiBieActivity.this.finish();
                    } else if (object.optInt("result") == -235) {
                        AppConfig.getInstance().setForceOpen(true);
                    }
                } else {
                    showToast(getMessageOrDefault("识别失败"));
                }
            }

            @Override
            public int getOpType() {
                return 2018;
            }
        }, tempDir + ".zip");
    }

    /**
     * Zips the listFiles() entries of tempDir into tempDir.zip and returns the zip size in bytes.
     * A 5 MB zip returns 5242880. A zip of 31457281 bytes shows the limit toast and returns -1,
     * while exactly 31457280 passes. A missing folder shows a path toast and returns 0, and an
     * exception while zipping also returns 0.
     */
    private long zipTempDir() {
        long fileLength = 0;
        final File dirFile = new File(tempDir);
        if (dirFile.exists() && dirFile.isDirectory()) {
            try {
                ZipUtils.zipFiles(dirFile.listFiles(), tempDir + ".zip");
                File zipFile = new File(tempDir + ".zip");
                fileLength = zipFile.length();
                // upload limit: 30 MB
                if (fileLength > 31457280L) {
                    showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                    fileLength = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileLength = 0;
            }
            return fileLength;
        } else {
            showToast("路径错误");
        }
        return fileLength;
    }

    /**
     * State 0, which both callers pass, also replaces the top slot with StartPageFragment; the
     * bottom slot is always replaced, and existing fragment objects are reused. extra_state is
     * written into the given Intent itself, which may be the launch Intent.
     * commitAllowingStateLoss lets this run from onActivityResult even after state is saved.
     */
    private void setupFragments(int state, Intent intent) {
        FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
        if (state == 0) {
            if (topFragment == null) {
                topFragment = new StartPageFragment();
            }
            passIntentExtras(topFragment, intent);
            trasaction.replace(R.id.layout_top, topFragment);
        }

        if (bottomFragment == null) {
            bottomFragment = new BottomButtonFragment();
        }
        Intent fragIntent = intent;
        if (fragIntent == null) {
            fragIntent = new Intent();
        }
        fragIntent.putExtra("extra_state", state);
        passIntentExtras(bottomFragment, fragIntent);
        trasaction.replace(R.id.layout_bottom, bottomFragment);
        trasaction.commitAllowingStateLoss();
    }

    /**
     * Extras are merged only into an existing arguments Bundle. If getArguments() returns null the
     * extras are dropped, and a null intent, extras or fragment is skipped.
     */
    private void passIntentExtras(Fragment frag, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (frag == null) {
            return;
        }
        if (frag.getArguments() == null) {
            return;
        }
        frag.getArguments().putAll(bundle);
    }

}
