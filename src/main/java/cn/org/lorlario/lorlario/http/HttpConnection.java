/*
 * Sends JSON form posts and multipart file uploads to fixed server URLs on a task queue, then
 * parses the JSON reply on the handler's thread and hands typed results to one of two listener
 * interfaces. A caller sets the listeners, then calls post or upload. These check the app's
 * network state, store the request in instance fields and submit this object to TaskQueue, which
 * calls run. run builds a new client, performs the request, passes the reply body or the literal
 * "NetFail" to sendMessage, and then calls TaskQueue.finish. The handler switches on the
 * operation-type string to choose a parser and callback, and substitutes the result "-1000" when
 * parsing throws. Because a request lives in instance fields, one object should carry one request
 * at a time.
 */
package cn.org.lorlario.lorlario.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.org.lorlario.lorlario.listener.httpCommListener;
import cn.org.lorlario.lorlario.listener.httpJdcListener;
import cn.org.lorlario.lorlario.manager.appManager;
import cn.org.lorlario.lorlario.manager.constants;
import cn.org.lorlario.lorlario.model.jdcInfo;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.model.ViolationRecord;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queued through TaskQueue and run as a Runnable, with results returned through the
 * handler below. That handler comes from the no-argument Handler constructor when this object is
 * built, so an instance must be constructed on a thread with a Looper, and every listener callback
 * runs on that thread.
 */
public class HttpConnection implements Runnable {
    /**
     * Codes for Message.what. sendMessage posts every message, failures included, with
     * DID_SUCCEED, so success or failure travels in the payload text and not in what.
     */
    public static final int DID_START = 0;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;

    /**
     * Request kinds stored in method; run's switch dispatches on this value.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int BITMAP = 4;
    private static final int UPLOAD = 5;

    /**
     * Set by create, or directly by upload, before submission; run reads it on the queue's side.
     */
    private int method;
    private String url;
    /**
     * Request body text, sent as the "json" field or part, never as the raw body.
     */
    private String data;
    /**
     * Starts empty and is set only by upload; only the UPLOAD branch of run reads it.
     */
    private String filePath="";
    /**
     * Replaced with a fresh client at the start of every run call.
     */
    private HttpClient httpClient;

    /**
     * The handler reads both listeners through their getters when a message is handled, so
     * whichever listener is set at that moment receives the callback, not the one present at
     * submission.
     */
    private httpCommListener commListener;
    private httpJdcListener jdcListener;
    /**
     * Chooses the parser and callback in the handler; it is copied into the Bundle with each
     * message.
     */
    private String opType;
    /**
     * Passed through untouched and returned in every callback, so a caller can match a reply to
     * its request.
     */
    private String taskId;


    public httpCommListener getCommListener() {
        return commListener;
    }

    public void setCommListener(httpCommListener commListener) {
        this.commListener = commListener;
    }


    public httpJdcListener getJdcListener() {
        return jdcListener;
    }

    public void setJdcStateListener(httpJdcListener jdcListener) {
        this.jdcListener = jdcListener;
    }

    /**
     * Shared entry for post, put, delete and bitmap: it records the request in fields and queues
     * this object.
     */
    public void create(int method, String url, String opType, String data, String taskId) {
        this.method = method;
        this.url = url;
        this.data = data;
        this.opType = opType;
        this.taskId = taskId;

        jdcListener = getJdcListener();
        commListener = getCommListener();

        // From here on, run is invoked by TaskQueue and not by the caller.
        TaskQueue.getInstance().submit(this);
    }

    /**
     * When getMs_NetState returns 0, nothing is sent and "NetFail" is posted through the handler
     * exactly like a failed request, so listeners see one path. For example, with opType "1001"
     * the handler fails to parse "NetFail" as JSON and onSetWfxxHphmInfoStateChanged receives
     * "-1000".
     */
    public void post(String opType, String data, String taskId) {
        if(appManager.getInstance().getMs_NetState() == 0) {
            sendMessage("NetFail", opType, taskId);
        }else{
            // The URL is fixed; only opType, data and taskId vary between posts.
            String url = constants.SERVER_URL;
            this.create(POST,url,opType,data, taskId);
        }
    }

