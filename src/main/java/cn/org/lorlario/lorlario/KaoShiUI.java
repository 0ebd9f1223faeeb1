/*
 * Runs a five-step exam reservation flow in a pager that cannot be swiped, where each page view
 * reports its input through a SubmitListener callback. The callback stores the values in this
 * activity's fields and sends a server request through handleResponse; each onResponse then either
 * moves the pager forward or shows a toast or dialog. Submission and address checks run in two
 * stages: one outside request, then up to three inside requests spaced 5 seconds apart by
 * mHandler, where a -99 result means "wait for the next attempt". The entered licence number must
 * appear in bindCarList, which is loaded at startup, before the first page may submit.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.BindCarListenerHolder;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.BindCarModel;
import cn.org.lorlario.lorlario.model.CourseModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.KaoshiView_1;
import cn.org.lorlario.lorlario.view.KaoshiView_2;
import cn.org.lorlario.lorlario.view.KaoshiView_3;
import cn.org.lorlario.lorlario.view.KaoshiView_4;
import cn.org.lorlario.lorlario.view.KaoshiView_Pre;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements BindCarListener so that bind changes made elsewhere can remove entries from
 * bindCarList while this activity is registered in BindCarListenerHolder.
 */
public class KaoShiUI extends BaseActivity implements BindCarListenerHolder.BindCarListener {
	private ControlScrollViewPager viewPager;

	/**
	 * Read once from the "is_yidi" intent extra. It sets isLocal in the reservation request and
	 * decides which region list verifyAddressInside builds.
	 */
	private boolean isYiDi;

	/**
	 * Created in initViews and added to the pager in this order, so pager indexes 0 to 4 map to
	 * preView through fourthView. Every setCurrentItem call and the title switch rely on that
	 * order.
	 */
	private KaoshiView_Pre preView;
	private KaoshiView_1 firstView;
	private KaoshiView_2 secondView;
	private KaoshiView_3 thirdView;
	private KaoshiView_4 fourthView;

	/**
	 * Filled step by step by the page callbacks: name, licence and phone from preView; place and
	 * subject from firstView; course fields from secondView; the code from thirdView. A request
	 * sent before its page has submitted carries null for these values.
	 */
	private String userName;
	private String drivingLicenseNo;
	private String phoneNumber;
	private String examPlace;
	private String subject;
	private String examDate;
	private String examTime;
	private String courseName;
	private String courseAddress;
	private String extraInfo;
	private String verifyCode;

	private Button checkBindButton;

	private List<View> viewList = new ArrayList<>();

	/**
	 * Tags passed to queryBindStatus: TYPE_QUERY refreshes the list silently, TYPE_BIND shows a
	 * toast, and TYPE_CHECK opens AlreadyBindSFZUI with the list.
	 */
	private final int TYPE_QUERY = -1000;
	private final int TYPE_BIND = -1001;
	private final int TYPE_CHECK = -1002;
	/**
	 * Replaced by each successful bind-status response. checkBinding reads it and onCarBound
	 * removes from it.
	 */
	private ArrayList<BindCarModel> bindCarList = new ArrayList<>();

	/**
	 * Remaining inside-submit attempts. submitOutside resets it to 3, each handler message
	 * decrements it, and submitInside reads it to decide whether a -99 result is final.
	 */
	private final int MSG_SUBMIT_INSIDE = 10000;
	private int submitRetries = 3;

	/**
	 * Same scheme for the address check. verifyAddressOutside resets it to 3, and
	 * verifyAddressInside reads it.
	 */
	private final int MSG_ADDRESS_INSIDE = 10001;
	private int addressRetries = 3;

