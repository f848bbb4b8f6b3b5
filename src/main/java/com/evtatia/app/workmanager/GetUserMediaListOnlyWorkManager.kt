/*
 * Runs as a background worker that asks the instalib repository for the current user's media data
 * in one batch call. It then removes the "RunningTaskForMediaListOnly" key from the shared
 * TaskRegistry.
 */
package com.evtatia.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.evtatia.app.TaskRegistry
import com.evtatia.app.view.activities.CurrentUser
import com.yazilimekibi.instalib.IRepository
import com.yazilimekibi.instalib.InstalibSDK
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/*
* Loads the media data of the current user
* */
class GetUserMediaListOnlyWorkManager(
    appContext: Context, workParams: WorkerParameters
) : CoroutineWorker(appContext, workParams) {

    // Grab the reference to SDK
    private val repository: IRepository = InstalibSDK.getRepository()

    override suspend fun doWork(): Result {

        coroutineScope {

            val mediaData = async {

                val instagramUser = CurrentUser.holder.get()

                // When the holder returns no user, a null id is passed straight to the repository.
                repository.getUserMediaDataOnlyBatch(instagramUser?.userId)

            }

            mediaData.await()

            // The key is cleared only after await returns, so an exception from the repository
            // leaves it registered.
            TaskRegistry.runningTasks().remove("RunningTaskForMediaListOnly")

        }

        // Success is reported regardless of the data, since the awaited value is discarded.
        return Result.success()
    }
}
