/*
 * Reads the package name, display label and version from the package manager when built. toKvList
 * gives these four fields in a fixed order, and getMD5 hashes the object's text form into an id.
 */
package com.tellanix.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tellanix.Kv;
import com.tellanix.Kvable;
import com.tellanix.util.GLog;
import com.tellanix.util.MD5;
import com.tellanix.util.ToString;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息；每条记录以 appInfoId（本信息的 MD5）指向它.
 */
public class AppInfo implements Kvable {
    public String package_name;
    public String app_name;
    public String version_name;
    public int version_code;

    public AppInfo(Context ctx) {
        package_name = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        app_name = String.valueOf(ctx.getApplicationInfo().loadLabel(pm));
        try {
            PackageInfo info = pm.getPackageInfo(package_name, 0);
            version_name = info.versionName;
            version_code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            GLog.e("AppInfo", "read package info fail", e);
        }
    }

    public String getMD5() {
        return MD5.digest(ToString.of(this));
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> kvList = new ArrayList<Kv>();
        kvList.add(new Kv("package_name", package_name));
        kvList.add(new Kv("app_name", app_name));
        kvList.add(new Kv("version_name", version_name));
        // version_code is boxed as an Integer, so the value stays numeric rather than text.
        kvList.add(new Kv("version_code", version_code));
        return kvList;
    }
}
