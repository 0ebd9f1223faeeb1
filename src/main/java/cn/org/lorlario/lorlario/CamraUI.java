/*
 * Runs a full-screen camera screen that previews on a SurfaceView, takes one JPEG, rotates it to
 * match the display and writes it to the path given to launch, then lets the user keep it (result
 * code 1) or delete it and shoot again. initViews binds the buttons and calls openCamera, which
 * registers CameraSurfaceCallback; once the surface exists, that callback sizes the preview and
 * starts it. takePicture hands the JPEG through PictureSaveCallback to savePicture, which swaps
 * the take controls for the save controls. The shared camera and cameraParameters fields are
 * replaced when switching cameras, released in onPause and onDestroy, and rebuilt in onResume.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CamraUI extends BaseActivity implements View.OnClickListener {
    SurfaceView surfaceView;
    Camera camera;
    SurfaceHolder surfaceHolder;
    /**
     * Set by updateDisplayRotation before the camera opens, and used both as the preview's display
     * orientation and as the base rotation of the saved bitmap; it stays 0 if the display reports
     * none of the four known rotations.
     */
    private int previewRotation ;//预览旋转角度
    private int cameraFacing = 1;//1: 后置摄像头(默认), 0: 前置摄像头
    private boolean flashOn = false;//闪光灯
    private int screenHeight;//屏幕高度
    private int screenWidth;//屏幕宽度
    /**
     * The caller gets result code 1 from the save button with no data intent, so it reads the
     * picture from the savePath it passed in.
     */
    public static void launch(Activity activity, String savePath, int requestCode) {
        Intent intent = new Intent(activity, CamraUI.class);
        intent.putExtra("save_path", savePath);
        activity.startActivityForResult(intent, requestCode);
    }
    private String savePath;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;
    /*************拍照控件**************/
    //拍照上部按钮
    private RelativeLayout takeLayout;
    private ImageButton rotateButton;
    private ImageButton takePhotoButton;
    /*************保存控件**************/
    //保存上部按钮
    private RelativeLayout saveLayout;
    private ImageButton savePhotoButton;
    private ImageButton deletePhotoButton;

    private ImageView imageView;//显示拍照图片
    /**
     * 闪光灯开关
     */
    private ImageButton lightButton;
    /**
     * 摄像头信息
     */
    private Camera.Parameters cameraParameters;

    /**
     * Attaches the preview to the given surface and starts it; if setPreviewDisplay throws
     * IOException, the preview is not started and nothing is reported.
     */
    private void bindPreview(Camera camera, SurfaceHolder holder){
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }catch (IOException e) { }
    }

    private void initViews(){
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        surfaceView = (SurfaceView) findViewById(R.id.camra_surface_view);
        /*************拍照控件**************/
        //拍照上部按钮
        takeLayout = (RelativeLayout) findViewById(R.id.take_layout);
        imageView = (ImageView) findViewById(R.id.camra_surface_image);
        /*************保存控件**************/
        //保存上部按钮
        saveLayout = (RelativeLayout) findViewById(R.id.save_layout);

        rotateButton = (ImageButton) findViewById(R.id.rotate_btn);
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo_btn);
        savePhotoButton = (ImageButton) findViewById(R.id.save_photo_btn);
        deletePhotoButton = (ImageButton) findViewById(R.id.delete_photo_btn);
        lightButton = (ImageButton) findViewById(R.id.light_btn);

        rotateButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        savePhotoButton.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);

        // The rotation must be known before openCamera, which applies it with
        // setDisplayOrientation.
        updateDisplayRotation();
        openCamera();

        lightButton.setImageResource(R.drawable.light_camra_selector);
    }

    /**
     * Camera.open() with no index opens the first back-facing camera, which matches cameraFacing's
     * default of 1. The preview is not started here: it waits for
     * CameraSurfaceCallback.surfaceCreated, because setPreviewDisplay needs a surface that exists.
     */
    private void openCamera(){
        camera = Camera.open();
        cameraParameters = camera.getParameters();
        camera.setDisplayOrientation(previewRotation);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setFixedSize(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);//设置surfaceView的尺寸
        surfaceHolder.setKeepScreenOn(true);// 屏幕常亮
        surfaceHolder.addCallback(new CameraSurfaceCallback(this));  //为SurfaceView的句柄添加一个回调函数
    }

    /**
     * The null check makes repeated calls harmless, so onPause followed by onDestroy releases only
     * once; setting camera to null is what onResume tests to decide whether to rebuild.
     */
    final void releaseCamera(){
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * 属性设置
     */
    final void configurePreviewSize() {
        // Picks the first supported size whose integer width/64 equals height/35. For example,
        // 1920x1080 gives 30 and 30 and is chosen. If no size matches, the parameters are written
        // back with the preview size unchanged.
        for (Camera.Size size :cameraParameters.getSupportedPreviewSizes()) {
            if (size.width / 64 == size.height / 35) {
                cameraParameters.setPreviewSize(size.width, size.height);
                break;
            }
        }
        camera.setParameters(cameraParameters);
    }

    /**
     * 获取预览角度
     */
    private void updateDisplayRotation() {
        // Maps the display rotation to a camera orientation: natural portrait (ROTATION_0) gives
        // 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                previewRotation = 90;
                break;
            case Surface.ROTATION_90:
                previewRotation = 0;
                break;
            case Surface.ROTATION_180:
                previewRotation = 270;
                break;
            case Surface.ROTATION_270:
                previewRotation = 180;
                break;
        }
    }

    @Override
    public void initDataHook() {

    }

    /**
     * Called by PictureSaveCallback with the JPEG bytes. The decoded bitmap is turned by
     * previewRotation, plus 180 for the front camera, so a portrait shot with the front camera
     * turns by 270.
     */
    public void savePicture(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
        Matrix matrix = new Matrix();
        if (cameraFacing == 0) {//前置摄像头多旋转180度
            matrix.setRotate(180+previewRotation);
        }else{
            matrix.setRotate(previewRotation);
        }
        //创建新的图片
        Bitmap resizeBitmap = null;
        try {
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        if (resizeBitmap == null){
            if (progressDialog != null){
               progressDialog.dismiss();
            }
            Toast.makeText(CamraUI.this,"图片文件出错,请重新拍摄",Toast.LENGTH_SHORT).show();
            return;
        }
        //保存到本地
        FileOutputStream stream;
        File file = new File(savePath);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdir();
        }
        // Any earlier picture at the same path is removed, so each shot replaces it.
        if (file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
            stream = new FileOutputStream(file);
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG,80, stream);
            stream.close();
            // On success the preview stays frozen and the save/delete controls replace the take
            // controls. On failure the catch restarts the preview so the user can shoot again. In
            // both cases, finally dismisses the dialog opened by the take button.
            camera.stopPreview();
            takeLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(CamraUI.this,"图片保存失败,请重新拍摄",Toast.LENGTH_SHORT).show();
            camera.startPreview();
        }finally {
            if (progressDialog != null){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rotate_btn:
                // Scans camera indices for the first camera facing the other way from
                // cameraFacing; if there is none, the current camera stays open and cameraFacing
                // is unchanged. The new camera is bound to the existing surfaceHolder because the
                // surface is still alive and surfaceCreated will not fire again.
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                for (int i=0;i<cameraCount;i++){
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraFacing == 1) {//当前是后置摄像头,此时是切换到前置摄像头
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                            releaseCamera();
                            camera = Camera.open(i);
                            cameraParameters = camera.getParameters();
                            camera.setDisplayOrientation(previewRotation);
                            configurePreviewSize();
                            bindPreview(camera,surfaceHolder);
                            cameraFacing = 0;
                            break;
                        }
                    }else {//当前是前置摄像头,需要切换到后置摄像头
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                            releaseCamera();
                            camera = Camera.open(i);
                            cameraParameters = camera.getParameters();
                            camera.setDisplayOrientation(previewRotation);
                            configurePreviewSize();
                            bindPreview(camera,surfaceHolder);
                            cameraFacing = 1;
                            break;
                        }
                    }
                }
                break;
            case R.id.take_photo_btn:
                // The dialog stays up until savePicture dismisses it after the JPEG arrives.
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
                progressDialog.setMessage("拍摄中...");
                camera.takePicture(null,null,new PictureSaveCallback(this));
                break;
            case R.id.save_photo_btn:
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
                progressDialog.setMessage("处理中...");
                // The photo is already on disk at savePath; result code 1 tells the caller to use
                // it.
                setResult(1);
                finish();
                break;
            case R.id.delete_photo_btn:
                // Deletes the saved file and returns to the take layout with a live preview; the
                // next shot would overwrite savePath in any case.
                imageView.setImageBitmap(null);
                File file = new File(savePath);
                if(file.exists()){
                    file.delete();
                    Toast.makeText(CamraUI.this,"请重新拍照",Toast.LENGTH_SHORT).show();
                }
                takeLayout.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.GONE);
                camera.startPreview();
                break;
            case R.id.light_btn:
                //闪光状态
                if (flashOn) {//当前是开启，关闭
                    lightButton.setImageResource(R.drawable.light_camra_selector);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//关闭
                    camera.setParameters(cameraParameters);
                    camera.startPreview();
                    flashOn = false;
                }else{//当前是关闭，开启
                    // A null list means the camera reports no flash modes; in that case flashOn
                    // stays false and the icon is not changed.
                    if (cameraParameters.getSupportedFlashModes() == null
                            || !cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        Toast.makeText(CamraUI.this,"当前摄像头不支持闪光灯",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    lightButton.setImageResource(R.drawable.light_camera_selector_close);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
                    camera.setParameters(cameraParameters);
                    camera.startPreview();
                    flashOn = true;
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lorlario_camra_ui);
        savePath = getIntent().getStringExtra("save_path");
        // Without a save path, no views or camera are set up and the activity finishes.
        if (TextUtils.isEmpty(savePath)){
            Toast.makeText(CamraUI.this,"保存路径有误,请确认!",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // save_photo_btn shows a dialog and finishes at once, so the dialog is dismissed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        releaseCamera();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //关闭摄像头
        if (camera != null) {
           releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        //摄像头已释放时重新打开
        if (camera == null) {
            // After a release, state is reset to the back camera with the flash off, matching what
            // Camera.open() in openCamera gives. The layout is inflated again so initViews binds
            // fresh views and a new surface callback. On the first resume after onCreate the
            // camera is already open, so this block is skipped.
            cameraFacing = 1;
            flashOn = false;
            setContentView(R.layout.lorlario_camra_ui);
            initViews();
        }
        super.onResume();
    }

    /**
     * Sets the preview size and starts the preview once the surface exists; stops it when the
     * surface goes.
     */
    static class CameraSurfaceCallback implements SurfaceHolder.Callback {
        private final CamraUI ui;

        CameraSurfaceCallback(CamraUI ui) {
            this.ui = ui;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // camera is null once onPause has released it; the preview size is set here because
            // both calls need an open camera and a live surface.
            if (ui.camera != null) {
                ui.configurePreviewSize();
                ui.bindPreview(ui.camera, holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (ui.camera != null) {
                // Only the preview stops here; the camera itself is released in onPause.
                ui.camera.stopPreview();
            }
        }
    }

    /**
     * Hands the JPEG of a taken picture to savePicture.
     */
    static class PictureSaveCallback implements Camera.PictureCallback {
        private final CamraUI ui;

        PictureSaveCallback(CamraUI ui) {
            this.ui = ui;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // data is the JPEG buffer, delivered to the third callback argument of takePicture;
            // the first two arguments are null.
            ui.savePicture(data);
        }
    }

}
