/*
 * Runs a bound service whose Messenger lets another app ask this one to open the authorization
 * login screen. A message is acted on only when it carries a package name that belongs to the
 * sender's uid. That package is then stored in RemoteServiceConfig. For message code 9999,
 * GZJJShouQuanLoginUI is started with the message's auth_info string.
 */
package cn.org.lorlario.lorlario;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.Arrays;

import cn.org.lorlario.lorlario.utils.GZJJLog;

public class ServerService extends Service {
	
	private Messenger messenger = new Messenger(new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String packageString = b.getString("package_name");
			// The package list is looked up from msg.sendingUid, so a caller cannot name another
			// app's package; null means the uid maps to no package and the message is dropped.
			String[] callerPackages = getPackageManager().getPackagesForUid(msg.sendingUid);
			if(TextUtils.isEmpty(packageString) || callerPackages == null
					|| !Arrays.asList(callerPackages).contains(packageString)){
				return;
			}
			else{
				// Stored before the switch, so any message that passes the package check updates
				// the remembered caller, not just code 9999.
				RemoteServiceConfig.getInstance().setRemortPackage(packageString);
				ServiceMessenger.getInstance();
				switch (msg.what) {
				// 打开授权登录界面
				case 9999:
					try {
						{
							Intent intentShouQuan = new Intent(GZJJApp.getAppContext(), GZJJShouQuanLoginUI.class);
							// The activity is started from the application context rather than an
							// Activity, which requires a new task.
							intentShouQuan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentShouQuan.putExtra("auth_info", b.getString("auth_info"));
							GZJJApp.getAppContext().startActivity(intentShouQuan);
							GZJJLog.log(GZJJLog.LOGINFO.E, "message", "主动接收客户端的发送信息：" + b.getString("auth_info"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

}
