/*
 * Each button either replaces the fragment in R.id.container or starts the sign-up screen. The
 * three contest buttons share the ContestListFragment type and differ only in the current_page
 * argument, which carries the localized label text rather than a fixed key. Because replace is
 * used, only one list or leaderboard is shown at a time, and each click builds a new fragment.
 */
package today.khmerpress.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.fragment.ContestListFragment;
import app.fragment.LeaderboardFragment;
import app.fragment.LeaderboardFragment2;
import app.fragment.LeaderboardFragment3;
import today.khmerpress.app.ui.activity.account.LoginTabActivity;
import today.khmerpress.quizapponline.R;

/**
 * The start screen: one button for each contest list, each leaderboard and sign up.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnLive).setOnClickListener(v -> showContests(R.string.live));
        findViewById(R.id.btnUpcoming).setOnClickListener(v -> showContests(R.string.upcoming));
        findViewById(R.id.btnPast).setOnClickListener(v -> showContests(R.string.past));
        findViewById(R.id.btnLeaderboard).setOnClickListener(v -> show(new LeaderboardFragment()));
        findViewById(R.id.btnDaily).setOnClickListener(v -> show(new LeaderboardFragment2()));
        findViewById(R.id.btnToday).setOnClickListener(v -> show(new LeaderboardFragment3()));
        findViewById(R.id.btnSignUp).setOnClickListener(v -> startActivity(new Intent(this, LoginTabActivity.class)));
    }

    private void showContests(int status) {
        Bundle args = new Bundle();
        // The fragment gets the resolved label text, so the value follows the device language.
        args.putString("current_page", getString(status));
        Fragment fragment = new ContestListFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    private void show(Fragment fragment) {
        // There is no addToBackStack, so Back leaves the activity instead of returning to the
        // previous list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
