package com.rallavik.credix.testing

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Sends the app to the background for [segundos] (ON_STOP, clock advanced) and brings it back. */
fun AndroidComposeTestRule<out ActivityScenarioRule<*>, *>.pasarASegundoPlano(segundos: Long) {
    // CREATED passes through ON_PAUSE and ON_STOP, as leaving the app does.
    activityRule.scenario.moveToState(Lifecycle.State.CREATED)
    // Only the main looper's clock moves; no real seconds pass.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos))
    activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    waitForIdle()
}
