/*
 * Acts as a pass-through launch screen that opens UnityPlayerActivity. onCreate stores the
 * launching intent's hierarchical URI in a static field, then posts a 10 ms delayed message whose
 * handler starts the Unity activity and finishes this one. Unity reads the stored string through
 * GetUriData and clears it with RemoveUriData.
 */
package com.evterix.thinkthinklibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayerActivity;

public class IntentReceiveActivityAmazon extends Activity
{
    private static String uriData;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();

        // If the new launch has no hierarchical URI, the value from an earlier launch stays until
        // RemoveUriData runs.
        if (uri != null && uri.isHierarchical())
        {
            uriData = getIntent().getDataString();
        }

        mThisActivity = this;

        // 起動した自分をユニティに遷移させるための HandleMessage
        mMoveActivityHandler.sendEmptyMessageDelayed(0,10);
    }

    @Override
    public void onBackPressed(){}

    // 起動した自分をユニティに遷移させるためのメソッド
    private static Handler mMoveActivityHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reference is nulled after finish, so any further message is ignored.
            if(mThisActivity!=null)
            {
                Intent intent = new Intent(mThisActivity.getApplication(), UnityPlayerActivity.class);
                //Intentに追加でなにかのデータを渡す事も可能
                mThisActivity.startActivity(intent);
                mThisActivity.finish();
                mThisActivity = null;
            }
        }
    };

    private static Activity mThisActivity;

    // Unity側からこのメソッドを使用して起動URIを取得してもらう
    public static String GetUriData()
    {
        return uriData;
    }

    public static void RemoveUriData()
    {
        uriData = null;
    }
}
