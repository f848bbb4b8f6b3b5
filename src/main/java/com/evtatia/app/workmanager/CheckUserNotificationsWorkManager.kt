/*
 * Runs in the background to ask the Instalib repository to check notifications for the user held
 * in CurrentUser, and turns its Boolean answer into a WorkManager result.
 */
package com.evtatia.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.evtatia.app.view.activities.CurrentUser
import com.yazilimekibi.instalib.IRepository
import com.yazilimekibi.instalib.InstalibSDK

/*
* Checks the current user's notifications
* */
class CheckUserNotificationsWorkManager(
    appContext: Context, workParams: WorkerParameters
) : CoroutineWorker(appContext, workParams) {

    // Grab the reference to SDK
    private val repository: IRepository = InstalibSDK.getRepository()

    override suspend fun doWork(): Result {
        val instagramUser = CurrentUser.holder.get()
        // With no user the id passed is null. A false answer gives retry, so WorkManager runs the
        // work again later instead of failing it.
        return if (repository.checkUserNotifications(instagramUser?.userId)) Result.success() else Result.retry()
    }
}
