package power7.flash.strobe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
