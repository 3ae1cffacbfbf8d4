package com.norvevex.android.games.babbler;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
