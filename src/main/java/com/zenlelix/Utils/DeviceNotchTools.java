/*
 * Decides whether the display has a notch or cutout, for a given window. On Android P and later it
 * asks the platform for the window's display cutout. On older versions it asks DeviceBrandTools
 * which vendor skin is present and runs that vendor's own probe: a system property, a hidden class
 * called by reflection, a framework resource or a system feature. Every path answers false on a
 * null window, on an unrecognised device or when a probe fails, so callers always get a plain
 * boolean.
 */
package com.zenlelix.Utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import com.zenlelix.RODevelop.DeviceBrandTools;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceNotchTools {
    private static final String TAG = DeviceNotchTools.class.getSimpleName();

    public static boolean CheckIsNotchScreen(Window win){
        if (win == null) {
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return CheckOnAndroidP(win);
        }else{
            return CheckOnAndroidO(win);
        }
    }

    private static boolean CheckOnAndroidP(Window win){
        // Root insets are null until the decor view is attached, so calling this before the window
        // is shown answers false.
        WindowInsets insets = win.getDecorView().getRootWindowInsets();

        if (insets == null) {
            return false;
        }

        DisplayCutout cutout =  insets.getDisplayCutout();
        if (cutout == null) {
            return false;
        }
        // A cutout counts only if it reports at least one bounding rectangle.
        List<Rect> rects = cutout.getBoundingRects();
        if (rects == null || rects.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The first vendor check that matches decides; a device matching none is treated as having no
     * notch.
     */
    private static boolean CheckOnAndroidO(Window win){
        DeviceBrandTools tools = DeviceBrandTools.getInstance();
        if(tools.isMiui()){
            return CheckMiui(win);
        }else if(tools.isHuawei()){
            return CheckHuawei(win);
        }else if(tools.isSamsung()){
            return CheckSamsung(win);
        }else if(tools.isVivo()){
            return CheckVivo(win);
        }else if (tools.isOppo()){
            return CheckOppo(win);
        }else if(tools.isLenovo()){
            return CheckLenovo(win);
        }
        else {
            return false;
        }
    }

    private static boolean CheckMiui(Window win){
        // Only the exact value "1" counts; an unset property reads as empty and gives false.
        String isCutOut = DeviceBrandTools.getInstance().getSystemProperty("ro.miui.notch");
        return "1".equals(isCutOut);
    }

    private static boolean CheckHuawei(Window win){
        boolean ret = false;
        try {
            ClassLoader cl = win.getContext().getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked as a static method; any reflection failure leaves ret false.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Notch CheckHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "Notch CheckHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.d(TAG, "Notch CheckHuawei Exception");
        }
        return ret;
    }

    private static boolean CheckSamsung(Window win){
        try {
            Resources resources = win.getContext().getResources();
            int res = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            // A zero id means the framework defines no such string; a non-empty cutout spec means
            // a cutout is present.
            String spec = res > 0 ? resources.getString(res) : null;
            return spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private static boolean CheckVivo(Window win){
        try {
            ClassLoader cl = win.getContext().getClassLoader();
            Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Any failure, including the class being absent, falls through to false.
            return (Boolean)get.invoke(FtFeature,  0x00000020);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    private static boolean CheckOppo(Window win){
        return win.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean CheckLenovo(Window win){
        try {
            Resources resources = win.getContext().getResources();
            int res = resources.getIdentifier("config_screen_has_notch", "bool", "android");
            // The flag is read only when the framework actually defines the resource; a zero id
            // means it does not.
            return res > 0 && resources.getBoolean(res);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
