/*
 * Robolectric tests for the two deep-link receivers. Each receiver is started with a VIEW intent,
 * and the tests check three things: the URI it keeps for the game, the Unity activity it starts,
 * and how it handles back. Receivers are built with create() only, so their delayed hand-off runs
 * only when idleMillis advances the paused main looper. The kept URI is read through static
 * methods on each receiver class, so it outlasts the activity that stored it.
 */
package com.evterix.thinkthinklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest
{
    private static final String URI = "thinkthink://open?stage=3";

    private static Intent view(String uri)
    {
        // A null URI gives a VIEW intent with no data, which is the missing-URI case.
        return new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
    }

    private static Activity start(Class<? extends Activity> receiver, String uri)
    {
        return Robolectric.buildActivity(receiver, view(uri)).create().get();
    }

    private static void idleMillis(long millis)
    {
        // Runs the main-looper tasks that fall due within the given time; this is how the
        // receiver's posted hand-off gets executed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertHandsOffTo(Class<? extends Activity> receiver, Class<?> unityActivity)
    {
        Activity activity = start(receiver, URI);
        // 10 ms is the hand-off delay; the back test shows that 9 ms is not enough.
        idleMillis(10);
        assertEquals(unityActivity.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firebaseReceiverKeepsUriAndHandsOffToMessagingActivity()
    {
        assertHandsOffTo(IntentReceiveActivity.class, MessagingUnityPlayerActivity.class);
        assertEquals(URI, IntentReceiveActivity.GetUriData());
    }

    @Test
    public void amazonReceiverKeepsUriAndHandsOffToUnityPlayerActivity()
    {
        assertHandsOffTo(IntentReceiveActivityAmazon.class, UnityPlayerActivity.class);
        assertEquals(URI, IntentReceiveActivityAmazon.GetUriData());
    }

    /**
     * The mailto URI is opaque and the null one is absent, so neither replaces the stored URI.
     * Only RemoveUriData clears it, and each receiver class keeps its own.
     */
    @Test
    public void opaqueOrMissingUriKeepsTheEarlierOneUntilRemoved()
    {
        start(IntentReceiveActivity.class, URI);
        start(IntentReceiveActivity.class, "mailto:someone@example.com");
        start(IntentReceiveActivity.class, null);
        assertEquals(URI, IntentReceiveActivity.GetUriData());
        IntentReceiveActivity.RemoveUriData();
        assertNull(IntentReceiveActivity.GetUriData());

        start(IntentReceiveActivityAmazon.class, URI);
        start(IntentReceiveActivityAmazon.class, "mailto:someone@example.com");
        start(IntentReceiveActivityAmazon.class, null);
        assertEquals(URI, IntentReceiveActivityAmazon.GetUriData());
        IntentReceiveActivityAmazon.RemoveUriData();
        assertNull(IntentReceiveActivityAmazon.GetUriData());
    }

    @Test
    public void backIsIgnoredUntilTheHandOffAfterTenMillis()
    {
        Activity activity = start(IntentReceiveActivity.class, URI);
        // Back is pressed before the hand-off. After 9 ms the activity is not finishing and has
        // started nothing; the extra 1 ms reaches 10 and triggers the hand-off.
        activity.onBackPressed();
        idleMillis(9);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleMillis(1);
        assertTrue(activity.isFinishing());
    }
}
