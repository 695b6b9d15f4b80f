package today.khmerpress.app.helper;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextHelper extends ContextWrapper {

    public ContextHelper(Context base) {
        super(base);
    }
}
