package compat;

import android.content.pm.PackageManager;

public final class PackageFlagsHelper {

    // The API 33 form of the flags value 0.
    public static PackageManager.PackageInfoFlags defaultFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
