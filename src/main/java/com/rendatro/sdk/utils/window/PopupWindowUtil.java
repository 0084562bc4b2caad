/*
 * Computes the screen position for a popup next to an anchor view. The popup goes below the anchor
 * when it fits and above it otherwise, and it is always placed against the right screen edge.
 */
package com.rendatro.sdk.utils.window;

import android.view.View;

/**
 * description popupWindow弹窗的位置获取
 */

public class PopupWindowUtil {

    /*
     * description 计算弹窗的显示位置
     * params anchor 要依附的view
     * params contentView popupWndow要设置的view
     * return popupwindow的显示位置 X,Y
     */
    public static int[] calculatePopWindowPos(final View anchor, final View contentView) {
        int popupX = 0, popupY = 0;
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        // 获取依附的view在窗口的可视位置
        anchor.getLocationOnScreen(anchorLoc);
        // 获取依附view的高度
        final int anchorHeight = anchor.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils.getScreenHeight(anchor.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchor.getContext());
        // UNSPECIFIED lets the content report its natural size, so getMeasuredWidth and
        // getMeasuredHeight have values before it is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            popupX = screenWidth - windowWidth;
            popupY = anchorLoc[1] - windowHeight;
        } else {
            popupX = screenWidth - windowWidth;
            popupY = anchorLoc[1] + anchorHeight;
        }
        windowPos[0] = popupX;
        windowPos[1] = popupY;
        return windowPos;
    }

}
