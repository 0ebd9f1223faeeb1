/*
 * Stand-in for the device's part (launcher and activity manager) under Robolectric, which only records what an
 * app asks of the system. It starts the launcher activity, creates each activity that the app starts and makes it
 * the screen, returns to the one below on finish() with the result for onActivityResult, shows MainActivity1's
 * current tab as a child activity, creates preview surfaces, runs the main looper and the app's background threads
 * between user actions, and points the app's server addresses at the replacement server in stubs/server. The phone
 * has shared storage with a camera album, a camera (DeviceCamera) and an accelerometer.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class AppHost {

    /** Thrown out of a user action when the app calls System.exit. */
    public static class AppExit extends SecurityException {
        AppExit(int status) {
            super("app ended with System.exit(" + status + ")");
        }
    }

    /** One activity on the back stack. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode = -1;
        Intent intent;
        final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        String shownTab;
    }

    private final List<Screen> stack = new ArrayList<>();
    private final List<String> system = new ArrayList<>();
    /** Intents that an activity embedded in an ActivityGroup started (their results go back to it). */
    private static final List<Intent> fromChild = new ArrayList<>();
    /** The activity and Intent of the last request for a result that the system answers (picker …). */
    private Object[] asked;
    private boolean ended;
    private boolean installed;
    /** The surface callbacks that were told of their surface. */
    private final java.util.Set<android.view.SurfaceHolder.Callback> surfaceTold =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The address of the replacement server (setting lorlario.server, else LORLARIO_SERVER). */
    public static String serverUrl() {
        return stubserver.StubServer.setting("lorlario.server", "LORLARIO_SERVER", "http://127.0.0.1:" + serverPort());
    }

    public static int serverPort() {
        return Integer.parseInt(stubserver.StubServer.setting("lorlario.server.port", "LORLARIO_SERVER_PORT", "18080"));
    }

    /** Starts the replacement server in this process (once) and points every app address at it. */
    public static void startServer() throws Exception {
        stubserver.StubServer.start(serverPort());
        System.setProperty("lorlario.server", serverUrl());
        pointAddresses(serverUrl());
    }

    /** Rewrites the scheme and host of every address static of the app's config classes to the given server. */
    public static void pointAddresses(String server) throws Exception {
        String[] holders = {"cn.org.lorlario.lorlario.manager.UrlConfig$Urls",
                "cn.org.lorlario.lorlario.manager.AppConstants", "cn.org.lorlario.lorlario.manager.constants"};
        for (String name : holders) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : c.getFields()) {
                if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers())
                        || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                String v = (String) f.get(null);
                if (v != null && v.matches("^https?://.*")) {
                    f.set(null, v.replaceFirst("^https?://[^/]+", server));
                }
            }
        }
    }

    /** Installs the app as the device has it: signed, and System.exit ends the app instead of the JVM. */
    private static void install() {
        // Robolectric's native graphics library is loaded on the main thread: loaded first from one of the
        // app's background threads, it aborts the process.
        Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        warm.recycle();
        // The device's shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DCIM + "/Camera")
                .mkdirs();
        // Its camera and accelerometer.
        DeviceCamera.install();
        shadowOf((android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.SENSOR_SERVICE)).addSensor(
                org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        // The device plays sounds: every media source the app opens plays for a short moment.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.pm.PackageInfo pi = shadowOf(pm)
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.Signature[] signatures = {
                new android.content.pm.Signature("lorlario-test-certificate".getBytes())};
        android.content.pm.SigningInfo signing = new android.content.pm.SigningInfo();
        shadowOf(signing).setSignatures(signatures);
        pi.signingInfo = signing;
        pi.signatures = signatures;
        embedding();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new AppExit(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    /**
     * Lets an ActivityGroup embed activities (LocalActivityManager.startActivity) as the device's activity thread
     * does: it needs the system context, and its package manager's answer that no SDK sandbox package is installed.
     */
    private static void embedding() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Field sys = thread.getClass().getDeclaredField("mSystemContext");
            sys.setAccessible(true);
            android.content.Context base = RuntimeEnvironment.getApplication().getBaseContext();
            if (sys.get(thread) != null) {
                return;
            }
            sys.set(thread, base);
            Field pmField = Class.forName("android.app.ApplicationPackageManager").getDeclaredField("mPM");
            pmField.setAccessible(true);
            Object pm = pmField.get(base.getPackageManager());
            Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
            pmField.set(base.getPackageManager(), java.lang.reflect.Proxy.newProxyInstance(ipm.getClassLoader(),
                    new Class<?>[] {ipm}, (proxy, m, args) -> {
                        if (m.getName().equals("getSdkSandboxPackageName")) {
                            return "com.android.sdksandbox";
                        }
                        try {
                            return m.invoke(pm, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }));
            fromChild.clear();
            android.app.Instrumentation inst = (android.app.Instrumentation) thread.getClass()
                    .getMethod("getInstrumentation").invoke(thread);
            inst.addMonitor(new android.app.Instrumentation.ActivityMonitor() {
                @Override
                public android.app.Instrumentation.ActivityResult onStartActivity(Intent intent) {
                    for (StackTraceElement e : new Throwable().getStackTrace()) {
                        if (e.getMethodName().equals("startActivityFromChild")) {
                            fromChild.add(intent);
                            break;
                        }
                    }
                    return null;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that started an intent: the group's embedded activity when it came from there. */
    private static Activity starter(Activity focused, Intent intent) {
        for (Intent i : fromChild) {
            if (i == intent || i.filterEquals(intent)) {
                fromChild.remove(i);
                Activity child = focused instanceof android.app.ActivityGroup
                        ? ((android.app.ActivityGroup) focused).getLocalActivityManager().getCurrentActivity() : null;
                return child != null ? child : focused;
            }
        }
        return focused;
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public Activity launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (main == null) {
            main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), "cn.org.lorlario.lorlario.FalshUI");
        }
        return start(main);
    }

    /** Starts one activity by an explicit Intent, as the system does for another app or a shortcut. */
    public Activity start(Intent intent) throws Exception {
        if (!installed) {
            install();
            installed = true;
        }
        push(intent, null, -1);
        settle();
        return top();
    }

    /**
     * The user leaves the app and taps its icon again, in the same process: every activity ends, and the launcher
     * activity starts again.
     */
    public Activity relaunch() throws Exception {
        act(() -> {
            while (!stack.isEmpty()) {
                Screen s = stack.get(stack.size() - 1);
                s.caller = null;
                s.controller.get().finish();
                finish(stack.size() - 1, false);
            }
        });
        ended = false;
        return launch();
    }

    /**
     * Starts a screen by an explicit Intent, as the system does for `am start -n`: the class relative to the app's
     * package, then extras as --es KEY VALUE, --ei KEY N, --ez KEY true|false.
     */
    public Activity open(String args) throws Exception {
        String[] p = args.trim().split("\\s+");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent().setClassName(pkg, pkg + "." + p[0]);
        if (activityClass(intent) == null || (p.length - 1) % 3 != 0) {
            throw new IllegalArgumentException("no activity " + p[0] + ", or an extra without its value");
        }
        for (int i = 1; i < p.length; i += 3) {
            switch (p[i]) {
                case "--es": intent.putExtra(p[i + 1], p[i + 2]); break;
                case "--ei": intent.putExtra(p[i + 1], Integer.parseInt(p[i + 2])); break;
                case "--ez": intent.putExtra(p[i + 1], Boolean.parseBoolean(p[i + 2])); break;
                default: throw new IllegalArgumentException("unknown option " + p[i]);
            }
        }
        return start(intent);
    }

    public boolean ended() {
        return ended || stack.isEmpty();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The activity that has the focus: the top one, or the current tab's activity inside it. */
    public Activity focused() {
        if (stack.isEmpty()) {
            return null;
        }
        Screen s = stack.get(stack.size() - 1);
        if (s.shownTab != null && s.tabs.get(s.shownTab) != null) {
            return s.tabs.get(s.shownTab).get();
        }
        return s.controller.get();
    }

    /** What the system was asked for that it doesn't host here (dial, browser, home …), oldest first. */
    public List<String> systemRequests() {
        return system;
    }

    private void push(Intent intent, Activity caller, int requestCode) throws Exception {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            system.add(describe(intent));
            if (caller != null && requestCode >= 0) {
                asked = new Object[] {caller, intent};
            }
            return;
        }
        if (!stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            for (ActivityController<? extends Activity> t : below.tabs.values()) {
                if (!t.get().isFinishing()) {
                    t.pause().stop();
                }
            }
            below.controller.pause().stop();
        }
        Screen s = new Screen();
        s.caller = caller;
        s.requestCode = requestCode;
        s.intent = intent;
        s.controller = Robolectric.buildActivity(cls, intent);
        stack.add(s);
        s.controller.setup();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            android.content.pm.ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null
                    || !ri.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return null;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        try {
            Class<?> c = Class.forName(cn.getClassName());
            return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent i) {
        StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) {
            b.append(' ').append(i.getData());
        }
        if (i.getComponent() != null) {
            b.append(' ').append(i.getComponent().getClassName());
        }
        return b.toString();
    }

    /** Runs the main looper and waits for the app's background work until nothing more happens. */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            boolean changed = step();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (changed || !main.isIdle() || DeviceCamera.busy() || backgroundBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** An AsyncTask of the app still at work, such as a crop or a picture being saved. */
    private static boolean backgroundBusy() {
        return ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    /** Lets the given time pass on the app's clock (timers, delayed posts), then settles. */
    public void waitFor(long millis) throws Exception {
        long step = 100;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            step();
            Thread.sleep(5);
        }
        settle();
    }

    /** One round of the system's work; true when something changed. */
    private boolean step() throws Exception {
        boolean changed = false;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        } catch (AppExit e) {
            ended = true;
            throw e;
        }
        ShadowActivity any = stack.isEmpty() ? null : shadowOf(stack.get(0).controller.get());
        while (any != null) {
            ShadowActivity.IntentForResult next = any.getNextStartedActivityForResult();
            if (next == null) {
                break;
            }
            any.getNextStartedActivity();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                grant(focused(), next.intent, next.requestCode);
            } else {
                push(next.intent, starter(focused(), next.intent), next.requestCode);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            for (ActivityController<? extends Activity> t : s.tabs.values()) {
                if (t.get().isFinishing() && !a.isFinishing()) {
                    a.finishFromChild(t.get()); // a tab's activity that finishes ends its tab activity
                }
            }
            if (a.isFinishing() && !a.isDestroyed()) {
                finish(i, true);
                changed = true;
            }
        }
        if (!stack.isEmpty()) {
            changed |= syncTab(stack.get(stack.size() - 1));
            changed |= frame(stack.get(stack.size() - 1).controller.get().getWindow().getDecorView());
        }
        return changed;
    }

    /**
     * One drawn frame: its scrolling part (pagers and scrollers run their animations from it), and the surface of
     * each preview on the screen, created once as the device does when it shows a SurfaceView; true when one was.
     */
    private boolean frame(View v) {
        v.computeScroll();
        boolean created = false;
        if (v instanceof android.view.SurfaceView && v.isShown()) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) v).getHolder();
            for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(
                    ((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                if (surfaceTold.add(cb)) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, android.graphics.PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
                    created = true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            created |= frame(((ViewGroup) v).getChildAt(i));
        }
        return created;
    }

    /** The system's permission dialog, answered "allow" as the user does. */
    private void grant(Activity requester, Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) {
            names = new String[0];
        }
        int[] results = new int[names.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        system.add("permissions allowed: " + String.join(", ", names));
        // the answered request is over, as the system's dispatch marks it, so the screen may ask again
        org.robolectric.util.ReflectionHelpers.setField(requester, "mHasCurrentPermissionsRequest", false);
        requester.onRequestPermissionsResult(requestCode, names, results);
    }

    /** Ends the activity at index; with back, the one below comes back, as after the back key. */
    private void finish(int index, boolean back) {
        Screen s = stack.remove(index);
        Activity a = s.controller.get();
        boolean wasTop = index == stack.size();
        for (ActivityController<? extends Activity> t : s.tabs.values()) {
            t.pause().stop().destroy();
        }
        if (wasTop) {
            s.controller.pause().stop();
        }
        s.controller.destroy();
        if (s.caller != null && s.requestCode >= 0) {
            ShadowActivity sa = shadowOf(a);
            shadowOf(s.caller).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
        }
        if (back && wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            below.controller.restart().start().resume();
            if (below.shownTab != null && below.tabs.get(below.shownTab) != null) {
                below.tabs.get(below.shownTab).restart().start().resume();
            }
        }
    }

    /** Creates the current tab's activity with the tab activity as its parent and shows it in the tab. */
    private boolean syncTab(Screen s) {
        if (!(s.controller.get() instanceof TabActivity)) {
            return false;
        }
        TabActivity tabActivity = (TabActivity) s.controller.get();
        TabHost tabHost = tabActivity.getTabHost();
        ShadowTabHost sth = shadowOf(tabHost);
        TabHost.TabSpec spec = sth.getCurrentTabSpec();
        if (spec == null) {
            return false;
        }
        String tag = tabHost.getCurrentTabTag();
        if (tag.equals(s.shownTab)) {
            return false;
        }
        if (s.shownTab != null && s.tabs.get(s.shownTab) != null) {
            s.tabs.get(s.shownTab).pause();
        }
        ActivityController<? extends Activity> child = s.tabs.get(tag);
        Intent intent = shadowOf(spec).getContentAsIntent();
        if (child == null) {
            Class<? extends Activity> cls = intent == null ? null : activityClass(intent);
            if (cls == null) {
                return false;
            }
            child = Robolectric.buildActivity(cls, intent);
            shadowOf(child.get()).setParent(tabActivity);
            s.tabs.put(tag, child);
            child.create().start().postCreate(null).resume();
        } else {
            child.resume();
        }
        ViewGroup content = tabActivity.findViewById(android.R.id.tabcontent);
        View decor = child.get().getWindow().getDecorView();
        content.removeAllViews();
        if (decor.getParent() != null) {
            ((ViewGroup) decor.getParent()).removeView(decor);
        }
        content.addView(decor, new ViewGroup.LayoutParams(-1, -1));
        s.shownTab = tag;
        return true;
    }

    // ---- user actions ----

    /** The newest dialog on the screen: a stopped activity's dialogs are hidden with it. */
    private Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (!(c instanceof Activity) || c == top() || ((Activity) c).getParent() == top()
                    || top() instanceof android.app.ActivityGroup // an activity that the top one embeds
                    && ((android.app.ActivityGroup) top()).getLocalActivityManager().getCurrentActivity() == c)) {
                return d;
            }
        }
        return null;
    }

    private View root() {
        View popup = popup();
        if (popup != null) {
            return popup;
        }
        Dialog d = openDialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** The view of the topmost open PopupWindow (a menu the app shows over the screen), or null. */
    private static View popup() {
        try {
            Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field f = wmg.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            List<?> views = (List<?>) f.get(wmg);
            for (int i = views.size() - 1; i >= 0; i--) {
                View v = (View) views.get(i);
                if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isShown()) {
                    return v;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** TARGET#N: the N-th view with that id or text. */
    private static final java.util.regex.Pattern NTH = java.util.regex.Pattern.compile("(.+)#(\\d+)");

    /**
     * Finds a view by its id name or, failing that, by its text, in the open dialog or else on the screen;
     * TARGET#N is the N-th such view on the screen.
     */
    public View find(String target) {
        View r = root();
        if (r == null) {
            return null;
        }
        int n = 1;
        java.util.regex.Matcher m = NTH.matcher(target);
        if (m.matches()) {
            target = m.group(1);
            n = Integer.parseInt(m.group(2));
        }
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(target, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id == 0 ? null : find(r, id, null, new int[] {n});
        return v != null ? v : find(r, 0, target, new int[] {n});
    }

    /** Whether a view is on the screen: shown, and not clipped away as a pager's other pages are. */
    static boolean onScreen(View v) {
        if (!v.isShown() || v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return v.isShown();
        }
        // Below the fold of a scrolling view: the user scrolls to it.
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof android.widget.ScrollView || p instanceof android.widget.AbsListView) {
                return ((View) p).getGlobalVisibleRect(new android.graphics.Rect());
            }
        }
        return false;
    }

    /** The left[0]-th view on the screen by id or by text (left counts down the matches). */
    private static View find(View v, int id, String text, int[] left) {
        if (!onScreen(v)) {
            return null;
        }
        if ((id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                && --left[0] == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id, text, left);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View require(String target) {
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("no view '" + target + "' on the screen");
        }
        return v;
    }

    public void click(String target) throws Exception {
        View v = require(target);
        View clickable = v;
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        if (!clickable.hasOnClickListeners() && clickable.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) clickable.getParent(); // a tap on a list's row
            tapRow(list, list.getPositionForView(clickable));
            return;
        }
        if (!clickable.hasOnClickListeners()) {
            clickable = v;
        }
        if (!clickable.isEnabled()) {
            throw new IllegalArgumentException("'" + target + "' is disabled");
        }
        act(clickable::performClick);
    }

    /** Holds a finger on a view by id name or text for a long press, then lifts it, as the device delivers it. */
    public void press(String target) throws Exception {
        View v = require(target);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        act(() -> v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0)));
        waitFor(android.view.ViewConfiguration.getLongPressTimeout() + 200);
        long up = android.os.SystemClock.uptimeMillis();
        act(() -> v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x, y, 0)));
    }

    /** Taps row n (0 = the first row the list shows, header rows included) of a list by id name. */
    public void item(String listId, int n) throws Exception {
        AdapterView<?> list = first(require(listId), AdapterView.class);
        if (list == null) {
            throw new IllegalArgumentException("no list in '" + listId + "'");
        }
        tapRow(list, n);
    }

    private void tapRow(AdapterView<?> list, int n) throws Exception {
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        act(() -> { // a finger's tap at the row's centre, as the device delivers it
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
            }
        });
    }

    /** Swipes a pager by id name to its next page ("left") or the one before ("right"). */
    public void swipe(String target, boolean toNext) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) require(target);
        act(() -> pager.setCurrentItem(pager.getCurrentItem() + (toNext ? 1 : -1), false));
    }

    /** Draws a pattern over a 3x3 grid spanning the width of a view by id name (cells 1-9, row by row). */
    public void draw(String target, String cells) throws Exception {
        View v = require(target);
        float cell = v.getWidth() / 3f;
        long t = android.os.SystemClock.uptimeMillis();
        List<android.view.MotionEvent> events = new ArrayList<>();
        for (int i = 0; i < cells.length(); i++) {
            int n = cells.charAt(i) - '1';
            float x = (n % 3 + 0.5f) * cell, y = (n / 3 + 0.5f) * cell;
            events.add(android.view.MotionEvent.obtain(t, t + i * 50, i == 0
                    ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length() - 1) {
                events.add(android.view.MotionEvent.obtain(t, t + i * 50 + 10,
                        android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        act(() -> {
            for (android.view.MotionEvent e : events) {
                v.dispatchTouchEvent(e);
            }
        });
    }

    /** The first view of a type on the screen in a view's tree (the view itself included), or null. */
    private static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v) && onScreen(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && onScreen(v) && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Turns the wheels of the open date picker to YYYY-MM-DD. */
    public void date(String ymd) throws Exception {
        android.widget.DatePicker picker = first(root(), android.widget.DatePicker.class);
        String[] d = ymd.split("-");
        if (picker == null || d.length != 3) {
            throw new IllegalArgumentException("no date picker is open, or not YYYY-MM-DD: " + ymd);
        }
        act(() -> picker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2])));
    }

    /** Turns the wheels of the open time picker to HH:MM. */
    public void time(String hm) throws Exception {
        android.widget.TimePicker picker = first(root(), android.widget.TimePicker.class);
        String[] t = hm.split(":");
        if (picker == null || t.length != 2) {
            throw new IllegalArgumentException("no time picker is open, or not HH:MM: " + hm);
        }
        act(() -> {
            picker.setHour(Integer.parseInt(t[0]));
            picker.setMinute(Integer.parseInt(t[1]));
        });
    }

    /** Points the device's camera at a picture: the shutter takes it, the preview shows it. */
    public void camera(File picture) throws Exception {
        if (!picture.isFile()) {
            throw new IllegalArgumentException("no picture " + picture);
        }
        act(() -> DeviceCamera.see(picture));
    }

    /** Shakes the phone: the accelerometer reports two samples 80 ms apart, far from each other. */
    public void shake() throws Exception {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[] {0, 40}) {
            Thread.sleep(80);
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, 9.81f, 0}).build());
        }
        settle();
    }

    public void type(String target, String text) throws Exception {
        View v = require(target);
        act(() -> ((EditText) v).setText(text));
    }

    /** Chooses a button of the open dialog by its text. */
    public void dialog(String text) throws Exception {
        Dialog d = openDialog();
        if (d instanceof AlertDialog) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
                    AlertDialog.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) d).getButton(which);
                if (b != null && text.contentEquals(b.getText())) {
                    act(b::performClick);
                    return;
                }
            }
        }
        click(text);
    }

    /** The system's image picker hands the picked file back to the app's last request for a result. */
    public void pickImage(File image) throws Exception {
        if (asked == null) {
            throw new IllegalArgumentException("no picker is open");
        }
        Activity caller = (Activity) asked[0];
        Intent request = (Intent) asked[1];
        asked = null;
        act(() -> shadowOf(caller).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(image))));
    }

    public void back() throws Exception {
        Dialog d = openDialog();
        if (d != null) {
            act(d::onBackPressed);
        } else {
            Activity f = focused();
            act(() -> {
                // Down then up through the window, as a device delivers the key: an activity that takes
                // neither leaves the key to the tab activity around it.
                if (!backKey(f) && f != top()) {
                    backKey(top());
                }
            });
        }
    }

    private static boolean backKey(Activity a) {
        boolean handled = a.dispatchKeyEvent(
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        return a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_BACK)) || handled;
    }

    private void act(Runnable r) throws Exception {
        try {
            r.run();
            settle();
        } catch (AppExit e) {
            ended = true;
            stack.clear();
        }
    }

    // ---- output ----

    /** The screen as text: the activity, its visible texts with id names, an open dialog or menu, the last toast. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        if (ended()) {
            return b.append("[app ended]\n").toString();
        }
        Activity f = focused();
        b.append("[screen] ").append(top().getClass().getSimpleName());
        if (f != top()) {
            b.append(" / tab ").append(f.getClass().getSimpleName());
        }
        b.append('\n');
        texts(top().getWindow().getDecorView(), b, "  ");
        Dialog d = openDialog();
        if (d != null) {
            b.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), b, "  ");
        }
        View popup = popup();
        if (popup != null) {
            b.append("[popup]\n");
            texts(popup, b, "  ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            b.append("[toast] ").append(toast).append('\n');
        }
        web(top().getWindow().getDecorView(), b);
        for (String s : system) {
            b.append("[system] ").append(s).append('\n');
        }
        system.clear();
        return b.toString();
    }

    private static void texts(View v, StringBuilder b, String indent) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String name = idName(v);
            if ((t != null && t.length() > 0) || v instanceof EditText) {
                b.append(indent).append(name == null ? "" : name + ": ")
                        .append(v instanceof EditText ? "[" + t + "]" : t)
                        .append(v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()
                                ? " (checked)" : "").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), b, indent);
            }
        }
    }

    /** The page that each web view on the screen loaded (Robolectric renders none). */
    private static void web(View v, StringBuilder b) {
        if (v instanceof android.webkit.WebView && v.isShown()) { // Robolectric lays it out at 0x0
            String page = ((DeviceWebView) org.robolectric.shadow.api.Shadow.extract(v)).page();
            if (page != null) {
                b.append("[web] ").append(page).append('\n');
            }
        }
        for (int i = 0; v instanceof ViewGroup && onScreen(v) && i < ((ViewGroup) v).getChildCount(); i++) {
            web(((ViewGroup) v).getChildAt(i), b);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws the screen (and an open dialog over it) into a PNG file. */
    public void shot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = openDialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs one action line: open CLASS [--es|--ei|--ez KEY VALUE]..., relaunch, click X, item LIST N, type ID TEXT,
     * swipe PAGER [left|right], draw ID CELLS, camera FILE, shake, date YYYY-MM-DD, time HH:MM, pick FILE,
     * dialog TEXT, back, wait [MS], show, shot FILE (X and ID may end in #N: the N-th such view).
     */
    public String run(String line) throws Exception {
        String[] p = line.trim().split("\\s+", 3);
        String arg = line.trim().contains(" ") ? line.trim().substring(p[0].length()).trim() : "";
        switch (p[0]) {
            case "open": open(arg); break;
            case "relaunch": relaunch(); break;
            case "camera": camera(new File(arg)); break;
            case "shake": shake(); break;
            case "date": date(arg); break;
            case "time": time(arg); break;
            case "click": click(arg); break;
            case "press": press(arg); break;
            case "item": item(p[1], Integer.parseInt(p[2])); break;
            case "type": type(p[1], p.length > 2 ? p[2] : ""); break;
            case "swipe": swipe(p[1], p.length < 3 || !p[2].equals("right")); break;
            case "draw": draw(p[1], p[2]); break;
            case "pick": pickImage(new File(arg)); break;
            case "dialog": dialog(arg); break;
            case "back": back(); break;
            case "wait": waitFor(arg.isEmpty() ? 1000 : Long.parseLong(arg)); break;
            case "show": break;
            case "shot": shot(new File(arg)); return "[shot] " + arg + "\n";
            default: throw new IllegalArgumentException("unknown action: " + line);
        }
        return screen();
    }
}
