/*
 * Personal-centre hub: a header with a settings button, a title showing either a login prompt or
 * the user's details, a per-user fingerprint-login checkbox, and menu handlers that open feature
 * screens. onResume recomputes the title and checkbox every time the screen returns, so logging in
 * or out elsewhere is reflected. Most menu handlers send a logged-out user to LoginUI and notify
 * MainActivity1.passwordCallback, and open their target screen only when logged in. A phone sync
 * started with request code 1000 redraws the title in onActivityResult.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

public class PersonCenterUI extends BaseActivity {

    private CheckBox fingerprintCheck;

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lorlario_person_center_ui);

        bindHeadViews();

        // INVISIBLE rather than GONE, so the header layout keeps the back button's space.
        leftTopButton.setVisibility(View.INVISIBLE);

        headTitleView.setText("个人中心");

        titleText = (TextView)findViewById(R.id.geren_zhongxin_title);

        fingerprintCheck = (CheckBox)findViewById(R.id.geren_zhongxin_shiyong_zhiwen_denglu);

        rightTopButton.setVisibility(View.VISIBLE);

        rightTopButton.setBackgroundResource(R.drawable.person_setting_logo);
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonCenterUI.this, SettingActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        // The listeners are reassigned here rather than in onCreate because login state can change
        // while the activity is in the background.
        super.onResume();

        if(UserManager.getInstance().isLoggedOut()){

            // Logged out: tapping the title notifies the shared passwordCallback, if one is set,
            // before opening LoginUI.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity1.passwordCallback !=null){
                        MainActivity1.passwordCallback.onAction();
                    }
                    startActivity(new Intent(PersonCenterUI.this,LoginUI.class));
                }
            });

            titleText.setText("请登录");
        }else{
            // Removing the listener keeps a logged-in title from reopening LoginUI after a earlier
            // logged-out resume.
            titleText.setOnClickListener(null);
            // Three lines: name, phone masked with maskString(…, 3, 4), and the full ID number.
            titleText.setText(UserManager.getInstance().getUser().xm+"\n"+CommonUtils.maskString(UserManager.getInstance().getUser().sjhm, 3, 4)+"\n"+UserManager.getInstance().getUser().sfzmhm);
        }

        if(UserManager.getInstance().isLoggedOut()){

            fingerprintCheck.setOnClickListener(null);
            fingerprintCheck.setChecked(false);
        }else{
            // Keyed by ID number, so each user on the device keeps a separate fingerprint-login
            // setting.
            final String sharePrefKey = "use_zhiwen"+UserManager.getInstance().getUser().sfzmhm;
            boolean useZhiWen = (Boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, sharePrefKey, ShareUtils.ETYPE.BOOL);
            fingerprintCheck.setChecked(useZhiWen);
            fingerprintCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored preference, not the checkbox's own toggled state, drives the new
                    // value: stored true makes the box unchecked and saves false, keeping the view
                    // and storage in step.
                    boolean useZhiWen = (Boolean)ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, sharePrefKey, ShareUtils.ETYPE.BOOL);
                    //和保存的值相反
                    fingerprintCheck.setChecked(!useZhiWen);

                    ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, sharePrefKey, Boolean.valueOf(!useZhiWen));
                }
            });
        }

    }

    /**
     * 功能描述：我的信息
     */
    public void MyInfo(View v) {
        // Same gate as the other menu handlers, except that here LoginUI is started before the
        // callback runs.
        if(UserManager.getInstance().isLoggedOut()){
            startActivity(new Intent(this, LoginUI.class));
            if (MainActivity1.passwordCallback !=null){
                MainActivity1.passwordCallback.onAction();
            }

        }else{
            startActivity(new Intent(this, MyInFoUI.class));
        }

    }

    /**
     * 功能描述：我的车辆
     */
    public void MyCar(View v) {

        if(UserManager.getInstance().isLoggedOut()){
            startActivity(new Intent(this, LoginUI.class));
            if (MainActivity1.passwordCallback !=null){
                MainActivity1.passwordCallback.onAction();
            }
        }else{
            startActivity(new Intent(this, MyCarUI.class));
        }

    }

    /**
     * 功能描述：我的卡券
     */
    public void MyCard(View v) {

        if(UserManager.getInstance().isLoggedOut()){
            startActivity(new Intent(this, LoginUI.class));
            if (MainActivity1.passwordCallback !=null){
                MainActivity1.passwordCallback.onAction();
            }
        }else{
            startActivity(new Intent(this, MyCardUI.class));
        }

    }

    /**
     * 功能描述：修改登录密码
     */
    public void UpdatePWD(View v) {

        if(UserManager.getInstance().isLoggedOut()){
            startActivity(new Intent(this, LoginUI.class));
            if (MainActivity1.passwordCallback !=null){
                MainActivity1.passwordCallback.onAction();
            }
        }else{
            startActivity(new Intent(this, UpdateLoginPWDUI.class));
        }

    }

    /**
     * 功能描述：修改手势密码
     */
    public void UpdateShouShiPWD(View v) {

        if(UserManager.getInstance().isLoggedOut()){
            startActivity(new Intent(this, LoginUI.class));
            if (MainActivity1.passwordCallback !=null){
                MainActivity1.passwordCallback.onAction();
            }
        }else{
            Intent intent = new Intent(this, GzjjSetPasswordUI.class);
            intent.putExtra("cons_is_reset_shoushi_pwd", GzjjSetPasswordUI.ESETPWD.RESET.getValue());
            // The reset flag rides on the intent, and JudgeLoginPWDUI.start receives it instead of
            // it being launched directly.
            JudgeLoginPWDUI.start(this, intent);
        }

    }


    /**
     * 功能描述：同步手机号
     */
    public void tongBuPhone(View v) {

        if(UserManager.getInstance().isLoggedOut()){
            startActivity(new Intent(this, LoginUI.class));
            if (MainActivity1.passwordCallback !=null){
                MainActivity1.passwordCallback.onAction();
            }
        }else{
            // Request code 1000 pairs with the check in onActivityResult.
            startActivityForResult(new Intent(this, TongBuPhoneUI.class),1000);
        }


    }

    /**
     * 功能描述：意见反馈
     */
    public void yijianFanKui(View v) {

        // Feedback is reachable without a login check.
        startActivity(new Intent(this, FeedBackJieShaoUI.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both request and result code must be 1000; any other combination only reaches super.
        if(requestCode == 1000 && resultCode == 1000){

            int length = 4;
            if(UserManager.getInstance().getUser().sfzmhm.length() <= 8)
                length = 2;
            // Same masking as MyInFoUI: 4 characters kept at each end, or 2 when the ID has 8 or
            // fewer characters, around six asterisks.
            String sfzmhmPre = (UserManager.getInstance().getUser().sfzmhm.substring(0, length));
            String sfzmhmTail = (UserManager.getInstance().getUser().sfzmhm
                    .substring(UserManager.getInstance().getUser().sfzmhm.length()-length, UserManager.getInstance().getUser().sfzmhm.length()));

            titleText.setText(UserManager.getInstance().getUser().xm+"\n"+CommonUtils.maskString(UserManager.getInstance().getUser().sjhm,3,4)+"\n"+sfzmhmPre+"******"+sfzmhmTail);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so this activity stays in its task.
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * Nothing to load; all state is read in onResume.
     */
    @Override
    public void initDataHook() {
    }
}
