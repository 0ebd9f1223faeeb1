/*
 * Application subclass that runs process-wide setup when the app starts. It stores the application
 * context, installs a default TLS socket factory, creates several singletons early, starts JPush,
 * sets a StrictMode VM policy, and deletes a stored liveness license file once. It also keeps a
 * static list of activities: addActivity and removeActivity maintain it, and finishAll calls
 * finish on each entry.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.WebViewBridge;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

import com.sensetime.liveness.silent.SilentLivenessActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 程序应用对象
 * 
 */
public class GZJJApp extends Application
{
    private static Context appContext;
    
    /**
     * Shared by all static methods. Adding the same activity twice keeps two entries, and remove
     * takes out only the first match.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    private static String TAG = "DemoApplication";
    String licenseUrl = "请替换成您的licenseUrl";
    String licenseKey = "请替换成您的licenseKey";
    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();

        // Runs before the rest of start-up, so HttpsURLConnection connections opened after this
        // point get the factory set here.
        setupSsl();
        
        // Called only for its side effect of creating the singleton at start-up.
        UserManager.getInstance();
        
        hideHiddenApiWarning();
        
        WebViewBridge.getInstance();
        //初始化JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            builder.detectFileUriExposure();
        }
        
        // The deletion happens at most once per installation's preferences. The SYS flag is set to
        // true before the delete, so later launches skip this block even if the file exists again
        // or the delete failed.
        File file = new File(SilentLivenessActivity.FILES_PATH+"SenseID_Liveness.lic");
        boolean isThis = (boolean)ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "lience_this_delete", ShareUtils.ETYPE.BOOL);
        if(file.exists() && !isThis)
        {
            ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "lience_this_delete", true);
            file.delete();
        }

    }
    
    /**
     * 通过反射方式隐藏隐藏API弹框提示
     */
    private void hideHiddenApiWarning()
    {
        // Two separate try blocks, so a failure in the first (class or constructor absent on this
        // platform version) does not stop the second. The second sets mHiddenApiWarningShown to
        // true on the current ActivityThread, which marks the hidden-API warning as already shown.
        // Each failure is only printed.
        try 
        {
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");

            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class);

            declaredConstructor.setAccessible(true);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try 
        {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    public static void addActivity(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        
        activities.add(activity);
    }
    
    public static void removeActivity(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        
        activities.remove(activity);
    }
    
    public static void finishAll()
    {
        // Only calls finish and leaves the list unchanged. Entries leave the list only through
        // removeActivity.
        for (Activity activity : activities)
        {
            if (null != activity)
            {
                activity.finish();
            }
        }
    }
    
    /** 
     * 返回Context 
     */
    public static Context getAppContext()
    {
       return GZJJApp.appContext;
    }
    
    public void setupSsl() 
    {
        try 
        {
            // 使用系统默认的证书校验
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make SSLContext use the platform defaults, so
            // certificates are checked by the system trust store.
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}
