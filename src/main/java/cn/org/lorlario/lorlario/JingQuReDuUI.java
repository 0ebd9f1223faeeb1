/*
 * Shows a fixed list of six named spots as plain text rows. Tapping a row opens that spot's
 * redirect page in WebViewActivity. Each page address is AppConstants.host8088Url plus a redirect
 * path with a poi query value.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.manager.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class JingQuReDuUI extends BaseActivity {

	private ListView gridView;
	/**
	 * Filled once in onCreate before the adapter is attached. The adapter reads this list directly
	 * for both count and rows.
	 */
	private List<PoiItem2> items = new ArrayList<PoiItem2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingqu_redu_ui);
		bindHeadViews();
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setText("景区热度");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		gridView = (ListView) findViewById(R.id.main_meni_gridview);

		// Every entry uses the same redirect path; only the poi query value differs between rows.
		items.add(new PoiItem2("黄果树瀑布",
				AppConstants.host8088Url
						+ "/jqrdRedirect.html?poi=B0355002MN"));

		items.add(new PoiItem2("龙宫风景区",
				AppConstants.host8088Url
						+ "/jqrdRedirect.html?poi=B03550I7MA"));

		items.add(new PoiItem2("中国百里杜鹃景区",
				AppConstants.host8088Url
						+ "/jqrdRedirect.html?poi=B03590P0RY"));

		items.add(new PoiItem2("玉舍国家森林公园",
				AppConstants.host8088Url
						+ "/jqrdRedirect.html?poi=B035A009SC"));

		items.add(new PoiItem2("织金洞",
				AppConstants.host8088Url
						+ "/jqrdRedirect.html?poi=B0359003K3"));

		items.add(new PoiItem2("遵义会议旧址",
				AppConstants.host8088Url
						+ "/jqrdRedirect.html?poi=B0354006NC"));

		gridView.setAdapter(new BaseAdapter() {
			@Override
			public Object getItem(int position) {
				return getPoi(position);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			public PoiItem2 getPoi(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup group) {
				// A new TextView is built on every call and the recycled view argument is ignored.
				// The padding of 50 is in pixels on all four sides.
				TextView t = new TextView(JingQuReDuUI.this);
				t.setPadding(50, 50, 50, 50);
				t.setText(getPoi(position).title);
				t.setBackgroundResource(R.drawable.setting_bg_selector);
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's own position is read again at click time to get the URL. The
						// arguments false and 0 are passed unchanged to
						// WebViewActivity.startForResult.
						WebViewActivity.startForResult(
								JingQuReDuUI.this,
								getPoi(position).url,
								false, 0);
					}
				});
				return t;
			}
		});
	}

	@Override
	public void initDataHook() {
	}

	/**
	 * Pairs the text shown in a row with the address opened when that row is tapped.
	 */
	class PoiItem2 {
		public String title;
		public String url;

		public PoiItem2(String title, String url) {
			this.title = title;
			this.url = url;
		}
	}
}
