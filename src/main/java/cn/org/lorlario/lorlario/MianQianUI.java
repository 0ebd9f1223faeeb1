/*
 * Hosts a MianQianView1 form in this screen's container and turns the view's selection callbacks
 * into server requests. A callback whose first element is "0" stores the phone data and requests a
 * verification code with op type 1057. A first element of "1" or "2" stores that form's data and
 * submits a request with op type 2011, sending the view's zip path along with it. submitSign also
 * reads phoneInfo, so it relies on an earlier "0" callback; otherwise the exception is caught and
 * createRequest returns null. The top buttons open MianQianListUI or close the screen, and
 * onActivityResult passes crop and image results back to the view.
 */
package cn.org.lorlario.lorlario;

import android.text.TextUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.MianQianView1;
import cn.org.lorlario.lorlario.view.SuperViewLY;

import org.json.JSONObject;

public class MianQianUI extends BaseActivity {

    private LinearLayout containerLayout;
    private MianQianView1 mianQianView;
    /**
     * Last array the view sent with first element "0"; index 1 is sent as phone in the code
     * request and as sjhm in the submit request.
     */
    private String[] phoneInfo;
    /**
     * Last array with first element "1"; indexes 1 to 3 are sent as jszh, dabh and yzm.
     */
    private String[] typeOneInfo;
    /**
     * Last array with first element "2"; indexes 1 to 4 are sent as hpzl, hphm, fdjh and yzm.
     */
    private String[] typeTwoInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_mian_qian_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("面签历史");
        rightTopButton.setBackgroundDrawable(null);
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MianQianUI.this, MianQianListUI.class));
            }
        });
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        containerLayout=(LinearLayout)findViewById(R.id.register_ui_container);
        mianQianView = new MianQianView1(this);
        containerLayout.addView(mianQianView);
        mianQianView.setListener(new SuperViewLY.SelectionCallback() {
            @Override
            public void onSelected(String... mData) {
                // Dispatches on the first element and ignores any other value; an empty array
                // would throw on mData[0].
                if(mData[0].equals("0"))
                {
                    phoneInfo=mData;
                    requestVerifyCode();
                }else if(mData[0].equals("1"))
                {
                    typeOneInfo=mData;
                    submitSign(mData[0]);
                }else if(mData[0].equals("2"))
                {
                    typeTwoInfo=mData;
                    submitSign(mData[0]);
                }
            }
        });
        headTitleView.setText("面签重置手机号");
        // Clearing the temporary files runs before setImage, so the view starts from its
        // placeholder image.
        mianQianView.clearTempFiles();
        mianQianView.setImage("add_btn");
    }
    /**
     * Requests a code for phoneInfo[1]. If phoneInfo is still null, reading it throws inside the
     * try, and createRequest returns null.
     */
    private void requestVerifyCode()
    {
        // The loading indicator shown here is hidden in onResponse, which handles success and
        // failure alike.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try
                {
                    RequestParams localCodeParam = new RequestParams();
                    localCodeParam.put("optype", 1057);
                    localCodeParam.put("taskid", "get_zizhu_chufa_code");
                    localCodeParam.put("phone", phoneInfo[1]);
                    localCodeParam.put("jszh", "");
                    localCodeParam.put("hphm", "");
                    localCodeParam.put("hpzl", "");
                    localCodeParam.put("targetOptype",2011);
                    return localCodeParam;
                }catch(Exception e){}
                return null;
            }

            @Override
            public int getOpType() {
                return 1057;
            }

            @Override
            public String getTag() {
                return MianQianUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + json);
                hideLoading();
                // There is no success branch: the toast always shows the message from
                // getMessageOrDefault, with the failure text as fallback.
                showToast(getMessageOrDefault("获取验证码失败"));
            }
        });
    }
    /**
     * Submits the form of the given type together with the view's zip file, whose path is passed
     * to handleResponse as a second argument.
     */
    public void submitSign(String type)
    {
        // The size is read once into a final local, so the callback sends the same value it was
        // checked against.
        final long fileLength=mianQianView.getZipSize();
        // A size of zero or less returns before any loading indicator or request, so nothing is
        // submitted without attached data.
        if(fileLength<=0)return;
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 2011);
                    // Type "1" fills the licence fields and blanks the vehicle ones; any other
                    // type, here only "2", does the reverse and reads yzm from index 4 instead of
                    // 3.
                    if(type.equals("1"))
                    {
                        params.put("jszh", typeOneInfo[1]);
                        params.put("dabh", typeOneInfo[2]);
                        params.put("hpzl", "");
                        params.put("hphm", "");
                        params.put("fdjh", "");
                        params.put("yzm", typeOneInfo[3]);
                    }else {
                        params.put("jszh", "");
                        params.put("dabh", "");
                        params.put("hpzl", typeTwoInfo[1]);
                        params.put("hphm", typeTwoInfo[2]);
                        params.put("fdjh", typeTwoInfo[3]);
                        params.put("yzm", typeTwoInfo[4]);
                    }
                    params.put("xglx", type);
                    params.put("sjhm",phoneInfo[1]);

                    params.put("file_length", fileLength);
                    params.put("task_id", "mian_qian_send_data");
                    return params;
                }catch (Exception e){

                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public int getOpType() {
                return 2011;
            }

            @Override
            public String getTag() {
                return MianQianUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                hideLoading();
                // The confirmation dialog is shown only when result is 0.
                String message = getResultMessage(json, "面签申请失败，请稍后重试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if(json!=null&&json.optInt("result")==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MianQianUI.this);
                    builder.setTitle("提示");
                    builder.setMessage("面签申请提交成功，请返回或者在历史记录中查询已提交申请的审核进度");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        },mianQianView.getZIPPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is acted on only for matching request and result code pairs: 8 with 1 opens the
        // cropper, and 9 with 4 hands the picked image to the view.
        if(requestCode== 10001&&
                resultCode== 10001&&data!=null){

        }else if(requestCode== 8&&
                resultCode== 1){

            mianQianView.openCropper();
        }else if(requestCode==9&&resultCode==4)
        {
            mianQianView.setImageResult();
        }
        // The superclass handler runs after every branch, whether or not one matched.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void newClickThree(View view) {
        // Toggles the note text between VISIBLE and GONE; a view that is INVISIBLE becomes
        // VISIBLE.
        findViewById(R.id.new_zhuyi_three_text).setVisibility( findViewById(R.id.new_zhuyi_three_text).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initDataHook() {
    }


}
