package cn.org.lorlario.lorlario.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app running in the background while the video-call account (remote mortgage check)
 * is logged in: started after the call login, stopped after the logout.
 */
public class CallService extends Service {

    public static void startInBackground(Context context) {
        context.startService(new Intent(context, CallService.class));
    }

    public static void stopInBackground(Context context) {
        context.stopService(new Intent(context, CallService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
