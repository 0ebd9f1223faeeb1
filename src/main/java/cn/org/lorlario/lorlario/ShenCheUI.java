/*
 * Runs a five-page vehicle inspection booking wizard inside a non-swipeable ViewPager, where each
 * page's submit listener stores its inputs in fields and then fires the next server request. The
 * flow goes: vehicle details from page one are registered (1010), then the vehicle check (1011) is
 * polled on a Handler until it answers. Page two's date loads testing institutions (1131, paged).
 * Page three's institution loads time slots (1026) into a dialog. Page four submits the booking
 * (1027) and page five closes the activity. Later requests read the fields that earlier pages set,
 * so the pages must be completed in order.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.InspectionSlot;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.model.OrgModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;
import cn.org.lorlario.lorlario.view.YuyueShenChe_2;
import cn.org.lorlario.lorlario.view.YuyueShenChe_3;
import cn.org.lorlario.lorlario.view.YuyueShenChe_4;
import cn.org.lorlario.lorlario.view.YuyueShenChe_5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShenCheUI extends BaseActivity {

    /**
     * Shared by every request method: each one that shows progress creates a new dialog here, and
     * each callback dismisses whatever dialog this field holds when it runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the "car_model" intent extra; when it is absent this stays null and page one is
     * not prefilled.
     */
    private MyCarAndCard carInfo;

    private ControlScrollViewPager viewPager;
    private YuyueShenChe_1 plateStep;
    private YuyueShenChe_2 stepTwo;
    private YuyueShenChe_3 institutionStep;
    private YuyueShenChe_4 confirmStep;
    private YuyueShenChe_5 finishStep;

    /**
     * Filled only by page one's submit listener and then read by the 1010, 1011 and 1027 requests
     * and by the page prompts.
     */
    private String plateNumber;
    private String vehicleType;
    private String region;
    private String engineNumber;
    private String phoneNumber;
    private String transactionType;

    /**
     * Set by page two's submit; the time comes from the slot dialog and the organisation from page
     * three, and all three feed the 1026 and 1027 requests.
     */
    private String appointmentDate;
    private String appointmentTime;
    private OrgModel selectedOrg;

    /**
     * The list order fixes the page indices used by setCurrentItem: 0 vehicle details, 1 date, 2
     * institution, 3 confirmation, 4 finished.
     */
    private List<View> pages = new ArrayList<>();

    /**
     * Identifies the delayed poll message, so removeMessages with this value cancels any pending
     * poll once a final 1011 answer arrives.
     */
    private final int POLL_MESSAGE_WHAT = 200000;
    /**
     * Reset to 3 on each page-one submit, which gives one immediate 1011 request plus polls at 5 s
     * (count 2) and 10 s (count 1). At 15 s the count reaches 0 and polling stops.
     */
    private int pollCountdown = 3;
    /**
     * Page number sent as "start" in the institution request; it starts at 1 and advances after
     * each successful page.
     */
    private int pageIndex = 1;
    /**
     * Each poll tick lowers the countdown first, and only sends another check and reschedules
     * itself while the count stays above zero.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POLL_MESSAGE_WHAT) {
                pollCountdown--;
                if (pollCountdown > 0) {
                    requestInspection();
                    pollHandler.sendEmptyMessageDelayed(POLL_MESSAGE_WHAT, 5000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yuyue_shenche_ui);

        // The extra is cast to MyCarAndCard, so it must hold that type when present.
        carInfo = (MyCarAndCard) getIntent().getSerializableExtra("car_model");

        bindHeadViews();

        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);

        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        // Swiping is turned off, so pages change only through setCurrentItem calls in listeners,
        // callbacks and the back handling.
        viewPager = (ControlScrollViewPager) findViewById(R.id.yuyue_shenche_viewpage);
        viewPager.setScrollable(false);

        setupPages();
    }

    /**
     * Steps back one page on pages 1 to 3 and returns false. On page 0 it asks for confirmation
     * before finishing. On page 4 it finishes directly; those two cases return true.
     */
    private boolean handleBackPressed() {
        if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < 4) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            return false;
        } else if (viewPager.getCurrentItem() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShenCheUI.this);
            builder.setTitle("提示");
            builder.setMessage("您确定要退出吗?");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            builder.create().show();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's result comes straight from handleBackPressed, so super.onKeyDown is not
        // called for back presses.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return handleBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the 1011 vehicle check for the plate, type and engine number stored by page one. It is
     * called once after a successful 1010 and again from each poll tick.
     */
    private void requestInspection() {
        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {
                return 1011;
            }

            @Override
            public String getTag() {
                return ShenCheUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype", 1011);
                    requestParams.put("ctype", 1);
                    requestParams.put("cver", VersionManager.getInstance().getCurrentVersion());
                    requestParams.put("taskid", "shenche_2");
                    requestParams.put("hphm", plateNumber);
                    requestParams.put("hpzl", vehicleType);
                    requestParams.put("fdjh", engineNumber);

                    return requestParams;
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "onBack---------------shenche2<>" + response + "  time s: " + pollCountdown);
                if (response != null) {
                    // A -99 result means the check is not ready yet; the method returns and leaves
                    // the next try to the poll handler.
                    if (response.optInt("result") == -99) {
                        // Only on the last poll round (countdown 1 or below) is the progress
                        // dialog closed, so the user waits through the earlier rounds.
                        if (pollCountdown <= 1)
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        return;
                    } else {
                        // Any answer other than -99 is final, so the pending poll is cancelled to
                        // stop further 1011 requests.
                        pollHandler.removeMessages(POLL_MESSAGE_WHAT);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });

                        if (response.optInt("result") == 0) {
                            // Only the first object of the "data" array is checked; a missing
                            // array or an empty one leaves jsb null and ends in the failure dialog
                            // below.
                            JSONObject jsb = response.optJSONArray("data") != null ? response.optJSONArray("data").optJSONObject(0) : null;

                            if (jsb != null) {
                                // Booking continues only when "zt1" equals "A", ignoring case; any
                                // other value, including a missing one (optString gives ""), shows
                                // a status dialog and stops.
                                if (!jsb.optString("zt1").equalsIgnoreCase("A")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ShenCheUI.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("您的机动车当前状态不正常，不能预约审车");
                                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    return;

                                } else if (jsb.optString("sfzmhm").length() != 18) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ShenCheUI.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("您的机动车所有人不是个人，不能预约审车\n");
                                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    return;

                                } else {
                                    // The saved entry splits the plate after two characters, e.g.
                                    // plate "AB1234" with type "T" and engine "E9" is stored as
                                    // "AB,1234,T,E9"; plates of two characters or fewer are not
                                    // saved.
                                    if (plateNumber.length() > 2) {
                                        String carInfo = plateNumber.substring(0, 2) + "," + plateNumber.substring(2, plateNumber.length()) + "," + vehicleType + "," + engineNumber;
                                        AppDataManager.getInstance().addCarInfo(carInfo);
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Moves to the date page and fills its prompt from the
                                        // plate and the page's own current and end times.
                                        viewPager.setCurrentItem(1);
                                        stepTwo.setShowPrompt(getString(R.string.please_select_date, plateNumber, stepTwo.getCurrentTime(), stepTwo.getEndTime()));
                                    }
                                });
                                return;
                            }
                        }
                    }
                }

                // Reached for a null response, a non-zero result, or a zero result without usable
                // data; all of these show the same retry dialog.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(ShenCheUI.this);
                builder.setTitle("提示");
                builder.setMessage("审车预约失败，请稍候重试!");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Sends the 1010 registration and shows the progress dialog that the 1011 check later
     * dismisses. Only a result of 0 starts the check and its polling.
     */
    private void requestAppointment() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return ShenCheUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1010;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype", 1010);
                    requestParams.put("ctype", 1);
                    requestParams.put("cver", VersionManager.getInstance().getCurrentVersion());
                    requestParams.put("taskid", "shenche_1");
                    requestParams.put("hphm", plateNumber);
                    requestParams.put("hpzl", vehicleType);
                    requestParams.put("fdjh", engineNumber);

                    return requestParams;
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "onBack---------------shenche1<>" + response);
                if (response != null) {
                    if (response.optInt("result") == 0) {
                        requestInspection();
                        // The first poll runs 5 s after the immediate check; the handler takes
                        // over from there.
                        pollHandler.sendEmptyMessageDelayed(POLL_MESSAGE_WHAT, 5000);
                    }
                }
            }
        });
    }

    private void setupPages() {
        plateStep = new YuyueShenChe_1(this).setListener(new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... strings) {
                region = strings[0];
                vehicleType = strings[1];
                // The submitted values arrive by position: indices 2 and 3 are joined without a
                // separator to make the full plate, and the array must hold at least seven
                // entries.
                plateNumber = strings[2] + strings[3];
                engineNumber = strings[4];
                phoneNumber = strings[5];
                transactionType = strings[6];

                // Restoring the countdown before every submit lets a repeated attempt get the full
                // three poll rounds again.
                pollCountdown = 3;
                requestAppointment();
            }
        });
        if (carInfo != null) {
            plateStep.setCarInfo(carInfo);
        }

        // Later pages reuse page one's SubmitListener interface, each reading its own positional
        // strings.
        stepTwo = new YuyueShenChe_2(this).setListener(new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... strings) {
                appointmentDate = strings[0];

                institutionStep.setPrompt(plateNumber + "请选择检测机构");
                // Institutions load with whatever pageIndex currently holds, which is 1 unless
                // earlier loads have advanced it.
                loadInstitutions(region);

                viewPager.setCurrentItem(2);
            }
        });

        institutionStep = new YuyueShenChe_3(this).setListener(new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... strings) {
                // A fresh OrgModel is built from the three strings page three passes (name,
                // address, region); its region later becomes the "jcdd" inspection location.
                selectedOrg = new OrgModel();
                selectedOrg.orgName = strings[0];
                selectedOrg.orgAddress = strings[1];
                selectedOrg.region = strings[2];

                showInstitutionDialog();
            }
        });
        // Pull-down restarts at page 1. Pull-up fetches the next page while the list has data, and
        // restarts at page 1 when the list is empty or null.
        institutionStep.setRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageIndex = 1;
                loadInstitutions(region);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (institutionStep.getData() != null && institutionStep.getData().size() > 0)
                    loadInstitutions(region);
                else {
                    pageIndex = 1;
                    loadInstitutions(region);
                }
            }
        });

        confirmStep = new YuyueShenChe_4(this).setListener(new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... strings) {
                submitAppointment();
            }
        });

        finishStep = new YuyueShenChe_5(this).setListener(new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... strings) {
                finish();
            }
        });

        pages.add(plateStep);
        pages.add(stepTwo);
        pages.add(institutionStep);
        pages.add(confirmStep);
        pages.add(finishStep);

        // The adapter hands back the prebuilt page views as they are, and destroyPage does
        // nothing, so all five views stay alive in the pages list.
        viewPager.setAdapter(new PagerListAdapter(this, pages) {

            @Override
            public View createPage(View container, int position, Object object) {
                return attachPage(container, position, (View) object);
            }

            public View attachPage(View container, int position, View object) {
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "this view is --->" + object.getId() + "    " + plateStep.getId() + "   size : " + pages.size());
                return object;
            }

            @Override
            public void destroyPage(View container, int position, Object object) {
                releasePage(container, position, (View) object);
            }

            public void releasePage(View container, int position, View object) {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title shows the step name plus its position, such as "(3/5)" for index 2.
                switch (position) {
                    case 0:
                        headTitleView.setText(getString(R.string.yuyueshenche_one) + "(1/5)");
                        break;
                    case 1:
                        headTitleView.setText(getString(R.string.yuyueshenche_two) + "(2/5)");
                        break;
                    case 2:
                        headTitleView.setText(getString(R.string.yuyueshenche_three) + "(3/5)");
                        break;
                    case 3:
                        headTitleView.setText(getString(R.string.yuyueshenche_four) + "(4/5)");
                        break;
                    case 4:
                        headTitleView.setText(getString(R.string.yuyueshenche_five) + "(5/5)");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set directly because onPageSelected does not fire for the page shown first.
        headTitleView.setText(getString(R.string.yuyueshenche_one) + "(1/5)");
    }

    /**
     * Submits the booking (1027) using every field gathered on pages one to three and the slot
     * dialog, so selectedOrg and the date and time must already be set.
     */
    private void submitAppointment() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return ShenCheUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1027;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype", 1027);
                    requestParams.put("ctype", 1);
                    requestParams.put("cver", VersionManager.getInstance().getCurrentVersion());

                    requestParams.put("hphm", plateNumber);
                    requestParams.put("hpzl", vehicleType);
                    requestParams.put("fdjh", engineNumber);
                    requestParams.put("sjhm", phoneNumber);
                    // The organisation's region, not the region picked on page one, is sent as the
                    // inspection location.
                    requestParams.put("jcdd", selectedOrg.region);
                    requestParams.put("jylx", transactionType);

                    requestParams.put("rq", appointmentDate);
                    requestParams.put("sj", appointmentTime);
                    requestParams.put("jg", selectedOrg.orgName);
                    requestParams.put("jgdz", selectedOrg.orgAddress);

                    requestParams.put("taskid", "kaishi_yuyue");

                    return requestParams;
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });

                // createRequest is called again here only to log the request that was sent.
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "real_yuyue-----------<><><<><> " + response + "   send json " + createRequest().toString());
                if (response != null) {

                    // Result 0 moves to the finish page. Results -23 (slot taken) and -24 (vehicle
                    // already booked) show their own fallback texts, and everything else shows a
                    // generic failure.
                    if (response.optInt("result") == 0) {
                        viewPager.setCurrentItem(4);
                        return;
                    } else if (response.optInt("result") == -23) {
                        showToast(getMessageOrDefault("这个时间被其他人预约了"));
                        return;
                    } else if (response.optInt("result") == -24) {
                        showToast(getMessageOrDefault("这个车已经在其他时间预约过，不能重复预约"));
                        return;
                    }
                }

                showToast(getMessageOrDefault("预约失败"));
            }
        });
    }

    /**
     * Requests the time slots (1026) for the chosen date and organisation, and lists them in a
     * dialog with each slot's time and remaining count.
     */
    private void showInstitutionDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return ShenCheUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1026;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype", 1026);
                    requestParams.put("ctype", 1);
                    requestParams.put("cver", VersionManager.getInstance().getCurrentVersion());

                    requestParams.put("rq", appointmentDate);
                    requestParams.put("jg", selectedOrg.orgName);

                    requestParams.put("taskid", "jiekou_1026");

                    return requestParams;
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });

                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "onBack----------<><<" + response);
                if (response != null) {
                    // When parsing returns null, no dialog and no toast are shown; only a null
                    // response gives the error toast.
                    final List<InspectionSlot> slots = InspectionSlot.parseList(response);
                    if (slots != null) {
                        final ListView listView = new ListView(ShenCheUI.this);
                        listView.setBackgroundResource(0);
                        listView.setCacheColorHint(Color.parseColor("#00000000"));

                        AlertDialog.Builder builder = new AlertDialog.Builder(ShenCheUI.this);
                        builder.setTitle("请选择");
                        builder.setView(listView);

                        final Dialog dialog = builder.create();
                        dialog.show();

                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return slots.size();
                            }

                            @Override
                            public InspectionSlot getItem(int position) {
                                return slots.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A new row is inflated for every call and convertView is never
                                // reused.
                                View v = inflater.inflate(R.layout.select_jiancejigou_shijian, null);
                                TextView textView1 = (TextView) v.findViewById(R.id.jiance_shijian);
                                TextView textView2 = (TextView) v.findViewById(R.id.jiance_yuliang);

                                textView1.setText("时间:" + getItem(position).time);
                                textView2.setText("余量:" + getItem(position).remaining);
                                return v;
                            }
                        });

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //listView中item的点击事件

                                Integer res = Integer.valueOf(slots.get(position).remaining);

                                // Only a slot with more than zero remaining places can be picked.
                                // Picking it stores the time, fills the confirmation page and
                                // moves to page 3; otherwise a toast asks for another choice.
                                if (res > 0) {
                                    appointmentTime = slots.get(position).time;
                                    dialog.dismiss();
                                    confirmStep.setPrompt(plateNumber + ",请确认您的信息!");
                                    // The confirmation page takes eight positional values, the
                                    // sixth passed as an empty string.
                                    confirmStep.setInfo(appointmentDate + " " + appointmentTime, selectedOrg.orgName, region, plateNumber, engineNumber, "", phoneNumber, transactionType);
                                    viewPager.setCurrentItem(3);
                                } else {
                                    Toast.makeText(ShenCheUI.this, "当前余量为0，请选择其他的审车机构", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    showToast(getMessageOrDefault("提交失败,请重试"));
                }
            }
        });
    }

    /**
     * Loads one page of 20 testing institutions for a region code; the loading indicator and the
     * list's refresh state are both cleared when the response arrives.
     */
    private void loadInstitutions(final String regionCode) {
        showLoading();

        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return "che_zheng_manger";
            }

            @Override
            public int getOpType() {
                return 1131;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams obj = new RequestParams();
                    // This request uses the key "op_type" and its own tag, unlike the "optype" key
                    // in the other requests here.
                    obj.put("op_type", 1131);
                    obj.put("ssdq", regionCode);
                    obj.put("start", pageIndex);
                    obj.put("pageSize", 20);
                    obj.put("taskid", "get_tuijian_data");
                    return obj;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();

                institutionStep.completeRefresh();

                if (response != null && response.optInt("result") == 0) {
                    List<OrgModel> models = OrgModel.jsonToModel(response);

                    // The list gets the page number with the data, and pageIndex then advances,
                    // e.g. after page 1 succeeds the next pull-up asks for start 2.
                    institutionStep.setData(models, pageIndex);
                    pageIndex++;
                }
                // This runs after success as well, so any non-empty result message is shown as a
                // toast either way.
                String message = getResultMessage(response, "获取检测机构失败");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void initDataHook() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
