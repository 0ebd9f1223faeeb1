/*
 * Shows one mortgaged-vehicle record fetched from the server and walks the user through confirming
 * it. loadDetail fills the model field and then calls loginCall and showDetails: loginCall starts
 * a video-call login, and showDetails renders the fields and flow history and picks the confirm
 * control. The user confirms by video call, by face recognition (ShiBieActivity, whose result
 * comes back through onActivityResult), or by typing a code. Each path ends in the signature
 * panel, and uploadSignature saves, zips and sends the drawing. AppConfig's data source and
 * delegateFaceKey are shared with the rest of the app, and onDestroy resets both.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.callback.Lifecycle;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.DiYaModel;
import cn.org.lorlario.lorlario.receiver.CallService;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.TuYaView;
import cn.org.lorlario.lorlario.view.TongYongShowView;

import com.tencent.liteav.login.model.ProfileManager;
import com.tencent.liteav.login.ui.utils.GenerateTestUserSig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Lifecycle. Of its callbacks, only pause does work: it sends the video-confirm
 * request. start and release are empty.
 */
public class DiYaDetailUI extends BaseActivity implements Lifecycle {

    private TuYaView paintView;
    private LinearLayout contentLayout;
    private LinearLayout flowLayout;
    private RelativeLayout tuyaLayout;
    /**
     * Set only when started through startById. loadDetail sends it in place of model.id whenever
     * it is non-empty.
     */
    private String diyaId;
    /**
     * Comes from the intent when started through startByModel, and is replaced by the first record
     * of each successful loadDetail response. Every request builder and showDetails read it, so it
     * must be non-null before they run.
     */
    private DiYaModel model;
    /**
     * Folder that holds the signature image before upload. Its zip is written beside it as
     * tempPath + ".zip", not inside it.
     */
    private String tempPath = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
    private LinearLayout codeLayout;
    private EditText codeInput;
    private LinearLayout commentLayout;

    /**
     * The id is stored under "diya_ID", the same key onCreate reads, so the screen starts with a
     * null model until loadDetail answers.
     */
    public static void startById(Activity activity, String id) {
        Intent intent = new Intent(activity, DiYaDetailUI.class);
        intent.putExtra("diya_ID", id);
        activity.startActivity(intent);
    }