	/**
	 * Polls the inside stage. Each message decrements a counter, sends one request and schedules
	 * the next message 5000 ms later. The chain stops on its own when the counter drops below
	 * zero, or earlier when a response removes the pending messages.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Example: starting from 3, the messages take the counter to 2, 1 and 0, each sending
			// submitInside. The fourth message takes it to -1 and sends nothing, so at most three
			// inside requests go out.
			case MSG_SUBMIT_INSIDE:
				// 提交内网
				submitRetries--;
				if (submitRetries >= 0) {
					submitInside();
					mHandler.sendEmptyMessageDelayed(MSG_SUBMIT_INSIDE, 5000);
				}
				break;

			case MSG_ADDRESS_INSIDE:
				// 地址核对内网
				addressRetries--;
				if (addressRetries >= 0) {
					verifyAddressInside();
					mHandler.sendEmptyMessageDelayed(MSG_ADDRESS_INSIDE, 5000);
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoshi_ui);
		// Header views must be bound before leftTopButton and headTitleView are used below and in
		// initViews.
		bindHeadViews();
		isYiDi = getIntent().getBooleanExtra("is_yidi", false);

		viewPager = (ControlScrollViewPager) findViewById(R.id.yuyue_kaoshiviewpage);
		checkBindButton = (Button) findViewById(R.id.check_already_bind_shenfenzheng);

		// Pages change only through setCurrentItem calls made after a step succeeds, so the user
		// cannot swipe to a step whose data is not yet filled.
		viewPager.setScrollable(false);

		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		checkBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryBindStatus(TYPE_CHECK);
			}
		});
		// Loads the bound-ID list at startup so checkBinding has something to compare against when
		// the first page submits.
		queryBindStatus(TYPE_QUERY);
		initViews();

		// Registers for onCarBound callbacks. onDestroy clears this again.
		BindCarListenerHolder.listener = this;
	}

	/**
	 * Fetches the list of ID cards bound to this device. The type only decides the progress dialog
	 * and what happens after success; the request itself is the same for all three.
	 */
	private void queryBindStatus(final int type) {
		if (type == TYPE_QUERY || type == TYPE_CHECK) {
			showProgressDialog( "正在查询，请稍候....");
		}
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("taskid", "get_bind_sfz");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "all_this device_bind_car info is " + j);
				// All three types hide the dialog. For TYPE_BIND the dialog was opened by
				// bindIdCard and stays up until this response arrives.
				if (type == TYPE_QUERY || type == TYPE_BIND || type == TYPE_CHECK) {
					hideProgressDialog();
				}
				if (j != null && j.optInt("result") == 0) {
					bindCarList = BindCarModel.jsonToModel(j);
					// A TYPE_QUERY success only refreshes the list. The other types use the server
					// "msg" when present, otherwise the default text.
					if (type != TYPE_QUERY) {
						String message = "绑定成功";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						if (type == TYPE_BIND) {
							showToast(message);
						} else {
							Intent intent = new Intent(KaoShiUI.this, AlreadyBindSFZUI.class);
							Bundle b = new Bundle();
							b.putSerializable("all_bind_car", bindCarList);
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				} else {
					String msg = "数据获取异常,请重试";
					if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
						msg = j.optString("msg");
					}
					showToast(msg);
				}
			}

