package com.evterix.thinkthinklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSpeechRecognizerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneTest
{
    /** Robolectric's recognizer records no stop: this one notes which recognizer was stopped. */
    @Implements(className = "android.speech.SpeechRecognizerProxy", isInAndroidSdk = false)
    public static class StopRecordingProxy extends ShadowSpeechRecognizerProxy
    {
        /**
         * Static, so it survives between tests; only the restart test installs this shadow and
         * reads the field.
         */
        static Object stopped;

        @Implementation
        protected void stopListening()
        {
            // `this` is the shadow, so the test compares it with Shadow.extract of the recognizer
            // it expects to have been stopped.
            stopped = this;
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private final Microphone microphone = Robolectric.buildActivity(Microphone.class).setup().get();

    private ShadowSpeechRecognizer startGranted()
    {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.StartRecognizer(application, microphone);
        // This is the newest recognizer created anywhere; after a restart it is the second one.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle results(float[] scores)
    {
        Bundle results = new Bundle();
        // Two hypotheses, "a" and "b", so the forwarded message starts with "a;b" before the
        // colon.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("a", "b")));
        // A null array stores the key with no scores, which is the case where the message ends at
        // the colon.
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, scores);
        return results;
    }

    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void grantedRecognizerListensInJapaneseAndSendsResultsToGame()
    {
        ShadowSpeechRecognizer recognizer = startGranted();
        Intent intent = recognizer.getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals("ja-JP", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals(10, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        // The message is "a;b:0.9;0.2": the hypotheses joined with ';', then a colon, then the
        // scores joined with ';' in the same order.
        recognizer.triggerOnResults(results(new float[] {0.9f, 0.2f}));
        assertEquals(Arrays.asList("Microphone OnResult a;b:0.9;0.2"), logs("UnityPlayer"));
    }

    @Test
    public void resultsWithoutScoresEndAtColonAndErrorsSendTheirCode()
    {
        ShadowSpeechRecognizer recognizer = startGranted();
        recognizer.triggerOnResults(results(null));
        // ERROR_NO_MATCH is 7 in Android, so the error message carries just that code.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(Arrays.asList("Microphone OnResult a;b:", "Microphone OnError 7"), logs("UnityPlayer"));
    }

    @Test
    public void withoutPermissionItAsksWithCodeOneAndDoesNotListen()
    {
        // No permission was granted here, so Microphone asks for RECORD_AUDIO with request code 1
        // and creates no recognizer.
        Microphone.StartRecognizer(application, microphone);
        ShadowActivity.PermissionsRequest request = shadowOf(microphone).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    @Config(shadows = StopRecordingProxy.class)
    public void restartDestroysThePreviousRecognizerAndStopStopsTheCurrent()
    {
        // The second StartRecognizer must destroy the first recognizer. StopRecognizer then stops
        // only the current one and leaves it undestroyed.
        ShadowSpeechRecognizer previous = startGranted();
        startGranted();
        SpeechRecognizer current = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue(previous.isDestroyed());
        Microphone.StopRecognizer();
        assertSame(Shadow.extract(current), StopRecordingProxy.stopped);
        assertFalse(shadowOf(current).isDestroyed());
    }

    @Test
    public void permissionResultOnlyLogsTheAnswer()
    {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // The answer is only logged, under tag "Sokkuri": "REQOK" when granted and "REQNO" when
        // denied. Neither answer starts a recognizer.
        microphone.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        microphone.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("REQOK", "REQNO"), logs("Sokkuri"));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }
}
