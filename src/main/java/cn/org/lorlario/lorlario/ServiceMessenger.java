/*
 * Binds to the remote service in the package set in RemoteServiceConfig and forwards an auth code
 * to it through a Messenger, or returns the code to the caller as an activity result. The
 * constructor starts the bind only when a package is set. onServiceConnected then fills messenger,
 * and sendMessage drops messages until that has happened. reset clears the shared instance, so the
 * next getInstance builds a new object and binds again.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

public class ServiceMessenger 
{
	private static ServiceMessenger instance;
	
	public static ServiceMessenger getInstance()
	{
		if(instance == null)
		{
			synchronized (ServiceMessenger.class) 
			{
				if(instance == null)
					instance = new ServiceMessenger();
			}
		}
		return instance;
	}
	
	public void reset()
	{
		// Called from RemoteServiceConfig.setRemortPackage, so the next getInstance call
		// constructs a new object that binds to the new package.
		instance = null;
		messenger = null;
	}
	
	private Messenger messenger;
	private ServiceConnection conn = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			messenger = new Messenger(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			messenger = null;
		}
	};
	
	public ServiceMessenger()
	{
		// With no package configured, no bind is made and messenger stays null, so sendMessage
		// does nothing.
		if(!TextUtils.isEmpty(RemoteServiceConfig.getInstance().getRemortPackage()))
		{
			Intent service = new Intent();
	    	service.setAction("com.zhy.aidl.calc");
	    	service.setPackage(RemoteServiceConfig.getInstance().getRemortPackage());
	    	GZJJApp.getAppContext().getApplicationContext().bindService(service, conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * 发消息到主Service
	 * @param what
	 * @param content
	 */
	public void sendMessage(int what, String content)
	{
		try 
	    {
	    	Message msg = Message.obtain(null, what);
	    	Bundle data = new Bundle();
	    	data.putString("auth_code", content);
	    	msg.setData(data);
	    	// Until onServiceConnected has run, or after a disconnect, the message is built but
	    	// not sent.
	    	if(messenger != null)
	    		messenger.send(msg);
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * 设置页面返回结果
	 * @param activity
	 * @param activityName
	 * @param content
	 * @param resultCode
	 */
	public void setResultWithAuth(Activity activity, String activityName, String content, int resultCode)
	{
		Intent intent = new Intent();
		// The result intent names the activity inside the configured remote package and carries
		// the content under the same auth_code key that sendMessage uses.
		intent.setClassName(RemoteServiceConfig.getInstance().getRemortPackage(), activityName);
		intent.putExtra("auth_code", content);
		activity.setResult(resultCode, intent);
	}
}
