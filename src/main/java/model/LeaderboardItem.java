/*
 * The topList decides how LeaderboardAdapter shows an entry. The list constructor sets only the
 * top list and leaves rank, name, score and profile null, while the other constructor leaves the
 * top list null.
 */
package model;

import java.util.ArrayList;

/**
 * One ranked user, or the header entry that holds the users ranked 1 to 3.
 */
public class LeaderboardItem {
    private String rank, name, score, profile;
    private ArrayList<LeaderboardItem> topList;

    public LeaderboardItem(String rank, String name, String score, String userId, String profile) {
        this.rank = rank;
        this.name = name;
        this.score = score;
        this.profile = profile;
    }

    /**
     * The list is stored as given, not copied.
     */
    public LeaderboardItem(ArrayList<LeaderboardItem> topList) {
        this.topList = topList;
    }

    public String getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getProfile() {
        return profile;
    }

    public ArrayList<LeaderboardItem> getTopList() {
        return topList;
    }
}
