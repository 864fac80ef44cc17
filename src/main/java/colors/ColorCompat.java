package colors;

import android.content.res.Resources;

import com.torvizo.cachecleaner.R;

public final class ColorCompat {

    // Tint of the alert icons; values-night holds a lighter one for dark themes.
    public static int getAlertColor(Resources res, Resources.Theme theme) {
        return res.getColor(R.color.danger, theme);
    }
}
