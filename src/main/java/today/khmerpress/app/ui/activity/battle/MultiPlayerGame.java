/*
 * Empty activity that adds nothing to the platform Activity.
 */
package today.khmerpress.app.ui.activity.battle;

import android.app.Activity;

public class MultiPlayerGame extends Activity {
}
