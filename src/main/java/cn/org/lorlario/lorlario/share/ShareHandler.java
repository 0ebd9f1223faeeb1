package cn.org.lorlario.lorlario.share;

import cn.org.lorlario.lorlario.utils.ShareUtils;

/**
 * Shares a web page through one channel.
 */
public abstract class ShareHandler {

    public abstract ShareUtils.EShareType getType();

    /**
     * Shares the page at url to a chat.
     */
    public abstract void share(String url);

    public abstract void share(String title, String url, int scene);
}
