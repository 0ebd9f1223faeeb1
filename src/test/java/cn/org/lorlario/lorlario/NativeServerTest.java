/*
 * Sends real requests through the app's networking classes to the stub server and checks the
 * replies, the cipher round trip and the version check. post queues a request on an
 * HttpRequestTask and pumps the main looper until the callback stores the reply. checkVersion runs
 * VersionManager off the main thread, then pumps the looper for its listener. The stub server's
 * data directory decides whether an update is offered.
 */
package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.http.HttpManager;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.VersionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Requests through HttpRequestTask, HttpManager and the native library to the replacement server. */
public class NativeServerTest extends AppTestBase {

    private JSONObject post(int op) throws Exception {
        ServerConfig.setNetworkType(1);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        HttpRequestTask task = new HttpRequestTask();
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                reply.set(response);
            }
        });
        RequestParams params = new RequestParams();
        params.put("op_type", op);
        params.put("taskid", "test_task");
        task.queuePostWithType(op, params.toString(), "test_task");
        // Idling the main looper runs the posted callback; 500 rounds of 10 ms give the server
        // about five seconds before the assertion below fails with the op number.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no reply to op " + op, reply.get());
        return reply.get();
    }

    @Test
    public void aRequestGetsTheServersComputedAnswer() throws Exception {
        // Op 1070 serves the home banners and notices, so a working server returns a non-empty
        // data array; optype comes back as a string and taskid is echoed.
        JSONObject reply = post(1070);
        assertEquals(0, reply.getInt("result"));
        assertEquals("1070", reply.getString("optype"));
        assertEquals("test_task", reply.getString("taskid"));
        assertTrue(reply.getJSONArray("data").length() > 0);
    }

    @Test
    public void anUnreachableServerShowsTheNetworkFailureMessage() throws Exception {
        toLogin();
        // With the server stopped, the verification-code request fails and the app shows its
        // network failure text.
        stubserver.StubServer.stop();
        host.type("login_shenfenzheng_haoma", USER_ID);
        host.click("login_forget_password_yzm");
        assertTrue(host.screen(), host.screen().contains("网络请求失败"));
    }

    @Test
    public void sm4TextRoundTripsThroughTheNativeCipher() {
        String sealed = HttpManager.getInstance().encrypt("{\"xmlx\":\"gzjj\"}");
        assertNotEquals("{\"xmlx\":\"gzjj\"}", sealed);
        assertEquals("{\"xmlx\":\"gzjj\"}", HttpManager.getInstance().decrypt(sealed));
    }

    @Test
    public void versionCheckOffersAnUpdateOnlyWhenTheServerHasANewerPackage() throws Exception {
        // With no package in the data directory, no update is offered; any file at this path makes
        // the server offer one, and the finally block removes it for later tests.
        assertEquals(Boolean.FALSE, checkVersion());
        File apk = new File(stubserver.StubServer.dataDir, "files/updateApk/lorlario.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        try {
            assertEquals(Boolean.TRUE, checkVersion());
        } finally {
            apk.delete();
        }
    }

    private Boolean checkVersion() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The listener is registered before the check starts so its result is not missed. Null is
        // returned if it never fires.
        VersionManager.getInstance().addListener("test", result::set);
        Thread t = new Thread(() -> VersionManager.getInstance().checkVersion(RuntimeEnvironment.getApplication()));
        t.start();
        t.join(10000);
        for (int i = 0; i < 100 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }
}
