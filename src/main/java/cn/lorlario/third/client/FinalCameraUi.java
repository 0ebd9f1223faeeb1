package cn.lorlario.third.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

import cn.org.lorlario.lorlario.view.CropMask;

/**
 * Implements PreviewCallback so onPreviewFrame can keep the newest preview frame; openCamera
 * registers it only when hasLastFrameOutput is true, while openFrontCamera always registers it.
 */
public class FinalCameraUi extends Activity implements Camera.PreviewCallback {
    private SurfaceView surfaceView;
    private ImageView focusImage;
    private ImageView takePictureButton;
    private RelativeLayout focusLayout;
    private RelativeLayout container;

    private String savePath;

    private ImageButton switchCameraButton;

    private Camera.PictureCallback pictureCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorEventListener sensorListener;

    /**
     * Message codes matched against msg.what in handleUiMessage, so each needs a distinct value;
     * msgAutoFocus and msgReleaseCamera are sent but handled as no-ops.
     */
    private final int msgAutoFocus = 0;
    private final int msgReleaseCamera = 1;
    private final int msgFlashVisibility = 2;
    private final int msgSwitchVisibility = 3;
    private final int msgRefocus = 4;
    private final int msgSwitchEnabled = 5;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper;
     * worker threads that open cameras post view changes here instead of touching views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };
    /**
     * Stays 1 unless the platform is API 9 or newer; setupListeners attaches the switch handler
     * only when it is greater than 1.
     */
    private int cameraCount = 1;
    /**
     * 0 while the back camera is open and 1 for the front one; it picks the switch direction, the
     * EXIF rotation adjustment and the current_camera result extra.
     */
    private int currentCameraIndex = 0;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;

    /**
     * The order fixes what flashModeIndex means: 0 auto, 1 on, 2 off.
     */
    private final String[] flashModes = new String[] { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF };
    private int flashModeIndex = 0;
    private ImageButton flashButton;
    private ImageButton cancelButton;
    private boolean canControl;
    private Runnable previewRunnable;

    /**
     * Visible bounds of the preview, shrunk by half the focus image on each side; recomputed in
     * updateFocusRect and used to clamp tap-to-focus positions.
     */
    private Rect previewRect = new Rect();
    /**
     * Set on the first key-down of key 80 and cleared on its key-up, so holding the key asks for
     * focus only once.
     */
    private boolean menuKeyHeld = false;
    /**
     * Records a capture requested while focusing; the autofocus callback takes the picture once a
     * focus attempt succeeds.
     */
    private boolean takePictureWhenFocused = false;
    /**
     * True from a successful autoFocus call until its callback or releaseCamera; while set, new
     * focus requests are ignored and captures are deferred.
     */
    private boolean focusing = false;
    private boolean focusSupported = true;
    /**
     * False while a camera is being opened; finish() does nothing during that window.
     */
    private boolean cameraReady = true;

    /**
     * Cleared just before takePicture, so frameData keeps the last preview frame seen before the
     * shutter.
     */
    private boolean previewCaptureEnabled = true;
    /**
     * Rotation in degrees from the accelerometer quadrant; stays 90 when the device has no
     * accelerometer.
     */
    private int orientation = 0;

    /**
     * Holds the open_before extra: 1 starts with the front camera, anything else with the back
     * camera.
     */
    private int openBeforeMode;
    /**
     * Holds the decoded mask bitmap so onDestroy can recycle it if it has not been collected.
     */
    private SoftReference<Bitmap> bitmapRef;

    private String lastFrameOutputPath;

    /**
     * Latest preview buffer from onPreviewFrame; it is passed with the JPEG bytes to
     * PictureSaveTask and cleared in onDestroy.
     */
    private byte[] frameData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name through ResourceUtil rather than generated R constants.
        this.getWindow().setBackgroundDrawableResource(ResourceUtil.getResourceId(this, "color", "black"));
        this.setContentView(ResourceUtil.getResourceId(this, "layout", "camera_ui"));
        // Must run before bindViews, which reads canControl; bindViews in turn must precede
        // setupListeners, which needs cameraCount and the bound buttons.
        this.readIntentExtras(savedInstanceState);

        this.bindViews();
        this.setupSurface();
        this.setupListeners();
        this.setupSensor();
        this.setupCallbacks();
    }

    private void readIntentExtras(Bundle savedInstanceState) {
        // Runs before setupCropMask, which converts dp through DisplayUtil.dpToPx.
        DisplayUtil.initDensity(this);
        Intent intent = getIntent();

        this.savePath = getIntent().getStringExtra("save_path");
        // Missing extras fall back to 0 (back camera) and false (switch button hidden).
        this.openBeforeMode = getIntent().getIntExtra("open_before", 0);
        this.canControl = getIntent().getBooleanExtra("can_control", false);

        this.lastFrameOutputPath = intent.getStringExtra("EXTRA_KEY_LAST_PREVIEW_FRAME_OUTPUT");
    }

    private void bindViews() {
        this.surfaceView = (SurfaceView) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_surface_view"));
        this.focusImage = (ImageView) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_auto_focus_image"));
        this.takePictureButton = (ImageView) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_btn_take_picture"));
        this.focusLayout = (RelativeLayout) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_auto_focus_layout"));
        this.container = (RelativeLayout) this.findViewById(ResourceUtil.getResourceId(this, "id", "container"));
        this.switchCameraButton = (ImageButton) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_btn_switch_camera"));
        this.flashButton = (ImageButton) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_btn_flash_lamp"));
        this.cancelButton = (ImageButton) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_btn_cancel"));

        /* 判断前置摄像头是否存在 */
        if (Build.VERSION.SDK_INT >= 9) {
            // Camera.getNumberOfCameras exists only from API 9, hence the version check.
            this.cameraCount = Camera.getNumberOfCameras();
            switchCameraButton.setVisibility((this.cameraCount > 1) ? View.VISIBLE : View.GONE);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }

        // Replaces the count-based visibility set just above, so canControl alone decides whether
        // the button shows.
        switchCameraButton.setVisibility(!canControl ? View.GONE : View.VISIBLE);
        setupCropMask();
    }

    /**
     * Runs only when the mask image extra is non-empty; otherwise the ViewStub is never inflated
     * and no overlay appears.
     */
    private void setupCropMask() {
        final String maskImgPath = getIntent().getStringExtra("EXTRA_KEY_MASK_IMAGE_PATH");
        if (DisplayUtil.isEmpty(maskImgPath)) {
            return;
        }

        ViewStub viewStub = (ViewStub) this.findViewById(ResourceUtil.getResourceId(this, "id", "camera_vs_crop_mask"));
        final CropMask cropMask = (CropMask) viewStub.inflate();
        // The mask's size is unknown until layout, so sizing and decoding wait for the first
        // global layout pass.
        cropMask.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the bitmap is decoded a single time, not on every later
                // layout.
                cropMask.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int maskWidth = cropMask.getWidth();
                int maskHeight = cropMask.getHeight();

                // A 0 dp margin makes both window margins 0, so the window is fitted to the full
                // mask size.
                int margin = DisplayUtil.dpToPx(0);
                int windowMarginWidth = margin * 2;
                int windowMarginHeight = margin * 2;

                if (maskWidth > 0 && maskHeight > 0) {
                    CropMask.MaskWindowSizeHelper mMaskWindowSizeHelper;
                    mMaskWindowSizeHelper = CropMask.getMaskWindowSizeHelper();
                    mMaskWindowSizeHelper.setWeight(2.0F, 2.0F);

                    mMaskWindowSizeHelper.setTargetSize(maskWidth, maskHeight);
                    mMaskWindowSizeHelper.fit(maskWidth - windowMarginWidth, maskHeight - windowMarginHeight);

                    int windowWidth = mMaskWindowSizeHelper.getFittedWidth();
                    int windowHeight = mMaskWindowSizeHelper.getFittedHeight();
                    cropMask.setWindowWidth(windowWidth);
                    cropMask.setWindowHeight(windowHeight);

                    // With the source flag the image is shown at full mask size in a separate
                    // ImageView; otherwise it fills the fitted window inside CropMask.
                    boolean useSource = FinalCameraUi.this.getIntent().getBooleanExtra("EXTRA_KEY_MASK_USE_SOURCE", false);
                    if (useSource) { // 使用原图
                        ImageView imgMask = (ImageView) FinalCameraUi.this.findViewById(ResourceUtil.getResourceId(FinalCameraUi.this, "id", "camera_iv_img_mask"));
                        loadMaskImage(imgMask, maskImgPath, maskWidth, maskHeight);
                    } else {
                        loadMaskImage(cropMask, maskImgPath, windowWidth, windowHeight);
                    }
                }
            }
        });
    }

    /**
     * Decodes the image sampled down toward the given size; a null result leaves the view empty.
     * Catching Error keeps a failed decode, such as an OutOfMemoryError, from crashing the screen.
     */
    private final void loadMaskImage(View view, String imgPath, int windowWidth, int windowHeight) {
        try {
            Bitmap maskBitmap = BitmapUtil.decodeSampled(imgPath, windowWidth, windowHeight);
            if (maskBitmap == null) {
                return;
            }
            if (view instanceof CropMask) { // 需要校正方向
                // The rotation applied is rot - 90 unless rot is 90: an EXIF value of 0 rotates by
                // -90, and 180 rotates by 90.
                int rot = DisplayUtil.getExifRotation(imgPath);

                Bitmap temp = maskBitmap;
                if (rot != 90)
                    temp = BitmapUtil.rotateBitmap(maskBitmap, rot - 90);

                // Kept so onDestroy can recycle the bitmap now shown.
                this.bitmapRef = new SoftReference<>(temp);
                ((CropMask) view).setWindowImageDrawable(new BitmapDrawable(getResources(), temp));
                ((CropMask) view).setWindowImageAlpha(128);
            } else {
                // Alpha 128 out of 255 makes the source image half transparent; the view is made
                // visible only after its drawable is set.
                this.bitmapRef = new SoftReference<>(maskBitmap);
                ((ImageView) view).setImageDrawable(new BitmapDrawable(getResources(), maskBitmap));
                ((ImageView) view).setAlpha(128);
                view.setVisibility(View.VISIBLE);
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old Android versions and ignored
     * on newer ones; keep-screen-on holds the display awake while the surface is shown.
     */
    private void setupSurface() {
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceCallback = new SurfaceCallback();
        this.surfaceHolder.addCallback(surfaceCallback);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.surfaceHolder.setKeepScreenOn(true);
    }

    /**
     * Builds the accelerometer listener without registering it; registerSensor and
     * unregisterSensor tie it to onResume, onPause and capture.
     */
    private void setupSensor() {
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new SensorEventListener() {

            // Previous reading; because it starts at zero and the first event includes gravity,
            // that first event almost always schedules a refocus.
            private float x = 0.0F;
            private float y = 0.0F;
            private float z = 0.0F;
            public void onSensorChanged(SensorEvent event) {
                float x1 = event.values[SensorManager.DATA_X];
                float y1 = event.values[SensorManager.DATA_Y];
                float z1 = event.values[SensorManager.DATA_Z];

                float dx = Math.abs(x - x1);
                float dy = Math.abs(y - y1);
                float dz = Math.abs(z - z1);
                // Each large movement pushes the pending refocus back: movements at 0 ms and 1000
                // ms give one refocus at 2500 ms.
                if ((dx > 0.8F) || (dy > 0.8F) || (dz > 0.8F)) { // 仅当摄像头移动幅度较大时才发送聚焦消息
                    // No refocus is scheduled while a focus is already running.
                    if (!focusing) {
                        messageHandler.removeMessages(msgRefocus);
                        messageHandler.sendEmptyMessageDelayed(msgRefocus, 1500);
                    }
                }
                x = x1;
                y = y1;
                z = z1;

                // Updated on every event, so the saved rotation reflects the last reading before
                // the save task reads it.
                orientation = DisplayUtil.getRotationQuadrant(x1, y1);
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // Without an accelerometer the listener is never registered and the rotation stays fixed
        // at 90.
        if (accelerometer == null) {
            orientation = 90;
        }
    }

    private void setupListeners() {
        // With one camera no click handler is attached, even if canControl makes the button
        // visible.
        if (cameraCount > 1) {
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Re-enabled by postReady once the new camera is open.
                    switchCameraButton.setEnabled(false);
                    // The current camera is released on the UI thread before the worker opens
                    // another, so only one Camera is held at a time.
                    releaseCamera();
                    // Opening runs off the UI thread; the open methods reach views only through
                    // messageHandler and runOnUiThread.
                    new Thread(new Runnable() {
                        public void run() {
                            if (currentCameraIndex == 0) { // 当前为后置，切换为前置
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

        this.focusLayout.setOnTouchListener(new TouchFocusListener());

        this.flashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles 0 auto, 1 on, 2 off, then back to 0.
                flashModeIndex = (flashModeIndex + 1) % 3;
                setFlashMode(flashModeIndex);
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled result; success is 1, save failure 100 and open failure 101.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        this.takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
    }

    private void setupCallbacks() {
        // Scrolls the focus layout back to 0,0, undoing TouchFocusListener's offset, and clears
        // focusing. A deferred capture runs only when focus succeeded; after a failure
        // takePictureWhenFocused stays set, so the next successful focus takes the picture.
        this.autoFocusCallback = new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {
                focusLayout.scrollTo(0, 0);

                focusing = false;
                if (success && takePictureWhenFocused) {
                    takePicture();
                }
            }
        };

        this.pictureCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                // Saving runs in an AsyncTask to keep file writing off the UI thread; the JPEG
                // bytes go first because savePicture writes args[0].
                new PictureSaveTask().execute(data, frameData);
            }
        };
    }

    @Override
    protected void onResume() {
        try {
            // After onPause the camera is still held but stopped, so the preview is restarted
            // here.
            if (this.camera != null) {
                this.startPreview();
            }
            this.registerSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Undoes the disable done by takePicture.
        this.takePictureButton.setEnabled(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            if (this.camera != null) {
                // Only the preview stops here; the camera itself is released in surfaceDestroyed
                // or onDestroy.
                this.camera.stopPreview();
            }
            this.unregisterSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Posts to messageHandler, so worker threads can request view changes that then run on the
     * main thread.
     */
    private void sendMessage(int what, int arg1) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.sendToTarget();
    }

    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case msgAutoFocus:
                break;
            case msgReleaseCamera:
                break;
            case msgFlashVisibility:
                // arg1 carries a View visibility constant such as View.GONE.
                if (flashButton.getVisibility() != msg.arg1) {
                    flashButton.setVisibility(msg.arg1);
                }
                break;
            case msgSwitchVisibility:
                switchCameraButton.setVisibility(msg.arg1);
                break;
            case msgRefocus:
                triggerAutoFocus();
                break;
            case msgSwitchEnabled:
                // arg1 1 enables the button and 0 disables it.
                switchCameraButton.setEnabled(msg.arg1 > 0);
                break;
        }
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps a reference to the newest frame until capture turns the flag off.
        if (this.previewCaptureEnabled) {
            this.frameData = data;
        }
    }

    /**
     * 打开后置摄像头
     */
    private void openCamera(SurfaceHolder holder) {
        // Camera.open() with no argument opens the first back-facing camera, and display
        // orientation 90 suits a portrait preview. Any failure releases the camera, sets result
        // 101 and finishes.
        int flashVisibility = View.GONE;
        try {
            // finish() is ignored while this is false, so a cancel tapped during opening has no
            // effect.
            cameraReady = false;
            this.camera = Camera.open();
            this.camera.setDisplayOrientation(90);

            this.currentCameraIndex = 0; // 当前使用后置摄像头

            Camera.Parameters parameters = this.camera.getParameters();
            // A null flash mode means the camera has no flash; the button is hidden by message
            // because this may run on a worker.
            boolean flashMode = parameters.getFlashMode() != null;
            this.focusSupported = parameters.getSupportedFocusModes() != null;

            flashVisibility = flashMode ? View.VISIBLE : View.GONE;
            sendMessage(msgFlashVisibility, flashVisibility);

            if (flashMode) {
                // Reapplies the chosen mode so it survives a camera switch.
                this.setFlashMode(this.flashModeIndex);
            }
            this.configureCamera(this.camera);

            this.camera.setPreviewDisplay(holder);
            if (this.hasLastFrameOutput()) { // 仅当需要保存预览帧才注册回调
                this.camera.setPreviewCallback(this);
            }
        } catch (Throwable t) {
            try {
                if (this.camera != null) {
                    this.camera.release();
                    this.camera = null;
                }
                setResult(101);
                // Set before finish(), which would otherwise return without finishing.
                cameraReady = true;
                FinalCameraUi.this.finish();
            } finally {
                cameraReady = true;
            }
        }
        // Also reached after a failed open, so the switch button is re-enabled in both cases.
        cameraReady = true;
        postReady(true);
    }

    private final void postReady(boolean onResume) {
        // handleUiMessage reads arg1 1 as enable and 0 as disable for the switch button.
        messageHandler.obtainMessage(msgSwitchEnabled, onResume ? 1 : 0, 0).sendToTarget();
    }

    /**
     * 显示前置摄像头预览
     */
    private void openFrontCamera(SurfaceHolder holder) {
        // Falls back to the back camera when cameras cannot be queried (below API 9) or only one
        // exists.
        if (Build.VERSION.SDK_INT < 9 || this.cameraCount <= 1) {
            openCamera(holder);
            return;
        }

        // The flash button is hidden for the front camera; openCamera shows it again if it falls
        // back.
        sendMessage(msgFlashVisibility, View.GONE);

        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();
        // Opens the first camera that reports CAMERA_FACING_FRONT.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                this.cameraReady = false;
                try {
                    this.camera = Camera.open(i);
                } catch (Throwable e) {
                    // If the front camera cannot be opened, the back camera is used and the switch
                    // button stays visible.
                    openCamera(holder);
                    return;
                }
                try {
                    this.camera.setDisplayOrientation(90);

                    // Disables autofocus requests for the front camera, so triggerAutoFocus
                    // returns at once.
                    this.focusSupported = false;
                    this.configureCamera(this.camera);
                    this.camera.setPreviewDisplay(holder);
                    // Unlike the back camera, the front camera always registers the preview
                    // callback.
                    this.camera.setPreviewCallback(this);
                    this.currentCameraIndex = 1; // 当前使用前置摄像机
                } catch (Throwable t) {
                    // A configuration failure releases the front camera, falls back to the back
                    // one and hides the switch button.
                    if (this.camera != null) {
                        this.camera.release();
                        this.camera = null;
                    }
                    openCamera(holder);
                    sendMessage(msgSwitchVisibility, View.GONE);
                    return;
                }
                this.cameraReady = true;
                postReady(true);
                return;
            }
        }

        // No front-facing camera was found, so the switch button is hidden and the back camera is
        // used.
        sendMessage(msgSwitchVisibility, View.GONE);
        openCamera(holder);
    }

    /**
     * Builds one Parameters set (JPEG output, focus mode, a preview size and a picture size) and
     * applies it with a single setParameters call.
     */
    private void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);

        setAutoFocusMode(parameters);
        List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (Size sz : supportedPreviewSizes) {
            int base = 64;
            // base * 35 / 64 is 35, so a size matches when width / 64 equals height / 35 in
            // integer division: 1920x1080 gives 30 and 30 and matches, 640x480 gives 10 and 13 and
            // does not. The first match wins; with none the preview size stays as the camera
            // reported it.
            if (sz.width / base == sz.height / (base * 35 / 64)) {
                parameters.setPreviewSize(sz.width, sz.height);
                break;
            }
        }

        choosePictureSize(parameters);
        camera.setParameters(parameters);
    }

    /**
     * Compares only the first and last supported sizes and keeps the wider, which works for lists
     * in either order: a list from 320x240 to 4000x3000 picks 4000x3000. An empty list throws here
     * and ends in the open method's catch.
     */
    private void choosePictureSize(Camera.Parameters parameters) {
        List<Size> sizes = parameters.getSupportedPictureSizes();
        Size selectSize = sizes.get(0);
        Size maxSize = sizes.get(sizes.size() - 1);
        if (selectSize.width < maxSize.width) {
            selectSize = maxSize;
        }
        parameters.setPictureSize(selectSize.width, selectSize.height);
    }

    /**
     * Edits only the passed Parameters; configureCamera applies them afterwards.
     */
    private void setAutoFocusMode(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        String selectedFocusMode = null;
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            selectedFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            selectedFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            selectedFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;

        if (selectedFocusMode != null) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    /**
     * Creates the Runnable once and starts a new thread per call; the thread reads camera when it
     * runs, so it uses whichever camera is open then, and with a null camera it does nothing.
     */
    private void startPreview() {
        if (this.previewRunnable == null) {
            this.previewRunnable = new Runnable() {
                public void run() {
                    try {
                        if (camera != null) {
                            camera.startPreview();
                            // Gives the preview 250 ms to start before the first focus request.
                            Thread.sleep(250);
                            triggerAutoFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        new Thread(this.previewRunnable).start();
    }

    /**
     * The frame callback is detached before release, and focusing is cleared so triggerAutoFocus
     * is not blocked on the next camera.
     */
    private void releaseCamera() {
        if (this.camera == null)
            return;
        this.camera.stopPreview();
        this.camera.setPreviewCallback(null);
        this.camera.release();
        this.camera = null;
        messageHandler.sendEmptyMessage(msgReleaseCamera);
        this.focusing = false;
    }

    private void takePicture() {
        // A capture during focusing is deferred to autoFocusCallback.
        if (focusing) {
            takePictureWhenFocused = true;
            return;
        }
        takePictureWhenFocused = false;

        this.previewCaptureEnabled = false; /* 关闭预览帧捕获功能 */
        // On success the controls are hidden, the button is disabled and the sensor is stopped, so
        // no refocus starts while the save runs.
        if (null != this.camera) {
            try {
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                this.camera.takePicture(null, null, this.pictureCallback);
                this.container.setVisibility(View.INVISIBLE);
                this.takePictureButton.setEnabled(false);
                this.focusLayout.setBackgroundColor(Color.BLACK);
                this.unregisterSensor();
            } catch (Exception e) {
                // If takePicture throws, frame capture resumes and the UI stays as it was.
                this.previewCaptureEnabled = true;
            }
        }
    }

    /**
     * Does nothing for the front camera, with no camera, or while a focus is running.
     */
    private void triggerAutoFocus() {
        if (!focusSupported || camera == null || focusing) {
            return;
        }
        try {
            this.camera.autoFocus(this.autoFocusCallback);
            // Set only after autoFocus returns; an exception leaves focusing false so a later
            // request can retry.
            this.focusing = true;
            messageHandler.sendEmptyMessage(msgAutoFocus);
        } catch (Exception e) {
        }
    }

    /**
     * flashMode indexes flashModes and must be 0 to 2. The button changes on the main thread, as
     * openCamera may run on a worker after a camera switch.
     */
    private void setFlashMode(final int flashMode) {
        if (this.camera == null)
            return;

        Camera.Parameters parameters = this.camera.getParameters();
        // flashMode selects from flashModes: 0 auto, 1 on, 2 off.
        parameters.setFlashMode(this.flashModes[flashMode]);
        this.camera.setParameters(parameters);
        runOnUiThread(new Runnable() {
            public void run() {
                // Auto and on share one drawable; off uses the closed one.
                if (flashMode == 0) {
                    flashButton.setBackgroundResource(ResourceUtil.getResourceId(FinalCameraUi.this, "drawable", "light_camra_selector"));
                } else if (flashMode == 1) {
                    flashButton.setBackgroundResource(ResourceUtil.getResourceId(FinalCameraUi.this, "drawable", "light_camra_selector"));
                } else {
                    flashButton.setBackgroundResource(ResourceUtil.getResourceId(FinalCameraUi.this, "drawable", "light_camera_selector_close"));
                }
            }
        });
    }

    private final boolean hasLastFrameOutput() {
        // start() sets this to the save path, so screens launched through it register the back
        // camera's preview callback.
        return !DisplayUtil.isEmpty(this.lastFrameOutputPath);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        /**
         * Android calls surfaceCreated before surfaceChanged, so the camera is opened here and
         * previewed there; opening here runs on the UI thread, unlike camera switches.
         */
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            // Shows the controls again; takePicture hides them.
            container.setVisibility(View.VISIBLE);
            if (openBeforeMode == 1) {
                openFrontCamera(surfaceholder);
            } else {
                openCamera(surfaceholder);
            }
        }

        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
            updateFocusRect();
            startPreview();
        }

        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            releaseCamera();
        }
    }

    private void updateFocusRect() { // 预览窗口尺寸变化时更新聚焦Rect对象
        // Example: a 1080x1920 visible surface and a 200x200 focus image give a rect from
        // (100,100) to (980,1820), so an indicator centred anywhere inside stays on the preview.
        surfaceView.getLocalVisibleRect(this.previewRect);

        int horiz = focusImage.getWidth() / 2;
        int width = focusImage.getHeight() / 2;

        // Left and right shrink by half the image width, top and bottom by half its height.
        previewRect.left += horiz;
        previewRect.right -= horiz;
        previewRect.top += width;
        previewRect.bottom -= width;
    }

    /**
     * Returning true for every event keeps ACTION_DOWN consumed so ACTION_UP is delivered. On
     * release, the layout holding the focus image is scrolled to move the image to the tap, and
     * autofocus starts.
     */
    private class TouchFocusListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (focusing) {
                    return true;
                }

                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                int horiz = DisplayUtil.compareHorizontal(previewRect, x);
                int vert = DisplayUtil.compareVertical(previewRect, y);

                int centerX = previewRect.centerX();
                int centerY = previewRect.centerY();

                // scrollTo moves content opposite to its arguments, so centre minus tap puts the
                // centred image under the finger: with centerX 540 and a tap at 300, relX 240
                // shifts it left to 300.
                int relX = centerX - x;
                int relY = centerY - y;
                int imgw = focusImage.getWidth() / 2;
                int imgh = focusImage.getHeight() / 2;

                // When compareHorizontal reports -1 or 1, the offset is pinned to centerX - imgw
                // or its negative instead of following the tap; the vertical case uses imgh the
                // same way.
                if (horiz == -1) {
                    relX = centerX - imgw;
                } else if (horiz == 1) {
                    relX = -(centerX - imgw);
                }

                if (vert == -1) {
                    relY = centerY - imgh;
                } else if (vert == 1) {
                    relY = -(centerY - imgh);
                }

                view.scrollTo(relX, relY);
                // triggerAutoFocus ignores this for the front camera, though the indicator still
                // moves.
                triggerAutoFocus();
            }
            return true;
        }

    }

    private void registerSensor() {
        if (this.sensorManager != null && null != this.accelerometer) {
            // Registered only when an accelerometer exists; SENSOR_DELAY_GAME gives frequent
            // readings for the movement threshold.
            this.sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterSensor() {
        if (this.sensorManager != null && null != this.accelerometer) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // menuKeyHeld makes key 80 start at most one focus per press.
        if ((keyCode == 80) && (!this.menuKeyHeld)) {
            this.menuKeyHeld = true;
            if (!focusing) {
                this.triggerAutoFocus();
            }
            return true;
        }
        // A repeat count of 0 means a held key takes one picture, not one per repeat.
        if (((keyCode == 27) || (keyCode == 23)) && (event.getRepeatCount() == 0)) {
            takePicture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 80) {
            this.menuKeyHeld = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void finish() {
        // While a camera is opening the call is dropped entirely, not queued.
        if (cameraReady) {
            super.finish();
        }
    }

    /**
     * doInBackground saves and onPostExecute reports success; cancel(true) inside the save makes
     * AsyncTask call onCancelled instead, which reports 100.
     */
    private class PictureSaveTask extends AsyncTask<byte[], Void, Integer> {

        protected Integer doInBackground(byte[]... data) {
            return savePicture(data);
        }

        protected void onPostExecute(Integer orientation) {
            finishWithResult(orientation);
        }

        protected Integer savePicture(byte[]... args) {
            // For the front camera, (orientation + 180) % 360 turns 90 into 270 and 270 into 90; 0
            // and 180 are kept.
            int orientation = FinalCameraUi.this.orientation;
            if ((FinalCameraUi.this.currentCameraIndex == 1)
                    && ((orientation == 90) || (orientation == 270))) {
                orientation = (orientation + 180) % 360;
            }
            File saveFile = new File(FinalCameraUi.this.savePath);
            try {
                // Without mounted external storage the save is treated as a failure.
                if (DisplayUtil.isExternalStorageMounted()) {
                    writeFile(saveFile, args[0], orientation);
                    // Drops the array reference once it is written.
                    args[0] = null;
                } else {
                    throw new Exception("SDCard not mount!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is deleted so no broken image is left at the save path.
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                this.cancel(true);
            }
            return orientation;
        }

        /**
         * Writes the JPEG bytes unchanged and records the rotation only as EXIF on the saved file.
         */
        private void writeFile(File saveFile, byte[] data, int orientation) throws FileNotFoundException, IOException, Exception {
            FileOutputStream outStream = new FileOutputStream(saveFile);
            outStream.write(data);
            outStream.close();
            DisplayUtil.setExifRotation(saveFile.getPath(), orientation);
        }

        @Override
        protected void onCancelled() {
            FinalCameraUi.this.setResult(100, null);
            FinalCameraUi.this.finish();
        }

        protected void finishWithResult(Integer orientation) {
            try {
                Intent intent = new Intent();
                // Extras: current_camera is 0 for back or 1 for front, and orientation is in
                // degrees.
                intent.putExtra("current_camera", FinalCameraUi.this.currentCameraIndex);
                intent.putExtra("orientation", orientation);

                // Result code 1 marks a saved picture.
                FinalCameraUi.this.setResult(1, intent);
                FinalCameraUi.this.finish();
            } catch (Exception e) {
                FinalCameraUi.this.setResult(100, null);
                FinalCameraUi.this.finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the camera, recycles the mask bitmap if still reachable and drops the preview
        // frame before the activity goes.
        this.releaseCamera();
        if (this.bitmapRef != null) {
            Bitmap temp = this.bitmapRef.get();
            if (temp != null) {
                temp.recycle();
            }
        }
        this.frameData = null;

        super.onDestroy();
        System.gc();
    }

    /**
     * Passes the save path, start camera and control flag, and reuses the save path as the frame
     * output path; mask extras are not set, so no overlay appears. The result arrives in
     * onActivityResult with requestCode.
     */
    public static void start(Activity activity, String savePath, int requestCode, int openBefore, boolean canControl) {
        Intent intent = new Intent(activity, FinalCameraUi.class);
        intent.putExtra("save_path", savePath);
        intent.putExtra("open_before", openBefore);
        intent.putExtra("can_control", canControl);
        intent.putExtra("EXTRA_KEY_LAST_PREVIEW_FRAME_OUTPUT", savePath);
        activity.startActivityForResult(intent, requestCode);
    }


}
