/*
 * Caps concurrent tasks at five threads. submit appends to a pending FIFO list and starts one task
 * while fewer than five are running, and finish removes a task and starts the next. A task must
 * call finish when it is done, as HttpRequestTask.run does, or its slot stays taken.
 */
package cn.org.lorlario.lorlario.http;

import java.util.ArrayList;

public class TaskQueue {

    private static TaskQueue instance;

    /*
     * running 正在执行的任务
     * pending 准备执行的任务
     *
     */
    private ArrayList<Runnable> runningTasks = new ArrayList<>();

    private ArrayList<Runnable> pendingTasks = new ArrayList<>();


    /**
     * 单例
     */
    public static TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;

    }


    /**
     *  提交任务，正在执行的任务少于5个时立即执行
     */
    public synchronized void submit(Runnable runnable) {
        pendingTasks.add(runnable);

        // Each submit starts at most one pending task; with five running, the new task waits for a
        // finish.
        if (runningTasks.size()<5) {
            runNext();
        }
    }

    /**
     *  执行 pendingTasks 里边 下一个需要执行的任务
     */
    private void runNext() {
        if (pendingTasks.isEmpty()) {
            return;
        }

        if (pendingTasks.size() > 0) {
            Runnable runnable = pendingTasks.get(0);
            pendingTasks.remove(0);
            runningTasks.add(runnable);
            // Every task runs on a new thread, and no thread is reused.
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     *  移除已完成的任务并执行下一个任务
     */
    public synchronized void finish(Runnable runnable) {
        runningTasks.remove(runnable);
        runNext();
    }
}
