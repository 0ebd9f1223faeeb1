/*
 * Shows a camera preview on a SurfaceView that fills the space above a horizontal progress bar,
 * and records video from that camera. The camera opens when the surface is created and is released
 * when the surface is destroyed. startRecord unlocks the open camera and hands it to a new
 * MediaRecorder. A self-reposting Runnable on a main-thread Handler then counts seconds into
 * recordTime and the bar. stopRecord ends and releases the recorder and locks the camera back, so
 * the preview carries on, and reset also reopens the camera.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records a video (3GP, H.264 with AMR audio) with MediaRecorder. The bar
 * below the preview shows the time used; at MAX_SECONDS the recording stops by itself and the
 * listener is told.
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

    /**
     * Called from the tick only when the time limit ends a recording; a stopRecord made by the
     * caller does not call it.
     */
    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private static final int MAX_SECONDS = 60;

    private final SurfaceView surfaceView;
    private final ProgressBar progressBar;
    private final Handler handler = new Handler();
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private OnRecordFinishListener finishListener;
    private int recordTime;

    /**
     * Posted one second after a successful start, it reposts itself every second; on its 60th run
     * recordTime reaches 60, equal to MAX_SECONDS, so it stops the recording and tells the
     * listener instead of posting again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            recordTime++;
            progressBar.setProgress(recordTime);
            if (recordTime >= MAX_SECONDS) {
                stopRecord();
                if (finishListener != null) {
                    finishListener.onRecordFinish();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        surfaceView = new SurfaceView(context);
        // Height 0 with weight 1 gives the preview all the height that is left after the bar is
        // measured.
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar's maximum equals MAX_SECONDS, so each tick adds one step; for example, 30
        // seconds fill half the bar.
        progressBar.setMax(MAX_SECONDS);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registered in the constructor, so the camera opens as soon as the surface exists.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is stopped first because releaseRecorder locks the camera again, which
        // needs the camera still open before releaseCamera frees it.
        stopRecord();
        releaseCamera();
        surfaceHolder = null;
    }

    private void openCamera() {
        // Returns early when a camera is already held or no surface exists yet, so startRecord and
        // reset can call it at any time.
        if (camera != null || surfaceHolder == null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open() returns null on a device without a back-facing camera; the view then
            // stays without a preview.
            if (camera == null) {
                return;
            }
            // Rotates the preview for portrait use; the recorder gets the same 90 degrees as its
            // orientation hint below.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A half-opened camera is freed, so the next openCamera starts over.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Starts recording into dir/fileName (the folder is created). Time counts from 0.
     */
    public void startRecord(String dir, String fileName, OnRecordFinishListener listener) {
        finishListener = listener;
        // The result of mkdirs is ignored; a folder that cannot be made shows up as a failure in
        // prepare or start, which the catch handles.
        new File(dir).mkdirs();
        openCamera();
        mediaRecorder = new MediaRecorder();
        try {
            if (camera != null) {
                // The camera must be unlocked before setCamera so that MediaRecorder can use it;
                // releaseRecorder locks it again afterwards.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setOrientationHint(90);
            }
            // MediaRecorder needs its sources before the output format, and the size, bit rate and
            // encoders after it; changing this order makes the calls throw.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            if (surfaceHolder != null) {
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            }
            mediaRecorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is freed and the camera relocked; the timer is not started
            // and recordTime keeps its old value.
            releaseRecorder();
            return;
        }
        // The count is reset only after start succeeded, so a failed start leaves the previous
        // time readable.
        recordTime = 0;
        progressBar.setProgress(0);
        handler.postDelayed(tick, 1000);
    }

    /** Stops a running recording; does nothing when none runs. */
    public void stopRecord() {
        // The pending tick is removed first so it cannot fire against a recorder that is being
        // released.
        handler.removeCallbacks(tick);
        if (mediaRecorder != null) {
            try {
                // stop() throws a RuntimeException when no valid data was recorded, for example
                // right after start; the error is only logged and the recorder is still released.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Seconds recorded by the last recording. */
    public int getRecordTime() {
        // Keeps its value until the next successful start or reset; after the automatic stop it is
        // 60.
        return recordTime;
    }

    /** Stops, clears the time and restarts the preview for a new recording. */
    public void reset() {
        stopRecord();
        recordTime = 0;
        progressBar.setProgress(0);
        // Releasing and reopening restarts the preview, which the recorder had used.
        releaseCamera();
        openCamera();
    }
}
