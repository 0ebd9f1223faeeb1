/*
 * Lists exam plans passed in as the serializable extra "all_jihua". The title is built from the
 * "nian" year and "yue" month extras. The screen closes at once when the list is missing or empty.
 * Otherwise each row inflates an item layout and fills seven labelled fields from one KaoShiPlay.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.model.KaoShiPlay;

import java.util.ArrayList;

public class KaoShiJiHuaShowUI extends BaseActivity {
    private ArrayList<KaoShiPlay> plans;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaoshi_jihua_show_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A missing "nian" gives 0 and a missing "yue" gives null, which string concatenation
        // renders as "null" in the title.
        int nian = getIntent().getIntExtra("nian", 0);
        String yue = getIntent().getStringExtra("yue");
        headTitleView.setText(nian + "年" + yue + "月考试计划");
        // The raw cast only checks that the extra is an ArrayList. Each element is cast to
        // KaoShiPlay only when getPlan reads it.
        plans = (ArrayList) getIntent().getSerializableExtra("all_jihua");
        listView = (ListView) findViewById(R.id.shenche_select_jigou);
        if (plans == null || plans.size() <= 0) {
            // Finishing and returning here means no adapter is ever attached for a missing or
            // empty list.
            finish();
            return;
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getPlan(position);
            }

            @Override
            public int getCount() {
                return plans.size();
            }

            public KaoShiPlay getPlan(int position) {
                return plans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup group) {
                // A new row is inflated on every call and the recycled view is ignored. With a
                // null parent, the layout's root layout parameters are not applied.
                View convertView = inflater.inflate(R.layout.kaoshi_view_step_2_item, null);
                TextView mingzi = (TextView) convertView
                        .findViewById(R.id.kaoshimingzi);
                TextView didian = (TextView) convertView
                        .findViewById(R.id.kaoshidizhi);
                TextView riqi = (TextView) convertView
                        .findViewById(R.id.kaoshiriqi);
                TextView jihua = (TextView) convertView
                        .findViewById(R.id.kaoshijihua);
                TextView diqu = (TextView) convertView
                        .findViewById(R.id.suoshudiqu_jihua);
                TextView kemu = (TextView) convertView
                        .findViewById(R.id.yuyue_kemu);
                TextView yuliang = (TextView) convertView
                        .findViewById(R.id.kaoshiyuliang);
                // Subject and region are set visible explicitly. The other five fields are only
                // filled with text.
                kemu.setVisibility(View.VISIBLE);
                diqu.setVisibility(View.VISIBLE);
                // Every label is fixed text followed by the raw field value, so a null field shows
                // as "null".
                mingzi.setText("考场名称：" + getPlan(position).kcmc);
                didian.setText("考场地址：" + getPlan(position).kcdz);
                diqu.setText("所属地区：" + getPlan(position).ssdq);
                kemu.setText("预约科目：" + getPlan(position).kskm);
                riqi.setText("预约的日期：" + getPlan(position).riqi);
                jihua.setText("考试时间段：" + getPlan(position).ksjh);
                yuliang.setText("预约的数量：" + getPlan(position).kyyl);
                return convertView;
            }
        });
    }

    @Override
    public void initDataHook() {
    }
}