    /**
     * Unlike post and upload, this makes no network-state check and sends an empty taskId.
     */
    public void put(String url, String opType, String data) {
        this.create(PUT, url, opType, data, "");
    }

    /**
     * Passes null for both opType and data and an empty taskId.
     */
    public void delete(String url) {
        this.create(DELETE, url, null, null, "");
    }

    /**
     * Same argument pattern as delete; only the stored method differs.
     */
    public void bitmap(String url) {
        this.create(BITMAP, url, null, null, "");
    }

    /**
     * Fills the fields itself because create has no file-path parameter. It has the same offline
     * short-circuit as post.
     */
    public void upload(String opType, String data, String filePath, String taskId) {
        if(appManager.getInstance().getMs_NetState() == 0) {
            sendMessage("NetFail", opType, taskId);
        }else{
            String url = constants.FILEUPLOAD_SERVER_URL;
            this.method = UPLOAD;
            this.url = url;
            this.data = data;
            this.opType = opType;
            this.taskId = taskId;
            // Must be set before submit, since the UPLOAD branch of run opens this path.
            this.filePath = filePath;
            TaskQueue.getInstance().submit(this);
        }
    }

    @Override
    public void run() {
        // 20-second connect and read timeouts come from getHttpClient; a timeout throws and ends
        // in the catch below.
        httpClient = getHttpClient();
        try {
            HttpResponse httpResponse;
            switch (method) {
                case GET:
                    HttpGet httpGet = new HttpGet(url);

                    httpResponse = httpClient.execute(httpGet);


                    break;
                case POST:
                    HttpPost httpPost = new HttpPost(url);

                    // The whole payload goes in one form field named "json", URL-encoded as UTF-8,
                    // so non-ASCII text in data survives. For example, data {"a":1} is sent as
                    // json=%7B%22a%22%3A1%7D.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    NameValuePair valuesPair = new BasicNameValuePair("json",data);

                    params.add(valuesPair);

                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    httpResponse = httpClient.execute(httpPost);

                    // Only a 2xx or 3xx status leads to reading the body; the raw body string is
                    // handed on unparsed and the handler parses it.
                    if(isHttpSuccessExecuted(httpResponse)) {
                        String result= EntityUtils.toString(httpResponse.getEntity());
                        sendMessage(result, opType, taskId);
                    }else{
                        // The literal "NetFail" is not JSON, so the handler's parse throws and the
                        // listener receives "-1000" rather than server data.
                        sendMessage("NetFail", opType, taskId);
                    }

                    break;
                case UPLOAD:
                    HttpPost httpPostUp = new HttpPost(url);

                    // Multipart body with two parts: "json", holding data as UTF-8 text, and
                    // "file", holding the file contents.
                    MultipartEntity  entity = new MultipartEntity (HttpMultipartMode.BROWSER_COMPATIBLE);
                    StringBody sBody = new StringBody(data, Charset.forName("UTF-8"));

                    entity.addPart("json", sBody);

                    // The path is not checked here; a missing or unreadable file fails while the
                    // request is written and ends in the catch below.
                    File file = new File(filePath);
                    FileBody bin = new FileBody(file);
                    entity.addPart("file", bin);
                    httpPostUp.setEntity(entity);

                    httpResponse = httpClient.execute(httpPostUp);
                    // Same status rule and reporting as the POST branch.
                    if(isHttpSuccessExecuted(httpResponse)) {
                        String result= EntityUtils.toString(httpResponse.getEntity());
                        sendMessage(result, opType, taskId);
                    }else{
                        sendMessage("NetFail", opType, taskId);
                    }

            }
        } catch ( Exception e) {
            sendMessage("NetFail", opType, taskId);
        }

        // Reached after both the normal path and the caught-exception path, so the queue is told
        // this task is done either way.
        TaskQueue.getInstance().finish(this);
    }

