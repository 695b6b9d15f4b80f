/*
 * Runs the multiplayer waiting room for one Firebase room. onCreate reads the room key, room id,
 * source and join type from the intent, and treats the current user as host when the room key
 * equals their auth uid. joinRoom may write the user under the room's joined users, then attaches
 * a value listener on the room and a child listener on its joined users; the child listener feeds
 * the shared users list that UserAdapter shows. The host gets the code, share panel, countdown and
 * start button, while guests follow room changes to start the game or learn the room closed.
 */
package today.khmerpress.app.ui.activity.battle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppConstants;
import util.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import today.khmerpress.app.helper.AppController;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.views.CircleImageView;
import today.khmerpress.quizapponline.R;

import model.RoomUser;

public class WaitingRoomActivity extends AppCompatActivity {

    RecyclerView userView;
    TextView startText, gameCodeText, titleText, timerText;
    Activity context;
    /**
     * roomKey is compared with userId throughout, and a match marks this user as the host; roomId
     * is the child key under ROOMS and the code that is shown and shared.
     */
    String source, roomKey, roomId, userId;
    /**
     * Filled by the child listener in listenForPlayers; the same list object is handed to
     * UserAdapter, so changes here show once notifyDataSetChanged runs.
     */
    ArrayList<RoomUser> users;
    DatabaseReference roomRef, usersRef;
    RelativeLayout shareLayout;
    ChildEventListener childListener;
    ValueEventListener valueListener;
    int playerCount = 1;
    /**
     * Join type from the intent's "type" extra; only "invite" makes joinRoom write this user into
     * the room.
     */
    String joinType;
    CountDownTimer countDownTimer;
    LinearLayout gameCodeLayout;
    public Toolbar toolbar;


