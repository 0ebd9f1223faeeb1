/*
 * Builds the body of a consent dialog as one string, recording character offsets after each piece
 * so three clickable spans can cover the two bracketed agreement titles and the numbered
 * permission list. The first two spans open a web page through WebViewActivity.startForResult with
 * request code 1000, and the third shows an AlertDialog that explains the permissions. The layout
 * resource goes to the superclass, and initViews looks up the two buttons and the text view in
 * inflatedView, a field not declared here. setButtonListeners uses the button fields that
 * initViews fills, so it must run after initViews or it fails on null buttons.
 */
package cn.org.lorlario.lorlario.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.callback.LinkSpan;

public class YinSiDialog extends SuperViewLY {

    /**
     * Primary button; gets the first listener passed to setButtonListeners.
     */
    private Button knowButton;
    /**
     * Secondary button; gets the second listener passed to setButtonListeners.
     */
    private Button knowButtonAlt;
    /**
     * Receives the spanned text with its links at the end of initViews.
     */
    private TextView contentText;

    public YinSiDialog(Context context) {
        super(context, R.layout.lorlario_yinsi_dialog);
    }

    @Override
    public void initViews() {
        knowButton = inflatedView.findViewById(R.id.yinsi_xieyi_wzhidaol);
        knowButtonAlt = inflatedView.findViewById(R.id.yinsi_xieyi_wzhidaol_ma);
        contentText = inflatedView.findViewById(R.id.yinsi_xieyi_wenben);
        String content = "欢迎您使用星海出行！星海市示例出行信息服务有限公司将通过";
        content += "《服务协议》";
        // End offset of the first title, exclusive: 28 + 6 characters of the bracketed title gives
        // e1 = 34, so the span covers the title and its brackets.
        final int e1 = content.length();
        content += "和";
        // Start of the second title, one character past e1 (35), which keeps the joining character
        // between the titles unlinked.
        final int e2 = content.length();
        content += "《隐私政策》";
        // End of the second title: 35 + 6 = 41.
        final int e3 = content.length();
        content += "帮助您了解星海市示例出行信息服务有限公司收集、" +
                "使用、存储和共享个人信息的情况。" +
                "此外，您还能了解到您所享有的相关权利" +
                "及实现途径，以及星海市示例出行信息服务有限公司为保护好您的个人信息所" +
                "采取的安全措施。如您同意，请点击下方按钮开始接受星海市示例出行信息服务有限公司" +
                "的服务。\n星海出行APP启动时需要申请以下10个权限：\n";
        // Start of the numbered permission list, taken after the intro paragraph and its trailing
        // newline, so the third link begins at the first list entry.
        final int e4 = content.length();
        content += "1：网络权限，用于网络访问。\n" +
                "2：读取应用，用于跳转第三方应用。\n" +
                "3：剪切板，用于复制一些文本数据。\n" +
                "4：位置信息，用于了解使用APP用户的具体位置。\n" +
                "5：存储、相机、麦克风、手机状态信息、存储权限，用于使用APP过程中的一些图片或者视频存储。\n" +
                "6：AndroidID，用于使用APP的唯一性。\n";
        // End of the permission list; the closing sentence after it stays plain text.
        final int e5 = content.length();
        content += "星海出行APP涉及驾驶证信息、车辆信息、交通违法处理业务，需要收集您的登录后的用户信息，用于校验身份，业务处理。";
        // The offsets above follow the literals automatically when they are edited, but the start
        // value 28 used below is fixed and must change if the greeting text changes.
        SpannableString contentString = new SpannableString(content);
        LinkSpan linkOne = new LinkSpan(getContext()) {
            @Override
            public void onClick(View widget) {
                // Uses the dialog's own context to start the page with request code 1000.
                WebViewActivity.startForResult(YinSiDialog.this.getContext(), "https://service.example/GzjjRegister.html", false, 1000);
            }
        };
        LinkSpan linkTwo = new LinkSpan(getContext()) {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startForResult(YinSiDialog.this.getContext(), "https://service.example/yszc.html", false, 1000);
            }
        };
        LinkSpan linkThree = new LinkSpan(getContext()) {
            @Override
            public void onClick(View widget) {
                // Shown on top of this dialog, using the same context.
                AlertDialog.Builder builder = new AlertDialog.Builder(YinSiDialog.this.getContext());
                builder.setTitle("提示");
                builder.setMessage("星海出行APP启动时需要申请以下8个权限：\n" +
                        "●网络权限\n" +
                        "用于软件内部网络请求。\n" +
                        "● 读取应用\n" +
                        "软件内部打开高德或者百度导航。\n" +
                        "● 剪切板\n" +
                        "用户软件内粘贴复制文本信息。\n" +
                        "● 位置信息：\n" +
                        "用于根据位置信息提供就近的交管业务大厅指引，基于位置的违法举报或一键挪车服务。\n" +
                        "● 存储\n" +
                        "用于访问本地的图片、视频，用于交管电子驾证图片的存储，违法举报图片（视频）的读取。\n" +
                        "● 相机、麦克风\n" +
                        "本应用涉及个人交管业务办理，需要对用户进行实人认证，实人认证时需要访问相机和麦克风权限。\n" +
                        "● 手机状态信息\n" +
                        "本应用涉及个人交管业务办理，为防止黄牛利用系统牟利，需要采集设备的IMEI以及设备MAC地址。");
                // The only button just closes this popup; the consent dialog underneath stays
                // open.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        };
        // the first link starts right after the 28-character greeting
        contentString.setSpan(linkOne, 28, e1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // End offsets are exclusive, so each span stops just before the next piece of text.
        contentString.setSpan(linkTwo, e2, e3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentString.setSpan(linkThree, e4, e5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentText.setText(contentString);
        // Without LinkMovementMethod, taps on the text never reach the spans' onClick handlers.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns this so it can be chained after construction; passing null for either listener
     * clears that button's click handling.
     */
    public YinSiDialog setButtonListeners(View.OnClickListener oneListener, View.OnClickListener twoListener) {
        knowButton.setOnClickListener(oneListener);
        knowButtonAlt.setOnClickListener(twoListener);
        return this;
    }
}