    /**
     * Called from run on the queue's side and from post or upload on the caller's thread when
     * offline. Handler.sendMessage may be called from any thread, and handleMessage runs on the
     * handler's thread.
     */
    private void sendMessage(String obj, String opType, String taskId)
    {
        // Message.obtain takes a pooled message already targeted at handler.
        Message msg = Message.obtain(handler, DID_SUCCEED);

        Bundle data = new Bundle();
        // These three keys must match the ones read in handleMessage.
        data.putString("callBackKey", obj);
        data.putString("callBackOpType", opType);
        data.putString("callBackTaskId", taskId);


        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Both timeouts are in milliseconds: 20000 means 20 seconds to connect and 20 seconds of
     * socket inactivity while reading.
     */
    public static DefaultHttpClient getHttpClient()
    {
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

        return httpClient ;
    }

    /**
     * Accepts 200 to 399, so 2xx and 3xx count as success. For example, 302 gives true, while 199
     * and 404 give false. The ternary just returns the comparison.
     */
    public static boolean isHttpSuccessExecuted(HttpResponse response){
        int status = response.getStatusLine().getStatusCode();
        return status > 199 && status < 400 ? true : false;
    }

    // Parses the server response and notifies the listener for the given operation type
    private final Handler handler = new Handler()
    {

        // Only DID_SUCCEED does any work; the other codes fall to empty branches.
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case DID_SUCCEED:
                    Bundle data = msg.getData();
                    String result = data.getString("callBackKey");
                    String opType = data.getString("callBackOpType");
                    String taskId = data.getString("callBackTaskId");

                    // In every case below, "result" is required through getString. A missing key
                    // or unparseable text sends "-1000" and null or empty data to the same
                    // callback. An opType that matches no case gets no callback at all.
                    switch (opType){
                        // Goes to the comm listener, not the jdc listener. Both "version" and
                        // "result" are required, so if either is absent the callback gets "-1000"
                        // and an empty version.
                        case "1009":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);
                                String version = resultJsonObject.getString("version");
                                String httpResult = resultJsonObject.getString("result");
                                getCommListener().onGetVsersionStateChanged(opType,httpResult,version,taskId);
                            } catch (Exception e) {
                                getCommListener().onGetVsersionStateChanged(opType,"-1000","",taskId);
                            }

                            break;

                        // A result-only reply; no other field is read.
                        case "1001":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");
                                getJdcListener().onSetWfxxHphmInfoStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getJdcListener().onSetWfxxHphmInfoStateChanged(opType,"-1000",taskId);
                            }

                            break;
                        // "finish" is optional and defaults to "". "data" yields a list of
                        // jdcWfxx. Array items that are not objects are skipped by optJSONObject.
                        case "1002":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                String dataFinish = "";

                                if(resultJsonObject.has("finish")){
                                    dataFinish = resultJsonObject.getString("finish");
                                }

                                // Stays null, not empty, when "data" is absent or is an empty
                                // array, so listeners must handle null.
                                ArrayList<jdcWfxx> dataList = null;

                                if(resultJsonObject.has("data")){
                                    JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                                    if((dataJsonArray !=null) &&(dataJsonArray.length()>0)) {
                                        dataList = new ArrayList<jdcWfxx>(dataJsonArray.length());
                                        int listlen = dataJsonArray.length();
                                        for (int i=0;i<listlen;i++){
                                            JSONObject arrayObj = dataJsonArray.optJSONObject(i);
                                            if(arrayObj != null){
                                                jdcWfxx jdcWfxxInfo = new jdcWfxx();

                                                // "cjjgmc" is required even when it is empty. If it
                                                // is empty, "cjjg" is read instead. For example,
                                                // cjjgmc "" with cjjg "A1" stores "A1".
                                                String cjjg = arrayObj.getString("cjjgmc");

                                                if(cjjg.equals("")){
                                                    cjjg = arrayObj.getString("cjjg");
                                                }

                                                // A single missing key in any item throws, and the
                                                // whole reply, including items already built, is
                                                // replaced by the "-1000" callback.
                                                jdcWfxxInfo.setWfsj(arrayObj.getString("wfsj"));
                                                jdcWfxxInfo.setWfdz(arrayObj.getString("wfdz"));
                                                jdcWfxxInfo.setWfxx(arrayObj.getString("wfxw"));
                                                jdcWfxxInfo.setCjjg(cjjg);
                                                jdcWfxxInfo.setFkje(arrayObj.getString("fkje"));
                                                jdcWfxxInfo.setWfjfs(arrayObj.getString("wfjfs"));
                                                jdcWfxxInfo.setXh(arrayObj.getString("xh"));

                                                dataList.add(jdcWfxxInfo);
                                            }
                                        }
                                    }
                                }

