/*
 * A single static slot for the BindCarListener that receives onCarBound; assigning it replaces any
 * earlier listener.
 */
package cn.org.lorlario.lorlario.callback;

import cn.org.lorlario.lorlario.model.BindCarModel;

public class BindCarListenerHolder {

    public static BindCarListener listener;

    public interface BindCarListener {
        void onCarBound(BindCarModel model);
    }
}
