/*
 * Runs a ten-page wizard for handling a minor traffic accident inside an ActivityGroup. The pages
 * are custom views plus the window of one embedded activity, and they change only when code calls
 * setCurrentItem, never by swiping. Page callbacks fill shared fields such as the record id, both
 * phone numbers, party names and insurance companies, and later requests read them, so the pages
 * must be completed in pager order. Each upload step builds a RequestParams body, shows the shared
 * progress dialog, sets its callback on one shared HttpRequestTask and queues the request; its
 * success dialog moves the pager forward. Photos pass through a camera, crop and watermark chain
 * of activity results into a timestamped temp folder that is zipped for file uploads. Barcode
 * scans start a query that a Handler polls every five seconds for a bounded number of tries, and a
 * location listener feeds the address and coordinates to two pages.
 */
package cn.org.lorlario.lorlario;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.request.ActivityResultDispatcher;
import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.utils.EventTracker;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.QuickNewView12;
import cn.org.lorlario.lorlario.view.QuickNewView_1;
import cn.org.lorlario.lorlario.view.QuickNewView_10;
import cn.org.lorlario.lorlario.view.QuickNewView_11;
import cn.org.lorlario.lorlario.view.QuickNewView_2;
import cn.org.lorlario.lorlario.view.QuickNewView_3;
import cn.org.lorlario.lorlario.view.QuickNewView_5;
import cn.org.lorlario.lorlario.view.QuickNewView_8;
import cn.org.lorlario.lorlario.view.QuickNewView_9;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;
import cn.org.lorlario.lorlario.view.PhotoPopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快处快赔，轻微交通事故快速处理
 */

