/*
 * Shows one submitted report that start passes in as a serialized GongZhiModel, and lets the user
 * rate and comment on it once it is finished. onCreate reads the model and sjhm extras, wires the
 * two header buttons and calls showDetail. showDetail fills showLayout with TongYongShowView rows
 * in three sections and keeps references to the rating bar and text view of the evaluation
 * section. submitComment sends the rating and text with op_type 1146 through handleResponse. On
 * result 0 it writes the new values into those captured views, into the model, and into
 * ChaXunGongZhiUI.instance when that is set.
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

import org.json.JSONObject;

public class GZDetailUI extends BaseActivity
{
    private LinearLayout showLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private JSONObject detailJson;
    private GongZhiModel model;

    private LinearLayout commentLayout;
    private RatingBar commentRatingBar, showRatingBar;
    private EditText commentEditText;
    private TextView leixingText;
    private String sjhm;

    /**
     * Puts the model under "detail_model" and sjhm under "check_sjhm". onCreate reads them back
     * under the same keys, the model with getSerializableExtra, so the keys and the serializable
     * model type must stay in step with it.
     */
    public static void start(Activity activity, GongZhiModel model,String sjhm)
    {
        Intent intent = new Intent(activity, GZDetailUI.class);
        intent.putExtra("detail_model", model);
        intent.putExtra("check_sjhm", sjhm);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_gongzhi_detail_ui);
        // The allJson branch below checks model for null, but showDetail and the right button read
        // model fields directly, so the screen expects this extra to be present.
        model = (GongZhiModel) getIntent().getSerializableExtra("detail_model");
        sjhm = getIntent().getStringExtra("check_sjhm");
        bindHeadViews();
        headTitleView.setText("全民共治详细");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                finish();

            }
        });
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("评价");
        rightTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // The comment panel opens only when status equals the exact finished-status string
                // and both pf and pl are empty. A model that already has a score or a comment gets
                // the repeat-evaluation toast instead.
                if(!model.status.equals("办理完结"))
                {
                    showToast("当前未办理完成，不能评价");
                }
                else if(TextUtils.isEmpty(model.pf) && TextUtils.isEmpty(model.pl))
                {
                    // Each tap flips the panel, so a second tap on the button hides it again.
                    commentLayout.setVisibility(commentLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                else
                {
                    showToast("您已经对该问题评价过，不能重复评价");
                }
            }
        });
        showLayout = (LinearLayout) findViewById(R.id.gongzhi_detail_show_parent);
        commentLayout = (LinearLayout) findViewById(R.id.gongzhi_detail_comment_layout);
        commentRatingBar = (RatingBar) findViewById(R.id.comment_xingxing);
        commentEditText = (EditText) findViewById(R.id.comment_edittext);
        // Square side for thumbnails: screen width minus 350 px, split three ways. For example, a
        // 1080 px wide screen gives (1080 - 350) / 3 = 243 px, with 15 px side margins and a 30 px
        // top margin.
        int width = (this.getResources().getDisplayMetrics().widthPixels - 350) / 3;
        layoutParams = new RelativeLayout.LayoutParams(width, width);
        layoutParams.setMargins(15, 30, 15, 0);
        // allJson is parsed only when present. If parsing fails, the exception is only printed and
        // detailJson stays null, and the screen is still built from the model's own fields.
        if (model != null && !TextUtils.isEmpty(model.allJson))
        {
            try
            {
                detailJson = new JSONObject(model.allJson);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Runs after the comment views are looked up. It must run before any submission response
        // arrives, because onResponse writes into the views that showDetail captures.
        showDetail();
    }
    
    public void submitComment(View view)
    {
        // Text is checked before rating, so an empty comment is reported first. A rating of 0
        // counts as no rating, and only when both checks pass is a request sent.
        if (TextUtils.isEmpty(commentEditText.getText()))
        {
            showToast("请输入评价");
        }
        else if (commentRatingBar.getRating() == 0)
        {
            showToast("评分不能为空");
        }
        else
        {
            showLoading();
            handleResponse(new ResponseCallback()
            {
                
                @Override
                public JSONObject createRequest()
                {
                    try 
                    {
                        RequestParams params = new RequestParams();
                        params.put("task_id", "get_all_weifa");
                        // The rating is sent as the RatingBar's float value, and the op_type put
                        // below matches getOpType.
                        params.put("pf", commentRatingBar.getRating());
                        params.put("pl", commentEditText.getText().toString());
                        params.put("id", model.id);
                        params.put("sjhm", sjhm);
                        params.put("op_type", 1146);
                        return params;
                        
                    } catch (Exception e) {
                        
                    }
                    // Any exception while filling the params is swallowed, and null is returned in
                    // place of a request.
                    return null;
                    
                }
                
                @Override
                public void onResponse(JSONObject object)
                {
                    GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1143:"+object);
                    hideLoading();
                    // This toast shows whatever getMessageOrDefault returns for the given fallback
                    // text. It runs for every response, before the result code is looked at.
                    showToast(getMessageOrDefault("评价失败，请稍后重试"));
                    if (null != object)
                    {
                        // optInt yields 0 when "result" is absent, so a response object without
                        // that key takes the success branch.
                        int result = object.optInt("result");
                        if (result == 0)
                        {    
                            // Updates the rows that showDetail built through the references it
                            // kept, so the screen shows the new evaluation without being rebuilt.
                            showRatingBar.setRating(commentRatingBar.getRating());
                            leixingText.setText("评价："+commentEditText.getText().toString());

                            // pf holds the float's string form, so a rating of 4 becomes "4.0".
                            // Once pf and pl are non-empty, the right button shows the
                            // already-evaluated toast on later taps.
                            model.pf = commentRatingBar.getRating() + "";
                            model.pl = commentEditText.getText().toString();
                            // instance is a static field and is used only when set. It receives
                            // the id and the new pf and pl values.
                            if(ChaXunGongZhiUI.instance != null)
                            {
                                ChaXunGongZhiUI.instance.updateScores(model.id, model.pf, model.pl);
                            }
                            
                            // After success the form is reset to 5 stars and empty text, and the
                            // panel is hidden.
                            commentRatingBar.setRating(5);
                            commentEditText.setText("");
                            commentLayout.setVisibility(View.GONE);
                        }
                    }
                    
                }
                
                @Override
                public String getTag()
                {
                    // The tag is the runtime class's simple name.
                    return GZDetailUI.this.getClass().getSimpleName();
                }
                
                @Override
                public int getOpType()
                {
                    return 1146;
                }
            });
        }
    }

    private void showDetail()
    {
        // Clearing first means a repeated call replaces the rows instead of duplicating them. Rows
        // appear in the order they are added, and each section runs TOP header, MIDDLE rows,
        // BOTTOM row.
        showLayout.removeAllViews();
        // 提交信息
        TongYongShowView showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "提交信息", null);
        showLayout.addView(showView);
        showView = 
        new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "所属地区：" + model.glbm, null);
        showLayout.addView(showView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "提交人姓名：" + model.xm,
        null);
        showLayout.addView(showView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "身份证号码：" + model.sfzmhm,
        null);
        showLayout.addView(showView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "手机号码：" + model.sjhm,
        null);
        showLayout.addView(showView);
        showView = 
        new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "意见或建议：" + model.detail, null);
        showLayout.addView(showView);
        
        // The image row's text is "gongzhi/" plus the model id. Its paths are media_path prefixed
        // to each media_info entry, so media_path "a/" with entries "1.jpg" and "2.jpg" gives
        // "a/1.jpg" and "a/2.jpg". media_info is iterated directly, so it must not be null.
        showView = new TongYongShowView(this)
        .show(TongYongShowView.SHOW_TYPE.IMAGE, 
                TongYongShowView.POSITION_TYPE.BOTTOM, 
                "", 
                new TongYongShowView.AttachmentProvider()
                {
                    @Override
                    public String getText()
                    {
                        
                        return "gongzhi/"+model.id;
                    }
                    
                    @Override
                    public List<String> getAttachmentPaths()
                    {
                        List<String> paths = new ArrayList<String>();
                        for(String path : model.media_info)
                        {
                            paths.add(model.media_path+path);
                        }
                        return paths;
                    }
                });
        
        showLayout.addView(showView);

        // 处理信息
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "处理信息", null);
        showLayout.addView(showView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "处理时间：" + model.clsj, null);
        showLayout.addView(showView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "当前状态：" + model.status, null);
        showLayout.addView(showView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "处理意见：" + model.clyj, null);
        showLayout.addView(showView);
        
        // 评价
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "评价信息", null);
        showLayout.addView(showView);
        // The rating row takes its value from model.pf through getText and has no attachments.
        TongYongShowView ratingView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.RATINGBAR, TongYongShowView.POSITION_TYPE.MIDDLE, "评分：",
                new TongYongShowView.AttachmentProvider() {
                    
                    @Override
                    public String getText() {
                        return model.pf;
                    }
                    
                    @Override
                    public List<String> getAttachmentPaths() {
                        return null;
                    }
                });
        
        showLayout.addView(ratingView);
        showView = new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "评价：" + model.pl, null);
        showLayout.addView(showView);
        
        // At this point showView is the last "评价：" row, so leixingText is that row's text view,
        // which a successful submission overwrites. Both lookups depend on ids inside the layouts
        // that TongYongShowView inflates.
        showRatingBar = (RatingBar) ratingView.findViewById(R.id.comment_xingxing_show);
        leixingText = (TextView) showView.findViewById(R.id.gongzhi_leixing);
        }

    @Override
    public void initDataHook() {}

}
