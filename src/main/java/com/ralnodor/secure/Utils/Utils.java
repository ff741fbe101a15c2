/*
 * Static helpers shared across the app. They cover the primary server URL (decrypted when the
 * class loads), an MD5 hex id derived from ANDROID_ID, a connectivity check, an installed-package
 * check, string and int values in the "ApplicationInfo" preferences file, and an MD5 hex of the
 * app's signing certificate.
 */
package com.ralnodor.secure.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Decrypted once, the first time Utils is used. It is null if decryption fails, and
     * SplashActivity reads this value for its primary requests.
     */
    public static String server = EasyAES.decryptString("a1Z/8ituEh0aPtYs44k1T8sRjkY9b+smBeqvyaeX8dpP8b+lS/Ga7wMn2LmtWrsZ2xL6YxqUCQ2KEJ6b+HOvNg==");

    /**
     * Returns the MD5 of ANDROID_ID as 32 lowercase hex characters, or the raw ANDROID_ID if MD5
     * is unavailable. getBytes uses the platform default charset.
     */
    public static String id(Context context) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(getandroidid(context).getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps the signed byte to 0..255, and a single digit is
                // left-padded. For example, 10 becomes "a" and then "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return getandroidid(context);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmgr.getActiveNetworkInfo();
        // Returns false when there is no active network, or when that network is not connected.
        return (info != null && info.isConnected());
    }

    public static boolean isPackageInstalled(Context c, String targetPackage) {

        PackageManager pm = c.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // not installed.
            pm.getApplicationInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static String getShared(Context activity, String type) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ApplicationInfo", Context.MODE_PRIVATE);
        // Returns null for a missing key, which separates it from a stored empty string.
        if (sharedPreferences.contains(type))
            return sharedPreferences.getString(type, "");
        else
            return null;

    }

    public static int getSharedInt(Context activity, String type) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ApplicationInfo", Context.MODE_PRIVATE);
        // Returns 0 for a missing key, so a missing key and a stored 0 look alike.
        if (sharedPreferences.contains(type))
            return sharedPreferences.getInt(type, 0);
        else
            return 0;

    }

    public static String setShared(Context activity, String type, String value) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ApplicationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(type, value);
        // apply updates the in-memory map at once and writes to disk later, so the read-back below
        // already sees the new value.
        editor.apply();
        if (sharedPreferences.contains(type))
            return sharedPreferences.getString(type, null);
        else
            return null;

    }

    public static String getandroidid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // MD5 of the app's signing signature
    public static String getSignatureMD5(Context context){
        String AppSign="";
        try {
            String pack;

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // The signature kept is the last one whose char string is longer than 10. If none
            // qualifies, or the package lookup fails, the empty string is hashed instead.
            for (Signature signature: signatures) {
                pack = signature.toCharsString();
                if(pack != null && pack.length() > 10){
                    AppSign =pack;
                }
            }
        }catch (PackageManager.NameNotFoundException nameNotFoundException){
            nameNotFoundException.printStackTrace();
        }
        return calculateMD5(AppSign);
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Emits the high nibble first, then the low one. For example, the byte 0xA5 gives 'a'
            // and then '5'.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private static String calculateMD5(String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(signature.getBytes());
            byte[] digestBytes = digest.digest();
            return convertToHex(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // null is returned only when MD5 is unavailable.
        return null;
    }

}
