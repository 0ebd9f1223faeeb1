/*
 * Looks up a driver's study records and sums up the successful ones. initViews binds the three
 * inputs and adds one TextWatcher that enables submit only when all three are filled. loadUserInfo
 * then prefills the inputs from the first approved card, and setText fires that watcher. A submit
 * click checks the licence number, saves the inputs, and sends an op 1074 request through
 * handleResponse. The response callback replaces records and shows or hides the list and its
 * label, and refreshList binds the rows and builds the summary line.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.model.StudyRecordMM;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunABStudyUI extends BaseActivity {
    private EditText jiashizhengInput;
    private EditText xingmingInput;
    private EditText danganInput;
    private Button submitButton;
    private ListView listView;
    private BaseListAdapter<StudyRecordMM> adapter;
    /**
     * Replaced as a whole by each successful response rather than added to. It starts empty so
     * refreshList can iterate it safely.
     */
    private List<StudyRecordMM> records = new ArrayList<StudyRecordMM>();
    private TextView listLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaxun_ab_study_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton
                .setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headTitleView.setText("学习结果查询");
        // Must come before loadUserInfo, because the card callback writes into the input fields
        // and depends on the watcher being attached.
        initViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        CarCardManager.getInstance().loadApprovedCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject jsonObject, List<MyCarAndCard> cards) {
                // A null or empty card list leaves the inputs as they were. Beyond the first card,
                // any others are ignored.
                if (cards != null && cards.size() > 0) {
                    MyCarAndCard carAndCard = cards.get(0);

                    jiashizhengInput.setText(carAndCard.sfzmhm);
                    xingmingInput.setText(carAndCard.xm);
                    danganInput.setText(carAndCard.dabh);
                }
            }

            @Override
            public boolean wantsCards() {
                return false;
            }
        });
    }

    private void initViews() {
        this.jiashizhengInput = (EditText) findViewById(R.id.jiashizheng_input_chaxun);
        this.xingmingInput = (EditText) findViewById(R.id.xingming_input_chaxun);
        this.danganInput = (EditText) findViewById(R.id.danganbianhao_input_chaxun);
        this.submitButton = (Button) findViewById(R.id.submit_inpu_chaxun);
        this.listView = (ListView) findViewById(R.id.listview_inpu_chaxun);
        this.listLabel = (TextView) findViewById(R.id.chaxun_ab_list_al_label);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid number shows a toast, and nothing is saved or sent.
                if (!IdCardUtils.isValidIdCard(jiashizhengInput.getText().toString().trim())) {
                    Toast.makeText(ChaXunABStudyUI.this, "驾驶证号不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 保存查询信息
                String value = jiashizhengInput.getText().toString().trim() + "," +
                        xingmingInput.getText().toString().trim() + "," + danganInput.getText().toString().trim();
                // Joins the trimmed inputs with commas; for example, licence "A", name "B" and
                // file number "C" are saved as "A,B,C".
                AppDataManager.getInstance().saveStudyData(value);

                queryStudyRecord();
            }
        });
        // This starting state matches the watcher's else branch and has to stay in step with it.
        this.submitButton.setEnabled(false);
        this.submitButton.setText("请填写完整信息");
        this.submitButton.setBackgroundResource(R.drawable.btn_blue1);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks the untrimmed text, so a field holding only spaces counts as filled. The
                // request, however, sends the trimmed value.
                if (!TextUtils.isEmpty(jiashizhengInput.getText()) && !TextUtils.isEmpty(xingmingInput.getText()) && !TextUtils.isEmpty(danganInput.getText())) {
                    submitButton.setEnabled(true);
                    submitButton.setText("提交");
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setText("请填写完整信息");
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                }
            }
        };
        // One watcher serves all three fields, so an edit to any field re-checks all of them.
        this.jiashizhengInput.addTextChangedListener(watcher);
        this.xingmingInput.addTextChangedListener(watcher);
        this.danganInput.addTextChangedListener(watcher);
    }

    /**
     * 查询学习记录：任务号：1074
     */
    private void queryStudyRecord() {
        // Every branch of onResponse hides this dialog again.
        showProgressDialog("查询中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_info");
                    params.put("jszh", jiashizhengInput.getText().toString().trim());
                    params.put("xm", xingmingInput.getText().toString().trim());
                    params.put("dabh", danganInput.getText().toString().trim());
                    params.put("token", 0);
                    // A missing title extra throws inside the try, and createRequest then returns
                    // null. xxType is 1 only for the exact title "满分学习".
                    String title = getIntent().getStringExtra("title");
                    if (title.equals("满分学习"))
                        params.put("xxType", 1);
                    else
                        params.put("xxType", 0);
                    // Must match getOpType below.
                    params.put("op_type", 1074);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                // The simple class name is passed as the request tag.
                return ChaXunABStudyUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->" + getOpType() + ":" + object);
                hideProgressDialog();
                if (object != null) {
                    // optInt returns 0 when "result" is absent, so a reply without that key takes
                    // the success path.
                    int result = object.optInt("result");
                    if (result == 0) {
                        // A null or empty parse falls to the else branch, so refreshList only ever
                        // sees a non-empty list.
                        records = StudyRecordMM.jsonToModel(object);
                        if (records != null && records.size() > 0) {
                            listLabel.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            refreshList();
                        } else {
                            showToast("没有拉取到相应的信息");
                            listLabel.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        listLabel.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        showToast(object.optString("msg"));
                    }
                } else {
                    listLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    // Uses the message from getMessageOrDefault, or this default text when none is
                    // available.
                    showToast(getMessageOrDefault("学习记录查询失败"));
                }
            }

            @Override
            public int getOpType() {
                return 1074;
            }
        });
    }

    private void refreshList() {
        // The adapter is built on the first successful query. Later queries swap in the new list
        // and notify the adapter, so the ListView keeps the same adapter.
        if (adapter == null) {
            adapter = new BaseListAdapter<StudyRecordMM>(this, records) {
                @Override
                public View bindItemView(int position, View convertView, StudyRecordMM data) {
                    // Each row is inflated from the layout every time it is bound.
                    convertView = inflater.inflate(R.layout.chaxun_study_record_item, null);
                    TextView nameView = (TextView) convertView.findViewById(R.id.study_record_name);
                    TextView jiashizhengView = (TextView) convertView.findViewById(R.id.study_record_jiashizheng);
                    TextView timeView = (TextView) convertView.findViewById(R.id.study_record_shijian);
                    TextView resultView = (TextView) convertView.findViewById(R.id.study_record_result);

                    // Name and licence number come from the current inputs, not from the record,
                    // so every row shows the same values.
                    nameView.setText("姓名：" + xingmingInput.getText().toString().trim());
                    jiashizhengView.setText("驾驶证号：" + jiashizhengInput.getText().toString().trim());
                    timeView.setText("答题时间：" + data.studyTime);
                    // "0" shows as a failure, and any other value shows as a success, the same
                    // rule the count below uses.
                    resultView.setText("学习结果：" + (data.studyResult.equals("0") ? "学习失败" : "学习成功"));

                    return convertView;
                }
            };
            this.listView.setAdapter(this.adapter);
        } else {
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
        }

        // Only records whose studyResult is not "0" count as successes, each worth 0.5 hours. For
        // example, 3 successful records give "3次" and "1.5小时".
        int successCount = 0;
        // Counts the records that are not "0"; each one adds half an hour to the total.
        for (StudyRecordMM record : records) {
            if (!"0".equals(record.studyResult)) {
                successCount++;
            }
        }
        // The double is concatenated directly, so an even count shows a trailing ".0"; for
        // example, 2 successes print "1.0小时".
        this.listLabel.setText("您当前一共学习成功" + successCount + "次,累积学时" + successCount * 0.5 + "小时");
    }

    @Override
    public void initDataHook() {

    }
}
