/*
 * Runs a camera scan screen and hands the decoded text back to the caller. start() packs the
 * is_limit, request_code and show_title extras, and onCreate reads them back. The camera opens in
 * one of two ways, chosen by the shared hasSurface flag: onResume opens it directly if the surface
 * already exists, and otherwise surfaceCreated opens it once the surface appears. handleDecode
 * checks each decoded Result; a rejected one sends restart_preview so scanning continues, and an
 * accepted one beeps, vibrates and finishes with setResult. onPause quits the handler and closes
 * the camera, so each resume builds a new handler.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorlario.third.client.zxing.CaptureActivityHandler;
import cn.lorlario.third.client.zxing.CameraManager;
import cn.lorlario.third.client.zxing.InactivityTimer;
import cn.lorlario.third.client.zxing.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * Opens the camera, scans a barcode or QR code and returns the decoded text
 * to the calling activity.
 * 
 * @see ViewfinderView
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	/**
	 * Created in initCamera only while null, and set back to null in onPause after quit().
	 * handleDecode uses it to restart the preview.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set true by surfaceCreated and false by surfaceDestroyed. onResume reads it to pick how the
	 * camera gets opened.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every onResume and passed unchanged to the CaptureActivityHandler
	 * constructor, as is characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * True only when the ringer is in normal mode. When false, no player is built and no beep
	 * plays.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private String resultText;
	private Button erweimaButton;
	private Button tiaoxingmaButton;
	private ProgressDialog progressDialog;
	private RadioGroup certTypeGroup;
	/**
	 * Taken from the is_limit extra. It shows the certificate type group and turns on the type and
	 * prefix checks in handleDecode.
	 */
	private boolean isLimit=false;
	/**
	 * Used as the result code in setResult, not only as the request code.
	 */
	private int requestCode;
	private String showTitle;
	private TextView tipTextView;
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		bindHeadViews();
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setText("扫一扫");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton
				.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Missing extras give false, 0 and null.
		isLimit = getIntent().getBooleanExtra("is_limit", false);
		requestCode=getIntent().getIntExtra("request_code", 0);
		showTitle=getIntent().getStringExtra("show_title");
		// Must run before initCamera and onPause call CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		erweimaButton = (Button) findViewById(R.id.btn_erweima_scan);
		tiaoxingmaButton = (Button) findViewById(R.id.btn_tiaoxingma_scan);
		certTypeGroup = (RadioGroup) findViewById(R.id.zhengjianleixing);
		tipTextView = (TextView) findViewById(R.id.tishiwenzi);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		if(!TextUtils.isEmpty(showTitle)){
			tipTextView.setText(showTitle);
		}
		// Outside limit mode the type group is hidden, so no type can be chosen and the result
		// type falls to 1.
		certTypeGroup.setVisibility(isLimit?View.VISIBLE:View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate modes both turn the beep off. initBeepSound then skips building the
		// player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		erweimaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewfinderView.setSaoMiaoType(ViewfinderView.SAOMIAO.ERWEIMA);
			}
		});
		tiaoxingmaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewfinderView.setSaoMiaoType(ViewfinderView.SAOMIAO.TIAOXINGMA);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		// Runs even when no handler was created, for example when opening the camera failed.
		CameraManager.get().closeCamera();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * 二维码解析回调函数
	 * 
	 * @param result
	 *            the {@link Result} decoded by zxing
	 * @param barcode
	 *            the {@link Bitmap} which is scanned by camera
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// getCheckedRadioButtonId gives -1 when nothing is checked, so "<= 0" means no type was
		// chosen. This check runs before the timer reset and the beep, so a rejected scan gives no
		// feedback beyond the toast.
		if(isLimit&&certTypeGroup.getCheckedRadioButtonId()<=0){
			showToast("请选择证件类型");
			handler.sendEmptyMessage(R.id.restart_preview);
			return;
		}
		// 重新计时
		inactivityTimer.resetTimer();
		// 选择是否震动或者响铃
		playBeepAndVibrate();

		resultText = result.getText();

		if (TextUtils.isEmpty(resultText)) {
			showToast("扫描失败");
			handler.sendEmptyMessage(R.id.restart_preview);
		}else{
			if(isLimit){
				// Guards substring(0, 2), which would throw on text shorter than two characters.
				if(resultText.length()<2){
					showToast("不是合法的证件");
					handler.sendEmptyMessage(R.id.restart_preview);
					return;
				}
				String area = resultText.substring(0, 2);
				// For example, text starting "52..." passes, while "11..." is rejected and
				// scanning restarts.
				if (!area.equals("52")) {
					showToast("不是贵州的不能处理");
					handler.sendEmptyMessage(R.id.restart_preview);
					return;
				}
			}
			Intent intent=new Intent();
			intent.putExtra("tiaoxingma", resultText);
			// Gives 0 only when the xingzhizheng button is checked, and 1 for any other choice or
			// none.
			intent.putExtra("type", certTypeGroup.getCheckedRadioButtonId()==R.id.xingzhizheng?0:1);
			intent.putExtra("title", showTitle);
			setResult(requestCode, intent);
			finish();
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// On either failure it returns before a handler is built, so nothing is decoded until the
		// next resume retries.
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Prevents a second camera open if surfaceCreated fires again without a surfaceDestroyed
		// in between.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// If setDataSource or prepare throws IOException, mediaPlayer goes back to null, and
		// playBeepAndVibrate then plays no sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Length of the vibration, in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void initDataHook() {
		// Closes the progress dialog only if it exists and is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * requestCode is used both to start the activity and as the result code sent back on a
	 * successful scan.
	 */
	public static void start(Activity activity, boolean isLimit,
			int requestCode, String TIPS) {
		// Result code and request code are the same value, so the caller can match the returned
		// result by either.
		Intent intent=new Intent(activity,CaptureActivity.class);
		intent.putExtra("is_limit", isLimit);
		intent.putExtra("request_code", requestCode);
		intent.putExtra("show_title", TIPS);
		activity.startActivityForResult(intent, requestCode);
	}


}
