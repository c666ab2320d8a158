package com.rensara.ttwyen;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
