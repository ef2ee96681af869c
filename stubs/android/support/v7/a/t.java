// Stand-in for the support library's alert dialog builder (android.support.v7.a.t): configures an s and c() shows it.
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Applies each setter at once to a single dialog made in the constructor, which c() shows; the
 * library's builder keeps the settings and makes a fresh dialog per show.
 */
public class t {
    private final s dialog;

    public t(Context context) {
        dialog = new s(context);
    }

    public t a(int title) {
        dialog.setTitle(title);
        return this;
    }

    public t b(int message) {
        return b(dialog.getContext().getText(message));
    }

    public t b(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public t c(int icon) {
        dialog.setIcon(icon);
        return this;
    }

    public t a(int text, DialogInterface.OnClickListener listener) {
        return button(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public t b(int text, DialogInterface.OnClickListener listener) {
        return button(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public t c(int text, DialogInterface.OnClickListener listener) {
        return button(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    public t a(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public t a(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public t a(CharSequence[] items, int checked, DialogInterface.OnClickListener listener) {
        dialog.items(items, checked, listener);
        return this;
    }

    public s c() {
        dialog.show();
        return dialog;
    }

    // Any button closes the dialog after its listener, if any, has run.
    private t button(int which, int text, DialogInterface.OnClickListener listener) {
        dialog.setButton(which, dialog.getContext().getText(text), listener);
        return this;
    }
}
