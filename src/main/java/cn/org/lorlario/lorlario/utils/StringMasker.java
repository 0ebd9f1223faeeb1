/*
 * Appends an asterisk after every character, so "abc" becomes "a*b*c*" and the length doubles;
 * null input throws NullPointerException.
 */
package cn.org.lorlario.lorlario.utils;

public class StringMasker {

    /**
     * 输入一串字符串，返回该字符串的掩码字符串
     * @param originalString 需要进行掩码操作的原字符串
     * @return 该字符串的掩码字符串
     */
    public static String mask(String originalString){
        char[] cs = originalString.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        for(char c : cs){
            stringBuffer.append(c + "*");
        }
        return stringBuffer.toString();
    }
}
