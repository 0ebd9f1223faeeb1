/*
 * Exposes camera, gallery, image, file, zip and device calls to JavaScript in a WebView, and each
 * call acts on a JARUseUI activity. Most methods do their work on a new thread and answer by
 * calling back into the page through the activity, usually with callJsFunctionWithArgs and an
 * array holding a status string such as "sucess" or "failed" followed by the caller's callbackId.
 * The capture methods instead store their parameters on the activity with setInfo and launch
 * another screen with request code 997, 998 or 999, so the result comes back to the activity.
 */
package cn.lorlario.third.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.File;

import org.json.JSONObject;

import cn.org.lorlario.lorlario.CaptureActivity;

public class WebBridge {
	/**
	 * Target of every callback and launch; it is set once in the constructor.
	 */
	private JARUseUI activity;
	
	public WebBridge(JARUseUI activity) {
		this.activity = activity;
	}
	
	/**
	 * Stores ysdz, mc and the extras on the activity, then starts FinalCameraUi with output path
	 * ysdz/mc and request code 997; kszx is parsed as an int, and mcz counts as true only when it
	 * parses to 1.
	 */
	@JavascriptInterface
	public void cameraDevice(final String ysdz,final String mc,final String extra1,final String extra2,final String kszx,final String mcz){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File dir = new File(ysdz);
				if (!dir.exists()) dir.delete();
				
				activity.setInfo(ysdz, mc, extra1, extra2);
				FinalCameraUi.start(activity,ysdz + "/" + mc,997,Integer.valueOf(kszx),Integer.valueOf(mcz) == 1);
				
			}
		}).start();
		
	}
	
	
	@JavascriptInterface
	public void camera(final String ysdz,final String mc,final String extra1,final String extra2){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File dir = new File(ysdz);
				if (!dir.exists()) dir.delete();
				
				activity.setInfo(ysdz, mc, extra1, extra2);
				// The camera app writes the full image to the EXTRA_OUTPUT Uri, which points at
				// ysdz/mc; the result comes back with request code 998.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				File filePic = new File(ysdz + "/" + mc);
				Uri cameraUri = null;
				if (Build.VERSION.SDK_INT >= 24) { // 版本号在N版（24）及以上
		                //调用FileProvider获取uri，由于N对权限做了更严格的管理，
		                //因此不能再像过去一样采用 Uri.fromFile的方式来获取Uri
		                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", filePic);
		                //这一步一定要加上否则应用将无法启动照相机
		                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        } else {
		            	cameraUri = Uri.fromFile(filePic);
		        }
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				activity.startActivityForResult(intent, 998);
			}
		}).start();
	}
	
	@JavascriptInterface
	public void pick(final String ysdz,final String mc,final String extra1,final String extra2){
		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.setInfo(ysdz, mc, extra1, extra2);
		    	// ACTION_PICK over external images lets the user choose a photo; request code 999
		    	// separates this result from the two camera ones.
		    	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			    activity.startActivityForResult(intent, 999);
			}
		}).start();
	}
	
	/**
	 * Crops the image at ysdz to the ratio given by bl and writes it to mc. An empty bl or ysdz,
	 * or a missing source file, reports failed; an existing file at mc is deleted before the
	 * source check, so a call that reports failed can still remove it.
	 */
	@JavascriptInterface
	public void cropImage(final String ysdz,final String mc,final String callFunctionName,final String bl,final String callbackId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(bl)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				if (TextUtils.isEmpty(ysdz)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				File f = new File(mc);
				if (f.exists()) {
					f.delete();
				}
				File file = new File(ysdz);
				// 1.如果文件不存在，提示错误
				if (!file.exists()) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				// 2.加载图片到内存中
				Bitmap cropToAspect = BitmapUtil.cropToAspect(ysdz,Integer.valueOf(bl));
				// 3.转换图片并保存
				boolean saveBitmap = BitmapUtil.saveBitmap(cropToAspect, mc);
				// 成功、失败,分别回应
				activity.callJsFunctionWithArgs(callFunctionName, new String[]{saveBitmap ? "sucess" : "failed",callbackId});
			}
		}).start();
	}
	
	/**
	 * Calls compressFile with the source path ysdz, then loads ysdz again and saves that bitmap to
	 * mc; here the output file is cleared only after the source is known to exist.
	 */
	@JavascriptInterface
	public void compressImageMax(final String ysdz,final String mc,final String callFunctionName,final String korb,final String callbackId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(korb)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				if (TextUtils.isEmpty(ysdz)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				File sourceFile = new File(ysdz);
				// 1.如果文件不存在，提示错误
				if (!sourceFile.exists()) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				File file = new File(mc);
				if (file.exists()) {
					file.delete();
				}
				BitmapUtil.compressFile(ysdz, Integer.valueOf(korb));
				Bitmap compressBitmap = BitmapUtil.loadBitmap(ysdz);
				// 3.转换图片并保存
				boolean saveBitmap = BitmapUtil.saveBitmap(compressBitmap, mc);
				// 成功、失败,分别回应
				activity.callJsFunctionWithArgs(callFunctionName, new String[]{saveBitmap ? "sucess" : "failed",callbackId});
			}
		}).start();
	}
	
	/**
	 * Does not delete mc first, so an existing file there is handled by saveBitmap.
	 */
	@JavascriptInterface
	public void compressImg(final String ysdz,final String mc,final String korb,final String callFunctionName,final String callbackId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(korb)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				if (TextUtils.isEmpty(ysdz)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				File file = new File(ysdz);
				// 1.如果文件不存在，提示错误
				if (!file.exists()) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				Bitmap uncompressBitmap = BitmapUtil.compressToBitmap(ysdz,Integer.valueOf(korb));
				boolean saveBitmap = BitmapUtil.saveBitmap(uncompressBitmap, mc);
				activity.callJsFunctionWithArgs(callFunctionName, new String[]{saveBitmap ? "sucess" : "failed",callbackId});
			}
		}).start();
	}
	
	@JavascriptInterface
	public void getBase64ByImg(final String ysdz,final String callFunctionName,final String callbackId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(ysdz)) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				File file = new File(ysdz);
				// 1.如果文件不存在，提示错误
				if (!file.exists()) {
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
					return;
				}
				// On success the first callback argument is the text returned by decodeFile rather
				// than a status word.
				String decodeFile = FileDecodeUtil.decodeFile(ysdz);
				activity.callJsFunctionWithArgs(callFunctionName, new String[]{decodeFile,callbackId});
			}
		}).start();
	}
	
	@JavascriptInterface
	public void getImgByBase64(final String base64,final String ysdz,final String callFunctionName,final String callbackId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// No arguments are checked here; the status depends only on the boolean from
				// decodeToFile.
				boolean decodeToFile = FileDecodeUtil.decodeToFile(base64, ysdz);
				activity.callJsFunctionWithArgs(callFunctionName, new String[]{decodeToFile ? "sucess" : "failed",callbackId});
			}
		}).start();
	}
	
	@JavascriptInterface
	public void compressZip(final String ysdz,final String callFunctionName,final String callbackId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(ysdz);
				// Only a directory is zipped: its direct listFiles entries go into a sibling
				// archive named ysdz plus ".zip", so /a/pics becomes /a/pics.zip.
				if (file.exists() && file.isDirectory()) {
					try {
						ZipUtil.zipFiles(file.listFiles(), ysdz + ".zip");
					} catch (Exception e) {
						e.printStackTrace();
					}
					File zipFile = new File(ysdz + ".zip");
					// The status comes from the archive length, not from whether zipFiles threw:
					// File.length is 0 for an absent file, so an archive that was never written
					// reports failed.
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{zipFile.length() > 0 ? "sucess" : "failed",callbackId});
				}else{
					activity.callJsFunctionWithArgs(callFunctionName, new String[]{"failed",callbackId});
				}
				
			}
		}).start();
	}

	@JavascriptInterface
	public void errorPrompt(String mc,String content){//错误提示
	}
	
	@JavascriptInterface
	public void okPrompt(String mc,String content){//成功提示
	}
	
	@JavascriptInterface
	public void surePrompt(String mc,String content,String yaka,String orang){//确定提示
	}
	
	@JavascriptInterface
	public void exit(String path){//退出应用
	}
	
	@JavascriptInterface
	public void previewKouYa(String path,String zt,String eheight){
	}
	
	@JavascriptInterface
	public void getPosition(final String callbackId){ //获取位置
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty or null value from getPageUrl reports failed; otherwise the value
				// itself is sent through callJsFunction, which takes callbackId as the function to
				// call.
				String lbpoint = activity.getPageUrl();
				activity.callJsFunction(callbackId, TextUtils.isEmpty(lbpoint) ? "failed" : lbpoint);
			}
		}).start();
	}
	
	@JavascriptInterface
	public void barcodeScan(String cameraxz,String ysdz,String mc){//二维码扫描
		// Runs on the calling thread, unlike most methods here; cameraxz is stored as given and
		// also parsed to an int for CaptureActivity.start.
		activity.setExtraInfo(ysdz, cameraxz, mc);
		CaptureActivity.start(activity, true, Integer.valueOf(cameraxz), "请将您的驾驶证或者行驶证的条码放在扫描区域，请选择扫描证件类型。");
	}
	
	@JavascriptInterface
	public void getPhoneInfo(final String callbackId){//获取手机信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				
				// Keys are added in order inside one try, so an exception partway through, such as
				// a null WifiManager, still sends the keys added before it.
				try {
					obj.put("imei", DeviceHelper.getInstance(activity).getDeviceId());
					
					WifiManager wifi = (WifiManager) activity
                            .getSystemService(Context.WIFI_SERVICE);
                    // 取得WifiInfo对象
                    WifiInfo info = wifi.getConnectionInfo();

					obj.put("mac_address", info.getMacAddress());
					obj.put("phone_name", DeviceHelper.getInstance(activity).getModel());
					obj.put("os_name", "android");
					obj.put("version_num", "1.0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.callJsFunction(callbackId, TextUtils.isDigitsOnly(obj.toString()) ? "failed" : obj.toString());
			}
		}).start();
	}
	
	@JavascriptInterface
	public void turnAndroidWebView(String url){
	}
	
	@JavascriptInterface
	public void dial(final String phone){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //如果是服务里调用，必须加入new task标识
        activity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void deleteDirectory(final String dirPath,final String callFunction) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Answers through callFunction with a one-element array and no callbackId; success
				// means dirPath no longer exists at the end.
				File dir = new File(dirPath);
		        if(!dir.exists()){
		        	activity.callJsFunctionWithArgs(callFunction, new String[]{"failed"});
		            return;
		        }
		        if(dir.isDirectory()){
		            File[] files = dir.listFiles();
		            // Empties the folder first because File.delete fails on a non-empty directory.
		            // For a dir holding sub/x.txt and y.txt, deleteRecursive removes x.txt and
		            // then sub, the later delete of sub just returns false, y.txt is removed next,
		            // and the final delete removes dir.
		            if(files.length>0) {
		                for(int i=0;i<files.length;i++){
		                    if(files[i].isDirectory()){
		                        deleteRecursive(files[i]);
		                    }
		                    files[i].delete();
		                }
		            }else {
		                dir.delete();
		            }
		        }else{
		            dir.delete();
		        }
		        dir.delete();
		        activity.callJsFunctionWithArgs(callFunction, new String[]{dir.exists() ? "failed" : "sucess"});
			}
		}).start();
    }

	/**
	 * Works depth-first, removing children before their parent; listFiles returns null for a plain
	 * file, which is then deleted directly.
	 */
	private static void deleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		f.delete();
	}

	@JavascriptInterface
	public void createDiretory(final String ysdz,final String callFunction) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(ysdz);
		        // mkdirs also creates missing parents; a path that already exists reports sucess,
		        // even when it is a plain file.
		        if(!dir.exists()) {
		        	boolean success = dir.mkdirs();
		        	activity.callJsFunctionWithArgs(callFunction, new String[]{success ? "sucess" : "failed"});
		        	return;
		        }
		        activity.callJsFunctionWithArgs(callFunction, new String[]{"sucess"});
			}
		}).start();
    }
	
}
