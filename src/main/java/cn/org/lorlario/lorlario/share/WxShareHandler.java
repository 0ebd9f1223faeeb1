/*
 * Sends web-page links to WeChat through its open SDK and keeps the event handler that WeChat's
 * callback activity uses for the reply. The API is created and registered once in the constructor.
 * Each share builds a web-page message with a title and a scene, then sends it only when the
 * WeChat app is installed. Otherwise it shows a short toast.
 */
package cn.org.lorlario.lorlario.share;

import android.widget.Toast;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ShareUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Shares web pages through WeChat. WeChat's answer comes back to its callback activity, which
 * hands it to the event handler.
 */
public class WxShareHandler extends ShareHandler {

    /**
     * Created and registered in the constructor; every share call goes through it.
     */
    private IWXAPI api;
    /**
     * Given by the caller and only handed back by getEventHandler, for the callback activity to
     * use.
     */
    private IWXAPIEventHandler eventHandler;

    public WxShareHandler(IWXAPIEventHandler eventHandler) {
        this.eventHandler = eventHandler;
        // The app id passed to createWXAPI and registerApp must be the same value.
        api = WXAPIFactory.createWXAPI(GZJJApp.getAppContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPIEventHandler getEventHandler() {
        return eventHandler;
    }

    @Override
    public ShareUtils.EShareType getType() {
        return ShareUtils.EShareType.WEIXIN;
    }

    @Override
    public void share(String url) {
        // The url doubles as the message title.
        share(url, url, 0); // 0: a chat (WXSceneSession)
    }

    @Override
    public void share(String title, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string only needs to differ between requests; the current millisecond
        // time serves that.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // Without WeChat installed nothing is sent; the user only sees a toast.
        if (api.isWXAppInstalled()) {
            // sendReq returns whether the request was handed to WeChat; the outcome is only
            // logged.
            GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "share " + (api.sendReq(req) ? "sucess" : "failed"));
        } else {
            Toast.makeText(GZJJApp.getAppContext(), "请安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
