/*
 * Registers itself as the process-wide App instance when created, and answers the Instalib
 * lifecycle question of whether its process is in the foreground.
 */
package com.evtatia.app

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import com.yazilimekibi.instalib.IAppLifecycle
import java.util.concurrent.atomic.AtomicReference

class App : Application(), IAppLifecycle {

    override fun onCreate() {
        super.onCreate()
        instance.set(this)
    }

    // Whether the app's process is in the foreground
    override fun getCurrentState(): Boolean {
        val info = RunningAppProcessInfo()
        // Fills info with this process's importance; only IMPORTANCE_FOREGROUND gives true, so any
        // lower importance counts as background.
        ActivityManager.getMyMemoryState(info)
        return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    companion object {
        val instance = AtomicReference<App>()
    }
}
