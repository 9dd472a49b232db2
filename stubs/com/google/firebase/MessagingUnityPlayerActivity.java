// Stand-in for the activity of Firebase's Unity messaging plug-in, which the game supplies:
// a plain UnityPlayerActivity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity
{
}
