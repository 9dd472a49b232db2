// Stand-in for the Unity engine's UnityPlayer, which the game supplies: only the call into the
// game's C# that this library makes. It logs each message so that a run or a test can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i("UnityPlayer", gameObject + " " + methodName + " " + message);
    }
}
