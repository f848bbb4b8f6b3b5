/*
 * Fetches the current user's latest follower changes when the input data reports a positive
 * difference count. If the app state reads false, it then enqueues a one-time notification-check
 * worker. After that it removes the "RunningTaskForFollowers" key from TaskRegistry, and the
 * repository's Boolean answer decides between success and failure.
 */
package com.evtatia.app.workmanager

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.evtatia.app.App
import com.evtatia.app.TaskRegistry
import com.evtatia.app.view.activities.CurrentUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yazilimekibi.instalib.IRepository
import com.yazilimekibi.instalib.InstalibSDK
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/*
* Check user Follower and Following changes
* */
class QuickFollowerRefreshWorkManager(
    appContext: Context, val workParams: WorkerParameters
) : CoroutineWorker(appContext, workParams) {

    // Grab the reference to SDK
    private val repository: IRepository = InstalibSDK.getRepository()

    private fun readAppForegroundState(): Boolean {
        // This is read fresh on each call, so doWork sees the state at the moment the fetch has
        // finished.
        return App.instance.get().getCurrentState()
    }

    /*
    * Schedules a one-time check of the user's notifications
    * */
    private fun scheduleNotificationCheck() {
        OneTimeWorkRequest.Builder(CheckUserNotificationsWorkManager::class.java).apply {
            addTag("TAG_CHECK_NOTIF_DATA")
            // A failed notification check is retried with linear backoff based on 10000 ms, giving
            // delays of 10 s, 20 s, 30 s and so on.
            setBackoffCriteria(
                BackoffPolicy.LINEAR,
                10000,
                TimeUnit.MILLISECONDS
            ) // 10 second
        }.build().also {
            WorkManager.getInstance(applicationContext).enqueue(it)
        }
    }

    override suspend fun doWork(): Result {

        Log.d("WorkManagerLog", "QuickFollowerRefreshWorkManager")

        val userDiffCount = workParams.inputData.getInt("userDiffCount", 0)

        // A missing key gives 0, which, like any negative count, ends with success before any
        // fetch and without clearing the running-task key.
        if (userDiffCount <= 0) { return Result.success() }

        val hasDiff = coroutineScope {

            val followerChanges = async {

                val instagramUser = CurrentUser.holder.get()

                repository.getLastFollowerChanges(instagramUser?.userId, userDiffCount)

            }

            val success = followerChanges.await()

            // The notification check is enqueued only when the app state is false, after the fetch
            // and before the key removal.
            if (!readAppForegroundState()) scheduleNotificationCheck()

            // the running task has finished
            TaskRegistry.runningTasks().remove("RunningTaskForFollowers")

            success

        }

        if (hasDiff) {
            return Result.success()
        } else {
            // A false answer is logged and returns failure, so WorkManager does not retry this
            // request.
            FirebaseCrashlytics.getInstance().log("QuickFollowerRefreshWorkManager, failed")
        }

        return Result.failure()
    }
}
