/*
 * Collects a name, an 18-character licence number, a 12-character archive number and a date, plus
 * photos from the camera or a picker, then zips the photos and queues them for upload together
 * with those fields. Each photo is saved as zpN.jpg in a folder named after the trimmed,
 * upper-cased licence number. photoPaths mirrors these files and keeps an add-button placeholder
 * at index 0, which refreshPhotoGrid draws as the first cell. On submit, input is validated and
 * the user may be asked to confirm, then uploadPhotos builds the zip and waitForUpload polls for
 * it every 3 seconds before submitRecord hands it to requestHelper. The plate number and plate
 * type arrive as intent extras and are passed on unchanged.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.EmptyResultListener;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.IdCardUtils;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddSyrActivity extends BaseActivity {
	
	/**
	 * Read again at every validation, upload and file-naming step, so the current licence text
	 * decides which photo folder and zip name are used.
	 */
	private TextView nameText, licenseText, archiveText;
	private Button dateButton, submitButton;
	/**
	 * Date shown by the picker; month is zero-based as Calendar and DatePicker use it, so it is
	 * only shifted by one when formatted.
	 */
	private int year, month, day;
	
	private TableLayout photoTable;
	
	private ProgressDialog progressDialog;

	/**
	 * Copied from the intent extras "hphm" and "hpzl" in onCreate and forwarded as-is to
	 * submitRecord.
	 */
	private String plateNumber, plateType;
	
	/**
	 * Index 0 holds the "addBmp" placeholder for the add button and the rest are saved photo
	 * files, so the real photo count is size() - 1.
	 */
	private ArrayList<String> photoPaths;
	
	// 检测上传状态及文件大小
	private Handler handler;
	/**
	 * Number of polling rounds waitForUpload has used; reset to zero before each upload attempt.
	 */
	private int retryCount = 0;
	/**
	 * With 2, the zip is checked at most twice, about 3 s and 6 s after the upload starts, and the
	 * error toast appears at about 9 s if it never shows up.
	 */
	private int maxRetries = 2;
	/**
	 * Set by checkUploadFile once the zip exists, and cleared again at the start of uploadPhotos.
	 */
	private boolean uploadDone = false;
	/**
	 * Byte size of the zip, captured when it is found and sent as file_length.
	 */
	private long uploadedLength = 0;
	
	// 临时照片路径
	private String tempPhotoPath = AppDataManager.getInstance().getSdCardPath() + "/lorlario/photo/temp.jpg";
	
	// ActivityResult
	private final int resultUnknown = -2;
	/**
	 * Equals Activity.RESULT_OK, so this case handles successful camera, picker and preview
	 * results.
	 */
	private final int resultOk = -1;
	
	// Popup
	PhotoPopupWindow photoPopup;
	
	// 缩略图宽高
	private int thumbWidth = ServerConfig.getInstance().getScreenWidth() / 5;
	/**
	 * Thumbnails are square, each one fifth of the screen width, so a row of four leaves room for
	 * padding.
	 */
	private int thumbHeight = thumbWidth;
	
	/**
	 * Applied to every thumbnail; the right padding is zero, so the left padding alone separates
	 * cells.
	 */
	private int paddingLeft=10, paddingTop=10, paddingRight=0, paddingBottom=10;

	/**
	 * The view fields, the date and photoPaths are set up here before any listener can fire,
	 * because the date dialog, validation and grid all read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_syr);
		
		bindHeadViews();

		headTitleView.setText("添加绑定驾驶证");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		handler = new Handler();
		// Request Helper,上传之用
		requestHelper = new HttpRequestTask();
		// Progress
		progressDialog = new ProgressDialog(this);
		
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddSyrActivity.this.finish();
			}
		});
		
		nameText = (TextView) findViewById(R.id.add_syr_xmText);
		licenseText = (TextView) findViewById(R.id.add_syr_jszhText);
		archiveText = (TextView) findViewById(R.id.add_syr_dabhText);
		// Starts the picker at today's date; the button text stays unchanged until the user picks
		// a date, which validateInput relies on.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		dateButton = (Button) findViewById(R.id.add_syr_cclzrqText);
		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens at the last stored date, because dateSetListener writes the chosen values
				// back into these fields.
				new DatePickerDialog(AddSyrActivity.this, dateSetListener, year, month, day).show();
			}
		});
		
		// Extras must be present; getExtras() returning null would throw here and the activity
		// would not start.
		Bundle extras=getIntent().getExtras();
		plateNumber=extras.getString("hphm");
		plateType=extras.getString("hpzl");
		
		// An empty list makes refreshPhotoGrid insert the placeholder, so the grid first shows
		// only the add button.
		photoPaths = new ArrayList<String>();
		photoTable = (TableLayout) findViewById(R.id.table01);
		refreshPhotoGrid();
		
		submitButton = (Button) findViewById(R.id.button2);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked first. Because index 0 is the placeholder, size below 3 means
				// fewer than two real photos: placeholder plus one photo is size 2 and is
				// rejected.
				if(validateInput() == false)
					return;
				// Validate Photos
				if(photoPaths.size() < 3){
					Toast.makeText(AddSyrActivity.this, "请上传最少2张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Any network type other than 1 asks for confirmation first. Both branches reset
				// retryCount before uploadPhotos so polling starts fresh.
				if(ServerConfig.getInstance().getNetworkType()!=1){
					new AlertDialog.Builder(AddSyrActivity.this).setTitle("网络提醒").setMessage("当前没有连接WIFI，您确定使用流量上传图片吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// retry check
							retryCount = 0;
							// Upload photos
							uploadPhotos();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancelling only closes the dialog; no upload starts and no state
						// changes.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}else{
					// retry check
					retryCount = 0;
					// Upload photos
					uploadPhotos();
				}
			}
		});
	}
	
	/**
	 * Toggles the first note and hides the other three; with its siblings, this leaves at most one
	 * note visible after any tap.
	 */
	public void newClickOne(View v) {
		if (findViewById(R.id.new_zhuyi_one_text).getVisibility() == View.VISIBLE) {
			findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);;
		} else {
			findViewById(R.id.new_zhuyi_one_text).setVisibility(View.VISIBLE);;
		}
		findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);
		findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);
		findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);
	}
	
	/**
	 * Same pattern as newClickOne, toggling the second note.
	 */
	public void newClickTwo(View v) {
		findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);;
		if (findViewById(R.id.new_zhuyi_two_text).getVisibility() == View.VISIBLE) {
			findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);;
		} else {
			findViewById(R.id.new_zhuyi_two_text).setVisibility(View.VISIBLE);;
		}
		findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);
		findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);
	}
	
	/**
	 * Same pattern as newClickOne, toggling the third note.
	 */
	public void newClickThree(View v) {
		findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);;
		findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);
		if (findViewById(R.id.new_zhuyi_three_text).getVisibility() == View.VISIBLE) {
			findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);;
		} else {
			findViewById(R.id.new_zhuyi_three_text).setVisibility(View.VISIBLE);;
		}
		
		findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);
	}
	
	/**
	 * Same pattern as newClickOne, toggling the fourth note.
	 */
	public void newClickFour(View v) {
		findViewById(R.id.new_zhuyi_one_text).setVisibility(View.GONE);;
		findViewById(R.id.new_zhuyi_two_text).setVisibility(View.GONE);
		findViewById(R.id.new_zhuyi_three_text).setVisibility(View.GONE);
		if (findViewById(R.id.new_zhuyi_four_text).getVisibility() == View.VISIBLE) {
			findViewById(R.id.new_zhuyi_four_text).setVisibility(View.GONE);;
		} else {
			findViewById(R.id.new_zhuyi_four_text).setVisibility(View.VISIBLE);;
		}
		
	}
	
	/**
	 * Saves the picked date into the activity fields, so the next dialog reopens at it and the
	 * button shows it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			AddSyrActivity.this.year = year;
			AddSyrActivity.this.month = monthOfYear;
			AddSyrActivity.this.day = dayOfMonth;
			updateDateButton();
		}

		private void updateDateButton() {
			// Adds one to the zero-based month and zero-pads month and day; month index 2 and day
			// 5 give "-03-05", which keeps the text at the 10 characters validateInput checks for.
			String month = "" + (AddSyrActivity.this.month + 1);
			String day = "" + AddSyrActivity.this.day;
			if(month.length() == 1)
				month = "0" + month;
			if(day.length() == 1)
				day = "0" + day;
			
			dateButton.setText(AddSyrActivity.this.year + "-" + month + "-" + day);
		}
	};
	
	/**
	 * Shows the progress dialog, zips the licence folder into upload/<licence>.zip, then starts
	 * polling; the dialog is closed by the polling failure path, a thrown exception, or
	 * initDataHook.
	 */
	private void uploadPhotos(){
		uploadDone = false;
		progressDialog.setTitle("提交数据");
		progressDialog.setMessage("正在提交，请稍候....");
		progressDialog.show();
		
		try {
			String path = AppDataManager.getInstance().getSdCardPath() + "/lorlario/photo/" + licenseText.getText().toString().trim().toUpperCase();
			// Takes every file currently in the folder, not just the entries in photoPaths.
			File[] files = (new File(path)).listFiles();
			// A zip failure is only logged; polling still runs and, with no zip file present, ends
			// with the error toast.
			try {
				ZipUtils.zipFiles(files, AppDataManager.getInstance().getSdCardPath() + "/lorlario/upload/" + licenseText.getText().toString().trim().toUpperCase() + ".zip");
			} catch(Exception e){
				e.printStackTrace();
			}
			waitForUpload();
		} catch(Exception e){
			progressDialog.dismiss();
			e.printStackTrace();
		}
	}
	
	/**
	 * Each run happens 3000 ms after it is posted. While the zip is not found and retries remain,
	 * it checks the file and posts the next run. Trace: run 1 (retry 0) checks and sets retry to
	 * 1; run 2 submits if the zip was found, otherwise checks again and sets retry to 2; run 3
	 * either submits or gives up.
	 */
	private void waitForUpload(){
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// A successful check only sets the flag; submission happens on the following run,
				// so the earliest submit is about 6 s after the start.
				if(uploadDone == false){
					if(retryCount < maxRetries){
						checkUploadFile();
						waitForUpload();
						retryCount += 1;
					}else{
						// Removes any pending copy of this runnable so no further polling happens
						// after giving up.
						handler.removeCallbacks(this);
						progressDialog.dismiss();
						Toast.makeText(AddSyrActivity.this, "出现错误，请稍候重试", Toast.LENGTH_SHORT).show();
					}
				}else{
					// submit record
					submitRecord(plateNumber,plateType,nameText.getText().toString().trim(),licenseText.getText().toString().trim().toUpperCase(),archiveText.getText().toString().trim(),dateButton.getText().toString(), uploadedLength);
					// Stops the loop after submitting, so the record is not sent twice.
					handler.removeCallbacks(this);
				}
			}
		}, 3000);
	}
	
	/**
	 * Only checks that the zip exists and records its size; it does not read or verify the
	 * contents.
	 */
	private void checkUploadFile(){
		String filename = AppDataManager.getInstance().getSdCardPath() + "/lorlario/upload/" + licenseText.getText().toString().trim().toUpperCase() + ".zip";
		File file = new File(filename);
		if(file.exists()){
			uploadDone = true;
			uploadedLength = file.length();
		}
	}
	
	/**
	 * Sends the form fields and the zip size as a query string with request type 2001 and task
	 * "uploadzp". The zip path is rebuilt from the current licence text, so it matches the name
	 * uploadPhotos used.
	 */
	private void submitRecord(String hphm,String hpzl,String jsrxm, String jsrjszh,String jsrdabh,String jsrcclzrq,long file_length){
		try {
			RequestParams params = new RequestParams();
			params.put("optype", 2001);
			params.put("ctype", 1);
			params.put("cver", VersionManager.getInstance().getCurrentVersion());
			params.put("taskid", "uploadzp");
			params.put("hphm", hphm);
			params.put("hpzl", hpzl);
			params.put("xm", jsrxm);
			params.put("jszh", jsrjszh.toUpperCase());
			params.put("dabh", jsrdabh);
			params.put("cclzrq", jsrcclzrq);
			params.put("file_length", file_length);
			String queryString = params.toString();
			
			String fileName = AppDataManager.getInstance().getSdCardPath() + "/lorlario/upload/" + licenseText.getText().toString().trim().toUpperCase() + ".zip";
			
			// The callback is set before queueing so the request's result reaches
			// emptyResultListener.
			requestHelper.setCallback(emptyResultListener);
			requestHelper.queueUploadWithType(2001, queryString, fileName, "uploadzp");
		} catch(Exception e){
			// Only errors thrown while building or queueing end up here; later upload errors are
			// handled through the callback.
			Toast.makeText(AddSyrActivity.this, "上传失败，请稍候重试", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Checks run in a fixed order and the first failure shows its own toast and returns false, so
	 * only one message appears per attempt.
	 */
	private boolean validateInput() {
		String xm = nameText.getText().toString().trim();
		String jszh = licenseText.getText().toString().trim().toUpperCase();
		String dabh = archiveText.getText().toString().trim();
		String cclzrq = dateButton.getText().toString().trim();
		if (xm.length() < 1) {
			Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String regEx = "^[\\u4e00-\\u9fa5]*$";
		Matcher matcher = Pattern.compile(regEx).matcher(xm);
		if (matcher.find() == false) {
			Toast.makeText(this, "姓名只能是中文", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (jszh.length() != 18) {
			Toast.makeText(this, "请输入18位驾驶证号", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The length check comes first, so IdCardUtils only ever sees 18-character upper-cased
		// input.
		if (IdCardUtils.isValidIdCard(jszh) == false) {
			Toast.makeText(this, "驾驶证号不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
	
		if (dabh.length() != 12) {
			Toast.makeText(this, "请输入12位档案编号", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// The first two characters must be exactly "52"; any other prefix shows the province
		// rejection toast.
		if (dabh.subSequence(0, 2).equals("52") == false) {
			Toast.makeText(this, "外省驾驶证不能提交绑定", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Only a date formatted by updateDateButton, such as yyyy-MM-dd, has length 10, so this
		// detects that no date was picked.
		if (cclzrq.length() != 10) {
			Toast.makeText(this, "请选择初次领证日期", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
    /**
     * The outer switch looks at resultCode and the inner one at requestCode. Any exception in the
     * handling is swallowed and the grid is redrawn from the current photoPaths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
	        ContentResolver resolver = getContentResolver();
	        switch (resultCode) {
	        case resultUnknown:
	            break;
	        case resultOk:
	            switch(requestCode){
	            // Picker result: Matisse.obtainResult supplies the chosen URIs and only the first
	            // one is used.
	            case 2:
	            	Uri originalUri = null;
	        		List<Uri> selected = Matisse.obtainResult(data);
	        		if(selected == null)
	        			return;
	        		originalUri = selected.get(0);
	            	if(originalUri != null){
	            		// The rotation is read from the original URI before scaling, and then
	            		// applied to the scaled copy, so the saved JPEG is upright.
	            		int degree = BitmapUtil.getRotationDegree(this, originalUri);
	            		
		                Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
		                Bitmap temp = BitmapUtil.scaleBitmap(photo);
		                Bitmap rotated = BitmapUtil.rotateBitmap(temp, degree);
		                
		    			// create sub-folder
		    			AppDataManager.getInstance().createPhotoDir(licenseText.getText().toString().trim().toUpperCase());
		    			// Named after the current list size; with the placeholder plus two photos
		    			// (size 3), the next file is zp3.jpg, and the first real photo becomes
		    			// zp1.jpg.
		    			String filename = AppDataManager.getInstance().getSdCardPath() + "/lorlario/photo/" + licenseText.getText().toString().trim().toUpperCase() + "/zp" + photoPaths.size() + ".jpg";
						FileOutputStream fos = null;
		        		try {
		        			fos = new FileOutputStream(filename);
		        			rotated.compress(Bitmap.CompressFormat.JPEG, 100,	fos);
		        		} catch (FileNotFoundException e) {
		        			e.printStackTrace();
		        		} finally {
		        			// Flushing and closing come before recycling, because compress has
		        			// already written the bytes; all three bitmaps are released after each
		        			// save.
		        			try {
		        				fos.flush();
		        				fos.close();
		        				if(photo != null){
		        					photo.recycle();
		        				}
		        				if(temp != null){
		        					temp.recycle();
		        				}
		        				if(rotated != null){
		        					rotated.recycle();
		        				}
		        			} catch (IOException e) {
		        				e.printStackTrace();
		        			}
		        		}
		                
		        		// add to upload queue
		        		photoPaths.add(filename);
		        		
		        		// Redraws the grid so the new thumbnail appears right away.
		        		refreshPhotoGrid();
		        	}
	            	break;
	            // Camera result: the capture intent wrote the full image to tempPhotoPath, which
	            // is loaded, scaled and saved under the next zpN.jpg name.
	            case 1:
	            	if (resultCode == RESULT_OK) {
	                	Bitmap temp = BitmapUtil.loadBitmap(tempPhotoPath);
						if (temp != null) {
							// create sub-folder
							AppDataManager.getInstance().createPhotoDir(licenseText.getText().toString().trim().toUpperCase());
							String filename = AppDataManager.getInstance().getSdCardPath() + "/lorlario/photo/" + licenseText.getText().toString().trim().toUpperCase() + "/zp" + photoPaths.size() + ".jpg";
							

							Bitmap size = BitmapUtil.scaleBitmap(temp);
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(filename);
								size.compress(Bitmap.CompressFormat.JPEG, 100,	fos);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								try {
									fos.flush();
									fos.close();
									if(temp != null){
										temp.recycle();
									}
									if(size != null){
										size.recycle();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
			                
			        		// add to upload queue
			        		photoPaths.add(filename);
			        		
			        		refreshPhotoGrid();
						}
					}
	            	break;
	            // Preview result: the returned list replaces photoPaths and holds no placeholder,
	            // so one is put back at index 0 to keep the grid layout intact.
	            case 3:
	            	photoPaths = (ArrayList<String>) data.getSerializableExtra("list");
	            	photoPaths.add(0, "addBmp");
	            	refreshPhotoGrid();
	            	break;
	            }
	        	break;
	        }
    	} catch(Exception e){
    		// Restores a consistent grid after any failure above, such as a null intent or a
    		// missing "list" extra.
    		refreshPhotoGrid();
    	}
    }
    
    /**
     * Touches that no child view consumes hide the soft keyboard. It returns false when nothing
     * has focus, and otherwise returns whether the keyboard was hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(getCurrentFocus() == null)
    		return false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);
    }
    
	/**
	 * The click is routed by view tag: "add0" is the add button, and every other tag opens the
	 * preview.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String id = v.getTag().toString();
			switch (id) {
				case "add0":
					// The licence number must be valid before adding a photo, because it names the
					// folder the photo is saved in.
					if(validateInput() == false)
						return;
					// The placeholder counts toward size, so 8 entries means 7 real photos, which
					// matches the toast.
					if(photoPaths.size() >= 8){
						Toast.makeText(AddSyrActivity.this, "对不起，最多只允许添加7张图片。", Toast.LENGTH_SHORT).show();
						return;
					}
					// 实例化弹出窗口
					photoPopup = new PhotoPopupWindow(AddSyrActivity.this, popupClickListener);
					// 显示窗口
					photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				default:
					// The preview always opens at index 0 whichever thumbnail was tapped; the
					// placeholder is removed from the copy so only real files are passed.
					Intent intent = new Intent(AddSyrActivity.this, CommonPicSlidingPriviewUI.class);
					Bundle bundle=new Bundle();
					ArrayList<String> previewPaths = new ArrayList<String>(photoPaths);
					previewPaths.remove(0);
					bundle.putInt("currentIndex", 0);
					bundle.putSerializable("thumb_filepaths", previewPaths);
					intent.putExtras(bundle);
					// Request code 3 makes the returned list arrive in onActivityResult's case 3.
					startActivityForResult(intent, 3);
					break;
			}
		}
	};
    
	// 为弹出窗口实现监听类
	private View.OnClickListener popupClickListener = new View.OnClickListener() {

		// Handles the two popup buttons; the popup is dismissed first, whichever button was
		// pressed.
		@Override
		public void onClick(View v) {
			photoPopup.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// The licence folder is created before the camera starts; the capture itself
					// goes to tempPhotoPath and is copied into the folder in onActivityResult case
					// 1.
					AppDataManager.getInstance().createPhotoDir(licenseText.getText().toString().trim().toUpperCase());
					getImageByCamera.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(tempPhotoPath)));
					// Request code 1 is handled by onActivityResult case 1.
					startActivityForResult(getImageByCamera, 1);
					break;
				case R.id.btn_pick_photo:
					CommonUtils.openImagePicker(AddSyrActivity.this, tempPhotoPath);
					break;
				default:
					break;
			}
		}

	};
	
	// 刷新图片列表
	private void refreshPhotoGrid() {
		// Rebuilds the whole grid: up to four entries go in one row, and more entries are split
		// into a row of indices 0-3 and a second row of the rest. Eight entries give two full rows
		// of four.
		if(photoPaths == null || photoPaths.size() == 0)
			photoPaths.add("addBmp");
		
		try {
			// Clearing first stops each refresh from adding rows on top of the old ones.
			photoTable.removeAllViews();
			
			if(photoPaths.size() <= 4){
				TableRow row = new TableRow(this);
				for (int i = 0; i < photoPaths.size(); i++) {
					ImageView image = new ImageView(this);
					// Cell 0 is drawn as the add button from a drawable; every other cell decodes
					// its file at thumbnail size.
					if(i == 0){
						image.setClickable(true);
						image.setBackgroundResource(R.drawable.bg_btn_add_zp);
					}else{
						image.setImageBitmap(BitmapUtil.decodeSampled(photoPaths
								.get(i), thumbWidth, thumbHeight));
					}
					// Tags "add0" to "add3" drive addClickListener, where only "add0" opens the
					// photo popup.
					image.setTag("add" + i);
					image.setScaleType(ImageView.ScaleType.CENTER);
					image.setOnClickListener(addClickListener);
					row.addView(image);
					// The layout params are read after addView, because the row supplies them when
					// the view is added.
					ViewGroup.LayoutParams lp=image.getLayoutParams();
				    lp.width = thumbWidth;
				    lp.height = thumbHeight;
				    image.setLayoutParams(lp);
				    image.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				photoTable.addView(row,new TableLayout.LayoutParams(
			            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				TableRow row = new TableRow(this);
				for (int i = 0; i < 4; i++) {
					ImageView image = new ImageView(this);
					if(i == 0){
						image.setClickable(true);
						image.setBackgroundResource(R.drawable.bg_btn_add_zp);
					}else{
						image.setImageBitmap(BitmapUtil.decodeSampled(photoPaths
								.get(i), thumbWidth, thumbHeight));
					}
					image.setTag("add" + i);
					image.setScaleType(ImageView.ScaleType.CENTER);
					image.setOnClickListener(addClickListener);
					row.addView(image);
					ViewGroup.LayoutParams lp=image.getLayoutParams();
				    lp.width = thumbWidth;
				    lp.height = thumbHeight;
				    image.setLayoutParams(lp);
				    image.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				photoTable.addView(row,new TableLayout.LayoutParams(
			            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				// Second-row cells always show photos, so no placeholder styling is applied.
				row = new TableRow(this);
				for (int i = 0; i < photoPaths.size() - 4; i++) {
					ImageView image = new ImageView(this);
					image.setImageBitmap(BitmapUtil.decodeSampled(photoPaths
							.get(i + 4), thumbWidth, thumbHeight));
					// Concatenation gives, for example, "add04" for the first cell in this row,
					// which never equals "add0", so these taps always open the preview.
					image.setTag("add" + i + "" + 4);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setOnClickListener(addClickListener);
					row.addView(image);
					ViewGroup.LayoutParams lp=image.getLayoutParams();
				    lp.width = thumbWidth;
				    lp.height = thumbHeight;
				    image.setLayoutParams(lp);
				    image.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				photoTable.addView(row,new TableLayout.LayoutParams(
			            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} catch(Exception e){}

	}
	
	/**
	 * Set as the request callback in submitRecord; it overrides no methods, so its behaviour comes
	 * entirely from EmptyResultListener.
	 */
	private EmptyResultListener emptyResultListener = new EmptyResultListener(){};
	
	/**
	 * Closes the progress dialog left open by a successful upload path when this hook runs.
	 */
	@Override
	public void initDataHook() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
