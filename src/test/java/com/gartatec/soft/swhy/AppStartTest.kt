/*
 * Launches SplashActivity and expects it to start LoginActivity and finish. It then opens the
 * login screen from that intent, prints every visible text, and fails if the screen shows none.
 */
package com.gartatec.soft.swhy

import com.gartatec.soft.swhy.module.login.LoginActivity
import com.gartatec.soft.swhy.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J1, and the README's start command: the app from its launcher, printing what the screen shows. */
class AppStartTest : AppTestBase() {

    @Test
    fun splashHandsOnToLogin() {
        val splash = launch(SplashActivity::class.java).get()
        val next = nextStarted(splash)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // follow builds the activity from the intent's own class and extras, as the system would.
        val login = follow<LoginActivity>(next).get()
        val texts = visibleTexts(login)
        println("Screen: " + login.javaClass.simpleName)
        texts.forEach { println("  " + it) }
        assertTrue(texts.isNotEmpty())
    }
}
