/*
 * Collects a traffic-violation report (plate, event, zone, phone, date, time, place, photos and at
 * most one video) and uploads it with the gathered media. onCreate binds the views, wires the
 * photo and video add tiles, empties the temp work directory and loads the event list from the
 * server with op 1082. Each capture or pick is started with currentFileName already set; its
 * result returns through onActivityResult, which fills the location and time fields that the next
 * preview add copies into a MediaItem. Submitting zips the work directory and sends op 2006 with
 * the zip. The query button sends op 1080 and then polls op 1081 through the handler.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.LocationMGR;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.model.LabelProvider;
import cn.org.lorlario.lorlario.model.WXModel;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.utils.WebViewBridge;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.FollowScanDialog;
import cn.org.lorlario.lorlario.view.JuBaoVideoView;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Depends on BaseActivity for headTitleView, leftTopButton, rightTopButton,
 * showLoading/hideLoading, showToast, handleResponse, decimalFormat and getMessageOrDefault.
 * startSelectTime and startSelectRiqi are public and take a View, the signature an XML onClick
 * attribute needs.
 */
public class WeiFaJuBaoUI extends BaseActivity {
    private Spinner plateTypeSpinner;
    private Spinner eventSpinner;
    private EditText plateNumberEdit;
    private Button queryButton;
    private Spinner zoneSpinner;
    private EditText phoneEdit;
    private TextView timeView;
    private TextView dateView;
    private EditText placeEdit;
    private LinearLayout pictureLayout;
    private LinearLayout videoLayout;
    private Button submitButton;
    private TextView weixinNameView;
    private FollowScanDialog helpDialog;

    /**
     * Labels for the plate-type spinner. Both the violation query and the report send only the
     * first two characters of the selected label, so each entry needs at least two characters, or
     * substring(0, 2) throws inside createRequest and that request comes back null.
     */
    private static final String[] plateTypeNames = {"", "",
            "", "", "",
            "", "", "",
            "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "",
            "", "", "",
            "", "",
            "", "", "",
            "", "", "",
            "", "",
            ""};
        
    /**
     * Labels for the zone spinner; submitReport sends the selected label unchanged.
     */
    private final String[] zoneNames = new String[]{"", "", "", "", "",
            "", "", "", "", "",
            ""};
    
    private Button.OnClickListener leftTopButtonListener = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * Polls still allowed for the current query. queryViolationCount resets it to 3 before
     * starting, each handler tick decrements it, and pollViolationCount reads it to decide whether
     * a -99 reply means wait or give up.
     */
    private int retryCount = 3;
    /**
     * Message code for one poll tick; onDestroy and a final poll reply remove pending ticks by
     * this code.
     */
    private final int pollWhat = 1001;

    /**
     * Runs on the main thread. While retryCount > 0, each pollWhat message sends one 1081 request
     * and schedules the next tick 5000 ms later. Starting from 3, ticks at 0, 5 and 10 s send
     * three polls. The tick at 15 s finds 0, takes the else branch and schedules nothing more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case pollWhat:
                    if (retryCount > 0) {
                        --retryCount;
                        pollViolationCount();
                        handler.sendEmptyMessageDelayed(pollWhat, 5000);
                    } else {
                        retryCount = 60;
                    }
                    break;
            }
        }
    };
    /**
     * Every attached photo and video, in the order added. It drives the submit-button check, the
     * preview lists, the photo and video limits, and the per-file entries in the report. Entries
     * are removed only by the long-press delete dialogs.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Temp folder that holds captured files. zipWorkDir writes the upload zip beside it as workDir
     * + ".zip", and cleanWorkDir removes both. Built at field initialisation, so AppDataManager
     * must already answer getSdCardPath when the activity is created.
     */
    private String workDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/weifaTemp";
    /**
     * Name inside workDir that the next capture writes to. The add tiles set it before any picker
     * opens, and onActivityResult, the copy task and the preview methods read it again when the
     * result comes back. A second capture started before the first result is handled would change
     * it.
     */
    private String currentFileName;
    /**
     * Address for the next media item: the current LocationMGR address for camera and recorder
     * captures, and cleared for gallery picks.
     */
    private String locationInfo = "";
    /**
     * Capture time for the next media item: CommonUtils.now() for live captures, or the picked
     * file's last-modified time, formatted by CommonUtils.formatDate.
     */
    private String captureTime = "";
    private int cameraId = 0;
    /**
     * Kept in a field so each popup's own click listener can dismiss it; every picker call
     * replaces it.
     */
    private PhotoPopupWindow popup;
    private ImageView addPhotoView;
    private ImageView addVideoView;
    /**
     * Longitude and latitude as strings from LocationMGR for live captures, or cleared for gallery
     * picks; each is stored per MediaItem and sent with it.
     */
    private String longitude;
    private String latitude;
    /**
     * Account chosen through request code 7; submitReport sends its openid, or an empty value when
     * none was chosen.
     */
    private WXModel wxModel;

