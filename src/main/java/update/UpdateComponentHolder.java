package update;

// The one UpdateComponent of the process, built by the first update check.
public final class UpdateComponentHolder {
    public static UpdateComponent component;
}
