/*
 * Shares one thread-safe set of running task names; runningTasks returns that live set itself.
 */
package com.evtatia.app

import java.util.concurrent.ConcurrentHashMap

/*
* The names of the tasks that are running
* */
object TaskRegistry {
    private val tasks = ConcurrentHashMap.newKeySet<String>()

    fun runningTasks() = tasks
}
