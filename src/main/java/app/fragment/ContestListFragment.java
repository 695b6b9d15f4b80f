/*
 * Shows one tab of contests, chosen by the "current_page" argument, loaded from the server through
 * ApiClient and drawn by ContestAdapter in a RecyclerView. onCreateView binds the views, reads the
 * status and starts loadContests. Its callback picks the live, upcoming or past section of the
 * JSON reply, refills the shared contests list and attaches a new adapter, or else shows the
 * server's message. The status field drives both which section is parsed and how each row is
 * bound, so it is set before loading starts. From a row, the play button opens the reward screen
 * or pays the entry fee from the shared coin balance and starts tournament play, and the info icon
 * opens a prize dialog.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppConstants;
import util.NetworkUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import today.khmerpress.app.helper.ApiClient;
import today.khmerpress.app.helper.AppController;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.ui.activity.RewardActivity;
import today.khmerpress.app.ui.activity.TournamentPlay;
import today.khmerpress.quizapponline.R;

import model.Contest;

public class ContestListFragment extends Fragment {
    /**
     * Tab label, compared case-insensitively with the live, upcoming and past strings in both the
     * response callback and onBindViewHolder.
     */
    String status;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView alertText;
    ContestAdapter adapter;
    /**
     * One list instance is reused for every load and handed to each new adapter; it is cleared
     * only when a reply without the error flag arrives.
     */
    List<Contest> contests = new ArrayList<>();
    /**
     * Image loader from the AppController singleton, shared by the NetworkImageView of every row.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_quiz_list, container, false);
        initViews(view);
        // The arguments must carry "current_page"; it is read after the views exist and before
        // loadContests, whose callback reads it.
        status = getArguments().getString("current_page");
        loadContests(status);
        return view;
    }

    /**
     * Only calls super, so returning to this screen does not reload; the list is fetched again
     * only when the view is recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews(View view) {
        progressBar = view.findViewById(R.id.progressbar);
        recyclerView = view.findViewById(R.id.recycleview);
        alertText = view.findViewById(R.id.tvAlert);
        // A vertical LinearLayoutManager is needed before any adapter is set, or the RecyclerView
        // lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Sends the contests request when a network is available and fills the list from the reply;
     * the request carries the action and the user id, and the reply holds one object per status.
     */
    private void loadContests(String currentStatus) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put(AppConstants.ACTION_KEY, AppConstants.ACTION_CONTESTS);
            // The user id comes from the preferences stored under "userId".
            params.put(AppConstants.USER_ID, PrefsHelper.getString("userId", getActivity()));
            // Only a successful response that finds the list still on screen is parsed.
            ApiClient.request((success, response) -> {
                if (success && getActivity() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Prints the whole raw reply to standard output.
                        System.out.println("Values::==" + response);

                        JSONObject contestData;
                        // Selects the section by status: a status equal to the upcoming string,
                        // ignoring case, reads the UPCOMING_KEY object, and a status matching none
                        // of the three leaves contestData null.
                        if (currentStatus.equalsIgnoreCase(getString(R.string.live))) {
                            contestData = jsonObject.getJSONObject(AppConstants.LIVE_KEY);
                        } else if (currentStatus.equalsIgnoreCase(getString(R.string.upcoming))) {
                            contestData = jsonObject.getJSONObject(AppConstants.UPCOMING_KEY);
                        } else if (currentStatus.equalsIgnoreCase(getString(R.string.past))) {
                            contestData = jsonObject.getJSONObject(AppConstants.PAST_KEY);
                        } else {
                            contestData = null;
                        }

                        // A false error flag means the section holds a contests array; true means
                        // it holds a message to show instead.
                        if (!contestData.getBoolean(AppConstants.ERROR_KEY)) {
                            contests.clear();
                            JSONArray contestArray = contestData.getJSONArray(AppConstants.CONTESTS_KEY);
                            for (int i = 0; i < contestArray.length(); i++) {
                                JSONObject contest = contestArray.getJSONObject(i);
                                // Every object must have all eleven keys, because getString throws
                                // JSONException on a missing key; the catch then runs with the
                                // list already cleared and partly filled, and the adapter is not
                                // replaced. The last argument is always an empty string.
                                contests.add(new Contest(
                                        contest.getString(AppConstants.ID_KEY),
                                        contest.getString(AppConstants.TITLE_KEY),
                                        contest.getString(AppConstants.DESC_KEY),
                                        contest.getString(AppConstants.IMAGE_KEY),
                                        contest.getString(AppConstants.END_DATE_KEY),
                                        contest.getString(AppConstants.START_DATE_KEY),
                                        contest.getString(AppConstants.ENTRY_KEY),
                                        contest.getString(AppConstants.PARTICIPANTS_KEY),
                                        contest.getString(AppConstants.WINNER_KEY),
                                        contest.getString(AppConstants.PRIZE_KEY),
                                        contest.getString(AppConstants.HEADER_KEY), ""
                                ));
                            }
                            progressBar.setVisibility(View.GONE);
                            // A new adapter is built on each successful load, wrapping the same
                            // contests list.
                            adapter = new ContestAdapter(contests);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Error branch: the list is hidden and the server's message replaces
                            // it.
                            recyclerView.setVisibility(View.GONE);
                            alertText.setText(contestData.getString(AppConstants.MESSAGE_KEY));
                            alertText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged, and only the progress bar is stopped.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A failed request or a detached fragment only stops the progress bar; no
                    // message is shown.
                    progressBar.setVisibility(View.GONE);
                }
            }, params);
        } else {
            // Without a network no request is sent and the progress bar is never shown; an
            // indefinite Snackbar on the activity's content view offers a retry that calls
            // restartActivity.
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.YELLOW).setAction(getString(R.string.retry), this::restartActivity).show();
        }
    }

    // Relaunches the current screen, clearing the activities above it
    private void restartActivity(View view) {
        Intent intent = getActivity().getIntent();
        // setFlags replaces any flags the intent already carried with FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Builds a modal dialog from the lifeline_dialog layout, filled with the not-enough-coin title
     * and message.
     */
    public void showNotEnoughCoinDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.lifeline_dialog, null);
        dialogBuilder.setView(dialogView);
        TextView okButton = dialogView.findViewById(R.id.ok);
        TextView titleText = dialogView.findViewById(R.id.title);
        TextView messageText = dialogView.findViewById(R.id.message);
        messageText.setText(getResources().getString(R.string.not_enough_entry_coin));
        titleText.setText(getResources().getString(R.string.not_enough_coin));
        AlertDialog alertDialog = dialogBuilder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // Set after show; back and outside taps then do not dismiss it, so only the OK button
        // closes it.
        alertDialog.setCancelable(false);
        okButton.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * jsonData must be a JSON array of objects with price and winner keys; each becomes a
     * two-field Contest, so an array of three objects gives three rows. If parsing fails, the
     * error is logged and the dialog still opens, with no adapter and so no rows.
     */
    public void showPriceDialog(Activity activity, String jsonData) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.lyt_price_dialog, null);
        dialogBuilder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        ImageView closeButton = dialogView.findViewById(R.id.imgClose);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            ArrayList<Contest> prizes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                prizes.add(new Contest(jsonObject.getString(AppConstants.PRICE_KEY), jsonObject.getString(AppConstants.WINNER_KEY)));
            }
            // The adapter is attached only after the whole array has parsed.
            recyclerView.setAdapter(new PriceAdapter(activity, prizes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The close icon is the way out this method provides; the dialog keeps its default
        // cancelable setting.
        closeButton.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Lists prize tiers: one row per parsed prize, showing its amount and the winner it goes to.
     */
    public static class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {
        ArrayList<Contest> prizes;
        Context context;

        public PriceAdapter(Context context, ArrayList<Contest> prizes) {
            this.prizes = prizes;
            this.context = context;
        }

        @Override
        public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_price, parent, false);
            return new PriceViewHolder(view);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(PriceViewHolder holder, int position) {
            Contest prize = prizes.get(position);
            // Builds the text by concatenation: the price label, the prize value, then the coins
            // suffix, so a price of "50" is placed between the two resource strings.
            holder.priceText.setText(context.getResources().getString(R.string.price) + prize.getPrice() + context.getResources().getString(R.string._coins));
            // The winner value is appended directly after the top-user label.
            holder.winnerText.setText(context.getResources().getString(R.string.top_user) + prize.getWinner());
        }

        @Override
        public int getItemCount() {
            return prizes.size();
        }

        public static class PriceViewHolder extends RecyclerView.ViewHolder {
            TextView priceText;
            TextView winnerText;

            public PriceViewHolder(View itemView) {
                super(itemView);
                winnerText = itemView.findViewById(R.id.tvWinner);
                priceText = itemView.findViewById(R.id.tvPrice);
            }
        }
    }

    /**
     * Inner, non-static adapter because binding and clicks read the fragment's status, imageLoader
     * and dialog methods.
     */
    public class ContestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Contest> items;

        public ContestAdapter(List<Contest> items) {
            this.items = items;
        }

        /**
         * Flips the description between shown and hidden and swaps the arrow icon to match; the
         * expanded state is kept only in the view's visibility, not in the item.
         */
        private static void toggleDetails(ContestViewHolder holder, View view) {
            if (holder.descText.getVisibility() == View.VISIBLE) {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_expand);
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_collapse);
                holder.descText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * For the past tab, opens RewardActivity with the contest id as "data". Otherwise the
         * entry fee is parsed as a number and compared with the shared balance: with a balance of
         * 20 and an entry of "25" the coin dialog appears, while with 30 the balance drops to 5,
         * the server is sent "-25" and tournament play starts.
         */
        private void onPlayClicked(Contest contest, View view) {
            if (status.equalsIgnoreCase(getString(R.string.past))) {
                Intent intent = new Intent(ContestListFragment.this.getActivity(), RewardActivity.class);
                intent.putExtra("data", contest.getId());
                startActivity(intent);
            } else if (AppConstants.coinBalance < Double.parseDouble(contest.getEntry())) {
                showNotEnoughCoinDialog();
            } else {
                AppConstants.coinBalance -= Integer.parseInt(contest.getEntry());
                // The change is sent as a negative delta string, built by prefixing "-" to the
                // entry value.
                NetworkUtils.updateCoins(ContestListFragment.this.getActivity(), "-" + contest.getEntry());
                Intent intent = new Intent(ContestListFragment.this.getActivity(), TournamentPlay.class);
                intent.putExtra("id", contest.getId());
                intent.putExtra("entrypoint", contest.getEntry());
                intent.putExtra("title", contest.getTitle());
                intent.putExtra("from", "contest");
                startActivity(intent);
                // The host activity is closed after tournament play is launched.
                ContestListFragment.this.getActivity().finish();
            }
        }

        /**
         * The contest's price field holds the prize JSON taken from PRIZE_KEY, which the dialog
         * parses as an array.
         */
        private void showPrices(Contest contest, View view) {
            showPriceDialog(ContestListFragment.this.getActivity(), contest.getPrice());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Items flagged as headers report view type 1; all others report 0.
            if (items.get(position).isHeader()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only type 0 rows receive data; type 1 rows are inflated from the same layout and
            // left as inflated.
            if (getItemViewType(position) == 0) {
                ContestViewHolder contestHolder = (ContestViewHolder) holder;
                Contest contest = items.get(position);
                contestHolder.titleText.setText(contest.getTitle());
                contestHolder.descText.setText(contest.getDesc());
                contestHolder.entryText.setText(contest.getEntry() + getString(R.string._coins));
                contestHolder.participantsText.setText(contest.getParticipants());
                // The placeholder shows while an image loads and when loading fails.
                contestHolder.quizImage.setDefaultImageResId(R.drawable.ic_contestplaceholder);
                contestHolder.quizImage.setErrorImageResId(R.drawable.ic_contestplaceholder);
                // An empty image URL skips the network load.
                if (!contest.getImage().equalsIgnoreCase("")) {
                    contestHolder.quizImage.setImageUrl(contest.getImage(), imageLoader);
                }
                // Upcoming rows hide the play button and participant count and show the start
                // date; live and past rows show the end date under different labels, and past rows
                // relabel the button as the leaderboard.
                if (status.equalsIgnoreCase(getString(R.string.upcoming))) {
                    contestHolder.playButton.setVisibility(View.INVISIBLE);
                    contestHolder.participantsLayout.setVisibility(View.INVISIBLE);
                    contestHolder.dateHeader.setText(getResources().getString(R.string.start_on));
                    contestHolder.endDateText.setText(contest.getStartDate());
                } else if (status.equalsIgnoreCase(getString(R.string.live))) {
                    contestHolder.dateHeader.setText(getResources().getString(R.string.ends_on));
                    contestHolder.endDateText.setText(contest.getEndDate());
                } else if (status.equalsIgnoreCase(getString(R.string.past))) {
                    contestHolder.dateHeader.setText(getResources().getString(R.string.ending_on));
                    contestHolder.endDateText.setText(contest.getEndDate());
                    contestHolder.playButton.setText(getResources().getString(R.string.leaderboard));
                }
                // Listeners are set again on each bind so that they capture the contest at this
                // position, not one from an earlier use of the recycled holder.
                contestHolder.contentLayout.setOnClickListener(view -> toggleDetails(contestHolder, view));
                contestHolder.playButton.setOnClickListener(view -> onPlayClicked(contest, view));
                contestHolder.infoIcon.setOnClickListener(view -> showPrices(contest, view));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same row layout is inflated whatever the view type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_contestpage, parent, false);
            return new ContestViewHolder(view);
        }

        public class ContestViewHolder extends RecyclerView.ViewHolder {
            public TextView playButton;
            LinearLayout contentLayout, participantsLayout;
            ImageView arrowIcon, infoIcon;
            public TextView titleText;
            public TextView descText;
            public TextView entryText;
            public TextView endDateText;
            public TextView dateHeader;
            public TextView participantsText;
            NetworkImageView quizImage;

            public ContestViewHolder(View itemView) {
                super(itemView);
                playButton = itemView.findViewById(R.id.btnplay);
                // Each new holder starts with the play button visible; binding an upcoming row
                // hides it.
                playButton.setVisibility(View.VISIBLE);
                contentLayout = itemView.findViewById(R.id.lytmain);
                arrowIcon = itemView.findViewById(R.id.btnarrow);
                infoIcon = itemView.findViewById(R.id.imgInfo);
                titleText = itemView.findViewById(R.id.txttitle);
                descText = itemView.findViewById(R.id.txtdesc);
                endDateText = itemView.findViewById(R.id.txtendDate);
                entryText = itemView.findViewById(R.id.txtentry);
                quizImage = itemView.findViewById(R.id.imgquiz);
                dateHeader = itemView.findViewById(R.id.txtdateheader);
                participantsText = itemView.findViewById(R.id.txtparticipatns);
                participantsLayout = itemView.findViewById(R.id.lytparticipats);
            }
        }
    }
}
