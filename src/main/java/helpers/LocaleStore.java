package helpers;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

public final class LocaleStore {

    // The app's own locales as language tags; below API 33 appcompat keeps them. Empty means the
    // system locale.
    public static String read(Context context) {
        return AppCompatDelegate.getApplicationLocales().toLanguageTags();
    }
}
