package inform;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "inform.aview";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aview";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "6.1111r22";
    public static final int SDL_MAJOR_VERSION = 2;
    public static final int SDL_MINOR_VERSION = 28;
    public static final int SDL_MICRO_VERSION = 2;
}
