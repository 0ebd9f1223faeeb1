/*
 * Shows the details of one petition case passed in through the Intent, and lets the user rate it
 * once the case is finished. onCreate reads the case model, parses its allJson into allJsonObject,
 * and then calls loadConfig. loadConfig asks the server for category configurations and picks the
 * one whose id equals model.type. showDetail then rebuilds detailContainer from that
 * configuration: submitted fields, attachments, handling records and any existing rating.
 * submitComment posts a new rating and, on success, writes it into the model and appends it
 * through showComment.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.QuanMinGongZhiUI;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.GongZhiModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.TongYongShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen whose displayed content depends on both the server configuration and the model's allJson;
 * nothing is shown until both are available.
 */
public class XinFangDetailUI extends BaseActivity {

    /**
     * Case being shown, deserialized from the "detail_model" extra; its pf, pf1 and pl fields are
     * rewritten after a successful rating.
     */
    private GongZhiModel model;
    private LinearLayout detailContainer;
    private LinearLayout commentLayout;
    private RatingBar pfRatingBar;
    private RatingBar pf1RatingBar;
    private EditText commentEdit;
    /**
     * Phone and ID values from the launching screen; they are forwarded unchanged in the rating
     * request.
     */
    private String sfzmhm;
    private String sjhm;

    /**
     * The extra keys written here must match the ones read in onCreate; sfzmhm travels under
     * "check_sjhm" and sjhm under "check_sjhm1".
     */
    public static void start(Activity activity,GongZhiModel model,String sfzmhm,String sjhm){
        Intent charIntent = new Intent(activity,XinFangDetailUI.class);
        charIntent.putExtra("detail_model",model);
        charIntent.putExtra("check_sjhm",sfzmhm);
        charIntent.putExtra("check_sjhm1",sjhm);
        activity.startActivity(charIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_xinfang_detail_ui);
        model = (GongZhiModel) getIntent().getSerializableExtra("detail_model");
        sfzmhm = getIntent().getStringExtra("check_sjhm");
        sjhm = getIntent().getStringExtra("check_sjhm1");
        bindHeadViews();
        headTitleView.setText("在线信访");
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
                // Rating is allowed only when status is exactly "办理完结"; otherwise a toast explains
                // that the case is not finished yet.
                if (!model.status.equals("办理完结")) {
                    showToast("当前未办理完成，不能评价");
                } else if (TextUtils.isEmpty(model.pf) && TextUtils.isEmpty(model.pl)) {
                    commentLayout.setVisibility(commentLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else {
                    showToast("您已经对该问题评价过，不能重复评价");
                }
            }
        });
        detailContainer = (LinearLayout) findViewById(R.id.gongzhi_detail_show_parent);
        commentLayout = (LinearLayout) findViewById(R.id.gongzhi_detail_comment_layout);
        pfRatingBar = (RatingBar) findViewById(R.id.comment_xingxing);
        pf1RatingBar = (RatingBar) findViewById(R.id.comment_xingxing1);
        commentEdit = (EditText) findViewById(R.id.comment_edittext);
        // Item size is a third of the screen width less 350 px; for example, on a 1080 px wide
        // screen (1080 - 350) / 3 = 243 px square, with 15 px side margins and 30 px top margin.
        int width = getResources().getDisplayMetrics().widthPixels;
        itemParams = new RelativeLayout.LayoutParams((width - 350) / 3, (width - 350) / 3);
        itemParams.setMargins(15, 30, 15, 0);
        // Parsed here, synchronously and before loadConfig, so that allJsonObject is already set
        // when the response reaches showDetail; if parsing fails it stays null and showDetail
        // renders nothing.
        if (model != null && !TextUtils.isEmpty(model.allJson)) {
            try {
                allJsonObject = new JSONObject(model.allJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadConfig();
    }

    /**
     * Click handler for the rating form; it requires non-empty text and a non-zero value on both
     * rating bars before sending anything.
     */
    public void submitComment(View view) {
        if (TextUtils.isEmpty(commentEdit.getText())) {
            showToast("请输入评价");
        } else if (pfRatingBar.getRating() == 0.0f) {
            showToast("评分不能为空");
        } else if (pf1RatingBar.getRating() == 0.0f) {
            showToast("评分不能为空");
        } else {
            showLoading();
            // The request carries both ratings as floats, the comment text, the case id, and the
            // stored phone and ID values.
            handleResponse(new ResponseCallback() {
                @Override
                public int getOpType() {
                    return 1179;
                }

                @Override
                public String getTag() {
                    return XinFangDetailUI.this.getClass().getSimpleName();
                }

                @Override
                public JSONObject createRequest() {
                    try {
                        RequestParams params = new RequestParams();
                        params.put("task_id", "get_all_weifa");
                        params.put("pf", pfRatingBar.getRating());
                        params.put("pf1", pf1RatingBar.getRating());
                        params.put("pl", commentEdit.getText().toString());
                        params.put("id",model.id);
                        params.put("sjhm",sjhm);
                        params.put("sfzmhm",sfzmhm);
                        params.put("op_type", 1179);
                        return params;
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1143:" + jsonObject);
                    hideLoading();
                    // Any server message is shown whether or not the request succeeded; the
                    // fallback text is passed for the case where no message is available.
                    String message = getResultMessage(jsonObject, "评价失败，请稍后重试");
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                    }
                    // Only result 0 counts as success; on failure the model and the form stay as
                    // they are, so the user can retry.
                    if (jsonObject != null && jsonObject.optInt("result") == 0) {
                            // The bar values are copied into the model before the bars are reset
                            // to 5 below; the other order would store 5.0 whatever was chosen. A
                            // rating of 4 is stored as the string "4.0".
                            model.pf = pfRatingBar.getRating() + "";
                            model.pf1 = pf1RatingBar.getRating() + "";
                            model.pl = commentEdit.getText().toString();
                            // Appends the new rating block to the end of the already built detail
                            // list rather than rebuilding it.
                            showComment();
                            pfRatingBar.setRating(5f);
                            pf1RatingBar.setRating(5f);
                            commentEdit.setText("");
                            commentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private RelativeLayout.LayoutParams itemParams;
    private JSONObject allJsonObject;

    /**
     * Loads the list of category configurations and passes the one that matches the model's type
     * to showDetail.
     */
    private void loadConfig() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1177;
            }

            @Override
            public String getTag() {
                return XinFangDetailUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_all_weifa");
                    params.put("op_type", 1177);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + jsonObject);
                hideLoading();
                if (jsonObject != null) {
                    // When result is not 0, or data is missing or empty, nothing is rendered and
                    // no toast is shown.
                    if (jsonObject.optInt("result") == 0) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            QuanMinGongZhiUI.CategoryItem config = null;
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.optJSONObject(i);
                                // The first entry whose "id" equals model.type wins; if no entry
                                // matches, config stays null and showDetail does nothing.
                                if (json.optString("id").equals(model.type)) {
                                    config = new QuanMinGongZhiUI.CategoryItem(json.optString("id"), json.optString("ms"), json.optInt("sort"), json.optString("columns"), json.optString("photos"), json.optString("options"), json.optString("fields"));
                                    break;
                                }
                            }
                            showDetail(config);
                        }
                    }
                } else {
                    showToast(getMessageOrDefault("获取详细配置失败，请稍后重试"));
                }

            }
        });
    }

