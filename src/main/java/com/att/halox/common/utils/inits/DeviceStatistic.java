/*
 * Copies device and build properties from android.os.Build into fields during onInit, adds the
 * device ID when phone-state permission is granted, and writes the result to the debug log through
 * toString. Nothing is read when the SDK is configured as the PC release, and the fields then keep
 * their defaults. The fields are filled only by onInit and read only by toString, so calling
 * toString before a successful init prints nulls and zeros.
 */
package com.att.halox.common.utils.inits;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.utils.LogUtils;
import com.dalvarel.itool.listener.scan.MessageTables;

public class DeviceStatistic implements MessageTables<Context> {
    private String manufacturer; //设备厂家
    private String hardware; //硬件名
    private String bootloader; // 系统启动程序版本号
    private String brand; //系统定制商
    private String device;
    private String fingerprint;
    private String host;
    private String id;
    private String model;
    private String product;
    private String serial;
    private String display;
    private int version_SDK_INT;
    private String board; //主板
    private String cpu_ABI;//cpu指令集
    private String cpu_ABI2;//cpu指令集2
    private String radio;  //基带版本
    private String tags; // 描述build的标签
    private long time;
    private String type;//builder类型
    private String user; //builder
    private String version_CODENAME;
    private String version_RELEASE;
    private String version_INCREMENTAL;
    private String version_SDK;

    /**
     * Stays null when the permission is not granted or the telephony call throws
     * SecurityException.
     */
    private String imei;

    @Override
    public String toString() {
        // Lists every captured field, the device ID included, and is the text onInit logs.
        return "DeviceStatistic{" +
                "manufacturer=" + manufacturer +
                ", hardware=" + hardware +
                ", bootloader=" + bootloader +
                ", brand=" + brand +
                ", device=" + device +
                ", fingerprint=" + fingerprint +
                ", host=" + host +
                ", id=" + id +
                ", model=" + model +
                ", product=" + product +
                ", serial=" + serial +
                ", display=" + display +
                ", version_SDK_INT=" + version_SDK_INT +
                ", board=" + board +
                ", cpu_ABI=" + cpu_ABI +
                ", cpu_ABI2=" + cpu_ABI2 +
                ", radio=" + radio +
                ", tags=" + tags +
                ", time=" + time +
                ", type=" + type +
                ", user=" + user +
                ", version_CODENAME=" + version_CODENAME +
                ", version_RELEASE=" + version_RELEASE +
                ", version_INCREMENTAL=" + version_INCREMENTAL +
                ", version_SDK=" + version_SDK +
                ", imei="+imei+'}';
    }

    @Override
    public void onInit(Context context) {
        // Constant-first equals yields false rather than an exception when make_Release is null,
        // so only an exact PC match skips collection.
        if(ReleaseID.PC.equals(SdkConfiguration.make_Release)){
            return;
        }
        // Each value is copied as the platform reports it; none is checked, trimmed or defaulted.
        manufacturer = Build.MANUFACTURER;
        hardware = Build.HARDWARE;
        bootloader = Build.BOOTLOADER;
        brand = Build.BRAND;
        fingerprint = Build.FINGERPRINT;
        host = Build.HOST;
        id = Build.ID;
        model = Build.MODEL;
        product = Build.PRODUCT;
        serial = Build.SERIAL;
        display = Build.DISPLAY;
        version_SDK_INT = Build.VERSION.SDK_INT;
        board = Build.BOARD;
        cpu_ABI = Build.CPU_ABI;
        cpu_ABI2 = Build.CPU_ABI2;
        device=Build.DEVICE;
        radio = Build.RADIO;
        tags = Build.TAGS;
        time = Build.TIME;
        type = Build.TYPE;
        user = Build.USER;

        version_CODENAME = Build.VERSION.CODENAME;
        version_RELEASE = Build.VERSION.RELEASE;
        version_INCREMENTAL = Build.VERSION.INCREMENTAL;
        version_SDK = Build.VERSION.SDK;

        // The permission check guards the telephony lookup, and the try still catches
        // SecurityException, which getDeviceId can throw on newer platforms even with the
        // permission, leaving imei null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
        }

        // Logs the full field dump, device ID included, under the DeviceStatistic tag.
        LogUtils.d("DeviceStatistic", this.toString());
    }
}
