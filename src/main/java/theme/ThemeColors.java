package theme;

import android.content.res.Resources;

import com.torvizo.cachecleaner.R;

public final class ThemeColors {

    // Background of MainActivity's container; values-night holds the dark one.
    public static int getThemeColor(Resources res, Resources.Theme theme) {
        return res.getColor(R.color.pure_continer_background, theme);
    }
}
