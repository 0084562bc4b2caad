package com.rendatro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * Temperature conversion, unit conversion, app version and apk install.
 */
public class Utils {

    /**
     * Request code of the allow-install settings page opened by install.
     */
    public static final int REQUEST_INSTALL_PERMISSION = 1001;

    /**
     * Tenths of a degree F to tenths of a degree C, rounded half up, e.g. 1250 gives 517.
     */
    public static int getIntFtoC45(int f) {
        return (int) Math.round((f - 320) * 5 / 9.0);
    }

    /**
     * Tenths of a degree C to whole degrees F, rounded, e.g. 517 gives 125.
     */
    public static int getIntCtoF(int c) {
        return (int) Math.round(c * 9 / 50.0 + 32);
    }

    /**
     * Same as getIntCtoF, as text.
     */
    public static String getStringCtoF(int c) {
        return String.valueOf(getIntCtoF(c));
    }

    /**
     * dp to pixels.
     */
    public static int toPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The app's versionName, or "" if it cannot be read.
     */
    public static String getStringVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The app's versionCode, or 0 if it cannot be read.
     */
    public static int getIntVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Hands Download/apkName on external storage to the package installer. On Android 8 and later,
     * while the app may not install packages, it first shows title and message and on OK opens the
     * allow-install setting for a result with request code 1001 (the context is then an Activity).
     */
    public static void install(final Context context, String apkName, String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + context.getPackageName()));
                            ((Activity) context).startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                        }
                    })
                    .show();
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + File.separator + apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file URI may not leave the app; the FileProvider serves it instead.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
