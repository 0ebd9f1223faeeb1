/*
 * Runs a timed driving-licence study session in two phases. The first page collects licence
 * number, name and archive number. The activity then asks the server to check them, polls for the
 * check result and fetches the questions. The second page shows the questions under a 30-minute
 * study countdown, followed by a 5-minute quiz of 10 questions drawn from the first 30. One
 * Handler carries both the once-per-second countdown tick and the five-second result poll, and the
 * shared studyMode and remainingSeconds fields decide which dialog appears when time runs out.
 * Requests run in order: checkInfo, repeated pollCheckResult, fetchQuestions, and after a passing
 * score submitAnswers.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.ABAnswerMM;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ABStudyView_ONE;
import cn.org.lorlario.lorlario.view.ABStudyView_TWO;
import cn.org.lorlario.lorlario.view.AnswerBackDialog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 驾驶证AB学习UI
 * 
 */
public class JiaShiZhengABStudyUI extends BaseActivity {

	/**
	 * Holds the two pager pages: index 0 is the input page and index 1 the question page, which
	 * fetchQuestions opens with setCurrentItem(1).
	 */
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Swiping is turned off in initPages, so the page changes only through setCurrentItem.
	 */
	private ControlScrollViewPager viewPager;

	private String title;

	// 倒计时（秒）
	private int remainingSeconds = 1 * 60 * 30;
	// 倒计时消息
	private final int tickMessage = 1000;
	// 是否处于学习阶段（否则为答题阶段）
	private boolean studyMode = true;
	// 核对结果轮询
	private int retryCount = 3;
	/**
	 * Kept separate from tickMessage so polling and the countdown can each be cancelled alone, as
	 * pollCheckResult and onDestroy do.
	 */
	private final int pollMessage = 1001;

	// 组成UI
	private ABStudyView_ONE studyViewOne;
	/**
	 * During study this holds the full fetched list; startQuiz replaces it with the 10 drawn
	 * questions, and its correctCount is read when quiz time runs out.
	 */
	private ABStudyView_TWO studyViewTwo;

	// 学习输入参数
	private String licenseNo;
	private String driverName;
	/**
	 * Set once by the first page's submit and sent with every later request.
	 */
	private String archiveNo;

	// 提交参数
	private String verifiy;

	// 答题回顾对话框
	private AnswerBackDialog reviewDialog;

	/**
	 * Each tick posts the next one only at the end of its branch, so the countdown stops simply
	 * because no further tick is posted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// 倒计时
			case tickMessage:
				// The count is decremented before it is checked, so starting from 1800 the first
				// tick shows 29:59; at 0 a dialog opens and no new tick is posted.
				remainingSeconds--;
				if (remainingSeconds <= 0) {
					if (studyMode) {
						// End of study: the button labelled 取消 closes the activity and the one
						// labelled 确定 starts the quiz; the dialog cannot be dismissed any other
						// way.
						rightTopButton.setText("学习结束");
						// 提示答题
						AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
						builder.setTitle("提示");
						builder.setMessage("当前学习结束，系统将从以上30题中随机抽取10题进行学习审验，答对9题及以上为本次学习成功，点击确定开始答题！");
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startQuiz();
							}
						});
						Dialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
					} else {
						// End of quiz: confirming scores whatever studyViewTwo has counted as
						// correct so far.
						rightTopButton.setText("答题结束");
						// 提示提交
						AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
						builder.setTitle("提示");
						builder.setMessage("当前答题时间到，是否提交您的答题结果！");
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// 显示答题结果
								showResult(studyViewTwo.correctCount);
							}
						});
						Dialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
					}
				} else {
					// 更新时间
					rightTopButton.setText("剩余时间:" + formatRemaining());
					// 输入验证码
					if (studyMode && remainingSeconds == 900) {
						// With exactly 900 seconds (15:00) of study left, no tick is posted here,
						// so the countdown freezes until the typed code matches verifiy.
						AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
						builder.setTitle("提示");
						builder.setMessage("请输入验证码:" + verifiy);
						View layout = inflater.inflate(R.layout.jiashizheng_ab_study_input_layout, null);
						final EditText input = (EditText) layout.findViewById(R.id.lorlario_ab_study_layout_edittext);
						final TextView prompt = (TextView) layout.findViewById(R.id.lorlario_ab_study_layout_prompt);
						builder.setView(layout);
						// 验证码输入框
						final Dialog inputDialog = builder.create();
						inputDialog.setCanceledOnTouchOutside(false);
						inputDialog.setCancelable(false);
						inputDialog.show();
						// 输入监听
						input.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Every edit is checked again; a trimmed exact match dismisses the
								// dialog and posts the next tick, which resumes the countdown.
								if (s != null && !TextUtils.isEmpty(s.toString())) {
									String inputString = input.getText().toString().trim();
									if (inputString.equals(verifiy)) {
										// 验证成功
										inputDialog.dismiss();
										// 继续执行
										handler.sendEmptyMessageDelayed(tickMessage, 1000);
									} else {
										prompt.setText("输入错误");
									}
								} else {
									prompt.setText("等待输入中....");
								}
							}
						});
					} else {
						handler.sendEmptyMessageDelayed(tickMessage, 1000);
					}
				}
				break;
			// 查询信息
			case pollMessage:
				// Each poll message uses up one retry, calls pollCheckResult and schedules the
				// next poll 5 s later. Starting from 3, polls go out at 0 s, 5 s and 10 s; the
				// message at 15 s finds 0 and stops the chain.
				if (retryCount > 0) {
					retryCount--;
					pollCheckResult();
					handler.sendEmptyMessageDelayed(pollMessage, 5 * 1000);
				} else {
					retryCount = 60;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Besides the header text, the title sets xxType in every request: 1 for "满分学习", 0
		// otherwise.
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.jiashizheng_ab_study_ui);
		bindHeadViews();
		viewPager = (ControlScrollViewPager) findViewById(R.id.gzjjd_jiashizhengxuexi_ui_view);
		// 返回
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// remainingSeconds starts above 0, so a confirmation is asked even before the
				// timer starts; only after time reaches 0 does back close directly.
				if (remainingSeconds > 0) {
					confirmExit();
				} else {
					finish();
				}
			}
		});
		// 头部
		headTitleView.setText(title);
		// 页面
		initPages();
		// 初始化车辆及驾驶证信息
		loadCarAndCard();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Mirrors the on-screen back button; returning true consumes the key so the activity is
		// not closed without confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK && remainingSeconds > 0) {
			confirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void initDataHook() {
	}

	/**
	 * Called once when the questions arrive and again when the quiz starts; each call shows the
	 * right header button as red countdown text and posts a tick one second out.
	 */
	private void startTimer() {
		rightTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setBackgroundResource(0);
		rightTopButton.setTextSize(12);
		rightTopButton.setTextColor(Color.parseColor("#ff0000"));
		handler.sendEmptyMessageDelayed(tickMessage, 1000);
	}

