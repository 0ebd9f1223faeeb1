/*
 * Runs a shake-to-pick plate selection screen for the flow number passed in the launching intent.
 * It verifies the number (1084), then polls the record's status (1085) through the handler and, if
 * shaking is allowed, asks the user to type the last six characters of the vehicle identification
 * code before it turns the shake detector on. Each shake animates two panels apart and requests a
 * batch of plates (1086) that fill the list, and tapping a plate submits it (1087) and then polls
 * the outcome (1088) the same way. Shake counts, identity fields and the chosen plate live in
 * shared fields that earlier replies fill and later requests read, so the steps must run in that
 * order.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.callback.ShakeDetector;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanRuDengjiUI extends BaseActivity {

    private ShakeDetector shakeController;
    private TextView promptView;
    private ListView haopaiList;
    private LinearLayout upImageLayout;
    private LinearLayout downImageLayout;
    private RelativeLayout shakeParentLayout;
    private ImageView shakeMiddleIcon;
    private View upImageLine;
    private View downImageLine;
    private MediaPlayer mediaPlayer;

    /**
     * Filled from the 1085 record. It is shown in the confirmation dialogs, sent with 1086, 1087
     * and 1088, and its last six characters are what the user must type.
     */
    private String vehicleRecognitionCode;
    /**
     * Set only when the user confirms a list item, or reused for a -3 resubmit. It is sent as hphm
     * by 1087 and 1088.
     */
    private String plateNumber;
    private String flowNumber;
    private String applicantName;
    private String applyDate;
    /**
     * Read from the top-level "total" of the 1085 reply. The remaining chances are totalShakeCount
     * minus usedShakeCount, so total 3 and used 1 tells the user 2 chances are left.
     */
    private int totalShakeCount;
    /**
     * Starts from the record's yhcs in the 1085 reply and is overwritten by the top-level yhcs of
     * each 1086 reply. When it equals totalShakeCount, shaking is treated as used up.
     */
    private int usedShakeCount;

    /**
     * Left empty; the data loading for this screen starts from onCreate through verifyFlowNumber.
     */
    @Override
    public void initDataHook() {

    }

    /**
     * Stores the flow number under "tiaoxingma", the key onCreate reads back into flowNumber, and
     * starts the screen from the given activity.
     */
    public static void launch(Activity context, String liushuihao, int type) {
        Intent intent = new Intent(context, ZhuanRuDengjiUI.class);
        intent.putExtra("tiaoxingma", liushuihao);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zhuanrudengji_ui);
        // getStringExtra gives null if the launcher left the extra out. Every request on this
        // screen sends this value as lsh.
        flowNumber = getIntent().getStringExtra("tiaoxingma");
        bindHeadViews();

        headTitleView.setText("自主选号");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The detector must exist before initViews, which installs its listener and pauses it, and
        // before onResume calls start on it.
        shakeController = new ShakeDetector(this);
        initViews();
        // Starts the request chain: 1084, then the 1085 polls, then the dialogs that lead to
        // shaking.
        verifyFlowNumber();
    }

    private void verifyFlowNumber() {
        // This progress dialog stays up through the 1085 polls. It is hidden by a failure here or
        // by the way queryPlateStatus handles its reply.
        showProgressDialog("验证中,请稍候...");
        handleResponse(new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    param.put("optype", 1084);
                    param.put("task_id", "check_liushuihao_nei");
                    param.put("lsh", flowNumber);
                    param.put("type", 0);
                    return param;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return ZhuanRuDengjiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "zizhuxuanhao json is 1084 " + json);
                // On success the message is sent with no delay. handleMessage lowers queryRetries
                // before each poll, so the first 1085 request goes out at once.
                if (json != null && json.optInt("result") == 0) {
                    handler.sendEmptyMessage(queryMsgWhat);
                } else {
                    hideProgressDialog();
                    // Shows the server's msg when it is non-empty, otherwise a default text, and
                    // then closes the screen.
                    showToast(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : "流水号验证失败");
                    finish();
                }
            }

            @Override
            public int getOpType() {
                return 1084;
            }
        });
    }

    /**
     * what code of the status-poll message; handleMessage, the reply handler and onDestroy all use
     * it to send or cancel the next poll.
     */
    private final int queryMsgWhat = 10001;
    /**
     * Set once to 3 and never reset in this class. handleMessage sends a poll at counter values 2,
     * 1 and 0, so the status is asked at most three times, 5 seconds apart.
     */
    private int queryRetries = 3;

    /**
     * Sends one 1085 request. It is only called from handleMessage, which then schedules the next
     * call.
     */
    private void queryPlateStatus() {

        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return ZhuanRuDengjiUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    param.put("optype", 1085);
                    param.put("lsh", flowNumber);
                    param.put("taskid", "get_jazh_address_wai");
                    param.put("type", 0);
                    return param;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                // createRequest is called again here only to log the parameters that were sent.
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is 1085 " + json + "   send json " + createRequest());
                String msg = "流水号验证失败,请稍候重试";
                if (json != null) {
                    // -99 means the record is not ready yet. While queryRetries is above 0 the
                    // reply is ignored and the already scheduled poll asks again; once the third
                    // poll has been sent (counter 0), a -99 ends the screen.
                    if (json.optInt("result") == -99) {
                        if (queryRetries > 0) return;
                        hideProgressDialog();
                        showToast(getMessageOrDefault("流水号验证失败,请稍候重试"));
                        finish();
                    } else {
                        // Any reply other than -99 cancels the pending poll, so the status is
                        // handled only once.
                        handler.removeMessages(queryMsgWhat);
                        hideProgressDialog();
                        // Only the first element of data is read. A missing array or a missing
                        // first element falls through to the generic failure at the inner else.
                        if (json.optInt("result") == 0 && json.optJSONArray("data") != null
                                && json.optJSONArray("data").optJSONObject(0) != null) {
                            JSONObject sqObj = json.optJSONArray("data").optJSONObject(0);
                            int status = sqObj.optInt("clzt");
                            String prompt = sqObj.optString("bz");     //提示信息
                            // total is taken from the top level of the reply, while the used count
                            // comes from the record itself.
                            totalShakeCount = json.optInt("total");
                            applicantName = sqObj.optString("syr");
                            vehicleRecognitionCode = sqObj.optString("clsbdh");
                            applyDate = sqObj.optString("sqrq");
                            usedShakeCount = sqObj.optInt("yhcs");
                            if (status == 0) {                              //提示是否摇号机会,如果提示就继续摇号
                                // showShakeInstructions checks the remaining chances before it
                                // asks for the identification code.
                                showShakeInstructions(sqObj);
                            } else if (status == 1) {                       //提示已经选过号牌
                                AlertDialog.Builder builder = new AlertDialog.Builder(ZhuanRuDengjiUI.this);
                                builder.setTitle("提示");
                                builder.setMessage(TextUtils.isEmpty(prompt) ? "您已经选择过号牌，请到查询结果处查询" : prompt);
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                // The dialog can be left only through its button, so the screen
                                // always closes after the message is read.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();

                            } else if (status == 2) {                   //提示选号流程已经结束
                                AlertDialog.Builder builder = new AlertDialog.Builder(ZhuanRuDengjiUI.this);
                                builder.setTitle("提示");
                                builder.setMessage(TextUtils.isEmpty(prompt) ? "您选号流程已经结束" : prompt);
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            } else if (status == -1) {                  //提示状态异常
                                AlertDialog.Builder builder = new AlertDialog.Builder(ZhuanRuDengjiUI.this);
                                builder.setTitle("提示");
                                builder.setMessage(TextUtils.isEmpty(prompt) ? "您的选号发生异常，请联系后台处理" : prompt);
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            } else if (status == -2) {
                                // Status -2 takes the same path as status 0.
                                showShakeInstructions(sqObj);
                            } else if (status == -3) {   //需要重新提交一遍号牌
                                // The plate already saved in xzhp is listed alone. Tapping it goes
                                // through the item-click dialog and resubmits it with 1087; the
                                // shake detector stays paused on this path.
                                promptView.setText(prompt + "\n请点击号牌，重新提交");
                                String hphm = sqObj.optString("xzhp");
                                List<String> list = new ArrayList<String>();
                                list.add(hphm);
                                showPlateList(list);
                            } else {
                                // Any clzt value other than 0, 1, 2, -1, -2 and -3 ends the screen
                                // with a toast.
                                showToast(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : "您当前的处理状态异常，请稍候再试");
                                finish();
                            }

                        } else {
                            showToast(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : msg);
                            finish();
                        }
                    }

                } else {
                    // A null reply stops polling and closes the screen with the default text,
                    // since getMessageOrDefault gets no msg from the reply.
                    handler.removeMessages(queryMsgWhat);
                    hideProgressDialog();
                    showToast(getMessageOrDefault("流水号验证失败,请稍候重试"));
                    finish();
                }

            }

            @Override
            public int getOpType() {
                return 1085;
            }
        });

    }

    private void showShakeInstructions(JSONObject sqObj) {
        // Exact equality decides that the chances are gone: total 3 with used 3 shows the blocking
        // dialog, while total 3 with used 1 shows the instructions with 2 chances.
        if (usedShakeCount == totalShakeCount) {
            promptView.setText("您当前的摇号次数已经使用完毕");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您当前的摇号次数已经使用完毕");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // Returning here skips the code-entry dialog, so the shake detector is never resumed
            // and the only exit is the button that finishes.
            return;
        } else {
            promptView.setText("摇一摇系统将随机抽取5块号牌供您选择，每个车辆一共可以摇" + totalShakeCount
                    + "次，您还有" + (totalShakeCount - usedShakeCount) + "次机会。请在5分钟内确认号牌，超时系统将自动回收。");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        final View dlgView = inflater.inflate(R.layout.jiashizheng_ab_study_input_layout, null);
        final EditText inputInfo = (EditText) dlgView.findViewById(R.id.lorlario_ab_study_layout_edittext);
        final TextView dtTitle = (TextView) dlgView.findViewById(R.id.lorlario_ab_study_layout_prompt);
        builder.setMessage("为确保信息准确，请输入您流水单对应的车辆识别代号后6位，如果您点击”取消“，将退出界面。");
        inputInfo.setHint("请输入信息");
        builder.setView(dlgView);
        builder.setNegativeButton("取消验证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        // The dialog has only a cancel button. Closing it on a correct code is left to the text
        // watcher below.
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The watcher is attached after show and checks the input again on every edit, so the
        // dialog closes as soon as the typed text matches.
        inputInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable ed = s;
                // Empty input only resets the status text to its waiting message.
                if (ed != null && !TextUtils.isEmpty(s.toString())) {
                    // Replace the last 6 characters of the code with the input and compare
                    String scanResult = vehicleRecognitionCode.substring(0,
                            vehicleRecognitionCode.length() - 6)
                            + inputInfo.getText().toString().trim();
                    // For a code LX1234ABC987654 the kept prefix is LX1234ABC. Typing 987654
                    // rebuilds the full code and passes, while 98765 builds a shorter string and
                    // shows the error text. The check is case-sensitive, and the code must be at
                    // least six characters long for the substring call.
                    if (vehicleRecognitionCode.equals(scanResult)) {
                        dialog.dismiss();
                        showConfirmInfo();
                    } else {
                        dtTitle.setText("输入错误");
                    }
                } else {
                    dtTitle.setText("等待输入中....");
                }
            }
        });
    }

    /**
     * The last step before shaking: pressing OK resumes the detector, and this is the first point
     * where a shake is acted on.
     */
    private void showConfirmInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("信息确认");
        builder.setMessage("所有人：" + applicantName + "\n申请日期：" + applyDate
                + "\n流水号：" + flowNumber + "\n车辆识别代号：" + vehicleRecognitionCode);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                shakeController.resume();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initViews() {
        promptView = (TextView) findViewById(R.id.shake_prompt_id);
        haopaiList = (ListView) findViewById(R.id.shake_content_id);
        upImageLayout = (LinearLayout) findViewById(R.id.shake_up_image_id);
        downImageLayout = (LinearLayout) findViewById(R.id.shake_down_image_id);
        shakeParentLayout = (RelativeLayout) findViewById(R.id.shake_parent_layout_id);
        shakeMiddleIcon = (ImageView) findViewById(R.id.shake_middle_icon);
        upImageLine = findViewById(R.id.shake_up_image_id_line);
        downImageLine = findViewById(R.id.shake_dwon_image_id_line);
        // Lets the long instruction text scroll inside the prompt view.
        promptView.setMovementMethod(ScrollingMovementMethod.getInstance());
        shakeController.setShakeListener(new ShakeDetector.ShakeListener() {

            @Override
            public void onShake() {
                // Pausing first ignores further shakes during the animation and the 1086 request;
                // fetchPlateNumbers resumes the detector when the reply comes.
                shakeController.pause();
                playSound(R.raw.shakestart);
                showShakeImages();
            }

        });
        haopaiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ZhuanRuDengjiUI.this);
                builder.setTitle("提示");
                // The adapter items are the raw plate strings, not the numbered labels shown in
                // the rows, so the dialog and plateNumber get the plain plate.
                builder.setMessage("所有人：" + applicantName + "\n申请日期：" + applyDate
                        + "\n车辆识别代号：" + vehicleRecognitionCode
                        + "\n您确定选择号牌："
                        + (String) haopaiList.getAdapter().getItem(
                        position) + " 吗？\n确认后不可更改。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        plateNumber = (String) haopaiList.getAdapter().getItem(position);
                        // Shaking stays paused while the choice is submitted and checked. Only a
                        // 1088 status of 0 or -2 resumes it.
                        shakeController.pause();
                        confirmPlateChoice();
                    }
                });
                builder.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        // The screen starts with the detector paused. It is resumed only by showConfirmInfo or by
        // a plate reply, so shakes before the code check are ignored.
        shakeController.pause();
    }

    private void confirmPlateChoice() {
        showProgressDialog("提交中,请稍候...");
        handleResponse(new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    param.put("optype", 1087);
                    param.put("task_id", "get_liushuihao_yaohao");
                    param.put("lsh", flowNumber);
                    param.put("clsbdh", vehicleRecognitionCode);
                    param.put("hphm", plateNumber);
                    return param;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return ZhuanRuDengjiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "zizhuxuanhao json is 1087 " + json);
                // Each accepted submission gets a fresh budget of three 1088 polls, and the first
                // one goes out at once. The progress dialog stays up until checkPickResult's reply
                // handling hides it.
                if (json != null && json.optInt("result") == 0) {
                    pickRetries = 3;
                    handler.sendEmptyMessage(pickMsgWhat);
                } else {
                    // A failed submission keeps the screen open with the detector still paused, so
                    // the user can only tap a plate again.
                    hideProgressDialog();
                    showToast(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : "号牌选择失败，请退出重试!");
                }
            }

            @Override
            public int getOpType() {
                return 1087;
            }
        });
    }

    private final int pickMsgWhat = 10002;
    private int pickRetries = 3;

    /**
     * Sends one 1088 request. It is only called from handleMessage, which schedules the next call
     * 5 seconds later.
     */
    private void checkPickResult() {
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return ZhuanRuDengjiUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    param.put("optype", 1088);
                    param.put("lsh", flowNumber);
                    param.put("hphm", plateNumber);
                    param.put("clsbdh", vehicleRecognitionCode);
                    param.put("taskid", "check_1088_wai");
                    return param;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is 1088 " + json + "   send json " + createRequest());
                String msg = "号牌选择失败";
                if (json != null) {
                    // Same retry rule as the status poll: -99 replies are ignored while
                    // pickRetries is above 0, and a -99 seen once the third poll has been sent
                    // ends the screen through showErrorAndExit.
                    if (json.optInt("result") == -99) {
                        if (pickRetries > 0) return;
                        hideProgressDialog();
                        showErrorAndExit(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : msg);
                    } else {
                        // Any other reply stops the outcome polling before it is handled.
                        handler.removeMessages(pickMsgWhat);
                        hideProgressDialog();
                        if (json.optInt("result") == 0 && json.optJSONArray("data") != null
                                && json.optJSONArray("data").optJSONObject(0) != null) {
                            JSONObject sqObj = json.optJSONArray("data").optJSONObject(0);
                            int status = sqObj.optInt("clzt");
                            String tip = sqObj.optString("bz");
                            // The record's bz text is shown for every status.
                            showToast(tip);
                            if (status == 0) {
                                // Statuses 0 and -2 let the user shake again.
                                shakeController.resume();
                            } else if (status == 1) {
                                // Statuses 1, 2 and -1 open ChaXunXuanHaoUI with the flow number
                                // and 0. This screen is not finished here.
                                ChaXunXuanHaoUI.start(ZhuanRuDengjiUI.this, flowNumber, 0);
                            } else if (status == 2) {
                                ChaXunXuanHaoUI.start(ZhuanRuDengjiUI.this, flowNumber, 0);
                            } else if (status == -1) {
                                ChaXunXuanHaoUI.start(ZhuanRuDengjiUI.this, flowNumber, 0);
                            } else if (status == -2) {
                                shakeController.resume();
                            } else if (status == -3) {
                                // Status -3 lists the submitted plate alone so it can be tapped
                                // and sent again. Any other status gets only the toast.
                                promptView.setText(tip + "\n请点击号牌，重新提交");
                                List<String> list = new ArrayList<String>();
                                list.add(plateNumber);
                                showPlateList(list);
                            }
                        } else {
                            showErrorAndExit(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : msg);
                        }
                    }
                } else {
                    // With a null reply the ternary always picks the default message.
                    hideProgressDialog();
                    handler.removeMessages(pickMsgWhat);
                    showErrorAndExit(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : msg);
                }
            }

            @Override
            public int getOpType() {
                return 1088;
            }
        });
    }

    /**
     * Shows a dialog that cannot be dismissed any other way; its only button closes the screen.
     */
    private void showErrorAndExit(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called only when the opening animation ends, so the request leaves about one second after
     * the shake.
     */
    private void fetchPlateNumbers() {
        showProgressDialog("获取号牌中,请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    param.put("optype", 1086);
                    param.put("task_id", "get_liushuihao_yaohao");
                    param.put("lsh", flowNumber);
                    param.put("clsbdh", vehicleRecognitionCode);
                    return param;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return ZhuanRuDengjiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "zizhuxuanhao json is 1086 " + json);
                hideProgressDialog();
                // The panels close whatever the reply is.
                hideShakeImages();
                if (json != null) {
                    // yhcs is read from the top level here, unlike the 1085 reply, and becomes 0
                    // when the key is absent.
                    usedShakeCount = json.optInt("yhcs");
                    if (json.optInt("result") == 0 && json.optJSONArray("data") != null) {
                        JSONArray jAry = json.optJSONArray("data");
                        // An empty data array leaves the current list as it was, yet it still
                        // counts as success below.
                        if (jAry != null && jAry.length() > 0) {
                            List<String> list = new ArrayList<String>();
                            for (int index = 0; index < jAry.length(); index++) {
                                JSONObject jObj = jAry.optJSONObject(index);
                                list.add(jObj.optString("hphm"));
                            }
                            if (list.size() > 0) {
                                showPlateList(list);
                            }
                        }
                        // With the chances used up the detector is paused and stopped. onResume
                        // calls start on it again.
                        if (usedShakeCount == totalShakeCount) {
                            promptView.setText("您当前的摇号次数已经使用完毕");
                            shakeController.pause();
                            shakeController.stop();
                        } else {
                            promptView.setText("摇一摇系统将随机抽取5块号牌供您选择，每个车辆一共可以摇" + totalShakeCount
                                    + "次，您还有" + (totalShakeCount - usedShakeCount) + "次机会。请在5分钟内确认号牌，超时系统将自动回收。");
                            shakeController.resume();
                        }
                        playSound(R.raw.shake_success);
                        // Returning here skips the failure path at the end of the method.
                        return;
                    }
                }
                // On any failure the detector is resumed so the user may shake again, and the
                // failure sound plays.
                shakeController.resume();
                showToast(json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : "获取号牌失败");
                playSound(R.raw.shake_failed);
            }

            @Override
            public int getOpType() {
                return 1086;
            }
        });
    }


    /**
     * A null list is ignored. Each call installs a new adapter, which replaces whatever list was
     * shown.
     */
    private void showPlateList(List<String> list) {
        if (list == null) return;
        haopaiList.setAdapter(new BaseListAdapter<String>(this, list) {
            @Override
            public View bindItemView(int position, View convertView, String item) {
                View view = inflater.inflate(R.layout.zizhuxuanhao_child_item,
                        null);
                TextView callnumbTv = (TextView) view
                        .findViewById(R.id.zizhuxuanhao_show_haopai);
                // Rows are numbered from 1: position 0 with plate X reads as label 1 followed by
                // X.
                callnumbTv.setText("号牌" + (position + 1) + " : " + item);
                return view;
            }

        });
    }

    public void playSound(int soundRsrcId) {
        // A sound that is still playing is stopped and its player dropped before the new sound
        // starts.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer = null;
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, so the checks
        // below skip playback in that case.
        mediaPlayer = MediaPlayer.create(this, soundRsrcId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
    }

    private void hideShakeImages() {
        AnimationSet as = new AnimationSet(true);
        as.setFillEnabled(true);//是动画结束后，动画停留在结束的位置上(需要配合setFillAfter()使用)
        as.setFillAfter(true);//设置为true,该设置当动画结束后，保持动画最后的状态
        // The upper panel moves back from one own height above (-1) to its place (0) over 1000 ms,
        // and fill-after keeps it there.
        TranslateAnimation mytranslateanimaition = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mytranslateanimaition.setDuration(1000);
        as.addAnimation(mytranslateanimaition);
        upImageLayout.startAnimation(as);

        AnimationSet aset = new AnimationSet(true);
        aset.setFillEnabled(true);//是动画结束后，动画停留在结束的位置上(需要配合setFillAfter()使用)
        aset.setFillAfter(true);//设置为true,该设置当动画结束后，保持动画最后的状态
        // The lower panel mirrors this, coming back from one own height below (+1).
        TranslateAnimation mytranslateanimaitionDw = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mytranslateanimaitionDw.setDuration(1000);
        aset.addAnimation(mytranslateanimaitionDw);
        downImageLayout.startAnimation(aset);
        // The listener is only on the lower set. Both sets last 1000 ms, so its end marks both
        // panels as closed.
        aset.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                upImageLine.setVisibility(View.GONE);
                downImageLine.setVisibility(View.GONE);
                // Half a second after closing, the middle icon and the whole overlay are hidden
                // again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shakeMiddleIcon.setVisibility(View.GONE);
                        shakeParentLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }

        });

    }


    private void showShakeImages() {
        // The overlay must be visible before the panels move, or the opening would not be seen.
        shakeParentLayout.setVisibility(View.VISIBLE);
        AnimationSet as = new AnimationSet(true);
        as.setFillEnabled(true);//是动画结束后，动画停留在结束的位置上(需要配合setFillAfter()使用)
        as.setFillAfter(true);//设置为true,该设置当动画结束后，保持动画最后的状态
        // Starting at 0 and ending at -1, the upper panel slides up by its own height. The lower
        // one slides down by the same amount.
        TranslateAnimation topOpen = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        topOpen.setDuration(1000);
        as.addAnimation(topOpen);
        upImageLayout.startAnimation(as);

        AnimationSet aset = new AnimationSet(true);
        aset.setFillEnabled(true);//是动画结束后，动画停留在结束的位置上(需要配合setFillAfter()使用)
        aset.setFillAfter(true);//设置为true,该设置当动画结束后，保持动画最后的状态
        TranslateAnimation bottomOpen = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomOpen.setDuration(1000);
        aset.addAnimation(bottomOpen);
        downImageLayout.startAnimation(aset);
        aset.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The divider lines show as soon as the panels start to part.
                upImageLine.setVisibility(View.VISIBLE);
                downImageLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The plate request is sent only after the opening finishes, and its reply starts
                // the closing animation.
                shakeMiddleIcon.setVisibility(View.VISIBLE);
                fetchPlateNumbers();
            }

        });

    }

    @Override
    protected void onDestroy() {
        // The detector is paused and released, then the field is cleared.
        if (shakeController != null) {
            shakeController.pause();
            shakeController.release();
        }
        shakeController = null;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer = null;
        }
        // Removing both message codes stops any scheduled 1085 or 1088 poll from running after the
        // screen is gone.
        handler.removeMessages(queryMsgWhat);
        handler.removeMessages(pickMsgWhat);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The detector is started only while the screen is in the foreground. Whether it acts on
        // shakes still depends on pause and resume.
        shakeController.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps the detector from listening while the screen is in the background.
        shakeController.stop();
    }

    // Polls the server every 5 seconds until the retry count runs out
    private Handler handler = new Handler() {

        // Both cases lower their counter first and give up below zero. With a start of 3 a request
        // goes out at 2, 1 and 0, and the fourth message finds -1 and stops. The loop also ends
        // when a non -99 reply removes the pending message.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case queryMsgWhat:
                    queryRetries--;
                    if (queryRetries < 0) break;
                    queryPlateStatus();
                    // Each poll schedules the next one before any reply comes, so slow replies do
                    // not delay the 5 second rhythm.
                    handler.sendEmptyMessageDelayed(queryMsgWhat, 5000);
                    break;
                case pickMsgWhat:
                    pickRetries--;
                    if (pickRetries < 0) break;
                    checkPickResult();
                    // The outcome poll uses the same rhythm, and pickRetries is reset to 3 by each
                    // accepted 1087 submission.
                    handler.sendEmptyMessageDelayed(pickMsgWhat, 5000);
                    break;
            }
        }
    };

}
