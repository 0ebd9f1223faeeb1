/*
 * Lets the user look up the feedback result for an hzbh value, entered by hand or picked from
 * saved records, using request type 1039. onCreate wires the input so the submit button is enabled
 * only while the input holds text. It also loads saved HZBHModel records on a ThreadPool thread
 * into hzbhList, which the picker icon offers through a FeedbackListDialog. queryFeedback sends
 * the request through a ResponseCallback given to handleResponse. Its onResponse either shows the
 * first data object through showResult or hides the result area and shows a message.
 */
package cn.org.lorlario.lorlario;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.HZBHModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.utilsDB.DBManager;
import cn.org.lorlario.lorlario.view.FeedbackListDialog;
import cn.org.lorlario.lorlario.view.TongYongShowView;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunFeedBackUI extends BaseActivity {

	private EditText hzbhInput;
	private ImageView selectIcon;
	private Button submitButton;
	private LinearLayout resultLayout;
	/**
	 * Assigned on a pool thread at the end of onCreate; while it is still null or empty, tapping
	 * the picker icon only shows the no-records toast.
	 */
	private List<HZBHModel> hzbhList;
	private ProgressDialog progressDialog;
	/**
	 * Built on the first picker tap that has records, then reused; the list is handed to it only
	 * at that moment.
	 */
	private FeedbackListDialog hzbhDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaxun_fankui_ui);
		bindHeadViews();
		headTitleView.setText("查询反馈结果");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hzbhInput = (EditText) findViewById(R.id.jiashiyuan_mingzi);
		selectIcon = (ImageView) findViewById(R.id.select_huizhibianhao);
		submitButton = (Button) findViewById(R.id.submit_feedback);
		resultLayout = (LinearLayout) findViewById(R.id.huizhijieguo_layout);
		// Stays hidden until a query succeeds, and is hidden again on every failed query.
		resultLayout.setVisibility(View.GONE);

		// The watcher fires only when the text changes, so this initial state repeats what
		// afterTextChanged sets for empty text.
		submitButton.setText("请输入回执编号");
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.btn_blue1);
		hzbhInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as non-empty here and enables the button, yet the
				// request trims it, so "  " is sent as an empty hzbh.
				if (TextUtils.isEmpty(hzbhInput.getText())) {
					submitButton.setText("请输入回执编号");
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.btn_blue1);
				} else {
					submitButton.setText("提交");
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.btn_blue);
				}
			}
		});
		

		selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hzbhList != null && hzbhList.size() > 0) {
					if (hzbhDialog == null) {
						hzbhDialog = new FeedbackListDialog(ChaXunFeedBackUI.this, new YuyueShenChe_1.SubmitListener() {
							@Override
							public void submit(String... s) {
								// Writing the picked value into the input also fires the watcher,
								// which enables the submit button.
								hzbhInput.setText(s[0]);
							}
						});
						hzbhDialog.setFeedbackList(hzbhList);
					}
					hzbhDialog.show();
				} else {
					Toast.makeText(ChaXunFeedBackUI.this, "当前没有记录的回执编号可供选择", Toast.LENGTH_SHORT).show();
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryFeedback();
			}
		});
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The two empty strings are passed to queryList as given; the result replaces any
				// earlier list.
				hzbhList = DBManager.getInstance(SystemDbHelper.getInstance()).queryList("", "", HZBHModel.class);
			}
		});
	}


	// optype 1039 回执编号查询
	private void queryFeedback() {
		// Paired with hideLoading in onResponse, which runs for null and non-null responses alike.
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return ChaXunFeedBackUI.this.getClass().getSimpleName();
			}
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1039);
					request.put("hzbh", hzbhInput.getText().toString().trim());
					request.put("taskid", "feed_back");
					GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is ---------> " + request.toString());
					return request;
				} catch (Exception exception) {

				}
				// Reached only when building the params throws.
				return null;
			}

			@Override
			public void onResponse(JSONObject response) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "check----> " + response);
				hideLoading();
				if (response != null) {
					// Success needs result 0 and a non-null first element in data; any further
					// elements are ignored. Result -32 gets the not-found text, and any other
					// result or a null response gets the retry text, each passed as the default to
					// getMessageOrDefault.
					if (response.optInt("result") == 0 && response.optJSONArray("data") != null
							&& response.optJSONArray("data").optJSONObject(0) != null) {
						resultLayout.setVisibility(View.VISIBLE);
						showResult(response.optJSONArray("data").optJSONObject(0));
					} else if (response.optInt("result") == -32) {
						resultLayout.setVisibility(View.GONE);
						showToast(getMessageOrDefault("无此回执编号信息"));
					} else {
						resultLayout.setVisibility(View.GONE);
						showToast(getMessageOrDefault("查询失败，请重试"));
					}
				} else {
					resultLayout.setVisibility(View.GONE);
					showToast(getMessageOrDefault("查询失败，请重试"));
				}
			}

			@Override
			public int getOpType() {
				return 1039;
			}
		});
	}

	private void showResult(final JSONObject data) {
		// Cleared first so that repeated queries replace the rows instead of stacking them.
		resultLayout.removeAllViews();
		// The number shown is read from the input at display time, not from the response, so it
		// reflects whatever the input holds now.
		final String feedbackNo = hzbhInput.getText().toString().trim();
		// The first row uses TOP and the following rows use MIDDLE; BOTTOM goes on whichever row
		// comes last, which depends on media_path.
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "回执编号：" + feedbackNo, null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "回执时间：" + data.optString("gxsj"), null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "使用手机：" + data.optString("sjhm"), null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "使用身份证：" + data.optString("sfzhm"), null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "号牌号码：" + data.optString("hphm"), null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "所属地区：" + data.optString("ssdq"), null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "所属分类：" + data.optString("wtfl"), null));
		resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "反馈内容：" + data.optString("yj"), null));
		// With no media the result text closes the list; otherwise it becomes a middle row and an
		// image row closes it.
		if (TextUtils.isEmpty(data.optString("media_path"))) {
			resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "反馈结果：" + data.optString("fkyj"), null));
		} else {
			resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "反馈结果：" + data.optString("fkyj"), null));
			resultLayout.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.IMAGE, TongYongShowView.POSITION_TYPE.BOTTOM, "", new TongYongShowView.AttachmentProvider() {
				@Override
				public String getText() {
					// Gives the image row a label built from the number, e.g. "feed_back/123".
					return "feed_back/" + feedbackNo;
				}
				@Override
				public List<String> getAttachmentPaths() {
					List<String> attachmentPaths = new ArrayList<String>();
					// Splits on a literal pipe, so "a.jpg|b.jpg" gives two paths; Java's split
					// drops trailing empty pieces but keeps inner ones, so "a||b" gives three
					// entries with an empty middle one.
					String[] media_path = data.optString("media_path").split("\\|");
					for (String path : media_path) {
						attachmentPaths.add(path);
					}
					return attachmentPaths;
				}
			}));
		}
	}

	@Override
	public void initDataHook() {
		// Dismisses the dialog only when it exists and is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
