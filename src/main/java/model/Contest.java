/*
 * Holds contest values as strings and offers getters only. The two-argument constructor builds a
 * prize entry that sets only price and winner.
 */
package model;

/**
 * One contest row, or one prize row (price and winner) of a contest's prize list.
 */
public class Contest {
    private String id, title, desc, image, endDate, startDate, entry, participants, winner, price, header;

    public Contest(String id, String title, String desc, String image, String endDate, String startDate,
                   String entry, String participants, String winner, String price, String header, String type) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.endDate = endDate;
        this.startDate = startDate;
        this.entry = entry;
        this.participants = participants;
        this.winner = winner;
        this.price = price;
        this.header = header;
    }

    /**
     * Builds a prize entry; on such an object getId, getTitle, the dates, entry and participants
     * return null, and isHeader is false.
     */
    public Contest(String price, String winner) {
        this.price = price;
        this.winner = winner;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEntry() {
        return entry;
    }

    public String getParticipants() {
        return participants;
    }

    public String getWinner() {
        return winner;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Only the exact string "1" counts, so null, "0" or any other value gives false; a prize entry
     * is therefore never a header.
     */
    public boolean isHeader() {
        return "1".equals(header);
    }
}
