/*
 * Shows the full record of one submitted complaint and lets the user rate it once its handling is
 * finished. onCreate reads the complaint model and the phone number from the launching intent and
 * parses the model's stored JSON into allData. It then calls loadDetailConfig, which requests the
 * category configurations (op_type 1140) and passes the entry whose id equals the model's type to
 * showDetail. showDetail builds the page from that entry and keeps the rating and comment views in
 * showRating and typeText. submitComment sends a rating (op_type 1143); on success it writes the
 * new values into those views, into the model and into the list screen's static instance if one
 * exists.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.GongZhiModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.TongYongShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GongZhiDetailUI extends BaseActivity {
    private LinearLayout detailContainer;
    private GongZhiModel model;
    private LinearLayout commentLayout;
    private RatingBar commentRating;
    private EditText commentEdit;
    /**
     * Stays null when the model has no JSON or the JSON fails to parse, and in that case
     * showDetail draws nothing.
     */
    private JSONObject allData;//详细信息
    private String checkPhone;
    private RelativeLayout.LayoutParams photoLayoutParams;
    /**
     * showRating and typeText are set only at the end of showDetail and stay null until then,
     * which is why submitComment checks them before use.
     */
    private RatingBar showRating;
    private TextView typeText;

    /**
     * Both extras are read back in onCreate under these same keys, and the model is passed as a
     * Serializable.
     */
    public static void start(Activity context, GongZhiModel model, String checkPhone) {
        Intent intent = new Intent(context, GongZhiDetailUI.class);
        intent.putExtra("detail_model", model);
        intent.putExtra("check_sjhm", checkPhone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_gongzhi_detail_ui);
        model = (GongZhiModel) getIntent().getSerializableExtra("detail_model");
        checkPhone = getIntent().getStringExtra("check_sjhm");
        bindHeadViews();
        headTitleView.setText("在线申诉");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("评价");
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate button acts only when the status is exactly "办理完结" and the model has
                // neither a score nor a comment. Each press then toggles the comment form between
                // shown and hidden.
                if (!model.status.equals("办理完结")) {
                    showToast("当前未办理完成，不能评价");
                    return;
                }
                if (TextUtils.isEmpty(model.pf) && TextUtils.isEmpty(model.pl)) {
                    commentLayout.setVisibility(commentLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else {
                    showToast("您已经对该问题评价过，不能重复评价");
                }
            }
        });
        detailContainer = (LinearLayout) findViewById(R.id.gongzhi_detail_show_parent);
        commentLayout = (LinearLayout) findViewById(R.id.gongzhi_detail_comment_layout);
        commentRating = (RatingBar) findViewById(R.id.comment_xingxing);
        commentEdit = (EditText) findViewById(R.id.comment_edittext);
        int imageWidth = getResources().getDisplayMetrics().widthPixels - 350;
        photoLayoutParams = new RelativeLayout.LayoutParams(imageWidth / 3, imageWidth / 3);
        photoLayoutParams.setMargins(15, 30, 15, 0);
        // A parse failure is only printed to the log, which leaves allData null.
        if (model != null && !TextUtils.isEmpty(model.allJson)) {
            try {
                allData = new JSONObject(model.allJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called last so the configuration request starts only after the views and allData are
        // ready, because its response goes straight into showDetail.
        loadDetailConfig();
    }

    /**
     * Takes a View argument the way a click handler does. It sends nothing unless a comment and a
     * rating above zero are both given.
     */
    public void submitComment(View view) {
        if (TextUtils.isEmpty(commentEdit.getText())) {
            showToast("请输入评价");
            return;
        }
        // A rating bar with no stars selected returns 0, and that value is rejected here.
        if (commentRating.getRating() == 0) {
            showToast("评分不能为空");
            return;
        }
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams json = new RequestParams();
                    json.put("task_id", "get_all_weifa");
                    // pf is the rating bar's float value and pl the comment text; id and sjhm tie
                    // the rating to this complaint and to the phone number given at launch.
                    json.put("pf", commentRating.getRating());
                    json.put("pl", commentEdit.getText().toString());
                    json.put("id", model.id);
                    json.put("sjhm", checkPhone);
                    json.put("op_type", 1143);
                    return json;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return GongZhiDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1143:" + response);
                hideLoading();
                String message = getResultMessage(response, "评价失败，请稍后重试");
                // A non-empty message is shown on success and on failure alike.
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                // A result of 0 marks success. Only then are the score and comment copied into the
                // shown views, into the model (so the rate button now refuses a second rating) and
                // into the list screen's static instance.
                if (response != null && response.optInt("result") == 0) {
                    if (showRating != null) {
                        showRating.setRating(commentRating.getRating());
                    }
                    if (typeText != null) {
                        typeText.setText("评价：" + commentEdit.getText().toString());
                    }
                    // pf is stored as the float turned into text, so a four-star rating becomes
                    // "4.0".
                    model.pf = commentRating.getRating() + "";
                    model.pl = commentEdit.getText().toString();
                    if (ChaXunGongZhiUI.instance != null) {
                        ChaXunGongZhiUI.instance.updateScores(model.id, model.pf, model.pl);
                    }
                    // The form is reset to five stars with an empty comment and then hidden, only
                    // after the lines above have read the current rating and text.
                    commentRating.setRating(5);
                    commentEdit.setText("");
                    commentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public int getOpType() {
                return 1143;
            }
        });
    }

    /**
     * Receives a new score and comment for the complaint with the given id, in the same argument
     * order as the updateScores call in submitComment.
     */
    public interface CommentCallback {
        public void updateScores(String id, String pf, String pl);
    }

    /**
     * Asks for all category configurations and renders the detail only when the result is 0 and
     * the data array is non-empty.
     */
    private void loadDetailConfig() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams json = new RequestParams();
                    json.put("task_id", "get_all_weifa");
                    json.put("op_type", 1140);
                    return json;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return GongZhiDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + response);
                hideLoading();
                if (response != null) {
                    if (response.optInt("result") == 0) {
                        JSONArray array = response.optJSONArray("data");
                        QuanMinGongZhiUI.CategoryItem categoryItem = null;
                        // If no entry matches, categoryItem stays null and showDetail adds
                        // nothing.
                        if (array != null && array.length() > 0) {
                            // pick the configuration entry matching this complaint's type
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj.optString("id").equals(model.type)) {
                                    // columns, photos, options and fields are kept as raw JSON
                                    // text; showDetail later parses columns and fields.
                                    categoryItem = new QuanMinGongZhiUI.CategoryItem(obj.optString("id"), obj.optString("ms"), obj.optInt("sort"), obj.optString("columns")
                                            , obj.optString("photos"), obj.optString("options"), obj.optString("fields"));
                                    break;
                                }
                            }
                            showDetail(categoryItem);
                            return;
                        }
                    }
                } else {
                    // The toast is shown only when there is no response at all.
                    showToast(getMessageOrDefault("获取详细配置失败，请稍后重试"));
                }
            }

            @Override
            public int getOpType() {
                return 1140;
            }
        });
    }

    /**
     * Does nothing unless both the matched configuration and the parsed complaint data exist.
     * Sections are added in this order: submitted fields, attachments, handling information, then
     * rating information.
     */
    private void showDetail(QuanMinGongZhiUI.CategoryItem categoryItem) {
        if (categoryItem != null && allData != null) {
            // Clears earlier rows so that a repeated call does not duplicate the page.
            detailContainer.removeAllViews();
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "提交信息", null));
            try {
                // columns maps a field key to its label, and fields lists the keys in display
                // order. For example, fields ["a"], columns {"a":"Name"} and allData {"a":"x"}
                // produce the row "Name：x". A missing label or value comes out as an empty string
                // from optString.
                JSONObject columns = new JSONObject(categoryItem.columns);
                JSONArray fields = new JSONArray(categoryItem.fields);
                for (int i = 0; i < fields.length(); i++) {
                    String showName = columns.optString(fields.optString(i));
                    detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, showName + "：" + allData.optString(fields.optString(i)), null));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The attachment row gets the text "gongzhi/" plus the id. Each path is media_path
            // followed by one media_info suffix, so path "p/" with suffixes "1.jpg" and "2.jpg"
            // gives "p/1.jpg" and "p/2.jpg".
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.BOTTOM, "", new TongYongShowView.AttachmentProvider() {
                @Override
                public String getText() {
                    return "gongzhi/" + model.id;
                }

                @Override
                public List<String> getAttachmentPaths() {
                    List<String> list = new ArrayList<>();
                    for (String suffix : model.media_info) {
                        list.add(model.media_path + suffix);
                    }
                    return list;
                }
            }));
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "处理信息", null));
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "处理时间：" + model.clsj, null));
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "当前状态：" + model.status, null));
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "处理意见：" + model.clyj, null));
            detailContainer.addView(new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "评价信息", null));
            // The rating row reads its value from model.pf as text, and its provider returns no
            // attachment paths.
            TongYongShowView pingjiaView = new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.RATINGBAR, TongYongShowView.POSITION_TYPE.MIDDLE, "评分：", new TongYongShowView.AttachmentProvider() {
                @Override
                public String getText() {
                    return model.pf;
                }

                @Override
                public List<String> getAttachmentPaths() {
                    return null;
                }
            });
            detailContainer.addView(pingjiaView);
            TongYongShowView pjtextView = new TongYongShowView(GongZhiDetailUI.this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "评价：" + model.pl, null);
            detailContainer.addView(pjtextView);
            // These ids are looked up inside the two rows just added and kept, so a later
            // successful submitComment can update the shown score and comment in place.
            showRating = (RatingBar) pingjiaView.findViewById(R.id.comment_xingxing_show);
            typeText = (TextView) pjtextView.findViewById(R.id.gongzhi_leixing);
        }
    }

    @Override
    public void initDataHook() {

    }
}