                                getJdcListener().onGetJdcWfxxListStateChanged(opType, httpResult, dataFinish, dataList,taskId);
                            } catch (Exception e) {
                                // On failure this case reports finish as "1"; 1008 and 1013 report
                                // "0".
                                getJdcListener().onGetJdcWfxxListStateChanged(opType,"-1000","1",null,taskId);
                            }

                            break;
                        // A result-only reply for the jdc listener.
                        case "1005":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                getJdcListener().onSetJdcSyrStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getJdcListener().onSetJdcSyrStateChanged(opType,"-1000",taskId);
                            }

                            break;

                        // "data" yields a list of jdcSyr, and ljjf is rewritten to either a digit
                        // string or the fixed prompt text.
                        case "1006":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                // Null when "data" is absent or empty, as in 1002.
                                ArrayList<jdcSyr> dataList = null;

                                if(resultJsonObject.has("data")){
                                    JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                                    if((dataJsonArray !=null) &&(dataJsonArray.length()>0)) {
                                        dataList = new ArrayList<jdcSyr>(dataJsonArray.length());
                                        int listlen = dataJsonArray.length();
                                        for (int i=0;i<listlen;i++){
                                            JSONObject arrayObj = dataJsonArray.optJSONObject(i);
                                            if(arrayObj != null){
                                                jdcSyr jsdSyrInfo = new jdcSyr();
                                                jsdSyrInfo.setXm(arrayObj.getString("xm"));
                                                jsdSyrInfo.setJszh(arrayObj.getString("jszh"));
                                                jsdSyrInfo.setDabh(arrayObj.getString("dabh"));
                                                jsdSyrInfo.setCclzrq(arrayObj.getString("cclzrq"));

                                                String ljjf = arrayObj.getString("ljjf").toString();

                                                // Only purely numeric points are shown; otherwise prompt the user to query
                                                if(ljjf.equals("")){
                                                    jsdSyrInfo.setLjjf("点击查询");
                                                }else {
                                                    // The pattern [0-9]* also matches the empty string,
                                                    // so the empty check above is what turns "" into the
                                                    // prompt. Because matches() needs the whole string
                                                    // to match, "12" is kept, while "12a" or "-3"
                                                    // becomes the prompt.
                                                    Pattern p = Pattern.compile("[0-9]*");
                                                    Matcher m = p.matcher(ljjf);

                                                    if(m.matches() == true){
                                                        jsdSyrInfo.setLjjf(ljjf);
                                                    }else {
                                                        jsdSyrInfo.setLjjf("点击查询");
                                                    }
                                                }

                                                jsdSyrInfo.setMqshzt(arrayObj.getString("mqshzt"));
                                                jsdSyrInfo.setBz(arrayObj.getString("bz"));

                                                dataList.add(jsdSyrInfo);
                                            }
                                        }
                                    }
                                }

                                // Each item requires xm, jszh, dabh, cclzrq, ljjf, mqshzt and bz;
                                // any one missing sends "-1000" with a null list.
                                getJdcListener().onGetJdcSyrListStateChanged(opType,httpResult,dataList,taskId);
                            } catch (Exception e) {
                                getJdcListener().onGetJdcSyrListStateChanged(opType,"-1000",null,taskId);
                            }

                            break;
                        // A result-only reply, passed to onSetJdcxxStateChanged.
                        case "1010":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                getJdcListener().onSetJdcxxStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getJdcListener().onSetJdcxxStateChanged(opType,"-1000",taskId);
                            }

                            break;
                        // Builds a single jdcInfo, not a list, from the reply's data array.
                        case "1011":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                jdcInfo jdcInfo = null;

                                if(resultJsonObject.has("data")){
                                    JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                                    if((dataJsonArray !=null) &&(dataJsonArray.length()>0)) {

                                        // Only element 0 is used and any further elements are
                                        // ignored. jdcInfo stays null when "data" is absent or
                                        // empty, or when element 0 is not an object.
                                        JSONObject arrayObj = dataJsonArray.optJSONObject(0);
                                        if(arrayObj != null){

                                            jdcInfo = new jdcInfo();

                                            jdcInfo.setHphm(arrayObj.getString("hphm"));
                                            jdcInfo.setHpzl(arrayObj.getString("hpzl"));
                                            jdcInfo.setFdjh(arrayObj.getString("fdjh"));
                                            jdcInfo.setSyxz(arrayObj.getString("syxz"));

                                            jdcInfo.setYxqz(arrayObj.getString("yxqz"));
                                            jdcInfo.setZt(arrayObj.getString("zt"));

                                        }
                                    }
                                }

                                getJdcListener().onGetJdcxxStateChanged(opType,httpResult,jdcInfo,taskId);
                            } catch (Exception e) {
                                getJdcListener().onGetJdcxxStateChanged(opType,"-1000",null,taskId);
                            }

                            break;
                        // A result-only reply, passed to onSetZzcfListInfoStateChanged.
                        case "1012":

                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                getJdcListener().onSetZzcfListInfoStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getJdcListener().onSetZzcfListInfoStateChanged(opType,"-1000",taskId);
                            }

                            break;
                        // Same shape as 1002 but builds ViolationRecord items, which also require
                        // jdsbh and jjdh. It reports to onGetZzcfListListStateChanged.
                        case "1008":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                String dataFinish = "";

                                if(resultJsonObject.has("finish")){
                                    dataFinish = resultJsonObject.getString("finish");
                                }
                                ArrayList<ViolationRecord> dataList = null;

                                if(resultJsonObject.has("data")){
                                    JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                                    if((dataJsonArray !=null) &&(dataJsonArray.length()>0)) {
                                        dataList = new ArrayList<ViolationRecord>(dataJsonArray.length());
                                        int listlen = dataJsonArray.length();
                                        for (int i=0;i<listlen;i++){
                                            JSONObject arrayObj = dataJsonArray.optJSONObject(i);
                                            if(arrayObj != null){
                                                ViolationRecord zzcfInfo = new ViolationRecord();

                                                // Uses the same cjjgmc-then-cjjg fallback as 1002;
                                                // both keys must exist when cjjgmc is empty.
                                                String cjjg = arrayObj.getString("cjjgmc");

                                                if(cjjg.equals("")){
                                                    cjjg = arrayObj.getString("cjjg");
                                                }

                                                zzcfInfo.setJdsbh(arrayObj.getString("jdsbh"));
                                                zzcfInfo.setJjdh(arrayObj.getString("jjdh"));

                                                zzcfInfo.setWfsj(arrayObj.getString("wfsj"));
                                                zzcfInfo.setWfdz(arrayObj.getString("wfdz"));
                                                zzcfInfo.setWfxw(arrayObj.getString("wfxw"));
                                                zzcfInfo.setWfjfs(arrayObj.getString("wfjfs"));

                                                zzcfInfo.setCjjg(cjjg);
                                                zzcfInfo.setFkje(arrayObj.getString("fkje"));

                                                dataList.add(zzcfInfo);
                                            }
                                        }
                                    }
                                }

                                getJdcListener().onGetZzcfListListStateChanged(opType,httpResult,dataFinish,dataList,taskId);
                            } catch (Exception e) {
                                // On failure finish is "0", unlike the "1" used by 1002.
                                getJdcListener().onGetZzcfListListStateChanged(opType,"-1000","0",null,taskId);
                            }

                            break;
                        // Identical to 1008 except that each item also requires "clsj" and the
                        // result goes to onGetZzcfListInfoStateChanged instead of
                        // onGetZzcfListListStateChanged.
                        case "1013":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                String dataFinish = "";

                                if(resultJsonObject.has("finish")){
                                    dataFinish = resultJsonObject.getString("finish");
                                }
                                ArrayList<ViolationRecord> dataList = null;

                                if(resultJsonObject.has("data")){
                                    JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                                    if((dataJsonArray !=null) &&(dataJsonArray.length()>0)) {
                                        dataList = new ArrayList<ViolationRecord>(dataJsonArray.length());
                                        int listlen = dataJsonArray.length();
                                        for (int i=0;i<listlen;i++){
                                            JSONObject arrayObj = dataJsonArray.optJSONObject(i);
                                            if(arrayObj != null){
                                                ViolationRecord zzcfInfo = new ViolationRecord();

                                                String cjjg = arrayObj.getString("cjjgmc");

                                                if(cjjg.equals("")){
                                                    cjjg = arrayObj.getString("cjjg");
                                                }

                                                zzcfInfo.setJdsbh(arrayObj.getString("jdsbh"));
                                                zzcfInfo.setJjdh(arrayObj.getString("jjdh"));

                                                zzcfInfo.setWfsj(arrayObj.getString("wfsj"));
                                                zzcfInfo.setWfdz(arrayObj.getString("wfdz"));
                                                zzcfInfo.setWfxw(arrayObj.getString("wfxw"));
                                                zzcfInfo.setWfjfs(arrayObj.getString("wfjfs"));

                                                zzcfInfo.setCjjg(cjjg);
                                                zzcfInfo.setFkje(arrayObj.getString("fkje"));

                                                // This extra required key is the only parsing
                                                // difference from 1008; an item without it makes the
                                                // whole reply fail.
                                                zzcfInfo.setClsj(arrayObj.getString("clsj"));

                                                dataList.add(zzcfInfo);
                                            }
                                        }
                                    }
                                }

                                getJdcListener().onGetZzcfListInfoStateChanged(opType,httpResult,dataFinish,dataList,taskId);
                            } catch (Exception e) {
                                getJdcListener().onGetZzcfListInfoStateChanged(opType,"-1000","0",null,taskId);
                            }

                            break;
                        // A result-only reply, passed to onSetZzcfInfoStateChanged.
                        case "1007":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                getJdcListener().onSetZzcfInfoStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getJdcListener().onSetZzcfInfoStateChanged(opType,"-1000",taskId);
                            }

                            break;
                        // Reads a single top-level "ljjf", which is optional and defaults to "".
                        // Unlike 1006, it is passed on unchanged with no digit check.
                        case "1004":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");
                                String ljjf = "";

                                if(resultJsonObject.has("ljjf")){
                                    ljjf = resultJsonObject.getString("ljjf");
                                }

                                getJdcListener().onGetJszLjjfStateChanged(opType,httpResult,ljjf,taskId);
                            } catch (Exception e) {
                                getJdcListener().onGetJszLjjfStateChanged(opType,"-1000","",taskId);
                            }

                            break;
                        // A result-only reply, passed to onSetJszLjjfStateChanged.
                        case "1003":

                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                getJdcListener().onSetJszLjjfStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getJdcListener().onSetJszLjjfStateChanged(opType,"-1000",taskId);
                            }

                            break;

                        // The reply to upload, sent to the comm listener. Only "result" is read,
                        // and any other fields the server returns are ignored.
                        case "2001":
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);

                                String httpResult = resultJsonObject.getString("result");

                                getCommListener().onUploadFileStateChanged(opType,httpResult,taskId);
                            } catch (Exception e) {
                                getCommListener().onUploadFileStateChanged(opType,"-1000",taskId);
                            }

                            break;
                    }

                    break;

                // No code shown here posts DID_ERROR, and the message is dropped if it arrives.
                case DID_ERROR:
                    break;

                default:
                    break;
            }
        }
    };
}
