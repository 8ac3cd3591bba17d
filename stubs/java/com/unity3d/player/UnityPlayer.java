// Stand-in for Unity's player view (Unity itself is not here): a plain FrameLayout, and
// UnitySendMessage logs each message under the tag "Unity" instead of calling into the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
