/*
 * Shows the about screen with a back button in the header and the current version read from
 * VersionManager. Tapping the version row shows the loading indicator and asks VersionManager to
 * run its permitted version check, with this activity as context.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.VersionManager;

@SuppressWarnings("ALL")
public class AboutUSUI extends BaseActivity {

    private TextView versionText;
    private RelativeLayout versionLayout;
    private int clickCount = 0;
    private Handler handler = new Handler();
    private String downloadDir;


    public AboutUSUI() {
        downloadDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/download/" + AppConstants.apkName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_about_us_ui);
        // bindHeadViews runs before the header fields leftTopButton and headTitleView are used
        // below.
        bindHeadViews();

        leftTopButton.setVisibility(View.INVISIBLE);
        headTitleView.setText("关于我们");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        versionText = findViewById(R.id.current_version);
        versionLayout = findViewById(R.id.current_version_layout);
        versionText.setText("当前版本：" + VersionManager.getInstance().getCurrentVersion());
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                VersionManager.getInstance().checkVersionIfPermitted(AboutUSUI.this);
            }
        });
    }

    @Override
    protected void onResume() {
        // On every resume, registers this activity with VersionManager as a listener keyed by its
        // toString() value, so results of the check started from the version row can reach it. The
        // registration happens before super.onResume().
        VersionManager.getInstance().addListener(toString(), this);
        super.onResume();
    }

    @Override
    public void initDataHook() {

    }


}
