/*
 * Logs the class name and process id of a service as it is created, under the caller's tag,
 * through the lamech debug log.
 */
package com.daltedex.lamech.push.core;

import android.app.Service;
import android.os.Process;

import com.daltedex.lamech.common.log.TLog;

class ServiceHelper {

    static void onServiceCreate(Service service, String tag) {
        TLog.log(tag, "onServiceCreate: " + service.getClass().getName() + " pid:" + Process.myPid());
    }
}
