/**
 * Stand-in for the ad service of the unlicensed game: the real service is not rebuilt here. It
 * shows no ad; it only counts what was asked of it.
 */
public final class AdService {
    public static boolean initialised = false;
    public static int requests = 0;

    public static void init() {
        initialised = true;
    }

    public static void show() {
        requests++;
    }
}
