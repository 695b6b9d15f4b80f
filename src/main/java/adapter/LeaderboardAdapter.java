/*
 * Turns LeaderboardItem entries into RecyclerView rows and picks the view type from each entry: a
 * null entry becomes a spinner, an entry with a top list becomes a vertical header, and any other
 * entry becomes a plain rank row. The constructor adds a scroll listener to the given
 * RecyclerView, so that view must already have a LinearLayoutManager. The loading flag links that
 * listener to setLoaded. The listener sets the flag before it calls onLoadMore, and the owner must
 * call setLoaded after every page, whether it loaded or failed, or no later page is asked for.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.LeaderboardItem;
import today.khmerpress.quizapponline.R;

/**
 * Leaderboard rows: a header entry showing ranks 1 to 3, one row per further rank, and a loading
 * row for a null item. Asks its listener for more once the last row has scrolled into view.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns one of these, and both create and bind switch on it; the loading
     * type gets a bare ProgressBar and is never bound.
     */
    private static final int TYPE_HEADER = 0, TYPE_ROW = 1, TYPE_LOADING = 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    private final ArrayList<LeaderboardItem> items;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Stays true from the moment a page is asked for until setLoaded, so that more scroll events
     * at the end of the list do not call onLoadMore again.
     */
    private boolean loading;

    public LeaderboardAdapter(Context context, ArrayList<LeaderboardItem> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        // The cast runs once, here, so a missing or non-linear layout manager fails while the
        // adapter is being built rather than during a scroll.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 8 items the test passes once position 7 is the last visible one; reaching
                // the end is enough, and no threshold ahead of it is used.
                if (!loading && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    // Set even when no listener is registered, so a listener added later still
                    // waits for setLoaded before it is called.
                    loading = true;
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is allowed only as the marker of the loading row.
        LeaderboardItem item = items.get(position);
        if (item == null) {
            return TYPE_LOADING;
        }
        return item.getTopList() != null ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ROW) {
            view = LayoutInflater.from(context).inflate(R.layout.item_leaderboard, parent, false);
        } else if (viewType == TYPE_HEADER) {
            // The header starts as an empty container and gets its rows at bind time, because a
            // recycled header may have to show a different top list.
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            view = header;
        } else {
            view = new ProgressBar(context);
        }
        // ViewHolder is abstract, so an empty anonymous subclass is used; rows look their views up
        // again on every bind instead of keeping them.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ROW) {
            bindRow(holder.itemView, items.get(position));
        } else if (viewType == TYPE_HEADER) {
            LinearLayout header = (LinearLayout) holder.itemView;
            // Clears the rows of an earlier bind, otherwise a reused header would stack the old
            // top entries above the new ones.
            header.removeAllViews();
            for (LeaderboardItem top : items.get(position).getTopList()) {
                View row = LayoutInflater.from(context).inflate(R.layout.item_leaderboard, header, false);
                bindRow(row, top);
                header.addView(row);
            }
        }
    }

    /**
     * Rank, name and score are Strings, so setText takes the CharSequence overload and never
     * treats a value as a resource id.
     */
    private void bindRow(View row, LeaderboardItem item) {
        ((TextView) row.findViewById(R.id.tvRank)).setText(item.getRank());
        ((TextView) row.findViewById(R.id.tvName)).setText(item.getName());
        ((TextView) row.findViewById(R.id.tvScore)).setText(item.getScore());
        Glide.with(context).load(item.getProfile()).into((ImageView) row.findViewById(R.id.imgProfile));
    }
}
