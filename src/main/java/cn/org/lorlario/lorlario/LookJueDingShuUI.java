/*
 * Shows the details of one violation record passed in the intent. Five seconds after creation it
 * asks the server whether a decision document exists for that record, and fills in the document
 * and team numbers from the reply. Once a document number is known, goToDeal opens a payment page
 * in WebViewActivity built from that number and the signed-in user's data. While alive, the
 * activity stores itself in the static finishListener so other code can close it through onFinish;
 * onDestroy clears that field.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.view.ChuFaDaoHangView;

import org.json.JSONObject;

public class LookJueDingShuUI extends BaseActivity implements WebViewActivity.FinishListener{

    private TextView weifashijian,weifadidian,weifaxingwei,caijijiguan,weifajifenshu,
    fakuanjine,jiaokuanbiaoji,chulibiaoji,chuli_shijian,shibaiyuanyin,juedingshuhao,jiaojingduihao;
    private jdcWfxx jdcinfo1 ;
    private String punishNumber;

    /**
     * Holds the live instance between onCreate and onDestroy and is null otherwise.
     */
    public static WebViewActivity.FinishListener finishListener;

    @Override
    public void onFinish() {
        LookJueDingShuUI.this.finish();
    }
    /**
     * param needs at least three values, stored under jdc_haoma, jdc_zhonglei and jdc_fenshu in
     * that order. Fewer values throw ArrayIndexOutOfBoundsException before the activity starts.
     */
    public static void start(Activity context,final jdcWfxx jdcinfo, String... param) {
        Intent intent = new Intent(context, LookJueDingShuUI.class);
        intent.putExtra("jdc_info", jdcinfo);
        intent.putExtra("jdc_haoma",param[0]);
        intent.putExtra("jdc_zhonglei",param[1]);
        intent.putExtra("jdc_fenshu",param[2]);
        context.startActivity(intent);
    }
    private ChuFaDaoHangView potion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_loog_detail_juedingshu);

        bindHeadViews();
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setText("决定书详细");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The record must be read before initView(), which dereferences it for every text field.
        this.jdcinfo1 = (jdcWfxx) this.getIntent().getSerializableExtra("jdc_info");
        this.initView();
        finishListener=this;
        potion = (ChuFaDaoHangView) this.findViewById(R.id.daohang_view_layout);
        potion.setStep(4);
        // The first query runs 5000 ms after creation. It is posted on the step view, so it
        // executes on the UI thread.
        potion.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryIfJdsExists();
            }
        },5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishListener=null;
    }

    private void initView() {
        this.weifashijian = (TextView) this.findViewById(R.id.weifashijian);
        this.weifadidian = (TextView) this.findViewById(R.id.weifadidian);
        this.weifaxingwei = (TextView) this.findViewById(R.id.weifaxingwei);
        this.caijijiguan = (TextView) this.findViewById(R.id.caijijiguan);
        this.weifajifenshu = (TextView) this.findViewById(R.id.weifajifenshu);
        this.fakuanjine = (TextView) this.findViewById(R.id.fakuanjine);
        this.jiaokuanbiaoji = (TextView) this.findViewById(R.id.jiaokuanbiaoji);
        this.chulibiaoji = (TextView) this.findViewById(R.id.chulibiaoji);
        this.chuli_shijian = (TextView) this.findViewById(R.id.chuli_shijian);
        this.shibaiyuanyin = (TextView) this.findViewById(R.id.shibaiyuanyin);
        this.juedingshuhao = (TextView) this.findViewById(R.id.juedingshuhao);
        this.jiaojingduihao = (TextView) this.findViewById(R.id.jiaojingduihao);

        weifashijian.setText("违法时间：" + jdcinfo1.getWfsj());
        weifadidian.setText("违法地点：" + jdcinfo1.getWfdz());
        weifaxingwei.setText("违法行为：" + jdcinfo1.getWfxw());
        caijijiguan.setText("采集机关：" + jdcinfo1.getCjjg());
        weifajifenshu.setText("违法记分数：" + jdcinfo1.getWfjfs());
        fakuanjine.setText("罚款金额：" + jdcinfo1.getFkje());

        // An empty flag hides its row; "0" reads as unpaid and any other value as paid.
        if (TextUtils.isEmpty(jdcinfo1.jkbj)) {
            jiaokuanbiaoji.setVisibility(View.GONE);
        } else {
            jiaokuanbiaoji.setVisibility(View.VISIBLE);
            jiaokuanbiaoji.setText("交款标记：" + (jdcinfo1.jkbj.equals("0") ? "未交款" : "已交款"));
        }
        // The handling flag follows the same rule: "0" shows not handled, and any other value
        // shows that a decision document was generated.
        if (TextUtils.isEmpty(jdcinfo1.clbj)) {
            chulibiaoji.setVisibility(View.GONE);
        } else {
            chulibiaoji.setVisibility(View.VISIBLE);
            chulibiaoji.setText("处理标记：" + (jdcinfo1.clbj.equals("0") ? "未处理" : "已生成决定书"));
        }
        // The handling-time row appears only when clsj is non-empty.
        if (TextUtils.isEmpty(jdcinfo1.clsj)) {
            chuli_shijian.setVisibility(View.GONE);
        } else {
            chuli_shijian.setVisibility(View.VISIBLE);
            chuli_shijian.setText("处理时间：" + jdcinfo1.clsj);
        }
        // Placeholder until queryIfJdsExists() replaces it with the result or the failure reason.
        shibaiyuanyin.setText("失败原因：获取中...");
    }

    /**
     * 查询当前违法信息是否已生成
     */
    private void queryIfJdsExists(){

        // Sends op type 1046 with task check_reset_weifa and the record's xh. Both the delayed
        // first call and the refresh button use this query.
        showLoading("查询中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return LookJueDingShuUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "check_reset_weifa");
                    params.put("xh", jdcinfo1.getXh());
                    params.put("op_type", getOpType());
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject obj) {
                hideLoading();
                if (obj!=null){
                    // A hit needs result 0 and a first object in the data array. Its jdsbh becomes
                    // punishNumber, which goToDeal requires. Any other reply shows msg as the
                    // failure reason and leaves punishNumber as it was.
                    if (obj.optInt("result")==0&& obj.optJSONArray("data") != null
                            && obj.optJSONArray("data").optJSONObject(0) != null) {
                        JSONObject data=
                                obj.optJSONArray("data").optJSONObject(0);
                        juedingshuhao.setVisibility(View.VISIBLE);
                        jiaojingduihao.setVisibility(View.VISIBLE);
                        punishNumber=data.optString("jdsbh");
                        juedingshuhao.setText("决定书号："+punishNumber);
                        jiaojingduihao.setText("交警队号："+data.optString("jjdh"));
                        shibaiyuanyin.setText("处罚结果：" + obj.optString("msg"));
                    }else{
                        shibaiyuanyin.setText("失败原因：" + obj.optString("msg"));
                    }

                }else{
                    // A null reply leaves the labels unchanged and only shows a toast suggesting a
                    // retry with the refresh button.
                    showToast(getMessageOrDefault("请您稍后点击刷新按钮重试"));
                }
            }

            @Override
            public int getOpType() {
                return 1046;
            }
        });
    }

    /**
     * Manual retry of the same query, wired from the layout.
     */
    public void refresh(View v){
        queryIfJdsExists();
    }

    public void goToDeal(View v){
        // Without a document number no page opens. Otherwise the URL carries punishNumber, the
        // user's yhbh and logontoken, and the current app version as query parameters.
        if (TextUtils.isEmpty(punishNumber)){
            showToast("决定书编号未成功获取，请先获取决定书编号");
        }else{
            WebViewActivity.startForResult(this,
                    "https://pay.example:9000/Pages/PayActionGzjjJds.aspx?punishNumber="+punishNumber+"&yhbh="+ UserManager.getInstance().getUser().yhbh+"&logontoken="+UserManager.getInstance().getUser().logontoken+"&jrlx=2&ctype=1&cver="+VersionManager.getInstance().getCurrentVersion(),true,0);
        }
    }

    @Override
    public void initDataHook() {

    }
}
