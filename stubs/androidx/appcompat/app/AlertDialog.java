// Stand-in for AndroidX AppCompat AlertDialog (not served here): the framework dialog with a custom view.
package androidx.appcompat.app;

import android.content.Context;
import android.view.View;

/**
 * Extends the framework AlertDialog, whereas AppCompat's AlertDialog extends AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * create applies only the view; AppCompat's Builder also applies any title, message,
         * buttons and listeners, none of which this Builder accepts.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setView(view);
            return dialog;
        }
    }
}
