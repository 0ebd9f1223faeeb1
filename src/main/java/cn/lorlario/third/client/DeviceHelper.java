/*
 * Gathers device details for the app: a file copy helper, one shared instance built around a
 * single Context, the telephony device id, the phone model, and a UUID that is derived from
 * ANDROID_ID or generated once and then reused from SharedPreferences.
 */
package cn.lorlario.third.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class DeviceHelper {

	/**
	 * Replaces newPath with a byte copy of oldPath, creating missing parent folders first; any
	 * exception, such as oldPath not existing, prints the stack trace and returns false.
	 */
	public boolean copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            File newFile = new File(newPath);
            if (newFile.exists()) newFile.delete();
            File dir = new File(newFile.getParent());
            if (!dir.exists()) dir.mkdirs();
            newFile.createNewFile();
            FileInputStream inStream = new FileInputStream(oldfile); // 读入原文件
            FileOutputStream fs = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes writes of
            // 1024, 1024 and 452 bytes.
            while ( (byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
    }

	private Context context;
	public DeviceHelper(Context context){
		this.context = context;
	}
	
	private static DeviceHelper instance;
	
	/**
	 * Double-checked locking builds the instance once; the Context from the first call is kept,
	 * and later arguments are ignored.
	 */
	public static DeviceHelper getInstance(Context context){
		if (null == instance) {
			synchronized (DeviceHelper.class) {
				if (null == instance) {
					instance = new DeviceHelper(context);
				}
			}
		}
		return instance;
	}
	
	public String getDeviceId(){
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	/**
	 * A UUID for this device, made from ANDROID_ID (random when there is none) and kept in the
	 * "device_uuid" preferences so it stays the same.
	 */
	public UUID getDeviceUuid(){
		SharedPreferences prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
		String id = prefs.getString("device_uuid", null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to the same
			// UUID; a random one is used only when ANDROID_ID is null.
			id = (androidId == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes())).toString();
			prefs.edit().putString("device_uuid", id).apply();
		}
		return UUID.fromString(id);
	}
	
	public String getModel(){
		String model = Build.MODEL;
		return model;
	}
	
}
