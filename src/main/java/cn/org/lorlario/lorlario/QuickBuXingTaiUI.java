/*
 * An Android screen for adding missing parts to a quick-settlement accident case. Depending on the
 * page index passed to start, it shows either the page that takes the phone location and the split
 * of responsibility, or the page that takes both parties' signatures. The first page sends op 1092
 * and, on success, opens a web preview and moves to the signature page. The signature page puts
 * two file entries into uploadedFiles, zips tempDir and sends op 2009. On success it hands the
 * responsibility code to QuickBuZhengjianUI and closes. The temp folder is cleared on create,
 * after the upload succeeds, and on destroy.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.QuickCheckModel;
import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.utils.ZipUtils;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.QuickNewView_11;
import cn.org.lorlario.lorlario.view.QuickNewView_9;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickBuXingTaiUI extends BaseActivity {
    /**
     * Page 0 of the pager; the location callback fills in its longitude and latitude, and its
     * submit callback starts the op 1092 upload.
     */
    private QuickNewView_9 phoneLocationView;
    private LocationManagerProxy locationManager;
    private ControlScrollViewPager pager;
    private QuickCheckModel checkModel;
    /**
     * Page index read from the intent. 0 gives the accident form title; any other value gives the
     * signature title and is passed straight to setCurrentItem.
     */
    private int viewType;
    /**
     * Set only when page 0 is submitted: 0 for full, 1 for equal, 2 for none, -1 for any other
     * text. If the screen opens on page 1, it stays at the int default of 0 when passed to
     * QuickBuZhengjianUI.
     */
    private int responsibility;
    /**
     * Keyed by file name, so two equal names leave a single entry. Its values become the mediaJson
     * array of the op 2009 request.
     */
    private HashMap<String, JSONObject> uploadedFiles = new HashMap<>(); // 文件[zip]对应的上传参数
    /**
     * Because this path ends with a slash, tempDir + ".zip" names a file called ".zip" inside this
     * folder rather than beside it.
     */
    private String tempDir = AppDataManager.getSdCardPath() + "/lorlario/temp/"; // 默认文件夹
    private static final String[] vehicleTypes = {"02-小型汽车", "01-大型汽车", "03-使馆汽车",
            "04-领馆汽车", "05-境外汽车", "06-外籍汽车", "07-普通摩托车",
            "08-轻便摩托车", "09-使馆摩托车", "10-领馆摩托车", "11-境外摩托车",
            "12-外籍摩托车", "13-低速车", "14-拖拉机", "15-挂车", "16-教练汽车",
            "17-教练摩托车", "18-试验汽车", "19-试验摩托车", "20-临时入境汽车",
            "21-临时入境摩托车", "22-临时行驶车", "23-警用汽车", "24-警用摩托",
            "25-原农机号牌", "26-香港入出境车", "27-澳门入出境车", "31-武警号牌",
            "32-军队号牌", "41-无号牌", "42-假号牌", "43-挪用号牌",
            "51-大型新能源汽车", "52-小型新能源汽车", "99-其他号牌"
    };

    /**
     * The order of adding sets the pager indices: the location view is 0 and the signature view is
     * 1.
     */
    private List<View> pages = new ArrayList<>();

    /**
     * The extra keys must match those read in onCreate; the model travels as a Serializable extra.
     */
    public static void start(Activity activity, int what, QuickCheckModel model) {
        Intent intent = new Intent(activity, QuickBuXingTaiUI.class);
        intent.putExtra("what_view", what);
        intent.putExtra("what_model", model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_quick_bu_xintai_ui);
        super.bindHeadViews();
        viewType = getIntent().getIntExtra("what_view", 0);
        // The cast assumes the extra holds a QuickCheckModel. Its phones, plates and id feed both
        // uploads.
        checkModel = (QuickCheckModel) getIntent().getSerializableExtra("what_model");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headTitleView.setText(viewType == 0 ? "补传事故形态" : "补传手写签名");
        setupViews();
        // Runs after setupViews, so files left from an earlier session are removed before the user
        // can produce new ones.
        clearTempFiles();
    }

    private void setupViews() {
        pager = (ControlScrollViewPager) findViewById(R.id.quick_bu_xingtai_view_viewpager);
        // Swiping is disabled, so the page changes only through setCurrentItem calls in this
        // class.
        pager.setScrollable(false);

        phoneLocationView = new QuickNewView_9(this, new QuickNewView_9.SubmitListener() {
            @Override
            public void onSubmit(JSONArray array, String... strings) {
                // strings holds longitude, latitude, own responsibility and the other party's
                // responsibility, in that order. Only the two coordinates are checked for null.
                if (strings[0] == null || strings[1] == null) {
                    showToast("定位失败，不能上传");
                    return;
                }
                // For example, "同等责任" gives 1 and "次要责任" falls through to -1.
                responsibility = strings[2].equals("全部责任") ? 0
                        : (strings[2].equals("同等责任") ? 1
                        : (strings[2].equals("无责任") ? 2 : -1));
                AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuXingTaiUI.this);
                builder.setTitle("提示");
                // Plate and responsibility text are joined with no separator, for example a plate
                // followed directly by "全部责任".
                builder.setMessage("请确认以下的责任分配\n甲方："
                        + checkModel.wodeChePai + strings[2] + "\n乙方："
                        + checkModel.yourChePai + strings[3]);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            RequestParams params = new RequestParams();
                            params.put("task_id", "upload_new_quick_info");
                            params.put("lxdh", checkModel.wodeDianhua);
                            params.put("longitude", TextUtils.isEmpty(strings[0]) ? "" : strings[0]);
                            params.put("latitude", TextUtils.isEmpty(strings[1]) ? "" : strings[1]);
                            params.put("sgxt_info", array);
                            params.put("id", checkModel.id);
                            // The same op code is also returned by getOpType in submitInfo.
                            params.put("op_type", 1092);
                            submitInfo(params);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                builder.create().show();
            }
        });

        // The loading dialog stays up until the first AMapLocation callback arrives.
        showLoading("定位中，请稍后");
        locationManager = LocationManagerProxy.getInstance(this);
        // Asks the AMap "lbs" provider for updates at least 2000 ms and 10 m apart. Updates
        // continue until onDestroy calls destroy.
        locationManager.requestLocationData("lbs", 2000L, 10.0F, new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location location) {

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

            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is hidden on every callback, even a null one, in which case the
                        // view keeps its previous coordinates.
                        hideLoading();
                        if (aMapLocation != null) {
                            phoneLocationView.setJingWeiDu(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
                        }
                    }
                });
            }
        });

        phoneLocationView.setPhone(checkModel.wodeDianhua, checkModel.yourDianhua);
        pages.add(phoneLocationView);

        // Page 1. Its submit callback gives the two signature file names, own first and the other
        // party's second.
        QuickNewView_11 view11 = new QuickNewView_11(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... fileNames) {
                // Cleared first so a repeated submit does not carry entries from an earlier
                // attempt.
                uploadedFiles.clear();
                try {
                    JSONObject json = new JSONObject();
                    json.put("fileName", fileNames[0]);
                    json.put("lxdh", checkModel.wodeDianhua);
                    // Each entry pairs a file name with the phone of the party who signed it.
                    uploadedFiles.put(fileNames[0], json);
                    JSONObject json1 = new JSONObject();
                    json1.put("fileName", fileNames[1]);
                    json1.put("lxdh", checkModel.yourDianhua);
                    uploadedFiles.put(fileNames[1], json1);

                    // 打包上传
                    uploadZip();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        pages.add(view11);

        // Pages are built up front, so createPage just returns the stored view, and destroyPage
        // keeps it alive.
        pager.setAdapter(new PagerListAdapter<View>(this, pages) {
            @Override
            public void destroyPage(View v, int index, View val) {

            }

            @Override
            public View createPage(View convertView, int currentIndex, View value) {
                return value;
            }
        });
        // 设置起始页面
        pager.setCurrentItem(viewType);
    }

    /* 提交上传基本事故信息 */
    private void submitInfo(final RequestParams params) {
        showLoading("信息上传中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickBuXingTaiUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                // RequestParams is returned as a JSONObject, so it is used directly as the request
                // body.
                return params;
            }

            @Override
            public int getOpType() {
                return 1092;
            }

            @Override
            public void onResponse(final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                // Success needs a result of 0 and a non-empty previewUrl; anything else, including
                // a null response, shows the server message or the default text.
                if (object != null && object.optInt("result") == 0
                        && !TextUtils.isEmpty(object.optString("previewUrl"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuXingTaiUI.this);
                    builder.setTitle("提示")
                            .setMessage("基本事故信息已提交成功，请双方在预览界面仔细核对其中的信息，如无异义，请预览后上传手写签名。")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    String url = object.optString("previewUrl");
                                    // Opens the preview with request code 0. The pager then moves
                                    // to the signature page behind it, so the user returns to page
                                    // 1.
                                    WebViewActivity.startForResult(QuickBuXingTaiUI.this, url, false, 0);
                                    pager.setCurrentItem(1);
                                    headTitleView.setText("补传手写签名");
                                    // Lets whoever registered the shared case callback reload its
                                    // data.
                                    if (CaseData.callback != null) CaseData.callback.onRefresh();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    // Outside touches are ignored, but the back key cancels the dialog without
                    // running the button. The user then stays on page 0 with no preview.
                    alert.setCancelable(true);
                    alert.show();
                } else {
                    QuickBuXingTaiUI.this.showToast(getMessageOrDefault("信息上传失败，请稍后重试"));
                }
            }
        });
    }

    // 打包上传签名图片zip文件
    private void uploadZip() {
        showLoading("信息上传中，请稍候...");
        // The zip is built before the request, so the length is known. It is 0 when the folder is
        // missing or zipping throws.
        final long fileLength = zipTempFiles();
        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {
                return 2009;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    final RequestParams params = new RequestParams();
                    params.put("op_type", 2009);
                    params.put("task_id", "upload_new_quick_pay");
                    params.put("lxdh", checkModel.wodeDianhua);
                    params.put("file_length", fileLength);
                    JSONArray array = new JSONArray();
                    // HashMap order is not fixed, so the two parties' entries may appear in either
                    // order.
                    for (Map.Entry<String, JSONObject> itor:
                            uploadedFiles.entrySet()) {
                        array.put(itor.getValue());
                    }
                    params.put("mediaJson", array);
                    params.put("type", 0);
                    params.put("id", checkModel.id);
                    return params;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On a JSON failure the base class request is sent instead.
                    return super.createRequest();
                }
            }

            @Override
            public String getTag() {
                return QuickBuXingTaiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                if (object != null) {
                    // Only a result of 0 counts as success; a non-zero result and a null response
                    // both show the same toast.
                    if (object.optInt("result") == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuXingTaiUI.this);
                        builder.setTitle("提示")
                                .setMessage("您的签名已上传成功，点击上传事故特写照片")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        uploadedFiles.clear(); // 清空图片列表
                                        clearTempFiles();   // 清空临时文件夹
                                        if (CaseData.callback != null) CaseData.callback.onRefresh();
                                        // Passes on the responsibility code chosen on page 0 to
                                        // the next step, then finishes this screen.
                                        QuickBuZhengjianUI.launch(QuickBuXingTaiUI.this, checkModel.wodeDianhua,
                                                checkModel.yourDianhua, checkModel.id, checkModel.Type, responsibility);
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(false);
                        alert.setCancelable(true);
                        alert.show();
                    } else {
                        QuickBuXingTaiUI.this.showToast(getMessageOrDefault("签名照片，请稍后重试"));
                    }
                } else {
                    QuickBuXingTaiUI.this.showToast(getMessageOrDefault("签名照片，请稍后重试"));
                }
            }
        }, tempDir + ".zip");
    }

    private void clearTempFiles() {
        String tempOfZip = tempDir + ".zip";
        File oldZip = new File(tempOfZip);
        // The zip lies inside tempDir, so deleteRecursive would also reach it. The explicit delete
        // covers the case where only the file exists.
        if (oldZip.exists()) oldZip.delete();   // 删除旧的zip文件
        AppDataManager.deleteRecursive(tempDir);  // 删除临时文件夹
    }

    @Override
    public void initDataHook() {

    }

    @Override
    protected void onDestroy() {
        clearTempFiles();   // 退出界面时清空临时文件
        // Safe to call here because setupViews always creates locationManager during onCreate.
        locationManager.destroy();
        super.onDestroy();
    }

    /**
     * Returns the size in bytes of the zip built from every file in tempDir, or 0 if the folder is
     * absent or zipping throws.
     */
    private long zipTempFiles() {
        File dir = new File(tempDir);
        if (dir.exists() && dir.isDirectory()) {
            try {
                // 文件夹存在
                String zipFile = tempDir + ".zip";  // 生成同名文件[包含.zip]
                // dir.listFiles() is evaluated before the zip is written, so a new zip does not
                // contain itself. A leftover ".zip" in the folder would be packed, which is why
                // it is deleted first.
                File oldZip = new File(zipFile);
                if (oldZip.exists()) oldZip.delete();   // 删除旧的zip文件
                ZipUtils.zipFiles(dir.listFiles(), zipFile);
                File zip = new File(zipFile);
                // The length is read from a new File object after writing, so it reflects the
                // finished zip.
                return zip.length();
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }
}
