/*
 * Probes a Context for this library's resources by loading one drawable by its fixed id; a
 * NotFoundException means they are absent, and hasRes turns the same probe into a boolean.
 */
package com.dortevio.penwriterlib.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 查找持有本库资源(代码中的资源编号)的Context
 */
public class ResContext {
    // 文本框背景, 用来判断资源是否存在
    private static final int RES_ID_CHECK = 2130839165;

    /**
     * @return 资源中有本库资源时返回该context, 否则返回null
     */
    public static Context getResContext(Context context) {
        if (context == null) return null;
        try {
            context.getResources().getDrawable(RES_ID_CHECK, null);
            return context;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static boolean hasRes(Context context) {
        return getResContext(context) != null;
    }
}