    /**
     * onCreate reads this back with getSerializableExtra, so the model travels as a Serializable
     * extra under "diya_model".
     */
    public static void startByModel(Activity activity, DiYaModel model) {
        Intent intent = new Intent(activity, DiYaDetailUI.class);
        intent.putExtra("diya_model", model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diya_detail_ui);
        // Both extras are read, and normally only one of them is present; the other comes back
        // null.
        diyaId = getIntent().getStringExtra("diya_ID");
        model = (DiYaModel) getIntent().getSerializableExtra("diya_model");
        // Called before headTitleView and the two top buttons are configured below.
        bindHeadViews();


        headTitleView.setText("抵押车辆详情");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTopButton.setText("解抵押提醒");
        // This is decided first from the model in the intent. A start by id still has a null model
        // at this point, so showDetails sets it again once loadDetail fills the model in.
        rightTopButton.setVisibility(model != null && model.status >= 100 ? View.VISIBLE : View.GONE);
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindRelease();
            }
        });
        // The layouts are looked up before loadDetail, because its response handler calls
        // showDetails, which writes to all of them.
        contentLayout = findViewById(R.id.diya_detail_contentview);
        codeLayout = findViewById(R.id.diya_detail_yanzhengma_layout);
        codeInput = findViewById(R.id.diya_detail_yanzhengma_edittext);
        tuyaLayout = findViewById(R.id.diya_detail_tuya_layout);
        flowLayout = findViewById(R.id.diya_detail_liushuiview);
        commentLayout = findViewById(R.id.gongzhi_detail_comment_layout);
        paintView = findViewById(R.id.diya_detail_tuya_view);

        // Registers this screen as the AppConfig data source; onDestroy sets it back to null.
        AppConfig.getInstance().setDataSource(this);

        loadDetail();

        // Removes any folder or zip left over from an earlier session, so a later upload starts
        // from an empty folder.
        clearTempFiles();
    }

    @Override
    public void start() {

    }

    /**
     * Sends the video-confirm request for model.id. On a result of 0 it opens the signature panel,
     * the same step that face recognition and code entry lead to.
     */
    @Override
    public void pause() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 1166);
                    params.put("morid", model.id);
                    params.put("type", 0);
                    // delekey comes from the shared AppConfig delegateFaceKey, and onDestroy resets
                    // that key to an empty string.
                    params.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    params.put("taskid", "send_video_sure");
                    return params;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            public String getTag() {
                return DiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject obj) {
                hideLoading();
                // Only a result of 0 counts as success. Any other result, or a null response,
                // shows the server's msg, or a fixed failure text when msg is empty.
                if (obj != null && obj.optInt("result") == 0) {
                    showToast("请进行电子签名");
                    tuyaLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(obj != null && !TextUtils.isEmpty(obj.optString("msg")) ? obj.optString("msg") : "视频确认失败");
                }
            }

            @Override
            public int getOpType() {
                return 1166;
            }
        });
    }

    @Override
    public void release() {

    }

    /**
     * Runs from the top-right button, which is shown only while model.status is 100 or higher. The
     * same toast rule as elsewhere applies, but the result code is never checked.
     */
    private void remindRelease() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 1167);
                    params.put("morid", model.id);
                    params.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    params.put("taskid", "jiediya_tixing");
                    return params;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            public String getTag() {
                return DiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject obj) {
                hideLoading();
                // The server's msg is shown whatever the result code, so success and failure are
                // both reported only through that text.
                showToast(obj != null && !TextUtils.isEmpty(obj.optString("msg")) ? obj.optString("msg") : "提醒失败，请稍后再试");
            }

            @Override
            public int getOpType() {
                return 1167;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The logout is started before the data source and delegateFaceKey are cleared. CallService.stopInBackground is
        // reached only when the logout succeeds.
        logoutCall();
        AppConfig.getInstance().setDataSource(null);
        AppConfig.getInstance().setDelegateFaceKey("");
        super.onDestroy();
    }

    /**
     * Called both in onCreate and at the start of each upload, so the zip never carries files from
     * an earlier attempt.
     */
    private void clearTempFiles() {
        // 删除同级别的压缩包和照片文件夹
        String path = tempPath;
        // The zip sits beside the folder, so deleting the folder tree alone would leave it behind.
        File file = new File(tempPath + ".zip");
        if (file.exists()) {
            file.delete();
        }
        AppDataManager.deleteRecursive(path);
    }

    /**
     * Fetches the record and, on success, chains loginCall and then showDetails. uploadSignature
     * calls it again after a successful upload, so the status and buttons reflect the new state.
     */
    private void loadDetail() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    // An id from startById takes priority. Without one, the id of the model passed
                    // in the intent is used.
                    params.put("morid", TextUtils.isEmpty(diyaId) ? model.id : diyaId);
                    params.put("type", 0);
                    params.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    params.put("op_type", 1165);
                    return params;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            public String getTag() {
                return DiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject obj) {
                hideLoading();
                if (obj != null && obj.optInt("result") == 0) {
                    // Only the first record of the returned list is used.
                    List<DiYaModel> models = DiYaModel.jsonToModel(false, obj);
                    if (models != null && models.size() > 0) {
                        // If the list is empty the previous model is kept. Without a previous
                        // model nothing is shown, since loginCall and showDetails dereference it.
                        model = models.get(0);
                    } else if (model == null) {
                        showToast("获取抵押详情失败");
                        return;
                    }
                    // loginCall runs before showDetails. Both read the model that was just set.
                    loginCall();
                    showDetails();
                } else {
                    showToast(obj != null && !TextUtils.isEmpty(obj.optString("msg")) ? obj.optString("msg") : "获取抵押详情失败");
                }
            }

            @Override
            public int getOpType() {
                return 1165;
            }
        });
    }

    /**
     * Called from onDestroy. The call service is stopped only inside onSuccess, so a failed logout
     * leaves it running.
     */
    private void logoutCall() {
        ProfileManager.getInstance().logout(new ProfileManager.ActionCallback() {
            @Override
            public void onSuccess() {
                CallService.stopInBackground(DiYaDetailUI.this);
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Only a record with status 0 and checkmethod 0 (video confirmation) logs in. For any other
     * record this does nothing.
     */
    private void loginCall() {
        if (model.status == 0 && model.checkmethod == 0) {
            // SDKAPPID is static, so it is set before login and stays set for any later call. A
            // non-numeric trtc_appid makes Integer.valueOf throw NumberFormatException.
            GenerateTestUserSig.SDKAPPID = Integer.valueOf(model.trtc_appid);
            ProfileManager.getInstance().login(model.trtc_userid, model.trtc_sign, new ProfileManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    CallService.startInBackground(DiYaDetailUI.this);
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
    }

    /**
     * Click handler for the confirm button. If the record names an agent (dlr) and a user is
     * logged in, that user's sfzmhm must equal dlrsfzmhm, or the method stops. Example: dlr is
     * non-empty, dlrsfzmhm is "A" and the user's sfzmhm is "B", so the toast is shown and the
     * method returns. When logged out, the check is skipped.
     */
    public void diyaDetailSubmit(View v) {
        if (!TextUtils.isEmpty(model.dlr) && !UserManager.getInstance().isLoggedOut() && !model.dlrsfzmhm.equals(UserManager.getInstance().getUser().sfzmhm)) {
            showToast("您不是当前业务授权办理的人员，请核实");
            return;
        }

        // checkmethod picks the path: 0 needs no click because the video call drives it, 1 starts
        // face recognition, and any other value uses the code input.
        if (model.checkmethod == 0) {
            showToast("视频确认，无需点击");
        } else if (model.checkmethod == 1) {
            if(TextUtils.isEmpty(model.dlrsfzmhm)){
                // With no agent ID number, the owner's sfzmhm and syr are passed. Otherwise the
                // agent's are used. The request code 1001 matches the check in onActivityResult.
                ShiBieActivity.startWithMorId(this, model.sfzmhm,model.syr, "Mor2019", 1001, model.id);
            }else{
                ShiBieActivity.startWithMorId(this, model.dlrsfzmhm,model.dlr, "Mor2019", 1001, model.id);
            }
        } else {
            // The code is only checked for being non-empty here. Its value is sent later as yzm by
            // uploadSignature.
            if (TextUtils.isEmpty(codeInput.getText())) {
                showToast("请输入验证码");
                return;
            }
            tuyaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The signature panel opens only when both the request code and the result code are 1001, the
     * pair used when starting face recognition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1001 && requestCode == 1001) {
            showToast("请进行电子签名");
            tuyaLayout.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirming only hides the signature panel. The drawing on paintView is kept, and the server
     * is not contacted.
     */
    public void tuyaCancel(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("取消签名将中断用户确认流程，需要后台重新发起视频认证。确定取消吗？");
        builder.setPositiveButton("确认取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tuyaLayout.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton("继续签名", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void tuyaUpload(View v) {
        uploadSignature();
    }

    /**
     * Clears the drawing but leaves the signature panel open.
     */
    public void clearQianMing(View v) {
        paintView.clear();
    }

    /**
     * Returns -1 when the zip is larger than 30 MiB, which is 31,457,280 bytes. For example,
     * 31,457,281 bytes gives -1, while 31,457,280 bytes returns that length. It returns 0 when the
     * folder is missing or zipping throws. An oversized zip stays on disk until the next
     * clearTempFiles.
     */
    private long zipTempFiles() {
        File tempFile = new File(tempPath);
        if (tempFile.exists() && tempFile.isDirectory()) {
            try {
                ZipUtils.zipFiles(tempFile.listFiles(), tempPath + ".zip");
                File zipFile = new File(tempPath + ".zip");
                if (zipFile.length() > 30 * 1024 * 1024) {
                    showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                    return -1;
                }
                return zipFile.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("路径错误");
        }
        return 0;
    }

    /**
     * Saves the drawing as a JPEG in a freshly emptied tempPath, zips the folder, and sends the
     * zip with the confirm request. An empty drawing, a failed save or an oversized zip stops it
     * before any request is made.
     */
    private void uploadSignature() {
        clearTempFiles();
        // clearTempFiles has just removed the folder, so it is recreated before the bitmap is
        // written into it.
        new File(tempPath).mkdirs();
        if (paintView.getSucessBitmap() == null) {
            showToast("签名保存失败");
            return;
        }
        // The file name starts with the owner's sfzmhm even when an agent is confirming.
        if (!AppDataManager.saveBitmap(paintView.getSucessBitmap(), tempPath + "/" + model.sfzmhm + "qianmin_.jpg", true)) {
            showToast("签名保存失败");
            return;
        }
        // -1 (over the limit) stops here; any other result, including 0, is sent below as
        // file_length.
        final long fileLength = zipTempFiles();
        if (fileLength < 0) {
            return;
        }
        showLoading("识别中...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "jubao_weifa_tiaoshu");
                    params.put("morid", model.id);
                    params.put("type", 0);
                    // For the video and face paths the code field is never filled in, so yzm goes
                    // out as whatever the input holds, usually an empty string.
                    params.put("yzm", codeInput.getText().toString());
                    // facekey and delekey are two separate AppConfig values, and both are sent.
                    params.put("facekey", AppConfig.getInstance().getFaceKey());
                    params.put("op_type", 2019);
                    params.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    params.put("file_length", fileLength);
                    return params;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            public String getTag() {
                return DiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject obj) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->2006:" + obj);
                hideLoading();
                // Any non-null response closes the signature panel and clears the drawing, even on
                // failure. Only a result of 0 reloads the detail so that the buttons refresh.
                if (obj != null) {
                    showToast(obj.optString("msg"));
                    tuyaLayout.setVisibility(View.GONE);
                    paintView.clear();
                    if (obj.optInt("result") == 0) {
                        loadDetail();
                    }
                } else {
                    showToast(getMessageOrDefault("电子签名认证失败"));
                }
            }

            @Override
            public int getOpType() {
                return 2019;
            }
        }, tempPath + ".zip");
    }

    private void showDetails() {
        // Only status 0 shows a confirm control, and its kind depends on checkmethod: 0 shows
        // none, 1 shows face recognition, anything else shows a code input. Any other status hides
        // the comment layout and the confirm views.
        rightTopButton.setVisibility(model.status >= 100 ? View.VISIBLE : View.GONE);
        if (model.status == 0) {
            if (model.checkmethod == 0) {
                codeLayout.setVisibility(View.GONE);
                findViewById(R.id.dianji_diya_queren).setVisibility(View.GONE);
            } else if (model.checkmethod == 1) {
                codeLayout.setVisibility(View.GONE);
                ((Button) findViewById(R.id.dianji_diya_queren)).setText("点击人脸识别确认");
                findViewById(R.id.dianji_diya_queren).setVisibility(View.VISIBLE);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.dianji_diya_queren)).setText("点击验证码确认");
                findViewById(R.id.dianji_diya_queren).setVisibility(View.VISIBLE);
            }
        } else {
            commentLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            findViewById(R.id.dianji_diya_queren).setVisibility(View.GONE);
        }
        // Both layouts are emptied first, so a reload after an upload replaces the rows instead of
        // appending a second copy.
        contentLayout.removeAllViews();
        flowLayout.removeAllViews();
        // The first row is TOP, the last (the confirm method) is BOTTOM, and every row between is
        // MIDDLE, so moving or adding rows means keeping the end rows' types.
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "号牌号码：" + model.hphm, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "号牌种类：" + findVehicleType(model.hpzl), null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "车辆识别代号：" + model.clsbdh, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "登记证书编号：" + model.djzsbh, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "车辆品牌：" + model.clpp, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "车辆型号：" + model.clxh, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "发动机号：" + model.fdjh, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "所有人：" + model.syr, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "身份证明名称：" + model.sfzmmc, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "身份证名号码：" + model.sfzmhm, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "手机号码：" + model.sjhm, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "邮政编码：" + model.yzbm, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "邮寄地址：" + model.lxdz, null));
        // The three agent rows appear only when dlr is non-empty, matching the agent check in
        // diyaDetailSubmit.
        if (!TextUtils.isEmpty(model.dlr)) {
            contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "代理人：" + model.dlr, null));
            contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "代理人身份证：" + model.dlrsfzmhm, null));
            contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "代理人手机号码：" + model.dlrsjhm, null));
        }
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "抵押权人：" + model.dyqrname, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "联系电话：" + model.dyqrsjhm, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "联系地址：" + model.dyqrlxdz, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "主合同号：" + model.zhth, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "抵押合同号：" + model.dyht, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "贷款合同号：" + model.dkht, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "抵押金额：" + model.dyje, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "抵押起日期：" + model.ksrq, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "抵押止日期：" + model.jsrq, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "是否截留：" + model.sfjl, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "流程状态：" + model.status_str, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "物流方式：" + model.wlfs, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "办理单位：" + model.bldw, null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "备注：" + model.bz, null));
        // 0 is shown as video, 1 as face recognition, and any other value as code, the same split
        // diyaDetailSubmit and showDetails use.
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "确认验证方式：" + (model.checkmethod == 0 ? "视频认证" : (model.checkmethod == 1 ? "人脸识别" : "验证码")), null));

        // Renders the flow history. A null or empty list leaves flowLayout empty.
        if (model.diyaflowModels != null && model.diyaflowModels.size() > 0) {
            int index = 0;
            for (final DiYaModel.FlowItem flowItem : model.diyaflowModels) {
                // A single item gets SIGNAL. For three items the loop gives TOP, then MIDDLE, then
                // BOTTOM. With two there is no MIDDLE.
                TongYongShowView.POSITION_TYPE type = TongYongShowView.POSITION_TYPE.SIGNAL;

                if (model.diyaflowModels.size() == 1) {
                    type = TongYongShowView.POSITION_TYPE.SIGNAL;
                } else {
                    if (index == 0) {
                        type = TongYongShowView.POSITION_TYPE.TOP;
                    } else if (index == model.diyaflowModels.size() - 1) {
                        type = TongYongShowView.POSITION_TYPE.BOTTOM;
                    } else {
                        type = TongYongShowView.POSITION_TYPE.MIDDLE;
                    }
                }
                // An item with no urls becomes a plain TEXT row. Otherwise it becomes an IMAGETEXT
                // row that gets its attachments through the provider below. urls itself must be
                // non-null, since size() is called on it.
                if (flowItem.urls.size() <= 0) {
                    flowLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, type, "操作时间：" + flowItem.time + "。\n操作说明：" + flowItem.opType + "。\n操作人：" + flowItem.opUser,
                            null, flowItem.haveEms == 1 ? new TongYongShowView.ButtonCallback() {
                                @Override
                                public void onButtonClick() {
                                    WuLiuShowUI.start(DiYaDetailUI.this, true, "0", model.id, flowItem.id, "");
                                }

                                @Override
                                public String getButtonText() {
                                    return "查看物流";
                                }
                            } : null));
                } else {
                    flowLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGETEXT, type, "操作时间：" + flowItem.time + "。\n操作说明：" + flowItem.opType + "。\n操作人：" + flowItem.opUser, new TongYongShowView.AttachmentProvider() {
                        @Override
                        public String getText() {
                            // Attachment text built from a fixed prefix and the flow item id.
                            return "DIYA_/" + flowItem.id;
                        }

                        @Override
                        public List<String> getAttachmentPaths() {
                            // Copies the urls into a new list on each call, so the caller can
                            // change what it gets without touching flowItem.urls.
                            List<String> paths = new ArrayList<>();
                            for (String url : flowItem.urls) {
                                paths.add(url);
                            }
                            return paths;
                        }
                    }, flowItem.haveEms == 1 ? new TongYongShowView.ButtonCallback() {
                        @Override
                        public void onButtonClick() {
                            WuLiuShowUI.start(DiYaDetailUI.this, true, "0", model.id, flowItem.id, "");
                        }

                        @Override
                        public String getButtonText() {
                            return "查看物流";
                        }
                    } : null));
                }
                // index counts items, and the position checks above depend on it.
                index++;
            }
        }
    }

    /**
     * Empty implementation; nothing here needs the hook.
     */
    @Override
    public void initDataHook() {

    }
}
