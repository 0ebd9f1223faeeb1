/*
 * A LinearLayout step that lists exam venues and lets the user pick one. setData stores a list of
 * CourseModel rows and builds an adapter that shows five text fields per row. Tapping a row reads
 * the same stored list, checks the remaining quota and that every field is filled, and only then
 * passes the five strings to the SubmitListener. setData must run with a non-empty list before
 * rows can be tapped, and setListener must run before a valid row is tapped.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.CourseModel;

import java.util.List;

public class KaoshiView_2 extends LinearLayout implements View.OnTouchListener {
	/**
	 * Set only by setData and shared by the adapter and the row click handler; stays null until
	 * setData receives a non-empty list.
	 */
	private List<CourseModel> items;
	private ListView listView;
	private LayoutInflater inflater;
	private TextView promptView;
	/**
	 * Receives the chosen venue's five fields; a valid tap before setListener makes submit throw
	 * NullPointerException.
	 */
	private YuyueShenChe_1.SubmitListener listener;
	
	public KaoshiView_2(Context context) {
		super(context);
		initViews();
	}
	public KaoshiView_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public KaoshiView_2 setListener(YuyueShenChe_1.SubmitListener listener) {
		this.listener = listener;
		return this;
	}
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout is attached to this view, so contentView is this LinearLayout and the
		// findViewById calls search its new children.
		View contentView = inflater.inflate(R.layout.kaoshi_view_step_2, this);
		
		promptView = (TextView) contentView.findViewById(R.id.step_3_show_prompte);
		listView = (ListView) contentView.findViewById(R.id.shenche_select_jigou);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The remainingQuota field holds the quota as a number; zero or less blocks
				// selection of that venue.
				Integer quota = parseQuota(items.get(position).remainingQuota);
				// A null quota (text that is not a number) passes this check and is rejected by
				// the field check below. For example, "0" shows the zero-quota toast, "abc" shows
				// the bad-data toast, and "3" submits if every text field is non-empty.
				if(quota != null && quota <= 0) {
					Toast.makeText(getContext(),"当前余量为0，请选择其他的考试场地",Toast.LENGTH_SHORT).show();
				}else {
					if (TextUtils.isEmpty(items.get(position).courseName) ||
							TextUtils.isEmpty(items.get(position).courseAddress) ||
							TextUtils.isEmpty(items.get(position).courseDate) ||
							TextUtils.isEmpty(items.get(position).examPlan) ||
							TextUtils.isEmpty(items.get(position).remainingQuota) ||
							quota == null) {
						Toast.makeText(getContext(),"当前信息有误,请重新获取数据",Toast.LENGTH_SHORT).show();
					}else {
						// Arguments go in the order name, address, date, exam plan, then the quota
						// as its original string, not the parsed number.
						listener.submit(items.get(position).courseName,
								items.get(position).courseAddress,
								items.get(position).courseDate,
								items.get(position).examPlan,
								items.get(position).remainingQuota);
					}
				}
			}
		});
		
	}
	
	public void setPrompt(String prompt){
		promptView.setText(prompt);
	}
	
	/**
	 * Returns null instead of throwing when the text is null, empty or not a plain integer; for
	 * example, "5 " with a trailing space fails Integer.valueOf and gives null.
	 */
	private static Integer parseQuota(String remainingQuota) {
		try {
			return Integer.valueOf(remainingQuota);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	
	
	/**
	 * 设置考场数据
	 * @param items
	 * 数据结构是  考场名称...考场地址...可预约时间...考试时间...可预约数量
	 */
	public void setData (List<CourseModel> items) {
		
		// A null or empty list is ignored, so any earlier list and adapter stay on screen.
		if(items==null || items.size()<=0){
			return;
		}
		
		this.items = items;
		
		// Each call installs a fresh adapter over the list just stored.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public Object getItem(int position) {
				return 	itemAt(position);	
			}
			
			@Override
			public int getCount() {
				return KaoshiView_2.this.items.size();
			}

			public CourseModel itemAt(int position) {
				return KaoshiView_2.this.items.get(position);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// A new row is inflated for every position without a parent, and the incoming
				// convertView is replaced by it.
				convertView = inflater.inflate(R.layout.kaoshi_view_step_2_item, null);
				
				TextView name = (TextView) convertView.findViewById(R.id.kaoshimingzi);
				TextView dizhi = (TextView) convertView.findViewById(R.id.kaoshidizhi);
				TextView riqi = (TextView) convertView.findViewById(R.id.kaoshiriqi);
				TextView shijian = (TextView) convertView.findViewById(R.id.kaoshijihua);
				TextView yuliang = (TextView) convertView.findViewById(R.id.kaoshiyuliang);
				
				name.setText("考场名称：" + itemAt(position).courseName);
				dizhi.setText("考场地址：" + itemAt(position).courseAddress);
				riqi.setText("可预约的日期：" + itemAt(position).courseDate);
				shijian.setText("考试时间段："+itemAt(position).examPlan);
				yuliang.setText("可以预约的数量：" + itemAt(position).remainingQuota);
				
				return convertView;
			}
			
			
			@Override
			public long getItemId(int position) {
				// Uses the row position as its id, so ids follow list order rather than any field
				// of the model.
				return position;
			}
		});
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}


}
