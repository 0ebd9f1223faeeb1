/*
 * Shows one vehicle mortgage-release record, lets the owner or agent confirm it, and uploads a
 * drawn signature as a zip. onCreate registers the activity with AppConfig and calls loadDetail,
 * which fetches the record (op 1165) and, on success, runs loginIm and then showDetail to pick the
 * confirm controls from status and checkmethod. The signature panel (tuyaLayout) opens by one of
 * three routes: pause after op 1166 succeeds, onActivityResult after face recognition, or
 * diyaDetailSubmit once a code is typed. tuyaUpload saves the drawing into tempDir, zips it and
 * sends op 0x7e3 with the zip, then reloads on success. onDestroy unregisters from AppConfig,
 * clears the delegate key and logs out of the call service.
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
import cn.org.lorlario.lorlario.callback.Lifecycle;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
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
 * Detail screen for releasing a vehicle mortgage. It loads the record, shows the confirmation step
 * that matches checkmethod (0 video, 1 face recognition, otherwise a verification code) and
 * uploads a hand-drawn signature. It is registered as the AppConfig data source for its whole
 * lifetime, so pause can be triggered from outside.
 */
public class JieDiYaDetailUI extends BaseActivity implements Lifecycle{


    /**
     * The record on screen. It is the intent model from startByModel, or null from startByDiyaId.
     * Each successful load replaces it with the first parsed item.
     */
    private DiYaModel diYaModel;
    private LinearLayout contentLayout,flowLayout,commentLayout,yanzhengmaLayout;
    private EditText yanzhengmaEdit;
    private TuYaView paintView;
    private RelativeLayout tuyaLayout;
    /**
     * Set only through startByDiyaId. When it is non-empty, loadDetail sends it as morid instead
     * of diYaModel.id.
     */
    private String diyaId;

    /**
     * Passes only the id under "diya_ID", so diYaModel stays null until loadDetail's response
     * fills it in.
     */
    public static void startByDiyaId(Activity activity,String id){
        Intent in = new Intent(activity,JieDiYaDetailUI.class);
        in.putExtra("diya_ID",id);
        activity.startActivity(in);
    }

    /**
     * Passes the whole model as a Serializable extra. loadDetail still runs in onCreate and swaps
     * it for the server copy.
     */
    public static void startByModel(Activity activity,DiYaModel model){
        Intent in = new Intent(activity,JieDiYaDetailUI.class);
        in.putExtra("diya_model",model);
        activity.startActivity(in);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diya_detail_ui);
        // Both extras are read every time. Which of them is null depends on which starter method
        // opened the screen.
        diyaId = getIntent().getStringExtra("diya_ID");
        diYaModel = (DiYaModel) getIntent().getSerializableExtra("diya_model");