    /**
     * Shown when the host's countdown runs out. It cannot be cancelled, so the only way out is the
     * exit button, which closes the room and this screen.
     */
    private void showJoinAlert() {
        // Any failure while building or showing the dialog is printed and swallowed, so the screen
        // stays open with no alert.
        try {
            cancelTimer();
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            {
                // Inflated with no parent because the builder takes this view as the dialog's
                // whole content.
                View rootView = inflater.inflate(R.layout.dialog_join_alert, null);
                builder.setView(rootView);
                TextView tvExit = rootView.findViewById(R.id.tvExit);
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                // The exit button is the dialog's only action; onExitClicked closes the room when
                // the host taps it.
                tvExit.setOnClickListener(view -> onExitClicked(dialog, view));
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the timer and runs a fresh host countdown of WAITING_TIME ms, ticking every
     * COUNTDOWN_INTERVAL ms; any earlier timer is cancelled first so two timers never update the
     * text at once.
     */
    private void startCountdown() {

        timerText.setVisibility(View.VISIBLE);
        cancelTimer();
        countDownTimer = new CountDownTimer(AppConstants.WAITING_TIME, AppConstants.COUNTDOWN_INTERVAL) {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onTick(long millisUntilFinished) {

                // Minutes come from TimeUnit and seconds from whole seconds modulo 60, e.g. 125400
                // ms gives 2 minutes and 125 % 60 = 5 seconds, shown as 02:05.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = (long) (millisUntilFinished / 1000.0);
                seconds = seconds % 60;
                timerText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                // On expiry the share panel is hidden and the exit-only alert is shown; the room
                // stays open until exit is tapped.
                shareLayout.setVisibility(View.GONE);
                showJoinAlert();
            }
        };
        countDownTimer.start();
    }

    /**
     * Only closes the dialog; the interface and index arguments exist to match the button callback
     * shape.
     */
    private static void dismissDialog(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }

    /**
     * Leave button of showLeaveDialog: the room is updated through leaveRoom before the listeners
     * are removed and the activity finishes.
     */
    private void onLeaveConfirmed(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        leaveRoom();
        removeListeners();
        dialog.dismiss();
        finish();
    }

    /**
     * With three users of whom two have status on, the count is 2 > 1, so the host starts; with
     * one ready user the toast appears. A guest with enough ready players passes the count, but
     * nothing happens.
     */
    private void onStartClicked(View view) {
        if (users == null || users.size() == 0)
            return;

        if (countReadyPlayers() > 1) {
            if (roomKey.equalsIgnoreCase(userId)) {
                // Writing GAME_STARTED is what guests' room listeners react to in
                // listenRoomStatus, so it happens before the host leaves this screen.
                roomRef.child(AppConstants.GAME_STARTED).setValue(AppConstants.STATUS_ON);
                startGame();
            }
        } else
            Toast.makeText(context, getString(R.string.minmum_user_join_alert), Toast.LENGTH_SHORT).show();

    }

    /**
     * OK button of the closed-room alert shown to guests: removes this user's joined entry,
     * detaches both listeners directly and closes the screen.
     */
    private void onDestroyConfirmed(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        roomRef.child(AppConstants.JOINED_USERS).child(userId).removeValue();
        usersRef.removeEventListener(childListener);
        roomRef.removeEventListener(valueListener);
        dialog.dismiss();
        finish();
    }

    /**
     * Exit from the timeout alert: leaves or closes the room, finishes this activity, then
     * dismisses the dialog.
     */
    private void onExitClicked(final androidx.appcompat.app.AlertDialog dialog, View view) {
        leaveRoom();
        finish();
        dialog.dismiss();
    }

    /**
     * The null check covers guests, who never start a countdown, and calls made before
     * startCountdown.
     */
    public void cancelTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * A host leaving marks the whole room inactive rather than deleting it, and guests' value
     * listeners turn that into the deactivated alert. A guest deletes only its own joined-users
     * child, which other players' child listeners see as a removal.
     */
    public void leaveRoom() {

        if (roomKey.equals(userId)) //Destroy room
            roomRef.child(AppConstants.ROOM_ACTIVE).setValue(AppConstants.STATUS_OFF);
        else
            roomRef.child(AppConstants.JOINED_USERS).child(userId).removeValue(); //Leave the room if joined
    }


    /**
     * The signature fits a layout onClick handler; it shares the app name, the message and roomId
     * as plain text through the system chooser.
     */
    public void ShareGameCode(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_name) + "\n" + this.getString(R.string.share_code_msg) + "" + roomId);
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_name) + "\n" + this.getString(R.string.share_code_msg) + "" + roomId);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));

    }


    /**
     * Watches the whole room node and reads it as a RoomUser whose active and started flags are
     * checked on each change; only guests act on them.
     */
    public void listenRoomStatus() {
        valueListener = new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Nothing happens when the room node does not exist.
                if (dataSnapshot.exists()) {
                    RoomUser room = dataSnapshot.getValue(RoomUser.class);
                    if (!roomKey.equalsIgnoreCase(userId)) {
                        if (room.getRoomActive().equalsIgnoreCase(AppConstants.STATUS_OFF)) {
                            // one alert: later changes to the closed room are not followed
                            roomRef.removeEventListener(this);
                            showDeactivatedAlert();
                        }

                        // Guests follow the host here: once GAME_STARTED is on, they open the game
                        // screen too.
                        if (room.getGameStarted().equalsIgnoreCase(AppConstants.STATUS_ON))
                            startGame();

                    }
                }
            }

            // Cancelled reads are ignored, so the screen simply stops getting room updates.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        roomRef.addValueEventListener(valueListener);
    }


    /**
     * Binds the layout views and must run after setContentView; the player list uses a
     * three-column grid and does not take part in nested scrolling.
     */
    public void initViews() {
        shareLayout = findViewById(R.id.shareLyt);

        timerText = findViewById(R.id.tvTimer);
        toolbar = findViewById(R.id.toolBar);
        gameCodeText = findViewById(R.id.tvGameCode);
        gameCodeText.setTextColor(Color.WHITE);
        startText = findViewById(R.id.tvGameStart);
        titleText = findViewById(R.id.tvGameTitle);
        titleText.setTextColor(Color.WHITE);
        userView = findViewById(R.id.gameUserView);
        gameCodeLayout = findViewById(R.id.lytGameCode);
        userView.setLayoutManager(new GridLayoutManager(context, 3));
        userView.setNestedScrollingEnabled(false);
    }


    /**
     * With no network, nothing is written and no listener is attached, so the list stays empty and
     * the start button does nothing.
     */
    public void joinRoom() {

        if (!NetworkUtils.isNetworkAvailable(context))
            return;

        // Other join types write nothing here and go straight to listening.
        if (joinType.equals("invite")) {

            // The entry is keyed by the auth uid; profile, name and a separately stored userId
            // come from PrefsHelper, and status starts on, so countReadyPlayers counts this user
            // as ready.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put(AppConstants.UID, userId);
            data.put(AppConstants.PROFILE, PrefsHelper.getString("profile", context));
            data.put(AppConstants.NAME, PrefsHelper.getString("name", context));
            data.put(AppConstants.USER_STATUS, AppConstants.STATUS_ON);
            data.put(AppConstants.USER_ID, PrefsHelper.getString("userId", context));
            roomRef.child(AppConstants.JOINED_USERS).child(userId).setValue(data);
        }

        // Both listeners are attached after the write, so this user's own entry reaches the list
        // through the child listener like everyone else's.
        listenRoomStatus();
        listenForPlayers();
    }

    /**
     * Back never leaves directly; it always goes through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_room);
        // Fullscreen, and the screen is kept on while players wait.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        context = this;
        source = getIntent().getStringExtra("from");
        roomKey = getIntent().getStringExtra("roomKey");
        roomId = getIntent().getStringExtra("roomId");
        joinType = getIntent().getStringExtra("type");
        roomRef = FirebaseDatabase.getInstance().getReference(AppConstants.ROOMS).child(roomId);
        // requireNonNull throws when no user is signed in, so this screen needs a signed-in
        // Firebase user.
        userId = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.multiplayer_game);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));


        joinRoom();

        // Host setup shows the code and share panel and starts the countdown; guests get the
        // waiting text with the share panel and timer hidden.
        if (roomKey.equalsIgnoreCase(userId)) {
            startText.setText(getString(R.string.lets_start));
            gameCodeLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            gameCodeText.setText(roomId);
            startCountdown();
        } else {
            startText.setText(getString(R.string.wait_for_players));
            shareLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        }

        // Set for both roles; onStartClicked itself lets only the host start.
        startText.setOnClickListener(this::onStartClicked);


    }

    /**
     * The timer is cancelled and listeners are detached so no callback reaches the destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        removeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same leave dialog as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each call creates a new users list and adapter and attaches a child listener on
     * JOINED_USERS; Firebase first replays existing children through onChildAdded, so the list
     * starts with everyone already in the room.
     */
    public void listenForPlayers() {

        users = new ArrayList<>();
        final UserAdapter adapter = new UserAdapter(context, users);
        userView.setAdapter(adapter);
        usersRef = roomRef.child(AppConstants.JOINED_USERS);
        childListener = new ChildEventListener() {
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildKey) {

                // Matches by uid and replaces in place so the grid keeps its order; an update for
                // a uid not in the list is dropped.
                RoomUser newUser = snapshot.getValue(RoomUser.class);
                int index = -1;
                for (int i = 0; i < users.size(); i++) {
                    RoomUser oldUser = users.get(i);
                    if (oldUser.getUid().equals(newUser.getUid())) {
                        // index found
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    users.set(index, newUser);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildKey) {
                // Appended in arrival order with no duplicate check.
                RoomUser user = snapshot.getValue(RoomUser.class);
                users.add(user);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                // Removed by uid match; a uid not in the list leaves it unchanged.
                RoomUser removedUser = snapshot.getValue(RoomUser.class);
                int index = -1;
                for (int i = 0; i < users.size(); i++) {
                    RoomUser oldUser = users.get(i);
                    if (oldUser.getUid().equals(removedUser.getUid())) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    users.remove(index);
                    adapter.notifyDataSetChanged();
                }
                playerCount--;
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        usersRef.addChildEventListener(childListener);

    }

    /**
     * Counts users whose status equals STATUS_ON, ignoring case; e.g. two users on and one off
     * give 2.
     */
    public int countReadyPlayers() {
        int count = 0;
        for (RoomUser user : users) {
            if (user.getStatus().equalsIgnoreCase(AppConstants.STATUS_ON))
                count++;
        }
        return count;

    }

    /**
     * Passes roomKey, roomId and source on to MultiPlayerGame and finishes, so Back from the game
     * does not return here.
     */
    public void startGame() {
        Intent intent = new Intent(context, MultiPlayerGame.class);
        intent.putExtra("roomKey", roomKey);
        intent.putExtra("roomId", roomId);
        intent.putExtra("from", source);
        startActivity(intent);
        finish();
    }

    /**
     * The message depends on role: the host sees the destroy text and a guest the leave text. Stay
     * back closes the dialog, and Leave runs onLeaveConfirmed.
     */
    public void showLeaveDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(getString(roomKey.equals(userId) ? R.string.destroy_game_room_msg : R.string.leave_game_room_msg));
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        alert.setPositiveButton(getString(R.string.stay_back), (dialogInterface, i) -> dismissDialog(dialog, dialogInterface, i));

        alert.setNegativeButton(getString(R.string.leave), (dialogInterface, i) -> onLeaveConfirmed(dialog, dialogInterface, i));

        alert.show();
    }

    public void removeListeners() {
        // Listeners are only attached when joinRoom got past the network check
        if (usersRef != null && childListener != null)
            usersRef.removeEventListener(childListener);
        if (valueListener != null)
            roomRef.removeEventListener(valueListener);

    }

    /**
     * Shown to guests once the room is off; it cannot be cancelled, so OK is the only way on.
     */
    public void showDeactivatedAlert() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(getString(R.string.room_deactivate_alert));
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        alert.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> onDestroyConfirmed(dialog, dialogInterface, i));

        alert.show();
    }


    /**
     * Grid adapter over the activity's users list; it reads roomKey from the activity to mark the
     * host.
     */
    public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Context context;
        private ArrayList<RoomUser> users;

        public UserAdapter(Context context, ArrayList<RoomUser> users) {
            AppController.getInstance().init();
            this.users = users;
            this.context = context;
        }


        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderBase, int position) {
            RoomUser data = users.get(position);
            final UserViewHolder holder = (UserViewHolder) holderBase;
            holder.nameText.setText(data.getName());

            Glide.with(WaitingRoomActivity.this.context)
                    .load(data.getProfile())
                    .into(holder.avatarImage);

            // Only the host's avatar gets circle_bg; others are reset to no background because a
            // recycled holder keeps the previous row's background.
            if (roomKey.equals(data.getUid())) {
                holder.avatarImage.setBackgroundResource(R.drawable.circle_bg);
            } else {
                holder.avatarImage.setBackgroundResource(0);
            }

            // Users with status off show their name in gray and others in white; both cases are
            // set for the same recycling reason.
            boolean isInactive = data.getStatus().equals(AppConstants.STATUS_OFF);
            holder.nameText.setTextColor(isInactive ? Color.GRAY : ContextCompat.getColor(context, R.color.white));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated with the parent for layout params but not attached, because RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user, parent, false);
            return new UserViewHolder(view);
        }

        /**
         * Holds the name text and avatar views, looked up once per inflated row.
         */
        public class UserViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            CircleImageView avatarImage;
            RelativeLayout layout;

            public UserViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.tvName);
                avatarImage = view.findViewById(R.id.image);
                layout = view.findViewById(R.id.imageBg);

            }
        }
    }


}
