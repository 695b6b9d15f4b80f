/*
 * Opens a host and a guest WaitingRoomActivity on one room node in Firebase Realtime Database and
 * checks the players list, countdown, start, leaving and timeout. setUp makes the host's auth
 * user, writes the room with the host as its only joined user and opens the host screen;
 * joinAsGuest makes a second auth user, which becomes the current one, before opening the guest
 * screen. Both screens share the main looper, so idling after each action lets their database
 * listeners run before assertions.
 */
package today.khmerpress.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static today.khmerpress.app.TestSupport.texts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import today.khmerpress.app.ui.activity.battle.MultiPlayerGame;
import today.khmerpress.app.ui.activity.battle.WaitingRoomActivity;
import today.khmerpress.quizapponline.R;
import util.AppConstants;

/** A host and a guest, each signed in as its own user, in one room of the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomActivityTest {
    /**
     * A fresh room id per test instance keeps each test's room node apart from earlier ones.
     */
    private final String roomId = "R" + System.nanoTime();
    private DatabaseReference room;
    private String hostUid;
    private WaitingRoomActivity host;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newUser(String email) {
        // Creating the user signs it in, so getCurrentUser gives the new uid; the nanoTime prefix
        // keeps each address unused.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(System.nanoTime() + email, "secret1");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private WaitingRoomActivity open(String userId, String name, String type) {
        // Before the host exists the application context is used; either way the same quiz_prefs
        // file is written, so the guest's sign-in replaces the host's values.
        TestSupport.signIn(host == null ? org.robolectric.RuntimeEnvironment.getApplication() : host, userId, name);
        // Both screens get the host's uid as roomKey and the same roomId; type is create for the
        // host and invite for the guest.
        Intent intent = new Intent().putExtra("from", "battle").putExtra("roomKey", hostUid)
                .putExtra("roomId", roomId).putExtra("type", type);
        WaitingRoomActivity activity = Robolectric.buildActivity(WaitingRoomActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Object read(DatabaseReference ref) {
        // Attaches a listener, idles so the current value is delivered, then detaches; gives null
        // if nothing arrived, and a Map for a node with children.
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(listener);
        idle();
        ref.removeEventListener(listener);
        return value[0];
    }

    private static List<String> players(WaitingRoomActivity activity) {
        return texts((RecyclerView) activity.findViewById(R.id.gameUserView));
    }

    @Before
    public void setUp() {
        hostUid = newUser("host@example.com");
        room = FirebaseDatabase.getInstance().getReference(AppConstants.ROOMS).child(roomId);
        room.setValue(Map.of(AppConstants.ROOM_ACTIVE, AppConstants.STATUS_ON, AppConstants.GAME_STARTED, AppConstants.STATUS_OFF,
                AppConstants.JOINED_USERS, Map.of(hostUid, Map.of(AppConstants.UID, hostUid, AppConstants.NAME, "Host",
                        AppConstants.PROFILE, "", AppConstants.USER_STATUS, AppConstants.STATUS_ON))));
        // The host screen opens only after the room node is written, so it reads a room that
        // already lists the host.
        host = open("h1", "Host", "create");
    }

    private WaitingRoomActivity joinAsGuest() {
        newUser("guest@example.com");
        WaitingRoomActivity guest = open("g1", "Guest", "invite");
        idle();
        return guest;
    }

    private int secondsLeft() {
        // Timer text is minutes:seconds, e.g. "2:55" gives 2 * 60 + 55 = 175.
        String[] time = ((TextView) host.findViewById(R.id.tvTimer)).getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /** Back, then Leave in the dialog that asks. */
    private static void leave(WaitingRoomActivity activity) {
        activity.onBackPressed();
        // In this confirm dialog Leave is the negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void hostSeesItsCodeCountdownAndTile() {
        assertEquals(roomId, ((TextView) host.findViewById(R.id.tvGameCode)).getText().toString());
        host.findViewById(R.id.fabShare).performClick();
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(roomId));
        int before = secondsLeft();
        assertTrue(before > 170);
        // idleFor advances Robolectric's paused clock by five seconds, so the timer drops by
        // exactly five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before - 5, secondsLeft());
        assertEquals(List.of("Host"), players(host));

        host.findViewById(R.id.tvGameStart).performClick();
        // With only the host joined, start shows a toast and the host stays open.
        assertEquals("At least two players must join to start", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    @Test
    public void guestJoinsAndFollowsTheHostIntoTheGame() {
        WaitingRoomActivity guest = joinAsGuest();
        assertEquals(List.of("Host", "Guest"), players(host));
        assertEquals(List.of("Host", "Guest"), players(guest));
        assertEquals(View.GONE, guest.findViewById(R.id.shareLyt).getVisibility());

        host.findViewById(R.id.tvGameStart).performClick();
        idle();
        // The host's start sets GAME_STARTED on; both screens then open MultiPlayerGame with the
        // room id and finish.
        assertEquals(AppConstants.STATUS_ON, read(room.child(AppConstants.GAME_STARTED)));
        for (WaitingRoomActivity activity : List.of(host, guest)) {
            Intent game = shadowOf(activity).getNextStartedActivity();
            assertEquals(MultiPlayerGame.class.getName(), game.getComponent().getClassName());
            assertEquals(roomId, game.getStringExtra("roomId"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void hostLeavingClosesTheRoomForTheGuest() {
        WaitingRoomActivity guest = joinAsGuest();
        leave(host);
        assertTrue(host.isFinishing());
        assertEquals(AppConstants.STATUS_OFF, read(room.child(AppConstants.ROOM_ACTIVE)));

        // The guest is told the room closed; its OK button finishes the guest, and only the host's
        // entry is left under the joined users.
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The host has closed the game room.", shadowOf(closed).getMessage().toString());
        closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(guest.isFinishing());
        assertEquals(List.of(hostUid), List.copyOf(((Map<?, ?>) read(room.child(AppConstants.JOINED_USERS))).keySet()));
    }

    @Test
    public void guestLeavingRemovesOnlyItsOwnEntry() {
        WaitingRoomActivity guest = joinAsGuest();
        leave(guest);
        assertTrue(guest.isFinishing());
        assertEquals(List.of("Host"), players(host));
        // A guest leaving keeps the room active and drops just its row from the host's list.
        assertEquals(AppConstants.STATUS_ON, read(room.child(AppConstants.ROOM_ACTIVE)));
    }

    @Test
    public void countdownEndOpensTheJoinAlertAndExitClosesTheRoom() {
        // One second past WAITING_TIME makes sure the countdown has ended; the dialog it opens has
        // an Exit view that finishes the host and marks the room inactive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.WAITING_TIME + 1000));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(View.GONE, host.findViewById(R.id.shareLyt).getVisibility());
        alert.findViewById(R.id.tvExit).performClick();
        assertTrue(host.isFinishing());
        assertEquals(AppConstants.STATUS_OFF, read(room.child(AppConstants.ROOM_ACTIVE)));
    }
}
