/*
 * Runs Android speech recognition for a Unity game and reports the outcome back to Unity.
 * StartRecognizer either requests microphone permission or, once it is held, replaces the single
 * static SpeechRecognizer and starts a Japanese free-form session. That session's listener
 * forwards results and errors to the Unity object named Microphone. StopRecognizer ends listening
 * on whichever recognizer was created last, and as an activity subclass this class also receives
 * the permission answer, which it only logs.
 */
package com.evterix.thinkthinklibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class Microphone extends UnityPlayerActivity
{
    private static final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    private static SpeechRecognizer recognizer;

    /**
     * When RECORD_AUDIO is missing, this call only asks for it and returns. A later grant starts
     * nothing, so the caller has to call again once permission is held. The activity passed in is
     * the one that shows the dialog and receives the answer.
     */
    public static void StartRecognizer(Context context, Activity activity)
    {
        Log.d("Sokkuri","STARTINGS");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            Log.d("Sokkuri","NOT GRANTED");
            // Both branches issue the same request with request code 1; the rationale check only
            // changes what is logged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO))
            {
                Log.d("Sokkuri","SHOULD SHOW");
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
                Log.d("Sokkuri","SHOWINGSAME");
            }
        }
        else if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            Log.d("Sokkuri","HAS PERMISSION");

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja-JP");
            // Asks for up to 10 alternative transcriptions, which onResults joins in the order
            // given.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,context.getPackageName());

            // Each granted call destroys the previous recognizer, creates a new one and replaces
            // the static reference that StopRecognizer uses.
            if(recognizer != null)
            {
                recognizer.destroy();
            }
            // The listener must be set before startListening below, since it is the only path by
            // which results and errors reach Unity.
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new RecognitionListener()
            {
                @Override
                public void onReadyForSpeech(Bundle params)
                {
                    Log.d("Sokkuri","READYT");
                }

                @Override
                public void onBeginningOfSpeech()
                {
                    Log.d("Sokkuri","BEG");
                }

                @Override
                public void onRmsChanged(float rmsdB)
                {
                    Log.d("Sokkuri","RmsChanged");
                }

                @Override
                public void onBufferReceived(byte[] buffer)
                {
                    Log.d("Sokkuri","BRec");
                }

                @Override
                public void onEndOfSpeech()
                {
                    Log.d("Sokkuri","END");
                }

                @Override
                public void onError(int error)
                {
                    Log.d("Sokkuri","ERROR"+error);
                    // The numeric error code is sent to Unity as its decimal text.
                    UnityPlayer.UnitySendMessage("Microphone","OnError",""+error);
                }

                @Override
                public void onResults(Bundle results)
                {
                    Log.d("Sokkuri","RESULTS");
                    // Builds "texts:scores", with each list joined by semicolons. For texts [a, b]
                    // and scores [0.9, 0.5] the message is a;b:0.9;0.5, and without scores it is
                    // a;b: with the colon kept.
                    StringBuilder messageBuilder = new StringBuilder();
                    ArrayList<String> result_arr = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    for(int i=0;i<result_arr.size();i++)
                    {
                        messageBuilder.append(result_arr.get(i));
                        // Adds a separator after every item but the last.
                        if(i!=result_arr.size()-1)
                        {
                            messageBuilder.append(";");
                        }
                    }
                    messageBuilder.append(":");
                    // Recognizers may omit confidence scores
                    float[] confidence_arr = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                    if(confidence_arr != null)
                    {
                        for(int i=0;i<confidence_arr.length;i++)
                        {
                            messageBuilder.append(confidence_arr[i]);
                            if(i!=confidence_arr.length-1)
                            {
                                messageBuilder.append(";");
                            }
                        }
                    }

                    Log.d("Sokkuri",messageBuilder.toString());
                    UnityPlayer.UnitySendMessage("Microphone","OnResult",messageBuilder.toString());
                }

                @Override
                public void onPartialResults(Bundle partialResults)
                {
                    Log.d("Sokkuri","PARTRES");
                }

                @Override
                public void onEvent(int eventType, Bundle params)
                {
                    Log.d("Sokkuri","EVENT");
                }
            });

            recognizer.startListening(intent);
        }
    }

    public static void StopRecognizer()
    {
        // Only stops the current session. The recognizer is destroyed solely when StartRecognizer
        // replaces it, and a call before any start does nothing.
        if(recognizer != null)
        {
            recognizer.stopListening();
        }
    }

    /**
     * Only logs the outcome; a grant here does not start recognition.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_RECORD_AUDIO:
            {
                // An empty grantResults array is treated the same as a denial.
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("Sokkuri","REQOK");
                    // permission was granted
                }
                else
                {
                    Log.d("Sokkuri","REQNO");
                    // permission denied
                }
                break;
            }
        }
    }
}