        bindHeadViews();
        headTitleView.setText("解除抵押车辆详情");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JieDiYaDetailUI.this.finish();
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.diya_detail_contentview);
        yanzhengmaLayout = (LinearLayout) findViewById(R.id.diya_detail_yanzhengma_layout);
        yanzhengmaEdit = (EditText) findViewById(R.id.diya_detail_yanzhengma_edittext);
        tuyaLayout = (RelativeLayout) findViewById(R.id.diya_detail_tuya_layout);
        flowLayout = (LinearLayout) findViewById(R.id.diya_detail_liushuiview);
        commentLayout = (LinearLayout) findViewById(R.id.gongzhi_detail_comment_layout);
        paintView = (TuYaView) findViewById(R.id.diya_detail_tuya_view);

        // Undone in onDestroy, which sets the source back to null and clears the delegateFaceKey.
        AppConfig.getInstance().setDataSource(JieDiYaDetailUI.this);
        loadDetail();
        // Removes any zip or directory left by an earlier upload before a new signature can be
        // drawn.
        deleteTempZip();
    }

    /**
     * Runs when AppConfig's data source is told to pause, and belongs to the video confirmation
     * path. It sends op 1166 with morid taken from diYaModel.id, not diyaId. On success it opens
     * the signature panel. Otherwise it shows the server msg or a fixed failure toast.
     */
    @Override
    public void pause() {

        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams req = new RequestParams();
                    req.put("op_type", getOpType());
                    req.put("morid", diYaModel.id);
                    // All three requests on this screen send type 1 and delekey alongside their op
                    // code.
                    req.put("type", 1);
                    req.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    req.put("taskid", "send_video_sure");
                    return req;
                }catch (Exception e){
                    return null;
                }
            }

            @Override
            public String getTag() {
                // The three callbacks here use the same tag, the activity's simple class name.
                return JieDiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                // optInt returns 0 when "result" is missing, so a non-null response with no result
                // field counts as success here and in loadDetail.
                if(response!=null && response.optInt("result")==0){
                    showToast("请进行电子签名");
                    tuyaLayout.setVisibility(View.VISIBLE);
                }else{
                    // optString gives an empty string for a missing key, so the fixed fallback
                    // text is shown whenever msg is absent or blank.
                    if(response!=null && !TextUtils.isEmpty(response.optString("msg"))){
                        showToast(response.optString("msg"));
                    }else{
                        showToast("视频确认失败");
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1166;
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The data source is dropped first, so no pause can reach this activity while it is being
        // torn down.
        AppConfig.getInstance().setDataSource(null);
        AppConfig.getInstance().setDelegateFaceKey("");
        // Stops the call service only if logout succeeds; see logoutIm.
        logoutIm();
        super.onDestroy();
    }

    /**
     * Fixed scratch directory under the SD card path, computed when the instance is built. The zip
     * is a sibling file, not inside it: for "/sd/lorlario/temp" the zip is
     * "/sd/lorlario/temp.zip".
     */
    private String tempDir = AppDataManager.getInstance().getSdCardPath()+"/lorlario/temp";
    /**
     * Deletes both the zip and the directory tree, so the next zip holds only files written after
     * this call.
     */
    private void deleteTempZip(){
        String path = tempDir;
        File f = new File(path+".zip");
        if(f.exists())
            f.delete();
        AppDataManager.deleteRecursive(path);
    }

    /**
     * Fetches the record (op 1165). The key sent is delekey, which is the delegateFaceKey that onDestroy
     * clears. This also runs again after each successful signature upload, which redraws the
     * screen and repeats loginIm.
     */
    private void loadDetail(){

        // Paired with hideLoading, which runs first in onResponse on every outcome.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams req = new RequestParams();
                    req.put("task_id", "get_shenp_list");
                    // An id passed through startByDiyaId takes priority; otherwise the intent
                    // model's id is used.
                    req.put("morid", TextUtils.isEmpty(diyaId)?diYaModel.id:diyaId);
                    req.put("type", 1);
                    req.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
                    req.put("op_type", getOpType());
                    return req;
                }catch (Exception e){
                    return null;
                }
            }

            @Override
            public String getTag() {
                return JieDiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                if(response!=null && response.optInt("result")==0){
                    // Only the first parsed item is used. If the list is empty, diYaModel keeps
                    // its earlier value, so the null check below fails only when no model was ever
                    // set.
                    List<DiYaModel> diYaModelList =  DiYaModel.jsonToModel(false, response);
                    if(diYaModelList!=null && diYaModelList.size()>0)
                        diYaModel = diYaModelList.get(0);
                    if(diYaModel==null){
                        showToast("获取解抵押详情失败");
                        return;
                    }
                    // loginIm runs before showDetail. Both read the freshly assigned diYaModel.
                    loginIm();
                    showDetail();
                }else{
                    if(response!=null && !TextUtils.isEmpty(response.optString("msg"))){
                        showToast(response.optString("msg"));
                    }else{
                        showToast("获取解抵押详情失败");
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1165;
            }

        });
    }

    /**
     * A failed logout is ignored and leaves the background call service running.
     */
    private void logoutIm(){
        ProfileManager.getInstance().logout(new ProfileManager.ActionCallback() {
            @Override
            public void onSuccess() {
                CallService.stopInBackground(JieDiYaDetailUI.this);
            }

            @Override
            public void onFailed(final int code, final String msg) {
            }
        });
    }

    private void loginIm(){
        // Only pending records (status 0) that use video confirmation (checkmethod 0) log in.
        // SDKAPPID is set from trtc_appid before login, and a non-numeric trtc_appid makes
        // Integer.valueOf throw.
        if(diYaModel.status==0 && diYaModel.checkmethod==0){
            GenerateTestUserSig.SDKAPPID = Integer.valueOf(diYaModel.trtc_appid);
            ProfileManager.getInstance().login(diYaModel.trtc_userid, diYaModel.trtc_sign, new ProfileManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    // The background call service starts only after a successful login. A failure
                    // is silently dropped.
                    CallService.startInBackground(JieDiYaDetailUI.this);
                }

                @Override
                public void onFailed(final int code, final String msg) {
                }
            });
        }

    }

    /**
     * Takes a View so it can serve as a click handler. It first checks the agent and then branches
     * on checkmethod the same way showDetail does.
     */
    public void diyaDetailSubmit(View view){


        // The agent check applies only when the record has an agent (dlr) and a user is logged in.
        // That user's sfzmhm must then equal dlrsfzmhm. With no logged-in user, the check is
        // skipped.
        if(!TextUtils.isEmpty(diYaModel.dlr) && !UserManager.getInstance().isLoggedOut() && !diYaModel.dlrsfzmhm.equals(UserManager.getInstance().getUser().sfzmhm)){
            showToast("您不是当前业务授权办理的人员，请核实");
            return;
        }

        // For video confirmation showDetail hides this button, so this branch only shows a toast.
        if(diYaModel.checkmethod==0){
            showToast("视频确认，无需点击");
        }else if(diYaModel.checkmethod==1){
            // Face recognition targets the owner (sfzmhm, syr) when there is no agent id, and the
            // agent otherwise. Request code 1001 is the one onActivityResult checks for.
            if(TextUtils.isEmpty(diYaModel.dlrsfzmhm))
                ShiBieActivity.startWithMorId(this,diYaModel.sfzmhm,diYaModel.syr,"DisMor2019",1001,diYaModel.id);
            else
                ShiBieActivity.startWithMorId(this,diYaModel.dlrsfzmhm,diYaModel.dlr,"DisMor2019",1001,diYaModel.id);
        }else{
            // Only emptiness is checked here. The typed code itself is sent later as yzm in
            // uploadSignature.
            if(TextUtils.isEmpty(yanzhengmaEdit.getText())){
                showToast("请输入验证码");
                return;
            }
            tuyaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 1001. This is the face-recognition path succeeding, and it is the
        // only path to the signature panel here besides pause and the code flow.
        if(resultCode == 1001 && requestCode==1001){
            showToast("请进行电子签名");
            tuyaLayout.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for confirmation before closing the signature panel. Confirming hides the panel but
     * keeps the drawing; clearing happens only in clearQianMing or after an upload response.
     */
    public void tuyaCancel(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("取消签名将中断用户确认流程，需要后台重新发起视频认证。确定取消吗？");
        builder.setPositiveButton("确认取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tuyaLayout.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton("继续签名", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * Click handler for the upload button; all the work is in uploadSignature.
     */
    public void tuyaUpload(View view){
        uploadSignature();

    }

    public void clearQianMing(View view){

        // Wipes the drawing so the user can sign again while the panel stays open.
        paintView.clear();
    }

    /**
     * Zips every file in tempDir into tempDir + ".zip". It returns -1 when the zip is over the
     * limit, the zip size in bytes otherwise (a 2 MiB zip gives 2097152), and 0 when the directory
     * is missing or zipping throws.
     */
    private long zipTempFiles(){

        String path = tempDir;
        File tempFile = new File(path);
        if(tempFile.exists() && tempFile.isDirectory()){
            try {
                ZipUtils.zipFiles(tempFile.listFiles(),path+".zip");
                File f1 = new File(path+".zip");
                // 30720*1024 = 31,457,280 bytes, which is 30 MiB. Only a strictly larger zip is
                // rejected, and the toast names the same 30M limit.
                if(f1.length()>30720*1024){
                    showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                    return -1;
                }else
                    return f1.length();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            showToast("路径错误");
        }
        return 0;
    }


    private void uploadSignature(){

        // Wipe first and then recreate the directory, so the signature is the only file the zip
        // can pick up.
        deleteTempZip();
        new File(tempDir).mkdirs();
        // getSucessBitmap is called twice, once for this null check and once for the save.
        if(paintView.getSucessBitmap()==null){
            showToast("签名保存失败");
            return;
        }

        // The file name joins sfzmhm, "qianmin_" and ".jpg" with no separator. For sfzmhm "X" the
        // file is "Xqianmin_.jpg".
        if(!AppDataManager.saveBitmap(paintView.getSucessBitmap(),
                tempDir+"/"+diYaModel.sfzmhm+"qianmin_"+".jpg",true)) {
            showToast("签名保存失败");
            return;
        }

        // -1 (over the limit) stops here. Otherwise the result is sent as file_length as-is,
        // including 0, with tempDir + ".zip".
        final long fileSize = zipTempFiles();
        if(fileSize<0){
            return;
        }
        showProgressDialog("识别中...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams req = new RequestParams();
                    req.put("task_id", "jubao_weifa_tiaoshu");
                    req.put("morid", diYaModel.id);
                    req.put("type", 1);
                    // The typed code and the face key are sent whatever checkmethod is, so on the
                    // face and video paths yzm is whatever the edit box holds, often empty.
                    req.put("yzm", yanzhengmaEdit.getText().toString());
                    req.put("facekey", AppConfig.getInstance().getFaceKey());
                    req.put("op_type", getOpType());
                    req.put("delekey", AppConfig.getInstance().getDelegateFaceKey());

                    req.put("file_length", fileSize);
                    return req;
                }catch (Exception e){
                    return null;
                }
            }

            @Override
            public String getTag() {
                return JieDiYaDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Calls createRequest again just for the log, which builds a new request.
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj","yanzhengma---->2006:"+response+"   "+createRequest());

                hideProgressDialog();
                // Any non-null response closes the panel and clears the drawing, success or not.
                // Only result 0 reloads the record, which rebuilds the screen through showDetail.
                if(response!=null){
                    showToast(response.optString("msg"));
                    tuyaLayout.setVisibility(View.GONE);
                    paintView.clear();
                    if(response.optInt("result")==0){
                        loadDetail();
                    }
                }else{
                    // With a null response, the message comes from getMessageOrDefault with this
                    // text as the fallback.
                    showToast(getMessageOrDefault("电子签名认证失败"));
                }
            }

            @Override
            public int getOpType() {
                return 0x7e3;
            }
        },tempDir+".zip");
    }

    /**
     * Builds the screen from diYaModel. The status and checkmethod branch sets only visibility and
     * button text, and never undoes them on a later run. The two removeAllViews calls matter
     * because loadDetail can call this again after an upload; without them, rows would pile up.
     */
    private void showDetail(){
        // Status 0 is treated as awaiting confirmation. Any other status hides the comment area
        // and leaves the confirm controls as the layout or an earlier run set them.
        if(diYaModel.status==0){
            if(diYaModel.checkmethod==0){
                yanzhengmaLayout.setVisibility(View.GONE);
                findViewById(R.id.dianji_diya_queren).setVisibility(View.GONE);
            }else if(diYaModel.checkmethod==1) {
                yanzhengmaLayout.setVisibility(View.GONE);
                ((Button)findViewById(R.id.dianji_diya_queren)).setText("点击人脸识别确认");
                findViewById(R.id.dianji_diya_queren).setVisibility(View.VISIBLE);

            }else{
                yanzhengmaLayout.setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.dianji_diya_queren)).setText("点击验证码确认");
                findViewById(R.id.dianji_diya_queren).setVisibility(View.VISIBLE);
            }
        }else{
            commentLayout.setVisibility(View.GONE);
        }

        contentLayout.removeAllViews();
        flowLayout.removeAllViews();
        // The first row uses TOP, the middle rows MIDDLE, and the confirmation-method row at the
        // end BOTTOM, so the block is styled as one group.
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.TOP,"号牌号码："+diYaModel.hphm,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"号牌种类："+ findVehicleType(diYaModel.hpzl),null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"车辆识别代号："+diYaModel.clsbdh,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"登记证书编号："+diYaModel.djzsbh,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"车辆品牌："+diYaModel.clpp,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"车辆型号："+diYaModel.clxh,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"发动机号："+diYaModel.fdjh,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"所有人："+diYaModel.syr,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"身份证明名称："+ diYaModel.sfzmmc,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"身份证名号码："+diYaModel.sfzmhm,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"手机号码："+diYaModel.sjhm,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"邮政编码："+diYaModel.yzbm,null));
        contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,"邮寄地址："+diYaModel.lxdz,null));

        // The three agent rows are added only when dlr is non-empty, the same test
        // diyaDetailSubmit uses for the agent check.
        if(!TextUtils.isEmpty(diYaModel.dlr)){
            contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                    TongYongShowView.POSITION_TYPE.MIDDLE,"代理人："+diYaModel.dlr,null));
            contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                    TongYongShowView.POSITION_TYPE.MIDDLE,"代理人身份证："+diYaModel.dlrsfzmhm,null));
            contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT,
                    TongYongShowView.POSITION_TYPE.MIDDLE,"代理人手机号码："+diYaModel.dlrsjhm,null));
        }
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"抵押权人："+diYaModel.dyqrname,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"联系电话："+diYaModel.dyqrsjhm,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"联系地址："+diYaModel.dyqrlxdz,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"主合同号："+diYaModel.zhth,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"抵押合同号："+diYaModel.dyht,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"贷款合同号："+diYaModel.dkht,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"抵押金额："+diYaModel.dyje,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"抵押起日期："+diYaModel.ksrq,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"抵押止日期："+diYaModel.jsrq,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"是否截留："+diYaModel.sfjl,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"流程状态："+diYaModel.status_str,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"物流方式："+diYaModel.wlfs,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"办理单位："+diYaModel.bldw,null));
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE,"备注："+diYaModel.bz,null));
                // The label maps checkmethod 0 to video, 1 to face recognition, and any other
                // value to verification code, matching the branches in showDetail and
                // diyaDetailSubmit.
                contentLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM,"确认验证方式："+(diYaModel.checkmethod==0?"视频认证":diYaModel.checkmethod==1?"人脸识别":"验证码"),null));

        // Each flow step becomes one row, and the position comes from its index. A single step is
        // SIGNAL. Three steps give TOP, MIDDLE, BOTTOM.
        if(diYaModel.diyaflowModels!=null && diYaModel.diyaflowModels.size()>0){
            int i=0;
            for(final DiYaModel.FlowItem flowItem:diYaModel.diyaflowModels){
                TongYongShowView.POSITION_TYPE pt = TongYongShowView.POSITION_TYPE.SIGNAL;
                if(diYaModel.diyaflowModels.size()==1)
                    pt = TongYongShowView.POSITION_TYPE.SIGNAL;
                else if(i==0)
                    pt = TongYongShowView.POSITION_TYPE.TOP;
                else if(i==diYaModel.diyaflowModels.size()-1)
                    pt = TongYongShowView.POSITION_TYPE.BOTTOM;
                else
                    pt = TongYongShowView.POSITION_TYPE.MIDDLE;
                // Steps with no image urls get a TEXT row, and the rest get an IMAGETEXT row fed
                // by an AttachmentProvider. Either kind gets a logistics button only when haveEms
                // is 1.
                if(flowItem.urls.size()<=0)
                flowLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, pt,"操作时间："+flowItem.time+"。\n操作说明："+flowItem.opType+"。\n操作人："+flowItem.opUser,null,(flowItem.haveEms==1?new TongYongShowView.ButtonCallback() {
                    @Override
                    public void onButtonClick() {
                        // Opens WuLiuShowUI for this record and this flow step's id.
                        WuLiuShowUI.start(JieDiYaDetailUI.this,true,"1",diYaModel.id,flowItem.id,"");
                    }

                    @Override
                    public String getButtonText() {
                        return "查看物流";
                    }
                }:null)));
                else
                    flowLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGETEXT, pt,"操作时间："+flowItem.time+"。\n操作说明："+flowItem.opType+"。\n操作人："+flowItem.opUser,new TongYongShowView.AttachmentProvider() {
                        @Override
                        public String getText() {
                            // Text handed to the image row, made of the "DIYA_/" prefix and the
                            // step id.
                            return "DIYA_/"+flowItem.id;
                        }

                        @Override
                        public List<String> getAttachmentPaths() {
                            // Gives the view a new list holding the step's urls, rather than the
                            // step's own list.
                            List<String> ss = new ArrayList<>();
                            for(String s:flowItem.urls){
                                ss.add(s);
                            }
                            return ss;
                        }
                    } ,(flowItem.haveEms==1?new TongYongShowView.ButtonCallback() {
                        @Override
                        public void onButtonClick() {
                            WuLiuShowUI.start(JieDiYaDetailUI.this,true,"1",diYaModel.id,flowItem.id,"");
                        }

                        @Override
                        public String getButtonText() {
                            return "查看物流";
                        }
                    }:null)));
                // The index goes up after each row, so the BOTTOM test (i == size-1) matches the
                // last step.
                i++;
            }
        }
    }

    /**
     * Only pause reacts. The other Lifecycle events and initDataHook are ignored on this screen.
     */
    @Override
    public void start() {
    }

    @Override
    public void release() {
    }

    @Override
    public void initDataHook() {
    }

}
