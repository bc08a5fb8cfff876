package com.jc.sqllite.dbutil;

import android.content.Context;

import com.jc.sqllite.helper.CjOpenHelper;

/**
 * Holds the one CjOpenHelper of the app; initHelper must run before any getHelper call.
 */
public class CjDatabaseUtils {
    /**
     * Null until initHelper runs. A second initHelper replaces the helper, while references
     * already taken keep the old one.
     */
    private static CjOpenHelper helper;

    public static void initHelper(Context context, int version) {
        helper = new CjOpenHelper(context, version);
    }

    public static CjOpenHelper getHelper() {
        return helper;
    }
}
