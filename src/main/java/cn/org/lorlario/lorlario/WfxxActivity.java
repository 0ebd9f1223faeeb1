/*
 * Shows the violation list for one vehicle, whose plate, plate type and engine number arrive as
 * the Intent extras hphm, hpzl and fdjh, and offers self-punishment, fine payment, decision-book
 * lookup and evidence photos for each entry. Startup is a chain of requests: onCreate asks for the
 * bound cars (1049), and success there starts the violation query (1001). Its "0" status in
 * queryCallback requests the first page (1002), and each successful page in violationCallback asks
 * again for the vehicle details (1011) that the self-punish checks compare against. Retries for
 * "-99" responses are posted on delayHandler and share retryCount and maxRetries. The single
 * progressDialog field is replaced by each operation that shows a dialog, so response handlers
 * dismiss whichever dialog it holds at that moment.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.WfxxListAdapter;
import cn.org.lorlario.lorlario.callback.BindCarListenerHolder;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.BindCarModel;
import cn.org.lorlario.lorlario.model.PunishRecord;
import cn.org.lorlario.lorlario.model.jdcInfo;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.view.ChuFaDaoHangView;
import cn.org.lorlario.lorlario.view.ChuFaOrderDialog;
import cn.org.lorlario.lorlario.view.RTPullListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FinishListener so WebViewActivity can close this screen through currentInstance, and
 * BindCarListener so a car can be dropped from boundCars; both registrations are made in onCreate
 * and cleared in onDestroy.
 */
