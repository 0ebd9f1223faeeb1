/*
 * Shows an alert described by an AlertMM inside one of three prebuilt layouts (small, normal,
 * large), filling in its title, HTML body and up to three buttons. applyAlert chooses the layout
 * from the alert's size mode, hides the other two, then configures each button in a fixed order:
 * text, color style, optional countdown, click action. Button clicks report back through the
 * ButtonHandler array given to applyAlert, indexed 0, 1 and 2 for the left, middle and right
 * positions. Countdowns work by the handler field re-sending a delayed message to itself once per
 * second until the count reaches zero.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.FeedBackUI;
import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.GongZhiJieShaoUI;
import cn.org.lorlario.lorlario.MainActivity1;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.AlertMM;
import cn.org.lorlario.lorlario.utils.HttpUtils;

import org.json.JSONObject;

public class ShiPeiDialog extends SuperViewLY {

    /**
     * Three parallel sets of views follow, one per size mode; applyAlert makes exactly one layout
     * visible and only touches the views of that set.
     */
    private RelativeLayout smallLayout;
    private RelativeLayout normalLayout;
    private RelativeLayout largeLayout;
    private TextView smallTitle;
    private TextView normalTitle;
    private TextView largeTitle;
    private WebView smallContent;
    private WebView normalContent;
    private WebView largeContent;
    private Button smallLeftButton;
    private Button smallMiddleButton;
    private Button smallRightButton;
    private Button normalLeftButton;
    private Button normalMiddleButton;
    private Button normalRightButton;
    private Button largeLeftButton;
    private Button largeMiddleButton;
    private Button largeRightButton;

    /**
     * Looks up every view in the inflated layout; applyAlert dereferences these fields without
     * null checks, so this must have run before any alert is applied.
     */
    @Override
    public void initViews() {
        this.smallLayout = (RelativeLayout) inflatedView.findViewById(R.id.shipei_alert_small_layout);
        // The resource name is spelled as declared in the layout; renaming it here alone would
        // break the lookup.
        this.normalLayout = (RelativeLayout) inflatedView.findViewById(R.id.shipei_alert_noemal_layout);
        this.largeLayout = (RelativeLayout) inflatedView.findViewById(R.id.shipei_alert_large_layout);
        this.smallTitle = (TextView) inflatedView.findViewById(R.id.shipei_alert_title);
        this.normalTitle = (TextView) inflatedView.findViewById(R.id.shipei_alert_title1);
        this.largeTitle = (TextView) inflatedView.findViewById(R.id.shipei_alert_title2);
        this.smallContent = (WebView) inflatedView.findViewById(R.id.shipei_alert_context);
        this.normalContent = (WebView) inflatedView.findViewById(R.id.shipei_alert_context1);
        this.largeContent = (WebView) inflatedView.findViewById(R.id.shipei_alert_context2);
        this.smallLeftButton = (Button) inflatedView.findViewById(R.id.shipei_alert_left_button);
        this.smallMiddleButton = (Button) inflatedView.findViewById(R.id.shipei_alert_middle_button);
        this.smallRightButton = (Button) inflatedView.findViewById(R.id.shipei_alert_right_button);
        this.normalLeftButton = (Button) inflatedView.findViewById(R.id.shipei_alert_left_button1);
        this.normalMiddleButton = (Button) inflatedView.findViewById(R.id.shipei_alert_middle_button1);
        this.normalRightButton = (Button) inflatedView.findViewById(R.id.shipei_alert_right_button1);
        this.largeLeftButton = (Button) inflatedView.findViewById(R.id.shipei_alert_left_button2);
        this.largeMiddleButton = (Button) inflatedView.findViewById(R.id.shipei_alert_middle_button2);
        this.largeRightButton = (Button) inflatedView.findViewById(R.id.shipei_alert_right_button2);
    }

    /**
     * Maps a style name to a text color; a name matching no case leaves the button's current color
     * unchanged.
     */
    private void setButtonColorByName(String name, Button button) {
        switch (name) {
            case "Red":
                button.setTextColor(Color.RED);
                break;
            case "Green":
                button.setTextColor(Color.GREEN);
                break;
            case "Yellow":
                button.setTextColor(Color.YELLOW);
                break;
            // The "Blod" variants set the same color as their plain counterparts; nothing in this
            // method changes the typeface.
            case "RedBlod":
                button.setTextColor(Color.RED);
                break;
            case "GreenBlod":
                button.setTextColor(Color.GREEN);
                break;
            case "YellowBlod":
                button.setTextColor(Color.YELLOW);
                break;
            case "Normal":
                button.setTextColor(Color.BLACK);
                break;
            case "NormalBlod":
                button.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Passes the layout resource to the superclass, which supplies inflatedView used by initViews.
     */
    public ShiPeiDialog(Context context) {
        super(context, R.layout.lorlario_shipei_alert_dialog);
    }

    // Disables the button and shows the remaining seconds; re-enables it with its saved color at zero.
    private void startCountdown(int time, final Button button, final String showText) {
        // Zero or negative means no countdown is running, so applyAlert can pass a timeEnable of 0
        // to enable a button immediately.
        if (time <= 0) {
            button.setEnabled(true);
            button.setText(showText);
            // The tag is set only once a countdown has started, so a button that never counted
            // down keeps whatever color setButtonColorByName gave it.
            if (button.getTag() != null) {
                // The tag holds a boxed int, which can be negative for opaque colors, e.g.
                // Color.RED is -65536; going through toString and Integer.valueOf turns "-65536"
                // back into the same int.
                int color = Integer.valueOf(button.getTag().toString());
                button.setTextColor(color);
            }
        } else {
            // On later ticks the button is already gray, so the check keeps the tag from being
            // overwritten with the gray itself and losing the style color saved on the first tick.
            int color = button.getCurrentTextColor();
            if (color != Color.parseColor("#E6E6E6")) {
                button.setTag(color);
            }
            button.setEnabled(false);
            button.setTextColor(Color.parseColor("#E6E6E6"));
            button.setText(showText + "(" + time + ")");
            // The message carries everything the next tick needs: what 1000 marks it as a
            // countdown tick, arg1 the seconds just shown, obj the button, and the bundle the
            // label without the counter suffix.
            Message msg = new Message();
            msg.what = 1000;
            msg.arg1 = time;
            msg.obj = button;
            Bundle bundle = new Bundle();
            bundle.putString("show_text", showText);
            msg.setData(bundle);
            // Each tick schedules only the next one, so a countdown of 3 shows "OK(3)", "OK(2)",
            // "OK(1)" one second apart and re-enables the button on the fourth call with time 0.
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Installs a click listener chosen by action; param arrives as url and is a link for Web, Ajax
     * and AjaxUDP but a screen name for GoUI. Position selects the handler index. An action
     * matching no case binds nothing.
     */
    private void bindButtonAction(String action, final String url, Button button, final String position) {
        switch (action) {
            // Notifies the handler with false, then finishes the hosting screen, which requires
            // the context to be an Activity.
            case "Back":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(false);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(false);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(false);
                                break;
                        }
                        ((Activity) getContext()).finish();
                    }
                });
                break;
            // Only notifies the handler with false; the dialog itself takes no further step.
            case "Return":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(false);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(false);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(false);
                                break;
                        }
                    }
                });
                break;
            // The handler gets true and runs first, since the steps after it end the whole process
            // and nothing later would execute.
            case "Exit":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(true);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(true);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(true);
                                break;
                        }
                        // All tracked activities are finished before the process is killed;
                        // System.exit follows as a second way to stop the process.
                        GZJJApp.finishAll();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                break;
            // Handler receives true, then the session data is reset and the app restarts at
            // MainActivity1.
            case "Logout":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(true);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(true);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(true);
                                break;
                        }
                        // The user and both card lists are cleared before MainActivity1 is started,
                        // and MainActivity1 is started before finishAll is called.
                        UserManager.getInstance().logout();
                        CarCardManager.getInstance().clearCards();
                        CarCardManager.getInstance().clearApprovedCards();
                        Intent intent = new Intent(getContext(), MainActivity1.class);
                        getContext().startActivity(intent);
                        GZJJApp.finishAll();
                    }
                });
                break;
            // Notifies the handler with false and opens the param as a link in WebViewActivity.
            case "Web":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(false);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(false);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(false);
                                break;
                        }
                        WebViewActivity.startForResult(getContext(), url, true, 0);
                    }
                });
                break;
            // Notifies the handler with true, then navigates to the screen named by param.
            case "GoUI":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(true);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(true);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(true);
                                break;
                        }
                        int tabIndex;
                        // The screen name is first turned into an index so the navigation below
                        // can share one switch; "Feeback" must match the name exactly as sent.
                        switch (url) {
                            case "Home":
                                tabIndex = 0;
                                break;
                            case "Recommend":
                                tabIndex = 1;
                                break;
                            case "UserInfo":
                                tabIndex = 2;
                                break;
                            case "Help":
                                tabIndex = 3;
                                break;
                            case "Feeback":
                                tabIndex = 4;
                                break;
                            case "Appeal":
                                tabIndex = 5;
                                break;
                            // An unknown name yields -1, which matches no case below, so only the
                            // handler notification happens.
                            default:
                                tabIndex = -1;
                                break;
                        }
                        // Indices 0 to 3 open MainActivity1 on that tab and finish every other
                        // activity, e.g. "UserInfo" gives 2 and the "tab" extra 2.
                        switch (tabIndex) {
                            case 0: {
                                Intent intent = new Intent(getContext(), MainActivity1.class);
                                intent.putExtra("tab", 0);
                                getContext().startActivity(intent);
                                GZJJApp.finishAll();
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(getContext(), MainActivity1.class);
                                intent.putExtra("tab", 1);
                                getContext().startActivity(intent);
                                GZJJApp.finishAll();
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(getContext(), MainActivity1.class);
                                intent.putExtra("tab", 2);
                                getContext().startActivity(intent);
                                GZJJApp.finishAll();
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent(getContext(), MainActivity1.class);
                                intent.putExtra("tab", 3);
                                getContext().startActivity(intent);
                                GZJJApp.finishAll();
                                break;
                            }
                            // The two secondary screens are started on top of the current stack
                            // without finishing anything.
                            case 4: {
                                Intent intent = new Intent(getContext(), FeedBackUI.class);
                                getContext().startActivity(intent);
                                break;
                            }
                            case 5: {
                                Intent intent = new Intent(getContext(), GongZhiJieShaoUI.class);
                                getContext().startActivity(intent);
                                break;
                            }
                        }

                    }
                });
                break;
            // The handler is notified only after the request succeeds; a failed or empty response
            // never notifies it.
            case "Ajax":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request runs on a new thread because HttpUtils.httpGet is called
                        // synchronously and returns the response body.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String s = HttpUtils.httpGet(url);

                                // The result is handed back through post so the handler call and
                                // toast run on the UI thread rather than the worker thread.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(s)) {
                                            // Success is detected by a plain substring match on
                                            // "result":"0" with no JSON parsing, so spacing or a
                                            // numeric 0 in the response would not count as
                                            // success.
                                            if (s.contains("\"result\":\"0\"")) {
                                                switch (position) {
                                                    case "Left":
                                                        buttonHandlers[0].onAction(false);
                                                        break;
                                                    case "Middle":
                                                        buttonHandlers[1].onAction(false);
                                                        break;
                                                    case "Right":
                                                        buttonHandlers[2].onAction(false);
                                                        break;
                                                }
                                            }else{
                                                // Any other response is parsed as JSON and its msg
                                                // shown; unparseable text is dropped without any
                                                // message.
                                                try{
                                                    JSONObject obj = new JSONObject(s);
                                                    showToast(obj.optString("msg"));
                                                }catch (Exception e){}

                                            }
                                        }
                                    }
                                });

                            }
                        }).start();
                    }
                });
                break;
            // Unlike Ajax, the handler is notified right away, before the request is sent, and the
            // response only produces a toast.
            case "AjaxUDP":
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case "Left":
                                buttonHandlers[0].onAction(false);
                                break;
                            case "Middle":
                                buttonHandlers[1].onAction(false);
                                break;
                            case "Right":
                                buttonHandlers[2].onAction(false);
                                break;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String s = HttpUtils.httpGet(url);

                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The msg field is shown whether the server reported
                                        // success or failure; an empty response or invalid JSON
                                        // shows nothing.
                                        try{
                                            if (!TextUtils.isEmpty(s)) {
                                                JSONObject obj = new JSONObject(s);
                                                showToast(obj.optString("msg"));
                                            }
                                        }catch (Exception e){}
                                    }
                                });

                            }
                        }).start();
                    }
                });
                break;
        }
    }

    /**
     * Callback for one button position; shouldDismiss is true for Exit, Logout and GoUI and false
     * for Back, Return, Web, Ajax and AjaxUDP.
     */
    public interface ButtonHandler {
        void onAction(boolean shouldDismiss);
    }

    /**
     * Set on every applyAlert call; clicks read it at click time, so the array in place when the
     * button is pressed is the one used.
     */
    private ButtonHandler[] buttonHandlers;

    /**
     * Created on the constructing thread's looper, so each countdown tick runs there and may
     * update the button directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000: {
                    // Decrementing arg1 before recursing is what moves the count toward zero; the
                    // same message object's values feed the next startCountdown call.
                    msg.arg1--;
                    Button button = (Button) msg.obj;
                    String showText = msg.getData().getString("show_text");
                    startCountdown(msg.arg1, button, showText);
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Configures the dialog from the alert and returns this for chaining. Handlers are matched to
     * positions by index, not by which buttons the alert defines.
     */
    public ShiPeiDialog applyAlert(final AlertMM alert, final ButtonHandler... handlers) {

        // Stored before the null check, so even a null alert replaces the previous handlers.
        this.buttonHandlers = handlers;

        if (alert == null) return this;
        // A size mode matching none of the three cases changes no views and leaves the previous
        // layout state as it was.
        switch (alert.size_mode) {
            case "Small": {
                this.smallLayout.setVisibility(View.VISIBLE);
                this.normalLayout.setVisibility(View.GONE);
                this.largeLayout.setVisibility(View.GONE);
                this.smallTitle.setText(alert.title);
                this.smallContent.loadData(alert.html_context, "text/html", "UTF-8");
                // A button the alert does not define is hidden, so its index in the handlers array
                // is never used by this dialog.
                this.smallLeftButton.setVisibility(alert.leftBTN == null ? View.GONE : View.VISIBLE);
                this.smallMiddleButton.setVisibility(alert.middleBTN == null ? View.GONE : View.VISIBLE);
                this.smallRightButton.setVisibility(alert.rightBTN == null ? View.GONE : View.VISIBLE);
                if (alert.leftBTN != null) {
                    // Color is applied before the countdown starts so that startCountdown saves
                    // the styled color in the tag and restores it when the count ends.
                    this.smallLeftButton.setText(alert.leftBTN.title);
                    setButtonColorByName(alert.leftBTN.style, this.smallLeftButton);
                    startCountdown(alert.leftBTN.timeEnable, this.smallLeftButton, alert.leftBTN.title);
                    bindButtonAction(alert.leftBTN.action, alert.leftBTN.param, this.smallLeftButton, "Left");
                }
                if (alert.middleBTN != null) {
                    this.smallMiddleButton.setText(alert.middleBTN.title);
                    setButtonColorByName(alert.middleBTN.style, this.smallMiddleButton);
                    startCountdown(alert.middleBTN.timeEnable, this.smallMiddleButton, alert.middleBTN.title);
                    bindButtonAction(alert.middleBTN.action, alert.middleBTN.param, this.smallMiddleButton, "Middle");
                }
                if (alert.rightBTN != null) {
                    this.smallRightButton.setText(alert.rightBTN.title);
                    setButtonColorByName(alert.rightBTN.style, this.smallRightButton);
                    startCountdown(alert.rightBTN.timeEnable, this.smallRightButton, alert.rightBTN.title);
                    bindButtonAction(alert.rightBTN.action, alert.rightBTN.param, this.smallRightButton, "Right");
                }
                break;
            }
            // Same steps as Small, applied to the normal-size views.
            case "Normal": {
                this.smallLayout.setVisibility(View.GONE);
                this.normalLayout.setVisibility(View.VISIBLE);
                this.largeLayout.setVisibility(View.GONE);
                this.normalTitle.setText(alert.title);
                this.normalContent.loadData(alert.html_context, "text/html", "UTF-8");
                this.normalLeftButton.setVisibility(alert.leftBTN == null ? View.GONE : View.VISIBLE);
                this.normalMiddleButton.setVisibility(alert.middleBTN == null ? View.GONE : View.VISIBLE);
                this.normalRightButton.setVisibility(alert.rightBTN == null ? View.GONE : View.VISIBLE);
                if (alert.leftBTN != null) {
                    this.normalLeftButton.setText(alert.leftBTN.title);
                    setButtonColorByName(alert.leftBTN.style, this.normalLeftButton);
                    startCountdown(alert.leftBTN.timeEnable, this.normalLeftButton, alert.leftBTN.title);
                    bindButtonAction(alert.leftBTN.action, alert.leftBTN.param, this.normalLeftButton, "Left");
                }
                if (alert.middleBTN != null) {
                    this.normalMiddleButton.setText(alert.middleBTN.title);
                    setButtonColorByName(alert.middleBTN.style, this.normalMiddleButton);
                    startCountdown(alert.middleBTN.timeEnable, this.normalMiddleButton, alert.middleBTN.title);
                    bindButtonAction(alert.middleBTN.action, alert.middleBTN.param, this.normalMiddleButton, "Middle");
                }
                if (alert.rightBTN != null) {
                    this.normalRightButton.setText(alert.rightBTN.title);
                    setButtonColorByName(alert.rightBTN.style, this.normalRightButton);
                    startCountdown(alert.rightBTN.timeEnable, this.normalRightButton, alert.rightBTN.title);
                    bindButtonAction(alert.rightBTN.action, alert.rightBTN.param, this.normalRightButton, "Right");
                }
                break;
            }
            // Same steps as Small, applied to the large-size views.
            case "Large": {
                this.smallLayout.setVisibility(View.GONE);
                this.normalLayout.setVisibility(View.GONE);
                this.largeLayout.setVisibility(View.VISIBLE);
                this.largeTitle.setText(alert.title);
                this.largeContent.loadData(alert.html_context, "text/html", "UTF-8");
                this.largeLeftButton.setVisibility(alert.leftBTN == null ? View.GONE : View.VISIBLE);
                this.largeMiddleButton.setVisibility(alert.middleBTN == null ? View.GONE : View.VISIBLE);
                this.largeRightButton.setVisibility(alert.rightBTN == null ? View.GONE : View.VISIBLE);
                if (alert.leftBTN != null) {
                    this.largeLeftButton.setText(alert.leftBTN.title);
                    setButtonColorByName(alert.leftBTN.style, this.largeLeftButton);
                    startCountdown(alert.leftBTN.timeEnable, this.largeLeftButton, alert.leftBTN.title);
                    bindButtonAction(alert.leftBTN.action, alert.leftBTN.param, this.largeLeftButton, "Left");
                }
                if (alert.middleBTN != null) {
                    this.largeMiddleButton.setText(alert.middleBTN.title);
                    setButtonColorByName(alert.middleBTN.style, this.largeMiddleButton);
                    startCountdown(alert.middleBTN.timeEnable, this.largeMiddleButton, alert.middleBTN.title);
                    bindButtonAction(alert.middleBTN.action, alert.middleBTN.param, this.largeMiddleButton, "Middle");
                }
                if (alert.rightBTN != null) {
                    this.largeRightButton.setText(alert.rightBTN.title);
                    setButtonColorByName(alert.rightBTN.style, this.largeRightButton);
                    startCountdown(alert.rightBTN.timeEnable, this.largeRightButton, alert.rightBTN.title);
                    bindButtonAction(alert.rightBTN.action, alert.rightBTN.param, this.largeRightButton, "Right");
                }
                break;
            }
        }
        // Returned even when nothing matched, so callers can chain regardless of the alert's
        // content.
        return this;
    }
}
