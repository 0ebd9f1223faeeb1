package cn.org.lorlario.lorlario.callback;

/**
 * Implemented by components whose owner calls start19, pause and release on them.
 */
public interface Lifecycle {

    public abstract void start19();

    public abstract void pause();

    public abstract void release();

}
