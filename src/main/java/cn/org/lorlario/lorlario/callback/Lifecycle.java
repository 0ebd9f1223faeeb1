package cn.org.lorlario.lorlario.callback;

/**
 * Implemented by components whose owner calls start, pause and release on them.
 */
public interface Lifecycle {

    public abstract void start();

    public abstract void pause();

    public abstract void release();

}
