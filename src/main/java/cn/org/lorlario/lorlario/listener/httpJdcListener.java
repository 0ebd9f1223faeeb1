/*
 * Declares the callbacks through which the old transport reports results for vehicle, violation
 * and licence requests. Each op has a Set method that carries only the status strings and task id,
 * and a Get method that also carries the parsed result. Results come as a list, a jdcInfo or a
 * count string zs, which arrives separately from any list.
 */
package cn.org.lorlario.lorlario.listener;

import cn.org.lorlario.lorlario.model.jdcInfo;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.model.ViolationRecord;

import java.util.ArrayList;

/**
 * Results of the old Java transport (http.HttpConnection) for the vehicle, violation and licence
 * requests, one method per op type.
 */
public interface httpJdcListener {
    void onSetWfxxHphmInfoStateChanged(String taskFlag, String action, String taskID);

    /**
     * zs arrives as a string of its own and is not derived from the list size here.
     */
    void onGetJdcWfxxListStateChanged(String taskFlag, String action, String zs, ArrayList<jdcWfxx> jdcWfxxList, String taskID);

    void onSetJdcSyrStateChanged(String taskFlag, String action, String taskID);

    void onGetJdcSyrListStateChanged(String taskFlag, String action, ArrayList<jdcSyr> jdcSyrList, String taskID);

    void onSetZzcfInfoStateChanged(String taskFlag, String action, String taskID);

    /**
     * This list and the one in onGetZzcfListInfoStateChanged use the same ViolationRecord rows.
     */
    void onGetZzcfListListStateChanged(String taskFlag, String action, String zs, ArrayList<ViolationRecord> zzcfList, String taskID);

    void onSetJszLjjfStateChanged(String taskFlag, String action, String taskID);

    void onGetJszLjjfStateChanged(String taskFlag, String action, String zs, String taskID);

    void onSetJdcxxStateChanged(String taskFlag, String action, String taskID);

    /**
     * Delivers one jdcInfo rather than a list.
     */
    void onGetJdcxxStateChanged(String taskFlag, String action, jdcInfo jdc, String taskID);

    void onSetZzcfListInfoStateChanged(String taskFlag, String action, String taskID);

    void onGetZzcfListInfoStateChanged(String taskFlag, String action, String zs, ArrayList<ViolationRecord> zzcfList, String taskID);
}
