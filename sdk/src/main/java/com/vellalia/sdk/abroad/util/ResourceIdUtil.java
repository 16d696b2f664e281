package com.vellalia.sdk.abroad.util;

import android.content.Context;

/**
 * layout、id、style、drawable等资源 获取工具
 */
public class ResourceIdUtil {
    //获得attr
    public static int getAttrId(Context c, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0. This applies to every lookup here.
        return c.getResources().getIdentifier(name, "attr", c.getPackageName());
    }

    //获得图片
    public static int getDrawableId(Context c, String name) {
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    //获得id
    public static int getViewId(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

//获得布局
    public static int getLayoutId(Context c, String name) {
        return c.getResources().getIdentifier(name, "layout", c.getPackageName());
    }

    //获得样式
    public static int getStyleId(Context c, String name) {
        return c.getResources().getIdentifier(name, "style", c.getPackageName());
    }

    public static int getStyleableId(Context c,String name) {
        return c.getResources().getIdentifier(name,
                "styleable", c.getPackageName());
    }

    /**
     * The attribute ids of the declared styleable name, read from the app's R class, or a
     * one-element array holding 0 when there is none.
     */
    public static int[] getDeclareStyleableIds(Context c, String name) {
        try {
            return (int[]) Class.forName(c.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            return new int[]{0};
        }
    }
}
