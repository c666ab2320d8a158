package com.rensara.ttwyen;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
