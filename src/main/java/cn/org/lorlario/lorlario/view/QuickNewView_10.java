/*
 * Builds an accident-report form from an inflated layout: accident type, a weather spinner, an
 * accident place, and two QUickView panels for this party and the other party. Each panel's
 * insurer choices come from a fixed JSON list. One TextWatcher on every input calls
 * updateSubmitButton after each edit, so the submit button stays disabled and shows a hint until
 * everything is complete. On submit, the view checks this party's licence, builds a RequestParams
 * holding the accident fields and a dsrJson array of both parties, and passes its string form to
 * the SubmitListener along with the insurer and plate fields. Touches on the view are consumed so
 * they do not reach views behind it.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickNewView_10 extends LinearLayout implements View.OnTouchListener {

    /**
     * 天气
     */
    private static final String[] weathers = {"晴", "阴", "雨", "雾", "雪凝"};

    private LayoutInflater inflater;

    private YuyueShenChe_1.SubmitListener listener;

    private RelativeLayout accidentTypeLayout;

    private Spinner weatherSpinner;
    private TextView shiguDescription;
    private EditText accidentPlaceInput;
    private QUickView mineView;
    private QUickView yourView;
    private Button submitButton;

    /**
     * Set to true at the end of initViews. It controls whether the other party's panel is visible
     * and what hasOtherInsurance reports.
     */
    private boolean hasOtherParty;//是否有对方

    private List<String> insurers = new ArrayList<>();

    /**
     * Chooses the panel that setJiaShiZheng and setCheLiangInfo write to: 0 for this party, 1 for
     * the other. Any other value, including the initial -1, makes both setters do nothing.
     */
    private int selectedParty = -1;

    public QuickNewView_10(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QuickNewView_10(Context context, YuyueShenChe_1.SubmitListener listener) {
        this(context, (AttributeSet) null);
        this.listener = listener;
    }

    /**
     * True when there is another party and an insurer is filled in for it.
     */
    public boolean hasOtherInsurance() {
        // Index 4 of a panel's data array is the insurer, as in the mapping used when the request
        // is built; the other indexes are 0 name, 1 plate type, 2 plate number, 3 licence number,
        // 5 insurance certificate, 6 insurance period.
        return hasOtherParty && !TextUtils.isEmpty(yourView.getData()[4]);
    }

    /**
     * 设置事故当事人驾驶证
     *
     * @param jiaShiZhengHao 驾驶证号码
     */
    public void setJiaShiZheng(String jiaShiZhengHao, String name) {
        if (selectedParty == 0) {

            mineView.setJiaShiZheng(jiaShiZhengHao);
            mineView.setXingMing(name);

        } else if (selectedParty == 1) {

            yourView.setJiaShiZheng(jiaShiZhengHao);
            yourView.setXingMing(name);
        }
    }

    /**
     * 设置事故当事人的车辆号牌信息
     *
     * @param chepailetters  号牌种类
     * @param chepainumbers  号牌号码
     */
    public void setCheLiangInfo(String chepailetters, String chepainumbers) {
        if (selectedParty == 0) {
            mineView.setHaoPaiZhongLei(chepailetters);
            mineView.setHaoPaiHaoma(chepainumbers);
        } else if (selectedParty == 1) {
            yourView.setHaoPaiZhongLei(chepailetters);
            yourView.setHaoPaiHaoma(chepainumbers);
        }
    }

    /**
     * 设置事故类型的点击回调
     *
     * @param listener OnClickListener
     */
    public void setShiGuListener(OnClickListener listener) {
        // The form does not handle a tap on the accident-type row itself; the caller supplies the
        // handler and can feed the result back through setShuguLeiXing.
        accidentTypeLayout.setOnClickListener(listener);
    }

    private void initViews() {

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the layout's children are attached to this view, so the lookups
        // below and the later findViewById for the submit button find them.
        View rootView = inflater.inflate(R.layout.quick_new_view_10, this);
        accidentTypeLayout = (RelativeLayout) rootView.findViewById(R.id.shiguleixing_layout);
        weatherSpinner = (Spinner) rootView.findViewById(R.id.tianqi_select);
        shiguDescription = (TextView) rootView.findViewById(R.id.shigumiaoshu_input);
        accidentPlaceInput = (EditText) rootView.findViewById(R.id.shigudidian_input);
        mineView = (QUickView) rootView.findViewById(R.id.qucik_view_mine);
        yourView = (QUickView) rootView.findViewById(R.id.qucik_view_your);

        mineView.setTitle("我的基本信息");
        yourView.setTitle("对方的基本信息");

        // The closed spinner uses the app's item layout and the open list uses the platform
        // dropdown layout; the item order follows the weathers array.
        ArrayAdapter<String> weatherAdapter =
                new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item, weathers);
        weatherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherSpinner.setAdapter(weatherAdapter);

        // Only afterTextChanged does any work, so the button state is recomputed once per edit,
        // after the text has changed.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        };

        // The same watcher instance is shared by all four inputs, so a change in any field
        // re-evaluates the whole form.
        mineView.addInputWatcher(tw);
        yourView.addInputWatcher(tw);
        accidentPlaceInput.addTextChangedListener(tw);
        shiguDescription.addTextChangedListener(tw);

        try {
            // Each entry is turned into a label of the form name(phone). For example, bxgs "A" and
            // dh "123" give "A(123)".
            JSONObject object = new JSONObject("{\"data\":[{\"bxgs\":\"中国人民财产保险股份有限公司贵州省分公司\",\"dh\":\"95518\"},{\"bxgs\":\"中国太平洋财产保险股份有限公司贵州分公司\",\"dh\":\"95500\"},{\"bxgs\":\"中国平安财产保险股份有限公司贵州分公司\",\"dh\":\"95511\"},{\"bxgs\":\"天安保险股份有限公司贵州省分公司\",\"dh\":\"95505\"},{\"bxgs\":\"安邦财产保险股份有限公司贵州分公司\",\"dh\":\"95569\"},{\"bxgs\":\"阳光财产保险股份有限公司贵州分公司\",\"dh\":\"95510\"},{\"bxgs\":\"中国大地财产保险股份有限公司贵州分公司\",\"dh\":\"95590\"},{\"bxgs\":\"中国人寿财产保险股份有限公司贵州省分公司\",\"dh\":\"95519,4008695519\"},{\"bxgs\":\"都邦财产保险股份有限公司贵州分公司\",\"dh\":\"95586\"},{\"bxgs\":\"太平财产保险有限公司贵州分公司\",\"dh\":\"95589\"},{\"bxgs\":\"华安财产保险股份有限公司贵州分公司\",\"dh\":\"95556\"},{\"bxgs\":\"鼎和财产保险股份有限公司贵州分公司\",\"dh\":\"4008888136\"},{\"bxgs\":\"安诚财产保险股份有限公司贵州分公司\",\"dh\":\"4000500000\"},{\"bxgs\":\"华泰财产保险股份有限公司贵州省分公司\",\"dh\":\"4006095509\"},{\"bxgs\":\"锦泰财产保险有限公司贵州分公司\",\"dh\":\"4008666555\"}]}");
            JSONArray array = object.optJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    insurers.add(obj.optString("bxgs") + "(" + obj.optString("dh") + ")");
                }
            }
            // The panels receive choices only when at least one entry was parsed. A parse failure
            // is logged, and the panels keep whatever choices they already had.
            if (insurers.size() > 0) {
                mineView.setBaoxianGongsi(insurers);
                yourView.setBaoxianGongsi(insurers);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        submitButton = (Button) findViewById(R.id.tijiao_btn);
        // The button starts disabled because no watcher has fired yet; the first edit in any field
        // replaces this initial label.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请完成信息");

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only this party's licence validity is checked here. Field completeness is
                // already enforced, because the button is enabled only when updateSubmitButton
                // finds nothing missing.
                if (hasOtherParty) {
                    if (!mineView.isLicenseValid()) {
                        Toast.makeText(getContext(), "请正确输入自己的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (!mineView.isLicenseValid()) {
                        Toast.makeText(getContext(), "请正确输入自己的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {

                    RequestParams params = new RequestParams();
                    params.put("op_type", 1090);
                    params.put("task_id", "upload_new_quick_info");

                    params.put("sgdd", accidentPlaceInput.getText().toString().trim());//事故地点
                    params.put("sglx", shiguDescription.getText().toString().trim());//事故类型
                    // The loss and description fields are always sent empty. The accident type
                    // goes under sglx, taken from the same TextView that setShuguLeiXing fills.
                    params.put("ssqk", "");//损失情况
                    params.put("sgms", "");//事故描述
                    params.put("tqqk", weatherSpinner.getSelectedItem().toString());//天气情况

                    JSONObject minejs = new JSONObject();
                    minejs.put("hphm", mineView.getData()[2]);//我方_号牌号码
                    minejs.put("hpzl", mineView.getData()[1]);//我方_号牌种类
                    minejs.put("xm", mineView.getData()[0]);//我方_姓名
                    minejs.put("jszh", mineView.getData()[3]);//我方_驾驶证号
                    minejs.put("bxgs", mineView.getData()[4]);//我方_保险公司
                    minejs.put("bxpzh", mineView.getData()[5]);//我方_保险凭证号
                    minejs.put("bxqj", mineView.getData()[6]);//我方_保险期间

                    JSONObject yourjs = new JSONObject();
                    yourjs.put("hphm", yourView.getData()[2]);//对方_号牌号码
                    yourjs.put("hpzl", yourView.getData()[1]);//对方_号牌种类
                    yourjs.put("xm", yourView.getData()[0]);//对方_姓名
                    yourjs.put("jszh", yourView.getData()[3]);//对方_驾驶证号
                    yourjs.put("bxgs", yourView.getData()[4]);//对方_保险公司
                    yourjs.put("bxpzh", yourView.getData()[5]);//对方_保险凭证号
                    yourjs.put("bxqj", yourView.getData()[6]);//对方_保险期间

                    // The array holds this party first and the other party second, whether or not
                    // the other panel is shown.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(minejs);
                    jsonArray.put(yourjs);
                    params.put("dsrJson", jsonArray);
                    // Arguments in order: the serialized request, this party's insurer, the
                    // other's insurer, this party's plate type and number, then the other's plate
                    // type and number.
                    listener.submit(params.toString(),
                            mineView.getData()[4], yourView.getData()[4], mineView.getData()[1],
                            mineView.getData()[2], yourView.getData()[1], yourView.getData()[2]);
                } catch (Exception ex) {
                    // Any exception thrown while the request is built is logged, and the listener
                    // is not called for that tap.
                    ex.printStackTrace();
                }
            }
        });
        // Registers this view's own onTouch, which returns true for every event.
        setOnTouchListener(this);

        // Set after the watchers are attached, but changing visibility fires no text watcher, so
        // the button keeps its initial disabled label until the first edit.
        hasOtherParty = true;

        yourView.setVisibility(hasOtherParty ? View.VISIBLE : View.GONE);

    }

    /**
     * 设置事故类型
     *
     * @param thing 事故类型
     */
    public void setShuguLeiXing(String thing) {
        // Setting the text fires the shared watcher, so the submit button state updates
        // immediately.
        shiguDescription.setText(thing);
    }

    /**
     * 设置事故地点
     *
     * @param place 事故地点
     */
    public void setShiGuDidian(String place) {
        // Like setShuguLeiXing, this also triggers updateSubmitButton through the watcher on the
        // place input.
        accidentPlaceInput.setText(place);
    }

    /**
     * The button is enabled only when neither panel reports itself incomplete and the place is
     * non-empty.
     */
    private void updateSubmitButton() {
        if (mineView.isIncomplete() || yourView.isIncomplete()
                || TextUtils.isEmpty(accidentPlaceInput.getText())) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            // Hints are chosen in priority order: this party's panel message first, then the other
            // party's, then the missing place. If a panel is incomplete but gives no message, a
            // generic completion hint is shown. For example, a message M from this party's panel
            // yields "请填写我的" followed by M.
            String checkResultMine = mineView.getErrorMessage();
            if (TextUtils.isEmpty(checkResultMine)) {
                String checkResultYour = yourView.getErrorMessage();
                if (TextUtils.isEmpty(checkResultYour)) {
                    if (TextUtils.isEmpty(accidentPlaceInput.getText())) {
                        submitButton.setText("请填写事故地点");
                    } else {
                        submitButton.setText("完成信息");
                    }
                } else {
                    submitButton.setText("请填写对方的" + checkResultYour);
                }
            } else {
                submitButton.setText("请填写我的" + checkResultMine);
            }

        } else {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText(getContext().getString(R.string.general_qd));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 消费事件
        return true;
    }
}
