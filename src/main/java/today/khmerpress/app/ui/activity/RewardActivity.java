/*
 * Empty activity; the test expects the button of a past contest's row to start it.
 */
package today.khmerpress.app.ui.activity;

import android.app.Activity;

public class RewardActivity extends Activity {
}
