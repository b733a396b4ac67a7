/*
 * Takes a snapshot of the default locale, time zone, active network type and carrier name when
 * built. toKvList gives them in that order, and getMD5 hashes the object's text form into an id.
 * Values are read once, so a later network or locale change needs a new object.
 */
package com.tellanix.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tellanix.Kv;
import com.tellanix.Kvable;
import com.tellanix.util.MD5;
import com.tellanix.util.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 杂项信息（语言、时区、网络、运营商）；每条记录以 miscInfoId（本信息的 MD5）指向它.
 */
public class MiscInfo implements Kvable {
    public String language;
    public String timezone;
    public String access;
    public String carrier;

    public MiscInfo(Context ctx) {
        // Locale.toString gives forms such as en_US.
        language = Locale.getDefault().toString();
        // This is the zone ID, for example Asia/Shanghai, not an offset.
        timezone = TimeZone.getDefault().getID();
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The type name of the active network, e.g. WIFI or MOBILE; empty when offline.
        access = info == null ? "" : info.getTypeName();
        // The operator name may be empty when there is no SIM or no network registration.
        carrier = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName();
    }

    public String getMD5() {
        return MD5.digest(ToString.of(this));
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> kvList = new ArrayList<Kv>();
        kvList.add(new Kv("language", language));
        kvList.add(new Kv("timezone", timezone));
        kvList.add(new Kv("access", access));
        kvList.add(new Kv("carrier", carrier));
        return kvList;
    }
}
