/*
 * Runs a group of debug-view modules inside a bound service. A client binds, gets the service from
 * LocalBinder and passes in a DebugViewController, which supplies the modules. The modules are
 * then started and stopped together, and a flag keeps either step from running twice. On destroy,
 * the modules are stopped before the controller is detached.
 */
package com.daltedex.matrix.debugView

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.cynoza.service.v2.CompatServiceV2
import com.daltedex.matrix.debugView.base.AbstractBaseModule
import com.daltedex.matrix.tracer.util.TraceLogger
import java.util.ArrayList

class DebugViewService : CompatServiceV2() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DebugViewService::class.java)
        }
    }

    private var binder: Binder = LocalBinder()
    private var mModules: List<AbstractBaseModule<*>> = ArrayList()
    private var mModuleStart = false
    private var mController: DebugViewController? = null

    override fun onCreate() {
        TraceLogger.e("Service", "onCreate")
    }

    override fun onTaskRemoved(intent: Intent?) {
        TraceLogger.e("Service", "onTaskRemoved")
        // Ends the service when the app's task is removed.
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Replaces the module list, so call this before startModules; otherwise startModules iterates
     * the initial empty list.
     */
    fun setDebugViewController(controller: DebugViewController?) {
        this.mController = controller
        mModules = mController?.getModules()!!
        mController?.attach()
    }

    override fun onDestroy() {
        TraceLogger.e("Service", "onDestroy")
        stopModules()
        mController?.detach()
    }

    fun startModules() {
        // Repeated calls start each module only once until stopModules resets the flag.
        if (!mModuleStart) {
            mModules.forEach {
                it.start()
            }
            mModuleStart = true
        }
    }

    fun stopModules() {
        if (mModuleStart) {
            mModules.forEach {
                it.stop()
            }
            mModuleStart = false
        }
    }

    /**
     * Gives a client in the same process the service instance itself.
     */
    inner class LocalBinder : Binder() {
        val service: DebugViewService
            get() = this@DebugViewService
    }
}
