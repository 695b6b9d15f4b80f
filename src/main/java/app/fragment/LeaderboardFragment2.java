/*
 * Loads a one-day quiz leaderboard for the signed-in user and shows it in a paged list.
 * onCreateView resets state and calls fetchLeaderboard with offset 0. handleRankResponse then
 * shows the user's own rank, groups ranks 1 to 3 into one header entry and builds the adapter.
 * Scrolling to the end triggers loadMore, which adds a placeholder row and then calls requestPage
 * after a delay. handleListResponse appends the next page, and a failed page is asked for again
 * through the offset field both methods share. Network failures show a snackbar whose retry action
 * restarts from the first page.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppConstants;
import util.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import today.khmerpress.app.helper.ApiClient;
import today.khmerpress.app.helper.AppController;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.views.CircleImageView;
import today.khmerpress.quizapponline.R;

import model.LeaderboardItem;

import adapter.LeaderboardAdapter;

public class LeaderboardFragment2 extends Fragment {

    private CircleImageView profileImage;
    public TextView nameText, scoreText, rankText;
    private RelativeLayout rankLayout;
    ProgressBar progressBar;
    public TextView alertText;
    RecyclerView recyclerView;



    public ArrayList<LeaderboardItem> items;
    public ArrayList<LeaderboardItem> topItems;
    LeaderboardAdapter adapter;
    public String scoreKey, userIdKey;
    /**
     * offset is the next page's start index, changed only by requestPage and by the rollback in
     * handleListResponse. totalCount is read from the first response and caps loadMore.
     */
    int offset = 0,totalCount;
    private String lastRank;
    String todayDate;


    public LeaderboardFragment2() {
        // Runs on every instantiation of this fragment, including when the system recreates it.
        AppController.getInstance().init();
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


        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // FROM_DATE and TO_DATE both use this value, so the board covers one day, formatted as
        // yyyy-MM-dd with Latin digits in the default time zone.
        todayDate = df.format(c);

        // The rank card stays hidden until handleRankResponse finds a rank row for this user.
        rankLayout.setVisibility(View.GONE);


        // Clears lists kept from an earlier view of the same instance, so the list starts empty
        // until the first response rebuilds both.
        if (items!= null)
        items.clear();
        if (topItems!= null)
        topItems.clear();

        offset = 0;
        totalCount =0;
        fetchLeaderboard(todayDate, "", 0);
        return view;



    }

    private void onRetryClick(View view) {
        // Passes offset 0, so handleRankResponse creates a fresh adapter and listener instead of
        // reusing the old one.
        fetchLeaderboard(todayDate,"",0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // Request Webservices
    public void fetchLeaderboard(String date, String category, int offset) {
        // With no network nothing is requested and only the snackbar appears. Its retry action
        // calls this method again.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            progressBar.setVisibility(View.VISIBLE);

            Map<String, String> params = new HashMap<>();

            params.put(AppConstants.GET_LEADERBOARD, "1");
            params.put(AppConstants.FROM_DATE, date);
            params.put(AppConstants.TO_DATE, date);
            params.put(AppConstants.OFFSET, String.valueOf(offset));
            params.put(AppConstants.LIMIT, String.valueOf(AppConstants.PAGE_SIZE));
            params.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));

            // The lambda captures this call's offset and date, so the response handler knows
            // whether this was the first page.
            ApiClient.request((success, response) -> handleRankResponse(offset, date, success, response), params);
        } else {
            showNoInternetSnackbar();
        }
    }


    /**
     * Handles the first page. items and topItems are replaced with new lists on every call, so
     * earlier rows are dropped and not merged. A parse error only hides the progress bar, and the
     * list keeps whatever adapter it had.
     */
    private void handleRankResponse(int offset, String date, boolean success, String response) {
        if (success) {
            try {
                if (getActivity() != null) {

                    items = new ArrayList<>();
                    topItems = new ArrayList<>();

                    JSONObject jObj = new JSONObject(response);
                    alertText.setVisibility(View.GONE);

                    JSONArray jsonArray = jObj.getJSONArray("data");
                    // Element 0 of "data" holds the caller's own rank under "my_rank", and
                    // leaderboard rows start at index 1, so both parsing loops begin at i = 1. An
                    // empty "data" array throws JSONException here, and the catch below stops the
                    // progress bar.
                    JSONObject rankObj = jsonArray.getJSONObject(0).getJSONObject("my_rank");

                    /* My Rank */

                    if (rankObj.length() >  0 ) {

                        // A rank of "0" leaves the card as it was (hidden after onCreateView). A
                        // rank row whose user id differs from the stored one is also ignored.
                        if (rankObj.getString(AppConstants.RANK).equals("0")) {

                        } else if (rankObj.getString(AppConstants.USER_ID).equals(PrefsHelper.getString("userId", getActivity()))) {
                            rankLayout.setVisibility(View.VISIBLE);
                            // The card's picture and name come from local preferences, not from
                            // the response. Only the score and the rank come from the server.
                            Glide.with(getActivity()).load(PrefsHelper.getString(AppConstants.PROFILE, getActivity())).into(profileImage);
                            scoreText.setText("" + rankObj.getString(AppConstants.SCORE));
                            nameText.setText(PrefsHelper.getString(AppConstants.USER_NAME, getActivity()));
                            rankText.setText("" + rankObj.getString(AppConstants.RANK));

                        } else {

                        }
                    } else {
                        rankLayout.setVisibility(View.GONE);

                    }

                    progressBar.setVisibility(View.GONE);


                    // A length of 1 means only the my_rank element came back, so there are no
                    // board rows and the no-data alert is shown instead.
                    if (jsonArray.length() >  1) {
                        // The total arrives as a string and is parsed here. A non-numeric value
                        // throws NumberFormatException, which the JSONException catch does not
                        // handle.
                        totalCount = Integer.parseInt(jObj.getString(AppConstants.TOTAL));
                        for ( int i = 1; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int top = -1;

                            lastRank = object.getString(AppConstants.RANK) ;

                            // Rank strings are matched exactly. For example, "1" gives top 0 and
                            // "4" keeps top -1, so that row goes to items.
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

                            // Ranks 1 to 3 are shown together in the header row
                            if ( top == 0 || top == 1|| top == 2) {

                                topItems.add(new LeaderboardItem(object.getString(AppConstants.RANK),
                                        object.getString(AppConstants.NAME),
                                        object.getString(AppConstants.SCORE),
                                        object.getString(AppConstants.USER_ID),
                                        object.getString(AppConstants.PROFILE)));
                            } else {

                                LeaderboardItem item = new LeaderboardItem(object.getString(AppConstants.RANK),
                                        object.getString(AppConstants.NAME),
                                        object.getString(AppConstants.SCORE),
                                        object.getString(AppConstants.USER_ID),
                                        object.getString(AppConstants.PROFILE));

                                items.add(item);

                            }

                        }

                        // Every length case does the same thing: one header entry built from
                        // topItems goes in at position 0. The header is added even when topItems
                        // is empty, and items.size() counts it.
                        if (jsonArray.length() == 2) {

                            items.add(0, new LeaderboardItem(topItems));

                        } else if (jsonArray.length() == 3) {

                            items.add(0, new LeaderboardItem(topItems));

                        } else if (jsonArray.length() == 4) {

                            items.add(0, new LeaderboardItem(topItems));

                        } else {

                            items.add(0, new LeaderboardItem(topItems));

                        }

                        // The adapter is created only for the first page. The list object it
                        // receives is the one later pages append to.
                        if (offset == 0) {
                            adapter = new LeaderboardAdapter(getActivity(), items, recyclerView);

                            adapter.setHasStableIds(true);

                            recyclerView.setAdapter(adapter);
                            // The date is captured here, so every later page asks for the same day
                            // as the first.
                            adapter.setOnLoadMoreListener(() -> loadMore(date));
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                        alertText.setText(getString(R.string.no_data));
                        alertText.setVisibility(View.VISIBLE);

                        // The adapter keeps the list it was built with, not the new empty ones, so
                        // this refresh redraws that earlier list.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }


                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        } else if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            showNoInternetSnackbar();
        }
    }

    private void loadMore(String date) {
        // The size includes the header entry. Once it reaches totalCount, no further pages are
        // asked for.
        if (items.size() < totalCount) {

            // Placeholder row shown while the next page loads
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            // The one-second delay lets the placeholder row appear before the request goes out.
            // The Handler is bound to the main thread, which creates it.
            new Handler().postDelayed(() -> requestPage(date), 1000);

        }
    }
    private void requestPage(String date) {

        // This is the field, not the offset parameter of fetchLeaderboard. It grows by PAGE_SIZE
        // per page, e.g. 10, 20, 30 for a limit of 10, and onCreateView resets it to 0.
        offset = offset + AppConstants.PAGE_SIZE;

        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.GET_LEADERBOARD, "1");
        params.put(AppConstants.FROM_DATE, date);
        params.put(AppConstants.TO_DATE, date);
        params.put(AppConstants.OFFSET, String.valueOf(offset));
        params.put(AppConstants.LIMIT, String.valueOf(AppConstants.PAGE_SIZE));
        // The user id is added only when getActivity() is non-null, so the request can go out without it.
        if (getActivity() != null) {
            params.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));
        }

        ApiClient.request((success, response) -> handleListResponse(success, response), params);

    }

    /**
     * Handles the second and later pages. Rows are appended after the existing ones, so no header
     * regrouping is done for them.
     */
    private void handleListResponse(boolean success, String response) {
        if (success) {
            try {

                // Removes the null placeholder added in loadMore before any JSON is read, so a
                // malformed page still clears it. A failed request clears it below and is asked
                // for again on the next scroll.
                items.remove(items.size() - 1);
                // items.size() now equals the placeholder's old index, so this tells the adapter
                // which position was removed.
                adapter.notifyItemRemoved(items.size());
                // These public fields are set to the same constants on every page before they are
                // used as JSON keys.
                scoreKey = AppConstants.SCORE;
                userIdKey = AppConstants.USER_ID;

                JSONObject jObj = new JSONObject(response);
                JSONArray jsonArray = jObj.getJSONArray("data");

                if (jsonArray.length() >  1) {
                    // Index 0 again holds my_rank, so rows start at 1. Ranks 1 to 3 are not
                    // expected here because pages begin past the first.
                    for ( int i = 1; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        lastRank = object.getString(AppConstants.RANK) ;
                        LeaderboardItem item = new LeaderboardItem(object.getString(AppConstants.RANK),
                                object.getString(AppConstants.NAME),
                                object.getString(scoreKey),
                                object.getString(userIdKey),
                                object.getString(AppConstants.PROFILE));

                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // setLoaded lets the adapter fire the load-more listener again on the next
                    // scroll to the end.
                    adapter.setLoaded();

                } else {
                    progressBar.setVisibility(View.GONE);

                }



            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON the placeholder is already removed and the offset stays
                // advanced, so the next scroll asks for the page after it.
                adapter.setLoaded();
            }
        } else {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            // Undoing requestPage's step, for example from 20 back to 10, makes the next scroll
            // ask for the same page again.
            offset = offset - AppConstants.PAGE_SIZE;
            adapter.setLoaded();
        }
    }

    // Show NO Internet Connection Snackbar
    public void showNoInternetSnackbar() {

        // Needs the fragment to be attached, because getActivity() supplies the content view. The
        // snackbar stays up until it is dismissed or its retry action is tapped.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE).
                setAction(getString(R.string.retry), view -> onRetryClick(view));

        snackbar.setActionTextColor(Color.RED);
        snackbar.show();

    }
}
