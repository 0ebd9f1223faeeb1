package cn.org.lorlario.lorlario.utils;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import cn.org.lorlario.lorlario.share.ShareHandler;
import cn.org.lorlario.lorlario.share.WxShareHandler;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * Static, so every ShareUtils shares one handler and constructing a new instance replaces it
     * for all.
     */
    private static ShareHandler handler;
    private static ShareUtils instance;

    public enum EShareType {

        WEIXIN(0), //微信
        SINA(1);   //微博

        private int mValue = 0;

        public int getValue() {
            return mValue;
        }

        EShareType(int value) {
            this.mValue = value;
        }
    }

    /**
     * A new instance is built only when none exists or the requested type differs from the current
     * handler's; otherwise the cached instance is returned and eventHandler is ignored.
     */
    public static ShareUtils getInstance(EShareType type,Object eventHandler) {

        // The check is repeated inside the lock so two threads asking for a new type build only
        // one instance.
        if (instance == null || handler == null || handler.getType() != type) {
            synchronized (ShareUtils.class) {
                if (instance == null || handler == null || handler.getType() != type) {
                    instance = new ShareUtils(type,eventHandler);
                }
            }
        }

        return instance;
    }


    /**
     * eventHandler must implement IWXAPIEventHandler, because both branches cast it to that type.
     */
    public ShareUtils(EShareType type, Object eventHandler) {
        if (type == EShareType.WEIXIN) {

            handler = new WxShareHandler((IWXAPIEventHandler) eventHandler);

        } else if (type == EShareType.SINA) {

            handler = new WxShareHandler((IWXAPIEventHandler) eventHandler);
        }
    }

    /**
     * @param title       title of the shared content
     * @param url         url address of the shared content
     * @param inScene     share scene; if not greater than 0, only url is handed to the handler
     */
    public void share(String title,String url,int inScene) {

        if (inScene <= 0 ) {
            handler.share(url);
        } else {
            handler.share(title,url,inScene);
        }
    }


}
