/*
 * Lists saved feedback receipts (HZBHModel) in a dialog. Tapping a row passes that row's receipt
 * number to the listener supplied in the constructor, then closes the dialog. The constructor runs
 * initViews, which sets up the inflater and list view that setFeedbackList needs when it installs
 * the adapter over the given list.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.HZBHModel;

import java.util.List;

public class FeedbackListDialog extends Dialog {
    private LayoutInflater inflater;
    private ListView feedbackListView;
    /**
     * Called with the tapped row's huizhibianhao; a null listener would throw when a row is
     * tapped.
     */
    private YuyueShenChe_1.SubmitListener feedbackListener;

    public FeedbackListDialog(Context context,YuyueShenChe_1.SubmitListener listener) {
        super(context, R.style.prompt_dialog_style);

        // Stored before initViews runs, although only row clicks use it.
        this.feedbackListener=listener;
        initViews();
    }

    public void setFeedbackList(final List<HZBHModel> feedbacks) {
        // A null or empty list returns without setting an adapter, so the list keeps whatever it
        // showed before.
        if (feedbacks == null || feedbacks.size() <= 0) {
            return;
        }

        // The adapter reads the final parameter directly, so later changes to that list appear on
        // the next redraw.
        feedbackListView.setAdapter(new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getFeedbackAt(position);
            }

            @Override
            public int getCount() {
                return feedbacks.size();
            }

            public HZBHModel getFeedbackAt(int position) {
                return feedbacks.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so rows never
                // carry over state from recycling.
                convertView=inflater.inflate(R.layout.huizhi_layout_item,null);

                TextView feedbackContentText = (TextView)convertView.findViewById(R.id.feed_back_content);
                TextView feedbackCodeText = (TextView)convertView.findViewById(R.id.huizhibiaohao);
                TextView feedbackTimeText = (TextView)convertView.findViewById(R.id.tijiaoshijian);
                TextView feedbackPhoneText = (TextView)convertView.findViewById(R.id.huizhishoujihao);
                TextView feedbackIdCardText = (TextView)convertView.findViewById(R.id.huizhishenfenzheng);
                TextView feedbackUserNameText = (TextView)convertView.findViewById(R.id.huizhitijiaoren);
                TextView happaihaomaText = (TextView)convertView.findViewById(R.id.chaxun_happaihaoma);
                TextView suoshudiquText = (TextView)convertView.findViewById(R.id.chaxun_suoshudiqu);
                TextView suoshufenleiText = (TextView)convertView.findViewById(R.id.chaxun_suoshufenlei);

                // Text longer than 20 characters is cut to its first 20 plus "..."; 25 characters
                // become 20 plus "...", and exactly 20 are shown unchanged. A null feedback would
                // throw here.
                if(getFeedbackAt(position).feedback.length()>20){
                    feedbackContentText.setText("反馈内容："+getFeedbackAt(position).feedback.substring(0,20)+"...");
                }else{
                    feedbackContentText.setText("反馈内容："+getFeedbackAt(position).feedback);
                }
                happaihaomaText.setText("号牌号码："+getFeedbackAt(position).haopai);
                suoshufenleiText.setText("所属分类："+getFeedbackAt(position).suoshufenlei);
                // The region is left blank when it is empty or is the literal "null" in any letter
                // case.
                suoshudiquText.setText("所属地区："+(TextUtils.isEmpty(getFeedbackAt(position).suoshudiqu)||getFeedbackAt(position).suoshudiqu.equalsIgnoreCase("null")?"":getFeedbackAt(position).suoshudiqu));
                feedbackCodeText.setText("回执编号：" + getFeedbackAt(position).huizhibianhao);
                feedbackTimeText.setText("提交时间：" + getFeedbackAt(position).shijian);
                feedbackPhoneText.setText("使用手机：" + getFeedbackAt(position).shouji);
                feedbackIdCardText.setText("使用身份证：" + getFeedbackAt(position).shenfen);
                feedbackUserNameText.setText("姓名：" + getFeedbackAt(position).xinming);

                // Each row's listener captures its own position, so a tap returns that row's
                // receipt number.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedbackListener.submit(getFeedbackAt(position).huizhibianhao);
                        dismiss();
                    }
                });

                return convertView;
            }
        });
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.huizhi_dialog);
        feedbackListView=(ListView)findViewById(R.id.huizhi_dialog_listview);
    }
}
