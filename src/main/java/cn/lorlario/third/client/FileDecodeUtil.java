/*
 * Reads a file's bytes and hands them to Decoder.TextDecoder for text, or hands a string to
 * Decoder.Converter and writes the bytes it returns to a target file. decodeFile prints a read
 * failure and still passes the array on, which is then null. decodeToFile reports its outcome as a
 * boolean.
 */
package cn.lorlario.third.client;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDecodeUtil {
	
	/**
	 * 解析文件中的二进制数据
	 * 
	 * @param paramFile
	 *            二进制数据所在的文件
	 * @return 解析后的文件内容
	 */
	public static String decodeFile(String paramFile) {
		byte[] arrayOfByte = null;
		try {
			/** 读取二进制数据 */
			InputStream localInputStream = new FileInputStream(paramFile);
			// The array is sized by available(), which for a local file is the bytes remaining,
			// and filled by one read call.
			arrayOfByte = new byte[localInputStream.available()];
			localInputStream.read(arrayOfByte);
			localInputStream.close();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		/** 执行二进制解析 */
		Decoder.TextDecoder localTextDecoder = new Decoder.TextDecoder();
		String str = localTextDecoder.decode(arrayOfByte);
		return str;
	}

	/**
	 * 把文件中的二进制数据解析后写入另一个文件
	 * 
	 * @param paramString1
	 *            二进制数据所在的文件
	 * @param paramString2
	 *            要生成的文件
	 * @return 是否生成成功
	 */
	public static boolean decodeToFile(String paramString1,
			String paramString2) {
		boolean flag = false;
		// The source only has to be non-null while the target path must be non-empty; otherwise
		// false is returned with no work done.
		if ((paramString1 != null) && (!TextUtils.isEmpty(paramString2))) {
			Decoder.Converter localConverter = new Decoder.Converter();

			try {
				byte[] arrayOfByte = localConverter.decode(paramString1);
				for (int i = 0; i < arrayOfByte.length; i++) {
					if (arrayOfByte[i] < 0) {
						arrayOfByte[i] = (byte) (arrayOfByte[i] + 256);
					}
				}
				File localFile = new File(paramString2);
				// An existing target is overwritten from the start, since FileOutputStream
				// truncates it.
				if (!localFile.exists()) {
					localFile.createNewFile();
				}
				FileOutputStream localFileOutputStream = new FileOutputStream(
						localFile);
				localFileOutputStream.write(arrayOfByte);
				localFileOutputStream.flush();
				localFileOutputStream.close();
				flag = true;
			} catch (Exception localException) {
				// Any exception is logged and leaves the result false, and a partly written target
				// may remain.
				Log.e("zj",
						"this erroe is " + localException.getMessage());
				localException.printStackTrace();
			}
		}
		return flag;
	}
}