    /**
     * Clears the container and rebuilds it in a fixed order: a "提交信息" header, one line per
     * configured field, attachments, each handling record, and finally the rating block.
     */
    private void showDetail(QuanMinGongZhiUI.CategoryItem config) {
        if (config != null && allJsonObject != null) {
            detailContainer.removeAllViews();
            detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "提交信息", null));
            try {
                // columns maps field keys to display titles, and fields lists the keys in display
                // order. For example, fields ["a"], columns {"a":"T"} and allJson {"a":"X"} give
                // the line "T：X". A missing key shows as an empty string.
                JSONObject columns = new JSONObject(config.columns);
                JSONArray fields = new JSONArray(config.fields);
                for (int i = 0; i < fields.length(); i++) {
                    final String showTitle = columns.optString(fields.optString(i));
                    detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, showTitle + "：" + allJsonObject.optString(fields.optString(i)), null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean hasImage = false;
            boolean hasVideo = false;
            // Classifies attachments by substring: any path containing ".3gp" counts as video, and
            // .jpg/.JPG/.png/.PNG counts as image.
            for (String additional : model.media_info) {
                if (additional.contains(".3gp")) {
                    hasVideo = true;
                }
                if (additional.contains(".JPG") || additional.contains(".jpg") || additional.contains(".png") || additional.contains(".PNG")) {
                    hasImage = true;
                }
            }
            // When both kinds exist, images take the MIDDLE position and videos the BOTTOM
            // position so that they form one group; a single section alone uses BOTTOM.
            if (hasVideo && hasImage) {
                detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.MIDDLE, "图片：", new TongYongShowView.AttachmentProvider() {
                    @Override
                    public List<String> getAttachmentPaths() {
                        // The image list keeps every path that lacks ".3gp", so files with other
                        // extensions are listed here as well.
                        List<String> lists = new ArrayList<String>();
                        for (String additional : model.media_info) {
                            if (!additional.contains(".3gp")) {
                                lists.add(additional);
                            }
                        }
                        return lists;
                    }

                    @Override
                    public String getText() {
                        return "xinfang/" + model.id;
                    }
                }));
                detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.BOTTOM, "视频：", new TongYongShowView.AttachmentProvider() {
                    @Override
                    public List<String> getAttachmentPaths() {
                        List<String> lists = new ArrayList<String>();
                        for (String additional : model.media_info) {
                            if (additional.contains(".3gp")) {
                                lists.add(additional);
                            }
                        }
                        return lists;
                    }

                    @Override
                    public String getText() {
                        return "xinfang/" + model.id;
                    }
                }));
            } else if (hasVideo && !hasImage) {
                detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.BOTTOM, "视频：", new TongYongShowView.AttachmentProvider() {
                    @Override
                    public List<String> getAttachmentPaths() {
                        List<String> lists = new ArrayList<String>();
                        for (String additional : model.media_info) {
                            if (additional.contains(".3gp")) {
                                lists.add(additional);
                            }
                        }
                        return lists;
                    }

                    @Override
                    public String getText() {
                        return "xinfang/" + model.id;
                    }
                }));
            } else if (!hasVideo && hasImage) {
                detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.BOTTOM, "图片：", new TongYongShowView.AttachmentProvider() {
                    @Override
                    public List<String> getAttachmentPaths() {
                        List<String> lists = new ArrayList<String>();
                        for (String additional : model.media_info) {
                            if (!additional.contains(".3gp")) {
                                lists.add(additional);
                            }
                        }
                        return lists;
                    }

                    @Override
                    public String getText() {
                        return "xinfang/" + model.id;
                    }
                }));
            }
            // Each handling record adds a TOP time row, department, handler and remark rows,
            // optional images, and a BOTTOM opinion row.
            if (model.res_info != null && model.res_info.size() > 0) {
                for (final GongZhiModel.XinFangFlowModel flowModel : model.res_info) {
                    detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "处理时间：" + flowModel.time, null));
                    detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "部门名称：" + flowModel.bmmc, null));
                    detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "处理人：" + flowModel.handler, null));
                    detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "操作说明：" + flowModel.remark, null));
                    if (flowModel.res_info != null && flowModel.res_info.size() > 0) {
                        detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.MIDDLE, "图片：", new TongYongShowView.AttachmentProvider() {
                            @Override
                            public List<String> getAttachmentPaths() {
                                List<String> lists = new ArrayList<String>();
                                // Video files attached to a handling record are filtered out and
                                // never displayed.
                                for (String additional : flowModel.res_info) {
                                    if (!additional.contains(".3gp")) {
                                        lists.add(additional);
                                    }
                                }
                                return lists;
                            }

                            @Override
                            public String getText() {
                                return "xinfang/" + model.id;
                            }
                        }));
                    }
                    detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "处理意见：" + flowModel.clyj, null));
                }
            }
            // Called last so that any existing rating appears after all case content.
            showComment();
        }
    }

    /**
     * Appends the rating block when any of pf, pf1 or pl is non-empty. The views are added to the
     * end without removing earlier ones, so each call adds another block.
     */
    private void showComment() {
        if (!TextUtils.isEmpty(model.pf) || !TextUtils.isEmpty(model.pf1) || !TextUtils.isEmpty(model.pl)) {
            detailContainer.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "评价信息", null));
            // Rating values reach the view as strings through getText, in the form they were
            // stored, such as "4.0".
            TongYongShowView pfView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.RATINGBAR, TongYongShowView.POSITION_TYPE.MIDDLE, "办理结果满意度：", new TongYongShowView.AttachmentProvider() {
                @Override
                public List<String> getAttachmentPaths() {
                    return null;
                }

                @Override
                public String getText() {
                    return model.pf;
                }
            });
            TongYongShowView pf1View = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.RATINGBAR, TongYongShowView.POSITION_TYPE.MIDDLE, "办理速度满意度：", new TongYongShowView.AttachmentProvider() {
                @Override
                public List<String> getAttachmentPaths() {
                    return null;
                }

                @Override
                public String getText() {
                    return model.pf1;
                }
            });
            TongYongShowView plView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "评价：" + model.pl, null);
            detailContainer.addView(pfView);
            detailContainer.addView(pf1View);
            detailContainer.addView(plView);
        }
    }

    @Override
    public void initDataHook() {}
}
