/*
 * Static helpers that read this app's version name, package name and display label from the
 * PackageManager, and that hand an APK file to the system installer through an ACTION_VIEW intent.
 */
package cn.draritro.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

/**
 * 应用信息工具类
 */
public class AppUtils {

    /**
     * The constructor throws even when called through reflection, so this static-only class is
     * never instantiated.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            // When the package is not found, the error is logged and callers get an empty string,
            // not null.
            return "";
        }
    }

    /**
     * 获取应用包名
     */
    public static String getPackgeName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * 安装apk
     *
     * @param apkPath apk文件路径
     */
    public static void installApk(Context context, String apkPath) {
        // An empty builder holds no detections, so this turns off every VmPolicy check for the
        // whole process, not just for this one intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //没有FileProvider，7.0以上放开file://的检查，否则会抛FileUriExposedException
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        //Dialog的Context不是Activity，需要新任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
