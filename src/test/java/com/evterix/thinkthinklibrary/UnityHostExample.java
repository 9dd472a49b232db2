/*
 * Drives the receivers and Microphone in the order a game host uses them and prints each step, so
 * one run shows what the game would see. The steps depend on order and shared static state. Each
 * receiver's stored URI is read and then removed. The microphone part must request permission,
 * grant it, and only then start the recognizer that gets the results.
 */
package com.evterix.thinkthinklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The example: does the hosts' part under Robolectric. Android starts each receiver with a VIEW
 * intent for -Duri and the game reads the URI; then the game starts speech recognition, Android
 * grants RECORD_AUDIO, and the recognizer hears -Dheard with -Dscores.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        String uri = System.getProperty("uri", "thinkthink://open?stage=3");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        Activity firebase = Robolectric.buildActivity(IntentReceiveActivity.class, view).setup().get();
        // Advances the main looper by the 10 ms the receiver waits before starting the Unity
        // activity. Without this, getNextStartedActivity would return null and the print would
        // throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        System.out.println("IntentReceiveActivity started " + shadowOf(firebase).getNextStartedActivity().getComponent().getClassName());
        // An opaque -Duri, such as a mailto: address, is not stored, so the game then reads
        // whatever was stored before.
        System.out.println("game reads " + IntentReceiveActivity.GetUriData());
        IntentReceiveActivity.RemoveUriData();

        Activity amazon = Robolectric.buildActivity(IntentReceiveActivityAmazon.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        System.out.println("IntentReceiveActivityAmazon started " + shadowOf(amazon).getNextStartedActivity().getComponent().getClassName());
        System.out.println("game reads " + IntentReceiveActivityAmazon.GetUriData());
        IntentReceiveActivityAmazon.RemoveUriData();

        Application application = RuntimeEnvironment.getApplication();
        Microphone microphone = Robolectric.buildActivity(Microphone.class).setup().get();
        // No permission has been granted yet, so this call only requests RECORD_AUDIO.
        Microphone.StartRecognizer(application, microphone);
        ShadowActivity.PermissionsRequest request = shadowOf(microphone).getLastRequestedPermission();
        System.out.println("permission asked " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);

        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivering the answer only logs it; the second StartRecognizer below is what creates the
        // recognizer.
        microphone.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Microphone.StartRecognizer(application, microphone);

        Bundle results = new Bundle();
        // -Dheard is split on commas, giving one hypothesis per part, e.g. two for the default.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(System.getProperty("heard", "りんご,みかん").split(","))));
        String scores = System.getProperty("scores");
        // Without -Dscores no confidence array goes into the bundle. With it, each comma part must
        // parse as a float, or parseFloat throws, and the count need not match the hypotheses.
        if (scores != null)
        {
            String[] parts = scores.split(",");
            float[] confidence = new float[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                confidence[i] = Float.parseFloat(parts[i]);
            }
            results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, confidence);
        }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Stops the current recognizer without destroying it, as the restart test checks.
        Microphone.StopRecognizer();
    }
}
