/*
 * Holds one notification record: a key, details text, date, an AM/PM string, a language and a
 * reference id. Each setter stores its value as given, and each getter returns it unchanged.
 */
package com.dranevia.divyadesam.model;

public class NotificationItem {

    private String notificationKey = "";
    private String notificationDetails = "";
    /**
     * Date and AM/PM are separate strings, and this class neither parses nor combines them, so
     * callers must join and interpret them.
     */
    private String notificationDate = "";
    private String notificationAmPm = "";
    private String notificationLang = "";

    /**
     * The ref id starts at 0 and the strings start empty, so an unset notification reads as blank
     * rather than null.
     */
    private int notificationRefId = 0;

    public NotificationItem() {
    }

    public String getNotificationAmPm() {
        return notificationAmPm;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public String getNotificationDetails() {
        return notificationDetails;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public String getNotificationLang() {
        return notificationLang;
    }

    public int getNotificationRefId() {
        return notificationRefId;
    }

    public void setNotificationAmPm(String notificationAmPm) {
        this.notificationAmPm = notificationAmPm;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public void setNotificationDetails(String notificationDetails) {
        this.notificationDetails = notificationDetails;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public void setNotificationLang(String notificationLang) {
        this.notificationLang = notificationLang;
    }

    public void setNotificationRefId(int notificationRefId) {
        this.notificationRefId = notificationRefId;
    }

}