public class WfxxActivity extends BaseActivity implements WebViewActivity.FinishListener,
        BindCarListenerHolder.BindCarListener {
    /**
     * Each label starts with the two-digit plate type code; getPlateTypeLabel finds a label by
     * substring match on the code, so the order of the array decides which label wins when more
     * than one contains it.
     */
    private static final String[] plateTypeLabels = new String[] {"02-小型汽车", "01-大型汽车",
            "03-使馆汽车", "04-领馆汽车", "05-境外汽车", "06-外籍汽车", "07-普通摩托车", "08-轻便摩托车",
            "09-使馆摩托车", "10-领馆摩托车", "11-境外摩托车", "12-外籍摩托车", "13-低速车", "14-拖拉机",
            "15-挂车", "16-教练汽车", "17-教练摩托车", "18-试验汽车", "19-试验摩托车", "20-临时入境汽车",
            "21-临时入境摩托车", "22-临时行驶车", "23-警用汽车", "24-警用摩托", "25-原农机号牌", "26-香港入出境车",
            "27-澳门入出境车", "31-武警号牌", "32-军队号牌", "41-无号牌", "42-假号牌", "43-挪用号牌",
            "51-大型新能源汽车", "52-小型新能源汽车", "99-其他号牌"};

    /**
     * Plate number from the hphm extra; it is sent with every request and must start with "贵" for
     * self-punishment.
     */
    private String licensePlate;
    private String licensePlateType;
    private String engineNumber;
    /**
     * Starts as an empty jdcInfo whose fields stay null until a 1011 response fills them;
     * applySelfPunish refuses to proceed while its plate and type do not match licensePlate and
     * licensePlateType.
     */
    private jdcInfo vehicleInfo;

    private Dialog selfPunishDialog;
    private Dialog paymentDialog;
    private ChuFaOrderDialog decisionBookDialog;
    /**
     * Text for the details dialog; onCreate fills the expiry and status with placeholders, and
     * queryVehicleInfo rewrites it once the vehicle details arrive.
     */
    private String detailText;

    /**
     * Local file paths of the downloaded photos, appended by savePhoto on a pool thread, cleared
     * by photoListener before each photo request and handed to the preview screen.
     */
    private ArrayList<String> picturePaths;
    private RTPullListView pullListView;
    private WfxxListAdapter violationAdapter;
    private RelativeLayout footerView;
    private ProgressBar footerProgress;

    /**
     * Backing list for violationAdapter; violationCallback either replaces it with the returned
     * page or appends to it, depending on loadingMore.
     */
    private List<jdcWfxx> violations;
    private List<PunishRecord> decisionBooks;
    private ProgressDialog progressDialog;
    private ChuFaDaoHangView punishNavView;
    private Button checkBindCarButton;
    private ArrayList<BindCarModel> boundCars;
    /**
     * Created in onCreate and used only to post the delayed "-99" retries; all its callbacks are
     * removed on back and in onDestroy so no retry fires after the screen closes.
     */
    private Handler delayHandler;
    /**
     * Retries done so far for the current "-99" sequence; reset to 0 when the violation query or
     * the first photo step succeeds.
     */
    private int retryCount;
    private int maxRetries;
    /**
     * Set by requestViolationPage right after it queues a request ("getMore" gives true, "getNew"
     * false) and read in violationCallback to decide between append and replace.
     */
    private boolean loadingMore;

    /**
     * Action codes passed to queryBindCars: ACTION_QUERY continues the startup chain, ACTION_BIND
     * only reports success, and ACTION_CHECK_BIND shows its own progress dialog and opens the
     * bound-car list.
     */
    private final int ACTION_QUERY = -1000;
    private final int ACTION_BIND = -1001;
    private final int ACTION_CHECK_BIND = -1002;

    private WfxxListAdapter.ItemClickListener selfPunishListener;
    private WfxxListAdapter.ItemClickListener paymentListener;
    private WfxxListAdapter.ItemClickListener photoListener;
    /**
     * Listener for the 1001 query status; queryViolations installs it on requestHelper before
     * queuing.
     */
    private ResponseCallback queryCallback;
    /**
     * Listener for the paged 1002 results; requestViolationPage installs it, replacing
     * queryCallback on the shared requestHelper.
     */
    private ResponseCallback violationCallback;
    private Handler messageHandler;

    /**
     * Static handle set in onCreate and cleared in onDestroy, so a live screen can be closed from
     * elsewhere through onFinish.
     */
    public static WebViewActivity.FinishListener currentInstance;

    /**
     * Listeners and callbacks are built here rather than in onCreate so they already exist when
     * onCreate hands them to the adapter and when requests install them; maxRetries of 2 allows
     * three requests in one "-99" sequence.
     */
    public WfxxActivity() {
        this.retryCount = 0;
        this.maxRetries = 2;
        this.loadingMore = false;
        this.boundCars = new ArrayList<>();

        // Used for the self-punish action on a row; it opens the same menu as tapping the row
        // itself.
        this.selfPunishListener = new WfxxListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                showSelfPunishMenu(index);
            }
        };

        // Opens a two-button dialog for the tapped row: pay the fine in a WebView, or look up the
        // decision book by the row's jdsbh.
        this.paymentListener = new WfxxListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final int index, View view) {
                // The URL is built at tap time from the current user's yhbh and logontoken and the
                // row's jdsbh, so it reflects the user logged in at that moment.
                final String paymentUrl = AppConstants.payUrl + "?licensePlate="
                        + licensePlate + "&licensePlateType=" + licensePlateType + "&engineNumber=" + engineNumber
                        + "&punishNumber=" + violations.get(index).jdsbh
                        + "&yhbh=" + UserManager.getInstance().getUser().yhbh
                        + "&logontoken=" + UserManager.getInstance().getUser().logontoken
                        + "&ctype=1&cver=" + VersionManager.getInstance().getCurrentVersion();
                // the login token is left out of the log
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "this is url i "
                        + paymentUrl.substring(0, paymentUrl.indexOf("&logontoken=")));

                // The dialog is stored in paymentDialog so the custom buttons, which are not
                // dialog buttons, can close it themselves.
                AlertDialog.Builder builder = new AlertDialog.Builder(WfxxActivity.this);
                builder.setTitle("缴纳罚款");

                LinearLayout layout = new LinearLayout(WfxxActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                Button payButton = new Button(WfxxActivity.this);
                Button checkButton = new Button(WfxxActivity.this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                payButton.setLayoutParams(params);
                checkButton.setLayoutParams(params);

                payButton.setText("缴纳罚款");
                checkButton.setText("查询交款记录");
                payButton.setTextColor(Color.parseColor("#000000"));
                checkButton.setTextColor(Color.parseColor("#000000"));
                payButton.setBackgroundResource(R.drawable.btn_blue1);
                checkButton.setBackgroundResource(R.drawable.btn_blue1);

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first closes the menu even on the paths that stop with a
                        // toast.
                        paymentDialog.dismiss();
                        // Rows with clbj "0" are refused with a toast asking the user to complete
                        // self-punishment first, and rows with clbj "9" with a toast saying no
                        // payment is needed; any other value opens the payment page.
                        if (violations.get(index).clbj.equals("0")) {
                            Toast.makeText(WfxxActivity.this, "您需要自主处罚成功后，才能进行缴纳罚款操作。注：如您已经做过自主处罚请先至“处罚历史”确定该笔违法是否处罚成功", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (violations.get(index).clbj.equals("9")) {
                            Toast.makeText(WfxxActivity.this, "该违法是警告违法，无需进行交款", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Request code 10000 is the one onActivityResult checks to show the
                        // payment reminder afterwards.
                        WebViewActivity.startForResult(WfxxActivity.this, paymentUrl, false, 10000);
                    }
                });

                checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentDialog.dismiss();
                        queryDecisionBook(violations.get(index).jdsbh);
                    }
                });

                layout.addView(payButton);
                layout.addView(checkButton);
                builder.setView(layout);

                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                paymentDialog = builder.create();
                paymentDialog.show();
            }
        };

        // Requests the evidence photos for the tapped row and shows a progress dialog until the
        // two-step photo fetch answers.
        this.photoListener = new WfxxListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                jdcWfxx violation = violations.get(index);
                // Only rows whose xh starts with "52" are looked up; any other prefix shows a
                // toast and stops, and an xh shorter than two characters makes substring throw.
                if (!violation.getXh().substring(0, 2).equals("52")) {
                    Toast.makeText(WfxxActivity.this, "外省采集信息，无法查询图片", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Replaces the shared progressDialog; initDataHook in the photo responses
                // dismisses this instance.
                progressDialog = new ProgressDialog(WfxxActivity.this);
                progressDialog.setTitle("查询");
                progressDialog.setMessage("正在查询图片，请稍候....");
                progressDialog.show();
                // Clearing first keeps paths from an earlier row out of the next preview.
                picturePaths.clear();
                requestPhotos(violation.getXh());
            }
        };

        this.queryCallback = new ResponseCallback() {
            @Override
            public String getTag() {
                return WfxxActivity.this.getClass().getSimpleName();
            }

            // "0" resets retryCount and asks for the first page with wfsj "0"; "-1000" shows the
            // adapter's empty state; any other code shows a toast and the error state. The last
            // two also close the progress dialog.
            @Override
            public void onStatusChanged(String opType, String responseCode, String taskId) {
                if (responseCode.equals("0")) {
                    retryCount = 0;
                    requestViolationPage("getNew", "0");
                } else if (responseCode.equals("-1000")) {
                    showEmptyState();
                    progressDialog.dismiss();
                } else {
                    showToast(getMessageOrDefault("未知错误"));
                    showErrorState();
                    progressDialog.dismiss();
                }
            }
        };

        this.violationCallback = new ResponseCallback() {
            @Override
            public String getTag() {
                return WfxxActivity.this.getClass().getSimpleName();
            }

            // On "0" the page is applied and the list refreshed; "-1000" shows the empty state;
            // "-99" schedules a retry; other codes show a toast and the error state.
            @Override
            public void onViolationList(String opType, String responseCode, String finish,
                          ArrayList<jdcWfxx> violationList, String taskId) {
                if (responseCode.equals("0")) {
                    // Every successful page, including "getMore" pages, also asks again for the
                    // vehicle details, so vehicleInfo and detailText stay current after a
                    // pull-to-refresh.
                    queryVehicleInfo(licensePlate, licensePlateType, engineNumber);
                    progressDialog.dismiss();
                    if (loadingMore) {
                        violations.addAll(violationList);
                    } else {
                        violations.clear();
                        // A null page leaves the cleared list in place, which refreshViolationList
                        // then shows as empty state 3.
                        if (violationList != null) {
                            violations = violationList;
                        }
                    }
                    // finish is passed on as the next-page marker. "0" shows the load-more
                    // footer.
                    refreshViolationList(finish);
                } else if (responseCode.equals("-1000")) {
                    showEmptyState();
                    progressDialog.dismiss();
                } else {
                    // Retry trace with maxRetries 2: the first "-99" with retryCount 0 posts a
                    // request 5 s later and retryCount becomes 1; the second posts again and it
                    // becomes 2; the third finds 2 >= 2 and shows the error state.
                    if (responseCode.equals("-99")) {
                        if (retryCount >= maxRetries) {
                            showErrorState();
                            progressDialog.dismiss();
                            return;
                        }
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The count is checked again when the runnable fires, because
                                // another response may have changed it during the 5 s delay.
                                if (retryCount < maxRetries) {
                                    requestViolationPage("getNew", "0");
                                    retryCount++;
                                } else {
                                    delayHandler.removeCallbacks(this);
                                }
                            }
                        }, 5000L);
                    } else {
                        showToast(getMessageOrDefault("未知错误"));
                        showErrorState();
                        progressDialog.dismiss();
                    }
                }
            }
        };

        // Created with no Looper argument, so it binds to the thread that constructs the activity,
        // and the background threads below use it to get back to that thread for view changes.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 3 comes from the footer's load-more thread after it queues the next
                    // page and hides the footer and its spinner.
                    case 3:
                        footerProgress.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        break;
                    // Message 5 comes from the pull-to-refresh thread after its one-second pause;
                    // it reloads the first page and closes the refresh header.
                    case 5:
                        requestViolationPage("getNew", "0");
                        pullListView.onRefreshComplete();
                        break;
                }
            }
        };
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wfxx_activity);
        bindHeadViews();
        headTitleView.setText("违法详情");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending retry runnables are dropped before finishing so none can fire a request
                // for a closed screen.
                delayHandler.removeCallbacksAndMessages(null);
                finish();
            }
        });

        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setBackgroundDrawable(null);
        rightTopButton.setText("处罚历史");
        rightTopButton.setTextColor(Color.parseColor("#ff0000"));
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WfxxActivity.this, JiaoKuanHistoryUI.class));
            }
        });

        // The retry handler, vehicleInfo and picturePaths must exist before any response can
        // arrive, so they are set up before the first request is queued.
        delayHandler = new Handler();
        vehicleInfo = new jdcInfo();
        picturePaths = new ArrayList<>();

        // This dialog covers the whole startup chain; a later step of the chain dismisses it, not
        // this method.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("查询");
        progressDialog.setMessage("正在查询，请稍候....");
        progressDialog.show();

        // With no extras the bundle is null and the reads below throw, so this screen needs the
        // hphm, hpzl and fdjh extras.
        Bundle bundle = getIntent().getExtras();
        licensePlate = bundle.getString("hphm");
        licensePlateType = bundle.getString("hpzl");
        engineNumber = bundle.getString("fdjh");

        detailText = "号牌号码：" + licensePlate + "\n号牌种类："
                + getPlateTypeLabel(licensePlateType) + "\n发动机号："
                + engineNumber + "\n有效期止：获取中...\n状态：获取中...";

        // Starts the startup chain; the violation query is queued only after the bound-car list
        // comes back with result 0.
        queryBindCars(ACTION_QUERY);
        violations = new ArrayList<>();
        // The adapter gets the same list object as violations; refreshViolationList passes it
        // again with setItems whenever the field is replaced.
        violationAdapter = new WfxxListAdapter(this, violations, photoListener,
                selfPunishListener, paymentListener);

        pullListView = (RTPullListView) findViewById(R.id.pullListView);
        checkBindCarButton = (Button) findViewById(R.id.check_already_bind_car);
        pullListView.setOnRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The sleep runs off the main thread and the reload is handed back through message
                // 5, because the list views may only be touched on the thread that created them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                            messageHandler.sendEmptyMessage(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (violations == null || violations.size() == 0) {
                    return;
                }
                // The tapped position is shifted down by one before indexing violations, so
                // tapping position 1 opens the menu for violation 0.
                showSelfPunishMenu(position - 1);
            }
        });

        checkBindCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryBindCars(ACTION_CHECK_BIND);
            }
        });

        // These static references let the binding flow and the payment WebView reach this
        // instance; onDestroy sets both back to null.
        BindCarListenerHolder.listener = this;
        currentInstance = this;
        punishNavView = (ChuFaDaoHangView) findViewById(R.id.daohang_view_layout);
        punishNavView.setStep(2);
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: plate starts with "贵",
     * vehicleInfo matches the plate and type, syxz is A, L, M or U, zt is not "异常", yxqz is not
     * "超期", fkje is known and at most 200, and wfxw does not start with a listed code. Only then
     * does it ask for confirmation and open JdcSyrActivity.
     */
    private void applySelfPunish(final int index) {
        if (violations == null || violations.size() == 0) {
            return;
        }
        // An empty licensePlate makes substring throw here, before any toast.
        if (!licensePlate.substring(0, 1).equals("贵")) {
            Toast.makeText(this, "非贵州籍车辆不能自主处罚", Toast.LENGTH_SHORT).show();
            return;
        }
        // vehicleInfo keeps null fields until a 1011 response arrives, so this check blocks
        // self-punishment until the vehicle details are loaded; a pull-to-refresh requests them
        // again.
        if (vehicleInfo == null || vehicleInfo.getHphm() == null
                || !vehicleInfo.getHphm().toString().equals(licensePlate)
                || !vehicleInfo.getHpzl().toString().equals(licensePlateType)) {
            Toast.makeText(this, "没有查询到机动车信息，请下拉刷新", Toast.LENGTH_SHORT).show();
            return;
        }

        String vehicleStatus = vehicleInfo.getZt().toString();
        String expiryStatus = vehicleInfo.getYxqz().toString();
        String usageType = vehicleInfo.getSyxz().toString();
        if (!usageType.equals("A") && !usageType.equals("L") && !usageType.equals("M")
                && !usageType.equals("U")) {
            Toast.makeText(this, "当前车辆使用性质不是“非营运，营转非，出租转非，预约出租转非”，不能自主处罚", Toast.LENGTH_SHORT).show();
            return;
        }
        if (vehicleStatus.equals("异常")) {
            Toast.makeText(this, "当前车辆状态异常，不能自主处罚", Toast.LENGTH_SHORT).show();
            return;
        }
        if (expiryStatus.equals("超期")) {
            Toast.makeText(this, "当前车辆超期未年检，不能自主处罚", Toast.LENGTH_SHORT).show();
            return;
        }

        final jdcWfxx violation = violations.get(index);
        if (violation.fkje.toString().equals("不详")) {
            Toast.makeText(this, "未知的违法行为，不能自主处罚，请到处罚窗口处罚", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fine must parse as an integer: "200" passes and "201" is refused. A value that is
        // neither "不详" nor a number makes parseInt throw.
        if (Integer.parseInt(violation.fkje) > 200) {
            Toast.makeText(this, "此条违法属于严重违法行为，不能自主处罚，请到处罚窗口处罚", Toast.LENGTH_SHORT).show();
            return;
        }

        // The pattern is applied to the first four characters of wfxw only; for example "1329xx"
        // matches and is refused, while "1328xx" goes on.
        Pattern pattern = Pattern.compile("1329|1330|1614|1615|1718");
        Matcher matcher = pattern.matcher(violation.getWfxw().toString().substring(0, 4));
        if (matcher.find()) {
            Toast.makeText(this, "此条违法属于故意违法行为，不能自主处罚，请到处罚窗口处罚", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this).setTitle("自主处罚")
                .setMessage("您确定处理此条" + violation.wfsj + "，在" + violation.wfdz + "的违法吗？\n违法记分：" + violation.wfjfs + "分，罚款:" + violation.fkje + "元。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // JdcSyrActivity gets the fields as single string extras and the whole row
                        // under "jdc_info".
                        Intent intent = new Intent(WfxxActivity.this, JdcSyrActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hphm", licensePlate);
                        bundle.putString("hpzl", licensePlateType);
                        bundle.putString("xh", violation.xh);
                        bundle.putString("wfjfs", violation.wfjfs);
                        bundle.putString("fdjh", engineNumber);
                        bundle.putString("wfsj", violation.wfsj);
                        intent.putExtra("jdc_info", violation);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Returns the first label containing the code, for example "02" gives "02-小型汽车"; an empty or
     * null code, or one that no label contains, gives "".
     */
    private String getPlateTypeLabel(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        for (int i = 0; i < plateTypeLabels.length; i++) {
            if (plateTypeLabels[i].contains(code)) {
                return plateTypeLabels[i];
            }
        }
        return "";
    }

    /**
     * Shared by row taps and the row's self-punish listener; the dialog is kept in
     * selfPunishDialog so its custom buttons can close it.
     */
    public void showSelfPunishMenu(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("自主处罚");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button applyButton = new Button(this);
        Button queryButton = new Button(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);
        applyButton.setLayoutParams(params);
        queryButton.setLayoutParams(params);

        applyButton.setText("申请自主处罚");
        queryButton.setText("查询自主处罚");
        applyButton.setTextColor(Color.parseColor("#000000"));
        queryButton.setTextColor(Color.parseColor("#000000"));
        applyButton.setBackgroundResource(R.drawable.btn_blue1);
        queryButton.setBackgroundResource(R.drawable.btn_blue1);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selfPunishDialog.dismiss();
                // The list may have been cleared by a reload while the menu was open, so it is
                // checked again before indexing.
                if (violations == null || violations.size() == 0) {
                    return;
                }
                // When the row carries a forcetip, that text is shown first and applySelfPunish
                // runs only after the user confirms it.
                if (!TextUtils.isEmpty(violations.get(index).forcetip)) {
                    new AlertDialog.Builder(WfxxActivity.this)
                            .setTitle("提示").setMessage(violations.get(index).forcetip)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    applySelfPunish(index);
                                }
                            }).create().show();
                } else {
                    applySelfPunish(index);
                }
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selfPunishDialog.dismiss();
                // The query button skips the checks and opens ResetZiZhuChuFaUI with the row, the
                // plate, the plate type and the row's wfjfs.
                jdcWfxx selectedItem = violations.get(index);
                ResetZiZhuChuFaUI.launch(WfxxActivity.this, selectedItem, licensePlate,
                        licensePlateType, selectedItem.getWfjfs());
            }
        });

        layout.addView(applyButton);
        layout.addView(queryButton);
        builder.setView(layout);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        selfPunishDialog = builder.create();
        selfPunishDialog.show();
    }


    /**
     * Public with a View parameter, the form a layout onClick handler takes; it shows detailText,
     * which still holds the placeholders until the vehicle details have arrived.
     */
    public void detailThisCar(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("详细信息");
        builder.setMessage(detailText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending retries and clears both static references so they do not keep this
        // destroyed activity alive.
        delayHandler.removeCallbacksAndMessages(null);
        BindCarListenerHolder.listener = null;
        currentInstance = null;
        super.onDestroy();
    }

    /**
     * Sends optype 4003 with the decision book number; result 0 with records shows them in the
     * order dialog, -38 shows a "no transaction" message, and any other outcome ends with the
     * fallback toast.
     */
    private void queryDecisionBook(final String punishNumber) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("查询");
        progressDialog.setMessage("正在查询，请稍候....");
        progressDialog.show();

        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 4003);
                    params.put("jdsbh", punishNumber);
                    params.put("taskid", "get_all_juedinshu");
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                progressDialog.dismiss();
                // The log line builds a second request object by calling createRequest again.
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", " this all order is " + result + "   this get json " + createRequest());
                if (result != null) {
                    if (result.optInt("result") == 0) {
                        decisionBooks = PunishRecord.jsonToModel(result);
                        if (decisionBooks != null && decisionBooks.size() > 0) {
                            // The order dialog is created once and reused for later lookups.
                            if (decisionBookDialog == null) {
                                decisionBookDialog = new ChuFaOrderDialog(WfxxActivity.this);
                            }
                            decisionBookDialog.setOrders(decisionBooks);
                            decisionBookDialog.show();
                            return;
                        }
                    } else if (result.optInt("result") == -38) {
                        showToast(getMessageOrDefault("无此决定书交易信息"));
                        return;
                    }
                }
                // Reached for a null result, for result 0 with no records, and for any code other
                // than 0 and -38.
                showToast(getMessageOrDefault("决定书查询失败,请稍后重试"));
            }

            @Override
            public String getTag() {
                return WfxxActivity.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 4003;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reminder is shown whenever the payment WebView returns, whatever resultCode it sets.
        if (requestCode == 10000) {
            new AlertDialog.Builder(this).setTitle("交款提示")
                    .setMessage("您已经有了交款记录，请点击每条处罚左下角查询按钮进行查询")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create().show();
        }
    }

    /**
     * Copies the first element of the data array into vehicleInfo and rebuilds detailText from it;
     * a failed or empty response changes nothing and shows no message.
     */
    private void queryVehicleInfo(final String hphm, final String hpzl, final String fdjh) {
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return WfxxActivity.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1011);
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("taskid", "jdcxx");
                    params.put("hphm", hphm);
                    params.put("hpzl", hpzl);
                    params.put("fdjh", fdjh);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                if (result != null && result.optInt("result") == 0) {
                    JSONArray dataArray = result.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        JSONObject dataObject = dataArray.optJSONObject(0);
                        if (dataObject != null) {
                            vehicleInfo.setHphm(dataObject.optString("hphm"));
                            vehicleInfo.setHpzl(dataObject.optString("hpzl"));
                            vehicleInfo.setFdjh(dataObject.optString("fdjh"));
                            vehicleInfo.setSyxz(dataObject.optString("syxz"));
                            vehicleInfo.setYxqz(dataObject.optString("yxqz"));
                            vehicleInfo.setZt(dataObject.optString("zt"));
                            detailText = "号牌号码：" + licensePlate + "\n号牌种类："
                                    + getPlateTypeLabel(licensePlateType) + "\n发动机号："
                                    + engineNumber + "\n有效期止："
                                    + vehicleInfo.yxqz + "\n状态："
                                    + vehicleInfo.zt;
                        }
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1011;
            }
        });
    }

    /**
     * Fetches the cars bound to this device. Only ACTION_CHECK_BIND shows its own progress dialog;
     * ACTION_QUERY relies on the one from onCreate. On success the list replaces boundCars before
     * the action decides what comes next.
     */
    private void queryBindCars(final int action) {
        if (action == ACTION_CHECK_BIND) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("查询");
            progressDialog.setMessage("正在查询，请稍候....");
            progressDialog.show();
        }
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return WfxxActivity.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1049);
                    params.put("taskid", "get_bind_car");
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "all_this device_bind_car info is " + result);
                // Only the bind and check actions close the dialog here; for ACTION_QUERY the
                // onCreate dialog stays open while the chain continues.
                if (action == ACTION_BIND || action == ACTION_CHECK_BIND) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                // Any failure, whatever the action, shows the same toast, and for ACTION_QUERY the
                // violation query is never started.
                if (result != null && result.optInt("result") == 0) {
                    boundCars = BindCarModel.jsonToModel(result);
                    if (action == ACTION_QUERY) {
                        queryViolations(licensePlate, licensePlateType, engineNumber);
                    } else {
                        if (action == ACTION_BIND) {
                            showToast(getMessageOrDefault("绑定成功"));
                            return;
                        }
                        Intent intent = new Intent(WfxxActivity.this, AlreadyBindCarUI.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("all_bind_car", boundCars);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                    return;
                }
                showToast(getMessageOrDefault("数据获取异常,请重试"));
            }

            @Override
            public int getOpType() {
                return 1049;
            }
        });
    }

    /**
     * Queues the 1001 query directly on requestHelper, not through handleResponse, so its answer
     * goes to queryCallback. The three arguments are sent as hphm, hpzl and fdjh in that order;
     * onCreate's chain passes plate, type and engine number.
     */
    private void queryViolations(String optype, String taskid, String pageTime) {
        try {
            RequestParams params = new RequestParams();
            params.put("optype", 1001);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", "jdcwfxx");
            params.put("hphm", optype);
            params.put("hpzl", taskid);
            params.put("fdjh", pageTime);
            String paramString = params.toString();
            requestHelper.setListener(queryCallback);
            requestHelper.queuePostWithType(1001, paramString, "jdcwfxx");
        } catch (Exception e) {
            Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * The first argument is the mode, "getNew" or "getMore", sent as taskid and used as the queue
     * tag; the second is the wfsj cursor, "0" for the first page or the last row's wfsj for the
     * next one.
     */
    private void requestViolationPage(String optype, String taskid) {
        try {
            RequestParams params = new RequestParams();
            params.put("optype", 1002);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", optype);
            params.put("hphm", licensePlate);
            params.put("hpzl", licensePlateType);
            params.put("fdjh", engineNumber);
            params.put("wfsj", taskid);
            String paramString = params.toString();
            // Switching the shared requestHelper's listener sends the 1002 answers to
            // violationCallback from now on.
            requestHelper.setListener(violationCallback);
            requestHelper.queuePostWithType(1002, paramString, optype);
            // loadingMore is set after queuing and read when violationCallback runs, so a
            // "getMore" page is appended and any "getNew" page replaces the list.
            if (optype.equals("getNew")) {
                loadingMore = false;
            } else {
                loadingMore = true;
            }
        } catch (Exception e) {
            Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * First photo step: sends optype 1018 with the row's xh as both taskid and xh; on result 0 it
     * resets retryCount and continues with fetchPhotoList using the taskid the server returns.
     */
    private void requestPhotos(final String taskId) {
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1018);
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("taskid", taskId);
                    params.put("xh", taskId);
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                // Any answer closes the photo progress dialog, and any message from
                // getResultMessage is shown before the result code is checked.
                initDataHook();
                String message = getResultMessage(result, "获取图片失败，请稍候再试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if (result != null && result.optInt("result") == 0) {
                    retryCount = 0;
                    fetchPhotoList(result.optString("taskid"));
                }
            }

            @Override
            public int getOpType() {
                return 1018;
            }
        });
    }

    /**
     * Second photo step: asks for the photo list (1019). Result 0 downloads the photos on a pool
     * thread and opens the preview; "-99" retries every 5 s on the shared retryCount, up to
     * maxRetries; other codes show a toast.
     */
    private void fetchPhotoList(final String taskId) {
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1019);
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("taskid", taskId);
                    params.put("xh", taskId);
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResponse(final JSONObject result) {
                initDataHook();
                String message = getResultMessage(result, "获取图片失败，请稍候再试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if (result != null && result.optInt("result") == 0) {
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each data object adds six entries in the order zp1, zp2, zp3, pic1,
                            // pic2, pic3, so for one object index i holds zp(i+1) and i + 3 holds
                            // the matching pic.
                            ArrayList photoUrls = null;
                            if (result.has("data")) {
                                JSONArray dataArray = result.optJSONArray("data");
                                if (dataArray != null && dataArray.length() > 0) {
                                    photoUrls = new ArrayList<>();
                                    int length = dataArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject dataObject = dataArray.optJSONObject(i);
                                        if (dataObject != null) {
                                            photoUrls.add(dataObject.optString("zp1"));
                                            photoUrls.add(dataObject.optString("zp2"));
                                            photoUrls.add(dataObject.optString("zp3"));
                                            photoUrls.add(dataObject.optString("pic1"));
                                            photoUrls.add(dataObject.optString("pic2"));
                                            photoUrls.add(dataObject.optString("pic3"));
                                        }
                                    }
                                }
                            }

                            // a picture entry (pic1..pic3) takes precedence over the matching zp entry
                            for (int i = 0; photoUrls != null && i < photoUrls.size() / 2; i++) {
                                // With one data object the list has six entries and i runs 0 to 2,
                                // pairing zp1 with pic1 and so on; the pic URL goes to savePhoto
                                // with isOriginal true, otherwise a non-empty zp URL with false,
                                // and an empty pair is skipped.
                                String secondaryUrl = (String) photoUrls.get(i + 3);
                                if (TextUtils.isEmpty(secondaryUrl)) {
                                    if (!TextUtils.isEmpty((CharSequence) photoUrls.get(i))) {
                                        savePhoto(i, false, (String) photoUrls.get(i), result.optString("taskid"));
                                    }
                                } else {
                                    savePhoto(i, true, secondaryUrl, result.optString("taskid"));
                                }
                            }

                            // The dialog is a view, so it is dismissed through the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });

                            // savePhoto runs on this same pool thread, so picturePaths is complete
                            // by this point; the preview opens at index 0 with every saved path.
                            if (picturePaths != null && picturePaths.size() > 0) {
                                Intent intent = new Intent(WfxxActivity.this, CommonPicSlidingPriviewUI.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("currentIndex", 0);
                                bundle.putSerializable("thumb_filepaths", picturePaths);
                                bundle.putString("src_act", "wfxx");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("照片下载失败，请稍后重试");
                                    }
                                });
                            }
                        }
                    });
                } else if (result != null && result.optInt("result") == -99) {
                    // Same schedule as the violation retries: with maxRetries 2, a third "-99" in
                    // a row shows the "not returned yet" toast and stops.
                    if (retryCount >= maxRetries) {
                        showToast(getMessageOrDefault("服务器尚未返回图片数据，请稍候再试"));
                        progressDialog.dismiss();
                        return;
                    }
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (retryCount < maxRetries) {
                                fetchPhotoList(result.optString("taskid"));
                                retryCount++;
                            } else {
                                delayHandler.removeCallbacks(this);
                            }
                        }
                    }, 5000L);
                } else {
                    showToast(getMessageOrDefault("未知错误"));
                    progressDialog.dismiss();
                }
            }

            @Override
            public int getOpType() {
                return 1018;
            }
        });
    }

    // Saves an encoded picture as a jpg, or downloads a photo file, into the task's folder.
    private void savePhoto(int index, boolean isOriginal, String photoUrl, String taskId) {
        // taskId comes from the server response, so the folder built from it is checked first; a
        // taskId of "../x" resolves outside jkjl and nothing is saved.
        File jkjlDir = new File(AppDataManager.getSdCardPath() + "/lorlario/jkjl");
        File taskDir = new File(jkjlDir, taskId);
        if (!isInsideFolder(jkjlDir, taskDir)) {
            return;
        }
        // The true branch downloads the picture with BitmapUtil.getBitmapFromUrl and writes it again as a
        // quality-100 JPEG named zp<index>.jpg. The false branch downloads the file and keeps its
        // own name.
        if (isOriginal) {
            Bitmap photoBitmap = BitmapUtil.getBitmapFromUrl(photoUrl);
            if (photoBitmap != null) {
                // The task folder is created before the FileOutputStream is opened on a file
                // inside it.
                AppDataManager.getInstance().createJkjlDir(taskId);
                String filePath = AppDataManager.getSdCardPath() + "/lorlario/jkjl/" + taskId + "/zp" + index + ".jpg";
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(filePath);
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (photoBitmap != null) {
                            // The bitmap is not used after compressing, so its pixel memory is
                            // released here.
                            photoBitmap.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                picturePaths.add(filePath);
            }
        } else {
            AppDataManager.getInstance().createJkjlDir(taskId);
            // The file name is the last segment of the URL as File sees it; for example a URL path
            // ending in "b.jpg" gives "b.jpg".
            File file = new File(photoUrl);
            String fileName = file.getName();
            String filePath = AppDataManager.getSdCardPath() + "/lorlario/jkjl/" + taskId;
            // The name is checked against the task folder itself; a URL ending in ".." gives the
            // name "..", which resolves to jkjl and is rejected.
            if (!isInsideFolder(taskDir, new File(filePath + "/" + fileName))) {
                return;
            }
            // A file already on disk under that name is reused without downloading again.
            if (new File(filePath + "/" + fileName).exists()) {
                picturePaths.add(filePath + "/" + fileName);
                return;
            }
            // The download counts as successful when the returned string contains "0"; only then
            // is the path added.
            String result = HttpUtils.downloadFile(photoUrl, filePath, fileName, null);
            if (result.contains("0")) {
                picturePaths.add(filePath + "/" + fileName);
            }
        }
    }

    /**
     * Both paths are made canonical first, so ".." parts and symbolic links are resolved before
     * comparing. The target counts as inside when it equals the folder or starts with the folder
     * plus a separator. For example, with base "/sd/lorlario/jkjl", the target
     * "/sd/lorlario/jkjl/../x" becomes "/sd/lorlario/x" and is rejected. "/sd/lorlario/jkjl2" is also
     * rejected, because the separator is required. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String basePath = folder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies a page to the list: an empty list sets adapter empty state 3; marker "0" makes sure
     * a load-more footer exists and any other marker removes it; the adapter is then refilled,
     * reattached and scrolled with setSelectionfoot.
     */
    private void refreshViolationList(String nextPageMarker) {
        if (violations == null || violations.size() == 0) {
            violationAdapter.setEmptyState(3);
        }

        if (nextPageMarker.equals("0")) {
            // The footer is inflated and wired only once; getFooterViewsCount keeps later "0"
            // pages from adding a second one.
            if (pullListView.getFooterViewsCount() == 0) {
                View footerLayout = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
                footerView = (RelativeLayout) footerLayout.findViewById(R.id.list_footview);
                footerProgress = (ProgressBar) footerLayout.findViewById(R.id.footer_progress);
                pullListView.addFooterView(footerView);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner shows at once, and the one-and-a-half-second wait and the
                        // request run on a new thread, after which message 3 hides the footer on
                        // the handler's thread.
                        footerProgress.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1500L);
                                    // The next page starts from the wfsj of the last row shown; on
                                    // an empty list get(-1) throws and the catch below only logs
                                    // it.
                                    jdcWfxx lastViolation = violations.get(violations.size() - 1);
                                    requestViolationPage("getMore", lastViolation.getWfsj());
                                    messageHandler.sendEmptyMessage(3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }
        } else if (pullListView.getFooterViewsCount() != 0) {
            pullListView.removeFooterView(footerView);
        }

        violationAdapter.setItems(violations);
        violationAdapter.notifyDataSetChanged();
        // Setting the adapter again on each refresh makes the list pick up a replaced violations
        // object.
        pullListView.setAdapter(violationAdapter);
        pullListView.setSelectionfoot();
    }

    /**
     * Clears the list and shows adapter empty state 2; the violation callbacks use it for failures
     * other than "-1000".
     */
    private void showErrorState() {
        violations.clear();
        violationAdapter.setEmptyState(2);
        violationAdapter.setItems(violations);
        violationAdapter.notifyDataSetChanged();
        pullListView.setAdapter(violationAdapter);
    }

    /**
     * Clears the list and shows adapter empty state 1; the query and page callbacks use it for
     * status "-1000".
     */
    private void showEmptyState() {
        violations.clear();
        violationAdapter.setEmptyState(1);
        violationAdapter.setItems(violations);
        violationAdapter.notifyDataSetChanged();
        pullListView.setAdapter(violationAdapter);
    }

    @Override
    public void initDataHook() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCarBound(BindCarModel bindCar) {
        // Removes the first car whose plate and plate type match ignoring case and whose
        // device_token and jb also match. It returns right after the removal, so the for-each loop
        // never continues on a list it has changed, which would throw
        // ConcurrentModificationException.
        for (BindCarModel car : boundCars) {
            if (car.hphm.equalsIgnoreCase(bindCar.hphm) && car.hpzl.equalsIgnoreCase(bindCar.hpzl)
                    && car.device_token.equalsIgnoreCase(bindCar.device_token) && car.jb == bindCar.jb) {
                boundCars.remove(car);
                return;
            }
        }
    }
}
