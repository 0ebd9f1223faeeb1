/*
 * Runs a full-screen camera screen that shows a live preview, refocuses after the phone moves or
 * on touch, switches between back and front cameras, cycles the flash, and saves one JPEG to a
 * path given by the caller. Callers launch it with start or startWithOptions, and onCreate then
 * wires the views, the surface, the listeners, the accelerometer and the camera callbacks.
 * PreviewSurfaceCallback opens a camera when the surface exists and starts the preview when the
 * surface changes. Camera opening and preview start run on worker threads, which reach the views
 * through messageHandler. The capture goes to PictureSaveTask, which writes the file with an EXIF
 * rotation taken from the sensor and sets result 1 with extras, 100 on save failure, 101 when no
 * camera opens, or 0 on cancel.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorlario.third.client.BitmapUtil;
import cn.lorlario.third.client.DisplayUtil;
import cn.org.lorlario.lorlario.view.CropMask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 自定义相机界面
 */
public class FinalCameraUi extends BaseActivity implements Camera.PreviewCallback {

    public static void start(final Activity activity, final String savePath, final int requestCode)
    {
        // Opens the default (back) camera first, so switching and the flash button stay available.
        startWithOptions(activity, savePath, requestCode, false);
    }

    public static void startWithOptions(final Activity activity,
                                final String savePath, final int requestCode, final boolean openFrontCameraFirst)
    {
        // savePath is stored under both the save key and the preview-output key, so
        // hasPreviewOutput is true whenever savePath is non-empty, and the back camera then
        // registers the preview-frame callback.
        Intent intent = new Intent(activity, FinalCameraUi.class);
        intent.putExtra("save_path", savePath);
        intent.putExtra("open_before", openFrontCameraFirst);
        intent.putExtra("EXTRA_KEY_LAST_PREVIEW_FRAME_OUTPUT", savePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initDataHook()
    {

    }

    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback previewSurfaceCallback;

    private RelativeLayout autoFocusLayout;
    private ImageView autoFocusImage;
    private ImageView takePictureButton;
    private ImageButton cancelButton;
    private ImageButton switchCameraButton;
    private ImageButton flashButton;
    private SurfaceView surfaceView;
    private SoftReference<Bitmap> maskBitmapRef;

    private String savePath;  // 图片保存路径
    private String previewOutputPath;
    private RelativeLayout container;

    private SensorManager sensorManager;
    private Sensor accelerometer;  // 加速感应器
    private SensorEventListener sensorListener;
    private byte[] lastFrame;   // 最后一帧
    private boolean openBefore;

    // === Camera ===
    private Camera.AutoFocusCallback autoFocusCallback;
    private Camera.PictureCallback pictureCallback;
    private Runnable restartPreviewRunnable;

    // === Message Code ===
    private final int MSG_FOCUS_START = 0;
    private final int MSG_CAMERA_RELEASED = 1;
    private final int MSG_FLASH_VISIBILITY = 2;
    private final int MSG_SWITCH_VISIBILITY = 3;
    private final int MSG_AUTO_FOCUS = 4;
    private final int MSG_SWITCH_ENABLED = 5; //  相机转换可用状态
    /**
     * The Handler is built in a field initializer, so it binds to the thread that creates the
     * activity, the main thread; worker threads post here to change button visibility, enabled
     * state and autofocus.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FinalCameraUi.this.onMessage(msg);
        }
    };

    /**
     * Stays 1 below API 9, which keeps the switch listener unregistered in setListeners.
     */
    private int cameraCount = 1;
    /**
     * 0 is set by openCamera (default camera), 1 only after a front-facing camera is configured;
     * it picks the target on switch and the orientation fix when saving.
     */
    private int currentCameraId = 0;

    private Camera camera;

    private final String[] flashModes = new String[]{Parameters.FLASH_MODE_AUTO,
            Parameters.FLASH_MODE_ON, Parameters.FLASH_MODE_OFF};
    /**
     * Index into flashModes, cycled 0 → 1 → 2 → 0 by the flash button; it persists across camera
     * reopen because openCamera reapplies it.
     */
    private int flashModeIndex = 0;
    private Rect focusRect = new Rect();
    /**
     * Set on the first focus-key press and cleared on key up, so a held key asks for focus only
     * once.
     */
    private boolean volumeKeyDown = false;
    /**
     * Set when the shutter is pressed mid-focus; autoFocusCallback reads it to take the deferred
     * picture once focus succeeds.
     */
    private boolean takePictureWhenFocused = false;
    /**
     * True from a successful autoFocus call until its callback, or until stopCamera; while true,
     * new focus requests and immediate captures are held back.
     */
    private boolean focusing = false;
    private boolean autoFocusSupported = true;

    /**
     * Read by finish(): while a camera is opening it is false and finish calls are ignored, not
     * queued.
     */
    private boolean canFinish = true;
    /**
     * Cleared at capture time so lastFrame keeps the last preview frame before the shot; restored
     * if takePicture throws.
     */
    private boolean acceptPreviewFrames = true;

    /**
     * Saves the captured JPEG off the main thread and ends the activity: onPostExecute sets result
     * 1, while cancel(true) inside doInBackground makes AsyncTask call onCancelled instead, which
     * sets result 100.
     */
    private class PictureSaveTask extends AsyncTask<byte[], Void, Integer> {

        @Override
        protected Integer doInBackground(byte[]... params) {
            return savePicture(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishWithResult(result);
        }

        protected Integer savePicture(byte[]... byteArrays) {
            // Front camera with 90 or 270 is turned by 180 so the mirrored sensor gets the right
            // EXIF value: 90 becomes 270 and 270 becomes (270+180)%360 = 90, while 0 and 180 pass
            // through unchanged.
            int origin = orientation;

            // 计算方向.
            int result = (currentCameraId == 1) && (origin == 90 || origin == 270) ? (origin + 180) % 360
                    : origin;

            File saveFile = new File(savePath);
            boolean deleteSaveFile = false;

            try {
                // An unmounted storage is turned into an exception so it takes the same
                // delete-and-cancel path as a failed write.
                if (!DisplayUtil.isExternalStorageMounted()) {
                    throw new Exception("SDCard not mount!");
                }

                // === 保存图片 ===
                writePictureFile(saveFile, byteArrays[0], result);
                // Only element 0, the JPEG, is written; the array's reference to it is then
                // dropped.
                byteArrays[0] = null;

            } catch (Exception e) {
                deleteSaveFile = true;
                e.printStackTrace();
            }

            // A partial file is removed on failure so the caller never finds a half-written
            // picture at savePath.
            if (deleteSaveFile) {
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                // Makes AsyncTask skip onPostExecute and call onCancelled, so a failed save
                // reports 100 and never result 1.
                this.cancel(true);
            }

            // The returned value is the corrected orientation, which finishWithResult hands back
            // under "orientation".
            return result;
        }

        private void writePictureFile(File file, byte[] jpegData, int orientation)
                throws FileNotFoundException, IOException, Exception {
            // The JPEG must be fully written and closed before setExifRotation reopens the same
            // path to add the rotation tag.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jpegData);
            fos.close();

            DisplayUtil.setExifRotation(file.getPath(), orientation);
        }

        @Override
        protected void onCancelled() {
            // 保存失败.
            FinalCameraUi.this.setResult(100, null);
            FinalCameraUi.this.finish();
        }

        /**
         * On success the caller gets result code 1 with "current_camera" (0 back, 1 front) and
         * "orientation"; if building that result throws, it falls back to 100 like a failed save.
         */
        protected void finishWithResult(Integer result) {
            try {
                Intent intent = new Intent();
                intent.putExtra("current_camera", currentCameraId);
                intent.putExtra("orientation", result);
                FinalCameraUi.this.setResult(1, intent);
                FinalCameraUi.this.finish();
            } catch (Exception e) {
                FinalCameraUi.this.setResult(100, null);
                FinalCameraUi.this.finish();
            }
        }

    }

    private int orientation = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: readIntent fills openBefore before bindViews and
        // PreviewSurfaceCallback read it, and bindViews sets cameraCount before setListeners
        // decides whether to attach the switch listener.
        super.onCreate(savedInstanceState);

        // 压制背景.
        getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
        setContentView(R.layout.camera_ui);

        readIntent(savedInstanceState);

        // 初始化相关变量.
        bindViews();
        // The surface callback is registered before the camera callbacks exist; this works only
        // because surfaceCreated runs after onCreate returns.
        setupSurface();
        setListeners();
        setupSensor();
        createCallbacks();
    }

    private void readIntent(Bundle savedInstanceState) {
        // Density is initialised here, before bindViews and the crop-mask layout call DisplayUtil
        // sizing helpers.
        DisplayUtil.initDensity(this);

        Intent intent = this.getIntent();

        savePath = getIntent().getStringExtra("save_path");
        openBefore = getIntent().getBooleanExtra("open_before", false);
        previewOutputPath = intent.getStringExtra("EXTRA_KEY_LAST_PREVIEW_FRAME_OUTPUT");
    }

    private void bindViews() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
        autoFocusImage = (ImageView) findViewById(R.id.camera_auto_focus_image);
        takePictureButton = (ImageView) findViewById(R.id.camera_btn_take_picture);
        autoFocusLayout = (RelativeLayout) findViewById(R.id.camera_auto_focus_layout);
        container = (RelativeLayout) findViewById(R.id.container);
        switchCameraButton = (ImageButton) findViewById(R.id.camera_btn_switch_camera);
        flashButton = (ImageButton) findViewById(R.id.camera_btn_flash_lamp);
        cancelButton = (ImageButton) findViewById(R.id.camera_btn_cancel);

        // Camera.getNumberOfCameras exists only from API 9, so older devices keep cameraCount at 1
        // and hide switching.
        if (Build.VERSION.SDK_INT >= 9) {
            cameraCount = Camera.getNumberOfCameras();
            switchCameraButton.setVisibility(cameraCount > 1 ? View.VISIBLE : View.GONE);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }

        // Whether switch Button is visible.
        switchCameraButton.setVisibility(openBefore ? View.GONE : View.VISIBLE);

        // Does nothing unless the intent carries a non-empty "EXTRA_KEY_MASK_IMAGE_PATH".
        setupCropMask(); // 裁剪遮罩.
    }

    private void setupCropMask() {
        final String maskImagePath = getIntent().getStringExtra("EXTRA_KEY_MASK_IMAGE_PATH");
        if (DisplayUtil.isEmpty(maskImagePath))
            return;

        ViewStub stub = (ViewStub) findViewById(R.id.camera_vs_crop_mask);
        final CropMask cropMask = (CropMask) stub.inflate();
        // The mask size depends on the inflated view's measured size, which is zero until the
        // first layout pass, so the work waits for a global layout callback.
        cropMask.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the mask is sized and its bitmap decoded only on the first
                // layout, not on every later one.
                cropMask.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int layoutWidth = cropMask.getWidth();
                int layoutHeight = cropMask.getHeight();
                int padding = DisplayUtil.dpToPx(0) * 2;
                if (layoutWidth > 0 && layoutHeight > 0) {
                    // 当蒙版层布局完成时, 动态配置内置掩膜窗口大小..

                    CropMask.MaskWindowSizeHelper helper = CropMask.getMaskWindowSizeHelper();
                    // The fitted window size from the helper sets the crop window and also the
                    // decode size for the windowed mask image.
                    helper.setWeight(2.0F, 2.0F);
                    helper.setTargetSize(layoutWidth, layoutHeight);
                    helper.fit(layoutWidth - padding, layoutHeight - padding);

                    int windowWidth = helper.getFittedWidth();
                    int windowHeight = helper.getFittedHeight();
                    cropMask.setWindowWidth(windowWidth);
                    cropMask.setWindowHeight(windowHeight);

                    // "EXTRA_KEY_MASK_USE_SOURCE" picks between a full-layout overlay in a
                    // separate ImageView and an image drawn only inside the crop window.
                    if (FinalCameraUi.this.getIntent().getBooleanExtra(
                            "EXTRA_KEY_MASK_USE_SOURCE", false)) {
                        // 全屏掩膜
                        ImageView mask = (ImageView) FinalCameraUi.this
                                .findViewById(R.id.camera_iv_img_mask);
                        loadMaskImage(mask, maskImagePath, layoutWidth, layoutHeight);
                    } else {
                        // 窗口模式掩膜
                        // 读取 图片掩膜.
                        loadMaskImage(cropMask, maskImagePath, windowWidth, windowHeight);
                    }

                }

            }
        });
    }

    /**
     * Decodes the mask file down to about the given size and shows it half transparent. For the
     * crop window it rotates by the EXIF degree minus 90, so EXIF 0 turns by -90 and EXIF 180 by
     * 90, and only 90 is left as is. The bitmap is kept in maskBitmapRef so onDestroy can recycle
     * it.
     */
    private final void loadMaskImage(View maskView, String maskFilePath, int expectWidth,
                                       int expectHeight) {
        try {
            Bitmap bit = BitmapUtil.decodeSampled(maskFilePath,
                    expectWidth, expectHeight);
            if (bit != null) {
                if (maskView instanceof CropMask) {
                    int degree = DisplayUtil.getExifRotation(maskFilePath);
                    Bitmap ret;
                    if (degree != 90) {
                        ret = BitmapUtil.rotateBitmap(bit, degree - 90);
                    } else {
                        // Don't rotate image.
                        ret = bit;
                    }
                    // 引用
                    maskBitmapRef = new SoftReference<Bitmap>(ret);

                    ((CropMask) maskView).setWindowImageDrawable(new BitmapDrawable(
                            getResources(), ret));
                    ((CropMask) maskView).setWindowImageAlpha(128);
                } else {
                    // 引用
                    maskBitmapRef = new SoftReference<Bitmap>(bit);

                    ImageView img = (ImageView) maskView;
                    img.setImageDrawable(new BitmapDrawable(getResources(), bit));
                    // 128 of 255 makes the overlay about half transparent so the preview stays
                    // visible through it.
                    img.setAlpha(128);
                    img.setVisibility(View.VISIBLE);
                }
            }
        } catch (Error e) {
            // Catching Error, such as running out of memory on a large mask, leaves the camera
            // usable without the overlay.
            e.printStackTrace();
        } // 捕获内存溢出
    }

    private void setupSurface() {
        surfaceHolder = surfaceView.getHolder();
        previewSurfaceCallback = new PreviewSurfaceCallback();
        surfaceHolder.addCallback(previewSurfaceCallback);
        // Push-buffer surfaces are needed for camera preview on old Android releases; newer
        // releases set this type on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the display on while the preview surface is shown.
        surfaceHolder.setKeepScreenOn(true);
    }

    private void setupSensor() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorListener = new SensorEventListener() {
            // Start at zero, so the first reading nearly always counts as movement and schedules a
            // focus.
            private float lastX = 0;
            private float lastY = 0;
            private float lastZ = 0;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[SensorManager.DATA_X];
                float y = event.values[SensorManager.DATA_Y];
                float z = event.values[SensorManager.DATA_Z];

                float deltaX = Math.abs(lastX - x);
                float deltaY = Math.abs(lastY - y);
                float deltaZ = Math.abs(lastZ - z);

                // 0.8f为敏感度, 值越小越敏感
                if ((deltaX > 0.8f || deltaY > 0.8f || deltaZ > 0.8F) && !focusing) {
                    // Each movement over 0.8 on any axis cancels and re-posts the focus message,
                    // so focus runs only after the device has been still for 1500 ms; a focus
                    // already in progress is left alone.
                    messageHandler.removeMessages(MSG_AUTO_FOCUS);
                    messageHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
                }

                // orientation is overwritten on every reading until takePicture unregisters the
                // listener, so the value saved is the one at the moment of capture.
                lastX = x;
                lastY = y;
                lastZ = z;

                // 获得方向.
                orientation = DisplayUtil.getRotationQuadrant(x, y);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // With no accelerometer nothing updates orientation, so it is fixed at 90.
        if (accelerometer == null) {
            orientation = 90;
        }
    }

    private void setListeners() {
        // The listener is attached only when more than one camera was counted, so with one camera
        // the button does nothing even if shown.
        if (cameraCount > 1) {
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until sendCameraReady posts MSG_SWITCH_ENABLED, which blocks a
                    // second switch while the first is still opening.
                    switchCameraButton.setEnabled(false);
                    // The current camera is released on the main thread before the worker opens
                    // the other one, since both cannot be held at once.
                    stopCamera();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentCameraId == 0) {
                                openFrontCamera(surfaceHolder);
                            } else {
                                openCamera(surfaceHolder);
                            }
                            startPreview();
                        }
                    }).start();
                }
            });
        }

        autoFocusLayout.setOnTouchListener(new TouchFocusListener());

        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycles auto → on → off by index into flashModes.
                flashModeIndex = (flashModeIndex + 1) % 3;
                setFlashMode(flashModeIndex);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 tells the caller the user cancelled with no picture.
                FinalCameraUi.this.setResult(0);
                FinalCameraUi.this.finish();
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinalCameraUi.this.takePicture();
            }
        });
    }

    /**
     * The focus callback moves the focus image back to centre and may fire a deferred capture; the
     * picture callback hands the JPEG to PictureSaveTask.
     */
    private void createCallbacks() {
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                autoFocusLayout.scrollTo(0, 0);

                focusing = false;
                // A failed focus does not take the picture, and takePictureWhenFocused stays set
                // for the next successful focus.
                if (success && takePictureWhenFocused) {
                    takePicture();
                }
            }

        };

        pictureCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                new PictureSaveTask().execute(data, lastFrame);
            }
        };
    }

    @Override
    protected void onResume() {

        // On first launch camera is still null here, so preview waits for the surface callbacks;
        // after a pause the camera is still open and only the preview is restarted.
        try {
            if (camera != null) {
                startPreview();
            }

            registerSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-enabled because takePicture disables it during a capture.
        takePictureButton.setEnabled(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Only the preview is stopped on pause; the camera itself is released by
            // surfaceDestroyed or onDestroy.
            if (camera != null) {
                camera.stopPreview();
            }

            unregisterSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Lets worker threads ask the main thread to change a view, using arg1 for the value (a View
     * visibility constant or a 0/1 flag).
     */
    private void postMessage(int msgCode, int arg1) {
        Message msg = messageHandler.obtainMessage();
        msg.what = msgCode;
        msg.arg1 = arg1;
        msg.sendToTarget();
    }

    public void onMessage(Message msg) {

        switch (msg.what) {
            case MSG_AUTO_FOCUS:
                requestAutoFocus();
                break;
            case MSG_SWITCH_VISIBILITY:
                switchCameraButton.setVisibility(msg.arg1);
                break;
            case MSG_FLASH_VISIBILITY:
                // Skips the call when the visibility is already the same, since openCamera posts
                // this on every open.
                if (flashButton.getVisibility() != msg.arg1) {
                    flashButton.setVisibility(msg.arg1);
                }
                break;
            case MSG_FOCUS_START:
                break;
            case MSG_CAMERA_RELEASED:
                break;
            case MSG_SWITCH_ENABLED:
                // arg1 of 1 enables the switch button, 0 disables it.
                switchCameraButton.setEnabled(msg.arg1 > 0);
            default:
                break;
        }

    }

    // 获取预览帧.
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Only a reference to the camera's buffer is kept; once capture begins, frames stop
        // replacing it.
        if (acceptPreviewFrames) {
            // 获取最后一帧缓存.
            lastFrame = data;
        }

    }

    /**
     * Opens the default camera, usually the back one, sets portrait display, shows the flash
     * button only when a flash mode is reported, and configures size and focus. On any failure it
     * releases the camera and finishes with result 101. canFinish is false during opening so other
     * finish calls are ignored, and true again for the failure path and afterwards.
     */
    private void openCamera(SurfaceHolder holder) {
        try {
            canFinish = false;
            camera = Camera.open();
            // The preview is turned 90 degrees because this screen is laid out in portrait.
            camera.setDisplayOrientation(90);
            currentCameraId = 0;
            Parameters params = camera.getParameters();
            boolean flashSupport = params.getFlashMode() != null;
            // Autofocus is assumed available whenever a focus-mode list is returned;
            // requestAutoFocus checks this flag.
            autoFocusSupported = null != params.getSupportedFocusModes();

            postMessage(MSG_FLASH_VISIBILITY, flashSupport ? View.VISIBLE : View.GONE);
            if (flashSupport) {
                // Reapplies the user's last flash choice to the new camera; setFlashMode returns
                // early if camera is null.
                setFlashMode(flashModeIndex);
            }

            configureCamera(camera);
            camera.setPreviewDisplay(holder);
            if (hasPreviewOutput()) {
                // Frames are collected only when a preview output path was passed in.
                camera.setPreviewCallback(this);
            }
        } catch (Throwable e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }

            setResult(101);
            // Set before finish because finish() does nothing while canFinish is false.
            canFinish = true;
            finish();

        } finally {
            canFinish = true;
        }

        sendCameraReady(true);
    }

    private final void sendCameraReady(boolean openSuccess) {
        // The message runs on the main thread, so the switch button is re-enabled even when the
        // camera was opened on a worker thread.
        messageHandler.obtainMessage(MSG_SWITCH_ENABLED, openSuccess ? 1 : 0, 0).sendToTarget(); // 发送切换按钮是否可用消息
    }

    /**
     * Looks for the first front-facing camera and opens it with autofocus off and no flash button.
     * It falls back to openCamera when the platform is older than Gingerbread, only one camera
     * exists, no front camera is found, or opening or configuring throws. In the last two cases
     * the switch button is also hidden.
     */
    private void openFrontCamera(SurfaceHolder holder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || cameraCount <= 1) {
            openCamera(holder);
            return;
        }
        postMessage(MSG_FLASH_VISIBILITY, View.GONE);
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                canFinish = false;
                try {
                    // Opening can throw when another app holds the camera; that case falls back to
                    // the default camera.
                    camera = Camera.open(i);
                } catch (Throwable e) {
                    // 前置摄像头被系统别的程序给占用了
                    openCamera(holder);
                    return;
                }

                try {
                    camera.setDisplayOrientation(90);
                    // The front camera is treated as having no autofocus, so requestAutoFocus does
                    // nothing while it is active.
                    autoFocusSupported = false;
                    configureCamera(camera);
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(this);
                    // Set only after every step succeeded, so a failure leaves currentCameraId as
                    // openCamera set it.
                    currentCameraId = 1;
                } catch (Throwable e) {
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    openCamera(holder);
                    postMessage(MSG_SWITCH_VISIBILITY, View.GONE);
                    return;
                }

                canFinish = true;
                sendCameraReady(true);
                return;
            }
        }

        postMessage(MSG_SWITCH_VISIBILITY, View.GONE);
        openCamera(holder);

    }

    private void configureCamera(Camera camera) {
        Parameters params = camera.getParameters();
        // All parameters are changed on one Parameters copy and applied with a single
        // setParameters call at the end.
        params.setPictureFormat(ImageFormat.JPEG);

        // 对焦模式.
        setFocusMode(params);

        // 依据屏幕比进行修正.
        Camera.Size previewSize = null;
        // Takes the first supported size whose width/64 equals height/35 in integer division, for
        // example 1280x720 gives 20 and 20. If none matches, the camera's default preview size
        // stays.
        for (Size s : params.getSupportedPreviewSizes()) {
            if (s.width / 64 == s.height / 35) {
                previewSize = s;
                params.setPreviewSize(previewSize.width, previewSize.height);
                break;
            }
        }

        setPictureSize(params);

        camera.setParameters(params);
    }

    // 修改照片分辨率, 取首尾中较大的尺寸.
    private void setPictureSize(Camera.Parameters params) {
        // Compares only the first and last supported sizes and keeps the wider one, because
        // devices differ in whether the list is sorted ascending or descending; an empty list
        // would throw.
        List<Camera.Size> picSizeList = params.getSupportedPictureSizes();
        Size s1 = picSizeList.get(0);
        Size s2 = picSizeList.get(picSizeList.size() - 1);
        Camera.Size ret = s1.width >= s2.width ? s1 : s2;
        params.setPictureSize(ret.width, ret.height);
    }

    private void setFocusMode(Camera.Parameters params) {
        // The chosen mode is tested against null only; the code then sets FOCUS_MODE_AUTO whenever
        // any of the three modes is listed.
        List<String> focusModes = params.getSupportedFocusModes();

        String focusMode = null;

        if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            focusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusMode = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
            focusMode = Parameters.FOCUS_MODE_AUTO;
        }

        if (focusMode != null) {
            params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        }
    }

    /**
     * Starts the preview on a new thread each time, waits 250 ms so the preview is running, then
     * requests focus. One Runnable is built once and reused, and it reads camera when it runs, so
     * a camera released in between is skipped.
     */
    private void startPreview() {
        if (restartPreviewRunnable == null) {
            restartPreviewRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (camera != null) {
                            camera.startPreview();
                            Thread.sleep(250);
                            requestAutoFocus();
                        }

                    } catch (Exception e) {
                        e.printStackTrace(); // 可能Camera为null
                    }
                }
            };
        }
        new Thread(restartPreviewRunnable).start();
    }

    private void stopCamera() {
        if (camera == null)
            return;

        // Stops frames and clears the callback before release, so onPreviewFrame is not called
        // with a camera that is gone.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
        messageHandler.sendEmptyMessage(MSG_CAMERA_RELEASED);

        // Cleared because the released camera will not call back, and otherwise focusing would
        // block every later focus and capture.
        focusing = false;
    }

    /**
     * If a focus is in progress, capture is deferred until autoFocusCallback sees success.
     * Otherwise frame caching stops, the camera takes the shot, and the UI is hidden and locked so
     * the shot cannot be taken twice. The sensor is stopped, which freezes orientation for
     * PictureSaveTask.
     */
    private void takePicture() {
        if (focusing) {
            takePictureWhenFocused = true;
            return;
        }
        takePictureWhenFocused = false;
        acceptPreviewFrames = false;

        if (camera != null) {

            try {
                // Only the JPEG callback is given; no shutter or raw callbacks are used.
                camera.takePicture(null, null, pictureCallback);
                container.setVisibility(View.INVISIBLE);
                takePictureButton.setEnabled(false);
                autoFocusLayout.setBackgroundColor(Color.BLACK);
                unregisterSensor();
            } catch (Exception e) {
                acceptPreviewFrames = true;
            }

        }
    }

    private void requestAutoFocus() {
        // Does nothing when autofocus is off (front camera), no camera is open, or a focus is in
        // progress. It is called both from the main thread through messages and from the preview
        // worker thread.
        if (autoFocusSupported && camera != null && !focusing) {
            try {
                camera.autoFocus(autoFocusCallback);
                // Set only after autoFocus returns without throwing; if it throws, focusing stays
                // false so the next request can try again.
                focusing = true;
                messageHandler.sendEmptyMessage(MSG_FOCUS_START);
            } catch (Exception e) {
            }
        }
    }

    private void setFlashMode(int flashModeIndex) {
        if (camera == null)
            return;

        Parameters params = camera.getParameters();
        // The index must be 0 to 2 to match flashModes; callers keep it in that range with the %3
        // cycle.
        params.setFlashMode(flashModes[flashModeIndex]);
        camera.setParameters(params);
        // Auto and on share one button background; only off uses the closed background.
        if (flashModeIndex == 0) {
            flashButton.setBackgroundResource(R.drawable.light_camra_selector);
        } else if (flashModeIndex == 1) {
            flashButton.setBackgroundResource(R.drawable.light_camra_selector);
        } else {
            flashButton.setBackgroundResource(R.drawable.light_camera_selector_close);
        }
    }

    private final boolean hasPreviewOutput() {
        return !DisplayUtil.isEmpty(previewOutputPath);
    }

    /**
     * Shrinks the surface's visible rectangle by half the focus image's size on each side, so a
     * focus image centred anywhere inside stays fully visible. For example, 1080x1920 with a
     * 200x200 image gives (100, 100, 980, 1820).
     */
    private void updateFocusRect() {
        surfaceView.getLocalVisibleRect(focusRect);

        int halfWidth = autoFocusImage.getWidth() / 2;
        int halfHeight = autoFocusImage.getHeight() / 2;
        focusRect.left += halfWidth;
        focusRect.right -= halfWidth;
        focusRect.top += halfHeight;
        focusRect.bottom -= halfHeight;

    }

    private void registerSensor() {
        // Both checks let the methods run when no accelerometer exists, and unregister is safe to
        // call after takePicture already did it.
        if (sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterSensor() {
        if (sensorManager != null && accelerometer != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The focus key (camera half-press) asks for focus once per press; repeats while held fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            if (!volumeKeyDown) {
                volumeKeyDown = true;

                if (!focusing) {
                    requestAutoFocus();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Repeat count 0 means only the first down event of a press captures, so holding the
            // key does not fire again.
            if (event.getRepeatCount() == 0) {
                takePicture();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Clears the held flag so the next half-press can ask for focus again.
        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            volumeKeyDown = false;
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Calls made while a camera is opening are dropped, so cancel or a failed save during that
        // window leaves the activity open.
        if (canFinish) {
            super.finish();
        }
    }

    /**
     * Moves the focus image to where the finger lifts by scrolling the layout, then asks for
     * focus; autoFocusCallback scrolls it back to centre.
     */
    private class TouchFocusListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event, including ACTION_DOWN, is what makes the view
            // receive the later ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_UP && !focusing) {
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();

                int horizontalZone = DisplayUtil.compareHorizontal(focusRect, eventX);
                int verticalZone = DisplayUtil.compareVertical(focusRect, eventY);

                int centerX = focusRect.centerX();
                int centerY = focusRect.centerY();

                // scrollTo with positive values shifts content left or up, so the offset is centre
                // minus touch. For example, centre 540 and touch 300 give 240, placing the centred
                // image at 300.
                int deltaX = centerX - eventX;
                int deltaY = centerY - eventY;

                int halfImgW = autoFocusImage.getWidth() / 2;
                int halfImgH = autoFocusImage.getHeight() / 2;

                // A touch outside focusRect on one side is clamped: the image centre goes to
                // halfImgW from the near edge, or the same distance from centre on the far side,
                // so the image never leaves the view.
                if (horizontalZone == -1) {
                    deltaX = centerX - halfImgW;
                } else if (horizontalZone == 1) {
                    deltaX = -(centerX - halfImgW);
                }

                if (verticalZone == -1) {
                    deltaY = centerY - halfImgH;
                } else if (verticalZone == 1) {
                    deltaY = -(centerY - halfImgH);
                }

                v.scrollTo(deltaX, deltaY);
                requestAutoFocus();
            }

            return true;
        }

    }

    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Undoes the INVISIBLE that takePicture sets, in case the surface is recreated.
            container.setVisibility(View.VISIBLE);
            // openBefore comes from "open_before", the front-camera-first flag set by
            // startWithOptions.
            if (openBefore) {
                openFrontCamera(holder);
            } else {
                openCamera(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The focus bounds are recomputed from the new surface size before the preview
            // restarts.
            updateFocusRect();
            startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here lets other apps use the camera while this screen is in the
            // background; onResume skips startPreview until surfaceCreated opens it again.
            stopCamera();
        }
    }

    @Override
    protected void onDestroy() {
        // 置空内存资源.
        stopCamera();

        // Only a soft reference was kept, so the bitmap may already be cleared; it is recycled
        // only if still present.
        if (maskBitmapRef != null) {
            Bitmap bit = maskBitmapRef.get();
            if (bit != null) {
                bit.recycle();
            }
        }

        lastFrame = null;
        super.onDestroy();
        // Asks for collection after the mask bitmap and the last frame buffer are released.
        System.gc();
    }
}
