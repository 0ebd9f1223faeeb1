package cn.lorlario.third.client;

import android.util.Base64;

/**
 * Base64 conversions for binary data (images, licence files) passed as text.
 */
public class Decoder {

	/**
	 * 把二进制数据转换为Base64文本
	 */
	public static class TextDecoder {
		public String decode(byte[] data) {
			return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
		}
	}

	/**
	 * 把Base64文本还原为二进制数据
	 */
	public static class Converter {
		public byte[] decode(String text) throws Exception {
			return Base64.decode(text, Base64.DEFAULT);
		}
	}
}
