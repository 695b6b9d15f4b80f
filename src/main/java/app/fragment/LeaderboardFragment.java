/*
 * Shows a paged leaderboard. loadRankings sends the first request, and handleFirstPage builds the
 * items list: row 0 wraps the rank 1–3 entries, later rows hold the other ranks, and a card shows
 * the current user's own rank. More pages come through the adapter's load-more callback.
 * onLoadMore adds a null loading row, requestNextPage advances offset one page after a one-second
 * delay, and appendPage removes that row and appends the parsed rows. Because offset, totalCount
 * and items are shared across these steps, appendPage relies on onLoadMore having added the
 * loading row first.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import util.AppConstants;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NetworkUtils;

import base.BaseFragment;

import databinding.LeaderboardBinding;

import today.khmerpress.app.helper.ApiClient;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.quizapponline.R;

import model.LeaderboardItem;

import adapter.LeaderboardAdapter;

public class LeaderboardFragment extends BaseFragment {

    private LeaderboardBinding binding;
    private LeaderboardAdapter adapter;
    public ArrayList<LeaderboardItem> items;
    public ArrayList<LeaderboardItem> topItems;
    /**
     * Offset of the most recently requested page. requestNextPage moves it forward by PAGE_SIZE,
     * and a failed page moves it back.
     */
    private int offset = 0;
    /**
     * Total row count from the first reply's TOTAL field, which onLoadMore compares against
     * items.size(). It stays 0 when the first reply has no rows, so no further page is asked for.
     */
    private int totalCount;
    /**
     * Rank of the last parsed row. In handleFirstPage it decides whether that row joins topItems.
     */
    private String lastRank;
    private String todayDate;
    /**
     * Set in appendPage to the same SCORE and USER_ID keys that handleFirstPage uses directly.
     */
    public String scoreKey, userIdKey;




    /**
     * Callback for pages after the first. Element 0 of "data" is always skipped, as in
     * handleFirstPage, where it holds "my_rank". If there are no rows after element 0, only the
     * progress bar is hidden. A failed page is asked for again on the next scroll.
     */
    private void appendPage(boolean success, String response) {
        // The loading row is still last here. Removing it and rolling back offset restores the
        // state from before onLoadMore: with a page size of 10, offset 20 returns to 10.
        if (!success) {
            items.remove(items.size() - 1);
            // After the removal, the removed row's former position equals the new size, because
            // that row was last.
            adapter.notifyItemRemoved(items.size());
            offset -= AppConstants.PAGE_SIZE;
            // Clears the adapter's loading flag so that a later scroll can trigger onLoadMore
            // again.
            adapter.setLoaded();
            return;
        }
        try {
            // drop the loading placeholder
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            scoreKey = AppConstants.SCORE;
            userIdKey = AppConstants.USER_ID;
            JSONObject obj = new JSONObject(response);
            JSONArray dataArray = obj.getJSONArray("data");
            // A length of 1 means the reply holds only element 0 and no rank rows.
            if (dataArray.length()>1) {
                for (int i = 1; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    lastRank = dataObj.getString(AppConstants.RANK);
                    LeaderboardItem item = new LeaderboardItem(dataObj.getString(AppConstants.RANK), dataObj.getString(AppConstants.NAME),
                            dataObj.getString(scoreKey),
                            dataObj.getString(userIdKey),
                            dataObj.getString(AppConstants.PROFILE));
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }else {
                binding.progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // The loading row was already removed above, and offset stays advanced for this page.
            e.printStackTrace();
            adapter.setLoaded();
        }
    }





    /**
     * Runs one second after onLoadMore. Offset is advanced before the map is built, so OFFSET
     * names the new page: 0 becomes PAGE_SIZE for the second page.
     */
    private void requestNextPage() {
        offset += AppConstants.PAGE_SIZE;
        Map<String, String> param = new HashMap<>();
        param.put(AppConstants.GET_LEADERBOARD, "1");
        param.put(AppConstants.OFFSET, String.valueOf(offset));
        param.put(AppConstants.LIMIT, String.valueOf(AppConstants.PAGE_SIZE));
        // The user id is added only while the fragment is attached.
        if (getActivity() != null) {
            param.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));
        }

        // The reply goes to appendPage, which appends to the same items list the adapter holds.
        ApiClient.request(this::appendPage, param);
    }

    /**
     * Registered with the adapter in handleFirstPage. items.size() counts the grouped top-three
     * row as well as the rank rows.
     */
    private void onLoadMore() {
        if (items.size() < totalCount) {
            // null item shows the loading row
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            // The Handler binds to the calling thread's looper, and the request starts after 1000
            // ms.
            new Handler().postDelayed(this::requestNextPage, 1000);
        }
    }

    /**
     * Builds the list from the first reply. Both lists are recreated on every call. Nothing
     * happens when the fragment is detached; a failed request offers the retry.
     */
    private void handleFirstPage(int offsetParam, boolean success, String response) {
        // offsetParam only decides whether a new adapter is installed; the parse is the same for
        // any offset.
        try {
            // Returns before any binding or preferences access when the fragment has no activity.
            if (getActivity() == null) return;
            if (!success) {
                binding.progressBar.setVisibility(View.GONE);
                showNoInternetSnackbar();
                return;
            }

            // initialize lists
            items = new ArrayList<>();
            topItems = new ArrayList<>();

            // parse and UI
            JSONObject obj = new JSONObject(response);
            binding.tvNoData.setVisibility(View.GONE);
            JSONArray dataArray = obj.getJSONArray("data");
            // Element 0 of "data" carries "my_rank". If it is missing, a JSONException ends the
            // parse in the catch below, which stops the progress bar.
            JSONObject myRankJson = dataArray.getJSONObject(0).getJSONObject("my_rank");

            // current-user card
            if (myRankJson.length() > 0) {
                // The card appears only when the reply's rank is not "0" and its user id equals
                // the stored "userId". Otherwise it keeps its earlier visibility, which
                // onCreateView sets to GONE.
                if (!myRankJson.getString(AppConstants.RANK).equals("0") &&
                        myRankJson.getString(AppConstants.USER_ID).equals(PrefsHelper.getString("userId", getActivity()))) {
                    binding.myRankLayout.setVisibility(View.VISIBLE);
                    Glide.with(activity)
                            .load(PrefsHelper.getString(AppConstants.PROFILE, getActivity()))
                            .into(binding.imgProfile);
                    // Score and rank come from the reply, while the name and picture come from
                    // preferences.
                    binding.tvScore.setText("" + myRankJson.getString(AppConstants.SCORE));
                    binding.tvName.setText(PrefsHelper.getString(AppConstants.USER_NAME, getActivity()));
                    binding.tvRank.setText("" + myRankJson.getString(AppConstants.RANK));
                }
            } else {
                binding.myRankLayout.setVisibility(View.GONE);
            }

            binding.progressBar.setVisibility(View.GONE);

            if (dataArray.length() > 1) {
                // TOTAL arrives as a string and is parsed to an int.
                totalCount = Integer.parseInt(obj.getString(AppConstants.TOTAL));
                for (int i = 1; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    lastRank = dataObj.getString(AppConstants.RANK);

                    // first-three
                    if (lastRank.equals("1") || lastRank.equals("2") || lastRank.equals("3")) {
                        topItems.add(new LeaderboardItem(
                                dataObj.getString(AppConstants.RANK),
                                dataObj.getString(AppConstants.NAME),
                                dataObj.getString(AppConstants.SCORE),
                                dataObj.getString(AppConstants.USER_ID),
                                dataObj.getString(AppConstants.PROFILE)
                        ));
                    } else {
                        // rest of list
                        LeaderboardItem item = new LeaderboardItem(
                                dataObj.getString(AppConstants.RANK),
                                dataObj.getString(AppConstants.NAME),
                                dataObj.getString(AppConstants.SCORE),
                                dataObj.getString(AppConstants.USER_ID),
                                dataObj.getString(AppConstants.PROFILE)
                        );
                        items.add(item);
                    }
                }

                // assemble our items list: first-three + others
                if (dataArray.length() == 2) {
                    items.add(0, new LeaderboardItem(topItems));
                } else if (dataArray.length() == 3) {
                    items.add(0, new LeaderboardItem(topItems));
                } else if (dataArray.length() == 4) {
                    items.add(0, new LeaderboardItem(topItems));
                } else {
                    items.add(0, new LeaderboardItem(topItems));
                }

                // Every shown caller passes 0, so each first reply with rows installs a fresh
                // adapter over the new items list and registers onLoadMore again.
                if (offsetParam == 0) {
                    adapter = new LeaderboardAdapter(getActivity(), items, binding.recyclerView);
                    adapter.setHasStableIds(true);
                    binding.recyclerView.setAdapter(adapter);
                    adapter.setOnLoadMoreListener(this::onLoadMore);
                }

            } else {  // no data
                binding.progressBar.setVisibility(View.GONE);
                binding.tvNoData.setText(getString(R.string.no_data));
                binding.tvNoData.setVisibility(View.VISIBLE);
                // The adapter is null when no first reply with rows has arrived yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            // A parse failure leaves the list as it was and only stops the progress bar.
            e.printStackTrace();
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the first page with an empty second argument and offset 0.
     */
    private void onRetryClick(View view) {
        loadRankings(
                todayDate,
                "",
                0
        );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LeaderboardBinding.inflate(inflater);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted as year-month-day and passed as the date argument on this call and on retry.
        todayDate = dt.format(d);
        // Init UI
        binding.myRankLayout.setVisibility(View.GONE);
        // Lists from an earlier view are cleared, and offset and totalCount are reset, so paging
        // starts again from the first page.
        if (items != null) {
            items.clear();
        }
        if (topItems != null) {
            topItems.clear();
        }
        offset = 0;
        totalCount = 0;
        loadRankings(todayDate, "", offset);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress bar and requests one page at the given offset. The lambda captures offset
     * so that handleFirstPage receives it as offsetParam.
     */
    public void loadRankings(String date, String um, int offset){
        if (NetworkUtils.isNetworkAvailable(getActivity())){
                binding.progressBar.setVisibility(View.VISIBLE);
            Map<String, String> param = new HashMap<>();
            param.put(AppConstants.GET_LEADERBOARD, "1");
            param.put(AppConstants.OFFSET, String.valueOf(offset));
            param.put(AppConstants.LIMIT, String.valueOf(AppConstants.PAGE_SIZE));
            // The stored "userId" lets the server fill the "my_rank" element that handleFirstPage
            // reads.
            param.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));
            ApiClient.request((success, response) -> handleFirstPage(offset, success, response), param);
        } else {
            showNoInternetSnackbar();
        }
    }


    /**
     * Needs an attached activity for its content view. LENGTH_INDEFINITE keeps the snackbar
     * visible until it is dismissed or retry is tapped.
     */
    public void showNoInternetSnackbar() {
        Snackbar snackbar = Snackbar
                .make(
                        getActivity().findViewById(android.R.id.content),
                        getString(R.string.msg_no_internet),
                        Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), this::onRetryClick);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }


}
