/*
 * A ResultListener whose onResult ignores every argument, for places that need a callback but
 * should do nothing.
 */
package cn.org.lorlario.lorlario.callback;

public class EmptyResultListener implements ResultListener {
    @Override
    public void onResult(String opType, String resultCode, String version, String taskId) {
    }
}
