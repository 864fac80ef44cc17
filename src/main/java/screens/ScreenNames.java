package screens;

public final class ScreenNames {

    // Names of the AppState.mode values, for the log.
    public static String nameOf(int mode) {
        switch (mode) {
            case 1:
                return "home";
            case 2:
                return "about";
            default:
                return "none";
        }
    }
}
