/*
 * Has only a no-argument constructor and getters, so every value stays null unless it is filled
 * from outside the constructor. All six fields are strings, and that includes the room and game
 * flags.
 */
package model;

/**
 * A multiplayer room's state, or one player who joined it, as read from the room's database node.
 */
public class RoomUser {
    private String roomActive, gameStarted, uid, name, profile, status;

    public RoomUser() {
    }

    public String getRoomActive() {
        return roomActive;
    }

    public String getGameStarted() {
        return gameStarted;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getStatus() {
        return status;
    }
}
