/*
 * Runs a batch of Responser requests one at a time on ThreadPool, lowest priority number first,
 * and reports each JSON reply to a ResultCallback. The constructor queues the requests, and the
 * caller must call selectNext before execute, since execute works on current. After a reply is
 * accepted, the finished request gets priority Integer.MAX_VALUE, the next request is selected and
 * receives the previous reply through onParsed, then runs. The chain stops, and reset clears
 * pending and the callback, on a -1/-2/-3 failure, a false callback result, a non-zero code or an
 * empty queue. Each request also starts a watcher thread that reports a timeout unless running
 * turns false or another tag becomes current.
 */
package cn.org.lorlario.lorlario.utils;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import cn.org.lorlario.lorlario.manager.ServerConfig;

/**
 * 请求队列派发器
 */
public class ResponseDispatcher {
    private Vector<Responser<?>> pending = new Vector<>();
    private Responser<?> current;
    private boolean running = false;
    private ResultCallback callback;

    /**
     * With no requests the dispatcher stays not running and has no callback.
     */
    public ResponseDispatcher(final ResultCallback callback, Responser<?>... reqs) {
        if (reqs.length <= 0)
            return;

        for (Responser<?> req : reqs)
            pending.add(req);
        running = true;
        this.callback = callback;
    }

    /**
     * Strict "<" means ties keep the request met first. Once current is set, a finished request's
     * MAX_VALUE priority lets any pending request replace it.
     */
    public boolean selectNext() {
        synchronized (pending) {
            if (pending.isEmpty())
                return false;

            // 挑选优先级最高的请求
            for (Responser<?> req : pending)
                if (current == null || req.priority < current.priority)
                    current = req;
            if (current == null)
                return false;

            // 移除挑选的请求
            for (Responser<?> req : pending)
                if (req.tag.equals(current.tag)) {
                    // Removal goes by tag, so the first pending request sharing current's tag is
                    // dropped; the break right after remove avoids iterating a modified Vector.
                    pending.remove(req);
                    break;
                }

            // 已执行的请求优先级为 Integer.MAX_VALUE，没有选出新请求时返回 false
            return current.priority != Integer.MAX_VALUE;
        }
    }

    public void execute() {
        // Codes sent to the callback from here are -1 when the network type is still 0 (no network), -2 for
        // an empty or unparsable reply, and -3 for a timeout.
        if (current.getResponseType() == Responser.EResponseType.HTTP && ServerConfig.getNetworkType() == 0) {
            // Waits 500 ms, then reports -1 and ends the batch.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    }catch (Exception e) {
                    }
                    if (callback != null)
                        callback.onResult(-1, current, null);
                    reset();
                }
            });
            return;
        }

        // 当超时或请求队列无效时移除请求，但阻塞的异步请求还在
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String tag = current.tag;
                final int timeout = current.getTimeout();

                // 超时检测线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each step counts 1000 ms but sleeps 1050 ms, so a 5000 ms timeout waits
                        // about 5 × 1050 = 5250 ms. A timeout of zero or less skips the loop and
                        // reports -3 at once.
                        for (int time = timeout; time > 0; time -= 1000) {
                            if (!running || !current.tag.equals(tag))
                                return;
                            try {
                                Thread.sleep(1050);
                            } catch (Exception e) {
                            }
                        }
                        if (running && current.tag.equals(tag)) {
                            if (callback != null)
                                callback.onResult(-3, current, null);
                            reset();
                        }
                    }
                }).start();

                // Blocks this pool thread. If a timeout or reset already cleared running, the
                // reply is dropped.
                String result = current.execute();
                if (!running)
                    return;

                JSONObject resObj = null;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        resObj = new JSONObject(result);
                    }
                } catch(JSONException e) {
                }
                // json 解析失败
                if (resObj == null) {
                    if (callback != null)
                        callback.onResult(-2, current, null);
                    reset();
                    return;
                }

                // optInt gives 0 when "code" is missing, so such a reply is treated like code 0.
                int code = resObj.optInt("code");
                if (callback != null && !callback.onResult(code, current, resObj)) {
                    reset();
                    return;
                }

                current.priority = Integer.MAX_VALUE;

                // selectNext reassigns current, so onParsed runs on the newly chosen request and
                // hands it the previous request's reply before it executes.
                boolean next = selectNext();
                if (next) {
                    current.onParsed(resObj);
                }

                if (code == 0 && next) {
                    // execute only submits a new pool task, so the chain does not deepen this
                    // thread's stack.
                    execute();
                } else {
                    reset();
                }
            }
        });
    }

    /**
     * Clearing running stops the watcher thread and makes a late reply be ignored; current itself
     * is left as it was.
     */
    public void reset() {
        running = false;
        this.callback = null;
        pending.clear();
    }

    /**
     * Returning false stops the batch after this reply.
     */
    public interface ResultCallback {
        boolean onResult(int code, Responser<?> current, JSONObject data);
    }
}
