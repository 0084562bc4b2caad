package com.rendatro.sdk.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.loading.LoadingDialog;

/**
 * Base of every screen: status-bar setup, a waiting dialog and a one-call runtime permission check.
 */
public class BaseActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    // The permission request in flight: its code, the refusal message and who gets the answer.
    private int permissionRequestCode;
    private String permissionMessage;
    private OnRequestPermissionLister permissionLister;

    /**
     * Makes the status bar translucent on API 19 and 20 only; other versions are left as they are.
     * Every screen passes (0, 0); the two values are not used.
     */
    public void setBarTou19To20(int top, int bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Shows a waiting dialog with the given message.
     */
    public void showDialog(String message) {
        loadingDialog = new LoadingDialog(this, message, false);
    }

    /**
     * Closes the waiting dialog, if one was shown.
     */
    public void hideWaitDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Answers true at once when the permission is held. Otherwise it is requested with the given
     * code and the answer comes from onRequestPermissionsResult; on a refusal the message is shown
     * and the answer is false.
     */
    public void checkPermission(String permission, String message, int requestCode, OnRequestPermissionLister listener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onResult(true);
            return;
        }
        permissionRequestCode = requestCode;
        permissionMessage = message;
        permissionLister = listener;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode || permissionLister == null) return;
        // Cleared before answering, so the listener may start a new check.
        OnRequestPermissionLister listener = permissionLister;
        permissionLister = null;
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ToastUtil.toastShort(this, permissionMessage);
        }
        listener.onResult(granted);
    }

    /**
     * Answer of checkPermission: true when the permission is held.
     */
    public interface OnRequestPermissionLister {
        void onResult(boolean success);
    }
}
