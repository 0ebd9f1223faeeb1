/*
 * Plays a startup advertisement (still image, GIF or MP4 read from the local advert cache), counts
 * its display time down on the skip button, then opens either the login screen or the main screen.
 * start passes the ad model and the login flag through the intent. onCreate reads them, and
 * setupViews picks the view for the ad's type and starts either the handler countdown or video
 * playback. Tapping the ad either opens a web page, which pauses the countdown or video until
 * onResume restarts it, or downloads a file with a progress dialog and launches the installer for
 * APKs. The countdown ending, video completion and the skip button all lead to jumpToNext.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.LoginUI;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.MainActivity1;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.manager.AdvertManager;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.GuangGaoMM;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.Md5Utils;

import java.io.File;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GuangGaoUI extends BaseActivity
{
    private ImageView jpgView;
    private GifImageView gifView;
    private VideoView videoView;
    private ProgressBar progressBar;

    private Button skipButton;
    private GuangGaoMM adModel;
    private boolean turnLogin;

    private ProgressDialog progressDialog;

    /**
     * Message code for the one-second countdown ticks. It is removed on skip, web click and
     * destroy so no stale tick fires later.
     */
    private final int countdownWhat = 10001;
    /**
     * Target directory for downloads started by tapping the ad, fixed when the activity object is
     * built.
     */
    private final String downloadDir;
    /**
     * Set for each download and read again on completion to decide whether to launch the
     * installer.
     */
    private String fileName;

    /**
     * Set once the ad has opened a web page, so onResume knows to restart the paused countdown or
     * video.
     */
    private boolean webClicked = false;
    // counts the display time down once per second, then leaves the ad
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == countdownWhat)
            {
                // Reads the count before the decrement below. With zssc 3, the ticks at 1, 2 and 3
                // seconds show 3, 2 and 1, and the tick at 4 seconds finds 0 and leaves the ad.
                int secondsLeft = adModel.zssc;
                if (adModel.zssc-- <= 0)
                {
                    skipButton.setText("跳过");
                    handler.removeMessages(countdownWhat);
                    jumpToNext();
                }
                else
                {
                    skipButton.setText("跳过 " + secondsLeft);
                    handler.sendEmptyMessageDelayed(countdownWhat, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the download path when the activity object is created, ahead of onCreate.
     */
    public GuangGaoUI()
    {
        AppDataManager.getInstance();
        downloadDir = AppDataManager.getSdCardPath() + "/lorlario/download";
    }

    /**
     * Launch helper. The model travels as a Serializable extra, and turnLogin picks which screen
     * follows the ad.
     */
    public static void start(Activity activity, GuangGaoMM guangGaoMM, boolean turnLogin)
    {
        Intent intent = new Intent(activity, GuangGaoUI.class);
        intent.putExtra("show_model", guangGaoMM);
        intent.putExtra("turn_login", turnLogin);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        adModel = (GuangGaoMM) getIntent().getSerializableExtra("show_model");
        turnLogin = getIntent().getBooleanExtra("turn_login", false);

        setContentView(R.layout.lorlario_qidong_guanggao_ui);

        jpgView = (ImageView) findViewById(R.id.guanggao_jpg_view);
        gifView = (GifImageView) findViewById(R.id.guanggao_gif_view);
        videoView = (VideoView) findViewById(R.id.guanggao_video_view);
        progressBar = (ProgressBar) findViewById(R.id.guanggao_pb);
        skipButton = (Button) findViewById(R.id.guanggao_tiaoguo);

        setupViews();
    }

    /**
     * Shows or updates a horizontal progress dialog on the handler's thread, creating it on the
     * first call. Sizes are shown in megabytes: 1572864 bytes displays as 1.5M. When the two
     * counts are equal the dialog closes and, for a name ending in .apk, the file is handed to the
     * package installer.
     */
    private void updateDownloadProgress(final int total, final int cur)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(GuangGaoUI.this);
                    progressDialog.setTitle("正在下载");
                    progressDialog.setMessage("请稍候...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                progressDialog.show();

                progressDialog.setMax(total);
                progressDialog.setProgress(cur);

                float fTotal = Float.valueOf("" + total) / 1024 / 1024;
                float fCur = Float.valueOf("" + cur) / 1024 / 1024;

                DecimalFormat df = new DecimalFormat("#.##");
                progressDialog.setMessage("已下载(" + df.format(fCur) + "/" + df.format(fTotal) + "M)");

                if (total == cur)
                {
                    progressDialog.cancel();
                    if (fileName.endsWith(".apk"))
                    {
                        try
                        {
                            File apkFile = new File(downloadDir, fileName);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                Uri uri = FileProvider.getUriForFile(GuangGaoUI.this, "cn.org.lorlario.lorlario.provider", apkFile);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            }
                            else
                            {
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (fileName.endsWith(""))
                    {

                    }
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Drops pending ticks so the handler can't call jumpToNext after the screen is torn down.
        handler.removeMessages(countdownWhat);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // Runs only after a web click. It restarts the countdown from the remaining zssc, which
        // each tick decrements in the model itself, or resumes the paused video.
        if (webClicked)
        {
            if (adModel.zylx.equals("JPG") || adModel.zylx.equals("PNG") || adModel.zylx.equals("GIF"))
            {
                handler.sendEmptyMessage(countdownWhat);
            }
            else
            {
                videoView.resume();
            }
        }
        super.onResume();
    }

    private void setupViews()
    {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WEB opens the ad page in a web view for a result and pauses both the video and
                // the countdown. DOWNLOAD fetches adModel.param into downloadDir. Any other action
                // does nothing.
                switch (adModel.action) {
                    case "WEB": {
                        webClicked = true;
                        WebViewActivity.startForResult(GuangGaoUI.this, adModel.param, true, 100);
                        videoView.pause();
                        handler.removeMessages(countdownWhat);
                        break;
                    }

                    case "DOWNLOAD": {
                        // Prefixes the file name with the MD5 of the URL, so different URLs ending
                        // in the same name get distinct files.
                        fileName = Md5Utils.md5(adModel.param) + new File(adModel.param).getName();
                        HttpUtils.downloadFile(adModel.param, downloadDir, fileName, new HttpUtils.ProgressListener() {
                            @Override
                            public void onPercent(int percent) {

                            }

                            @Override
                            public void onProgress(double r, double t) {
                                updateDownloadProgress((int) r, (int) t);
                            }

                            @Override
                            public long getTotalLength() {
                                return 0;
                            }
                        });
                        break;
                    }
                }
            }
        };
        jpgView.setOnClickListener(clickListener);
        gifView.setOnClickListener(clickListener);
        videoView.setOnClickListener(clickListener);

        // Without a model there is nothing to show, so the screen closes at once.
        if (adModel == null)
        {
            finish();
            return;
        }
        // The cached ad file is looked up under advertDir by the MD5 of id followed by zydz; every
        // media type below reads this same path.
        String savePath = AdvertManager.advertDir + "/" + Md5Utils.md5(adModel.id + adModel.zydz);
        // JPG/PNG and GIF run the handler countdown. MP4 has no countdown and leaves when playback
        // completes. Any other type starts neither.
        switch (adModel.zylx)
        {
            case "JPG":
            case "PNG":
            {
                jpgView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                progressBar.setMax(adModel.zssc);

                skipButton.setText("跳过 " + adModel.zssc);

                jpgView.setImageBitmap(ImageLoader.decodeBitmap(savePath));
                handler.sendEmptyMessageDelayed(countdownWhat, 1000);
                break;
            }

            case "GIF":
            {
                jpgView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                progressBar.setMax(adModel.zssc);

                skipButton.setText("跳过 " + adModel.zssc);

                try
                {
                    // A GIF that fails to load is only logged, and the countdown below still
                    // starts.
                    gifView.setImageDrawable(new GifDrawable(savePath));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                handler.sendEmptyMessageDelayed(countdownWhat, 1000);
                break;
            }

            case "MP4":
            {
                jpgView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);

                // Playback begins once the player is prepared, and completion leads to jumpToNext
                // just like the end of the countdown.
                videoView.setVideoPath(savePath);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        jumpToNext();
                    }
                });
                break;
            }
        }
    }

    /**
     * Skip handler; it takes a View, as layout onClick handlers do. It clears pending ticks first
     * so the countdown can't start a second navigation.
     */
    public void tiaoGuo(View view) 
    {
        handler.removeMessages(countdownWhat);
        jumpToNext();
    }

    /**
     * turnLogin chooses between the login screen and the main screen, and finishing keeps the ad
     * off the back stack.
     */
    private void jumpToNext()
    {
        if (turnLogin)
        {
            startActivity(new Intent(GuangGaoUI.this, LoginUI.class));
            finish();
        }
        else
        {
            startActivity(new Intent(GuangGaoUI.this, MainActivity1.class));
            finish();
        }
    }

    @Override
    public void initDataHook()
    {

    }
}
