/*
 * Reads screen size, density, API level and package data from Android to describe the device, and
 * derives scale factors against fixed phone and tablet reference sizes named after iOS.
 * screenbounds caches the first pixel size it measures in a static field shared by
 * screenBoundsString and the Context overload of the scale-factor method; clearScreenBoundsCache
 * must be called before a later measurement, such as after rotation, is taken.
 * isRunningOnTabletDevice classifies the device in dips, and its result picks which reference size
 * the scale factors divide by.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Utilities methods to get information about the device.
 *
 */
public class DeviceUtils {

    /* Minimum density-independent size, in either orientation, for a device to be
     * considered a tablet. The width is the shorter side and the height the longer one.
     */
    private static final float MIN_TABLET_WIDTH_DIPS = 480;
    private static final float MIN_TABLET_HEIGHT_DIPS = 640;

    /**
     * Reference size the phone scale factors divide by; the tablet one is exactly double, 640x960.
     */
    private static final float IOS_PHONE_WIDTH  = 320;
    private static final float IOS_PHONE_HEIGHT = 480;
    private static final float IOS_TABLET_WIDTH  = IOS_PHONE_WIDTH * 2;
    private static final float IOS_TABLET_HEIGHT = IOS_PHONE_HEIGHT * 2;

    /**
     * Null until the first screenbounds call; afterwards returned as is, even if the display
     * changes, until cleared.
     */
    private static RectF cachedScreenBounds = null;

    private DeviceUtils () {

    }

    /**
     * Inclusive: a device on exactly minimumApiLevel returns true.
     */
    public static boolean isRunningOnDeviceWithMinimumAPILevel(int minimumApiLevel) {
        return android.os.Build.VERSION.SDK_INT >= minimumApiLevel;
    }

    public static RectF screenbounds(Context context) {
        if (cachedScreenBounds != null) {
            return cachedScreenBounds;
        }

        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Use newer API available in API level 13 onwards
        if (isRunningOnDeviceWithMinimumAPILevel(13)) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        float screenBoundsHeight = size.y;
        float screenBoundsWidth  = size.x;

        // The origin is always 0,0, so width and height equal the display's pixel size.
        cachedScreenBounds = new RectF(0, 0, screenBoundsWidth, screenBoundsHeight);

        return cachedScreenBounds;
    }

    public static String screenBoundsString(Context context) {
        RectF screenBoundsRect = DeviceUtils.screenbounds(context);
        // Casting truncates toward zero; a 1080x1920 display gives "1080x1920".
        Integer width = (int)(screenBoundsRect.width());
        Integer height = (int)(screenBoundsRect.height());

        return width + "x" + height;
    }

    public static String deviceInformation() {
        // Semicolon-separated key=value pairs after a fixed android prefix; API level 21 ends the
        // string with ;api=21.
        return "android;manufacturer=" + Build.MANUFACTURER + ";model=" + Build.MODEL + ";api=" + Build.VERSION.SDK_INT;
    }

    public static String getApplicationName(Context context) {
        String applicationName = context.getPackageName();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(applicationName, PackageManager.GET_META_DATA);
            // Keeps the package name unless ApplicationInfo.name is non-empty; a failed lookup
            // also falls back to the package name.
            if (applicationInfo.name != null && !applicationInfo.name.isEmpty()) {
                applicationName = applicationInfo.name;
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            OffersLog.e("Offers", "Unable to get app name from package - " + nameNotFoundException.getLocalizedMessage());
        }
        return applicationName;
    }

    public static String getApplicationVersion(Context context) {
        String applicationVersion = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Null when the package lookup fails or the manifest declares no versionName.
            applicationVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            OffersLog.e("Offers", "Unable to get app version from package - " + nameNotFoundException.getLocalizedMessage());
        }
        return applicationVersion;
    }

    public static Boolean isRetinaDisplay(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;

        // The tolerance avoids exact float equality: only a density of 2.0 counts, so 1.5 or 3.0
        // return false.
        return Math.abs(scale - 2.0f) < 0.001f;
    }

    public static Boolean isRunningOnTabletDevice(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Set density so it can't be smaller than 0.5
        float density = displayMetrics.density;
        // Clamping stops dips from exceeding twice the pixel count on very low densities.
        if (density < 0.5f) {
            density = 0.5f;
        }
        // Obtain resolution with dps as units
        float widthDips  = displayMetrics.widthPixels  / density;
        float heightDips = displayMetrics.heightPixels / density;

        boolean isTablet = false;

        // Check if we are in landscape mode
        if (widthDips > heightDips) {
            // Check both measurements by examining if the width or height meet the min
            if (widthDips > MIN_TABLET_HEIGHT_DIPS && heightDips > MIN_TABLET_WIDTH_DIPS) {
                // 1920x1200 px at density 2.0 gives 960x600 dips: 960 > 640 and 600 > 480, so
                // tablet.
                isTablet = true;
            }
        } else {
            // We could be in portrait mode, so check again
            if (widthDips > MIN_TABLET_WIDTH_DIPS && heightDips > MIN_TABLET_HEIGHT_DIPS) {
                isTablet = true;
            }
        }

        return isTablet;
    }

    /**
     * Returns densityDPI / 160. Same as iOS content scale factor.
     */
    public static float contentScaleFactor(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // E.g. 480 dpi gives 3.0; isRetinaDisplay accepts only 2.0.
        return metrics.density;
    }

    public static PointF nominalScreenSizeScaleFactorsComparedToiOS(Context context) {

        // Uses the cached bounds, so the factors follow the size measured when the cache was
        // filled.
        RectF screenBounds = DeviceUtils.screenbounds(context);

        boolean isRunningOnTablet = DeviceUtils.isRunningOnTabletDevice(context);

        return nominalScreenSizeScaleFactorsComparedToiOS(screenBounds, isRunningOnTablet);
    }

    public static PointF nominalScreenSizeScaleFactorsComparedToiOS(RectF screenBounds, boolean isRunningOnTablet) {

        if (screenBounds == null) {
            // No bounds, so no scaling
            return new PointF(1,1);
        }

        float targetDeviceWidth;
        float targetDeviceHeight;

        if (isRunningOnTablet) {
            targetDeviceWidth = IOS_TABLET_WIDTH;
            targetDeviceHeight = IOS_TABLET_HEIGHT;
        } else {
            targetDeviceWidth = IOS_PHONE_WIDTH;
            targetDeviceHeight = IOS_PHONE_HEIGHT;
        }

        // Landscape swaps the reference to 480x320, or 960x640 on tablets, so each axis is
        // compared with the matching side; a square screen keeps portrait order.
        if (screenBounds.width() > screenBounds.height()) {
            // wider than high, so swap
            float temp = targetDeviceWidth;
            targetDeviceWidth = targetDeviceHeight;
            targetDeviceHeight = temp;
        }

        // Phone 1080x1920 portrait: 1080/320 = 3.375 and 1920/480 = 4.0; tablet 1200x1920 gives
        // 1200/640 = 1.875 and 1920/960 = 2.0.
        float scaleFactorX = screenBounds.width()  / targetDeviceWidth;
        float scaleFactorY = screenBounds.height() / targetDeviceHeight;

        PointF scaleFactors = new PointF(scaleFactorX, scaleFactorY);

        return scaleFactors;
    }

    public static void clearScreenBoundsCache() {
        // The next screenbounds call measures the display again.
        cachedScreenBounds = null;
    }
}
