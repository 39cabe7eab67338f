package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library, which no registry here serves: only the calls the app makes,
 * each returning a plain Toast with that text.
 */
public class Toasty {

    public static Toast normal(Context context, int message) {
        return normal(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, int message) {
        return normal(context, message);
    }

    public static Toast warning(Context context, int message, int duration) {
        return normal(context, message, duration);
    }

    /**
     * withIcon is ignored here, while Toasty draws its info icon when it is true.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
