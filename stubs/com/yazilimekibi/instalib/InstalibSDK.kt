// Stand-in for the Instalib SDK, which talks to Instagram and can't be had here.
package com.yazilimekibi.instalib

import android.util.Log

interface IAppLifecycle {
    fun getCurrentState(): Boolean
}

interface IRepository {
    suspend fun getUserMediaDataOnlyBatch(userId: Long?) = ask("getUserMediaDataOnlyBatch($userId)", userId)

    suspend fun getLastFollowerChanges(userId: Long?, count: Int) =
        ask("getLastFollowerChanges($userId, $count)", userId)

    suspend fun checkUserNotifications(userId: Long?) = ask("checkUserNotifications($userId)", userId)

    private fun ask(request: String, userId: Long?): Boolean {
        Log.d("Instalib", request)
        return userId != null
    }
}

object InstalibSDK {
    private val repository = object : IRepository {}

    fun getRepository(): IRepository = repository
}
