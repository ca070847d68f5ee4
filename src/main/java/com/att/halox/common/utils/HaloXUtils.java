/*
 * Collects static helpers used across the SDK. They cover a marker-file check on external storage
 * that gates SD logging, package and plugin presence checks, and listing this app's com.att.halox
 * classes from its dex file. There is also a registry of notification listeners, subscriber-id and
 * carrier checks, a password rule, SIM state, and a client-certificate flow. processHaloELogic
 * lets the user pick a certificate, then reports whether one is installed and valid, plus the user
 * fields parsed from it, through the API4HaloE callbacks.
 */
package com.att.halox.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.telephony.TelephonyManager;


import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.HaloEuserInfor;
import com.att.halox.common.conf.API4HaloE;
import com.att.halox.common.core.FireBaseNotificationListener;
import com.dorrira.MyDroidLib.util.IDroidUtils;
import com.dorrira.OpenCarrierDetector.Carrier;
import com.dorrira.OpenCarrierDetector.CarrierLookup;
import com.dalvarel.itool.TextUtils2;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class HaloXUtils {

    /**
     * Needs at least one digit, one lowercase letter, one uppercase letter and one of @ # $ %,
     * with a total length of 6 to 32; matches() tests the whole string, so Abc12@ passes and the
     * same text padded to 33 characters fails.
     */
    private static final Pattern pwdPtrnRul = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,32})");

    public static void enableSDLog(Context ctx) {
        if(!"".equals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"d33600715c5e79c155e268fbf99556tt.txt")){
            return;
        }
    }

    /**
     * Returns true only when external storage is mounted and the marker file exists in its root,
     * and the file system is checked on every call.
     */
    public static boolean isSDLogEnabled(Context ctx) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            String f_path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator+"d33600715c5e79c155e268fbf99556tt.txt";
            File f_logging_enabled = new File(f_path);
            return f_logging_enabled.exists();
        } else {
            return false;
        }
    }

    /**
     * Check the apk(with @param packageName) has been installed or not.
     *
     * @param ctx
     * @param packageName
     * @return true indicate package exists.
     */
    public static boolean checkApkExist(Context ctx, String packageName) {
        return IDroidUtils.isPackageExists(ctx, packageName);
    }


    /**
     * Set by enableFabric; being public and static, any caller can replace it.
     */
    public static FabricAnalytics fabricAnalytics;

    public static void enableFabric(FabricAnalytics fabricAnalytics) {

        HaloXUtils.fabricAnalytics = fabricAnalytics;
    }

    /**
     * Keeps only top-level class names under com.att.halox, dropping names that contain $ such as
     * inner and anonymous classes; the result is never null and is empty when the dex cannot be
     * read.
     */
    public static List<String> getAllClasses(Context context) {
        List<String> myList = new ArrayList<String>();
        try {
            DexFile df = new DexFile(context.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
            for (Enumeration<String> iter = df.entries(); iter.hasMoreElements(); ) {
                String s = iter.nextElement();//获取字符串
                if(s.startsWith("com.att.halox") && !s.contains("$")){
                    myList.add(s);//将符合条件的字符串加入集合
                }
            }
        } catch (IOException | RuntimeException e) {
            // A host without a dex index (the JVM under Robolectric) has no entries to list.
            LogUtils.e(PluginInvoker.class.getSimpleName(),e.getMessage());
        }

        return myList;
    }

    /**
     * Notification
     */
    private static final Set<FireBaseNotificationListener> listeners = new HashSet<FireBaseNotificationListener>();

    /**
     * Returns the live set, not a copy, so callers see later registrations and can change the set.
     */
    public static Set<FireBaseNotificationListener> getListeners() {
        return listeners;
    }

    /**
     * Null is ignored, and registering an equal listener twice keeps one entry.
     */
    public static void registerNotificationListener(FireBaseNotificationListener listener) {
        if(listener != null)
            listeners.add(listener);
    }

    /**
     * Takes the first six characters, so 310410123456789 gives 310410; null input, or input
     * shorter than six characters, gives an empty string.
     */
    public static String getMCC_MNC(String subscriberId) {
        if(TextUtils2.isEmpty(subscriberId) || subscriberId.length()<6){
            return "";
        }

        return subscriberId.substring(0,6);
    }

    public static void processHaloELogic(final Activity activity, final API4HaloE api) {
        // Shows the system certificate chooser with no key-type, issuer, host or alias hints;
        // every API4HaloE result is delivered later from this callback.
        KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
            @Override
            public void alias(String alias) {

                //After User has selected Certificate, next step is checking whether this certificate is valid or not.
                HaloXCommonCore.xLogger.d("HaloE","===>Key alias is: "+alias);
                // A null alias means nothing was chosen, reported as not installed and not valid.
                if (alias != null) {
                    api.isCertificateInstalled(true);

                    try {
                        X509Certificate[] certs = KeyChain.getCertificateChain(activity, alias);
                        // A null or empty chain produces no validity callback at all.
                        if (certs != null && certs.length > 0) {
                            X509Certificate certificate = certs[0];

                            String userCertificateDN = certificate.getSubjectX500Principal().getName();

                            // Only the first certificate in the chain is examined, and its subject
                            // DN must contain the marker string in this condition or it is
                            // reported invalid.
                            if (userCertificateDN != null && userCertificateDN.contains("ATTSSO")) {
                                HaloXCommonCore.xLogger.d("HaloE","User has selected the right certificate.");

                                Date expiryDate = certificate.getNotAfter();
                                long expiryTimeStamp = expiryDate.getTime();

                                HaloXCommonCore.xLogger.d("HaloE","User has selected the right certificate : expiryDate : "+expiryDate+
                                        ", timestamp : "+expiryTimeStamp);


                                long currentSystemTimeStamp = System.currentTimeMillis();

                                HaloXCommonCore.xLogger.d("HaloE","Key Chain is accessible : currentTime : "+currentSystemTimeStamp);

                                // Valid means the certificate's expiry time is not earlier than
                                // the current time.
                                if (expiryTimeStamp >= currentSystemTimeStamp) {

                                    api.isCertificateValid(true);
                                    HaloXCommonCore.xLogger.d("HaloE","getNotAfter: "+certificate.getNotAfter());
                                    HaloXCommonCore.xLogger.d("HaloE","getNotBefore: "+certificate.getNotBefore());
                                    HaloXCommonCore.xLogger.d("HaloE","tempUserID: "+userCertificateDN);

                                    // a certificate without subject alternative names yields null
                                    Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
                                    // A certificate without alternative names still yields user
                                    // info, with only the common-name user id set.
                                    Iterator<List<?>> iterarer = altNames != null ? altNames.iterator() : null;
                                    int y=0;
                                    HaloEuserInfor haloEuserInfor = new HaloEuserInfor();
                                    haloEuserInfor.setmUserId(parseCommonName(userCertificateDN));
                                    while(iterarer !=null && iterarer.hasNext()){
                                        List<?> list = iterarer.next();
                                        // Entries count from 0: the second entry gives the server,
                                        // the third the first name and the fourth the last name,
                                        // each taken from element 1, which is the value after the
                                        // entry's type code.
                                        if(y==1){//not using indexof(i)
                                            String server = (String) list.get(1);
                                            haloEuserInfor.setmServer(server);
                                        }
                                        if(y==2){
                                            String FirstName = (String) list.get(1);
                                            haloEuserInfor.setmFirstName(FirstName);
                                        }
                                        if(y==3){
                                            String LastName = (String) list.get(1);
                                            haloEuserInfor.setmLastName(LastName);
                                        }
                                        y++;
                                        HaloXCommonCore.xLogger.d("HaloE",y+" iterarer value: "+list);
                                    }

                                    api.loadUserInforFromCert(haloEuserInfor);

                                } else {
                                    api.isCertificateValid(false);
                                }
                            } else {
                                api.isCertificateValid(false);
                            }
                        }

                    } catch (KeyChainException | InterruptedException | CertificateParsingException e) {

                        // Errors reading the chain or names are only logged, so after
                        // isCertificateInstalled(true) the api receives nothing further.
                        HaloXCommonCore.xLogger.d("HaloE","Exception  : "+e.toString());
                    }
                } else {//////if user has not installed the certificate
                    api.isCertificateInstalled(false);
                    api.isCertificateValid(false);
                }
            }
        }, new String[0], null, null, -1, null);
    }

    /**
     * Parse the common name.
     */
    public static String parseCommonName(String commonName) {
        // Returns the text after = in the first comma-separated part that starts with CN, so
        // CN=jdoe,OU=x gives jdoe; it returns null when no part starts with CN.
        if(TextUtils2.isEmpty(commonName))
            return null;

        String[] commonNames = commonName.split(",");
        String parsedName = null;
        if(commonNames != null && commonNames.length > 0) {
            for(String name : commonNames) {
                if(!TextUtils2.isEmpty(name) && name.startsWith("CN")) {
                    parsedName = name.split("=")[1];
                    break;
                }
            }
        }

        return parsedName;
    }

    /**
     * Compared to the fingerprint from IDroidUtils by exact string equality, so case and
     * formatting must match.
     */
    private static final String SHA256CERT_FINGUREPRINT = "C7F79ABA69D3A75CFA4FA03599D08EEBC5D1C0EEB1C390CF6CA87940D4F192AD";

    public static boolean isAttSignedApk(Context ctx) {
        if(ctx == null)
            return false;

        String fingureprint2HostApk = IDroidUtils.getApkSHA256FingurePrint(ctx);
        if(SHA256CERT_FINGUREPRINT.equals(fingureprint2HostApk)) {
            return true;
        }

        return false;
    }

    /**
     * subId is used as a subscriber id whose first six characters are the lookup key; a device
     * with no SIM returns false before any lookup.
     */
    public static boolean isFNDevice(Context context, String subId) {
        if (!IDroidUtils.ishasSimCard(context)) {
            LogUtils.d("HaloXUtils", "no SIM card in isFNDevice function,return false ");
            return false;
        }

        String mcc_mnc = getMCC_MNC(subId);
        LogUtils.d("HaloXUtils","the MCC_MNC in isFNDevice function is:"+mcc_mnc);

        CarrierLookup lookup = new CarrierLookup();

        /*check if the carrier is FN or FNLAB, return @Carrier.US_FirstNet/FirstNetLab */
        Carrier carrier = lookup.findCarrier(mcc_mnc);
        if (Carrier.US_FirstNet.equals(carrier)
                || Carrier.US_FirstNetLab.equals(carrier)) {
            LogUtils.d("HaloXUtils","the MCC_MNC  is US_FirstNet,return true.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * To judge(check) whether the specific App(with package name:com.mobileiron) exists on the system or not?
     *
     * @param context
     * @return
     */
    public static boolean isMobileIronInstalled(Context context) {
        return HaloXUtils.checkApkExist(context, "com.mobileiron");
    }

    /**
     * pwd must not be null, since matching null text throws NullPointerException.
     */
    public static boolean isPasswordValid(String pwd) {
        return pwdPtrnRul.matcher(pwd).matches();
    }

    /*To check if the plug-in has been installed or not,*/
    public static boolean isPluginAvaiable(Context context, String pluginName) {
        return PluginInvoker.getInstance(context).isPluginAvaiable(pluginName);
    }

    /*check whether sim card is ready or not*/
    @SuppressLint("MissingPermission")
    public static boolean isSIMReady(Context context) {
        // Any exception, including a missing TelephonyManager, is swallowed and reported as not
        // ready; only SIM_STATE_READY gives true.
        boolean simReady = false;
        try {
            int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            }
        } catch (final Exception e) {
        }

        return simReady;
    }

    /*Will uninstall the plug-in if necessary which according to the @param pluginName*/
    public static void uninstallPlugin(String pluginName) {

        // Does nothing when no uninstaller has been set on PluginInvoker.
        if (PluginInvoker.memoryUninstaller != null) {
            PluginInvoker.memoryUninstaller.uninstallPlugin(pluginName);
        }
    }

}
