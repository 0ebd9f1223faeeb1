/*
 * Shows one vehicle's details from a JSON object and whether it can be applied for. The next
 * button reports through the no-argument onSubmit of a YuYueChuFaView_1.OnSubmitListener.
 * setShowText fills the labels and needs initViews to have run first, because the TextViews are
 * only looked up there.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

import org.json.JSONObject;

public class HeGeView_2 extends SuperViewLY {

    private Button nextButton;

    private TextView hphmText;
    private TextView hpzlText;
    private TextView syxzText;
    private TextView sjhmText;
    private TextView dqztText;
    private TextView yxqzText;
    private TextView ccdjrqText;
    private TextView bxgsText;
    private TextView bsyxqzText;
    private TextView nfzcsqText;

    /**
     * Supplied through the constructor; the next button calls it with no arguments.
     */
    private YuYueChuFaView_1.OnSubmitListener listener;

    public HeGeView_2(Context context, YuYueChuFaView_1.OnSubmitListener onSubmitListener) {
        super(context, R.layout.lorlario_shenling_hege_view_2);
        listener = onSubmitListener;
    }

    @Override
    public void initViews() {
        hphmText = (TextView) inflatedView.findViewById(R.id.shenling_hege_hphm);
        hpzlText = (TextView) inflatedView.findViewById(R.id.shenling_hege_hpzl);
        syxzText = (TextView) inflatedView.findViewById(R.id.shenling_hege_syxz);
        sjhmText = (TextView) inflatedView.findViewById(R.id.shenling_hege_sjhm);
        dqztText = (TextView) inflatedView.findViewById(R.id.shenling_hege_dqzt);
        yxqzText = (TextView) inflatedView.findViewById(R.id.shenling_hege_yxqz);
        ccdjrqText = (TextView) inflatedView.findViewById(R.id.shenling_hege_ccdjrq);
        bxgsText = (TextView) inflatedView.findViewById(R.id.shenling_hege_bxgs);
        bsyxqzText = (TextView) inflatedView.findViewById(R.id.shenling_hege_bsyxqz);
        nfzcsqText = (TextView) inflatedView.findViewById(R.id.shenling_hege_nfzcsq);
        nextButton = (Button) inflatedView.findViewById(R.id.shenling_hege_next);
        // The click handler uses the listener exactly as it was given to the constructor.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit();
            }
        });
    }

    /**
     * Each label is a fixed prefix plus a JSON field. optString yields an empty string for a
     * missing key, so absent fields show the label alone. hpzl goes through findPlateType before
     * display, and the status line reads the "zt" key.
     */
    public void setShowText(JSONObject jsonObject) {
        hphmText.setText("号牌号码：" + jsonObject.optString("hphm"));
        hpzlText.setText("号牌种类：" + findPlateType(jsonObject.optString("hpzl")));
        sjhmText.setText("车主手机号码：" + jsonObject.optString("sjhm"));
        syxzText.setText("使用性质：" + jsonObject.optString("syxz"));
        dqztText.setText("车辆状态：" + jsonObject.optString("zt"));
        yxqzText.setText("有效期止：" + jsonObject.optString("yxqz"));
        ccdjrqText.setText("初次登记日期：" + jsonObject.optString("ccdjrq"));
        bxgsText.setText("保险公司：" + jsonObject.optString("bxgs"));
        bsyxqzText.setText("保险有效期止：" + jsonObject.optString("bxyxqz"));
        StringBuilder nfzcsqString = new StringBuilder();
        nfzcsqString.append("能否申领：");
        // optInt returns 0 when "already" is missing or not numeric, which takes the second
        // branch. Any positive value shows the cannot-reapply message.
        if (jsonObject.optInt("already") > 0) {
            nfzcsqString.append("表示该车辆已存在待处理或处理完成记录不能重新再次提交申领");
        } else {
            nfzcsqString.append("可以正常申领");
        }
        nfzcsqText.setText(nfzcsqString.toString());
    }
}
