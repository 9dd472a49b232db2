// Stand-in for the Unity engine's activity, which the game supplies: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
