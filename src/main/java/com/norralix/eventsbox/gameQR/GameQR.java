package com.norralix.eventsbox.gameQR;

/**
 * A QR object of the scavenger game (table game_qr). type is not stored: 0 for a QR row, 1 for a
 * quiz shown in the same list.
 */
public class GameQR {

    private int id = 0;
    private String title = "";
    private String code = "";
    private String url = "";
    private int scanned = 0;
    private int type = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScanned() {
        return scanned;
    }

    public void setScanned(int scanned) {
        this.scanned = scanned;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
