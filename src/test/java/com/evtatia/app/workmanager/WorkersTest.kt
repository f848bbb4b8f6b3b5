/*
 * Robolectric tests that build workers with TestListenableWorkerBuilder and call doWork directly.
 * They check each worker's result, the repository calls logged under the Instalib tag, and the
 * notification checks queued in a test WorkManager. They also check that task names are cleared
 * from TaskRegistry. Because the repository logs each request with its arguments, the logs show
 * exactly which call was made.
 */
package com.evtatia.app.workmanager

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import androidx.work.*
import androidx.work.ListenableWorker.Result
import androidx.work.testing.*
import com.evtatia.app.TaskRegistry
import com.evtatia.app.view.activities.CurrentUser
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    /**
     * The Robolectric application serves as context for WorkManager, the workers and the
     * ActivityManager shadow.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val tasks = TaskRegistry.runningTasks()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // User 42 is the id that the expected log lines such as checkUserNotifications(42) depend
        // on.
        CurrentUser.holder.set(CurrentUser.User(42))
    }

    /**
     * Passes diffs under input key userDiffCount and runs doWork inside runBlocking, so no
     * scheduling or constraints take part.
     */
    private inline fun <reified W : CoroutineWorker> run(diffs: Int? = null) = runBlocking {
        TestListenableWorkerBuilder<W>(context, workDataOf("userDiffCount" to diffs)).build().doWork()
    }

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Counts work tagged TAG_CHECK_NOTIF_DATA in the test WorkManager; get blocks until the list
     * is ready.
     */
    private fun queuedChecks() = WorkManager.getInstance(context).getWorkInfosByTag("TAG_CHECK_NOTIF_DATA").get().size

    @Test
    fun mediaListIsLoaded() {
        tasks.add("RunningTaskForMediaListOnly")
        assertEquals(Result.success(), run<GetUserMediaListOnlyWorkManager>())
        assertEquals(listOf("getUserMediaDataOnlyBatch(42)"), logged("Instalib"))
        assertFalse("RunningTaskForMediaListOnly" in tasks)
    }

    @Test
    fun followerRefreshInBackgroundQueuesCheck() {
        // A cached importance makes the app's process look like it is in the background, the case
        // in which a refresh is expected to queue a check.
        val process = RunningAppProcessInfo().apply { importance = RunningAppProcessInfo.IMPORTANCE_CACHED }
        Shadows.shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        // Added first so the test can prove that the worker removes the name when it finishes.
        tasks.add("RunningTaskForFollowers")
        assertEquals(Result.success(), run<QuickFollowerRefreshWorkManager>(5))
        assertTrue("getLastFollowerChanges(42, 5)" in logged("Instalib"))
        assertEquals(1, queuedChecks())
        assertFalse("RunningTaskForFollowers" in tasks)
    }

    @Test
    fun followerRefreshBranches() {
        // With no diff count, the refresh succeeds without making any repository call.
        assertEquals(Result.success(), run<QuickFollowerRefreshWorkManager>())
        assertTrue(logged("Instalib").isEmpty())
        CurrentUser.holder.set(null)
        // Without a user, the refresh fails, reports to Crashlytics and queues no check.
        assertEquals(Result.failure(), run<QuickFollowerRefreshWorkManager>(5))
        assertEquals(listOf("QuickFollowerRefreshWorkManager, failed"), logged("Crashlytics"))
        assertEquals(0, queuedChecks())
    }

    @Test
    fun notificationCheck() {
        assertEquals(Result.success(), run<CheckUserNotificationsWorkManager>())
        assertEquals(listOf("checkUserNotifications(42)"), logged("Instalib"))
        CurrentUser.holder.set(null)
        // The stub repository answers false for a null id, which turns into retry.
        assertEquals(Result.retry(), run<CheckUserNotificationsWorkManager>())
    }
}
