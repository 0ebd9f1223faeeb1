/*
 * An abstract channel for payment and sharing. Subclasses implement ICBC, Alipay and WeChat
 * payment, mini-program launch and WeChat sharing. They also set the protected api field, which
 * getApi exposes so callers reach the same WeChat instance.
 */
package cn.org.lorlario.lorlario.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public abstract class PaymentChannel {
    /**
     * Stays null until a subclass constructor assigns it.
     */
    protected IWXAPI api;
    public IWXAPI getApi() {
        return this.api;
    }

    public abstract void payWithIcbc(Activity activity, String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String merCert);
    public abstract void payWithAlipay(Activity activity, String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String merCert, String clientType);
    public abstract void launchMiniProgram(String jds);
    public abstract void shareImage(String from, String title, int id);
    public abstract void payWithWeChat(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign);
    public abstract void shareText(String text);
}