			@Override
			public int getOpType() {
				return 1051;
			}
		});

	}

	/**
	 * Pages 1 to 3 step back one page and return false, so onKeyDown reports the key as unhandled.
	 * Page 0 asks for confirmation before finishing, and page 4 finishes at once.
	 */
	private boolean handleBack() {
		if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < 4) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			return false;
		} else if (viewPager.getCurrentItem() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定要退出吗?");
			// The positive button only dismisses; finishing happens only through the negative
			// button below.
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
		} else {
			finish();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through the same page-aware logic as the top-left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and captures are ignored, so the existing photo and preview stay as they
		// were.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Gallery pick through Matisse: only the first selected Uri is used. Its rotation is read
		// from the Uri before decoding, then the bitmap is scaled, rotated and written over
		// preView's photo path. Any exception is only printed, and the preview is not refreshed.
		if (requestCode == 2) {// 相册选图
			if (Matisse.obtainResult(data) == null) {
				return;
			}
			Uri uri = (Uri) Matisse.obtainResult(data).get(0);

			if (uri != null) {
				Bitmap bitmap = null;
				try {
					int angle = BitmapUtil.getRotationDegree(this, uri);
					bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					bitmap = BitmapUtil.scaleBitmap(bitmap);

					bitmap = BitmapUtil.rotateBitmap(bitmap, angle);
					AppDataManager.saveBitmap(bitmap, preView.getPhotoPaht(), true);
					preView.loadPhotoPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1) {// 拍照
			Bitmap b = BitmapUtil.loadBitmap(preView.getPhotoPaht());
			if (b != null) {
				b = BitmapUtil.scaleBitmap(b);
				AppDataManager.saveBitmap(b, preView.getPhotoPaht(), true);
				preView.loadPhotoPreview();
			}
		}
	}

	private void loadVenues() {
		queryVenues();
	}

	/**
	 * Asks for venues matching the place and subject chosen on page 1. Only a non-empty course
	 * list fills secondView and advances to page 2; an empty list leaves the user on page 1 with
	 * no message.
	 */
	private void queryVenues() {
		showProgressDialog( "请稍等...");
		handleResponse(new ResponseCallback() {

			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("ksdd", examPlace);// 考试地点
					json.put("km", subject);// 科目
					json.put("taskid", "get_changdi");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				hideProgressDialog();
				GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "<><><<>><><><>------" + j + "  this json : " + createRequest());
				if (j != null) {
					if (j.optInt("result") == 0) {
						List<CourseModel> cList = CourseModel.jsonToModel(j);
						if (cList != null && cList.size() > 0) {
							secondView.setPrompt("您好" + userName + ",请选择考试信息");
							secondView.setData(cList);
							viewPager.setCurrentItem(2);
						}
					} else {
						String message = "数据获取失败";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						showToast(message);
					}
				} else {
					showToast(getMessageOrDefault("数据获取失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1029;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the temporary directory and drops the holder's reference so that the destroyed
		// activity no longer receives onCarBound calls.
		AppDataManager.clearTempDir();
		BindCarListenerHolder.listener = null;
		super.onDestroy();
	}

	/**
	 * Called at the end of a successful inside address check. It passes the first data element's
	 * "shzt" and "bz1" fields to preView.setShenHe. It opens no dialog of its own.
	 */
	private void queryAuditStatus() { // 审核状态
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("xm", userName);
					json.put("jszh", drivingLicenseNo);
					json.put("sjhm", phoneNumber);
					json.put("taskid", "first_kaoshi");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><bbbbbbbbb>------" + j + "   this json " + createRequest());
				hideProgressDialog();
				if (j != null) {
					// Needs result 0 and a first element in "data"; otherwise the server "msg" or
					// the default text is shown.
					if (j.optInt("result") == 0 && j.optJSONArray("data") != null
							&& j.optJSONArray("data").optJSONObject(0) != null) {
						String jsonString = j.optJSONArray("data").optJSONObject(0).optString("shzt");
						String reason = j.optJSONArray("data").optJSONObject(0).optString("bz1");
						preView.setShenHe(jsonString, reason);
					} else {
						String message = "没有该用户的信息";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						showToast(message);
					}
				} else {
					showToast(getMessageOrDefault("数据查询失败,请稍候重试"));
				}
			}

			@Override
			public int getOpType() {
				return 1043;
			}
		});
	}

	/**
	 * First stage of submission. It resets the retry counter before sending, and on result 0 it
	 * starts the handler chain with no delay. The progress dialog stays open through the inside
	 * stage and the photo upload.
	 */
	private void submitOutside() {
		submitRetries = 3;
		showProgressDialog("请稍等...");
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("xm", userName);
					json.put("jszh", drivingLicenseNo);
					json.put("sjhm", phoneNumber);
					json.put("taskid", "submit_wai");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>---1041---" + j + "   this json " + createRequest());
				// Any other result, or no response, ends the flow here and never starts the inside
				// stage.
				if (j != null && j.optInt("result") == 0) {
					mHandler.sendEmptyMessage(MSG_SUBMIT_INSIDE);
				} else {
					hideProgressDialog();
					showToast(getMessageOrDefault("提交失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1041;
			}
		});
	}

	private void submitInside() {
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("xm", userName);
					json.put("jszh", drivingLicenseNo);
					json.put("sjhm", phoneNumber);
					json.put("taskid", "submit_nei");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>---1042---" + j + "   this json " + createRequest());
				if (j != null) {
					// Result -99 means retry. While attempts remain, it returns quietly, keeping
					// the dialog open for the next scheduled request. At 0 this was the last
					// attempt, so the failure is reported.
					if (j.optInt("result") == -99) {
						if (submitRetries > 0) {
							return;
						}
						hideProgressDialog();
						showToast(getMessageOrDefault("提交失败,请稍候重试"));
						return;
					} else {
						// Any other result ends polling, so no further inside request is sent
						// after a definite answer.
						mHandler.removeMessages(MSG_SUBMIT_INSIDE);
						if (j.optInt("result") == 0) {
							submitPhotoUpload();
						} else {
							hideProgressDialog();
							String message = "提交失败,请稍候重试";
							if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
								message = j.optString("msg");
							}
							showToast(message);
						}
					}
				} else {
					hideProgressDialog();
					mHandler.removeMessages(MSG_SUBMIT_INSIDE);
					showToast(getMessageOrDefault("提交失败,请稍候重试"));
				}
			}

			@Override
			public int getOpType() {
				return 1042;
			}
		});
	}

	/**
	 * Last submission step. zipPhotos returns the archive length, and a length of 0 or less aborts
	 * before any request. The length goes into the request as "file_length", and the upload path
	 * is passed as handleResponse's extra argument.
	 */
	private void submitPhotoUpload() {
		final long fileLength = preView.zipPhotos();
		if (fileLength <= 0) {
			hideProgressDialog();
			showToast("提交失败,请确认信息后稍后重试");
			return;
		}
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("xm", userName);
					json.put("jszh", drivingLicenseNo);
					json.put("sjhm", phoneNumber);
					json.put("dq", examPlace);
					json.put("file_length", fileLength);
					// The task id is the same as in queryAuditStatus; only the op code, 2004 here,
					// differs.
					json.put("taskid", "first_kaoshi");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				hideProgressDialog();
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><aaaaaaaaa>------" + j + "   this json " + createRequest()+"  file_length = " + fileLength);
				if (j != null) {
					if (j.optInt("result") == 0) {
						// On success the UI update runs through runOnUiThread: it resets preView's
						// selector to 0 and shows the result message.
						runOnUiThread(new Runnable() {
							public void run() {
								preView.setSelector(0);
								showToast(getMessageOrDefault("提交成功,请注意查询和检查状态"));
							}
						});
					} else {
						showToast(getMessageOrDefault("提交失败,请确认信息后稍后重试"));
					}
				} else {
					showToast(getMessageOrDefault("提交失败,请确认信息后稍后重试"));
				}
			}

			@Override
			public int getOpType() {
				return 2004;
			}
		}, preView.getPhotoPahthUpload());
	}

	/**
	 * Sends every value collected across pages 0 to 3 plus the code from page 3. isLocal is 1 when
	 * isYiDi is set.
	 */
	private void submitReservation() {
		showProgressDialog("请稍等...");
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("xm", userName);
					json.put("jszh", drivingLicenseNo);
					json.put("sjhm", phoneNumber);
					json.put("ksdd", examPlace);// 考试地点
					json.put("km", subject);// 科目
					json.put("rq", examDate);// 日期
					json.put("sj", examTime);// 时间
					json.put("kc", courseName);// 考场
					json.put("kcdz", courseAddress);// 考场地址
					json.put("yzm", verifyCode);// 验证码
					json.put("isLocal", isYiDi ? 1 : 0);
					json.put("taskid", "real_kaoshi");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				hideProgressDialog();
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>------" + j + "   this json " + createRequest());
				if (j != null) {
					if (j.optInt("result") == 0) {// 成功
						// Success jumps to the final page. Failure shows a dialog that can only be
						// closed with its button, so the server message cannot be dismissed by an
						// outside tap.
						runOnUiThread(new Runnable() {
							public void run() {
								viewPager.setCurrentItem(4);
							}
						});
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(KaoShiUI.this);
						b.setTitle("提示");
						String message = "预约考试失败";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						b.setMessage(message);
						b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog a = b.create();
						a.setCanceledOnTouchOutside(false);
						a.setCancelable(false);
						a.show();
					}
				} else {
					showToast(getMessageOrDefault("预约考试失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1058;
			}
		});

	}

	/**
	 * Binds the entered licence number to this device, unless the device id equals the all-zero
	 * form, in which case only a short toast is shown.
	 */
	private void bindIdCard() {
		if (CommonUtils.getDeviceId().equals("00:00:00:00:00:00")) {
			Toast.makeText(this, "无法获取本机的唯一标识,不能绑定", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog( "正在绑定，请稍候....");
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("bind", 1);
					json.put("jszh", drivingLicenseNo);

					json.put("taskid", "bind_or_unbind_sfz");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "bind _car is  is " + j);
				// On success it re-queries the bind list with TYPE_BIND, which refreshes
				// bindCarList, hides the dialog opened above and shows the success toast.
				if (j != null && j.optInt("result") == 0) {
					queryBindStatus(TYPE_BIND);
				} else {
					hideProgressDialog();
					showToast(getMessageOrDefault("绑定失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1052;
			}
		});

	}

	/**
	 * Returns 0 when bindCarList contains the entered licence number (case-insensitive), -2 when
	 * the list is null or empty, and -1 when the list is non-empty without a match. Any negative
	 * result shows a dialog and makes the caller stop. Example: list holds licence A and the user
	 * enters B, so the result is -1 and a single-button dialog says one card is already bound.
	 */
	private int checkBinding() {
		int binding = -1;
		if (bindCarList == null || bindCarList.size() <= 0) {
			binding = -2;
		} else {
			for (BindCarModel model : bindCarList) {
				if (model.jszh.equalsIgnoreCase(drivingLicenseNo)) {
					binding = 0;
					break;
				}
			}
		}
		if (binding < 0) {// 需要先绑定
			AlertDialog.Builder b = new AlertDialog.Builder(KaoShiUI.this);
			b.setTitle("提示");
			String message = "";
			if (bindCarList != null && bindCarList.size() >= 1) {
				message = "您当前已经绑定1个身份证，不能添加绑定。绑定的身份证一年之后可以解除绑定。";
			} else {
				if (binding == -2) {
					message = "您当前没有绑定任何身份证，每个手机一年内只允许绑定1个身份证进行考试预约，您是否将" + drivingLicenseNo + "与本机绑定？";
				} else {
					message = "您当前已经绑定" + bindCarList.size() + "个身份证，每个手机一年内只允许绑定1个身份证进行考试预约，您是否将" + drivingLicenseNo + "与本机绑定？";
				}
			}
			b.setMessage(message);
			// A non-empty list gets only a dismiss button. An empty list gets a choice whose
			// confirm button calls bindIdCard.
			if (bindCarList != null && bindCarList.size() >= 1) {
				b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				b.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						bindIdCard();
					}
				});
			}

			AlertDialog a = b.create();
			a.show();
		}
		return binding;
	}

	/**
	 * Requests an SMS code for the given phone. The targetOptype of 1058 matches
	 * submitReservation's op code.
	 */
	private void requestVerifyCode(final String phone) {
		showProgressDialog( "正在获取验证码，请稍候....");
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("phone", phone);
					json.put("taskid", "get_verfy_code");
					json.put("jszh", drivingLicenseNo);
					json.put("targetOptype", 1058);
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is " + j + "   send json " + createRequest());
				hideProgressDialog();
				if (j != null) {
					if (j.optInt("result") == 0) {
						AlertDialog.Builder b = new AlertDialog.Builder(KaoShiUI.this);
						b.setTitle("提示");
						b.setMessage("验证码发送成功，请注意查收。验证码10分钟内有效，请保护好您的验证码不要泄露，以免影响您的考试预约结果。如您没有收到验证码，请60秒后点击重发。");
						// The code button on page 3 is updated only after the user acknowledges
						// the dialog, not when the response arrives.
						b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								thirdView.updateCodeButton(false);
							}
						});
						AlertDialog a = b.create();
						a.setCanceledOnTouchOutside(false);
						a.setCancelable(false);
						a.show();
					} else {
						String message = "获取验证码失败,请重试";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						showToast(message);
					}
				} else {
					showToast(getMessageOrDefault("获取验证码失败,请重试"));
				}
			}

			@Override
			public int getOpType() {
				return 1057;
			}
		});
	}

	/**
	 * First stage of the address check, mirroring submitOutside. It resets addressRetries and on
	 * result 0 starts the MSG_ADDRESS_INSIDE chain with the progress dialog still open.
	 */
	private void verifyAddressOutside() {
		addressRetries = 3;
		showProgressDialog("地址核对中，请稍候....");
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("jszh", drivingLicenseNo);
					json.put("taskid", "get_jazh_address_wai");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is 1077 " + j + "   send json " + createRequest());
				if (j != null) {
					if (j.optInt("result") == 0) {
						mHandler.sendEmptyMessage(MSG_ADDRESS_INSIDE);
					} else {
						hideProgressDialog();
						String message = "地址核对失败,请重试";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						showToast(message);
					}
				} else {
					hideProgressDialog();
					showToast(getMessageOrDefault("地址核对失败,请重试"));
				}
			}

			@Override
			public int getOpType() {
				return 1077;
			}
		});

	}

	/**
	 * Inside address check. It is polled by mHandler, treats -99 like submitInside does, and on
	 * success builds the place list for page 1 and then queries the audit status.
	 */
	private void verifyAddressInside() {
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return KaoShiUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("optype", getOpType());
					json.put("jszh", drivingLicenseNo);
					json.put("taskid", "get_jazh_address_nei");
				} catch (Exception e) {
					json = null;
				}
				return json;
			}

			@Override
			public void onResponse(JSONObject j) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is 1078 " + j + "   send json " + createRequest());
				if (j != null) {
					if (j.optInt("result") == -99) {// 返回-99需要重新发送
						if (addressRetries > 0) {
							return;
						} else {
							hideProgressDialog();
							showToast(getMessageOrDefault("地址核对失败,请稍候重试"));
							return;
						}

					}
					hideProgressDialog();
					mHandler.removeMessages(MSG_ADDRESS_INSIDE);
					if (j.optInt("result") == 0 && j.optJSONArray("data") != null
							&& j.optJSONArray("data").optJSONObject(0) != null) {
						String fzjg = j.optJSONArray("data").optJSONObject(0).optString("fzjg");
						List<String> list = new ArrayList<>();
						// For isYiDi the list holds nine fixed region names minus the one equal to
						// "fzjg"; otherwise it holds only "fzjg". Example: if "fzjg" matches the
						// third name, eight names remain; if it matches none, all nine stay.
						if (isYiDi) {
							list.add("贵阳");
							list.add("六盘水");
							list.add("遵义");
							list.add("铜仁");
							list.add("黔西南");
							list.add("毕节");
							list.add("安顺");
							list.add("黔东南");
							list.add("黔南");
							for (String s : list) {
								if (s.equalsIgnoreCase(fzjg)) {
									// The break right after remove keeps the enhanced for loop
									// from iterating again over the changed list.
									list.remove(s);
									break;
								}
							}
						} else {
							list.add(fzjg);
						}
						firstView.setYiDi(isYiDi, list);
						queryAuditStatus();
					} else {
						String message = "地址核对失败,请稍候重试";
						if (j != null && !TextUtils.isEmpty(j.optString("msg"))) {
							message = j.optString("msg");
						}
						hideProgressDialog();
						showToast(message);
					}
				} else {
					hideProgressDialog();
					mHandler.removeMessages(MSG_ADDRESS_INSIDE);
					showToast(getMessageOrDefault("地址核对失败,请稍候重试"));
				}
			}

			@Override
			public int getOpType() {
				return 1078;
			}
		});

	}

	/**
	 * Creates the five pages and wires their callbacks. Each callback is the only place that fills
	 * its step's fields and moves the flow on.
	 */
	private void initViews() {
		preView = new KaoshiView_Pre(this).setCallback(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... s) {
				// Indexes 2 to 4 hold name, licence and phone. The binding check comes first, so
				// an unbound licence stops the flow before any request. A first element equal to
				// "visible" submits with s[1] as the place; any other value starts the address
				// check.
				userName = s[2];
				drivingLicenseNo = s[3];
				phoneNumber = s[4];
				int ret = checkBinding();
				if (ret < 0) {
					return;
				}
				if (s[0].equals("visible")) {
					examPlace = s[1];
					submitOutside();
				} else {
					// 外网获取地址

					verifyAddressOutside();
				}

			}
		});

		// The next button advances only when preView allows it, and hands the identity fields to
		// page 1 before switching.
		preView.setNextWay(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (preView.canGoNext()) {
					firstView.setInfo(userName, phoneNumber, drivingLicenseNo);
					viewPager.setCurrentItem(1);
				}
			}
		});
		firstView = new KaoshiView_1(this).setCallback(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... s) {
				examPlace = s[0];
				subject = s[1];
				loadVenues();
			}
		});
		firstView.setYIDI(isYiDi);

		// Indexes 0 to 4 are course name, address, date, time and extra info. The whole array is
		// also passed to thirdView.
		secondView = new KaoshiView_2(this).setListener(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... s) {
				courseName = s[0];
				courseAddress = s[1];
				examDate = s[2];
				examTime = s[3];
				extraInfo = s[4];
				thirdView.setPrompt("您好" + userName + ",请确认您的信息");
				thirdView.setInfo(examPlace, userName, drivingLicenseNo, phoneNumber, subject);
				thirdView.setInfoEx(s);
				viewPager.setCurrentItem(3);
			}
		});

		thirdView = new KaoshiView_3(this).setListener(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... s) {
				// A first element of "*" submits the reservation with s[1] as the code; anything
				// else requests a new code for the stored phone.
				if (s[0].equals("*")) {
					verifyCode = s[1];
					submitReservation();
				} else {
					requestVerifyCode(phoneNumber);
				}
			}
		});

		fourthView = new KaoshiView_4(this).setListener(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... s) {
				finish();
			}
		});
		viewList.add(preView);
		viewList.add(firstView);
		viewList.add(secondView);
		viewList.add(thirdView);
		viewList.add(fourthView);
		// Pages are returned as they are and never destroyed, so the five views stay in use and
		// keep entered input when the user steps back.
		viewPager.setAdapter(new PagerListAdapter<View>(this, viewList) {

			@Override
			public void destroyPage(View parentView, int index, View page) {
			}

			@Override
			public View createPage(View parentView, int index, View view) {
				return view;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					headTitleView.setText("身份信息核实(1/5)");
					break;
				case 1:
					headTitleView.setText("填写基本信息(2/5)");
					break;
				case 2:
					headTitleView.setText("选择预约信息(3/5)");
					break;
				case 3:
					headTitleView.setText("确认信息(4/5)");
					break;
				case 4:
					headTitleView.setText("预约成功(5/5)");
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Set here because ViewPager does not call onPageSelected for the initial page 0.
		headTitleView.setText("身份信息核实(1/5)");
	}

	@Override
	public void onCarBound(BindCarModel carModel) {
		for (BindCarModel m : bindCarList) {
			if (m.jszh.equalsIgnoreCase(carModel.jszh)) {
				bindCarList.remove(m);
				break;
			}
		}
	}

	/**
	 * Left empty; this activity starts its data loading from onCreate.
	 */
	@Override
	public void initDataHook() {

	}
}
