/*
 * DefaultPayChannel implements PaymentChannel over three SDKs. It uses the WeChat OpenSDK for
 * launching a mini program, app payment and sharing to Moments, the ICBC pay SDK for bank payment,
 * and that SDK's AliPay bridge. The constructor creates and registers one IWXAPI and stores it in
 * the inherited api field, which every WeChat method uses. Each WeChat method checks that WeChat
 * is installed, sends its request and logs only whether sendReq accepted it, or shows an
 * install-WeChat toast. The ICBC and Alipay methods fill a request and hand it to the SDK
 * singleton along with the caller's Activity.
 */
package cn.org.lorlario.lorlario.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.model.ThirdPayReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class DefaultPayChannel extends PaymentChannel {
    public DefaultPayChannel() {
        // The true argument turns on the SDK's signature check; registerApp with the same id must
        // run before any sendReq.
        this.api = WXAPIFactory.createWXAPI(GZJJApp.getAppContext(), "YOUR_WECHAT_APP_ID", true);
        this.api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void launchMiniProgram(String jds) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // jds is inserted into the path as given, and cver carries the app's current version;
        // miniprogramType 0 selects the release build.
        req.path = "pages/app/index?jds=" + jds + "&ctype=1&cver=" + VersionManager.getInstance().getCurrentVersion();
        req.miniprogramType = 0;
        if (api.isWXAppInstalled()) {
            // sendReq returning true only means the request was handed to WeChat, not that the
            // user finished anything.
            if (api.sendReq(req)) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "pay sucess");
            } else {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "pay failed");
            }
        } else {
            Toast.makeText(GZJJApp.getAppContext(), "请安装微信",
                Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void payWithWeChat(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // The seven PayReq fields are copied unchanged; WeChat checks sign against the other
        // fields, so none of them may be altered here.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        if (api.isWXAppInstalled()) {
            if (api.sendReq(req)) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "pay two sucess");
            } else {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "pay two failed");
            }
        } else {
            Toast.makeText(GZJJApp.getAppContext(), "请安装微信",
                Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareText(String text) {
        WXMediaMessage msg = new WXMediaMessage();
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string labels the request with its kind plus the current millis.
        req.transaction = transactionId("text");
        req.message = msg;
        // 分享到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        if (api.isWXAppInstalled()) {
            if (api.sendReq(req)) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "share sucess");
            } else {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "share failed");
            }
        } else {
            Toast.makeText(GZJJApp.getAppContext(), "请安装微信",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareImage(String from, String title, int id) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared card links to host8088Url + "/1.htm"; only the title and thumbnail vary per
        // call.
        webpage.webpageUrl = AppConstants.host8088Url + "/1.htm";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        // id must name a drawable that decodes to a bitmap, because decodeResource returns null
        // otherwise. PNG is lossless, so the quality value 30 is ignored, and the thumbnail's size
        // follows the image's dimensions.
        Bitmap bmp = BitmapFactory.decodeResource(GZJJApp.getAppContext().getResources(), id);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 30, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transactionId("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
        if (api.isWXAppInstalled()) {
            if (api.sendReq(req)) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "-2-2-2-2-2-2-2-2-2<>");
            } else {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "-1-1-1-1-1-1-1-1-1<>");
            }
        } else {
            Toast.makeText(GZJJApp.getAppContext(), "请安装微信",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private String transactionId(String type) {
        // Example: type "img" at millis 123 gives "img123". Two calls with the same type in the
        // same millisecond produce the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    @Override
    public void payWithIcbc(Activity activity, String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String merCert) {
        com.icbc.paysdk.model.PayReq payReq = new com.icbc.paysdk.model.PayReq();
        payReq.setInterfaceName(interfaceName);
        payReq.setInterfaceVersion(interfaceVersion);
        payReq.setTranData(tranData);
        payReq.setMerSignMsg(merSignMsg);
        payReq.setMerCert(merCert);

        // Nothing is returned here; the request and the caller's Activity go to the ICBC SDK
        // singleton.
        ICBCAPI.getInstance().sendReq(activity, payReq);
    }

    @Override
    public void payWithAlipay(Activity activity, String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String merCert, String clientType) {
        ThirdPayReq payReq = new ThirdPayReq();
        payReq.setInterfaceName(interfaceName);
        payReq.setInterfaceVersion(interfaceVersion);
        payReq.setTranData(tranData);
        payReq.setMerSignMsg(merSignMsg);
        payReq.setMerCert(merCert);
        payReq.setClientType(clientType);

        // Takes the same five fields as the ICBC request plus clientType, and passes them to the
        // AliPay bridge of the ICBC SDK.
        AliPayAPI.getInstance().doAliPay(activity, payReq);
    }
}
