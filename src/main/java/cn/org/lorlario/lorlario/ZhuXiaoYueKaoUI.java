/*
 * Collects a form for cancelling an exam booking, attaches one photo, zips the photo directory and
 * sends it with the form fields as request type 2007. onCreate binds the views and fills the
 * spinners. It also restores the last-used name, identity type and ID number from a local data
 * file, then clears leftover files on a pool thread. The photo comes from the camera or the picker
 * and goes through cropping; the crop result returns in onActivityResult, which sets hasPhoto.
 * updateSubmitState enables submit only when name, ID number and photo are all present, and submit
 * checks the zip size before sending the request.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.LabelProvider;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZhuXiaoYueKaoUI extends BaseActivity {

	private EditText nameEdit;
	private EditText idNumberEdit;
	private Spinner identityTypeSpinner;
	private EditText oldLicenseEdit;
	private EditText oldModelEdit;
	private Spinner vehicleTypeSpinner;
	private EditText reasonEdit;
	private Spinner applyAreaSpinner;
	private ImageView photoView;
	private Button submitButton;

	private PhotoPopupWindow photoPopup;
	/**
	 * Set only when the cropped photo comes back in onActivityResult and cleared by the delete
	 * dialog; it feeds updateSubmitState and the preview check.
	 */
	private boolean hasPhoto = false;
	/**
	 * Working directory for the photo; it is zipped to the same path plus .zip for upload, and
	 * cleanupTempFiles removes both.
	 */
	private String photoDir = AppDataManager.getInstance().getSdCardPath() + "";
	private String photoName = "";

	/**
	 * Twelve entries for the apply-area spinner; the selected one is trimmed and sent in the
	 * request.
	 */
	private static final String[] areaItems = new String[]{"", "", "",
			"", "", "",
			"", "", "",
			"", "", ""
	};

	/**
	 * Thirteen identity types filled by initSpinners; the code of the selected one goes into the
	 * request and its name into the local data file.
	 */
	private List<IdentityItem> identityItems = new ArrayList<IdentityItem>();
	private List<String> vehicleItems = new ArrayList<String>();

	/**
	 * Spinner row whose label is its name; ModelSpinnerAdapter shows it, and the selected item is
	 * cast back to this type on submit.
	 */
	public static class IdentityItem extends LabelProvider {
		public String code;
		public String name;

		public IdentityItem(String code, String name) {
			this.code = code;
			this.name = name;
		}

		@Override
		public String getLabel() {
			return this.name;
		}
	}

	@Override
	public void initDataHook() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_zhuxiao_yuekao_ui);
		bindHeadViews();
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setText("");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindViews();
		// Must follow bindViews, because it sets adapters on the bound spinners and restores text
		// into the bound edits.
		initSpinners();
		/*
		 * 清空残留的图片等文件
		 */
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				cleanupTempFiles();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the same cleanup on the main thread, so the zip and photo files are removed when
		// the screen goes away.
		cleanupTempFiles();
	}

	/**
	 * Deletes the upload zip only if it exists, then deletes the photo directory together with its
	 * contents.
	 */
	private void cleanupTempFiles() {
		String fileName = photoDir;
		File file = new File(fileName + ".zip");
		if (file.exists()) {
			file.delete();
		}
		AppDataManager.deleteRecursive(fileName);
	}

	private void bindViews() {
		nameEdit = (EditText) findViewById(R.id.zhuxiao_yuekao_name);
		idNumberEdit = (EditText) findViewById(R.id.zhuxiao_yuekao_shenfen_number);
		oldLicenseEdit = (EditText) findViewById(R.id.zhuxiao_yuekao_old_jszh);
		oldModelEdit = (EditText) findViewById(R.id.zhuxiao_yuekao_old_xxjx);
		reasonEdit = (EditText) findViewById(R.id.zhuxiao_yuekao_zhuxiao_reasion);
		identityTypeSpinner = (Spinner) findViewById(R.id.zhuxiao_yuekao_shenfenleixing);
		vehicleTypeSpinner = (Spinner) findViewById(R.id.zhuxiao_yuekao_zhunjia_chexing);
		applyAreaSpinner = (Spinner) findViewById(R.id.zhuxiao_yuekao_shenqingdiqu);
		photoView = (ImageView) findViewById(R.id.zhuxiao_yuekao_shenfen_photo);
		submitButton = (Button) findViewById(R.id.zhuxiao_yuekao_final_submit);
		// Starts disabled because the form is empty and no photo is attached; updateSubmitState
		// takes over from here.
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.btn_blue1);
		submitButton.setText("请完成必填的信息");
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitState();
			}
		};
		// Only name and ID number are watched; photo changes call updateSubmitState directly.
		nameEdit.addTextChangedListener(textWatcher);
		idNumberEdit.addTextChangedListener(textWatcher);

		photoView.setImageResource(R.drawable.bg_btn_add_zp);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPhotoPopup();
			}
		});
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ZhuXiaoYueKaoUI.this);
				builder.setTitle("");
				builder.setMessage("确定要删除当前照片文件吗？");
				builder.setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// Removes the photo file and resets the view and flag, so submit stays
						// disabled until a new photo arrives.
						String fileName = photoDir + "/" + photoName;
						File file = new File(fileName);
						if (file.exists()) {
							file.delete();
						}
						hasPhoto = false;
						photoView.setImageResource(R.drawable.bg_btn_add_zp);
						updateSubmitState();
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				// The dialog can only be closed with one of its two buttons.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return true;
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saves name, identity type name and ID number joined by commas so initSpinners
				// can restore them next time; this happens before the upload starts.
				String data = nameEdit.getText().toString().trim() +
						"," + ((IdentityItem) identityTypeSpinner.getSelectedItem()).name.toString() +
						"," + idNumberEdit.getText().toString().trim();
				AppDataManager.getInstance().writeDataFile(data, "");
				submit();
			}
		});
	}

	private void updateSubmitState() {
		// All three conditions must hold; for example, a filled name and ID number with no photo
		// still leaves the button disabled.
		boolean enabled = !TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(idNumberEdit.getText()) && hasPhoto;
		if (enabled) {
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.btn_blue);
			submitButton.setText("");
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.btn_blue1);
			submitButton.setText("请完成必填的信息");
		}

	}

	private void showPhotoPopup() {
		hideKeyboard(nameEdit);
		// Creates the photo directory before the camera or picker is asked to write into it.
		File filePath = new File(photoDir);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		photoPopup = new PhotoPopupWindow(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup closes first, whichever button was pressed.
				photoPopup.dismiss();
				switch (arg0.getId()) {
					case R.id.btn_take_photo:
						FinalCameraUi.start(ZhuXiaoYueKaoUI.this, photoDir + "/" + photoName, 1);
						break;

					case R.id.btn_pick_photo:
						CommonUtils.openImagePicker(ZhuXiaoYueKaoUI.this, photoDir + "/" + photoName);
						break;
					case R.id.yulan_photo:
						// Preview is allowed only after a crop result has set hasPhoto; the single
						// path goes to TouchImageActivity as a one-item list.
						if (!hasPhoto) {
							showToast("当前没有任何图片");
						} else {
							ArrayList<String> list = new ArrayList<String>();
							list.add(photoDir + "/" + photoName);
							Intent intent = new Intent(ZhuXiaoYueKaoUI.this, TouchImageActivity.class);
							Bundle b = new Bundle();
							b.putStringArrayList("list", list);
							b.putBoolean("gone_visible", true);
							intent.putExtras(b);
							startActivity(intent);
						}
						break;
					default:
						break;
				}
			}
		}, true);
		photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 with RESULT_OK carries the picked image; its first path is cropped into
		// the photo path.
		if (requestCode == 2
				&& resultCode == RESULT_OK) {
			if (null == Matisse.obtainPathResult(data)) {
				return;
			}
			CropUi.startCrop(ZhuXiaoYueKaoUI.this,
					((String) (Matisse.obtainPathResult(data).get(0))),
					photoDir + "/" + photoName);
		} else if (requestCode == 1
				&& resultCode == 1) {

			// Camera result (request code 1 and result code 1): the shot is cropped in place, with
			// source and target being the same file.
			String photoFilePath = photoDir + "/" + photoName;
			CropUi.startCrop(ZhuXiaoYueKaoUI.this, photoFilePath, photoFilePath);
		} else if (requestCode == 4
				&& resultCode == 4) {
			// Crop result (code 4 both ways): decodes and shows the photo, then marks it present
			// and rechecks the submit button.
			Bitmap bitmap = ImageLoader.decodeBitmap(photoDir + "" + photoName);
			photoView.setImageBitmap(bitmap);
			hasPhoto = true;
			updateSubmitState();
		} else {
			// Any other pair, including a cancelled camera or picker, only shows a short toast.
			Toast.makeText(ZhuXiaoYueKaoUI.this, "", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void initSpinners() {
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");
		vehicleItems.add("");

		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", "境外人员身份证明"));
		identityItems.add(new IdentityItem("", "外交人员身份证明"));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", ""));
		identityItems.add(new IdentityItem("", "临时居民身份证"));
		identityItems.add(new IdentityItem("", "统一社会信用代码"));

		identityTypeSpinner.setAdapter(new ModelSpinnerAdapter(ZhuXiaoYueKaoUI.this, identityItems));
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(ZhuXiaoYueKaoUI.this, R.layout.yuyueshenche_spinner_item, vehicleItems);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleTypeSpinner.setAdapter(typeAdapter);


		String fullName = AppDataManager.getInstance().readDataFile("");
		// Restores only when the saved line splits into exactly three parts; a name containing a
		// comma gives more parts and nothing is restored. If no identity name matches, the spinner
		// keeps its default selection.
		String[] fullNameNewArr = fullName.split(",");
		if (fullNameNewArr.length == 3) {
			nameEdit.setText(fullNameNewArr[0]);
			for (int i = 0; i < identityItems.size(); i++) {
				if (identityItems.get(i).name.equals(fullNameNewArr[1])) {
					identityTypeSpinner.setSelection(i);
					break;
				}
			}
			idNumberEdit.setText(fullNameNewArr[2]);
		}

		ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(ZhuXiaoYueKaoUI.this, R.layout.yuyueshenche_spinner_item, areaItems);
		locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		applyAreaSpinner.setAdapter(locationAdapter);

	}

	/**
	 * Zips every file in photoDir into photoDir.zip and returns its size in bytes. It returns -1
	 * above 30 MB (31,457,280 bytes) after a toast, and 0 after a toast when the directory is
	 * absent or after a stack trace when zipping throws.
	 */
	private long zipPhotosAndGetSize() {
		// zip 图片
		String photoFilePath = photoDir;
		File photoFile = new File(photoFilePath);
		if (photoFile.exists() && photoFile.isDirectory()) {
			// 目录存在
			try {
				ZipUtils.zipFiles(photoFile.listFiles(), photoFilePath + ".zip");
				File fileZip = new File(photoFilePath + ".zip");
				long size = fileZip.length();
				if (size > 30 * 1024 * 1024) {
					showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
					return -1;
				} else {
					return size;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			showToast("");
			return 0;
		}
	}

	public void submit() {
		// Any result of 0 or below, including an empty zip, stops here with no request sent.
		final long fileLength = zipPhotosAndGetSize();
		if (fileLength <= 0) {
			return;
		}
		showProgressDialog("提交中，请稍候...");
		// Passes the callback together with the zip path to handleResponse; onResponse hides the
		// progress dialog opened above.
		handleResponse(new ResponseCallback() {

			@Override
			public JSONObject createRequest() {

				try {
					// Any exception while building the parameters makes this return null; op_type
					// repeats the value getOpType returns.
					RequestParams params = new RequestParams();
					params.put("task_id", "");
					params.put("", nameEdit.getText().toString().trim());
					params.put("", ((IdentityItem) identityTypeSpinner.getSelectedItem()).code.toString());
					params.put("", idNumberEdit.getText().toString().trim());
					params.put("", oldLicenseEdit.getText().toString().trim());
					params.put("", oldModelEdit.getText().toString().trim());
					params.put("", vehicleTypeSpinner.getSelectedItem().toString());
					params.put("", reasonEdit.getText().toString().trim());
					params.put("", applyAreaSpinner.getSelectedItem().toString().trim());
					params.put("file_length", fileLength);
					params.put("op_type", 2007);
					return params;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public void onResponse(JSONObject response) {
				// createRequest is called again here only to log the rebuilt parameters.
				GZJJLog.log(GZJJLog.LOGINFO.I, "", "yanzhengma---->2007:"
						+ response + "   " + createRequest());
				hideProgressDialog();
				if (response != null) {
					// Result 0 means success: a dialog that can only be closed by its button then
					// closes this screen. Any other result shows the server's msg.
					if (response.optInt("result") == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ZhuXiaoYueKaoUI.this);
						builder.setTitle("");
						builder.setMessage("当前注销约考成功，请到查询界面查看");
						builder.setPositiveButton("", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						Dialog dialog = builder.create();
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						showToast(response.optString("msg"));
					}
				} else {
					// A null response shows a fallback message instead.
					showToast(getMessageOrDefault(""));
				}
			}

			@Override
			public int getOpType() {
				return 2007;
			}

			@Override
			public String getTag() {
				return ZhuXiaoYueKaoUI.this.getClass().getSimpleName();
			}
		}, photoDir + ".zip");
	}
}
