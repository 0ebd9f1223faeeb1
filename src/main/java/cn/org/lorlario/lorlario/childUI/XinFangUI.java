/*
 * Collects a complaint form with photo attachments and one video, then uploads it. On start it
 * empties the temp directory, adds the photo add tile and the video add button, and asks the
 * server for question categories and departments, whose response fills two pairs of cascading
 * spinners. Choosing a subcategory rebuilds the form rows from that item's JSON descriptions, and
 * getFieldValue later reads them back by key. Photos and the video are written under tempDir by
 * camera, picker, crop and recorder screens whose results come back through onActivityResult, and
 * each accepted file path is recorded in filePaths. Submitting validates the form, zips those
 * paths and sends the field values together with the zip.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.CropUi;
import cn.org.lorlario.lorlario.FinalCameraUi;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.TouchImageActivity;
import cn.org.lorlario.lorlario.VideoRecordUI;
import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.LabelProvider;
import cn.org.lorlario.lorlario.model.TitledItem;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.JuBaoVideoView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinFangUI extends BaseActivity {
	private LinearLayout videoLayout;
	private Spinner typeSpinner, smallTypeSpinner, zhiduSpinner, daduiSpinner;
	private TextView hintText;
	private PhotoPopupWindow photoDialog;
	/**
	 * currentFileName is the bare file name, without directory, that the next camera, picker, crop
	 * or recorder result is written to under tempDir. It is set before each picker opens and read
	 * again in onActivityResult, so opening another picker first would redirect the pending
	 * result.
	 */
	private String currentFileName, idNumber, userName;
	private AdapterSelectView attachmentContainer;
	private ImageView addButton;
	private LinearLayout formContainer;
	private RelativeLayout.LayoutParams imageLayoutParams, deleteLayoutParams;
	/**
	 * The selected subcategory that drives showFormFields and submission; it is null while the
	 * chosen category has no subcategories.
	 */
	private QuestionItem currentItem;
	/**
	 * Only the files of this directory listed in filePaths are zipped and uploaded by
	 * zipAttachments. The zip itself is written beside it as tempDir + ".zip".
	 */
	private String tempDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/temp";
	/**
	 * Absolute paths of accepted attachments: photos added by addCroppedPhoto and a ".3gp" video
	 * added by addVideoPreview, which the add button keeps to one. The five-photo limit, the
	 * minimum photo count and the zip all count this whole list, the video included.
	 */
	private List<String> filePaths = new ArrayList<String>();
	/**
	 * Counter for photo file names zp_0.jpg, zp_1.jpg and so on. It only increases, so the name of
	 * a deleted photo is not reused.
	 */
	private int photoCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_xinfang_ui);

		// These two extras are used only to prefill the xm and sfzmhm rows when UserManager
		// reports the user as logged out.
		idNumber = getIntent().getStringExtra("sf_zm_hm");
		userName = getIntent().getStringExtra("sf_zm_xm");
		bindHeadViews();
		headTitleView.setText("在线信访");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				XinFangUI.this.finish();
			}
		});

		typeSpinner = (Spinner) findViewById(R.id.gongzhi_leixing);
		smallTypeSpinner = (Spinner) findViewById(R.id.gongzhi_leixing_small);

		zhiduSpinner = (Spinner) findViewById(R.id.gongzhi_xingzhengquhua_zhidui);
		daduiSpinner = (Spinner) findViewById(R.id.gongzhi_xingzhengquhua_dadui);
		attachmentContainer = (AdapterSelectView) findViewById(R.id.gongzhi_fujian_container);
		formContainer = (LinearLayout) findViewById(R.id.gongzhi_container);
		hintText = (TextView) findViewById(R.id.gongzhi_fujian_container_show_text);
		videoLayout = (LinearLayout) findViewById(R.id.jubao_all_video_layout);

		// Each thumbnail is a square one third of (screen width - 350 px). On a 1080 px wide
		// screen pWidth is 730, so images are 243 px square and the delete icon is pushed 213 px
		// right, near the image's right edge.
		int pWidth = getResources().getDisplayMetrics().widthPixels - 350;
		imageLayoutParams = new RelativeLayout.LayoutParams(pWidth / 3, pWidth / 3);
		imageLayoutParams.setMargins(0, 30, 0, 0);
		deleteLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		deleteLayoutParams.setMargins(pWidth / 3 - 30, 0, 0, 0);

		// Order matters here: the layout params above must exist before addAttachmentItem applies
		// them, the temp directory is emptied before any new attachment is written into it, and
		// loadData runs last because its response binds the spinners found above.
		clearTempFiles();
		addAttachmentItem("add_btn");
		initAddButton();
		loadData();
	}

	@Override
	public void initDataHook() {

	}

	//初始化加号按钮
	private void initAddButton() {
		// Builds the video add button and places it in videoLayout; addVideoPreview later removes
		// it and adds it back so that it stays after the preview.
		addButton = new ImageView(this);
		addButton.setImageResource(R.drawable.bg_btn_add_zp);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentFileName = "";
				boolean have = false;
				// Only one video is allowed. Any ".3gp" path already in filePaths blocks a new one
				// until the preview is long-pressed and deleted.
				for (String tag : filePaths) {
					if (tag.contains(".3gp")) {
						have = true;
					}
				}
				if (have) {
					showToast("您当前已经录制了视频，请长按删除继续录制");
					return;
				}
				// The name is chosen before the picker opens because both recording and copying a
				// picked video write to tempDir plus this name, for example tempDir +
				// "/123456789.3gp".
				currentFileName = System.nanoTime() + ".3gp";
				showMediaPicker();
			}
		});
		videoLayout.addView(addButton);
	}


	//弹出一个框，选择视频预览，相册，视频拍摄
	private void showMediaPicker() {
		// The directory is created here because the recorder writes straight into it.
		File file = new File(tempDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		photoDialog = new PhotoPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				// Preview plays the first ".3gp" path in VideoRecordUI's non-recording mode.
				// Recording starts VideoRecordUI with request code 6, and picking sends an
				// ACTION_GET_CONTENT video intent with request code 5; onActivityResult handles
				// both codes.
				switch (v.getId()) {
					case R.id.yulan_photo:
						ArrayList<String> list = new ArrayList<String>();
						for (String tag : filePaths) {
							if (tag.contains(".3gp")) {
								list.add(tag);
								break;
							}
						}
						if (list.size() > 0) {
							VideoRecordUI.start(XinFangUI.this, false, list.get(0), 0);
						} else {
							showToast("当前没有视频");
						}
						break;
					case R.id.btn_take_photo:
						VideoRecordUI.start(XinFangUI.this, true, tempDir + "/" + currentFileName, 6);
						break;
					case R.id.btn_pick_photo:
						Intent intent = new Intent();
						intent.setType("video/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 5);
						break;
					default:
						break;
				}
			}
		}, true);
		photoDialog.setButtonTexts("视频预览", "拍摄视频", "本地选择");
		photoDialog.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	private void loadData() {
		// The loading indicator shown here is hidden at the start of onResponse, on the success
		// path and on both failure paths.
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					// The same op_type value is returned from getOpType, so the two must be
					// changed together.
					params.put("task_id", "get_all_weifa");
					params.put("op_type", 1177);
					return params;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public String getTag() {
				return XinFangUI.this.getClass().getSimpleName();
			}

			@Override
			public int getOpType() {
				return 1177;
			}

			@Override
			public void onResponse(JSONObject response) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + response);
				hideLoading();
				// A null response or a non-zero result opens the retry dialog. With result 0,
				// "data" fills the category spinners and "data0" fills the department spinners,
				// each only when it is non-empty.
				if (response != null) {
					if (response.optInt("result") == 0) {
						JSONArray data1 = response.optJSONArray("data");
						JSONArray data02 = response.optJSONArray("data0");
						if (data1 != null && data1.length() > 0) {
							bindTypeSpinners(data1);
						}

						if (data02 != null && data02.length() > 0) {
							bindDepartments(data02);
						}
					} else {
						showInitErrorDialog();
					}
				} else {
					showInitErrorDialog();
				}
			}
		});
	}


	private void bindDepartments(JSONArray array) {
		final List<Department> departments = Department.parseList(array);
		final List<Department> items = new ArrayList<Department>();
		final Department allDefault = new Department();
		allDefault.code = "";
		allDefault.name = "请选择";
		allDefault.fullName = "请选择";
		allDefault.parentCode = "";
		allDefault.dependCode = "";
		// The placeholder at index 0 has an empty code, which submitGongZhi treats as no region
		// chosen.
		items.add(allDefault);
		for (Department department : departments) {
			// Only departments whose parentCode equals this fixed code form the first level.
			if (department.parentCode.equals("520000000000")) {
				items.add(department);
			}
		}
		zhiduSpinner.setAdapter(new ModelSpinnerAdapter(XinFangUI.this, items));
		zhiduSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// On each selection the second spinner is rebuilt from the departments whose
				// parentCode equals the chosen first-level code. Selecting the placeholder looks
				// for an empty parentCode instead.
				List<Department> childDepartments = new ArrayList<Department>();
				for (Department department : departments) {
					if (department.parentCode.equals(items.get(i).code)) {
						childDepartments.add(department);
					}
				}
				// When no child matches, the shared placeholder is shown so the second spinner is
				// not empty, and its empty code then blocks submission.
				if (childDepartments.size() <= 0) {
					childDepartments.add(allDefault);
				}
				daduiSpinner.setAdapter(new ModelSpinnerAdapter(XinFangUI.this, childDepartments));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}


	//绑定问题类型
	private void bindTypeSpinners(final JSONArray array) {
		List<QuestionItem> list = new ArrayList<QuestionItem>();
		// Index 0 is a placeholder whose id contains "请选择", the text submitGongZhi looks for to
		// reject a category that was not chosen.
		list.add(new QuestionItem("请选择", "请选择", 0, "", "", "", "", ""));
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			if (jsonObject != null) {
				String title = jsonObject.optString("ms");
				// The category key is the ms text before its first '-', so "A-B" and "A-C" both
				// give category "A". Each ms value is expected to contain a '-'.
				String keytitle = title.substring(0, title.indexOf("-"));
				// have stays true only when no earlier item carries the same label, so categories
				// are unique and appear in first-seen order.
				boolean have = true;
				for (QuestionItem item : list) {
					if (item.label.equals(keytitle)) {
						have = false;
						break;
					}
				}
				if (have) {
					list.add(new QuestionItem(keytitle, keytitle, 0, "", "", "", "", ""));
				}
			}
		}

		if (list.size() > 0) {
			typeSpinner.setAdapter(new ModelSpinnerAdapter(XinFangUI.this, list));

			List<QuestionItem> otherItems = new ArrayList<XinFangUI.QuestionItem>();
			// Until a category is chosen, the subcategory spinner shows only this placeholder.
			otherItems.add(new QuestionItem("请选择大类", "请选择大类", 0, "", "", "", "", ""));
			smallTypeSpinner.setAdapter(new ModelSpinnerAdapter(XinFangUI.this, otherItems));

			typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					List<QuestionItem> smallItems = new ArrayList<QuestionItem>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						String title = jsonObject.optString("ms");
						// Subcategories are the raw array entries whose ms prefix equals the
						// chosen label. Each keeps its id and ms plus the JSON strings columns,
						// photos, options and fields that showFormFields and submitRequest parse
						// later.
						if (jsonObject != null && title.substring(0, title.indexOf("-")).equals(list.get(position).label)) {
							smallItems.add(new QuestionItem(jsonObject.optString("id"), jsonObject.optString("ms"), jsonObject.optInt("sort"), jsonObject.optString("columns"), jsonObject.optString("photos"),
									jsonObject.optString("options"), jsonObject.optString("fields"), jsonObject.optString("opfields")));
						}
					}
					// currentItem becomes the first subcategory, or null when the chosen category,
					// such as the placeholder, has none. A null value makes showFormFields do
					// nothing and makes submitGongZhi refuse.
					currentItem = smallItems.size() <= 0 ? null : smallItems.get(0);
					if (smallItems.size() <= 0) {
						smallItems.add(new QuestionItem("请选择大类", "请选择大类", 0, "", "", "", "", ""));
					}
					smallTypeSpinner.setAdapter(new ModelSpinnerAdapter(XinFangUI.this, smallItems));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			smallTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The selected item becomes currentItem and the rows are rebuilt for it. The
					// placeholder's empty columns and fields fail to parse inside showFormFields'
					// try block, so the form is left empty.
					currentItem = (QuestionItem) smallTypeSpinner.getSelectedItem();
					showFormFields();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}


	private void showFormFields() {
		// Rows are rebuilt from currentItem: photos supplies the attachment hint, columns maps
		// each key to its display text, and fields lists the keys in row order.
		if (currentItem == null) return;
		//这里根据currentItem选中的Item，拿到相关的数据，然后去创建视图，同时绑定数据
		formContainer.removeAllViews();
		// Any JSON parse failure stops the loop at that point and keeps the rows built so far.
		try {

			if (!TextUtils.isEmpty(currentItem.photos)) {
				JSONObject obj = new JSONObject(currentItem.photos);
				hintText.setText("请上传图片附件：" + obj.optString("need"));
			}
			JSONObject columnsJson = new JSONObject(currentItem.columns);
			JSONArray fieldsArray = new JSONArray(currentItem.fields);

			for (int i = 0; i < fieldsArray.length(); i++) {
				String key = fieldsArray.optString(i);
				String keyText = columnsJson.optString(key);
				// Keys ending in "time" get a tappable text row that opens the date-time picker,
				// and keys ending in "date" get a date-only picker. The picker is given the row's
				// show_text view, the same view getFieldValue reads for this kind of row.
				if (key.endsWith("time")) {
					formContainer.addView(createItemView(keyText, "请选择" + keyText, null, ECHILD.TEXTVIEW, false, false, false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDateTimePicker((TextView) v.findViewById(R.id.jwt_tongyong_item_show_text));
						}
					}, key));
				} else if (key.endsWith("date")) {
					formContainer.addView(createItemView(keyText, "请选择" + keyText, null, ECHILD.TEXTVIEW, false, false, false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDatePicker((TextView) v.findViewById(R.id.jwt_tongyong_item_show_text));
						}
					}, key));
				} else {
					boolean hasThisKey = false;
					// A key found in the options JSON becomes a spinner row of TitledItem
					// text/value pairs. getFieldValue returns the selected value, not the text.
					if (currentItem.options.contains(key)) {
						JSONObject oObj = new JSONObject(currentItem.options);
						Iterator<String> keys = oObj.keys();
						while (keys.hasNext()) {
							JSONArray array2 = null;
							String key2 = keys.next();
							array2 = oObj.optJSONArray(key2);
							if(key2.equals(key)){
								List<TitledItem> items = new ArrayList<TitledItem>();
								if (array2 != null && array2.length() > 0) {
									for (int j = 0; j < array2.length(); j++) {
										JSONObject jsonObject = array2.optJSONObject(j);
										items.add(new TitledItem(jsonObject.optString("text"), jsonObject.optString("value")));
									}
								}
								formContainer.addView(createItemView(keyText, "", new ModelSpinnerAdapter(XinFangUI.this, items), ECHILD.SPINNER, false, true, false, null, key));
								break;
							}
						}
						hasThisKey = true;
					}
					if (!hasThisKey) {
						// All other keys become text input rows. Logged-out users get xm and
						// sfzmhm from the intent extras, and logged-in users get xm, sjhm and
						// sfzmhm from the stored user. Remaining keys get a "请输入" prompt followed
						// by the column text.
						if (UserManager.getInstance().isLoggedOut()) {
							if (key.equals("xm")) {
								formContainer.addView(createItemView(keyText, userName, null, ECHILD.EDITTEXT, true, false, false, null, key));
							} else if (key.equals("sfzmhm")) {
								formContainer.addView(createItemView(keyText, idNumber, null, ECHILD.EDITTEXT, true, false, false, null, key));
							} else {
								formContainer.addView(createItemView(keyText, "请输入" + keyText, null, ECHILD.EDITTEXT, true, false, false, null, key));
							}
						} else {
							if (key.equals("xm")) {
								formContainer.addView(createItemView(keyText, UserManager.getInstance().getUser().xm, null, ECHILD.EDITTEXT, true, false, false, null, key));
							} else if (key.equals("sjhm")) {
								formContainer.addView(createItemView(keyText, UserManager.getInstance().getUser().sjhm, null, ECHILD.EDITTEXT, true, false, false, null, key));
							} else if (key.equals("sfzmhm")) {
								formContainer.addView(createItemView(keyText, UserManager.getInstance().getUser().sfzmhm, null, ECHILD.EDITTEXT, true, false, false, null, key));
							} else {
								formContainer.addView(createItemView(keyText, "请输入" + keyText, null, ECHILD.EDITTEXT, true, false, false, null, key));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one subcategory. columns, photos, options and fields stay as raw JSON text and are
	 * parsed each time they are used; label is what the spinners show.
	 */
	public static class QuestionItem extends LabelProvider {
		public String id, label, columns, photos, options, fields, opFields;
		public int sort;

		public QuestionItem(String id, String label, int sort, String columns, String photos, String options, String fields, String opFields) {
			this.id = id;
			this.label = label;
			this.sort = sort;
			this.columns = columns;
			this.photos = photos;
			this.options = options;
			this.fields = fields;
			this.opFields = opFields;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}

	/**
	 * Finds the form row whose tag equals key and reads it according to the widget kind stored as
	 * the hint view's tag. Returns null when the form has no rows, and "" when no row matches or
	 * the row is of the ARROW or NULLITEM kind. A radio group gives "1" when its yes button is
	 * checked and "0" otherwise.
	 */
	public String getFieldValue(String key) {
		String result = null;
		if (formContainer.getChildCount() <= 0) {
			return result;
		}
		result = "";
		for (int i = 0; i < formContainer.getChildCount(); i++) {
			View itemView = formContainer.getChildAt(i);
			TextView tishi = (TextView) itemView.findViewById(R.id.jwt_tongyong_item_tishi);
			// Rows whose tag differs from key are skipped before any kind check, so only the first
			// matching row is read.
			if (!itemView.getTag().equals(key)) continue;
			if (tishi.getTag().equals(ECHILD.ARROW)) {
				break;
			} else if (tishi.getTag().equals(ECHILD.TEXTVIEW)) {
				TextView text = (TextView) itemView.findViewById(R.id.jwt_tongyong_item_show_text);
				result = TextUtils.isEmpty(text.getText()) ? "" : text.getText().toString();
				break;
			} else if (tishi.getTag().equals(ECHILD.EDITTEXT)) {
				EditText editText = (EditText) itemView.findViewById(R.id.jwt_tongyong_item_input);
				result = TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString();
				break;
			} else if (tishi.getTag().equals(ECHILD.SPINNER)) {
				Spinner spinner = (Spinner) itemView.findViewById(R.id.jwt_tongyong_item_spinner);
				TitledItem spinnerValue = (TitledItem) spinner.getSelectedItem();
				result = spinnerValue != null ? spinnerValue.value : "";
				break;
			} else if (tishi.getTag().equals(ECHILD.NULLITEM)) {
				break;
			} else if (tishi.getTag().equals(ECHILD.RADIOGROUP)) {
				RadioGroup group = (RadioGroup) itemView.findViewById(R.id.jwt_tongyong_item_radiogroup);
				result = group.getCheckedRadioButtonId() == R.id.jwt_tongyong_item_radiogroup_yes ? "1" : "0";
				break;
			}
		}
		return result;
	}

	private void showInitErrorDialog() {
		// The dialog cannot be dismissed by touching outside or pressing back. Cancel closes the
		// screen and confirm repeats loadData, so the form is reachable only after a successful
		// load.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("当前初始化在线信访问题类型失败，点击确定重新初始化！");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				XinFangUI.this.finish();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadData();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}


	//清理附件缓存
	public void clearTempFiles() {
		// Deletes the previous zip and the whole temp directory so a new session starts with none
		// of the earlier attachment files. showMediaPicker and showPhotoPicker create the
		// directory again before writing into it.
		String delTempDir = tempDir;
		File zipDir = new File(tempDir + ".zip");
		if (zipDir.exists()) {
			zipDir.delete();
		}
		AppDataManager.deleteRecursive(delTempDir);
	}

	//添加附件或加号按钮
	public void addAttachmentItem(String path) {
		// The tag is the dedupe key. A path or the "add_btn" sentinel already in the container is
		// not added twice, which lets addCroppedPhoto offer every path again and get only the new
		// one.
		for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
			if (attachmentContainer.getChildAt(i).getTag().equals(path)) {
				return;
			}
		}
		View itemView = inflater.inflate(R.layout.daily_add_fujian_child_item, null);
		final ImageView delete = (ImageView) itemView.findViewById(R.id.fujian_select_show_image);
		final ImageView image = (ImageView) itemView.findViewById(R.id.fujian_select_show_layout);
		final TextView name = (TextView) itemView.findViewById(R.id.fujian_select_show_image_name);
		delete.setVisibility(View.GONE);
		itemView.setTag(path);
		// The sentinel tile opens the photo picker. The limit counts every entry in filePaths, so
		// with a video attached only four photos fit.
		if (path.equals("add_btn")) {
			image.setBackgroundResource(R.drawable.add_zp_new_btn);
			delete.setVisibility(View.GONE);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (filePaths.size() >= 5) {
						showToast("只能上传五张照片");
						return;
					}
					// For example, after two accepted photos photoCount is 2 and the next file is
					// zp_2.jpg.
					String fileName = "zp_" + photoCount + ".jpg";
					showPhotoPicker(fileName);
				}
			});
		} else {
			// For a real path, the thumbnail and size label are shown only when the bitmap loads.
			// The size shows bytes under 1024, whole kilobytes below one megabyte (2048 gives
			// "2K"), and megabytes formatted by decimalFormat above that.
			final Bitmap bitmap = BitmapUtil.loadBitmap(path);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				long length = new File(path).length();
				if (length > 0) {
					if (length < 1024) {
						name.setText(length + "B");
					} else if (length > 1024 && length < 1024 * 1024) {
						name.setText(length / 1024 + "K");
					} else if (length > 1024 * 1024) {
						name.setText(decimalFormat.format(length / (1024 * 1024f)) + "M");
					}
				}
			}
			delete.setVisibility(View.VISIBLE);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping opens TouchImageActivity with a copy of every path in filePaths and
					// the tapped file's name as the starting image.
					if (bitmap != null) {
						Intent intent = new Intent(XinFangUI.this, TouchImageActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<String> list = new ArrayList<String>();
						for (String tag : filePaths) {
							list.add(tag);
						}
						bundle.putString("current_name", new File(path).getName());
						bundle.putStringArrayList("list", list);
						bundle.putBoolean("gone_visible", true);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						showToast("预览失败");
					}
				}
			});

		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sentinel's delete icon stays hidden, and this guard also stops the sentinel
				// from being deleted.
				if (path.equals("add_btn")) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(XinFangUI.this);
				builder.setTitle("提示");
				builder.setMessage("确认删除该照片吗?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The path is removed from filePaths, from disk and from the container
						// together, so the list, the files and the tiles stay in step.
						filePaths.remove(path);
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
							View child = attachmentContainer.getChildAt(i);
							if (child.getTag().equals(path)) {
								attachmentContainer.removeView(child);
								break;
							}
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		delete.setLayoutParams(deleteLayoutParams);
		image.setLayoutParams(imageLayoutParams);
		attachmentContainer.addView(itemView, attachmentContainer.getChildCount());
	}

	private void showPhotoPicker(final String fileName) {
		// The name is stored before the picker opens because onActivityResult builds the camera,
		// crop and recorded paths from currentFileName. If the directory cannot be created,
		// nothing opens.
		currentFileName = fileName;
		File file = new File(tempDir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) return;
		}
		photoDialog = new PhotoPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				switch (v.getId()) {
					// Taking a photo starts FinalCameraUi with request code 8 and the target path.
					// Picking goes through CommonUtils.openImagePicker, and onActivityResult
					// handles a Matisse result under request code 2.
					case R.id.btn_take_photo:
						// 拍照上传
						FinalCameraUi.start(XinFangUI.this, tempDir + "/" + currentFileName, 8);
						break;
					case R.id.btn_pick_photo:
						// 选择照片上传,重新裁剪,选择的照片，保存到指定文件夹
						CommonUtils.openImagePicker(XinFangUI.this, tempDir + "/" + currentFileName);
						break;
					default:
						break;
				}
			}
		}, true);
		photoDialog.setButtonsVisibility(8, 0, 0, 0);
		photoDialog.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo flow: a picked image (request 2) or a camera shot (request 8, result 1) is cropped
		// by CropUi into tempDir/currentFileName with request 9, and crop result 4 adds it through
		// addCroppedPhoto. A camera shot is cropped in place, because its source and target are
		// the same file.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (Matisse.obtainPathResult(data) == null) {
				return;
			}
			CropUi.startCrop(this, Matisse.obtainPathResult(data).get(0), tempDir + "/" + currentFileName, 9);
		} else if (requestCode == 8 && resultCode == 1) {//启动拍照成功
			CropUi.startCrop(this, tempDir + "/" + currentFileName, tempDir + "/" + currentFileName, 9);
		} else if (requestCode == 9 && resultCode == 4) {//裁剪成功
			addCroppedPhoto();
		} else if (requestCode == 5) {
			//这里是选择视频的
			if (data == null) return;
			try {
				showLoading("视频获取中，请稍候....");
				Uri uri = data.getData();
				if (uri == null) {
					showToast("视频加载失败，请重新选择");
					return;
				}

				String videoPath = "";
				if (String.valueOf(uri).startsWith("file")) {
					videoPath = uri.getPath();
				} else {
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor == null) {
						showToast("视频加载失败，请重新选择");
						return;
					}
					cursor.moveToFirst();
					String document_id = cursor.getString(2);
					if (!TextUtils.isEmpty(document_id)) {
						videoPath = queryVideoPath(document_id);
					}
				}

				if (!TextUtils.isEmpty(videoPath)) {
					final String sourcePath = videoPath;
					// The copy into tempDir runs on ThreadPool, and checkVideoFile runs back on
					// the UI thread because it shows dialogs and adds views.
					ThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							AppDataManager.getInstance().copyFile(sourcePath, tempDir + "/" + currentFileName);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading();
									checkVideoFile(tempDir + "/" + currentFileName);
								}
							});
						}
					});
				} else {
					hideLoading();
					showToast("视频加载失败，请重新选择");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				hideLoading();
			}
		} else if (requestCode == 6 && resultCode == 6) {//启动视频拍摄成功
			checkVideoFile(tempDir + "/" + currentFileName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkVideoFile(String path) {
		// This check runs before a video is attached: an empty path or a missing file shows a
		// toast and adds nothing.
		if (TextUtils.isEmpty(path)) {
			showToast("您选择的路径错误，请重新选择");
			return;
		}

		final String path2 = path;
		File file = new File(path2);
		if (!file.exists()) {
			showToast("该视频已被删除或不存在，请重新选择");
			return;
		}
		// The size is measured in MiB. A 15728640-byte file gives 15.0, which is over 10 and asks
		// for confirmation before addVideoPreview, while a file of 10 MiB or less is added
		// directly.
		double length = (double) file.length() / (1024 * 1024d);
		if (length > 10) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您的该视频的大小超过10M，您确定要使用吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addVideoPreview(path2);
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			addVideoPreview(path2);
		}
	}

	private void addVideoPreview(final String path) {
		// The frame returned by the retriever becomes the thumbnail. Without a frame, the video is
		// neither shown nor added to filePaths.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		Bitmap bitmap = retriever.getFrameAtTime();
		if (bitmap != null) {
			// The add button is removed and added again after the preview so that it stays last in
			// videoLayout.
			videoLayout.removeView(addButton);
			final JuBaoVideoView view = new JuBaoVideoView(this);
			view.setBitmap(bitmap, true, new File(path).length());
			view.setTag(System.currentTimeMillis());
			videoLayout.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping plays the first ".3gp" path in filePaths, and a long press offers to
					// delete it.
					ArrayList<String> list = new ArrayList<String>();
					for (String tag : filePaths) {
						if (tag.contains(".3gp")) {
							list.add(tag);
						}
					}
					if (list.size() > 0) {
						VideoRecordUI.start(XinFangUI.this, false, list.get(0), 0);
					} else {
						showToast("当前没有视频");
					}
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(XinFangUI.this);
					builder.setTitle("提示");
					builder.setMessage("确定要删除当前的视频文件重新录制吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the first ".3gp" entry is deleted, from disk and from
							// filePaths, together with this preview view. After that the add
							// button accepts a new video.
							for (String tag : filePaths) {
								log("this tag is " + tag);
								if (tag.contains(".3gp")) {
									File file = new File(tag);
									if (file.exists()) {
										if (!file.isDirectory()) {
											file.delete();
										}
									}
									filePaths.remove(tag);
									videoLayout.removeView(view);
									showToast("删除成功");
									break;
								}
							}
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					return true;
				}
			});
			videoLayout.addView(addButton);
			filePaths.add(path);
		}
	}

	private String queryVideoPath(String document_id) {
		// Scans every row of the external video MediaStore in order and returns the first DATA
		// path that contains document_id as a substring, or "" when none does.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		String path = "";
		cursor.moveToFirst();
		for (int i = 0; i < count; i++) {
			String mString = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			if (mString.contains(document_id)) {
				path = mString;
				break;
			}
			cursor.moveToNext();
		}
		return path;
	}

	/**
	 * Runs after a successful crop. The add tile is taken out, the new path is recorded and
	 * photoCount advanced, and every photo path is offered to addAttachmentItem, where only the
	 * new one passes the tag check. The tile is then appended again so it stays last.
	 */
	public void addCroppedPhoto() {
		//裁剪成功，将结果添加到父布局
		for (String tag : filePaths) {
			if (tag.equals("add_btn")) {
				filePaths.remove("add_btn");
				break;
			}
		}
		for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
			View view = attachmentContainer.getChildAt(i);
			if (view.getTag().equals("add_btn")) {
				attachmentContainer.removeView(view);
				break;
			}
		}
		filePaths.add(tempDir + "/" + currentFileName);
		photoCount++;
		for (String tag : filePaths) {
			if (!tag.contains(".3gp")) {
				addAttachmentItem(tag);
			}
		}
		addAttachmentItem("add_btn");
	}


	/**
	 * Returns the zip size in bytes. It returns 0 when there are no attachments, when the temp
	 * directory is missing or when zipping throws, and -1 after a toast when the zip exceeds 30
	 * MiB (31457280 bytes). submitRequest stops only on -1.
	 */
	public long zipAttachments() {
		//压缩附件
		long zipLength = 0;
		if (filePaths != null && filePaths.size() > 0) {
			File files = new File(tempDir);
			if (files.exists() && files.isDirectory()) {
				try {
					// Only the photos and video in filePaths are zipped.
					ZipUtils.zipFiles(filePaths, tempDir + ".zip");
					File attachmentZip = new File(tempDir + ".zip");
					zipLength = attachmentZip.length();
					if (zipLength > 30 * 1024 * 1024) {
						showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
						return -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("路径错误");
				return zipLength;
			}
		}
		return zipLength;
	}

	/**
	 * Checks run in order and the first failure stops with a toast or dialog. A subcategory must
	 * be chosen, the second-level region must have a non-empty code, the sjhm row must hold at
	 * least 11 characters, and filePaths must hold at least photos.number entries.
	 */
	public void submitGongZhi(View view) {
		//进行表单验证，然后提交
		if (currentItem == null || currentItem.id.contains("请选择")) {
			showToast("请选择问题分类");
			return;
		}

		Department department = (Department) daduiSpinner.getSelectedItem();
		if (TextUtils.isEmpty(department.code)) {
			showToast("请选择所属地区");
			return;
		}

		// getFieldValue returns null when the form has no rows, which fails this same check as a
		// short number does.
		String sjhmStr = getFieldValue("sjhm");
		if (TextUtils.isEmpty(sjhmStr) || sjhmStr.length() < 11) {
			showToast("请输入正确的11位手机号码");
			return;
		}

		try {
			// If photos is not valid JSON, the count check is skipped and submission continues.
			JSONObject isnumber = new JSONObject(currentItem.photos);
			if (filePaths.size() < isnumber.optInt("number")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("该问题类型至少需要上传" + isnumber.optInt("number") + "张" + isnumber.optString("need") + "，请上传完整的一套照片");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//提交请求数据
		submitRequest();
	}

	private void submitRequest() {
		showLoading();
		// Zipping happens before the request is built so that file_length can carry the zip size.
		// The zip path is passed to handleResponse along with the callback.
		final long zipLength = zipAttachments();
		if (zipLength < 0) {
			hideLoading();
			return;
		}

		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_all_weifa");
					params.put("type", ((QuestionItem) smallTypeSpinner.getSelectedItem()).id);
					params.put("glbm", ((Department) daduiSpinner.getSelectedItem()).code);
					params.put("file_length", zipLength);
					params.put("facekey", AppConfig.getInstance().getFaceKey());

					// Every key of columns and of options is sent with the value read back from
					// its form row; a key that has no row is sent as "".
					if (!TextUtils.isEmpty(currentItem.columns)) {
						JSONObject obj = new JSONObject(currentItem.columns);
						Iterator<String> keys = obj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							params.put(key, getFieldValue(key));
						}
					}

					if (!TextUtils.isEmpty(currentItem.options)) {
						JSONObject obj = new JSONObject(currentItem.options);
						Iterator<String> keys = obj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							params.put(key, getFieldValue(key));
						}
					}

					// op_type is set here and also returned by getOpType, so both values must
					// change together.
					params.put("op_type", 2021);
					return params;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 2021;
			}

			@Override
			public String getTag() {
				return XinFangUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject response) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1140:" + response);
				hideLoading();
				// Success shows a dialog that closes the screen on confirm. Any other outcome
				// shows a toast with getMessageOrDefault's message, given a default text.
				if (response != null && response.optInt("result") == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(XinFangUI.this);
					builder.setTitle("提示");
					builder.setMessage("您提交的信息将会有专人处理，感谢您对交通管理工作的支持！");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							XinFangUI.this.finish();
						}
					});
					Dialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					String msg = getMessageOrDefault("提交失败，请稍后重试");
					showToast(msg);
				}
			}
		}, tempDir + ".zip");
	}


	/**
	 * One region or department entry: code identifies it, parentCode links it to its parent level,
	 * and name is the spinner label.
	 */
	public static class Department extends LabelProvider {
		public String code, name, fullName, parentCode, dependCode;

		/**
		 * 下拉列表标签文字
		 *
		 * @return the label
		 */
		@Override
		public String getLabel() {
			return name;
		}

		/**
		 * Maps glbm, bmmc, bmqc, sjbm and depend_code into code, name, fullName, parentCode and
		 * dependCode. Returns null for a null or empty array, and otherwise a list in array order.
		 */
		public static ArrayList<Department> parseList(JSONArray array) {
			if (array != null && array.length() > 0) {

				final ArrayList<Department> items = new ArrayList<Department>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Department item = new Department();
						item.code = obj.optString("glbm");
						item.name = obj.optString("bmmc");
						item.fullName = obj.optString("bmqc");
						item.parentCode = obj.optString("sjbm");
						item.dependCode = obj.optString("depend_code");
						items.add(item);
					}
				}
				return items;
			}
			return null;
		}
	}


}
