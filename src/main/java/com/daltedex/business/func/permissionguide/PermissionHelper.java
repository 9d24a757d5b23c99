/*
 * Reads the Smartisan OS version from the hidden SystemProperties class through reflection.
 */
package com.daltedex.business.func.permissionguide;

import java.lang.reflect.Method;

public class PermissionHelper {

    public static class SmartisanImpl {

        /** The major version of Smartisan OS with its dot, such as "3.", or "" elsewhere. */
        public static String getVersion() {
            try {
                Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
                String version = (String) get.invoke(null, "ro.smartisan.version");
                // For "3.5.1" the first dot is at 1, so substring(0, 2) gives "3."; a null or
                // dotless value returns "", as does any reflection failure caught below.
                int dot = version == null ? -1 : version.indexOf('.');
                return dot < 0 ? "" : version.substring(0, dot + 1);
            } catch (Exception e) {
                return "";
            }
        }
    }
}
