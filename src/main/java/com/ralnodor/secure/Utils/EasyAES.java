/*
 * Wraps AES in CBC mode with PKCS5 padding, turning UTF-8 text into Base64 text and back. The key
 * is the MD5 hash of a password (16 bytes, AES-128), or its SHA-256 hash when mode is 256. The IV
 * is the MD5 hash of an iv string, or DEFAULT_IV when none is given. The static encryptString and
 * decryptString take both the password and the IV from a string returned by the native library,
 * split on ";".
 */
package com.ralnodor.secure.Utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EasyAES {

    static {
        // Runs once, when the class is first used. If the library cannot load, class
        // initialization fails, and so does every use of EasyAES, including the initializer of
        // Utils.server.
        System.loadLibrary("native-lib");
    }

    /**
     * Only the value 256 selects a SHA-256 key; any other mode value gives an MD5 key.
     */
    private static int ENCRYPT_BIT = 128;
    private final static String ALGORITHM = "AES";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final static IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[16]);
    private Key key;
    private IvParameterSpec iv;
    private Cipher cipher;

    // Native string holds "password;iv"
    private static String[] readKeyData()
    {
        // With no ";" present, two empty strings are returned. split drops trailing empty parts,
        // so a value ending in ";" yields a single element. Any parts after the second are ignored
        // by the callers.
        String stringFromJNI = stringFromJNI();
        String[] keyData={"",""};
        if(stringFromJNI.contains(";"))
        {
            keyData = stringFromJNI.split(";");
        }

        return keyData;
    }

    public EasyAES() {

    }

    public EasyAES(String password) {
        this(password, ENCRYPT_BIT);
    }

    public EasyAES(String password, int mode) {
        this(password, mode, null);
    }

    /**
     * A null iv selects DEFAULT_IV.
     */
    public EasyAES(String password, int mode, String iv) {
        if (mode == 256) {
            key = new SecretKeySpec(getHash("SHA-256", password), ALGORITHM);
        } else {
            key = new SecretKeySpec(getHash("MD5", password), ALGORITHM);
        }

        if (iv != null) {
            // Hashing with MD5 always yields 16 bytes, which is the AES block size, whatever the
            // length of iv.
            this.iv = new IvParameterSpec(getHash("MD5", iv));
        } else {
            this.iv = DEFAULT_IV;
        }
        // One Cipher is kept per instance. encrypt and decrypt re-initialize it with the same key
        // and IV on each call, so calls on one instance must not overlap across threads.
        init();
    }

    private static byte[] getHash(String algorithm, String str) {
        try {
            return getHash(algorithm, str.getBytes("UTF-8"));
        } catch (Exception e) {
            // Checked exceptions are rethrown as RuntimeException, carrying only the message.
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] getHash(String algorithm, byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytes);
            return messageDigest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void init() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String input){
        try {
            return encrypt(input.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] bytes) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(bytes);
            // Base64.DEFAULT inserts line breaks into the output; decode with the same flag
            // accepts them.
            return new String(Base64.encode(encrypted, Base64.DEFAULT),"UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String str) {
        try {
            return decrypt(Base64.decode(str, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] bytes) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // A wrong key or IV, or damaged input, usually fails the padding check here and
            // surfaces as a RuntimeException.
            byte[] decrypted = cipher.doFinal(bytes);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptString(String text){
        String []array = readKeyData();

        EasyAES cipher = new EasyAES(array[0], ENCRYPT_BIT, array[1]);
        return cipher.encrypt(text);
    }

    /**
     * Unlike encryptString, any failure is caught here and null is returned.
     */
    public static String decryptString(String text){
        String decrypted = null;
        try {
            String []array = readKeyData();

            EasyAES cipher = new EasyAES(array[0], ENCRYPT_BIT, array[1]);
            decrypted = cipher.decrypt(text);

        }catch (Exception e){
            e.printStackTrace();
        }
        return decrypted;
    }

    private static native String stringFromJNI();

}
