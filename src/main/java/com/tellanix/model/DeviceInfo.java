/*
 * Collects identifying and hardware details of the Android device and app environment once, in the
 * constructor, into public fields, and exposes them as key/value pairs through toKvList using the
 * names in Key. Most values come straight from android.os.Build, Settings.Secure or system
 * services, while the CPU name and MAC address are read from files. The MAC address is read by a
 * shell command once when the class loads and cached in a static field, so every later getMacAddr
 * call reuses that one reading. Lookups that need a permission first check it for the app's own
 * package with checkPermission.
 */
package com.tellanix.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tellanix.Kv;
import com.tellanix.Kvable;
import com.tellanix.util.GLog;
import com.tellanix.util.MD5;
import com.tellanix.util.ToString;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Kvable {
    
    private static final String TAG = "DeviceInfo";
    
    /**
     * key 常量定义
     */
    public static final class Key {
        public static final String device_id       = "device_id";
        public static final String cpu             = "cpu";
        public static final String idmd5           = "idmd5";
        public static final String mac_address     = "mac_address";
        public static final String model           = "model";
        public static final String os              = "os";
        public static final String os_version      = "os_version";
        public static final String resolution      = "resolution";
        public static final String android_id      = "android_id";
        public static final String device_board    = "device_board";
        public static final String device_brand    = "device_brand";
        public static final String device_manutime = "device_manutime";
        public static final String device_manufacturer  = "device_manufacturer";
        public static final String device_manuid   = "device_manuid";
        public static final String device_name     = "device_name";
        public static final String device_fingerprint = "device_fingerprint";
    }
    
    public String device_id;
    public String cpu;
    public String idmd5;
    public String mac_address;
    public String model;
    public String os;
    public String os_version;
    public int[]  resolution;
    public String android_id;
    public String device_board;
    public String device_brand;
    public long   device_manutime;
    public String device_manufacturer;
    public String device_manuid;
    public String device_name;
    public String device_fingerprint;
    
    /**
     * Each field is filled in order by the matching static getter; getDeviceIdMd5 calls
     * getDeviceId again rather than reusing device_id, so the device id is looked up twice.
     */
    public DeviceInfo(Context ctx) {
        this.cpu = getCpuInfo();
        device_id = getDeviceId(ctx);
        idmd5 = getDeviceIdMd5(ctx);
        mac_address = getMacAddr(ctx);
        model = getModel();
        os = getOS();
        os_version = getOSVersion();
        resolution = getResolution(ctx);
        
        android_id = getAndroidId(ctx);
        device_board = getDeviceBoard();
        device_brand = getDeviceBrand();
        device_manutime = getDeviceManuTime();
        device_manufacturer = getDeviceManufacturer();
        device_manuid = getDeviceManuId();
        device_name = getDeviceName();
        device_fingerprint = getDeviceFingerprint();
    }
    
    @Override
    public List<Kv> toKvList() {
        List<Kv> kvList = new ArrayList<Kv>();
        kvList.add(new Kv(Key.device_id, device_id));
        kvList.add(new Kv(Key.cpu, cpu));
        kvList.add(new Kv(Key.idmd5, idmd5));
        kvList.add(new Kv(Key.mac_address, mac_address));
        kvList.add(new Kv(Key.model, model));
        kvList.add(new Kv(Key.os, os));
        kvList.add(new Kv(Key.os_version, os_version));
        // Resolution is sent as "shortxlong" text, e.g. {1080, 1920} becomes "1080x1920", because
        // getResolution puts the smaller side first.
        kvList.add(new Kv(Key.resolution, "" + resolution[0] + "x" + resolution[1]));
        kvList.add(new Kv(Key.android_id, android_id));
        kvList.add(new Kv(Key.device_board, device_board));
        kvList.add(new Kv(Key.device_brand, device_brand));
        kvList.add(new Kv(Key.device_manutime, device_manutime));
        kvList.add(new Kv(Key.device_manufacturer, device_manufacturer));
        kvList.add(new Kv(Key.device_manuid, device_manuid));
        kvList.add(new Kv(Key.device_name, device_name));
        kvList.add(new Kv(Key.device_fingerprint, device_fingerprint));
        return kvList;
    }
    
    @Override
    public String toString() {
        return ToString.of(this);
    }
    
    /*
     * 权限检查
     */
    public static boolean checkPermission(Context context, String permission) {
        // The check is made against this app's own package name, so it reports whether the running
        // app holds the permission.
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    
    /* 
     * 获取 android_id 
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /* 
     * 获取 cpu_info 
     */
    public static String getCpuInfo() {
        // Only the first line of /proc/cpuinfo is read; the rest of the file is ignored.
        String str = null;
        FileReader fr = null;
        BufferedReader bufferedReader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            try {
                bufferedReader = new BufferedReader(fr, 1024);
                str = bufferedReader.readLine();
                bufferedReader.close();
                fr.close();
            } catch (IOException e) {
                GLog.e(TAG, "Could not read from file /proc/cpuinfo", e);
            }
        } catch (FileNotFoundException e) {
            GLog.e(TAG, "Could not open file /proc/cpuinfo", e);
        } finally {
            // Both readers are closed again here so they are released even when reading throws;
            // close errors are ignored.
            try {
                if(fr != null) {
                    fr.close();
                }
                if(bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
        }
        String cpuInfo = "";
        if (str != null) {
            // Takes the text after the first colon; with no colon indexOf gives -1, so i is 0 and
            // the whole line is kept. For example "name : X" gives "X". An unreadable file leaves
            // str null and the result is "".
            int i = str.indexOf(':') + 1;
            cpuInfo = str.substring(i).trim();
        }
        return cpuInfo;
    }
    
    /**
     * 获取 android.os.Build.BOARD 属性
     */
    public static String getDeviceBoard() {
        return android.os.Build.BOARD;
    }
    
    /**
     * 获取 android.os.Build.BRAND 属性
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
    
    /**
     * 获取  android.os.Build.FINGERPRINT 属性
     */
    public static String getDeviceFingerprint() {
        return android.os.Build.FINGERPRINT;
    }
    
    /*
     * 获取 device_id = imei + "-" + android_id 
     */
    public static String getDeviceId(Context ctx) {
        TelephonyManager teleMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Starts empty so that, without READ_PHONE_STATE, the id becomes "-" followed by the
        // Android id.
        String imei = "";
        if(checkPermission(ctx, "android.permission.READ_PHONE_STATE")) {
            imei = teleMgr.getDeviceId();
        }
        // The IMEI and Android id are joined with a hyphen, e.g. "123-abc".
        return imei + "-" + getAndroidId(ctx);
    }
    
    /*
     * 获取 device_id 的 MD5 摘要 
     */
    public static String getDeviceIdMd5(Context ctx) {
        // Hashes the same "imei-androidId" string that getDeviceId builds, so it changes whenever
        // either part changes.
        return MD5.digest(getDeviceId(ctx));
    }
    
    /**
     * 获取  android.os.Build.ID 属性
     */
    public static String getDeviceManuId() {
        return android.os.Build.ID;
    }
    
    /**
     * 获取  android.os.Build.TIME 属性
     */
    public static long getDeviceManuTime() {
        // Build.TIME is the build time in milliseconds since the epoch, which is why it is kept as
        // a long.
        return android.os.Build.TIME;
    }
    
    /** 
     * 获取  android.os.Build.MANUFACTURER 属性
     */
    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }
    
    /**
     * 获取  android.os.Build.DEVICE 属性
     */
    public static String getDeviceName() {
        return android.os.Build.DEVICE;
    }
    
    /**
     * Filled once by the static block below; it stays null if the command fails or prints nothing.
     */
    private static String MAC_ADDR_FROM_CMD = null;
    static {
        try {
            // Runs at class load, before any instance exists, by starting a shell process that
            // prints the wlan0 address file.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            LineNumberReader input = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            // The loop ends on the first non-null line and keeps only that line, trimmed.
            for (String line = ""; line != null; ) {
                line = input.readLine();
                if (line != null) {
                    MAC_ADDR_FROM_CMD = line.trim();
                    break;
                }
            }
            input.close();
            // The process is destroyed after reading so it does not linger; IOExceptions are
            // swallowed and leave the cached value null.
            process.destroy();
        } catch (IOException e) {
        }
    }
    
    /*
     * 获取 mac_address，结果取自 /sys/class/net/wlan0/address 
     */
    public static String getMacAddr(Context ctx) {
        // The value returned on every path is the cached MAC_ADDR_FROM_CMD; the Wi-Fi lookup only
        // decides whether to return early before the warning is logged.
        try { 
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if(checkPermission(ctx, "android.permission.ACCESS_WIFI_STATE")) {
                WifiInfo info = wifi.getConnectionInfo();
                String macAddr = info.getMacAddress();
                // A colon-separated MAC address is 17 characters (six two-digit hex bytes plus
                // five colons), so any other length or null counts as unusable.
                if (macAddr == null || macAddr.length() != 17) {
                    return MAC_ADDR_FROM_CMD;
                }
            }
            GLog.w(TAG, "Could not get mac address.[no permission android.permission.ACCESS_WIFI_STATE");
        } catch (Exception e) {
        }
        return MAC_ADDR_FROM_CMD;
    }
    
    /*
     * 获取终端的 modle 值
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }
    
    /*
     * 获取操作系统 
     */
    public static String getOS() {
        return "Android";
    }
    
    /*
     * 获取操作系统版本 
     */
    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取屏幕分辨率
     */
    public static int[] getResolution(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            // -1 marks "not found" so the fallback below can tell whether the reflective read
            // worked.
            int x = -1;
            int y = -1;

            // 根据配置进行适配
            int supportphone = context.getApplicationInfo().flags
                    & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES;
            // When the app does not declare support for screen densities, the noncompat fields are
            // read by reflection instead of the scaled widthPixels/heightPixels.
            if (0 == supportphone) {
                x = getValueFromMetricByReflect(dm, "noncompatWidthPixels");
                y = getValueFromMetricByReflect(dm, "noncompatHeightPixels");
            }

            // 失败处理
            if (x == -1 || y == -1) {
                x = dm.widthPixels;
                y = dm.heightPixels;
            }

            int[] resol = new int[2];
            // The smaller side goes first so the result does not depend on orientation, e.g.
            // 1920x1080 in landscape gives {1080, 1920}.
            if (x > y) {
                resol[0] = y;
                resol[1] = x;
            } else {
                resol[0] = x;
                resol[1] = y;
            }
            return resol;
        } catch (Exception e) {
            GLog.e(TAG, "read resolution fail", e);
        }
        // Reached only after an exception; callers receive null instead of an array.
        return null;
    }

    /**
     * Reads a non-public int field of DisplayMetrics by name; a missing field or any access error
     * yields -1, which getResolution treats as failure.
     */
    private static int getValueFromMetricByReflect(DisplayMetrics dm, String name) {
        int value = -1;
        try {
            Field field = DisplayMetrics.class.getDeclaredField(name);
            field.setAccessible(true);
            value = field.getInt(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
}
