/*
 * Static helpers used across the app. They convert between "yyyy-MM-dd HH:mm:ss" text and epoch
 * milliseconds, turn dp into pixels, map numeric server codes and audit codes to Chinese display
 * text, and read the device model and a UUID from DeviceHelper. They also check installed
 * packages, mask part of a string, open a single-image Matisse picker and hash the app's first
 * signing certificate with MD5. The methods keep no shared state; each date method builds its own
 * SimpleDateFormat, and only getSignatureMd5 calls another member here (md5Hex).
 */
package cn.org.lorlario.lorlario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import cn.lorlario.third.client.DeviceHelper;
import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.ImageSizeFilter;
import cn.org.lorlario.lorlario.model.PickerImageEngine;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    /**
     * Parses in the device's default time zone; any failure, including null or text not matching
     * the pattern, is swallowed and gives 0, which callers cannot tell apart from the epoch
     * itself.
     */
    public static long parseDate(String dt) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return fmt.parse(dt).getTime();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same pattern and zone as parseDate, but only to whole seconds, so
     * parseDate(formatDate(1500)) returns 1000.
     */
    public static String formatDate(long tm) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(new Date(tm + 0));
    }

    public static String now() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(new Date());
    }

    public static String today() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(new Date());
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28. Negative values are truncated toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPxAlias(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static String getErrorMessage(String code) {
        String msg;
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, and nothing
        // here catches it. Any code not listed, positive ones included, falls to the default
        // message, and some codes share a message (-2 and -3, -6 and -7).
        switch (Integer.valueOf(code)) {
            case -1:
                msg = "未知操作";
                break;
            case -2:
                msg = "参数不完整";
                break;
            case -3:
                msg = "参数不完整";
                break;
            case -4:
                msg = "有效期超期";
                break;
            case -5:
                msg = "无此车辆或发动机号不匹配";
                break;
            case -6:
                msg = "上传文件错误";
                break;
            case -7:
                msg = "上传文件错误";
                break;
            case -8:
                msg = "没有上传文件";
                break;
            case -9:
                msg = "无此驾驶证";
                break;
            case -10:
                msg = "无此违法记录";
                break;
            case -11:
                msg = "系统错误";
                break;
            case -12:
                msg = "准驾车型不符";
                break;
            case -13:
                msg = "驾驶证状态异常";
                break;
            case -14:
                msg = "无此机动车";
                break;
            case -15:
                msg = "机动车状态异常";
                break;
            case -16:
                msg = "无此违法代码";
                break;
            case -17:
                msg = "此条违法已经处理";
                break;
            case -50:
                msg = "验证码错误";
                break;
            case -99:
                msg = "服务器尚未返回数据";
                break;
            case -100:
                msg = "服务器错误";
                break;
            case -999:
                msg = "参数错误";
                break;
            default:
                msg = "未知错误";
                break;
        }
        return msg;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceId() {
        // Removes every hyphen from the UUID's text, so a 36-character UUID string becomes 32
        // characters.
        return DeviceHelper.getInstance(GZJJApp.getAppContext()).getDeviceUuid().toString().replace("-", "");
    }

    /**
     * Element 0 is the label and element 1 a signed integer written as decimal text. An unlisted
     * code leaves both elements null, and a null code throws NullPointerException from the string
     * switch.
     */
    public static String[] getAuditStatusInfo(String code) {
        String[] array = new String[2];
        switch (code) {
            case "0":
                array[0] = "待审核";
                array[1] = "-16777216";
                break;
            case "1":
                array[0] = "审核通过";
                array[1] = "-16711936";
                break;
            case "2":
                array[0] = "审核不通过";
                array[1] = "-65536";
                break;
        }
        return array;
    }


    /**
     * 用来判断应用是否已安装.
     *
     * @param packageName 有需要检测的应用的包名
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        //获取系统中安装的所有软件信息
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        // Collects every installed package name and then searches the list; the result is false
        // when the system returns null or the name is not among them.
        List<String> mName = new ArrayList<String>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                mName.add(packageInfo.packageName);//添加至列表中
            }
        }
        //判断列表中是否存在目标软件的包名
        return mName.contains(packageName);
    }

    /**
     * @param idnum    ：输入的字符串
     * @param startNum : *号开始的位置
     * @param length   : *号的占位
     */
    public static String maskString(String idnum, int startNum, int length) {
        if (!TextUtils.isEmpty(idnum)) {
            // Masks only when the whole range fits: maskString("13812345678", 3, 4) keeps "138",
            // adds "****" and keeps "5678". A range running past the end, null or empty input
            // returns the input unchanged, and a negative startNum makes substring throw.
            if (idnum.length() >= length && idnum.length() >= (startNum + length)) {
                final String subString1 = idnum.substring(0, startNum);
                final String subString2 = idnum.substring(startNum + length, idnum.length());
                String astr = "";
                for (int i = 0; i < length; i++) {
                    astr = astr + "*";
                }
                idnum = subString1 + astr + subString2;
            }
        }
        return idnum;
    }

    //打开选择照片界面
    public static void openImagePicker(Activity context, String mat_power_cover_img) {
        // The picked image comes back to the activity's onActivityResult with request code 2, so
        // the caller must match that code. 5242880 bytes in the size filter is 5 × 1024 × 1024,
        // that is 5 MiB.
        Matisse.from(context)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(false) //图像捕获开关
                .maxSelectable(1) // 最多选择1张
                .addFilter(new ImageSizeFilter(320, 320, 5242880))  //图片筛选器，限宽、高、最大上传大小
                .gridExpectedSize(context.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) //为网格视图设置所需的大小
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //限制为竖屏
                .thumbnailScale(0.85f)  //  设置缩略图的缩放大小
                .imageEngine(new PickerImageEngine())
                .originalEnable(true)  //启用原图选项
                .maxOriginalSize(10)  //  设置原始图像大小上限，单位：兆
                .autoHideToolbarOnSingleTap(true)  //单击预览时自动隐藏或显示上面的预览工具栏和下面的底部工具栏。
                .forResult(2);
    }

    /**
     * 获取签名的MD5
     */
    public static String getSignatureMd5(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            Signature[] sigs = null;
            try {
                // Above API 28 the first APK content signer from signingInfo is read, otherwise
                // the signatures field; any exception is printed and leaves sigs null.
                if (Build.VERSION.SDK_INT > 28) {
                    sigs = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
                } else {
                    PackageInfo psi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    sigs = psi.signatures;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sigs != null && sigs.length > 0) {
                // Only the first signer is hashed, and the result is uppercased to 32 hex
                // characters.
                byte[] cert = sigs[0].toByteArray();  //默认取第一个
                return md5Hex(cert).toUpperCase();
            }
        }

        // Returned for a null context or when no signature could be read.
        return "-1";
    }

    /**
     * Masking each byte with 0xff maps it to 0-255, and a single hex digit gets a leading zero, so
     * 0x0a becomes "0a" and the output stays 32 lowercase characters. If MD5 cannot be obtained,
     * the exception is printed and whatever was appended (empty) is returned.
     */
    private static String md5Hex(byte[] b) {
        StringBuffer hs = new StringBuffer();
        String stmp = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(b);
            byte tmpd[] = md.digest();
            for (byte aTmpd : tmpd) {
                int parseInt = aTmpd & 0xff;
                if (Integer.toHexString(parseInt).length() == 1) {
                    hs.append("0").append(Integer.toHexString(parseInt));
                } else {
                    hs.append(Integer.toHexString(parseInt));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        stmp = hs.toString();
        return stmp;
    }
}
