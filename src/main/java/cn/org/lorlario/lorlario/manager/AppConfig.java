/*
 * Keeps app-wide settings and session flags in one lazily created object that callers share
 * through getInstance. Each value is a plain field with a getter and setter, and none of them is
 * guarded after the object is created. Three reads are derived rather than returned as stored:
 * getNotice and getDelegateFaceKey fill in defaults, and isOpenable combines forceOpen with
 * forceFace. getFaceKey also checks how long ago setFaceKey stored the key and returns "" once
 * that is more than an hour. A map of strings keyed by method name serves as a simple cache.
 */
package cn.org.lorlario.lorlario.manager;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.callback.Lifecycle;

import java.util.HashMap;

public class AppConfig {

    public void setDataSource(Lifecycle dataSource) {
        this.dataSource = dataSource;
    }

    public Lifecycle getDataSource() {
        return dataSource;
    }

    private Lifecycle dataSource;

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Starts at 0 and changes only through setUnreadCount.
     */
    private int unreadCount =  0;
    private static AppConfig instance;

    /**
     * One map for the whole process, with no locking. A put with a key already present replaces
     * the earlier content.
     */
    private HashMap<String, String> cache = new HashMap<>();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AppConfig getInstance() {
        if (AppConfig.instance == null) {
            synchronized (AppConfig.class) {
                if (AppConfig.instance == null) {
                    AppConfig.instance = new AppConfig();
                }
            }
        }
        return AppConfig.instance;
    }

    private String notice;
    private boolean noticeEnabled = false;
    private boolean locked = false;

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {

        // A null or empty notice gives the fixed fallback text, so callers always get something to
        // show.
        if (TextUtils.isEmpty(this.notice)) {
            return "当前功能关闭，请在首页查看详细公告";
        }
        return notice;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    public boolean isNoticeEnabled() {

        return noticeEnabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public static final class ConfigKeys {
        public static String noticeKey = "cons_app_notice";
    }

    private boolean forceOpen = false;

    public void setForceFace(int forceFace) {
        this.forceFace = forceFace;
    }

    public int getForceFace() {
        return forceFace;
    }

    /**
     * Starts at -2, so isOpenable() stays false until setForceFace(0) or setForceOpen(true).
     */
    private int forceFace = -2;

    /**
     * forceOpen overrides forceFace. Without it, only a forceFace of exactly 0 counts as openable.
     */
    public boolean isOpenable() {
        boolean can = getForceFace() == 0;
        return forceOpen ? true : can;
    }

    public void setForceOpen(boolean forceOpen) {
        this.forceOpen = forceOpen;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    private boolean online;

    private boolean verified;

    public void setDelegateFaceKey(String delegateFaceKey) {
        this.delegateFaceKey = delegateFaceKey;
    }

    public String getDelegateFaceKey() {
        // Never returns null. Unset or empty keys come back as "".
        return TextUtils.isEmpty(this.delegateFaceKey) ? "":this.delegateFaceKey;
    }

    private String delegateFaceKey;

    public void setFaceKey(String faceKey) {
        this.faceKey = faceKey;
        // Stamping the time here is what lets getFaceKey expire the key one hour after the last
        // set, not one hour after the first.
        this.cachedTime = System.currentTimeMillis();
    }

    public String getFaceKey() {
        // Before any set, or after clearFaceKey(), cachedTime is 0, so the difference is huge
        // and "" is returned. Stored at t=1000 ms, a read at 3,601,000 ms still returns the value
        // (difference exactly 3,600,000). A read at 3,601,001 ms returns "".
        if ((System.currentTimeMillis() - cachedTime) > this.cacheDuration) {

            return "";
        }

        return this.faceKey;
    }

    public void clearFaceKey() {
        // Setting faceKey to "" as well means the old key is gone even before the time check runs.
        faceKey = "";
        cachedTime = 0;
    }

    private String faceKey;
    /**
     * Wall-clock milliseconds of the last setFaceKey. It is 0 before any set and after
     * clearFaceKey.
     */
    private long cachedTime;
    // one hour
    private final long cacheDuration = 3600000L;

    /**
     * A null or empty method, or a null content, is dropped without notice, so the map never
     * stores a null value. An empty content string is kept.
     */
    public void putCache(String method, String content) {
        if (!TextUtils.isEmpty(method) && content != null) {
            cache.put(method, content);
        }
    }

    /**
     * A method that was never stored, including null or "", gives "". Because putCache refuses
     * null values, a key that is found never yields null.
     */
    public String getCache(String method) {
        if (cache.containsKey(method)) {
            return cache.get(method);
        }
        return "";
    }
}