	/** 格式化时间 */
	private String formatRemaining() {
		// Splits the seconds into minutes and seconds with a zero-padded seconds part, e.g. 1805
		// gives "30:05" and 600 gives "10:00".
		int minutes = remainingSeconds / 60;
		int seconds = remainingSeconds - minutes * 60;
		if (seconds < 10) {
			return minutes + ":0" + seconds;
		} else {
			return minutes + ":" + seconds;
		}
	}

	/**
	 * Shows a loading message for 2 seconds, then sets a 300-second quiz time and builds the quiz.
	 */
	private void startQuiz() {
		showLoading("初始化答题环境，请稍候....");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				remainingSeconds = 60 * 5;
				List<ABAnswerMM> questions = new ArrayList<ABAnswerMM>();
				// Picks random indices 0–29 from the study list and skips any question whose timu
				// text is already chosen, until 10 are picked. This relies on the list having at
				// least 30 entries with at least 10 different timu values.
				for (;;) {
					Random random = new Random();
					int number = random.nextInt(30);
					ABAnswerMM test = studyViewTwo.getData().get(number);
					if (questions.size() <= 0) {
						questions.add(test);
					} else {
						boolean exist = false;
						for (ABAnswerMM item : questions) {
							if (item.timu.equals(test.timu)) {
								exist = true;
							}
						}
						if (!exist) {
							questions.add(test);
						}
					}
					if (questions.size() >= 10) {
						break;
					}
				}
				// The view is switched to quiz mode with false. studyMode is cleared afterwards,
				// so ticks from here on take the quiz branch when time runs out.
				if (questions.size() > 0) {
					startTimer();
					studyViewTwo.setData(questions, false);
				}
				studyMode = false;
				hideLoading();
			}
		}, 2 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks and polls so none are handled after the activity is destroyed.
		handler.removeMessages(pollMessage);
		handler.removeMessages(tickMessage);
	}

	/**
	 * Only the first returned entry is used, to prefill the input page; a null or empty list
	 * leaves the page unchanged.
	 */
	private void loadCarAndCard() {
		CarCardManager.getInstance().loadApprovedCards(new CarCardManager.CardRequestCallback() {
			@Override
			public void onCards( JSONObject response, List<MyCarAndCard> listCarCard ) {
				if (listCarCard != null && listCarCard.size() > 0) {
					MyCarAndCard myCarAndCard = listCarCard.get(0);
					studyViewOne.setTextZ(myCarAndCard);
				}
			}

			@Override
			public boolean wantsCards() {
				return false;
			}
		});
	}

	private void initPages() {
		// 设置不需要滑动
		viewPager.setScrollable(false);
		// 第一页
		studyViewOne = new ABStudyView_ONE(JiaShiZhengABStudyUI.this).setListener(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit( String... params ) {
				licenseNo = params[0];
				driverName = params[1];
				archiveNo = params[2];
				// Each new submission restarts the poll budget at three attempts before the check
				// begins.
				retryCount = 3;
				checkInfo();
			}
		});
		// 第二页
		studyViewTwo = new ABStudyView_TWO(JiaShiZhengABStudyUI.this).setListener(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit( String... params ) {
				// A "*" in params[0] means params[1] is a suffix for the title; any other value is
				// parsed as the number of correct answers.
				if (params[0].equals("*")) {
					headTitleView.setText(title + params[1]);
				} else {
					int correctCount = Integer.valueOf(params[0]);
					showResult(correctCount);
				}
			}
		});
		// 添加
		pageViews.add(studyViewOne);
		pageViews.add(studyViewTwo);
		// 页面列表中的每一项本身就是页面视图
		viewPager.setAdapter(new PagerListAdapter(this, pageViews) {
			@Override
			public void destroyPage( View container, int position, Object item ) {
				releasePage(container, position, (View) item);
			}

			@Override
			public View createPage( View container, int position, Object item ) {
				return buildPage(container, position, (View) item);
			}

			public View buildPage( View container, int position, View page ) {
				return page;
			}

			public void releasePage( View container, int position, View page ) {
			}
		});
	}

	/**
	 * If the page submits before time runs out, the pending tick is removed. At 0 there is none
	 * left. Nine or more correct leads to the submit dialog; for example 8 shows "答对8道" with the
	 * choice to close or review.
	 */
	private void showResult( final int correctCount ) {
		// 停止计时
		if (remainingSeconds > 0) {
			handler.removeMessages(tickMessage);
		}
		// 根据答对题数提示
		if (correctCount >= 9) {
			AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
			builder.setTitle("提示");
			if (correctCount == 10) {
				builder.setMessage("您真棒！10道交通安全知识问题您全部答对了，通过此处学习检测，点击确定提交您的学习结果");
			} else {
				builder.setMessage("恭喜您，10道交通安全知识问题您答对9题，通过此处学习检测，点击确定提交您的学习结果");
			}
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
					submitAnswers(correctCount);
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
			builder.setTitle("提示");
			builder.setMessage("对不起，10道交通安全知识问题您答对" + correctCount + "道，未能通过此次学习检测，请继续努力哦！");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setPositiveButton("答题回顾", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
					// After the quiz, getData returns the 10 drawn questions, so only those are
					// reviewed; closing the review closes the activity.
					reviewDialog = new AnswerBackDialog(JiaShiZhengABStudyUI.this, new YuyueShenChe_1.SubmitListener() {
						@Override
						public void submit( String... params ) {
							finish();
						}
					});
					reviewDialog.showAnswers(studyViewTwo.getData());
					reviewDialog.setCanceledOnTouchOutside(false);
					reviewDialog.setCancelable(false);
					reviewDialog.show();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * First request: the loading message stays visible through polling. Result 0 starts polling at
	 * once, and any other result or a null response hides the loading and shows a message.
	 */
	private void checkInfo() {
		showLoading("查询中，请稍候...");
		handleResponse(new ResponseCallback() {
			private int op_type = 1075;

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_info");
					// 驾驶证号
					params.put("jszh", licenseNo);
					// 驾驶人姓名
					params.put("xm", driverName);
					// 档案编号
					params.put("dabh", archiveNo);
					// 学习类型
					params.put("xxType", title.equals("满分学习") ? 1 : 0);
					// 操作类型
					params.put("op_type", op_type);
					return params;
				} catch (Exception e) {
				}
				// If building the parameters throws, null is returned instead of a request.
				return null;
			}

			@Override
			public String getTag() {
				return JiaShiZhengABStudyUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse( JSONObject response ) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma" + "---->" + op_type + ":" + response);
				if (response != null) {
					int result = response.optInt("result");
					if (result == 0) {
						// 开始轮询核对结果
						handler.sendEmptyMessage(pollMessage);
					} else {
						hideLoading();
						showToast(response.optString("msg"));
					}
				} else {
					hideLoading();
					showToast(getMessageOrDefault("信息核对失败"));
				}
			}

			@Override
			public int getOpType() {
				return op_type;
			}
		});
	}

	private void pollCheckResult() {
		handleResponse(new ResponseCallback() {
			private int op_type = 1076;

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_info");
					// 驾驶证号
					params.put("jszh", licenseNo);
					// 驾驶人姓名
					params.put("xm", driverName);
					// 档案编号
					params.put("dabh", archiveNo);
					// 学习类型
					params.put("xxType", title.equals("满分学习") ? 1 : 0);
					// 操作类型
					params.put("op_type", op_type);
					return params;
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public String getTag() {
				return JiaShiZhengABStudyUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse( JSONObject response ) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma" + "---->" + op_type + ":" + response + "<this json >" + createRequest());
				String def = "信息核对失败,请稍候重试";
				if (response != null) {
					int result = response.optInt("result");
					// -99 means the check is not finished. Nothing is done while retries remain,
					// because the handler already has the next poll scheduled; once retryCount is
					// 0, the reply ends the wait with a failure toast.
					if (result == -99) {
						// 继续查询
						if (retryCount > 0) {
						} else {
							hideLoading();
							showToast(getMessageOrDefault("查询失败,请稍候重试"));
						}
					} else {
						// Any other result stops further polls: 0 goes on to fetch the questions,
						// and otherwise the server's msg is shown, or the default text when msg is
						// empty.
						handler.removeMessages(pollMessage);
						if (result == 0) {
							// 核对成功，获取题目
							fetchQuestions();
						} else {
							hideLoading();
							showToast(!TextUtils.isEmpty(response.optString("msg")) ? response.optString("msg") : def);
						}
					}
				} else {
					hideLoading();
					handler.removeMessages(pollMessage);
					showToast(getMessageOrDefault("信息核对失败,请稍候重试"));
				}
			}

			@Override
			public int getOpType() {
				return op_type;
			}
		});
	}

	/**
	 * Also stores the returned yzm in verifiy, which the 900-second prompt and submitAnswers both
	 * use.
	 */
	private void fetchQuestions() {
		handleResponse(new ResponseCallback() {
			private int op_type = 1072;

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_info");
					// 驾驶证号
					params.put("jszh", licenseNo);
					// 驾驶人姓名
					params.put("xm", driverName);
					// 档案编号
					params.put("dabh", archiveNo);
					// 学习类型
					params.put("xxType", title.equals("满分学习") ? 1 : 0);
					// 操作类型
					params.put("op_type", op_type);
					return params;
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public String getTag() {
				return JiaShiZhengABStudyUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse( JSONObject response ) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma" + "---->" + op_type + ":" + response);
				hideLoading();
				if (response != null) {
					int result = response.optInt("result");
					if (result == 0) {
						// 验证码和题目
						verifiy = response.optString("yzm");
						List<ABAnswerMM> list = ABAnswerMM.jsonToModel(response);
						// Only a non-empty list moves on: the licence input is locked, the study
						// countdown starts, the question page is shown, and the questions are
						// loaded in study mode.
						if (list != null && list.size() > 0) {
							// 锁定驾驶证号输入框
							lockInput(studyViewOne.getJSZHInput());
							// 开始计时
							startTimer();
							// 显示界面
							viewPager.setCurrentItem(1);
							// 设置题目
							studyViewTwo.setData(list, studyMode);
						}
					} else {
						showToast(response.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("驾驶证查询失败"));
				}
			}

			@Override
			public int getOpType() {
				return op_type;
			}
		});
	}

	/**
	 * Only called from the passing branch of showResult, so xxjg is sent as 1 in every request
	 * made here.
	 */
	private void submitAnswers( final int correctAnswer ) {
		showLoading("获取题目中，请稍候...");
		handleResponse(new ResponseCallback() {
			private int op_type = 1073;

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_info");
					// 驾驶证号
					params.put("jszh", licenseNo);
					// 姓名
					params.put("xm", driverName);
					// 档案编号
					params.put("dabh", archiveNo);
					// 学习结果
					params.put("xxjg", correctAnswer >= 9 ? 1 : 0);
					// 验证码
					params.put("yzm", verifiy);
					// 学习类型
					params.put("xxType", title.equals("满分学习") ? 1 : 0);
					// 操作类型
					params.put("op_type", op_type);
					return params;
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public String getTag() {
				return JiaShiZhengABStudyUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse( JSONObject response ) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma" + "---->" + op_type + ":" + response);
				hideLoading();
				if (response != null) {
					int result = response.optInt("result");
					// A successful submission can only be acknowledged, which closes the activity.
					if (result == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
						builder.setTitle("提示");
						builder.setMessage("答题提交成功，请到查询学习结果处查询！");
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								dialog.dismiss();
								finish();
							}
						});
						Dialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
					} else {
						showToast(response.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("答题提交失败"));
				}
			}

			@Override
			public int getOpType() {
				return op_type;
			}
		});
	}

	/**
	 * The message depends on the phase, but in both phases confirming closes the activity and
	 * cancelling only dismisses the dialog. The dialog does not pause ticks, so the countdown
	 * keeps running while it is open.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(JiaShiZhengABStudyUI.this);
		builder.setTitle("提示");
		if (studyMode) {
			builder.setMessage("您确定要结束学习吗?");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			builder.setMessage("您确定要结束答题吗?");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
					finish();
				}
			});
		}
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
}
