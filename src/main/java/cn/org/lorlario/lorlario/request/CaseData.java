package cn.org.lorlario.lorlario.request;

import android.content.Intent;

import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

/**
 * Static hooks between the quick accident-handling host (QuickNewUI) and its pages: each page
 * sets the hook it serves and the other side calls it while it is set.
 */
public class CaseData {

    /**
     * A page that picks the case photos; the host hands it the callback for the chosen files.
     */
    public interface ImageSelectListener {
        void bindCallback(YuyueShenChe_1.SubmitListener callback, String... params);
    }

    /**
     * A page that wants the host's activity results.
     */
    public interface ResultListener {
        void forwardActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The case detail screen, refreshed after a supplement page has uploaded.
     */
    public interface CaseCallback {
        void onRefresh(String... params);
    }

    public static ImageSelectListener imageSelectListener;

    public static ResultListener resultListener;

    public static CaseCallback callback;
}
