/*
 * Carries the data for one dashboard tile together with song and mangalasanam details. It is the
 * value each DashBoardInterface callback receives. Every member is a plain accessor pair with no
 * validation. Which group of fields is filled depends on the code that builds the item.
 */
package com.dranevia.divyadesam.model;

public class DashboardItem {

    private String dashBoardItemName = "";
    private String dashBoardItemImage = "";
    /**
     * Code and count start at 0 explicitly. songItemCode and mangalasanamCount have no initializer
     * but also start at 0 as Java int defaults.
     */
    private int dashBoardItemCode = 0;
    private int dashBoardItemCount = 0;
    private String loadList = "";

    /**
     * Every string field defaults to "", so a field the builder never sets reads back as an empty
     * string, not null.
     */
    private String songFileName = "";
    private String songSubItemName = "";
    private String songItemName = "";
    /**
     * This field is reached through getMangalasanamObjCode and setMangalasanamObjCode, so a search
     * for accessors named after the field itself will not find them.
     */
    private String mangalasanamCode = "";
    private String mangalasanamName = "";
    private String mangalasanamFileName = "";
    /**
     * The prabandham song index is held as a string, so a caller that needs a number must parse it
     * and handle the empty default first.
     */
    private String prabandhamSongIndex = "";
    private int songItemCode;
    private int mangalasanamCount;

    public DashboardItem() {
    }

    public int getDashBoardItemCode() {
        return dashBoardItemCode;
    }

    public int getDashBoardItemCount() {
        return dashBoardItemCount;
    }

    public String getDashBoardItemImage() {
        return dashBoardItemImage;
    }

    public String getDashBoardItemName() {
        return dashBoardItemName;
    }

    public String getLoadList() {
        return loadList;
    }

    public int getMangalasanamCount() {
        return mangalasanamCount;
    }

    public String getMangalasanamFileName() {
        return mangalasanamFileName;
    }

    public String getMangalasanamName() {
        return mangalasanamName;
    }

    public String getMangalasanamObjCode() {
        return mangalasanamCode;
    }

    public String getPrabandhamSongIndex() {
        return prabandhamSongIndex;
    }

    public String getSongFileName() {
        return songFileName;
    }

    public int getSongItemCode() {
        return songItemCode;
    }

    public String getSongItemName() {
        return songItemName;
    }

    public String getSongSubItemName() {
        return songSubItemName;
    }

    public void setDashBoardItemCode(int dashBoardItemCode) {
        this.dashBoardItemCode = dashBoardItemCode;
    }

    public void setDashBoardItemCount(int dashBoardItemCount) {
        this.dashBoardItemCount = dashBoardItemCount;
    }

    public void setDashBoardItemImage(String dashBoardItemImage) {
        this.dashBoardItemImage = dashBoardItemImage;
    }

    public void setDashBoardItemName(String dashBoardItemName) {
        this.dashBoardItemName = dashBoardItemName;
    }

    public void setLoadList(String loadList) {
        this.loadList = loadList;
    }


    public void setMangalasanamCount(int mangalasanamCount) {
        this.mangalasanamCount = mangalasanamCount;
    }

    public void setMangalasanamFileName(String mangalasanamFileName) {
        this.mangalasanamFileName = mangalasanamFileName;
    }

    public void setMangalasanamName(String mangalasanamName) {
        this.mangalasanamName = mangalasanamName;
    }

    public void setMangalasanamObjCode(String mangalasanamCode) {
        this.mangalasanamCode = mangalasanamCode;
    }

    public void setPrabandhamSongIndex(String prabandhamSongIndex) {
        this.prabandhamSongIndex = prabandhamSongIndex;
    }


    public void setSongFileName(String songFileName) {
        this.songFileName = songFileName;
    }

    public void setSongItemCode(int songItemCode) {
        this.songItemCode = songItemCode;
    }

    public void setSongItemName(String songItemName) {
        this.songItemName = songItemName;
    }

    public void setSongSubItemName(String songSubItemName) {
        this.songSubItemName = songSubItemName;
    }
}
