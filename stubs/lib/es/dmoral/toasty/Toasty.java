// Stand-in for Toasty: only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/** Makes plain short android.widget.Toast messages; the caller shows them. */
public class Toasty {

    private Toasty() {
    }

    public static Toast normal(@NonNull Context context, @StringRes int message) {
        return normal(context, context.getString(message));
    }

    public static Toast normal(@NonNull Context context, @NonNull CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(@NonNull Context context, @StringRes int message) {
        return error(context, context.getString(message));
    }

    /**
     * Same plain toast as normal, unlike Toasty, which tints error toasts and adds an icon.
     */
    public static Toast error(@NonNull Context context, @NonNull CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
