/*
 * Holds one row of a notification list: title, description, date string, thumbnail, content type,
 * reference id, a favourite marker, update and show-favourite markers, notification data and
 * content, and a version code. Every member is a plain accessor pair, and setters store values
 * without checks.
 */
package com.dranevia.divyadesam.model;

public class NotificationListItem {

    private String desc = "";
    private String title = "";
    private String strDate = "";
    private String thumbImg = "";
    private String notificationData = "";
    /**
     * CType keeps its capitalised field name, so its accessors are getCType and setCType.
     */
    private String CType = "";
    private int refId = 0;
    /**
     * isFav, canUpdateData and canShowFav are strings rather than booleans. They start empty, and
     * the code that reads them decides which values they accept.
     */
    private String isFav = "";

    private String canUpdateData = "";
    private String canShowFav = "";
    /**
     * This field is reached through getNotificationListContent and setNotificationListContent, not
     * through accessors named after the field.
     */
    private String notificationContent = "";

    /**
     * versionCode and refId start at 0, so a row never given these values reads as 0.
     */
    private int versionCode = 0;

    public NotificationListItem() {
    }

    public String getCType() {
        return CType;
    }

    public String getCanShowFav() {
        return canShowFav;
    }

    public String getCanUpdateData() {
        return canUpdateData;
    }

    public String getDesc() {
        return desc;
    }

    public String getIsFav() {
        return isFav;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public String getNotificationListContent() {
        return notificationContent;
    }

    public int getRefId() {
        return refId;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setCType(String CType) {
        this.CType = CType;
    }

    public void setCanShowFav(String canShowFav) {
        this.canShowFav = canShowFav;
    }

    public void setCanUpdateData(String canUpdateData) {
        this.canUpdateData = canUpdateData;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public void setNotificationData(String notificationData) {
        this.notificationData = notificationData;
    }

    public void setNotificationListContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public void setRefId(int refId) {
        this.refId = refId;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
