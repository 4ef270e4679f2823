/*
 * Shows an animated splash screen, then opens LibraryComposeActivity. onCreate starts the logo's
 * overshoot scale-up and two endlessly repeating ring pulses at once, the second a second late. It
 * then posts two steps on the main-thread handler: the text fades at 500 ms and the handoff at
 * 3000 ms. onDestroy drops pending posts and cancels the pulses, which otherwise never stop.
 */
package com.lorrenix.reader

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    // Both delayed steps are posted here, so onDestroy can drop the ones still waiting.
    private val handler = Handler(Looper.getMainLooper())
    // The endless pulses, cancelled in onDestroy so they do not outlive the splash.
    private val pulseSets = mutableListOf<AnimatorSet>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val ivLogo = findViewById<ImageView>(R.id.ivSplashLogo)
        val tvAppName = findViewById<TextView>(R.id.tvAppName)
        val tvAppSub = findViewById<TextView>(R.id.tvAppSub)
        val pulse1 = findViewById<View>(R.id.pulseView1)
        val pulse2 = findViewById<View>(R.id.pulseView2)

        // Set initial states
        ivLogo.scaleX = 0f
        // At zero scale the logo stays hidden until the bounce grows it from nothing.
        ivLogo.scaleY = 0f
        pulse1.scaleX = 0f
        pulse1.scaleY = 0f
        pulse2.scaleX = 0f
        pulse2.scaleY = 0f

        // 1. Logo Bounce Animation (overshoot effect)
        val scaleX = ObjectAnimator.ofFloat(ivLogo, "scaleX", 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(ivLogo, "scaleY", 0f, 1f)
        val logoAnimatorSet = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            // Tension 1.5 lets the scale run past 1 before settling back at exactly 1, which gives
            // the bounce.
            interpolator = OvershootInterpolator(1.5f)
            duration = 1000
        }

        // 2. Radar Pulse Animation Loop
        // Pulse 1
        val pulseX1 = ObjectAnimator.ofFloat(pulse1, "scaleX", 0.5f, 2.0f)
        val pulseY1 = ObjectAnimator.ofFloat(pulse1, "scaleY", 0.5f, 2.0f)
        val pulseAlpha1 = ObjectAnimator.ofFloat(pulse1, "alpha", 1.0f, 0.0f)
        // Infinite repeats on each child keep this set running forever, so it never ends on its
        // own and must be cancelled in onDestroy.
        pulseX1.repeatCount = ValueAnimator.INFINITE
        pulseY1.repeatCount = ValueAnimator.INFINITE
        pulseAlpha1.repeatCount = ValueAnimator.INFINITE
        val pulseSet1 = AnimatorSet().apply {
            playTogether(pulseX1, pulseY1, pulseAlpha1)
            interpolator = AccelerateDecelerateInterpolator()
            // Each cycle takes 2000 ms, during which the ring grows from half size to double while
            // fading from opaque to clear.
            duration = 2000
        }

        // Pulse 2 (Slightly delayed)
        val pulseX2 = ObjectAnimator.ofFloat(pulse2, "scaleX", 0.5f, 2.0f)
        val pulseY2 = ObjectAnimator.ofFloat(pulse2, "scaleY", 0.5f, 2.0f)
        val pulseAlpha2 = ObjectAnimator.ofFloat(pulse2, "alpha", 1.0f, 0.0f)
        pulseX2.repeatCount = ValueAnimator.INFINITE
        pulseY2.repeatCount = ValueAnimator.INFINITE
        pulseAlpha2.repeatCount = ValueAnimator.INFINITE
        val pulseSet2 = AnimatorSet().apply {
            playTogether(pulseX2, pulseY2, pulseAlpha2)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 2000
            // A 1000 ms delay is half a cycle, so ring two starts when ring one is midway and the
            // rings alternate.
            startDelay = 1000
        }

        // 3. Text Fade-In animations
        val textAnim = ObjectAnimator.ofFloat(tvAppName, "alpha", 0f, 1f).apply { duration = 800 }
        val subAnim = ObjectAnimator.ofFloat(tvAppSub, "alpha", 0f, 1f).apply { duration = 800 }

        // Play Animations
        logoAnimatorSet.start()
        pulseSet1.start()
        pulseSet2.start()
        pulseSets += listOf(pulseSet1, pulseSet2)

        // Sequential text animation
        handler.postDelayed({
            // Both fades run 800 ms from the 500 ms mark, so the texts are fully shown by 1300 ms,
            // well before the 3000 ms handoff.
            textAnim.start()
            subAnim.start()
        }, 500)

        // Redirect to Library after 3 seconds
        handler.postDelayed({
            startActivity(Intent(this, LibraryComposeActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from the library does not
            // return here; the override after it swaps in a fade transition.
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        pulseSets.forEach { it.cancel() }
    }
}
