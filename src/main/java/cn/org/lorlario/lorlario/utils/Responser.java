/*
 * Base class for one unit of work. A subclass supplies a response type and an execute that returns
 * a result string, and may override the empty onParsed hook. Each instance carries a priority, a
 * tag made from its hash code, a 1000 ms interval and a 20000 ms timeout.
 */
package cn.org.lorlario.lorlario.utils;

import org.json.JSONObject;

/**
 * 响应者
 */
public abstract class Responser<T> {

    public enum EResponseType {
        DATABASE, HTTP, SHARE
    }

    public abstract EResponseType getResponseType();

    public abstract String execute();

    public void onParsed(JSONObject jo) {

    }

    /**
     * The constructor always replaces this default with its argument.
     */
    public int priority = Integer.MAX_VALUE;

    public String tag;

    public final int interval = 1000;// 任务间隔，单位毫秒

    public Responser(int pri) {
        this.priority = pri;
        tag = String.valueOf(hashCode());

    }

    // 任务执行的超时时间
    private final int timeout = 20000;

    public int getTimeout() {
        return timeout;
    }

}
