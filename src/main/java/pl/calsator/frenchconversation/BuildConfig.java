package pl.calsator.frenchconversation;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
