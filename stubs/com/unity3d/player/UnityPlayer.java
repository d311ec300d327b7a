// Stand-in for Unity's player class, which Unity supplies in a game; it is not rebuilt here.
// Only the field that the plug-in reads is kept.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity; Unity sets it, the plug-in reads it. */
    public static Activity currentActivity;
}
