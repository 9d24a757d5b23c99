/*
 * Checks that BBaseTestActivity refuses to run, showing a Wrong Signature toast and finishing. It
 * does so both when no matrix.bbase.debug package is installed and when one is installed with a
 * signature that does not match.
 */
package com.daltedex.business.func.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BBaseTestActivityTest {

    @Test
    public void refusedWithoutTheDebugAppsSignature() {
        Application app = RuntimeEnvironment.getApplication();
        bbase.init(app);
        // First case: no package of that name is installed at all.
        BBaseTestActivity absent = Robolectric.buildActivity(BBaseTestActivity.class).setup().get();
        assertEquals("Wrong Signature", ShadowToast.getTextOfLatestToast());
        assertTrue(absent.isFinishing());

        // A debug app of that name signed with another key is refused as well.
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = "matrix.bbase.debug";
        impostor.applicationInfo = new ApplicationInfo();
        impostor.applicationInfo.packageName = impostor.packageName;
        // The package gets a signature of three arbitrary bytes.
        impostor.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(impostor);
        // Clears the first toast, so the next assertion can only see a toast shown by the second
        // activity.
        ShadowToast.reset();
        BBaseTestActivity signed = Robolectric.buildActivity(BBaseTestActivity.class).setup().get();
        assertEquals("Wrong Signature", ShadowToast.getTextOfLatestToast());
        assertTrue(signed.isFinishing());
    }
}
