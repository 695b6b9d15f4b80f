/*
 * Inflates the leaderboard layout without a parent and looks up each view by id once in the
 * private constructor, so callers reach the views through the public fields. If an id is missing
 * from the layout, its field is null and nothing fails at this point.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import today.khmerpress.app.views.CircleImageView;
import today.khmerpress.quizapponline.R;

/**
 * The views of res/layout/leaderboard.xml, looked up once.
 */
public class LeaderboardBinding {
    private final View root;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView tvNoData, tvRank, tvName, tvScore;
    public final RelativeLayout myRankLayout;
    public final CircleImageView imgProfile;

    private LeaderboardBinding(View root) {
        this.root = root;
        progressBar = root.findViewById(R.id.progressBar);
        recyclerView = root.findViewById(R.id.recyclerView);
        tvNoData = root.findViewById(R.id.tvNoData);
        tvRank = root.findViewById(R.id.tvRank);
        tvName = root.findViewById(R.id.tvName);
        tvScore = root.findViewById(R.id.tvScore);
        myRankLayout = root.findViewById(R.id.myRankLayout);
        imgProfile = root.findViewById(R.id.imgProfile);
    }

    public static LeaderboardBinding inflate(LayoutInflater inflater) {
        // Because no parent is passed, the root's layout params from the XML are not applied; the
        // caller attaches the root itself.
        return new LeaderboardBinding(inflater.inflate(R.layout.leaderboard, null, false));
    }

    public View getRoot() {
        return root;
    }
}
