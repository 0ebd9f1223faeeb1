/*
 * Activity for re-uploading damage photos for one record and then filing insurance reports for it.
 * launch passes the record id, two phone numbers, a type and a duty value, and onCreate reads them
 * back. In the photo view, each accepted photo goes camera, then crop, then watermark, and is
 * recorded in mediaJsonMap and imagePaths. On confirmation, uploadPayInfo zips the per-session
 * temp folder and sends it with op 2008. On success the screen swaps to the report view, whose
 * callback drives uploadBaoan (op 1095). tempDir, fileName and fileType are shared state set by
 * showPhotoMenu and read by onActivityResult and the upload code.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.QuickFile;
import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;
import cn.org.lorlario.lorlario.view.QuickNewView12;
import cn.org.lorlario.lorlario.view.QuickNewView_8;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickBuZhengjianUI extends BaseActivity {

	@Override
	public void initDataHook() {
		
	}
	
	private PhotoPopupWindow photoPopup;
	
	/**
	 * Shown first; its callback routes photo slots, the "sure" action and the upload confirmation.
	 */
	private QuickNewView_8 photoView;
	/**
	 * Built in onCreate but only added to contentLayout after a successful photo upload.
	 */
	private QuickNewView12 reportView;
	
	private LinearLayout contentLayout;
	
	/**
	 * Intent extra "type", default 0; sent unchanged as "type" in the photo upload.
	 */
	private int type;
	/**
	 * Intent extra "zeren", default -1 when absent; passed to reportView.setResponsibilityType.
	 */
	private int duty;
	private String phone1;
	private String phone2;
	/**
	 * Record id sent as "id" in both requests.
	 */
	private String recordId;
	
	/**
	 * Stays empty until the first showPhotoMenu call, which uses it to give tempDir a unique
	 * suffix once per activity instance.
	 */
	private String timeStamp;
	
	/**
	 * Keyed by photo file name, so retaking a slot replaces its entry instead of adding a second
	 * one.
	 */
	private HashMap<String, JSONObject> mediaJsonMap = new HashMap<String, JSONObject>();
	/**
	 * Name and type of the slot currently being photographed; onActivityResult reads them after
	 * the camera chain returns.
	 */
	private String fileName;
	private int fileType;
	private String tempDir;
	/**
	 * Paths for the preview screen; each accepted photo appends one entry, even for a slot already
	 * filled.
	 */
	private ArrayList<String> imagePaths;
	
	private List<QuickFile> quickFiles;
	
	public QuickBuZhengjianUI() {
		// Runs before onCreate, so the app directories exist before any temp path is built.
		AppDataManager.getInstance().createAppDirs();
		tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp/";
		imagePaths = new ArrayList<String>();
		quickFiles = new ArrayList<QuickFile>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_buchuan_info_ui);
		bindHeadViews();
		
		// These extra keys must match the ones written in launch.
		phone1 = getIntent().getStringExtra("dianhua1");
		phone2 = getIntent().getStringExtra("dianhua2");
		recordId = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		duty = getIntent().getIntExtra("zeren", -1);
		
		headTitleView.setText("补传定损照片");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		
		contentLayout = (LinearLayout) findViewById(R.id.quick_buchuan_info_content);
		
		
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * 相片选择界面
		 */
		photoView = new QuickNewView_8(this).setCallback(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... args) {
				// Photo slots carry "zp" in their name. If quickFiles has entries, only the entry
				// matching both name and type decides. Status -1 reopens the menu, while 0 and 1
				// show a toast. When there are entries but none match, nothing happens. args[1]
				// must be numeric, or Integer.valueOf throws.
				if (args[0].contains("zp")) {
					if (quickFiles != null && quickFiles.size() > 0) {
						for (QuickFile quickFile : quickFiles) {
							if (quickFile.fileName.equals(args[0]) && quickFile.fileStype == Integer.valueOf(args[1])) {
								if (quickFile.fileStatus == -1) {
									showPhotoMenu(args[0], args[1]);
								} else {
									if (quickFile.fileStatus == 0) {
										showToast("审核中，请稍等");
									} else if (quickFile.fileStatus == 1) {
										showToast("审核通过，无需修改");
									}
								}
							}
						}
					} else {
						showPhotoMenu(args[0], args[1]);
					}
				} else if (args[0].equals("sure")) {
					if (CaseData.callback != null) {
						CaseData.callback.onRefresh();
					}
					finish();
				} else {
					// Any other action asks for confirmation, and only the positive button starts
					// the zip-and-upload.
					AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuZhengjianUI.this);
					builder.setTitle("提示");
					builder.setMessage("请确保照片真实性，提供虚假信息后果自负");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							uploadPayInfo();
						}
					});
					
					builder.create().show();
				}
			}
		});
		
		/**
		 * 报案信息填写界面
		 */
		reportView = new QuickNewView12(QuickBuZhengjianUI.this, new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... args) {
				// "1" files with empty report numbers, "2" passes the two numbers from args[1] and
				// args[2], and "3" just closes.
				if (args[0].equals("1")) {
					uploadBaoan("", "");
				} else if (args[0].equals("2")) {
					uploadBaoan(args[1], args[2]);
				} else if (args[0].equals("3")) {
					finish();
				}
			}
		});
		
		reportView.setResponsibilityType(duty);
		

		contentLayout.addView(photoView);
		
		// At this point tempDir is still the base temp folder without a timestamp, so leftovers
		// from earlier sessions are removed.
		cleanTempFiles();
	}
	
	/**
	 * Deletes the zip beside tempDir and then the folder itself. Its effect depends on whether
	 * showPhotoMenu has already appended the timestamp.
	 */
	private void cleanTempFiles() {
		String zipPath = tempDir;
		File file = new File(zipPath + ".zip");
		if (file.exists()) {
			file.delete();
		}
		AppDataManager.deleteRecursive(zipPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanTempFiles();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Chain step one: request 8 with result 1 means the camera wrote tempDir/fileName. That
		// file is cropped in place under request 9.
		GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "fuck this fuck---is : " + requestCode + "   result : " + resultCode + "  data : " + data);
		if (requestCode == 8 && resultCode == 1) {
			String path = tempDir + "/" + fileName;
			CropUi.startCrop(this, path, path, 9);
		} else if (requestCode == 9 && resultCode == 4) {
			WaterPhotoActivity.start(QuickBuZhengjianUI.this, 0, tempDir + "/" + fileName);
		} else if (requestCode == 7 && resultCode == 7) {
			if (photoView.setPhoto(fileName, tempDir + "/" + fileName)) {
				try {
					JSONObject fileObject = new JSONObject();
					fileObject.put("fileName", fileName);
					fileObject.put("fileType", fileType);
					mediaJsonMap.put(fileName, fileObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				imagePaths.add(tempDir + "/" + fileName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called only from the photo view callback. It saves the slot so onActivityResult knows which
	 * file is returning.
	 */
	private void showPhotoMenu(String filename, String fileStype) {
		fileName = filename;
		fileType = Integer.valueOf(fileStype);
		
		// Example: with timestamp 1234, tempDir becomes ".../lorlario/temp/1234". The zip later
		// lands at ".../lorlario/temp/1234.zip". If mkdirs fails, the method returns without
		// showing the menu.
		if (TextUtils.isEmpty(timeStamp)) {
			timeStamp = System.currentTimeMillis() + "";
			tempDir = tempDir + timeStamp;
			
			File parent = new File(tempDir);
			if (!parent.exists()) {
				if (!parent.mkdirs()) {
					return;
				}
			}
		}
		
		photoPopup = new PhotoPopupWindow(QuickBuZhengjianUI.this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
				
				switch (v.getId()) {
				case R.id.btn_take_photo:
					// Request code 8 starts the camera, crop and watermark chain handled in
					// onActivityResult.
					FinalCameraUi.start(QuickBuZhengjianUI.this, tempDir + "/" + fileName, 8);
					break;
				case R.id.yulan_photo:
					// The preview opens only when at least one photo was accepted; otherwise a
					// toast appears.
					if (imagePaths != null && imagePaths.size() > 0) {
						Intent intent = new Intent(QuickBuZhengjianUI.this, TouchImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("list", imagePaths);
						bundle.putBoolean("gone_visible", true);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(QuickBuZhengjianUI.this, "当前没有任何图片", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				
			}
		}, true);
		// The values match View.GONE (8) and View.VISIBLE (0).
		photoPopup.setButtonsVisibility(8, 0, 8, 0);
		photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示位置。--底部
	}
	
	/**
	 * 压缩相片
	 * 
	 * @return 压缩文件大小
	 */
	private long zipTempFiles() {
		// Returns 0 when the folder is missing, zipping throws, or no zip file results.
		long fileLength = 0;
		
		File file = new File(tempDir);
		if (file.exists() && file.isDirectory()) {
			try {
				// The zip sits beside the folder rather than inside it, so listFiles does not
				// include it.
				File zipFile = new File(tempDir + ".zip");
				
				File[] array = file.listFiles();
				
				ZipUtils.zipFiles(array, tempDir + ".zip");
				
				if (zipFile.exists()) {
					fileLength = zipFile.length();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fileLength;
	}
	
	/**
	 * Both numbers are empty strings for action "1". recordId identifies the case.
	 */
	private void uploadBaoan(final String bxbah1, final String bxbah2) {
		showLoading("信息上传中，请稍候...");
		
		ResponseCallback task = new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				
				try {
					RequestParams requestParams = new RequestParams();
					requestParams.put("op_type", 1095);
					requestParams.put("task_id", "send_baoxian_to_gongsi");
					
					requestParams.put("bxbah1", bxbah1);
					requestParams.put("bxbah2", bxbah2);
					requestParams.put("id", recordId);
					
					json = requestParams;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, falls back to the base request built by ResponseCallback.
					json = super.createRequest();
				}
				
				return json;
			}

			@Override
			public String getTag() {
				return QuickBuZhengjianUI.this.getClass().getSimpleName();
			}

			@Override
			public int getOpType() {
				return 1095;
			}

			@Override
			public void onResponse(JSONObject json) {
				QuickBuZhengjianUI.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						QuickBuZhengjianUI.this.hideLoading();
					}
				});
				
				// Proceeds only on result 0 with a first data object; otherwise a toast shows the
				// default error via getMessageOrDefault. An empty or missing detail array shows
				// nothing beyond hiding the loader.
				if (json != null && json.optInt("result") == 0 && json.optJSONArray("data") != null
						&& json.optJSONArray("data").optJSONObject(0) != null) {
					JSONObject jsonResult = json.optJSONArray("data").optJSONObject(0);
					String msg = jsonResult.optString("msg");
					String url = jsonResult.optString("sgrdsurl");
					
					JSONArray array = jsonResult.optJSONArray("detail");
					
					if (array != null && array.length() > 0) {
						String jiaBaoan = "";
						String yiBaoan = "";
						
						String jiaStr = "";
						String yiStr = "";
						
						int jiaResult = 1;
						int yiResult = 1;
						
						// Type 1 and type 2 entries are the two parties. A negative code marks
						// that party failed with its msg. Codes 0 to 2 supply its report number,
						// and code 2 also supplies a notice. Any other code or type is ignored.
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.optJSONObject(i);
							
							if (temp != null) {
								if (temp.optInt("type") == 1) { // 甲方
									if (temp.optInt("code") < 0) {
										jiaResult = 0;
										jiaStr = temp.optString("msg");
									} else if (temp.optInt("code") == 0) {
										jiaBaoan = temp.optString("bxbah");
									} else if (temp.optInt("code") == 1) {
										jiaBaoan = temp.optString("bxbah");
									} else if (temp.optInt("code") == 2) {
										jiaBaoan = temp.optString("bxbah");
										jiaStr = temp.optString("msg");
									}
								} else if (temp.optInt("type") == 2) { // 乙方
									if (temp.optInt("code") < 0) {
										yiResult = 0;
										yiStr = temp.optString("msg");
									} else if (temp.optInt("code") == 0) {
										yiBaoan = temp.optString("bxbah");
									} else if (temp.optInt("code") == 1) {
										yiBaoan = temp.optString("bxbah");
									} else if (temp.optInt("code") == 2) {
										yiBaoan = temp.optString("bxbah");
										yiStr = temp.optString("msg");
									}
								}
							}
						}
						
						// A party-one failure is reported before any party-two failure, and either
						// one stops the success path.
						if (jiaResult == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuZhengjianUI.this);
							builder.setTitle("提示")
							.setMessage("甲方：" + jiaStr + ",请选择结束流程或者重新报案。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.create().show();
						} else if (yiResult == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuZhengjianUI.this);
							builder.setTitle("提示")
							.setMessage("乙方：" + yiStr + ",请选择结束流程或者重新报案。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.create().show();
						} else {
							// Example: detail [{type 1, code 2, bxbah "A", msg "m"}, {type 2, code
							// 0, bxbah "B"}] shows toast "m", sets numbers "A" and "B", then shows
							// the result dialog.
							if (!TextUtils.isEmpty(jiaStr)) {
								Toast.makeText(QuickBuZhengjianUI.this, jiaStr, Toast.LENGTH_SHORT).show();
							}
							
							if (!TextUtils.isEmpty(yiStr)) {
								Toast.makeText(QuickBuZhengjianUI.this, yiStr, Toast.LENGTH_SHORT).show();
							}
							
							reportView.setBaoanHao(jiaBaoan, yiBaoan);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuZhengjianUI.this);
							builder.setTitle("提示")
							.setMessage(TextUtils.isEmpty(url) ? msg : "报案成功，请点击确认预览已生成报案号的自行协商认定书。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									
									if (!TextUtils.isEmpty(url)) {
										WebViewActivity.startForResult(QuickBuZhengjianUI.this, url, false, 0);
										QuickBuZhengjianUI.this.finish();
									}
								}
							});
							
							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(true);
							dialog.show();
						}
					}
				} else {
					String error = "信息上传失败，请稍后重试";
					QuickBuZhengjianUI.this.showToast(getMessageOrDefault(error));
				}
			}
		};
		handleResponse(task);
	}
	
	/**
	 * 压缩、并上传文件
	 */
	private void uploadPayInfo() {
		showLoading("信息上传中，请稍候...");
		
		// Zipping runs here, synchronously, before the request is built, so file_length describes
		// the zip that is handed over at the end.
		final long fileLength = zipTempFiles();
		ResponseCallback task = new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				
				try {
					RequestParams requestParams = new RequestParams();
					requestParams.put("op_type", 2008);
					requestParams.put("task_id", "upload_new_quick_pay");
					
					// dsrJson holds two objects, first phone1 and then phone2.
					JSONArray jsons = new JSONArray();
					JSONObject src = new JSONObject();
					src.put("lxdh", phone1);
					jsons.put(src);
					
					JSONObject dest = new JSONObject();
					dest.put("lxdh", phone2);
					jsons.put(dest);
					
					requestParams.put("dsrJson", jsons);
					
					requestParams.put("lxdh", phone1);
					requestParams.put("file_length", fileLength);
					
					JSONArray array = new JSONArray();
					// HashMap iteration gives one object per slot in no fixed order.
					Iterator iterator = mediaJsonMap.entrySet().iterator();
					while(iterator.hasNext()){
					    Map.Entry entry=(Map.Entry)iterator.next();
					    JSONObject fileObject =(JSONObject)entry.getValue();
					    array.put(fileObject);
					}
					
					requestParams.put("mediaJson", array);
					requestParams.put("type", type);
					requestParams.put("id", recordId);
					
					json = requestParams;
				} catch (Exception e) {
					e.printStackTrace();
					json = super.createRequest();
				}
				
				return json;
			}

			@Override
			public String getTag() {
				return QuickBuZhengjianUI.this.getClass().getSimpleName();
			}

			@Override
			public int getOpType() {
				return 2008;
			}

			@Override
			public void onResponse(JSONObject json) {
				QuickBuZhengjianUI.this.hideLoading();
				if (json != null) {
					// Result 0 confirms with a non-dismissible-on-touch dialog. Its OK button
					// switches to the report view and clears the recorded photos and temp files.
					if (json.optInt("result") == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuZhengjianUI.this);
						builder.setTitle("提示")
						.setMessage("您的定损照片补传成功，点击确定保险报案")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								
								contentLayout.removeAllViews();
								contentLayout.addView(reportView);
								
								QuickBuZhengjianUI.this.headTitleView.setText("保险报案");
								
								if (CaseData.callback != null) {
									CaseData.callback.onRefresh();
								}
								
								mediaJsonMap.clear();
								cleanTempFiles();
							}
						});
						
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);
						dialog.show();
					} else {
						// A non-zero result shows the server msg when present, otherwise the
						// default text.
						String error = "定损照片上传失败，请稍后重试";
						if (json != null && !TextUtils.isEmpty(json.optString("msg"))) {
							error = json.optString("msg");
						}
						
						QuickBuZhengjianUI.this.showToast(error);
					}
				} else {
					String error = "定损照片上传失败，请稍后重试";
					if (json != null && !TextUtils.isEmpty(json.optString("msg"))) {
						error = json.optString("msg");
					}
					QuickBuZhengjianUI.this.showToast(error);
				}
			}
		};
		// The zip path must match where zipTempFiles wrote it.
		handleResponse(task, tempDir + ".zip");
	}

	/**
	 * Writes the extras onCreate reads. duty is stored under "zeren" and the phones under
	 * "dianhua1" and "dianhua2".
	 */
	public static void launch(Context context, String phone1, String phone2,
			String recordId, int type, int duty) {
		Intent intent = new Intent(context, QuickBuZhengjianUI.class);
		intent.putExtra("id", recordId);
		intent.putExtra("type", type);
		intent.putExtra("dianhua1", phone1);
		intent.putExtra("dianhua2", phone2);
		intent.putExtra("zeren", duty);
		context.startActivity(intent);
	}
}
