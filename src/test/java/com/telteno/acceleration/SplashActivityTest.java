/*
 * Checks the splash screen on the Robolectric main looper: what its window shows, when the car's
 * slide-in animation is replaced, and when it opens the race screen and finishes. The looper clock
 * is moved in exact steps, so each check falls one millisecond before or at a delay that runs from
 * onCreate. A second test shows that leaving before the delay starts no race screen.
 */
package com.telteno.acceleration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void resumeFrames() {
        // Paused frames are static state, so they are turned back on for later tests.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void splashSlidesTheCarInAndOutThenOpensTheRaceScreen() {
        // Paused frames keep the clock still, so the delays are timed from onCreate exactly.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View car = splash.findViewById(R.id.animationCar);

        assertFalse(splash.getSupportActionBar().isShowing());
        assertEquals(splash.getColor(R.color.dark_blue), splash.getWindow().getNavigationBarColor());
        Animation slideIn = car.getAnimation();
        assertNotNull(slideIn);

        // At 3519 ms the car still runs the slide-in animation; at 3520 ms it runs a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3519));
        assertSame(slideIn, car.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotSame(slideIn, car.getAnimation());

        // 3520 + 479 = 3999 ms: nothing is started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(479));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // At 4000 ms the race screen is started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeTheDelayOpensNoRaceScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop().destroy();
        // The same 4000 ms delay passes after destroy, yet no activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
