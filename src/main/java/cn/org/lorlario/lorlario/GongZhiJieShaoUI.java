/*
 * Intro screen for the online petition module. It sets button labels and intro text, asks for
 * microphone and phone permissions one after the other, and routes each button action. Submitting
 * and querying both go through ShiBieActivity with an identity (the logged-in user's, or one
 * entered in a dialog) and a request code. onActivityResult then opens the submit screen for 1001
 * or the query screen for 1002, passing the id number and name kept in idCard and userName. The
 * consult button offers a call to 12123, and the history button opens ChaXunGongZhiUI.
 */
package cn.org.lorlario.lorlario;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;

import cn.org.lorlario.lorlario.childUI.ChaXunXinFangUI;
import cn.org.lorlario.lorlario.childUI.ShiBieActivity;
import cn.org.lorlario.lorlario.childUI.XinFangUI;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.view.UpdateDefaultPWD;
import cn.org.lorlario.lorlario.view.PrivacyDialog;

public class GongZhiJieShaoUI extends AnswerBeForeUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headTitleView.setText("在线信访");
        vehicleCheckButton.setVisibility(View.VISIBLE);
        // The history query button is hidden when AppConfig reports the notice flag as on.
        plateQueryButton.setVisibility(AppConfig.getInstance().isNoticeEnabled() ? View.GONE : View.VISIBLE);
        consultButton.setVisibility(View.VISIBLE);
        consultButton.setText("业务咨询");
        // Only one permission is requested here. If audio is missing it is asked first with code
        // 1, and the phone request follows from onRequestPermissionsResult; phone is asked here
        // only when audio is already granted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A denial or an empty result array (as after an interrupted request) shows a
                // toast; a grant does nothing further.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showToast("获取录音或者麦克风权限失败，请手动开启");
                }
                // The phone request is chained whatever the audio outcome, so phone access is
                // still asked for after a denial.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showToast("获取通话权限失败，请手动开启");
                }
                break;

        }
    }

    @Override
    public void setupIntro() {
        vehicleCheckButton.setText("信访信息查询");
        startButton.setText("信访信息提交");
        plateQueryButton.setText("查询历史在线申述结果");
        introView.setText("1.本模块为在线信访模块，如果您对贵州省内交通管理有信访诉求的，可以通过本模块提交信访内容，进行网上信访，我们会有工作人员和您联系，帮助您解决您的诉求。\n" +
                "2.信访人对反映事实的真实性负责。对捏造事实、诬告陷害的，依照有关规定严肃处理；涉嫌犯罪的，移送司法机关依法处理。\n" +
                "3.请勿发表与交通管理职能无关的留言。\n" +
                "4.信访人承担一切因留言行为而直接或间接引起的法律责任。\n" +
                "5.在线信访需要实名认证，请留下真实、准确的联系方式，以便我们及时与您沟通。\n" +
                "6.如果您有交管业务需要咨询，请您拨打电话12123，有专业客服人员为您解答。\n");

    }

    @Override
    public void startZiXun(View view) {
        // Only the positive button places a call; the negative button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("咨询交管业务，请您拨打电话12123，有专业客服人员为您解答。");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("拨打12123", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_CALL dials straight away and depends on the CALL_PHONE permission
                // requested in onCreate. Without it, ACTION_DIAL opens the dialer instead.
                Intent intent = new Intent(PermissionChecker.checkSelfPermission(GongZhiJieShaoUI.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:12123"));
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    @Override
    public void startChaHao(View view) {
        startActivity(new Intent(this, ChaXunGongZhiUI.class));
    }

    /**
     * idCard and userName are filled before ShiBieActivity starts and are read back in
     * onActivityResult, so every path that starts it must set them.
     */
    private String idCard;
    private String userName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. Request 1001 with result 1001 leads to the submit screen, and
        // 1002 with 1002 leads to the query screen; any other pair goes to super only.
        if (resultCode == 1001 && requestCode == 1001) {
            // An empty id number stops here with a toast.
            if (TextUtils.isEmpty(idCard)) {
                showToast("身份证验证错误");
                return;
            }
            Intent intent = new Intent(this, XinFangUI.class);
            intent.putExtra("sf_zm_hm", idCard);
            intent.putExtra("sf_zm_xm", userName);
            startActivity(intent);
        } else if (resultCode == 1002 && requestCode == 1002) {
            if (TextUtils.isEmpty(idCard)) {
                showToast("身份证验证错误");
                return;
            }
            Intent intent = new Intent(this, ChaXunXinFangUI.class);
            intent.putExtra("sf_zm_hm", idCard);
            intent.putExtra("sf_zm_xm", userName);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startCheck(View view) {
        // For a logged-in user, the stored id number and name are used directly; otherwise a
        // dialog collects them. Operation "1178" pairs with request code 1002.
        if (!UserManager.getInstance().isLoggedOut()) {
            idCard = UserManager.getInstance().getUser().sfzmhm;
            userName = UserManager.getInstance().getUser().xm;
            ShiBieActivity.startWithDiyaType(GongZhiJieShaoUI.this, UserManager.getInstance().getUser().sfzmhm, UserManager.getInstance().getUser().xm, "1178", 1002);
        } else {
            verifyAndStart("1178", 1002);
        }
    }

    @Override
    public void startAnswer(View view) {
        // Same flow as startCheck, but with operation "2021" and request code 1001, which
        // onActivityResult maps to the submit screen.
        if (!UserManager.getInstance().isLoggedOut()) {
            idCard = UserManager.getInstance().getUser().sfzmhm;
            userName = UserManager.getInstance().getUser().xm;
            ShiBieActivity.startWithDiyaType(GongZhiJieShaoUI.this, UserManager.getInstance().getUser().sfzmhm, UserManager.getInstance().getUser().xm, "2021", 1001);
        } else {
            verifyAndStart("2021", 1001);
        }
    }


    /**
     * Kept in a field so the confirm callback, which is built before the dialog exists, can
     * dismiss it.
     */
    private PrivacyDialog verifyDialog;

    /**
     * Shows the input view inside a dialog that neither the back key nor an outside touch can
     * close.
     */
    private void verifyAndStart(final String operation, final int requestCode) {
        UpdateDefaultPWD updateDefaultPWD = new UpdateDefaultPWD(this).setListener(new UpdateDefaultPWD.PwdCallback() {
            @Override
            public void onConfirm(String... input) {
                // Fewer than two inputs only closes the dialog. With two or more, the first is
                // taken as the id number and the second as the name.
                if (input.length <= 1) {
                    verifyDialog.dismiss();
                } else {
                    verifyDialog.dismiss();
                    idCard = input[0];
                    userName = input[1];
                    ShiBieActivity.startWithDiyaType(GongZhiJieShaoUI.this, input[0], input[1], operation, requestCode);
                }
            }
        });
        verifyDialog = new PrivacyDialog(this, updateDefaultPWD);
        verifyDialog.setCancelable(false);
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.show();
    }
}