    /**
     * Spinner entry for one violation event. loadEventTypes fills both fields from the same
     * wfevent value. submitReport casts the selected spinner item to this type, checks that
     * eventCode is non-empty and sends it as wfevent.
     */
    static class EventItem extends LabelProvider {
        public String eventCode;
        public String eventName;

        public EventItem(String eventCode, String eventName) {
            this.eventCode = eventCode;
            this.eventName = eventName;
        }

        @Override
        public String getLabel() {
            return eventCode;
        }
    }

    /**
     * bindViews must run before initMediaViews, because the latter attaches watchers to the views
     * the former finds. cleanWorkDir runs before anything is captured, so leftovers from an
     * earlier session never end up in the zip. loadEventTypes runs last and leaves a loading
     * indicator until the server answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weifa_jubao_ui);
        bindHeadViews();
        headTitleView.setText("");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(leftTopButtonListener);
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("");
        rightTopButton.setTextColor(Color.parseColor(""));
        // The help dialog is built on the first tap and reused afterwards.
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpDialog == null) {
                    helpDialog = new FollowScanDialog(WeiFaJuBaoUI.this);
                }
                helpDialog.show();
            }
        });
        bindViews();
        initMediaViews();
        cleanWorkDir();
        loadEventTypes();
    }

    /**
     * Sends op 1082 and fills the event spinner from the "data" array of the reply. Every other
     * outcome reaches showInitErrorDialog: a null reply, a non-zero result, a missing or empty
     * array, or an array with no object entries. Until a reply succeeds, the event spinner has no
     * adapter and submitReport's event check fails.
     */
    private void loadEventTypes() {
        showLoading("初始化中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams ps = new RequestParams();
                    ps.put("task_id", "get_all_weifa");
                    ps.put("op_type", 1082);
                    return ps;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1082;
            }

            @Override
            public String getTag() {
                return WeiFaJuBaoUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "", "yanzhengma---->1082:" + json);
                hideLoading();
                if (json != null) {
                    if (json.optInt("result") == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Entries that are not JSON objects are skipped, so a non-empty array
                            // can still yield no items.
                            List items = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                if (object != null) {
                                    items.add(new EventItem(object.optString("wfevent"), object.optString("wfevent")));
                                }
                            }
                            // The early return is the only success exit; falling through means no
                            // usable event list arrived.
                            if (items.size() > 0) {
                                eventSpinner.setAdapter(new ModelSpinnerAdapter(WeiFaJuBaoUI.this, items));
                                return;
                            }
                        }
                    }
                    showInitErrorDialog();
                } else
                    showInitErrorDialog();
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user must either close
     * the screen or retry. Retry calls loadEventTypes again, which can reopen this dialog, so the
     * cycle repeats until a load succeeds or the user leaves.
     */
    private void showInitErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("当前初始化违法事件失败，点击确定重新初始化！");
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadEventTypes();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initMediaViews() {
        // Submit starts disabled until the readiness check below passes.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请完成举报信息");

        // One watcher is shared by the five text fields and re-evaluates readiness after any of
        // them changes. Readiness means phone, place, time, date and plate number are all
        // non-empty and at least one media item exists; the spinners are not part of it. Adding
        // media does not change any watched text, so addPhotoPreview and addVideoPreview repeat
        // the same check themselves.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(placeEdit.getText()) &&
                        mediaItems.size() > 0 &&
                        !TextUtils.isEmpty(timeView.getText()) && !TextUtils.isEmpty(dateView.getText()) &&
                        !TextUtils.isEmpty(plateNumberEdit.getText())) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText("");
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                    submitButton.setText("请完成举报信息");
                }
            }
        };

        phoneEdit.addTextChangedListener(watcher);
        placeEdit.addTextChangedListener(watcher);
        dateView.addTextChangedListener(watcher);
        timeView.addTextChangedListener(watcher);
        plateNumberEdit.addTextChangedListener(watcher);

        // The add tile always sits last in pictureLayout; addPhotoPreview removes it, appends the
        // new preview and re-adds it.
        addPhotoView = new ImageView(this);
        addPhotoView.setImageResource(R.drawable.bg_btn_add_zp);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFileName = "";
                // The limit counts every entry in mediaItems, the video included, so with a video
                // attached the fifth item already blocks more photos.
                if (mediaItems.size() >= 5) {
                    if (mediaItems.size() >= 5) {
                        showToast("您的照片已达5张，请长按相应的图片删除后重选");
                        return;
                    } else {
                        for (MediaItem item : mediaItems) {
                            if (item.type == MediaItem.MEDIA_VIDEO) {
                                currentFileName = "";
                            }
                        }
                    }
                } else {
                    // The file name comes from how many photos are attached. Example: photos
                    // written from counts 0 and 1, then the first deleted, leaves one photo. The
                    // count gives 1, that file still exists, so the loop moves on to 2.
                    int counter = 0;
                    for (MediaItem item : mediaItems) {
                        if (item.type == MediaItem.MEDIA_PHOTO) {
                            counter++;
                        }
                    }
                    currentFileName = "" + counter + ".jpg";
                    // After a deletion the count may name a photo still held; the next free number is taken.
                    while (new File(workDir + "/" + currentFileName).exists()) {
                        currentFileName = "" + ++counter + ".jpg";
                    }
                }
                showPhotoPicker();
            }
        });
        pictureLayout.addView(addPhotoView);

        addVideoView = new ImageView(this);
        addVideoView.setImageResource(R.drawable.bg_btn_add_zp);
        // Only one video may be attached; any MEDIA_VIDEO entry blocks another capture until it is
        // long-pressed away.
        addVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFileName = "";
                boolean hasVideo = false;
                for (MediaItem item : mediaItems) {
                    if (item.type == MediaItem.MEDIA_VIDEO) {
                        hasVideo = true;
                    }
                }
                if (hasVideo) {
                    showToast("您当前已经录制了视频，请长按删除继续录制");
                    return;
                }
                currentFileName = "";
                showVideoPicker();
            }
        });
        videoLayout.addView(addVideoView);
    }

    private void showVideoPicker() {
        hideKeyboard(phoneEdit);

        File fileTemp = new File(workDir);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }

        popup = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before dispatch, so it is closed even on the early-return
                // paths below.
                popup.dismiss();
                switch (v.getId()) {
                    case R.id.yulan_photo://预览视频
                        List<String> data = new ArrayList<>();
                        for (MediaItem item : mediaItems) {
                            if (item.type == MediaItem.MEDIA_VIDEO && !TextUtils.isEmpty(item.path)) {
                                data.add(item.path);
                            }
                        }
                        if (data.size() <= 0) {
                            showToast("当前没有视频");
                            return;
                        }
                        // Only the first video path is previewed; the one-video rule means there
                        // is at most one.
                        VideoRecordUI.start(WeiFaJuBaoUI.this, false, data.get(0), 0);
                        break;
                    case R.id.btn_take_photo://拍照（录像）
                        VideoRecordUI.start(WeiFaJuBaoUI.this, true, workDir + "/" + currentFileName, 6);
                        break;
                    case R.id.btn_pick_photo://从图库选择（选择视频）
                        Intent getImage = new Intent();
                        getImage.setType("video/*");
                        getImage.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(getImage, 5);
                        break;
                }
            }
        }, true);
        // Texts for the popup's three buttons, set only for the video popup.
        popup.setButtonTexts("", "", "");
        popup.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same folder guard as the video picker. Gallery and camera both target
     * workDir/currentFileName; the camera uses request 1, whose result onActivityResult handles.
     * Preview collects every photo path in mediaItems and opens TouchImageActivity with them.
     */
    private void showPhotoPicker() {
        hideKeyboard(phoneEdit);

        File fileTemp = new File(workDir);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        popup = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                switch (v.getId()) {
                    case R.id.btn_pick_photo://从图库选择
                        CommonUtils.openImagePicker(WeiFaJuBaoUI.this, workDir + "/" + currentFileName);
                        break;
                    case R.id.btn_take_photo://拍照
                        FinalCameraUi.start(WeiFaJuBaoUI.this, workDir + "/" + currentFileName, 1);
                        break;
                    case R.id.yulan_photo://预览图片
                        List<String> data = new ArrayList<>();
                        for (MediaItem item : mediaItems) {
                            if (item.type == MediaItem.MEDIA_PHOTO && !TextUtils.isEmpty(item.path)) {
                                data.add(item.path);
                            }
                        }
                        if (data.size() <= 0) {
                            showToast("当前没有任何图片");
                            return;
                        }
                        Intent intent = new Intent(WeiFaJuBaoUI.this, TouchImageActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast holds because data was created as an ArrayList just above.
                        bundle.putStringArrayList("list", (ArrayList<String>) data);
                        bundle.putBoolean("gone_visible", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        }, true);
        popup.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dispatches on request code, and for most branches also on result code. Code 2 is a Matisse
     * gallery pick, 1 a camera photo, 4 a finished photo, 5 a gallery video, 6 a recorded video
     * and 7 an account choice. Both photo paths first set the metadata fields, then hand the file
     * to CropUi targeting workDir/currentFileName. Only request 4 with result 4 creates the photo
     * preview and its MediaItem.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("this activity result is " + requestCode + "<><><>" + resultCode + "<><><><>" + data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Matisse returns null here when there is no selection; only the first selected path
            // is used.
            if (Matisse.obtainPathResult(data) == null) {
                return;
            }
            cameraId = data.getIntExtra("current_camera", 0);
            String selectPath = (String) Matisse.obtainPathResult(data).get(0);
            File photo = new File(selectPath);
            locationInfo = "";
            longitude = "";
            latitude = "";
            // A gallery photo has no live position, so location is cleared and the capture time is
            // the file's last-modified time.
            captureTime = CommonUtils.formatDate(photo.lastModified());
            // The source stays in the gallery, and CropUi is given the work-dir name as its
            // output, so the upload folder only ever holds cropped copies.
            CropUi.startCrop(this, selectPath, workDir + "/" + currentFileName);
        } else if (requestCode == 1 && resultCode == 1) {
            String filePath = workDir + "/" + currentFileName;
            cameraId = data.getIntExtra("current_camera", 0);
            locationInfo = LocationMGR.getInstance().getFullAddress();
            longitude = LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LONTITUDE);
            latitude = LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LATITUDE);
            captureTime = CommonUtils.now();
            // The camera already wrote into workDir, so source and target are the same file.
            CropUi.startCrop(this, filePath, filePath);
        } else if (requestCode == 4 && resultCode == 4) {
            addPhotoPreview();
        } else if (requestCode == 5) {
            if (data == null) {
                return;
            }
            try {
                showLoading("");
                Uri uri = data.getData();
                if (uri == null) {
                    showToast("");
                    return;
                }
                String str = String.valueOf(uri);
                String choosefilePath = "";
                if (str.startsWith("file")) {
                    choosefilePath = uri.getPath();
                } else {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null) {
                        showToast("");
                        return;
                    }
                    cursor.moveToFirst();
                    String videoPath = cursor.getString(2);
                    if (!TextUtils.isEmpty(videoPath)) {
                        choosefilePath = findVideoPath(videoPath);
                    }
                }
                if (!TextUtils.isEmpty(choosefilePath)) {
                    File photo = new File(choosefilePath);
                    locationInfo = "";
                    longitude = "";
                    latitude = "";
                    captureTime = CommonUtils.formatDate(photo.lastModified());
                    final String filePath = choosefilePath;
                    // Copying can be slow, so it runs on the pool. The preview must touch views,
                    // so it is posted back with runOnUiThread, and checkVideoAndAdd then sees the
                    // copy at workDir/currentFileName.
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            AppDataManager.getInstance().copyFile(filePath, workDir + "/" + currentFileName);
                            WeiFaJuBaoUI.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    checkVideoAndAdd(workDir + "/" + currentFileName);
                                }
                            });
                        }
                    });
                } else {
                    hideLoading();
                    showToast("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs as soon as this method returns, whether the branch succeeded, returned
                // early or threw.
                hideLoading();
            }
        } else if (requestCode == 6 && resultCode == 6) {
            // The recorder wrote straight into workDir/currentFileName, so the current position
            // and time describe the capture.
            longitude = LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LONTITUDE);
            latitude = LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LATITUDE);
            locationInfo = LocationMGR.getInstance().getFullAddress();
            captureTime = CommonUtils.now();
            checkVideoAndAdd(workDir + "/" + currentFileName);
        } else if (requestCode == 7 && resultCode == 7) {
            // Only a non-null model replaces the current choice and updates the label.
            wxModel = (WXModel) data.getSerializableExtra("select_model");
            if (wxModel != null) {
                weixinNameView.setText("当前已选择微信号：" + wxModel.nickname);
            }
        }
    }

    /**
     * Walks every row of the external video table and returns the first DATA path that contains
     * videoPath, or "" when none does. Because it is a substring test, a short name can match a
     * longer path that merely contains it, and row order decides which one wins.
     */
    private String findVideoPath(String videoPath) {
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < count; i++) {
            String path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            if (path.contains(videoPath)) {
                return path;
            }
            c.moveToNext();
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(pollWhat);
        cleanWorkDir();
        WebViewBridge.setListener(null);
    }

    /**
     * The zip sits beside workDir rather than inside it, so it has to be deleted on its own before
     * the folder is removed recursively.
     */
    private void cleanWorkDir() {
        String dir = workDir;
        File file = new File(workDir + ".zip");
        if (file.exists()) {
            file.delete();
        }
        AppDataManager.deleteRecursive(dir);
    }

    /**
     * Uses MediaMetadataRetriever's default frame as the thumbnail. When no frame comes back,
     * nothing is added, but readiness is still recomputed. The view's tag is the current
     * millisecond time, stored as a string in the MediaItem, and is the only link the delete
     * dialog uses to find the entry.
     */
    private void addVideoPreview(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap bitmap = media.getFrameAtTime();
        if (bitmap != null) {
            // The add tile is removed and re-added after the preview, so it stays the last child
            // of videoLayout.
            videoLayout.removeView(addVideoView);
            final JuBaoVideoView videoView = new JuBaoVideoView(this);
            videoView.setBitmap(bitmap, true, new File(videoPath).length());
            videoView.setTag(System.currentTimeMillis());
            videoLayout.addView(videoView);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> data = new ArrayList<>();
                    for (MediaItem item : mediaItems) {
                        if (item.type == MediaItem.MEDIA_VIDEO && !TextUtils.isEmpty(item.path)) {
                            data.add(item.path);
                        }
                    }
                    if (data.size() <= 0) {
                        showToast("当前没有视频");
                        return;
                    }

                    VideoRecordUI.start(WeiFaJuBaoUI.this, false, data.get(0), 0);
                }
            });
            videoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WeiFaJuBaoUI.this);
                    builder.setTitle("");
                    builder.setMessage("确定要删除当前的视频文件重新录制吗？");
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Matches both the tag string and the video type, so a photo whose tag
                            // happened to be equal is never removed here. The break right after
                            // remove ends the for-each, which would otherwise throw
                            // ConcurrentModificationException on its next step.
                            for (MediaItem item : mediaItems) {
                                log("this tag is " + videoView.getTag() + "   resID : " + item.tag + "    " + item.type);
                                if (videoView.getTag().toString().equals(item.tag) && item.type == MediaItem.MEDIA_VIDEO) {
                                    File file = new File(item.path);
                                    if (file.exists() && !file.isDirectory()) {
                                        file.delete();
                                    }
                                    mediaItems.remove(item);
                                    videoLayout.removeView(videoView);
                                    showToast("");
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return true;
                }
            });
            videoLayout.addView(addVideoView);
            // The entry is added only after the view exists, because its tag supplies the
            // MediaItem key.
            mediaItems.add(new MediaItem(MediaItem.MEDIA_VIDEO, videoPath, new File(videoPath).length(),
                    videoView.getTag().toString(), locationInfo,
                    captureTime, longitude, latitude));
        }
        // Same readiness rule as the shared watcher, repeated because adding media changes no
        // watched text.
        if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(placeEdit.getText()) &&
                mediaItems.size() > 0 &&
                !TextUtils.isEmpty(timeView.getText()) && !TextUtils.isEmpty(dateView.getText()) &&
                !TextUtils.isEmpty(plateNumberEdit.getText())) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText("");
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请完成举报信息");
        }
    }

    /**
     * Rejects an empty path and a missing file with a toast. Otherwise it converts the length to
     * MiB and asks for confirmation above 10. Example: 12,582,912 bytes / 1,048,576 = 12.0 > 10
     * opens the dialog, while 10,485,760 bytes is exactly 10.0 and goes straight to
     * addVideoPreview.
     */
    private void checkVideoAndAdd(final String path) {
        if (TextUtils.isEmpty(path)) {
            showToast("");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            showToast("该视频已被删除或不存在，请重新选择");
            return;
        }
        double fileLen = file.length();
        fileLen = fileLen / (1024 * 1024);
        if (fileLen > 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WeiFaJuBaoUI.this);
            builder.setTitle("");
            builder.setMessage("您的该视频的大小超过10M，您确定要使用吗？");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addVideoPreview(path);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            addVideoPreview(path);
        }
    }

    /**
     * Builds a photo preview the same way addVideoPreview does: a millisecond tag as the key, the
     * add tile kept last, and a MediaItem with the current metadata fields. The readiness check
     * runs whether or not a bitmap was decoded.
     */
    private void addPhotoPreview() {
        Bitmap bitmap = ImageLoader.decodeBitmap(workDir + "" + currentFileName);
        if (bitmap != null) {
            pictureLayout.removeView(addPhotoView);
            final JuBaoVideoView photoView = new JuBaoVideoView(this);
            photoView.setTag(System.currentTimeMillis());
            photoView.setBitmap(bitmap, false, new File(workDir + "/" + currentFileName).length());
            pictureLayout.addView(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> data = new ArrayList<>();
                    for (MediaItem item : mediaItems) {
                        if (item.type == MediaItem.MEDIA_PHOTO && !TextUtils.isEmpty(item.path)) {
                            data.add(item.path);
                        }
                    }
                    if (data.size() <= 0) {
                        showToast("当前没有任何图片");
                        return;
                    }
                    Intent intent = new Intent(WeiFaJuBaoUI.this, TouchImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("list", (ArrayList<String>) data);
                    bundle.putBoolean("gone_visible", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WeiFaJuBaoUI.this);
                    builder.setTitle("");
                    builder.setMessage("确定要删除当前照片文件吗？");
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same tag-and-type lookup as the video dialog, with the same break
                            // after removing the entry from mediaItems.
                            for (MediaItem item : mediaItems) {
                                log("this tag is " + photoView.getTag() + "   resID : " + item.tag + "    " + item.type);
                                if (photoView.getTag().toString().equals(item.tag) && item.type == MediaItem.MEDIA_PHOTO) {
                                    File file = new File(item.path);
                                    if (file.exists() && !file.isDirectory()) {
                                        file.delete();
                                    }
                                    mediaItems.remove(item);
                                    pictureLayout.removeView(photoView);
                                    showToast("");
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return true;
                }
            });
            pictureLayout.addView(addPhotoView);
            // The stored path is workDir/currentFileName, which the preview and submit code read
            // later.
            mediaItems.add(new MediaItem(MediaItem.MEDIA_PHOTO, workDir + "/" + currentFileName,
                    new File(workDir + "/" + currentFileName).length(), photoView.getTag().toString(), locationInfo,
                    captureTime, longitude, latitude));
        }
        if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(placeEdit.getText()) &&
                mediaItems.size() > 0 &&
                !TextUtils.isEmpty(timeView.getText()) && !TextUtils.isEmpty(dateView.getText()) &&
                !TextUtils.isEmpty(plateNumberEdit.getText())) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue);
            submitButton.setText("");
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue1);
            submitButton.setText("请完成举报信息");
        }
    }

    /**
     * Finds the form views, fills both spinners from the static label arrays and prefills the
     * phone number saved by the last successful report. It also ties the query button to the plate
     * field and attaches the submit flow.
     */
    private void bindViews() {
        plateTypeSpinner = (Spinner) findViewById(R.id.hpzlText);
        eventSpinner = (Spinner) findViewById(R.id.weifa_xiangmu);
        plateNumberEdit = (EditText) findViewById(R.id.hphmText);
        queryButton = (Button) findViewById(R.id.button2);
        zoneSpinner = (Spinner) findViewById(R.id.zhuxiao_yuekao_shenqingdiqu);
        phoneEdit = (EditText) findViewById(R.id.jubao_shoujihaoma);
        timeView = (TextView) findViewById(R.id.shigshijian_show);
        dateView = (TextView) findViewById(R.id.shiguriqi_show);
        placeEdit = (EditText) findViewById(R.id.jubao_didian);
        pictureLayout = (LinearLayout) findViewById(R.id.jubao_all_picture_layout);
        videoLayout = (LinearLayout) findViewById(R.id.jubao_all_video_layout);
        submitButton = (Button) findViewById(R.id.button3);
        weixinNameView = (TextView) findViewById(R.id.show_weixin_login_name);
        // When an account is already chosen, a confirmation dialog comes first; either way a
        // change goes through AlreadyBindWXUI with request 7.
        weixinNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxModel != null) {
                    new AlertDialog.Builder(WeiFaJuBaoUI.this).setTitle("")
                            .setMessage("当前已登录举报人的微信“" + wxModel.nickname + "")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AlreadyBindWXUI.start(WeiFaJuBaoUI.this, 7);
                                }
                            })
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    AlreadyBindWXUI.start(WeiFaJuBaoUI.this, 7);
                }
            }
        });
        ArrayAdapter<String> plateTypeAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, plateTypeNames);
        plateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateTypeSpinner.setAdapter(plateTypeAdapter);

        ArrayAdapter<String> zoneAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, zoneNames);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneSpinner.setAdapter(zoneAdapter);

        String jubaoPhone = AppDataManager.getInstance().readJubaoPhone();
        if (!TextUtils.isEmpty(jubaoPhone)) {
            phoneEdit.setText(jubaoPhone);
        }

        // The query button starts disabled; the watcher below enables it only while the plate
        // field is non-empty.
        queryButton.setEnabled(false);
        queryButton.setBackgroundResource(R.drawable.btn_blue1);
        queryButton.setText("");

        plateNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(plateNumberEdit.getText())) {
                    queryButton.setEnabled(false);
                    queryButton.setBackgroundResource(R.drawable.btn_blue1);
                    queryButton.setText("");
                } else {
                    queryButton.setEnabled(true);
                    queryButton.setBackgroundResource(R.drawable.btn_blue);
                    queryButton.setText("");
                }
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryViolationCount();
            }
        });

        // Zips first, because the size decides whether to continue. zipWorkDir returns 0 when the
        // folder is missing or zipping threw, and -1 above 30 MiB; both stop here after their own
        // toast. When network type is not 1, the user confirms the size before upload. Under 1024
        // bytes the raw byte count is shown, otherwise MiB through decimalFormat; 5,242,880 bytes
        // becomes 5.0 before formatting.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long zipLen = zipWorkDir();
                if (zipLen <= 0) return;
                if (ServerConfig.getInstance().getNetworkType() != 1) {
                    new AlertDialog.Builder(WeiFaJuBaoUI.this).setTitle("")
                            .setMessage("当前没有连接WIFI，您确定使用流量上传附件(" + (zipLen < 1024 ? zipLen + "" : decimalFormat.format((zipLen / (1024.0 * 1024))) + "") + "")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    submitReport(zipLen);
                                }
                            })
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    submitReport(zipLen);
                }
            }
        });
        // setSelection throws unless the field already holds at least two characters, so the
        // layout's initial plate text must provide them.
        plateNumberEdit.setSelection(2);
    }

    /**
     * Requires a selected event with a non-empty code, then counts attached photos before allowing
     * the upload. The request carries the form values, the zip length and one JSON object per
     * MediaItem. handleResponse also receives the zip path.
     */
    private void submitReport(final long len) {
        if (eventSpinner.getSelectedItem() != null && !TextUtils.isEmpty(((EventItem) eventSpinner.getSelectedItem()).eventCode.toString())) {
            boolean isPassLimit = false;
            if (mediaItems != null && mediaItems.size() > 0) {
                int counter = 0;
                for (MediaItem item : mediaItems) {
                    if (item.type == MediaItem.MEDIA_PHOTO) {
                        counter++;
                    }
                }
                if (counter >= 2 || counter == 0) {
                    isPassLimit = true;
                }
            }
            if (!isPassLimit) {
                showToast("请至少选择2张及以上图片，能反映违法车辆、违法时间、违法地点、违法行为");
                return;
            }
            showLoading("举报中，请稍候...");
            handleResponse(new ResponseCallback() {
                @Override
                public JSONObject createRequest() {
                    try {
                        RequestParams ps = new RequestParams();
                        ps.put("task_id", "jubao_weifa_tiaoshu");
                        ps.put("", plateNumberEdit.getText().toString().trim());
                        // Sends only the first two characters of the selected plate-type label;
                        // see plateTypeNames.
                        ps.put("", plateTypeSpinner.getSelectedItem().toString().substring(0, 2));
                        ps.put("", dateView.getText().toString().trim() + " " + timeView.getText().toString().trim());
                        ps.put("", placeEdit.getText().toString().trim());
                        ps.put("", phoneEdit.getText().toString().trim());
                        ps.put("wfevent", ((EventItem) eventSpinner.getSelectedItem()).eventCode);
                        ps.put("", zoneSpinner.getSelectedItem().toString());
                        ps.put("file_length", len);
                        ps.put("openid", wxModel == null ? "" : wxModel.openid);
                        ps.put("op_type", 2006);
                        JSONArray array = new JSONArray();
                        for (MediaItem item : mediaItems) {
                            JSONObject object = new JSONObject();
                            // Each entry names only the file, not its folder, alongside its
                            // address, time and coordinates.
                            object.put("", new File(item.path).getName());
                            object.put("", item.address);
                            object.put("", item.time);
                            object.put("latitude", item.latitude);
                            object.put("longitude", item.longitude);
                            array.put(object);
                        }
                        ps.put("data", array);
                        return ps;
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public int getOpType() {
                    return 2006;
                }

                @Override
                public String getTag() {
                    return WeiFaJuBaoUI.this.getClass().getSimpleName();
                }

                @Override
                public void onResponse(JSONObject json) {
                    GZJJLog.log(GZJJLog.LOGINFO.I, "", "yanzhengma---->2006:" + json + "   " + createRequest());
                    hideLoading();
                    if (json != null) {
                        if (json.optInt("result") == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WeiFaJuBaoUI.this);
                            builder.setTitle("");
                            builder.setMessage("举报违法成功，请到查询违法举报处查看！");
                            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The phone number is saved only after the user confirms the
                                    // success dialog, and the next bindViews call prefills it.
                                    AppDataManager.getInstance().saveJubaoPhone(phoneEdit.getText().toString().trim());
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            Dialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            // A non-zero result shows the server's msg and leaves the form as it
                            // is, so the user can fix it and submit again.
                            showToast(json.optString("msg"));
                        }
                    } else {
                        showToast(getMessageOrDefault(""));
                    }
                }
            }, workDir + ".zip");
        } else {
            showToast("请选择违法事件");
        }
    }

    /**
     * Zips every file directly in workDir into workDir + ".zip" and returns its length when it is
     * at most 30 MiB (31,457,280 bytes). A zip of 31,457,281 bytes returns -1 after a toast. A
     * missing folder or an exception returns 0, so callers treat any value <= 0 as a stop.
     */
    private long zipWorkDir() {
        File fileTemp = new File(workDir);
        if (!fileTemp.exists() || !fileTemp.isDirectory()) {
            showToast("");
            return 0;
        }
        try {
            ZipUtils.zipFiles(fileTemp.listFiles(), workDir + ".zip");
            File file = new File(workDir + ".zip");
            if (file.length() <= 1024 * 1024 * 30) {
                return file.length();
            } else {
                showToast("对不起，上传文件合计不能超过30M，请调整文件后重新上传。");
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sends op 1080 for the current plate. On result 0 it keeps the loading indicator, resets
     * retryCount to 3 and sends the first poll tick immediately. The indicator is then hidden by a
     * poll reply, not here. Any other outcome hides it and shows a message.
     */
    private void queryViolationCount() {
        showLoading("查询中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams ps = new RequestParams();
                    ps.put("task_id", "get_weifa_tiaoshu");
                    ps.put("", plateNumberEdit.getText().toString().trim());
                    ps.put("", plateTypeSpinner.getSelectedItem().toString().substring(0, 2));
                    ps.put("op_type", 1080);
                    return ps;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1080;
            }

            @Override
            public String getTag() {
                return WeiFaJuBaoUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "", "yanzhengma---->1080:" + json);
                if (json != null) {
                    if (json.optInt("result") == 0) {
                        retryCount = 3;
                        handler.sendEmptyMessage(pollWhat);
                    } else {
                        hideLoading();
                        showToast(json.optString("msg"));
                    }
                } else {
                    hideLoading();
                    showToast(getMessageOrDefault(""));
                }
            }
        });
    }

    /**
     * Sends op 1081 with the same plate fields. A -99 reply while retryCount > 0 is ignored, so
     * the next tick asks again. Because each tick decrements before sending, the third poll's -99
     * reply sees 0, ends loading and shows a message. Any other reply stops further ticks and
     * shows either the first data object's fields or the server's msg.
     */
    private void pollViolationCount() {
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams ps = new RequestParams();
                    ps.put("task_id", "get_weifa_tiaoshu");
                    ps.put("", plateNumberEdit.getText().toString().trim());
                    ps.put("", plateTypeSpinner.getSelectedItem().toString().substring(0, 2));
                    ps.put("op_type", 1081);
                    return ps;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1081;
            }

            @Override
            public String getTag() {
                return WeiFaJuBaoUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "", "yanzhengma---->1081:" + json + "<this json >" + createRequest());
                if (json != null) {
                    if (json.optInt("result") == -99) {
                        if (retryCount > 0) {
                            return;
                        } else {
                            hideLoading();
                            showToast(getMessageOrDefault(""));
                        }
                        return;
                    }
                    hideLoading();
                    // Once a reply other than -99 arrives, pending ticks are cancelled so no
                    // further polls go out.
                    handler.removeMessages(pollWhat);
                    if (json.optInt("result") == 0 && json.optJSONArray("data") != null
                            && json.optJSONArray("data").optJSONObject(0) != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WeiFaJuBaoUI.this);
                        builder.setTitle("");
                        // Reads two fields of the first object in "data"; the guard above ensures
                        // that object exists.
                        builder.setMessage("当前车辆违法未处理条数 ：" + json.optJSONArray("data").optJSONObject(0).optString("") + "\n检验有效期止：" + json.optJSONArray("data").optJSONObject(0).optString(""));
                        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        showToast(TextUtils.isEmpty(json.optString("msg")) ? "" : json.optString("msg"));
                    }
                } else {
                    // A null reply also cancels further ticks.
                    handler.removeMessages(pollWhat);
                    showToast(getMessageOrDefault(""));
                }
            }
        });
    }

    @Override
    public void initDataHook() {
    }

    /**
     * One attached file. tag equals the string tag of its preview view and is how the delete
     * dialogs find it. type is MEDIA_PHOTO or MEDIA_VIDEO. path, address, time and the coordinates
     * are read when the report is built.
     */
    class MediaItem {
        public static final int MEDIA_PHOTO = 0;
        public static final int MEDIA_VIDEO = 1;

        public MediaItem(int type, String path, long size, String tag, String address, String time, String longitude, String latitude) {
            this.type = type;
            this.path = path;
            this.size = size;
            this.tag = tag;
            this.address = address;
            this.time = time;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public int type;
        public String path;
        public String address;
        public String time;
        public long size;
        public String tag;
        public String longitude;
        public String latitude;
    }

    /**
     * Opens a 24-hour picker preset to the current time and writes HH:mm:00 into timeView; 9:05
     * becomes "09:05:00". Setting the text fires the shared readiness watcher.
     */
    public void startSelectTime(View view) {
        int hour;
        int minute;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        calendar.setTime(myDate);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(WeiFaJuBaoUI.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        String hourStr;
                        if (hourOfDay < 10) {
                            hourStr = "0" + hourOfDay;
                        } else {
                            hourStr = "" + hourOfDay;
                        }
                        String minuteStr;
                        if (minuteOfHour < 10) {
                            minuteStr = "0" + minuteOfHour;
                        } else {
                            minuteStr = "" + minuteOfHour;
                        }
                        timeView.setText(hourStr + ":" + minuteStr + ":00");
                    }
                }, hour, minute, true);
        dialog.show();
    }

    /**
     * Opens a date picker preset to today. DatePicker months run from 0, so 1 is added. Month
     * index below 9 gets a leading zero: index 2 becomes "03", while index 10 becomes "11".
     * Setting the text fires the shared readiness watcher.
     */
    public void startSelectRiqi(View view) {
        int year;
        int month;
        int day;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        calendar.setTime(myDate);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(WeiFaJuBaoUI.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int day) {
                        String monthStr;
                        if (month < 9) {
                            monthStr = "0" + (month + 1);
                        } else {
                            monthStr = "" + (month + 1);
                        }
                        dateView.setText(year + "-" + monthStr + "-" + day);
                    }
                }, year, month, day);
        dialog.show();
    }
}
