/*
 * Acts as a pass-through launch screen. onCreate saves the launching intent's hierarchical URI in
 * a static field, then posts a 10 ms delayed message whose handler starts
 * MessagingUnityPlayerActivity and finishes this activity. Unity later reads the saved string
 * through GetUriData and clears it with RemoveUriData.
 */
package com.evterix.thinkthinklibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.MessagingUnityPlayerActivity;

public class IntentReceiveActivity extends Activity
{
    private static String uriData;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();

        // A launch without a hierarchical URI leaves any earlier value in place until
        // RemoveUriData clears it.
        if (uri != null && uri.isHierarchical()) {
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
            // The static reference is cleared after finishing, so a later message finds null and
            // does nothing.
            if(mThisActivity!=null) {
                Intent intent = new Intent(mThisActivity.getApplication(), MessagingUnityPlayerActivity.class);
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
