/*
 * Keeps one current user id in a thread-safe holder, null until set.
 */
package com.evtatia.app.view.activities

import java.util.concurrent.atomic.AtomicReference

object CurrentUser {
    val holder = AtomicReference<User?>()

    class User(val userId: Long)
}
