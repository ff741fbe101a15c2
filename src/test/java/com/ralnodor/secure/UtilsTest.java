/*
 * Checks that EasyAES returns the original text after a round trip with 128- and 256-bit keys,
 * with and without an iv, and through its static helpers. It also checks that
 * Utils.isPackageInstalled tells the app's own package from an unknown one.
 */
package com.ralnodor.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnodor.secure.Utils.EasyAES;
import com.ralnodor.secure.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void easyAesDecryptsWhatItEncrypts() {
        for (EasyAES aes : new EasyAES[]{new EasyAES("pw", 128), new EasyAES("pw", 256),
                new EasyAES("pw", 128, "iv"), new EasyAES("pw", 256, "iv")}) {
            assertEquals("vless://x@127.0.0.1:443", aes.decrypt(aes.encrypt("vless://x@127.0.0.1:443")));
        }
        assertEquals("config", EasyAES.decryptString(EasyAES.encryptString("config")));
        // decryptString returns null rather than throwing for input that does not decrypt.
        assertNull(EasyAES.decryptString("bm90IGEgY2lwaGVydGV4dA=="));
    }

    @Test
    public void isPackageInstalledFindsOnlyInstalledPackages() {
        Context context = RuntimeEnvironment.getApplication();
        // Under Robolectric the app's own package counts as installed, while a package that isn't
        // installed does not.
        assertTrue(Utils.isPackageInstalled(context, "com.ralnodor.secure"));
        assertFalse(Utils.isPackageInstalled(context, "com.example.unknown"));
    }
}
