/*
 * Subclasses Unity's native player activity without adding or overriding anything.
 */
package com.rensara.ttwyen;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
