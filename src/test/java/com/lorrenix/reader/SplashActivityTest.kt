/*
 * Runs the splash activity under Robolectric with the main looper's clock controlled by the test.
 * The first test checks the logo's start and end animation state and the three-second hand-off to
 * the library. The second checks that destroying the activity before then starts nothing and
 * freezes the pulses.
 */
package com.lorrenix.reader

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorrenix.reader.databinding.ActivitySplashBinding
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SplashActivityTest {
    @Test
    fun splashAnimatesThenOpensLibraryAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().get()
        val binding = ActivitySplashBinding.bind(splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(splash.getString(R.string.app_name), binding.tvAppName.text.toString())
        // At start the logo is at scale 0; after three seconds of looper time it has grown to 1.
        assertEquals(0f, binding.ivSplashLogo.scaleX, 0.01f)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // idleFor advances the looper clock, so animations and the delayed launch run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(1f, binding.ivSplashLogo.scaleX, 0.01f)
        assertEquals(1f, binding.tvAppSub.alpha, 0.01f)
        assertEquals(LibraryComposeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leavingSplashEarlyOpensNothingAndStopsThePulses() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume()
        val splash = controller.get()
        val pulse = splash.findViewById<View>(R.id.pulseView1)
        controller.pause().stop().destroy()
        // The scale is sampled after destroy; a delta of 0 then demands that no later frame
        // changed it.
        val scale = pulse.scaleX

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(scale, pulse.scaleX, 0f)
    }
}
