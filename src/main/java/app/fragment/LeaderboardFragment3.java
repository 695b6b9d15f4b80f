/*
 * Shows a daily leaderboard in a RecyclerView, loaded page by page through ApiClient. onCreateView
 * resets the paging state and calls fetchLeaderboard. Its response handler fills the current
 * user's rank card, groups ranks 1 to 3 into one header item at the top of the list and, when the
 * offset is 0, attaches a new adapter. The adapter's load-more callback runs loadMore, which
 * appends a null placeholder row and, after a delay, calls fetchNextPage; appendItems then swaps
 * the placeholder for the new rows. The offset field and the items list are shared by these steps,
 * and a missing network or a failed first request shows a retry snackbar.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppConstants;
import util.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseFragment;

import today.khmerpress.app.helper.ApiClient;
import today.khmerpress.app.helper.AppController;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.views.CircleImageView;
import today.khmerpress.quizapponline.R;

import model.LeaderboardItem;

import adapter.LeaderboardAdapter;

public class LeaderboardFragment3 extends BaseFragment {

    /**
     * Date sent with every request, set once per view in onCreateView and reused by loadMore and
     * onRetryClick.
     */
    String todayDate;
    public String userIdKey;
    public String scoreKey;
    /**
     * Row offset of the last page asked for by fetchNextPage; fetchLeaderboard takes its own
     * offset argument and does not read or change this field.
     */
    int offset = 0;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private TextView alertText, rankText, nameText, scoreText;
    private RelativeLayout rankLayout;
    private CircleImageView profileImage;
    LeaderboardAdapter adapter;
    public ArrayList<LeaderboardItem> items, topItems;
    /**
     * Total number of rows the server reports, compared in loadMore with items.size() to decide
     * whether another page exists.
     */
    int totalCount;
    private String lastRank;

    public LeaderboardFragment3() {
        AppController.getInstance().getImageLoader();
    }

    /**
     * Handles a page requested by loadMore. The placeholder row is removed, so this must follow
     * exactly one null appended by loadMore, or a real row is dropped. A failed page is asked for
     * again on the next scroll. The adapter's loading state is not reset when the page has no rows.
     */
    private void appendItems(boolean isSuccess, String result) {
        if (isSuccess) {
            // drop the loading placeholder added by loadMore
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            // The key fields are set on each page before parsing, so the score and user id columns
            // are read by these constant names.
            scoreKey = AppConstants.SCORE;
            userIdKey = AppConstants.USER_ID;
            try {
                JSONObject object = new JSONObject(result);
                JSONArray array = object.getJSONArray("data");
                // Entry 0 of data is skipped here as in the first response, so rows are read from
                // index 1 and a length of 1 means the page carried no rows.
                if (array.length() > 1) {
                    for (int i = 1; i < array.length(); i++) {
                        JSONObject object2 = array.getJSONObject(i);
                        lastRank = object2.getString(AppConstants.RANK);
                        LeaderboardItem item = new LeaderboardItem(object2.getString(AppConstants.RANK), object2.getString(AppConstants.NAME), object2.getString(scoreKey), object2.getString(userIdKey), object2.getString(AppConstants.PROFILE));
                        // Later pages are appended as plain rows; only the first response groups
                        // ranks 1 to 3 into the header item.
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // setLoaded lets the adapter fire its load-more callback again on the next
                    // scroll to the end.
                    adapter.setLoaded();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                adapter.setLoaded();
            }
        } else {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            // Undoes the step added in fetchNextPage, so the retry asks for the same offset again.
            offset -= AppConstants.PAGE_SIZE;
            adapter.setLoaded();
        }
    }

    private void fetchNextPage(String date) {
        // The offset moves forward before the request, so the first call asks for offset
        // PAGE_SIZE, the rows after the first page.
        offset += AppConstants.PAGE_SIZE;
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.GET_LEADERBOARD, "1");
        params.put(AppConstants.DATE_KEY, date);
        params.put(AppConstants.OFFSET, String.valueOf(offset));
        params.put(AppConstants.LIMIT, String.valueOf(AppConstants.PAGE_SIZE));
        // The user id is sent only when getActivity() returns non-null; fetchLeaderboard sends it
        // unconditionally.
        if (getActivity() != null) {
            params.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));
        }
        ApiClient.request((isSuccess, result) -> {
            // The callback runs appendItems with the raw outcome; all parsing and placeholder
            // cleanup happen there.
            appendItems(isSuccess, result);
        }, params);
    }

    private void loadMore(String date) {
        // items.size() counts the header item too. With totalCount 12 and a list holding the
        // header plus 9 rows (size 10), another page is requested; once the size reaches 12,
        // nothing is added.
        if (items.size() < totalCount) {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            // The request starts 1000 ms after the placeholder row is inserted; appendItems
            // removes that row when the response arrives.
            new Handler().postDelayed(() -> fetchNextPage(date), 1000);
        }
    }

    /**
     * Each successful response replaces items and topItems with new lists. A new adapter is built
     * and attached only when offset is 0; for any other offset the new lists are not handed to the
     * adapter here.
     */
    private void handleLeaderboardResponse(int offset, String todayDate, boolean isSuccess, String results) {
        try {
            if (isSuccess) {
                // When the fragment has no activity, the successful response is dropped without
                // touching the views.
                if (getActivity() != null) {
                    items = new ArrayList<>();
                    topItems = new ArrayList<>();
                    JSONObject object = new JSONObject(results);
                    alertText.setVisibility(View.GONE);
                    JSONArray array = object.getJSONArray("data");
                    // the first entry carries the current user's own rank
                    JSONObject myRankObj = array.getJSONObject(0).getJSONObject("my_rank");
                    // An empty my_rank hides the card. A rank of "0", or a user id other than the
                    // stored one, leaves the card as it was; onCreateView starts it hidden.
                    if (myRankObj.length() > 0) {
                        if (!myRankObj.getString(AppConstants.RANK).equals("0")) {
                            if (myRankObj.getString(AppConstants.USER_ID).equals(PrefsHelper.getString("userId", getActivity()))) {
                                rankLayout.setVisibility(View.VISIBLE);
                                // The card's picture and name come from stored preferences; only
                                // the score and rank come from the response.
                                Glide.with(context).load(PrefsHelper.getString(AppConstants.PROFILE, context)).into(profileImage);

                                scoreText.setText("" + myRankObj.getString(AppConstants.SCORE));
                                nameText.setText(PrefsHelper.getString(AppConstants.USER_NAME, getActivity()));
                                rankText.setText("" + myRankObj.getString(AppConstants.RANK));
                            }
                        }
                    } else {
                        rankLayout.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                    if (array.length() > 1) {
                        // totalCount is read only when at least one row arrived. Otherwise it
                        // keeps its earlier value, 0 after onCreateView.
                        totalCount = Integer.parseInt(object.getString(AppConstants.TOTAL));
                        for (int i2 = 1; i2 < array.length(); i2++) {
                            JSONObject object2 = array.getJSONObject(i2);
                            lastRank = object2.getString(AppConstants.RANK);
                            int top = -1;
                            // Maps rank "1", "2" and "3" to top values 0, 1 and 2; every other rank,
                            // including "01" or " 1", leaves top at -1 and goes to items.
                            switch (lastRank) {
                                case "1":
                                    top = 0;
                                    break;
                                case "2":
                                    top = 1;
                                    break;
                                case "3":
                                    top = 2;
                                    break;
                            }
                            // ranks 1 to 3 are grouped into the header item
                            if (top != 0 && top != 1 && top != 2) {
                                items.add(new LeaderboardItem(object2.getString(AppConstants.RANK), object2.getString(AppConstants.NAME), object2.getString(AppConstants.SCORE), object2.getString(AppConstants.USER_ID), object2.getString(AppConstants.PROFILE)));
                            } else {
                                topItems.add(new LeaderboardItem(object2.getString(AppConstants.RANK), object2.getString(AppConstants.NAME), object2.getString(AppConstants.SCORE), object2.getString(AppConstants.USER_ID), object2.getString(AppConstants.PROFILE)));
                            }
                        }
                        // In each branch the header item holding topItems goes to index 0, so it
                        // is the first row, even when topItems is empty.
                        if (array.length() == 2) {
                            items.add(0, new LeaderboardItem(topItems));
                        } else if (array.length() == 3) {
                            items.add(0, new LeaderboardItem(topItems));
                        } else if (array.length() == 4) {
                            items.add(0, new LeaderboardItem(topItems));
                        } else {
                            items.add(0, new LeaderboardItem(topItems));
                        }

                        // This offset is the argument given to fetchLeaderboard, 0 from
                        // onCreateView and onRetryClick, not the paging field.
                        if (offset == 0) {
                            adapter = new LeaderboardAdapter(getActivity(), items, recyclerView);
                            adapter.setHasStableIds(true);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnLoadMoreListener(() -> loadMore(todayDate));
                        }
                    } else {
                        // A data array holding only the my_rank entry counts as an empty board and
                        // shows the no-data text.
                        progressBar.setVisibility(View.GONE);
                        alertText.setText(getString(R.string.no_data));
                        alertText.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (getActivity() != null) {
                progressBar.setVisibility(View.GONE);
                showNoInternetSnackbar();
            }
        } catch (JSONException e) {
            // A malformed response only hides the progress bar; no alert or snackbar is shown.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Retry always restarts at offset 0 with the date computed in onCreateView.
     */
    private void onRetryClick(View view) {
        fetchLeaderboard(todayDate, "", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recyclerView);
        alertText = view.findViewById(R.id.tvAlert);
        rankText = view.findViewById(R.id.tvRank);
        nameText = view.findViewById(R.id.tvName);
        scoreText = view.findViewById(R.id.tvScore);
        profileImage = view.findViewById(R.id.imgProfile);
        rankLayout = view.findViewById(R.id.rankLyt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The date is formatted as yyyy-MM-dd with Latin digits in the device's default time zone,
        // so the board follows the device's day, not the server's.
        todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        rankLayout.setVisibility(View.GONE);
        // Lists from an earlier view are emptied here; a successful response then replaces both
        // with new lists.
        if (items != null) {
            items.clear();
        }
        if (topItems != null) {
            topItems.clear();
        }
        // Paging starts over for each new view, so loadMore's first page asks for offset PAGE_SIZE
        // again.
        offset = 0;
        totalCount = 0;
        fetchLeaderboard(todayDate, "", 0);
        return view;
    }

    /**
     * tournamentId is not sent; the offset argument shadows the paging field and is passed
     * unchanged to handleLeaderboardResponse.
     */
    public void fetchLeaderboard(String todayDate, String tournamentId, int offset) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put(AppConstants.GET_LEADERBOARD, "1");
            params.put(AppConstants.DATE_KEY, todayDate);
            params.put(AppConstants.OFFSET, String.valueOf(offset));
            params.put(AppConstants.LIMIT, String.valueOf(AppConstants.PAGE_SIZE));
            params.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));
            ApiClient.request((isSuccess, results) -> {
                handleLeaderboardResponse(offset, todayDate, isSuccess, results);
            }, params);
            return;
        }
        // Without a network no request is made and the progress bar keeps its current state; the
        // snackbar's retry action calls fetchLeaderboard again.
        showNoInternetSnackbar();
    }

    public void showNoInternetSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its retry action is
        // tapped; getActivity() must be non-null here.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), view -> onRetryClick(view));
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