public class QuickNewUI extends ActivityGroup
        implements ActivityResultDispatcher.ActivityResultListener{
    private TextView backButton, rightTopButton;
    // 标题
    private TextView titleView;
    /**
     * Pages in pager order. Each index here is the number passed to setCurrentItem throughout the
     * class: 4 is the embedded activity's window, 5 the accident page, 6 the sign page, 7 the
     * signature page, 8 the photo page and 9 the insurance page.
     */
    private List<View> pageViews = new ArrayList<View>();
    private ControlScrollViewPager viewPager;
    /**
     * Computed once per instance from the SD card path. showPhotoPopup later appends a timestamp
     * to it. Every zip, upload and cleanup uses tempDir + ".zip" beside whatever folder tempDir
     * names at that moment.
     */
    private String tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp/";
    private LocalActivityManager localActivityManager;

    /**
     * Full paths of the photos the photo page accepted, listed by the preview button. Entries are
     * only appended, so a photo retaken under the same name appears twice.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Maps a file name to the descriptor sent in mediaJson, so a repeated name replaces its entry.
     * Photo results add to it, and the signature step clears and refills it. The signature success
     * dialog clears it again.
     */
    private HashMap<String, JSONObject> mediaInfo = new HashMap<String, JSONObject>();
    /**
     * Created lazily by whichever request runs first and then reused by all. Each request sets its
     * own callback as the listener just before it queues.
     */
    private HttpRequestTask httpManager;
    /**
     * Shared by every request. startBarcodeQuery always replaces it with a new titled dialog,
     * while the other requests create one only when none exists yet.
     */
    private ProgressDialog progressDialog;
    /**
     * Poll budget for barcode results. onActivityResult resets it to 3 before each scan, and
     * queryHandler spends one per message.
     */
    private int retryCount = 3;
    /**
     * What value of the poll messages. queryCheckResult checks whether such a message is still
     * queued to tell a running poll chain from one that has ended.
     */
    private final int queryMessageWhat = 1000;
    /**
     * Last scanned code, sent as zxbh by both the start request and the poll requests.
     */
    private String barcode;

    /**
     * Filled from msgs[0..2] when the embedded page reports back through page 3's bound callback.
     * The upload requests send recordId as id and phone1 as lxdh, so both stay null until that
     * happens.
     */
    private String phone1, phone2, recordId;
    /**
     * Stays -1 until the sign page is submitted. The sign callback then maps party A's text to 0,
     * 1 or 2, or back to -1 for any other text.
     */
    private int responsibilityType=-1;
    private LocationManagerProxy locationManager;
    private String currentAddress;

    /**
     * Kept as fields because other callbacks and the location listener update these pages
     * directly.
     */
    private QuickNewView12 insuranceView;
    private QuickNewView_10 accidentView;
    private QuickNewView_8 photoView;
    private QuickNewView_9 signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up the header views.
        setContentView(R.layout.quick_new_ui);
        initViews();
        viewPager = (ControlScrollViewPager) findViewById(R.id.quick_new_viewpage);
        // With swiping off, only setCurrentItem calls in callbacks and handleBackPress move
        // between pages.
        viewPager.setScrollable(false);

        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.bg_btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });

        // Must be assigned before initPages, which starts the embedded activity through it.
        localActivityManager = getLocalActivityManager();

        // Builds all ten pages, the adapter, the page listener and the location request. It needs
        // viewPager and localActivityManager from the lines above.
        initPages();
        // 注册监听
        ActivityResultDispatcher.register(this);

        // 埋点
        EventTracker.getInstance().track("in|" + System.currentTimeMillis() + "|"
                + getClass().getSimpleName() + "|entrance Activity");

        // 清空临时文件夹
        clearTempFiles();
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.btn_leftTop);
        rightTopButton = (TextView) findViewById(R.id.btn_rightTop);
        titleView = (TextView) findViewById(R.id.tv_head);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearTempFiles();
        // Clearing the static CaseData listeners stops them from pointing at callbacks of this
        // finished activity.
        CaseData.imageSelectListener = null;
        CaseData.resultListener = null;
        // 注销监听
        ActivityResultDispatcher.unregister(this);
        // locationManager is assigned only in initPages, so this line relies on onCreate having
        // completed.
        locationManager.destroy();

        // 埋点--onDestroy
        EventTracker.getInstance().track("out|" + System.currentTimeMillis() + "|"
                + getClass().getSimpleName() + "|exit Activity");
    }

    /**
     * On pages 1 to 4, back steps to the previous page without asking. On page 0, and on pages 5
     * and later, a confirmation dialog appears instead. For example, page 3 goes back to page 2,
     * while page 7 shows the unfinished-submission warning and finishes only on 确定.
     */
    private void handleBackPress() {
        if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < 5) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            // Page 0 gets the plain exit question. Every page from 5 on gets the longer warning
            // that the submission is unfinished.
            builder.setMessage(viewPager.getCurrentItem() == 0 ? "您确定要退出吗?"
                    : "您当前快处快赔信息未提交完成，您确定返回吗？返回后可在快处快赔查询界面继续提交信息。");
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Deletes the zip beside the temp folder, then the folder tree. Before the first
     * showPhotoPopup, tempDir is the base directory, so this removes ".../lorlario/temp/.zip" and
     * the whole base folder. Afterwards only the timestamped folder and its zip are removed.
     */
    private void clearTempFiles() {
        String tempPath = tempDir;
        File file = new File(tempDir + ".zip");
        if (file.exists()) {
            file.delete();
        }
        AppDataManager.deleteRecursive(tempPath);
    }

    /**
     * Back is always intercepted and reported as handled, so the system never finishes the
     * activity directly. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initPages() {
        // Pages 0 to 2 ignore the strings they submit and only advance the pager.
        pageViews.add(new QuickNewView_1(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                viewPager.setCurrentItem(1);
            }
        }));

        pageViews.add(new QuickNewView_2(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                viewPager.setCurrentItem(2);
            }
        }));

        pageViews.add(new QuickNewView_3(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                viewPager.setCurrentItem(3);
            }
        }));

        // Page 3 shows the embedded page 4 at once. When a CaseData image-select listener is set,
        // it also hands that listener a callback together with this page's msgs. That callback
        // later delivers recordId and both phones, moves on to page 5, clears the static listener
        // and clears the temp files.
        pageViews.add(new QuickNewView_5(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(final String... msgs) {
                if (CaseData.imageSelectListener != null) {
                    CaseData.imageSelectListener.bindCallback(new YuyueShenChe_1.SubmitListener() {
                        @Override
                        public void submit(String... msgs) {
                            // Expects at least three strings, in the order record id, party A's
                            // phone, party B's phone.
                            recordId = msgs[0];
                            phone1 = msgs[1];
                            phone2 = msgs[2];
                            viewPager.setCurrentItem(5);
                            CaseData.imageSelectListener = null;
                            clearTempFiles();
                        }
                    }, msgs);
                }

                // Runs whether or not a listener was bound, so page 4 appears even when no
                // callback will move it on.
                viewPager.setCurrentItem(4);
            }
        }));

        // 嵌入快处快赔界面作为一页
        if (localActivityManager.getActivity(QuickDealAndPayUI.class.getSimpleName()) == null) {
            // Started only once under its simple class name, so a repeated initPages reuses the
            // running embedded activity.
            localActivityManager.startActivity(QuickDealAndPayUI.class.getSimpleName(),
                    new Intent(QuickNewUI.this, QuickDealAndPayUI.class));
        }
        // The embedded activity's decor view is added to the pager as page 4 itself, so that
        // activity's UI runs inside this wizard.
        View newQuickPayView = localActivityManager.getActivity(
                QuickDealAndPayUI.class.getSimpleName()).getWindow().getDecorView();
        // Returning true marks every touch that reaches the decor view as handled.
        newQuickPayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        pageViews.add(newQuickPayView);

        // msgs[0] seeds the request body, and msgs[1..6] hold both insurance companies and the two
        // parties' values and names. The sign dialog shows the names, and the damage-photo dialog
        // shows the companies. A shorter msgs array throws inside the try, where the error is only
        // printed, and nothing is uploaded.
        accidentView = new QuickNewView_10(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                try {
                    // 带回保险公司
                    insuranceCompany = msgs[1];
                    otherInsuranceCompany = msgs[2];
                    partyAValue = msgs[3];
                    partyAName = msgs[4];
                    partyBValue = msgs[5];
                    partyBName = msgs[6];

                    // op_type, task_id, phone and id are put on top of whatever msgs[0] carries.
                    // JSONObject.put replaces any key that is already present.
                    RequestParams params = new RequestParams(msgs[0]);
                    params.put("op_type", 1090);
                    params.put("task_id", "upload_new_quick_info");
                    params.put("lxdh", phone1);
                    params.put("id", recordId);

                    uploadBasicInfo(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        pageViews.add(accidentView);

        // location holds longitude, latitude, party A's responsibility text and party B's text, in
        // that order. sgxtInfo is forwarded unchanged.
        signView = new QuickNewView_9(this, new QuickNewView_9.SubmitListener() {
            @Override
            public void onSubmit(final JSONArray sgxtInfo, final String... location) {
                // Null coordinates block the upload with a toast, and no confirmation dialog is
                // shown.
                if (location[0] == null || location[1] == null) {
                    Toast.makeText(QuickNewUI.this, "定位失败，不能上传", Toast.LENGTH_SHORT).show();
                } else {
                    // Only party A's text decides the type. For example "同等责任" gives 1, and any
                    // text not listed gives -1.
                    responsibilityType = location[2].equals("全部责任") ? 0
                            : location[2].equals("同等责任") ? 1
                            : location[2].equals("无责任") ? 2 : -1;
                    // The type reaches the insurance page before the user confirms, so cancelling
                    // the dialog still leaves it set.
                    insuranceView.setResponsibilityType(responsibilityType);
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                    builder.setTitle("提示");
                    // Shows the names saved from the accident page, each followed by that party's
                    // responsibility text.
                    builder.setMessage("请确认以下的责任分配\n甲方：" + partyAName + location[2]
                            + "\n乙方：" + partyBName + location[3]);
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        // Unlike the accident upload, this body starts empty and
                                        // carries only the keys below, including the coordinates
                                        // and sgxt_info.
                                        RequestParams params = new RequestParams();
                                        params.put("task_id", "upload_new_quick_info");
                                        params.put("lxdh", phone1);
                                        params.put("longitude", location[0]);
                                        params.put("latitude", location[1]);
                                        params.put("sgxt_info", sgxtInfo);
                                        params.put("id", recordId);
                                        params.put("op_type", 1092);
                                        uploadCaseInfo(params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });
        pageViews.add(signView);

        // msgs[0] and msgs[1] are the two signature file names. mediaInfo is reset so that only
        // these two descriptors go with the zip, each tied to its party's phone. If both names are
        // equal, the second entry replaces the first and only one descriptor is sent.
        pageViews.add(new QuickNewView_11(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                mediaInfo.clear();

                try {
                    JSONObject driver1 = new JSONObject();
                    driver1.put("fileName", msgs[0]);
                    driver1.put("lxdh", phone1);
                    mediaInfo.put(msgs[0], driver1);

                    JSONObject driver2 = new JSONObject();
                    driver2.put("fileName", msgs[1]);
                    driver2.put("lxdh", phone2);
                    mediaInfo.put(msgs[1], driver2);

                    // Sends whatever the temp folder holds when it is zipped, together with these
                    // descriptors.
                    uploadPayInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        // A name containing "zp" opens the capture popup, with msgs[1] as the numeric photo type.
        // Any other message counts as the final submit and asks for confirmation before the damage
        // photos are uploaded.
        photoView = new QuickNewView_8(this).setCallback(new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                if (msgs[0].contains("zp")) {
                    showPhotoPopup(msgs[0], msgs[1]);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                    builder.setTitle("提示");
                    builder.setMessage("请确保照片真实性，提供虚假信息后果自负");
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    uploadDamagePhotos();
                                }
                            });
                    builder.create().show();
                }
            }
        });
        pageViews.add(photoView);

        insuranceView = new QuickNewView12(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... msgs) {
                // "1" reports with empty case numbers, "2" passes msgs[1] and msgs[2] as the two
                // numbers, and "3" closes the wizard. Any other code is ignored.
                if (msgs[0].equals("1")) {
                    sendToInsuranceCompany("", "");
                } else if (msgs[0].equals("2")) {
                    sendToInsuranceCompany(msgs[1], msgs[2]);
                } else if (msgs[0].equals("3")) {
                    QuickNewUI.this.finish();
                }
            }
        });
        pageViews.add(insuranceView);

        // createPage hands back the stored view for each position, and destroyPage is empty.
        viewPager.setAdapter(new PagerListAdapter<View>(this, pageViews) {
            @Override
            public View createPage(View convertView, int position, View itemView) {
                return itemView;
            }

            @Override
            public void destroyPage(View convertView, int position, View itemView) {
            }
        });

        // onPageScrolled and onPageScrollStateChanged are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // 埋点--流程
                EventTracker.getInstance().track("qucik_step|" + System.currentTimeMillis() + "|"
                        + QuickNewUI.this.getClass().getSimpleName() + "_" + (position + 1)
                        + "|in Activity");
                // The title counts from 1; position 5, for example, shows "快处快赔(6/10)".
                titleView.setText("快处快赔(" + (position + 1) + "/10)");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // onPageSelected is not called for the first page shown, so the first title is set by
        // hand.
        titleView.setText("快处快赔(1/10)");

        locationManager = LocationManagerProxy.getInstance(this);
        // Asks the "lbs" provider for updates with a 2000 ms minimum interval and a 10 m minimum
        // distance. Updates keep arriving on every page until onDestroy calls destroy.
        locationManager.requestLocationData("lbs", 2000L, 10.0F, new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                // The page changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (aMapLocation != null) {
                            // Joins country, province, city, road and street with spaces. Parts A,
                            // B, C, D and E give "A  B C D E", with two spaces after the country.
                            currentAddress = aMapLocation.getCountry() + "  " + aMapLocation.getProvince()
                                    + " " + aMapLocation.getCity() + " " + aMapLocation.getRoad() + " " + aMapLocation.getStreet();
                            // Only a non-blank address updates the pages, so the sign page gets
                            // coordinates, as strings, only together with such an address.
                            if (!TextUtils.isEmpty(currentAddress.trim())){
                                accidentView.setShiGuDidian(currentAddress.trim());
                                signView.setJingWeiDu(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
                            }
                        }
                    }
                });
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        });
    }

    /**
     * 上传基本事故信息
     *
     * @param params 请求参数
     */
    private void uploadBasicInfo(final RequestParams params) {
        // An existing dialog is reused, so its title may still be the one startBarcodeQuery set.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("信息上传中，请稍候...");
        progressDialog.show();

        ResponseCallback jsonTask = new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                return params;
            }

            @Override
            public int getOpType() {
                return 1090;
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                // Success needs result 0. Anything else, including a null reply, shows the
                // server's msg or the default text.
                if (jsonObject != null
                        && jsonObject.optInt("result") == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                    builder.setTitle("提示").setMessage("您的基本信息已经填写完毕，请继续上传后续照片。")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Continuing clears the temp files, gives the sign
                                            // page both phones and moves to page 6.
                                            dialog.cancel();
                                            clearTempFiles();
                                            signView.setPhone(phone1, phone2);
                                            viewPager.setCurrentItem(6);
                                        }
                                    });
                    AlertDialog alertDialog = builder.create();
                    // Outside touches cannot close the dialog, but the back key can; that cancels
                    // without advancing the pager.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                } else {
                    Toast.makeText(
                            QuickNewUI.this,
                            jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                    jsonObject.optString("msg") : "信息上传失败，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        // createRequest is called here to build the body, so params must be complete before this
        // point.
        httpManager.setListener(jsonTask);
        httpManager.queuePostWithType(1090,
                jsonTask.createRequest().toString(), "upload_new_quick_info");
    }

    /**
     * 上传事故责任及定位信息
     *
     * @param params 请求参数
     */
    private void uploadCaseInfo(final RequestParams params) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("信息上传中，请稍候...");
        // Same dialog handling as uploadBasicInfo: an existing dialog is reused and only its
        // message changes.
        progressDialog.show();

        ResponseCallback jsonTask = new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                return params;
            }

            @Override
            public int getOpType() {
                return 1092;
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                // Success also needs a non-empty previewUrl. Result 0 without a preview URL takes
                // the failure branch.
                if (jsonObject != null
                        && jsonObject.optInt("result") == 0
                        && !TextUtils.isEmpty(jsonObject.optString("previewUrl"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                    builder.setTitle("提示").setMessage("基本事故信息已提交成功，请双方在预览界面仔细核对其中的信息，如无异义，请预览后上传手写签名。")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                            String url = jsonObject.optString("previewUrl");
                                            // The preview opens in a web view and the pager moves
                                            // to page 7 in the same click, so page 7 is already
                                            // showing when the user returns.
                                            WebViewActivity.startForResult(QuickNewUI.this, url, false, 0);
                                            viewPager.setCurrentItem(7);
                                        }
                                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                } else {
                    Toast.makeText(
                            QuickNewUI.this,
                            jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                    jsonObject.optString("msg") : "信息上传失败，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        httpManager.setListener(jsonTask);
        httpManager.queuePostWithType(1090,
                jsonTask.createRequest().toString(), "upload_new_quick_info");
    }

    /**
     * Runs the poll chain. Each message spends one try, sends one result query and schedules the
     * next message 5000 ms later. With retryCount 3, queries go out as it drops to 2, 1 and 0,
     * each about 5 s apart. The fourth message finds -1 and stops without querying.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case queryMessageWhat:
                    // The check runs after the decrement, so a budget of 3 allows exactly three
                    // queries.
                    retryCount--;
                    if (retryCount >= 0) {
                        queryCheckResult(msg.arg1);
                        // 重试时保留查询类型
                        queryHandler.sendMessageDelayed(
                                queryHandler.obtainMessage(queryMessageWhat, msg.arg1, 0), 5000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询二维码识别结果
     */
    private void queryCheckResult(final int checkType) {
        ResponseCallback jsonTask = new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                // These requests use the keys optype and taskid rather than op_type and task_id.
                // The code follows checkType: 0 picks one value, and any other type picks the
                // other.
                JSONObject object = null;
                try {
                    object = new RequestParams();
                    object.put("optype", checkType == 0 ? 1094 : 1063);
                    object.put("taskid", "check_er_weima_result");
                    object.put("zxbh", barcode);
                    object.put("cxtype", checkType);
                } catch (Exception e) {
                    object = null;
                }
                return object;
            }

            @Override
            public int getOpType() {
                return checkType == 0 ? 1094
                        : 1063;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // With no poll message queued, the chain has already ended, either stopped by an
                // earlier reply or out of tries. This reply is then ignored once the dialog is
                // closed.
                if (!queryHandler.hasMessages(queryMessageWhat)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return;
                }
                if (jsonObject != null) {
                    // -99 means no result yet. While retries remain, the queued poll asks again
                    // and the progress dialog stays up.
                    if (jsonObject.optInt("result") == -99) {
                        // retryCount reaches 0 when the third query is sent, so a -99 answer to
                        // that query ends the chain with a toast.
                        if (retryCount <= 0) {
                            queryHandler.removeMessages(queryMessageWhat);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(QuickNewUI.this, getMessageOrDefault("信息上传失败，请稍后重试"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Any answer other than -99 cancels the queued poll, so no further queries
                        // follow.
                        queryHandler.removeMessages(queryMessageWhat);
                        if (jsonObject.optInt("result") == 0) {
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                // Every data item is passed to the accident page in order.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Type 0 fills in the plate type and number. Any other type
                                    // fills in the ID number and the name.
                                    if (checkType == 0) {
                                        accidentView.setCheLiangInfo(dataArray.optJSONObject(i).optString("hpzl"),
                                                dataArray.optJSONObject(i).optString("hphm"));
                                    } else {
                                        accidentView.setJiaShiZheng(dataArray.optJSONObject(i).optString("sfzmhm"), dataArray.optJSONObject(i).optString("xm"));
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(QuickNewUI.this, TextUtils.isEmpty(jsonObject.optString("msg")) ? "查询失败" : jsonObject.optString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(QuickNewUI.this, "查询失败", Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        httpManager.setListener(jsonTask);
        httpManager.queuePostWithType(
                checkType == 0 ? 1094 : 1063,
                jsonTask.createRequest().toString(), "check_er_weima_result");
    }

    /**
     * 验证二维码是否可以识别
     *
     * @param checkType 验证类型： 0-车辆， 1-驾证
     */
    private void startBarcodeQuery(final int checkType) {
        // Always creates a new titled dialog. It stays up through the whole poll chain, and only
        // queryCheckResult or a failure here dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("查询中,请稍后...");
        progressDialog.show();

        ResponseCallback jsonTask = new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject object = null;

                try {
                    object = new RequestParams();
                    // Uses a different code pair from the poll query, again chosen by checkType ==
                    // 0.
                    object.put("optype", checkType == 0 ? 1093 : 1062);
                    object.put("taskid", "chekc_zxbh_1062");
                    object.put("zxbh", barcode);
                    object.put("cxtype", checkType);
                } catch (Exception e) {
                    object = null;
                }

                return object;
            }

            @Override
            public int getOpType() {
                return checkType == 0 ? 1093
                        : 1062;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Result 0 only means the scan was accepted. The first poll message goes out at
                // once, carrying checkType in arg1, so every retry keeps the same query type.
                if (jsonObject != null && jsonObject.optInt("result") == 0) {
                    Message msg = new Message();
                    msg.what = queryMessageWhat;
                    msg.arg1 = checkType;
                    queryHandler.sendMessage(msg);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(
                            QuickNewUI.this,
                            jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                    jsonObject.optString("msg") : "查询失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        httpManager.setListener(jsonTask);
        httpManager.queuePostWithType(checkType == 0 ? 1093 : 1062,
                jsonTask.createRequest().toString(), "chekc_zxbh_1062");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "fuck this fuck---is : " + requestCode + "   result : " + resultCode + "  data : " + data);
        // Both the request and result codes must match. 100000 queries the licence (type 1) and
        // 100001 the vehicle (type 0). retryCount is reset so that each scan gets three polls.
        if (requestCode == 100000 && resultCode == 100000 && data != null) {
            // 查询驾驶证
            String barcode = data.getStringExtra("tiaoxingma");
            QuickNewUI.this.barcode = barcode;
            retryCount = 3;
            startBarcodeQuery(1);
        } else if (requestCode == 100001 && resultCode == 100001 && data != null) {
            // 查询车辆
            String barcode = data.getStringExtra("tiaoxingma");
            QuickNewUI.this.barcode = barcode;
            retryCount = 3;
            startBarcodeQuery(0);
        } else if (requestCode == 8 && resultCode == 1) {
            // FinalCameraUi was started with request 8. Its result 1 sends the photo to CropUi
            // with request 9, writing the crop over the same path.
            String filePath = tempDir + "/" + photoFileName;
            CropUi.startCrop(this, filePath, filePath, 9);
        } else if (requestCode == 9 && resultCode == 4) {
            // Crop result 4 passes the cropped file on to WaterPhotoActivity.
            WaterPhotoActivity.start(QuickNewUI.this, 0, tempDir + "/" + photoFileName);
        } else if (requestCode == 7 && resultCode == 7) {
            // A 7/7 result records the photo only when the photo page accepts it. Its descriptor
            // is keyed by file name with the type chosen in showPhotoPopup.
            if (photoView.setPhoto(photoFileName, tempDir + "/" + photoFileName)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("fileName", photoFileName);
                    object.put("fileType", photoType);
                    mediaInfo.put(photoFileName, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is appended even when the name was already recorded, unlike mediaInfo,
                // which replaces.
                photoPaths.add(tempDir + "/" + photoFileName);
            }
        } else {
            // Any other result goes to the CaseData listener an embedded page has set.
            if (CaseData.resultListener != null) {
                CaseData.resultListener.forwardActivityResult(requestCode, resultCode, data);
            }
        }

        // super runs for every result, after whichever branch matched.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 图片文件名
     */
    private String photoFileName;
    /**
     * Empty until the first popup. Once set, it marks that tempDir already carries the timestamp,
     * so the suffix is never added twice.
     */
    private String tempSuffix;
    /**
     * 图片类型
     */
    private int photoType;
    /**
     * Built anew on each showPhotoPopup call; the click handler dismisses whichever popup is
     * current.
     */
    private PhotoPopupWindow photoPopup;

    /**
     * 显示图片弹出框
     */
    private void showPhotoPopup(String photoFileName, String photoType) {
        QuickNewUI.this.photoFileName = photoFileName;
        // Stored for the later 7/7 result. A non-numeric type string throws NumberFormatException
        // here, before anything is shown.
        this.photoType = Integer.valueOf(photoType);
        // The timestamp suffix is added to tempDir only once per activity instance. For example,
        // ".../lorlario/temp/" + "1234567890123" becomes ".../lorlario/temp/1234567890123", and the
        // zip beside it becomes ".../lorlario/temp/1234567890123.zip". Every later path, zip and
        // cleanup uses this suffixed folder.
        if (TextUtils.isEmpty(tempSuffix)) {
            tempSuffix = "" + System.currentTimeMillis();
            tempDir += tempSuffix;
            File file = new File(tempDir);
            if (!file.exists()) {
                // If the folder cannot be created, the popup is not shown.
                if (!file.mkdirs()) {
                    return;
                }
            }
        }
        photoPopup = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPopup.dismiss();
                switch (view.getId()) {
                    case R.id.btn_take_photo: {
                        // The camera writes to tempDir/photoFileName with request 8, which starts
                        // the result chain in onActivityResult.
                        FinalCameraUi.start(QuickNewUI.this, tempDir + "/" + QuickNewUI.this.photoFileName,
                                8);
                    }
                    break;
                    case R.id.yulan_photo: {
                        // Preview needs at least one accepted photo. The whole path list goes to
                        // the viewer under "list", with the flag "gone_visible" set to true.
                        if (QuickNewUI.this.photoPaths != null && QuickNewUI.this.photoPaths.size() > 0) {
                            Intent it = new Intent(QuickNewUI.this, TouchImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("list", photoPaths);
                            bundle.putBoolean("gone_visible", true);
                            it.putExtras(bundle);
                            startActivity(it);
                        } else {
                            Toast.makeText(QuickNewUI.this, "当前没有任何图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    default:
                        break;
                }

            }
        }, true);
        photoPopup.setButtonsVisibility(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        photoPopup.showAtLocation((View) this.findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Returns the new zip's size in bytes, or 0 when the folder is missing or zipping throws. The
     * old zip is deleted first so that a failed zip cannot report a stale size; File.length gives
     * 0 for a file that does not exist.
     */
    private long zipTempFolder() {
        long fileSize = 0;

        File tempFolder = new File(tempDir);
        if (tempFolder.exists() && tempFolder.isDirectory()) {
            try {
                File destFile = new File(tempDir + ".zip");
                destFile.delete();   // 删除旧的zip文件
                // Passes only the folder's direct entries, and the zip is written beside the
                // folder as tempDir + ".zip".
                ZipUtils.zipFiles(tempFolder.listFiles(), tempDir + ".zip");
                fileSize = destFile.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fileSize;
    }

    /**
     * 上传签名信息
     */
    private void uploadPayInfo() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("信息上传中，请稍候...");
        progressDialog.show();

        // The zip is built and measured before the body, so file_length describes the very file
        // that is queued below.
        final long fileLength = zipTempFolder();

        ResponseCallback jsonTask = new ResponseCallback() {

            @Override
            public int getOpType() {
                return 2009;
            }

            @Override
            public JSONObject createRequest() {
                JSONObject object = null;
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 2009);
                    params.put("task_id", "upload_new_quick_pay");
                    params.put("lxdh", phone1);
                    params.put("file_length", fileLength);

                    JSONArray array = new JSONArray();

                    // HashMap iteration order is not insertion order, so mediaJson entries may
                    // appear in any order.
                    Iterator iter = mediaInfo.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        JSONObject mValue = (JSONObject) entry.getValue();
                        array.put(mValue);
                    }

                    params.put("mediaJson", array);
                    params.put("type", 0);
                    params.put("id", recordId);
                    object = params;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a JSON error, the body falls back to the base callback's default request.
                    object = super.createRequest();
                }

                return object;
            }

            @Override
            public String getTag() {

                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                if (jsonObject != null) {
                    if (jsonObject.optInt("result") == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                        builder.setTitle("提示").setMessage("您的签名已上传成功")
                                .setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                                // Success drops the descriptors and temp files
                                                // before page 8 shows, so the damage-photo upload
                                                // starts from an empty mediaInfo.
                                                mediaInfo.clear();
                                                clearTempFiles();
                                                viewPager.setCurrentItem(8);
                                            }
                                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    } else {
                        Toast.makeText(QuickNewUI.this,
                                jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                        jsonObject.optString("msg") : "签名照片，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QuickNewUI.this,
                            jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                    jsonObject.optString("msg") : "签名照片，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        httpManager.setListener(jsonTask);
        // The zip at tempDir + ".zip" is queued as the upload file together with the JSON body.
        httpManager.queueUploadWithType(2008,
                jsonTask.createRequest().toString(), tempDir + ".zip", "upload_new_quick_info");
    }

    /**
     * Copied from the accident page's msgs. The names appear in the responsibility dialog, and the
     * companies in the damage-photo dialog.
     */
    private String partyAValue, partyBValue, partyAName, partyBName;
    private String insuranceCompany, otherInsuranceCompany;

    /**
     * 发送报案信息到保险公司
     */
    private void sendToInsuranceCompany(final String bxbah1, final String bxbah2) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("信息上传中，请稍候...");
        progressDialog.show();

        ResponseCallback jsonTask = new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject object;
                try {
                    RequestParams params = new RequestParams();
                    object = params;

                    // The two case numbers are sent as given; when the insurance page passes "1",
                    // both are empty strings.
                    params.put("op_type", 1095);
                    params.put("task_id", "send_baoxian_to_gongsi");
                    params.put("bxbah1", bxbah1);
                    params.put("bxbah2", bxbah2);
                    params.put("id", recordId);
                } catch (Exception e) {
                    e.printStackTrace();
                    object = super.createRequest();
                }

                return object;
            }

            @Override
            public int getOpType() {
                return 1095;
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                if (jsonObject != null
                        && jsonObject.optInt("result") == 0
                        && jsonObject.optJSONArray("data") != null
                        && jsonObject.optJSONArray("data").optJSONObject(0) != null) {
                    // Only the first data element is read. Without it, the reply falls to the
                    // failure toast below.
                    JSONObject data = jsonObject.optJSONArray("data").optJSONObject(0);
                    String msg = data.optString("msg");
                    final String reportUrl = data.optString("sgrdsurl");
                    JSONArray detailArray = data.optJSONArray("detail");
                    // With a missing or empty detail array, nothing more is shown after the
                    // progress dialog closes.
                    if (detailArray != null && detailArray.length() > 0) {
                        String partyAErrorReason = "", partyBErrorReason="";
                        boolean partyACodeError=false, partyBCodeError=false;
                        String anHaoA="", anHaoB="";

                        // In each detail item, type 1 is party A and type 2 is party B. A code
                        // below 0 marks an error and keeps its msg. Codes 0 and 1 give a case
                        // number, and code 2 gives a case number plus a msg that later shows as a
                        // toast. For example, {type:1, code:2, bxbah:X, msg:M} sets anHaoA to X
                        // and partyAErrorReason to M without setting the error flag. Later items
                        // of the same type overwrite the fields they set.
                        for (int i = 0; i < detailArray.length(); i++) {
                            JSONObject itemObject = detailArray.optJSONObject(i);
                            if (itemObject != null) {
                                if (itemObject.optInt("type") == 1) {
                                    // 甲方报案结果
                                    if (itemObject.optInt("code") < 0){
                                        partyACodeError=true;
                                        partyAErrorReason=itemObject.optString("msg");
                                    } else if (itemObject.optInt("code") == 0){
                                        anHaoA = itemObject.optString("bxbah");
                                    }
                                    else if (itemObject.optInt("code") == 1){
                                        anHaoA=itemObject.optString("bxbah");
                                    } else if (itemObject.optInt("code") == 2){
                                        anHaoA = itemObject.optString("bxbah");
                                        partyAErrorReason=itemObject.optString("msg");
                                    }
                                } else if (itemObject.optInt("type") == 2) {
                                    // 乙方报案结果
                                    if (itemObject.optInt("code") < 0){
                                        partyBCodeError=true;
                                        partyBErrorReason=itemObject.optString("msg");
                                    } else if (itemObject.optInt("code") == 0){
                                        anHaoB = itemObject.optString("bxbah");
                                    }
                                    else if (itemObject.optInt("code") == 1){
                                        anHaoB=itemObject.optString("bxbah");
                                    } else if (itemObject.optInt("code") == 2){
                                        anHaoB = itemObject.optString("bxbah");
                                        partyBErrorReason=itemObject.optString("msg");
                                    }
                                }
                            }
                        }

                        // Party A is checked first, so when both parties fail only A's reason is
                        // shown. Either error leaves the insurance page without case numbers and
                        // keeps the wizard open.
                        if (partyACodeError){
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                            builder.setTitle("提示").setMessage("甲方：" + partyAErrorReason + ",请选择结束流程或者重新报案。")
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                }
                                            });

                            builder.create().show();
                        } else if (partyBCodeError){
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                            builder.setTitle("提示").setMessage("乙方：" + partyBErrorReason + ",请选择结束流程或者重新报案。")
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                }
                                            });

                            builder.create().show();
                        }
                        else {
                            // 双方保险公司都处理成功
                            if (!TextUtils.isEmpty(partyAErrorReason)){
                                Toast.makeText(QuickNewUI.this, partyAErrorReason, Toast.LENGTH_SHORT).show();
                            }

                            if (!TextUtils.isEmpty(partyBErrorReason)){
                                Toast.makeText(QuickNewUI.this, partyBErrorReason, Toast.LENGTH_SHORT).show();
                            }

                            // Both numbers go to the insurance page even when one of them is
                            // empty.
                            insuranceView.setBaoanHao(anHaoA, anHaoB);
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                            builder.setTitle("提示")
                                    .setMessage(TextUtils.isEmpty(reportUrl) ? msg : "报案成功，请点击确认预览已生成报案号的自行协商认定书。")
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                    // With a report URL, confirming opens it and
                                                    // finishes this wizard. Without one, the dialog
                                                    // shows the server's msg and the user stays on page
                                                    // 9.
                                                    if (!TextUtils.isEmpty(reportUrl)){
                                                        WebViewActivity.startForResult(QuickNewUI.this, reportUrl, false, 0);
                                                        QuickNewUI.this.finish();
                                                    }
                                                }
                                            });

                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    }
                } else {
                    Toast.makeText(
                            QuickNewUI.this,
                            jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                    jsonObject.optString("msg") : "信息上传失败，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        httpManager.setListener(jsonTask);
        httpManager.queuePostWithType(1095, jsonTask.createRequest().toString(), "send_baoxian_to_gongsi");
    }

    /**
     * 上传定损照片
     */
    private void uploadDamagePhotos() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("信息上传中，请稍候...");
        progressDialog.show();

        // Zips the folder that the accepted photos were written into, and keeps its size for
        // file_length.
        final long fileLength = zipTempFolder();

        ResponseCallback jsonTask = new ResponseCallback() {

            @Override
            public int getOpType() {
                return 2008;
            }

            @Override
            public JSONObject createRequest() {
                JSONObject object = null;
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 2008);
                    params.put("task_id", "upload_new_quick_pay");

                    // dsrJson lists both parties' phones, party A first.
                    JSONArray dsrArray=new JSONArray();
                    JSONObject dsrA=new JSONObject();
                    dsrA.put("lxdh", phone1);

                    dsrArray.put(dsrA);

                    JSONObject dsrB=new JSONObject();
                    dsrB.put("lxdh", phone2);

                    dsrArray.put(dsrB);

                    params.put("dsrJson",dsrArray);

                    params.put("lxdh", phone1);
                    params.put("file_length", fileLength);

                    JSONArray array = new JSONArray();

                    // Sends every descriptor added by photo results since the signature upload
                    // cleared the map.
                    Iterator iter = mediaInfo.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        JSONObject mValue = (JSONObject) entry.getValue();
                        array.put(mValue);
                    }

                    params.put("mediaJson", array);
                    params.put("type", 0);
                    params.put("id", recordId);
                    object = params;
                } catch (Exception e) {
                    e.printStackTrace();
                    object = super.createRequest();
                }

                return object;
            }

            @Override
            public String getTag() {

                return QuickNewUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                if (jsonObject != null) {
                    if (jsonObject.optInt("result") == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
                        // The other party's company is named only when the accident page reports
                        // one.
                        builder.setTitle("提示")
                                .setMessage("交警正在处理，请您向承保的保险公司打电话报案。\n您的保险公司：" + insuranceCompany + (accidentView.hasOtherInsurance() ? "。\n对方的保险公司：" + otherInsuranceCompany : "。"))
                                .setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                                // Confirming moves to the insurance page 9, whose
                                                // submit codes drive sendToInsuranceCompany.
                                                viewPager.setCurrentItem(9);
                                            }
                                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    } else {
                        Toast.makeText(QuickNewUI.this,
                                jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                        jsonObject.optString("msg") : "定损照片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QuickNewUI.this,
                            jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ?
                                    jsonObject.optString("msg") : "定损照片上传失败，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (httpManager == null) {
            httpManager = new HttpRequestTask();
        }
        httpManager.setListener(jsonTask);
        httpManager.queueUploadWithType(2008,
                jsonTask.createRequest().toString(), tempDir + ".zip", "upload_new_quick_info");
    }

    /**
     * Method of the ActivityResultDispatcher.ActivityResultListener interface registered in
     * onCreate. It closes any visible progress dialog and shows errorMsg in a dialog that only its
     * button or the back key can close.
     */
    @Override
    public void onError(String errorMsg, int errorCode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(QuickNewUI.this);
        builder.setTitle("提示").setMessage(errorMsg)
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }
}
