package gov.seldevel.beian;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
