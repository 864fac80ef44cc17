package html;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public final class HtmlText {

    // Legacy mode, as Html.fromHtml(String) had.
    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
