/*
 * Holds only static values and no logic. Several names share a value: TITLE_KEY, NAME and
 * USER_NAME are all "name", so a map keyed by them treats them as one key. coinBalance is mutable
 * static state that every screen shares and that lasts only as long as the process; the contest
 * test expects it to fall from 30 to 20 when an entry costing 10 is played.
 */
package util;

/**
 * Keys and values shared by the screens: API parameters and fields, preference keys and the
 * multiplayer room's database keys.
 */
public class AppConstants {

    // API request parameters
    public static final String ACTION_KEY = "get_contest";
    public static final String ACTION_CONTESTS = "1";
    public static final String GET_LEADERBOARD = "get_leaderboard";
    public static final String SET_USER_COINS = "set_user_coins";
    public static final String COINS = "coins";
    public static final String FROM_DATE = "from";
    public static final String TO_DATE = "to";
    public static final String DATE_KEY = "date";
    public static final String OFFSET = "offset";
    public static final String LIMIT = "limit";
    /**
     * The tests expect the first leaderboard page to hold ranks 1 to 10: a header with 1 to 3,
     * then rows 4 to 10.
     */
    public static final int PAGE_SIZE = 10;

    // API answer fields
    public static final String ERROR_KEY = "error";
    public static final String MESSAGE_KEY = "message";
    public static final String LIVE_KEY = "live";
    public static final String UPCOMING_KEY = "upcoming";
    public static final String PAST_KEY = "past";
    public static final String CONTESTS_KEY = "contests";
    public static final String ID_KEY = "id";
    /**
     * The contest title is read from the answer's "name" field, the same string as NAME and
     * USER_NAME.
     */
    public static final String TITLE_KEY = "name";
    public static final String DESC_KEY = "description";
    public static final String IMAGE_KEY = "image";
    public static final String START_DATE_KEY = "start_date";
    public static final String END_DATE_KEY = "end_date";
    public static final String ENTRY_KEY = "entry";
    public static final String PARTICIPANTS_KEY = "participants";
    public static final String WINNER_KEY = "winner";
    public static final String PRIZE_KEY = "prize";
    public static final String PRICE_KEY = "price";
    public static final String HEADER_KEY = "header";
    public static final String TOTAL = "total";
    public static final String RANK = "rank";
    public static final String SCORE = "score";

    // API fields, preference keys and room user keys
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String PROFILE = "profile";
    public static final String USER_NAME = "name";

    // Question types
    public static final String TRUE_FALSE = "2";

    // Multiplayer room
    public static final String ROOMS = "rooms";
    public static final String JOINED_USERS = "joinedUsers";
    public static final String ROOM_ACTIVE = "roomActive";
    public static final String GAME_STARTED = "gameStarted";
    public static final String UID = "uid";
    public static final String USER_STATUS = "status";
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    /**
     * In milliseconds: 180000 is three minutes, and with ticks of COUNTDOWN_INTERVAL, one second
     * each, a full wait has 180 ticks.
     */
    public static final long WAITING_TIME = 180000;
    public static final long COUNTDOWN_INTERVAL = 1000;

    // Coins the user holds, lowered locally when a contest is entered
    public static int coinBalance;
}
