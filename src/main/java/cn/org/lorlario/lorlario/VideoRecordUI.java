/*
 * Runs one full-screen activity that either records a video to a given file path or plays one
 * back, chosen by the "is_record" extra, which defaults to recording. Recording mode shows the
 * recorder view with start and stop buttons. Either ending path, the recorder's own finish
 * callback or the stop button, shows a file-size dialog. Its "确定" button returns result code 6
 * before closing, while "取消" just closes. A stop before 10 seconds of recording instead resets the
 * recorder and re-enables start. Playback mode hides the recording controls and starts the
 * VideoView once the media has been prepared.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.org.lorlario.lorlario.view.MovieRecorderView;

import java.io.File;

/***
 *  视频录切
 *   boolean isRecord :是否是录制视频还是播放视频
 *   String playPath：播放视频路径
 *
 *   1.显示播放/录制按钮
 *   2.开启录制/播放
 *   3.结束录制/播放
 */
public class VideoRecordUI extends BaseActivity {

    /**
     * Used for both modes: the output file when recording and the source when playing. Recording
     * needs it to be a path with a parent directory.
     */
    private String playPath;
    private boolean isRecord = true;//true：录制 false 播放

    private MovieRecorderView recorderView;
    private Button startBtn, stopBtn;
    private VideoView playView;

    private RelativeLayout recordLayout;
    private RelativeLayout playLayout;

    /**
     * A requestCode of 0 starts the screen without expecting a result, so the code 6 set on
     * confirm is only delivered when a non-zero requestCode is passed.
     */
    public static void start(Activity activity, boolean isRecord, String playPath, int requestCode) {
        Intent intent = new Intent(activity, VideoRecordUI.class);
        intent.putExtra("is_record", isRecord);
        intent.putExtra("play_path", playPath);
        if (requestCode == 0)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lorlario_video_ui);
        // The extras are read before any view binding, because bindRecordViews and bindPlayView
        // both branch on isRecord.
        isRecord = getIntent().getBooleanExtra("is_record", true);
        playPath = getIntent().getStringExtra("play_path");
        bindRecordViews();
        bindListeners();
        bindPlayView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder on every destroy, including in playback mode where recording was
        // never started.
        recorderView.stopRecord();
    }

    private void bindPlayView() {
        playView = (VideoView) findViewById(R.id.play_surfaceV);
        if (!isRecord) {
            startPlayback();
        }
    }

    private void bindRecordViews() {
        recorderView = (MovieRecorderView) findViewById(R.id.moive_rv);
        startBtn = (Button) findViewById(R.id.start_btn);
        stopBtn = (Button) findViewById(R.id.stop_btn);

        recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        playLayout = (RelativeLayout) findViewById(R.id.play_layout);

        // Exactly one of the two layouts is visible, according to the mode.
        recordLayout.setVisibility(isRecord ? View.VISIBLE : View.GONE);
        playLayout.setVisibility(isRecord ? View.GONE : View.VISIBLE);
    }

    private void bindListeners() {
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start is disabled for the whole recording and is only re-enabled by the
                // short-recording reset path.
                startBtn.setEnabled(false);
                // The path is split so the recorder receives the directory and the file name
                // separately. Example: "/x/y/clip.mp4" becomes "/x/y" and "clip.mp4".
                final File file = new File(playPath);
                recorderView.startRecord(file.getParent(), file.getName(), new MovieRecorderView.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinish() {
                        // The dialog cannot be dismissed by back or an outside tap, so the user
                        // must pick one of its two buttons, and both close the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoRecordUI.this);
                        builder.setTitle("录制结束");
                        builder.setMessage("当前文件大小：" +
                                (file.length() < 1024 ? file.length() + "KB" :
                                        decimalFormat.format((double) file.length() / (1024 * 1024)) + "M")
                                + ",点击确定保存");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(6);
                                VideoRecordUI.this.finish();
                            }
                        });
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                VideoRecordUI.this.finish();
                            }
                        });
                        AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.show();
                    }
                });
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorderView.stopRecord();
                // The recorded time is compared with 10, the minimum named in the message. A
                // shorter clip is not offered for saving.
                if (recorderView.getRecordTime() < 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoRecordUI.this);
                    builder.setTitle("录制结束");
                    builder.setMessage("对不起，您当前录制的视频时长低于10秒，请重新录制");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // A failing reset is only logged, and start is re-enabled anyway
                                // so the user can retry.
                                recorderView.reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startBtn.setEnabled(true);
                        }
                    });

                    AlertDialog mAlertDialog = builder.create();
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setCanceledOnTouchOutside(false);
                    mAlertDialog.show();
                    return;
                }

                // The size shown depends on the file's byte length. Under 1024 bytes, the raw
                // count is printed with "KB". Otherwise it is divided by 1024*1024 and formatted
                // with decimalFormat; for example, 3145728 bytes gives 3 before formatting.
                final File file = new File(playPath);
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoRecordUI.this);
                builder.setTitle("录制结束");
                builder.setMessage("当前文件大小：" +
                        (file.length() < 1024 ? file.length() + "KB" :
                                decimalFormat.format((double) file.length() / (1024 * 1024)) + "M")
                        + ",点击确定保存");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 6 is the result code a caller started through startActivityForResult
                        // receives when the user confirms. Cancelling sets no result, so the
                        // caller gets the Activity default.
                        setResult(6);
                        VideoRecordUI.this.finish();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VideoRecordUI.this.finish();
                    }
                });
                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.setCancelable(false);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.show();
            }
        });
    }

    @Override
    public void initDataHook() {

    }

    @Override
    protected void onPause() {
        // Pauses the player in both modes. In recording mode it was never given a path.
        playView.pause();
        super.onPause();
    }

    private void startPlayback() {
        // Playback is started from the prepared callback, because starting before preparation
        // finishes would have nothing loaded to play.
        playView.setVideoPath(playPath);
        //准备完成后开始播放
        playView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playView.start();
            }
        });
    }
}
