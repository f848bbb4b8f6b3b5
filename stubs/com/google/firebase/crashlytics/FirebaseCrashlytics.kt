// Stand-in for Firebase Crashlytics, which is not served here: each line goes to Logcat.
package com.google.firebase.crashlytics

import android.util.Log

object FirebaseCrashlytics {
    fun getInstance() = this

    /**
     * Real Crashlytics keeps the message for its next crash report; this stub only logs it.
     */
    fun log(message: String) {
        Log.i("Crashlytics", message)
    }
}
