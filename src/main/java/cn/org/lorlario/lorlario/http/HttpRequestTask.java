/*
 * Runs one JSON request on a worker thread and delivers the reply on the thread that built the
 * task. A queue method stores the mode, the rewritten params, opType and task id, then submits the
 * task to TaskQueue. run posts through HttpManager, passes the reply string to sendResult, and
 * calls TaskQueue.finish so the next pending task can start. resultHandler parses the reply and
 * shows a shared message for known result codes; any other reply goes to dispatchResponse, which
 * picks a typed listener method by opType. Set the listener and callback before the reply arrives,
 * because dispatch calls them without null checks.
 */
package cn.org.lorlario.lorlario.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.callback.ResponseDispatcher;
import cn.org.lorlario.lorlario.callback.ResultListener;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.model.ViolationRecord;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestTask implements Runnable{
    /**
     * Chooses the branch in run. Mode 1 posts params without a file and mode 5 also sends
     * filePath; 0 and any other value post nothing but still finish the task.
     */
    private int mode;
    private String opType;
    /**
     * Request JSON text after the optype and taskid keys have been renamed to op_type and task_id.
     */
    private String params;
    private String taskId;

    /**
     * Receives the typed results from dispatchByOpType and the generic onResponse; it is called
     * without a null check.
     */
    private ResponseCallback listener;
    /**
     * Used only for opType 1009 replies.
     */
    private ResultListener callback;

    private HttpClient httpClient;
    /**
     * Empty by default; only prepareUpload sets it, and only mode 5 sends it.
     */
    private String filePath = "";

    public ResultListener getCallback() {
        return this.callback;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public ResponseCallback getListener() {
        return this.listener;
    }

    public void setListener(ResponseCallback listener) {
        this.listener=listener;
    }


    /**
     * Each call overwrites the fields that run reads, so one instance carries one request at a
     * time.
     */
    public void queuePost(int mode,String opType,String params,String id){
        this.mode=mode;
        // String.replace changes every occurrence, including any inside values; for example
        // {"optype":"1002"} becomes {"op_type":"1002"}.
        this.params=params.replace("optype","op_type");
        this.params=this.params.replace("taskid", "task_id");
        this.opType=opType;
        this.taskId=id;
        // Reading back through the getters leaves listener and callback unchanged, so set them
        // with the setters before queuing.
        listener=getListener();
        callback=getCallback();
        // submit may start the worker thread at once, so every field run uses must be assigned
        // before this call.
        TaskQueue.getInstance().submit(this);
    }

    /**
     * Converts the numeric opType to its decimal string, so 1004 becomes "1004", and then takes
     * the network-checked plain-post path.
     */
    public void queuePostWithType(int opType,String params,String id){
        queuePostChecked(""+opType,params,id);
    }

    /**
     * Queues a plain post (mode 1) only once ServerConfig reports a network (a nonzero network type).
     */
    public void queuePostChecked(String opType,String params,String id){
        // The network type is read once per call, and any nonzero value proceeds to the queue.
        int networkType = ServerConfig.getNetworkType();

        // Network type 0 (none) skips the network and delivers a locally built -2002 result, which shows the
        // generic request-failed message.
        if (networkType==0) {
            try {
                JSONObject json = new JSONObject();
                json.put("result", -2002);
                // The failure still goes through resultHandler, so the caller gets it later on the
                // handler's thread, not inside this call.
                sendResult(json.toString(), this.opType, id);
            } catch (Exception e) {
            }

        }else {
            queuePost(1, opType, params, id);
        }
    }

    /**
     * Converts the numeric opType to its decimal string before taking the upload path.
     */
    public void queueUploadWithType(int opType,String param,String filePath,String id){
        prepareUpload(""+opType, param, filePath, id);
    }

    /**
     * Works like queuePostChecked but picks the mode from file_length in params. A positive length
     * selects upload mode 5; a missing, zero or negative length selects plain post mode 1.
     */
    public void prepareUpload(String opType,String params,String filePath,String id) {
        int networkType = ServerConfig.getNetworkType();

        if (networkType==0) {
            try {
                JSONObject json = new JSONObject();
                json.put("result", -2002);
                sendResult(json.toString(), this.opType, id);
            } catch (Exception e) {
            }

        }else {
            try {
                // If params is not valid JSON, the exception is printed and mode keeps its earlier
                // value. For a new task that value is 0, so run posts nothing and only finishes.
                JSONObject json = new JSONObject(params);

                // optLong returns 0 when the key is absent or not numeric. For example
                // {"file_length":2048} gives mode 5, and {} gives mode 1.
                long filelength = json.optLong("file_length");
                if (filelength <= 0) {
                    this.mode = 1;
                } else {
                    this.mode = 5;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            this.params=params.replace("optype","op_type");
            this.params=this.params.replace("taskid", "task_id");
            this.opType=opType;
            this.taskId=id;
            // Stored so run can pass it to postRequest in mode 5.
            this.filePath=filePath;
            TaskQueue.getInstance().submit(this);
        }
    }

    @Override
    public void run() {
        httpClient=createHttpClient();

        try {
            switch (mode) {
                case 0:{
                    break;
                }
                case 5:{
                    // postRequest gets opType, params, the file path and a fixed tag, and its
                    // reply string goes straight to sendResult.
                    String result = HttpManager.getInstance().postRequest(""+opType, params, filePath,"duang");
                    sendResult(result, opType, taskId);
                    GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "this new c++ upload is " + result + "<><><><><>duang");
                    break;
                }
                case 1:{
                    // A plain post passes null where mode 5 passes the file path.
                    String result = HttpManager.getInstance().postRequest(""+opType, params, null,"duang");
                    sendResult(result, opType, taskId);
                    GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "this new jni post is " + result +"<><><><><>"+params);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e1) {
            // Any exception from the post becomes a locally built -2002 result, so the caller
            // still gets one reply carrying the generic failure text.
            try {
                JSONObject json=new JSONObject();
                json.put("result", -2002);
                sendResult(json.toString(), opType, taskId);
            } catch (Exception e) {
            }
        }

        // Reached after both the normal and the failed path, so the queue frees this slot and
        // starts the next pending task. Without it, the slot would stay counted as running.
        TaskQueue.getInstance().finish(this);
    }

    /**
     * Packs the reply, opType and task id into a Bundle and posts it as message what=2 to
     * resultHandler, moving delivery off the worker thread. handleMessage reads only the
     * callBackKey entry.
     */
    private void sendResult(String result, String opType, String taskId){
        Message msg = Message.obtain(resultHandler,2);
        Bundle data = new Bundle();
        data.putString("callBackKey", result);
        data.putString("callBackOpType", opType);
        data.putString("callBackTaskId",taskId);
        msg.setData(data);
        resultHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * task, so replies are handled on that thread. Constructing the task on a thread without a
     * Looper throws.
     */
    private final Handler resultHandler = new Handler(){

        public void handleMessage(android.os.Message msg) {
            if(msg != null){
                final String jsonString = msg.getData().getString("callBackKey");
                String tempJsonString = "";

                // A reply that contains -9876 anywhere gets one closing brace added before
                // parsing; for example {"result":-9876 becomes {"result":-9876}.
                if (jsonString.contains("-9876")) {
                    tempJsonString = jsonString + "}";
                }else {
                    tempJsonString = jsonString;
                }

                JSONObject jsonTemp = null;

                try {
                    //根据result码统一提示
                    jsonTemp = new JSONObject(tempJsonString);

                    // Each known result code dispatches the server msg when one is present,
                    // otherwise a fixed fallback text, along with the code and the whole JSON. The
                    // codes are checked before the alert object, so a known code wins over an
                    // alert.
                    if (jsonTemp.optInt("result") == -998) {

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "尊敬的用户，目前服务器正在维护，各项功能不能正常使用，请您稍后再试。" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -997) {

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "尊敬的用户，客户端版本过低，已暂停使用，请升级。" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -2001) {

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "网络初始化异常." : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -2002) {

                        // -2002 is also the code this task builds itself when there is no network
                        // or the post throws.
                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "尊敬的用户，由于网络或者服务器问题导致请求失败，请稍后重试." : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -93) {

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "客户端配置过期，请重新启动程序。" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -174){

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "当前未登录，请登录后在使用该功能。" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -175){

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "您的账号已在别的设备登录，请重新登录。" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -237){

                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "为加强账户安全，当前驾驶证须要使用人脸识别进行验证。" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else if (jsonTemp.optInt("result") == -242){
                        //根据msg的字段来决定弹框的显示内容
                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "当前手机号码没有在“示例便民平台”微信小程序中进行授权，为了您在业务使用中正常接收服务验证码，请到小程序中进行授权，详情操作请查看系统公告或帮助。" : jsonTemp.optString("msg")+"&"+jsonTemp.optString("smsurl"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    //判断json中是否有alert
                    else if (jsonTemp.optJSONObject("alert") != null && jsonTemp.optJSONObject("alert").length() > 3){

                        // An alert object counts only when it holds more than three keys; with
                        // three or fewer, the reply falls through to dispatchResponse.
                        ResponseDispatcher.dispatch(TextUtils.isEmpty(jsonTemp.optString("msg")) ? "对不起，程序发生错误，请保存该界面截图后重新进入App以意见反馈提交至人工处理，谢谢合作" : jsonTemp.optString("msg"), jsonTemp.optInt("result"), jsonTemp);
                    }
                    else {
                        // Replies without a special code or a qualifying alert go to the
                        // per-opType parsing.
                        dispatchResponse(jsonTemp);
                    }

                }catch(Exception e){
                    // A reply that is not valid JSON is only printed, and no listener is called.
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Builds an Apache client whose connect timeout and socket read timeout are both 60000 ms,
     * that is 60 s. run makes a new client each time it runs.
     */
    public static DefaultHttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
        // 请求超时
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Reads optype and taskid from the reply JSON, not from the values the task was queued with,
     * so typed routing happens only when the reply carries an optype.
     */
    public void dispatchResponse(JSONObject result){
        if (result==null) {
            return;
        }

        String opType=result.optString("optype");
        String taskId=result.optString("taskid");
        // Nine codes go to dispatchByOpType: 1001, 1002, 1009, 1006, 1003, 1004, 1012, 1013 and
        // 1020. Any other optype, or none, goes to the generic onResponse. A non-numeric optype
        // makes Integer.valueOf throw; handleMessage's catch prints that, and no listener is
        // called.
        if (!TextUtils.isEmpty(opType) && (Integer.valueOf(opType)==1001 || Integer.valueOf(opType)==1002 || Integer.valueOf(opType)==1009 || Integer.valueOf(opType)==1006 || Integer.valueOf(opType)==1003 || Integer.valueOf(opType)==1004 || Integer.valueOf(opType)==1012 || Integer.valueOf(opType)==1013 || Integer.valueOf(opType)==1020 )) {
            // The raw reply is stored on the listener before the typed callback runs.
            getListener().setResponse(result);

            dispatchByOpType(result, opType, taskId);
        }else {
            try {
                if (TextUtils.isEmpty(result.toString())) {
                    getListener().setResponse(null);
                    getListener().onResponse((JSONObject)null);
                }else {
                    getListener().setResponse(result);
                    getListener().onResponse(result);
                }
            } catch (Exception e) {
                // Exceptions thrown here are only logged, including the one from a null listener.
                GZJJLog.log(GZJJLog.LOGINFO.D,"zj","answer  JSONObject  --Exception- >: "+e.getLocalizedMessage() + "  listenre : " + getListener() + "   result: " + result);
            }
        }

    }

    /**
     * Parses the reply for each opType into model lists or plain strings and calls a listener or
     * callback method with the result code and task id. Whenever parsing throws, a case reports
     * code -1000 with empty or null data.
     */
    private void dispatchByOpType(JSONObject result,String optype,String taskid){
        switch (Integer.valueOf(optype)) {
            case 1002:
                try {
                    // getString also accepts a numeric result and returns its text, so 0 becomes
                    // "0"; a missing key throws and leads to the -1000 call.
                    String code=result.getString("result");
                    String finish="";
                    // A missing "finish" key leaves finish as an empty string.
                    if (result.has("finish")) {
                        finish=result.getString("finish");
                    }

                    // list stays null when data is absent or empty, so listeners must handle null
                    // as well as a filled list.
                    ArrayList<jdcWfxx> list=null;
                    if (result.has("data")) {
                        JSONArray array=result.getJSONArray("data");

                        if (array!=null && array.length()>0) {
                            list=new ArrayList<jdcWfxx>(array.length());
                            int size=array.length();

                            for(int i=0;i<size;i++){
                                // optJSONObject gives null for elements that are not objects.
                                // Those elements are skipped, so the list can be shorter than the
                                // array.
                                JSONObject json=array.optJSONObject(i);

                                if (json!=null) {
                                    jdcWfxx wf=new jdcWfxx();

                                    // cjjgmc is used first, and cjjg replaces it only when cjjgmc
                                    // is an empty string. Both are read with getString, so a
                                    // missing key fails the whole reply.
                                    String cjjg=json.getString("cjjgmc");
                                    if (cjjg.equals("")) {
                                        cjjg=json.getString("cjjg");
                                    }
                                    // Fields read with getString are required, so one missing key
                                    // in any element sends the -1000 result. Fields read with
                                    // optString default to an empty string.
                                    wf.setWfsj(json.getString("wfsj"));
                                    wf.setWfdz(json.getString("wfdz"));
                                    wf.setWfxx(json.getString("wfxw"));
                                    wf.setCjjg(cjjg);
                                    wf.setFkje(json.getString("fkje"));
                                    wf.setWfjfs(json.getString("wfjfs"));
                                    wf.setXh(json.getString("xh"));
                                    wf.jkbj=json.optString("jkbj");

                                    wf.clbj=json.optString("clbj");
                                    wf.dsr=json.optString("dsr");
                                    wf.jdsbh=json.optString("jdsbh");
                                    wf.clsj=json.optString("clsj");

                                    wf.setJfcl(json.optString("jfcl"));
                                    wf.forcetip = json.optString("forcetip");

                                    list.add(wf);
                                }
                            }
                        }
                    }

                    // The listener call sits inside the try, so an exception thrown by the
                    // listener itself triggers a second call with -1000.
                    getListener().onViolationList(optype,code, finish, list, taskid);
                } catch (Exception e) {
                    // On failure, case 1002 reports finish as "1", while the list cases below
                    // report "0".
                    getListener().onViolationList(optype,"-1000", "1", null, taskid);
                }
                break;
            case 1013:

                // Only cjjgmc, and cjjg when cjjgmc is empty, are required here; the other fields
                // use optString, and clsj, hphm, hpzl and fdjh are copied as well.
                try {
                    String code=result.getString("result");
                    String finish="";
                    if (result.has("finish")) {
                        finish=result.getString("finish");
                    }

                    ArrayList<ViolationRecord> list=null;
                    if (result.has("data")) {
                        JSONArray array=result.getJSONArray("data");

                        if (array!=null && array.length()>0) {
                            list=new ArrayList<ViolationRecord>(array.length());
                            int size=array.length();

                            for(int i=0;i<size;i++){
                                JSONObject json=array.optJSONObject(i);

                                if (json!=null) {
                                    ViolationRecord vr=new ViolationRecord();

                                    String cjjg=json.getString("cjjgmc");
                                    if (cjjg.equals("")) {
                                        cjjg=json.getString("cjjg");
                                    }

                                    vr.setJdsbh(json.optString("jdsbh"));
                                    vr.setJjdh(json.optString("jjdh"));
                                    vr.setWfsj(json.optString("wfsj"));
                                    vr.setWfdz(json.optString("wfdz"));
                                    vr.setWfxw(json.optString("wfxw"));
                                    vr.setWfjfs(json.optString("wfjfs"));
                                    vr.setCjjg(cjjg);
                                    vr.setFkje(json.optString("fkje"));
                                    vr.setClsj(json.optString("clsj"));
                                    vr.hphm = json.optString("hphm");
                                    vr.hpzl = json.optString("hpzl");
                                    vr.fdjh = json.optString("fdjh");

                                    list.add(vr);
                                }
                            }
                        }
                    }

                    getListener().onItemsUpdated(optype,code, finish, list, taskid);
                } catch (Exception e) {
                    getListener().onItemsUpdated(optype,"-1000", "0", null, taskid);
                }
                break;
            case 1008:
                // Same shape as 1013, but every record field is required and clsj, hphm, hpzl and
                // fdjh are not read; the result goes to onItemsRefreshed.
                try {
                    String code=result.getString("result");
                    String finish="";
                    if (result.has("finish")) {
                        finish=result.getString("finish");
                    }

                    ArrayList<ViolationRecord> list=null;
                    if (result.has("data")) {
                        JSONArray array=result.getJSONArray("data");

                        if (array!=null && array.length()>0) {
                            list=new ArrayList<ViolationRecord>(array.length());
                            int size=array.length();

                            for(int i=0;i<size;i++){
                                JSONObject json=array.optJSONObject(i);

                                if (json!=null) {
                                    ViolationRecord vr=new ViolationRecord();

                                    String cjjg=json.getString("cjjgmc");
                                    if (cjjg.equals("")) {
                                        cjjg=json.getString("cjjg");
                                    }

                                    vr.setJdsbh(json.getString("jdsbh"));
                                    vr.setJjdh(json.getString("jjdh"));
                                    vr.setWfsj(json.getString("wfsj"));
                                    vr.setWfdz(json.getString("wfdz"));
                                    vr.setWfxw(json.getString("wfxw"));
                                    vr.setWfjfs(json.getString("wfjfs"));
                                    vr.setCjjg(cjjg);
                                    vr.setFkje(json.getString("fkje"));

                                    list.add(vr);
                                }
                            }
                        }
                    }

                    getListener().onItemsRefreshed(optype,code, finish, list, taskid);
                } catch (Exception e) {
                    getListener().onItemsRefreshed(optype,"-1000", "0", null, taskid);
                }
                break;
            // The simple cases only forward the result code, and a missing result key sends -1000
            // instead.
            case 1001:
                try {
                    String code=result.getString("result");
                    getListener().onStatusChanged(optype,code, taskid);
                } catch (Exception e) {
                    getListener().onStatusChanged(optype,"-1000", taskid);
                }
                break;
            case 1003:

                try {
                    String code=result.getString("result");
                    getListener().onInfo(optype,code, taskid);
                } catch (Exception e) {
                    getListener().onInfo(optype,"-1000", taskid);
                }
                break;
            // This case reads no finish value. dtjf and bdsj default to "0", and isBenRen is true
            // only when syrbz equals "1".
            case 1006:
                try {
                    String code=result.getString("result");

                    ArrayList<jdcSyr> list=null;
                    if (result.has("data")) {
                        JSONArray array=result.getJSONArray("data");

                        if (array!=null && array.length()>0) {
                            list=new ArrayList<jdcSyr>(array.length());
                            int size=array.length();

                            for(int i=0;i<size;i++){
                                JSONObject json=array.optJSONObject(i);

                                if (json!=null) {
                                    jdcSyr js=new jdcSyr();

                                    js.setXm(json.getString("xm"));
                                    js.setJszh(json.getString("jszh"));
                                    js.setDabh(json.getString("dabh"));
                                    js.setCclzrq(json.getString("cclzrq"));
                                    js.setDtjf(json.optString("dtjf","0"));
                                    js.bdsj = json.optString("bdsj","0");
                                    js.isBenRen = json.optString("syrbz","0").equals("1");
                                    String temp = json.getString("ljjf").toString();

                                    // An empty ljjf, or one containing any non-digit, shows the
                                    // fixed prompt text instead of a number. For example "12" is
                                    // kept, while "12.5" or "-3" is replaced.
                                    if (temp.equals("")) {
                                        js.setLjjf("点击查询");
                                    }else {
                                        Pattern pattern = Pattern.compile("[0-9]*");
                                        Matcher isNum = pattern.matcher(temp);

                                        if (isNum.matches()) {
                                            js.setLjjf(temp);
                                        }else {
                                            js.setLjjf("点击查询");
                                        }

                                    }


                                    // mqshzt and bz are required, like the earlier getString
                                    // fields.
                                    js.setMqshzt(json.getString("mqshzt"));
                                    js.setBz(json.getString("bz"));

                                    list.add(js);
                                }
                            }
                        }
                    }

                    getListener().onOwnerList(optype,code, list, taskid);
                } catch (Exception e) {
                    getListener().onOwnerList(optype,"-1000", null, taskid);
                }
                break;
            case 1004:
                try {
                    // optInt turns a missing or non-numeric result into code "0" instead of the
                    // -1000 branch, and data is read only when that code is 0.
                    String code=result.optInt("result")+"";

                    String points = "";
                    String reviewDate = "";
                    String validUntil = "";
                    String status = "";

                    if (result.optInt("result") == 0) {
                        JSONArray array=result.optJSONArray("data");

                        // Missing or empty data leaves all four strings empty.
                        if (array!=null && array.length()>0) {

                            // If data[0] is not an object, null is logged, the reads below throw,
                            // and the -1000 call runs.
                            GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is 1004 " +array.optJSONObject(0));

                            // Only data[0] is read: ljjf, syrq, yxqz and ztmc fill points,
                            // reviewDate, validUntil and status in that order.
                            points = array.optJSONObject(0).optString("ljjf");
                            reviewDate = array.optJSONObject(0).optString("syrq");
                            validUntil = array.optJSONObject(0).optString("yxqz");
                            status = array.optJSONObject(0).optString("ztmc");

                        }
                    }
                    // The call passes taskid before reviewDate, validUntil and status.
                    getListener().onLicensePoints(optype,code, points, taskid,reviewDate,validUntil,status);
                } catch (Exception e) {
                    getListener().onLicensePoints(optype,"-1000", "", taskid,"","","");
                }
                break;
            case 1005:
                try {
                    String code=result.getString("result");
                    getListener().onCancelled(optype,code, taskid);
                } catch (Exception e) {
                    getListener().onCancelled(optype,"-1000", taskid);
                }
                break;
            case 1009:
                try {
                    // Goes to the ResultListener callback, not the listener. version and result
                    // are both required, and a failure sends an empty version.
                    String version = result.getString("version");
                    String code=result.getString("result");
                    getCallback().onResult(optype, code, version, taskid);
                } catch (Exception e) {

                    getCallback().onResult(optype,"-1000", "", taskid);
                }
                break;
            case 1020:
                try {
                    String code=result.getString("result");
                    getListener().onTextResult(optype,code, taskid);
                } catch (Exception e) {

                    getListener().onTextResult(optype,"-1000", taskid);
                }
                break;
            case 1012:
                try {
                    String code=result.getString("result");
                    getListener().onWarning(optype,code, taskid);
                } catch (Exception e) {
                    getListener().onDone(optype,"-1000", taskid);
                }
                break;


            case 1007:

                try {
                    String code=result.getString("result");
                    getListener().onError(optype,code, taskid);
                } catch (Exception e) {
                    getListener().onError(optype,"-1000", taskid);
                }
                break;
            default:
                break;
        }
    }

}
