/*
 * Gives httpJdcListener an implementation whose overridden callbacks all have empty bodies, so any
 * notification sent to it is discarded and no state is kept between calls. The callbacks come
 * mostly in set/get pairs. Set callbacks receive only taskFlag, action and taskID, while get
 * callbacks also receive result data such as a count string, a list or a jdcInfo object.
 * Subclasses can override just the callbacks whose results they need.
 */
package cn.org.lorlario.lorlario.listener;

import cn.org.lorlario.lorlario.model.jdcInfo;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.model.ViolationRecord;

import java.util.ArrayList;

public class IPjdcListener implements httpJdcListener {
    @Override
    public void onSetWfxxHphmInfoStateChanged(String taskFlag, String action, String taskID) {

    }

    /**
     * Both the zs string and the jdcWfxx list are passed separately and neither is read here.
     */
    @Override
    public void onGetJdcWfxxListStateChanged(String taskFlag, String action, String zs, ArrayList<jdcWfxx> jdcWfxxList, String taskID) {

    }

    @Override
    public void onSetJdcSyrStateChanged(String taskFlag, String action, String taskID) {

    }

    @Override
    public void onGetJdcSyrListStateChanged(String taskFlag, String action, ArrayList<jdcSyr> jdcSyrList, String taskID) {

    }

    @Override
    public void onSetZzcfInfoStateChanged(String taskFlag, String action, String taskID) {

    }

    /**
     * Has the same parameters as onGetZzcfListInfoStateChanged below, and both drop their
     * ViolationRecord list.
     */
    @Override
    public void onGetZzcfListListStateChanged(String taskFlag, String action, String zs, ArrayList<ViolationRecord> zzcfList, String taskID) {

    }

    @Override
    public void onSetJszLjjfStateChanged(String taskFlag, String action, String taskID) {

    }

    /**
     * The only result passed is the zs string, with no accompanying list.
     */
    @Override
    public void onGetJszLjjfStateChanged(String taskFlag, String action, String zs, String taskID) {

    }

    @Override
    public void onSetJdcxxStateChanged(String taskFlag, String action, String taskID) {

    }

    /**
     * Receives a single jdcInfo rather than a list, and nothing from it is stored.
     */
    @Override
    public void onGetJdcxxStateChanged(String taskFlag, String action, jdcInfo jdc, String taskID) {

    }

    @Override
    public void onSetZzcfListInfoStateChanged(String taskFlag, String action, String taskID) {

    }

    @Override
    public void onGetZzcfListInfoStateChanged(String taskFlag, String action, String zs, ArrayList<ViolationRecord> zzcfList, String taskID) {

    }
}
