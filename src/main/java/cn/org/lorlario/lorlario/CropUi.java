/*
 * Crops one image file into another. One of the startCrop overloads packs the two paths and a flag
 * into the launch intent. initViews reads them back, checks them and sets up the PhotoTailor.
 * bindListeners waits for the first layout pass to size a square crop window and load an optional
 * mask. The OK button then saves through CropResultListener, which sets the result and closes the
 * screen. onDestroy recycles the tailor's bitmap and the mask bitmap, if the soft reference still
 * holds it.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cn.lorlario.third.client.BitmapUtil;
import cn.lorlario.third.client.DisplayUtil;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.view.CropMask;
import cn.org.lorlario.lorlario.view.PhotoTailor;

import java.lang.ref.SoftReference;

public class CropUi extends BaseActivity {

	private ImageButton okButton;
	private ImageButton cancelButton;
	private ViewGroup cropContainer;
	private PhotoTailor cropTailor;
	private View hintView;

	private CheckBox useOldCheckBox;
	private boolean useOldPicture;

	private Dialog progressDialog;
	private SoftReference<Bitmap> maskBitmap;


	/**
	 * The caller gets the outcome in onActivityResult under requestCode. The result code is 4 on a
	 * successful save, -100 on a failed save and RESULT_CANCELED when the cancel button is
	 * pressed.
	 */
	public static void startCrop(Activity act, String sourcePath, String outputPath, int requestCode, boolean useOldPic) {
		Intent starter = new Intent(act, CropUi.class);
		starter.putExtra("this_form_new_path", sourcePath);
		starter.putExtra("user_old_pic", useOldPic);
		starter.putExtra("EXTRA_KEY_ORIGINAL_IMAGE_PATH", outputPath);
		act.startActivityForResult(starter, requestCode);
	}

	/**
	 * Passes useOldPic as true, so the "use old picture" checkbox is shown.
	 */
	public static void startCrop(Activity act, String sourcePath, String outputPath, int requestCode) {
		startCrop(act, sourcePath, outputPath, requestCode, true);
	}

	public static void startCrop(Activity act, String sourcePath, String outputPath) {
		// Uses request code 4.
		startCrop(act, sourcePath, outputPath, 4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_ui);

		// initViews assigns every view field that bindListeners and its listeners later read, so
		// it must run first.
		initViews();
		bindListeners();
	}
	private void initViews() {
		cropContainer = (ViewGroup) findViewById(R.id.crop_photo_tailor_container);
		cropTailor = (PhotoTailor) findViewById(R.id.crop_photo_tailor);
		okButton = (ImageButton) findViewById(R.id.crop_btn_ok);
		cancelButton = (ImageButton) findViewById(R.id.crop_btn_cancel);
		useOldCheckBox = (CheckBox) findViewById(R.id.crop_use_old_picture);

		// 初始化各个属性
		Intent intent = getIntent();
		// startCrop never sets EXTRA_KEY_TOUCHABLE, EXTRA_KEY_SHOW_HINT or
		// EXTRA_KEY_MASK_IMAGE_PATH. With those launchers, touch is therefore on, no hint is shown
		// and no mask is loaded.
		cropTailor.setTouchable(
			intent.getBooleanExtra("EXTRA_KEY_TOUCHABLE", true));

		// 设置图片
		String pathFrom = intent.getStringExtra("this_form_new_path");
		String pathTo = intent.getStringExtra("EXTRA_KEY_ORIGINAL_IMAGE_PATH");
		useOldPicture = intent.getBooleanExtra("user_old_pic", true);

		// Both paths are required. If either is null or empty, a toast is shown and the screen
		// finishes before any image loads. No result is set, so the caller sees Activity's default
		// RESULT_CANCELED.
		if(TextUtils.isEmpty(pathTo) || TextUtils.isEmpty(pathFrom)) {
			showToast("您的保存路径或者图片原始路径不正确");
			finish();
			return;
		}


		// This flag only decides whether the box is visible. The save uses the box's checked
		// state, read when OK is tapped.
		useOldCheckBox.setVisibility(useOldPicture ? View.VISIBLE : View.GONE);


		cropTailor.setPhotoFromPath(pathFrom);
		cropTailor.setOutput(pathTo);
		cropTailor.setCropCrossVisibility(View.VISIBLE);

		// 按参数决定是否显示帮助
		if(intent.getBooleanExtra("EXTRA_KEY_SHOW_HINT", false))
			showHintView();


	}

	private void showHintView() {
		// The hint is added over the crop area at MATCH_PARENT in both directions (-1, -1).
		// Because it is clickable, it takes the taps meant for the tailor, and one tap removes it.
		// Clearing hintView lets onKeyUp pass Back through normally again.
		hintView = getLayoutInflater().inflate(R.layout.crop_ui_hint, null);
		hintView.setClickable(true);
		hintView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cropContainer.removeView(v);
				hintView = null;
			}
		});
		cropContainer.addView(hintView, -1, -1);
	}

	/**
	 * 读取遮罩文件，并设置相关属性
	 * @param cropWidth
	 * @param cropHeight
	 */
	private void loadMaskImage(int cropWidth, int cropHeight) {
		// An empty mask path clears any mask. Otherwise the mask is decoded at roughly the crop
		// window size and shown at alpha 128 of 255, about half opacity. A soft reference is kept
		// so onDestroy can recycle the bitmap.
		String maskPath = getIntent().getStringExtra("EXTRA_KEY_MASK_IMAGE_PATH");
		if(DisplayUtil.isEmpty(maskPath)) {
			cropTailor.setCropMaskImageDrawable(null);
			return;
		}

		try {
			Bitmap bmp = BitmapUtil.decodeSampled(maskPath, cropWidth, cropHeight);
			maskBitmap = new SoftReference<Bitmap>(bmp);
			cropTailor.setCropMaskImageDrawable(new BitmapDrawable(getResources(),
				bmp));
			cropTailor.setCropMaskImageAlpha(128);
		} catch(Error e) {
			e.printStackTrace();
			cropTailor.setCropMaskImageDrawable(null);
		}
	}

	private void bindListeners() {

		// The final local copy lets the anonymous listeners below use the tailor.
		final PhotoTailor tailor = cropTailor;

		// 绑定布局改变监听器
		tailor.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				final private int offset = 50;

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so the crop size is computed only on the
					// first layout pass and later passes leave it alone.
					tailor.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

					// 获取大小
					int containerWidth = tailor.getWidth();
					int containerHeight = tailor.getHeight();

					// The offset is 50 dp converted to pixels, doubled, and taken off the height
					// available to the window. For example, if dpToPx(50) returns 150, 300 px are
					// reserved.
					int heightOffset = DisplayUtil.dpToPx(offset) * 2;

					// If the tailor is still zero-sized, nothing is set. The listener has already
					// been removed, so no later pass computes the size again.
					if(!(containerWidth > 0 && containerHeight > 0))
						return;


					// 设置了截图框的比例
					final CropMask.MaskWindowSizeHelper cropSizeHelper = CropMask
						.getMaskWindowSizeHelper();


					// 宽高比例为2：2
					cropSizeHelper.setWeight(2.0f, 2.0f);
					// Equal weights ask for a square window. The fitted size is read back after
					// fit is given the full width and the reduced height.
					cropSizeHelper.setTargetSize(containerWidth, containerHeight);
					cropSizeHelper.fit(containerWidth, containerHeight
						- heightOffset);
					int cropWidth = cropSizeHelper.getFittedWidth();
					int cropHeight = cropSizeHelper.getFittedHeight();

					tailor.setCropSize(cropWidth, cropHeight);

					// The mask loads only after the crop size is known, so it can be decoded at
					// that size.
					loadMaskImage(cropWidth, cropHeight);
				}
			});


		// 绑定保存监听器
		okButton.setOnClickListener(new View.OnClickListener() {

			// One listener instance serves every OK tap.
			private CropResultListener resultListener = new CropResultListener();

			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled and covers the screen until onSaved hides it.
				showProgress();
				tailor.saveCrop(resultListener, useOldCheckBox.isChecked());
			}
		});

		// 绑定取消按钮监听器
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private class CropResultListener implements PhotoTailor.SaveListener {

		public CropResultListener() {

		}

		@Override
		public void onSaved(PhotoTailor photoTailor, boolean result) {
			// A successful save returns 4 with no data intent, and a failed one returns -100. The
			// screen finishes either way.
			hideProgress();
			
			if(result)
				setResult(4, null);
			else
				setResult(-100);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The mask is recycled only if the soft reference has not already been cleared by the
		// garbage collector.
		cropTailor.recycleBitmap();
		if(maskBitmap != null) {
			Bitmap bmp = maskBitmap.get();
			if(bmp != null)
				bmp.recycle();
		}

		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes the hint overlay and consumes the key. Only when no hint is showing
		// does Back reach the default handling.
		if(hintView != null && keyCode == KeyEvent.KEYCODE_BACK) {
			cropContainer.removeView(hintView);
			hintView = null;
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	public void showProgress() {
		// The dialog is built once and reused. The layout params are read after setContentView has
		// attached the bar, so they exist to be resized to 35 dp square.
		if(progressDialog == null) {
			progressDialog = new Dialog(this, R.style.CustomProgressDialog);
			ProgressBar progressBar = new ProgressBar(this);
			progressBar.setIndeterminate(true);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_draw));
			progressDialog.setContentView(progressBar);
			ViewGroup.LayoutParams params = progressBar.getLayoutParams();
			params.width = params.height = CommonUtils.dpToPx(this, 35.0F);
			progressBar.setLayoutParams(params);
			progressDialog.setCancelable(false);
		}
		
		progressDialog.show();
	}

	public void hideProgress() {
		// Does nothing if the dialog was never created or is not showing.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void initDataHook() {

	}

}
