/*
 * Lets a user look up violation reports filed under a phone number, gated by an SMS verification
 * code. Requesting a code sends optype 1057 and, on success, starts a 60-second countdown on
 * countdownHandler that keeps the code button disabled. The query button and a pull-down both
 * reset lastPageTime to "0" and call queryViolations, which sends op 1079 with the phone, code and
 * page time. A pull-up reuses lastPageTime to fetch the next page. Each reply replaces or extends
 * dataList and updates isLastPage and the list's pull mode, and refreshList pushes dataList into a
 * single adapter created on first use.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.WeiFaModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunWeiFaJuBaoUI extends BaseActivity {
	private EditText phoneEdit;
	private PullToRefreshListView listView;
	private BaseListAdapter<WeiFaModel> adapter;
	/**
	 * Rows shown by the adapter. A first-page reply replaces this list outright and later pages
	 * append to it, so refreshList must hand the current reference to the adapter.
	 */
	private List<WeiFaModel> dataList = new ArrayList<WeiFaModel>();
	private Button queryButton,getCodeButton;
	/**
	 * Set from the reply's "finish" flag; while it is true, a pull-up only shows a toast instead
	 * of sending a request.
	 */
	private boolean isLastPage;
	private EditText codeEdit;
	/**
	 * Paging cursor sent as "time". The value "0" means the first page; otherwise it holds the
	 * pageTime of the last row received.
	 */
	private String lastPageTime = "0";
	/**
	 * Seconds left before the code button is enabled again; reset to 60 once the countdown
	 * finishes.
	 */
	private int countdown = 60;
	private final int countdownMessageWhat = 1000;
	/**
	 * Each countdown message decrements countdown and reposts itself one second later. Starting at
	 * 60, the first message shows 59, and the message one second later shows 58, down to 0 at
	 * about 59 seconds. The next message finds countdown already 0, so it restores the label,
	 * enables the button and resets the value to 60. The button therefore stays disabled for about
	 * 60 seconds.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == countdownMessageWhat) {
				if (countdown > 0) {
					countdown = countdown - 1;
					countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 1000);
					getCodeButton.setEnabled(false);
					getCodeButton.setText(countdown + "秒后获取");
				} else {
					getCodeButton.setText("获取验证码");
					getCodeButton.setEnabled(true);
					countdown = 60;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaxun_weifa_juabo_ui);
		bindHeadViews();
		initTitle();
		initContent();
	}

	@Override
	public void initDataHook() {
	}

	protected void initTitle() {
		headTitleView.setText("查询违法举报");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChaXunWeiFaJuBaoUI.this.finish();
			}
		});
	}

	private void initContent() {
		phoneEdit = (EditText) findViewById(R.id.jubao_shoujihaoma);
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		
		getCodeButton=(Button) findViewById(R.id.jubao_weifa_get_yanzhengma);
		codeEdit=(EditText) findViewById(R.id.jubao_shoujihaoma_yanzhengma);
		
		
		queryButton = (Button) findViewById(R.id.button2);
		// Starts disabled with a prompt label; the text watcher below enables it once the phone
		// field holds any text.
		queryButton.setEnabled(false);
		queryButton.setBackgroundResource(R.drawable.btn_blue1);
		queryButton.setText("请输入手机号码");
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checked after every edit, so clearing the field disables the query button again
				// and restores its prompt.
				if (TextUtils.isEmpty(phoneEdit.getText())) {
					queryButton.setEnabled(false);
					queryButton.setBackgroundResource(R.drawable.btn_blue1);
					queryButton.setText("请输入手机号码");
				} else {
					queryButton.setEnabled(true);
					queryButton.setBackgroundResource(R.drawable.btn_blue);
					queryButton.setText("查询举报");
				}
			}
		});
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// A fresh query always starts from the first page, which also makes the reply
				// replace dataList instead of appending to it.
				lastPageTime = "0";
				queryViolations(lastPageTime);
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				requestVerificationCode();
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// pull down: reload from the first page
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastPageTime = "0";
				queryViolations(lastPageTime);
			}

			// pull up: load the next page
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLastPage) {
					showToast("已经没有咯");
				} else {
					queryViolations(lastPageTime);
					// The phone is saved only on this path, when another page is requested;
					// readJubaoPhone at the end of initContent restores it on the next visit.
					AppDataManager.getInstance().saveJubaoPhone(phoneEdit.getText().toString().trim());
				}
			}
		});
		// Prefilling a saved number fires the text watcher registered above, so the query button
		// starts enabled whenever a number was stored.
		String phone = AppDataManager.getInstance().readJubaoPhone();
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
	}
	
	private void requestVerificationCode() {
		// Only emptiness is checked here; the number's format is not validated on this side.
		if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
			showToast("请输入您的手机号码");
			return;
		}
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1057);
					request.put("phone", phoneEdit.getText().toString());
					request.put("taskid", "get_chaxun_weifa_code");
					// Carries 1079, the same op type that queryViolations sends.
					request.put("targetOptype", 1079);
					return request;
				} catch (Exception e) {
					return null;
				}
			}
			@Override
			public int getOpType() {
				return 1057;
			}
			@Override
			public String getTag() {
				return ChaXunWeiFaJuBaoUI.this.getClass().getSimpleName();
			}
			@Override
			public void onResponse(JSONObject originalRequest) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + originalRequest);
				hideLoading();
				if (originalRequest != null) {
					// A result of 0 shows the server's smsMsg and starts the countdown. Any other
					// result shows msg and leaves the button enabled.
					if (originalRequest.optInt("result") == 0) {
						showToast(originalRequest.optString("smsMsg"));
						countdownHandler.sendEmptyMessage(countdownMessageWhat);
					} else {
						showToast(originalRequest.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("验证码获取失败"));
				}
			}
		});
	}


	private void queryViolations(final String time) {
		// Without a code, no request is sent. onRefreshComplete is still called so that a pull
		// gesture reaching this point does not leave the list in its refreshing state.
		if(TextUtils.isEmpty(codeEdit.getText().toString())){
			showToast("请输入您收到的验证码");
			listView.onRefreshComplete();
			return ;
		}	
		showProgressDialog("查询中，请稍候...");
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("task_id", "get_weifa_tiaoshu");
					request.put("jbrsj", phoneEdit.getText().toString().trim());
					request.put("time", time);
					request.put("yzm", codeEdit.getText().toString());
					request.put("op_type", 1079);
					return request;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1079;
			}

			@Override
			public String getTag() {
				return ChaXunWeiFaJuBaoUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject originalRequest) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1079:" + originalRequest);
				// Ending the pull animation and the dialog before branching means every reply
				// outcome, including null, clears both.
				listView.onRefreshComplete();
				hideProgressDialog();
				if (originalRequest != null) {
					if (originalRequest.optInt("result") == 0) {
						List<WeiFaModel> json = WeiFaModel.jsonToModel(originalRequest);
						if (json == null) {
							json = new ArrayList<WeiFaModel>();
						}
						// Reads the field at reply time rather than the time argument. A
						// first-page request leaves lastPageTime at "0", so that reply replaces
						// the list. For example, after page one ends at pageTime T, a pull-up
						// sends T and its reply is appended.
						if (TextUtils.isEmpty(lastPageTime) || lastPageTime.equals("0")) {
							dataList = json;
						} else {
							dataList.addAll(json);
						}
						isLastPage = (originalRequest.optInt("finish") == 1);
						if (json.size() > 0) {
							// Only a non-empty page moves the cursor. An empty reply keeps the old
							// pageTime, so a later pull-up asks for that same page again.
							lastPageTime = json.get(json.size() - 1).pageTime;
						}
						// On the last page only pull-down remains available, so the list offers no
						// further next-page pulls.
						listView.setMode((isLastPage ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH));
						refreshList();
						showToast(getMessageOrDefault("查询成功"));
					} else {
						showToast(originalRequest.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("查询违法失败"));
				}
			}
		});
	}

	private void refreshList() {
		if (dataList == null) {
			return;
		}
		// The adapter is built once around the list current at that moment. Later calls pass the
		// new dataList reference, which is needed because a first-page reply swaps in a different
		// list object.
		if (adapter == null) {
			adapter = new BaseListAdapter<WeiFaModel>(ChaXunWeiFaJuBaoUI.this, dataList) {
				@Override
				public View bindItemView(int position, View view, WeiFaModel item) {
					ViewHolder holder = null;
					// A recycled row reuses the holder cached in its tag; otherwise a new row is
					// inflated and its holder cached.
					if (view != null && view.getTag() != null) {
						holder = (ViewHolder) view.getTag();
					} else {
						view = inflater.inflate(R.layout.chaxun_weifa_list_item, null);
						holder = new ViewHolder();
						holder.typeView = (TextView) view.findViewById(R.id.weifa_didian);
						holder.timeView = (TextView) view.findViewById(R.id.weifa_event);
						holder.areaView = (TextView) view.findViewById(R.id.weifa_haopai);
						holder.locationView = (TextView) view.findViewById(R.id.weifa_zhonglei);
						holder.statusView = (TextView) view.findViewById(R.id.weifa_dangqian_zhuangtai);
						holder.eventView = (TextView) view.findViewById(R.id.weifa_shijian);
						holder.reviewView = (TextView) view.findViewById(R.id.weifa_yijian);
						holder.plateView = (TextView) view.findViewById(R.id.weifa_diqu);
						view.setTag(holder);
					}
					holder.plateView.setText("车辆号牌：" + item.haopaihaoma);
					holder.typeView.setText("号牌种类：" + getVehicleTypeName(item.haopaizhonglei));
					holder.timeView.setText("违法时间：" + item.weifashijian);
					holder.areaView.setText("违法地区：" + item.weifadiqu);
					holder.locationView.setText("违法地点：" + item.weifadidian);
					holder.eventView.setText("违法事件：" + item.weifaEvent);
					holder.reviewView.setText("审核情况：" + item.chuliyijian);
					// The status field is hidden for every row.
					holder.statusView.setVisibility(View.GONE);
					return view;
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches one row's TextViews in the view's tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView typeView;
		public TextView timeView;
		public TextView areaView;
		public TextView locationView;
		public TextView statusView;
		public TextView eventView;
		public TextView reviewView;
		public TextView plateView;
	}

	/**
	 * Plate type codes, each written as "code-label"; getVehicleTypeName returns the whole entry,
	 * code included.
	 */
	private static final String[] VEHICLE_TYPES = new String[] {
        "02-小型汽车",
        "01-大型汽车",
        "03-使馆汽车",
        "04-领馆汽车",
        "05-境外汽车",
        "06-外籍汽车",
        "07-普通摩托车",
        "08-轻便摩托车",
        "09-使馆摩托车",
        "10-领馆摩托车",
        "11-境外摩托车",
        "12-外籍摩托车",
        "13-低速车",
        "14-拖拉机",
        "15-挂车",
        "16-教练汽车",
        "17-教练摩托车",
        "18-试验汽车",
        "19-试验摩托车",
        "20-临时入境汽车",
        "21-临时入境摩托车",
        "22-临时行驶车",
        "23-警用汽车",
        "24-警用摩托",
        "25-原农机号牌",
        "26-香港入出境车",
        "27-澳门入出境车",
        "31-武警号牌",
        "32-军队号牌",
        "41-无号牌",
        "42-假号牌",
        "43-挪用号牌",
        "51-大型新能源汽车",
        "52-小型新能源汽车",
        "99-其他号牌"
    };

    /**
     * Returns the first entry whose text contains the given string, or "" for empty or unmatched
     * input. For example, "02" returns "02-小型汽车". Because matching is by substring, a shorter
     * input can hit an earlier entry, so the array order decides which entry wins.
     */
    private String getVehicleTypeName(String vehicleTypeNumStr) {
        if (TextUtils.isEmpty(vehicleTypeNumStr)) {
            return "";
        }
        for (int i = 0; i < VEHICLE_TYPES.length; i++) {
            String allType = VEHICLE_TYPES[i];
            if (allType.contains(vehicleTypeNumStr)) {
                return VEHICLE_TYPES[i];
            }
        }
        return "";
    }

}
