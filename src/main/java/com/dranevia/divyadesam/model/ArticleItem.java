/*
 * Holds one article entry for listing: identifiers, name and image, language, a location with its
 * id and coordinates, a section id, a visited marker, a weight, and two free-form strings for list
 * and index data. The class is a mutable bean whose setters store values unchanged and whose
 * getters return them. Any parsing or formatting of the strings happens in the code that uses
 * them.
 */
package com.dranevia.divyadesam.model;

public class ArticleItem {

    private int articleItemRefId;
    private String articleItemName = "";
    private String articleItemImage = "";
    /**
     * The location id has two setters, setArticleItemLocationId and setArticleItemlocationId, and
     * both write this same field, so the last call wins.
     */
    private int articleItemlocationId;
    private String articleItemlang = "";
    private String articleItemLocation = "";
    /**
     * Latitude and longitude are kept as strings, not numbers, so callers must parse them and
     * handle the empty default before using them as coordinates.
     */
    private String articleItemLati = "";
    private String articleItemLongi = "";
    /**
     * Section id and weight are set to 0 explicitly, the same value Java gives an int that is
     * never set.
     */
    private int articleItemSectionId = 0;
    /**
     * The visited marker is a String, not a boolean. It starts empty, and the code that reads it
     * decides which value counts as visited.
     */
    private String isVisited = "";
    private int articleItemWeight = 0;
    /**
     * List and index data start as empty strings, and this class never looks inside them.
     */
    private String articleItemListData = "";
    private String articleItemIndexData = "";


    public ArticleItem() {
    }

    public String getArticleItemImage() {
        return articleItemImage;
    }

    public String getArticleItemIndexData() {
        return articleItemIndexData;
    }

    public String getArticleItemLati() {
        return articleItemLati;
    }

    public String getArticleItemListData() {
        return articleItemListData;
    }

    public String getArticleItemLocation() {
        return articleItemLocation;
    }

    public String getArticleItemLongi() {
        return articleItemLongi;
    }

    public String getArticleItemName() {
        return articleItemName;
    }

    public int getArticleItemRefId() {
        return articleItemRefId;
    }

    public int getArticleItemSectionId() {
        return articleItemSectionId;
    }

    public int getArticleItemWeight() {
        return articleItemWeight;
    }

    public String getArticleItemlang() {
        return articleItemlang;
    }

    public int getArticleItemlocationId() {
        return articleItemlocationId;
    }

    public String getIsVisited() {
        return isVisited;
    }

    public void setArticleItemImage(String articleItemImage) {
        this.articleItemImage = articleItemImage;
    }

    public void setArticleItemIndexData(String articleItemIndexData) {
        this.articleItemIndexData = articleItemIndexData;
    }

    public void setArticleItemLati(String articleItemLati) {
        this.articleItemLati = articleItemLati;
    }

    public void setArticleItemListData(String articleItemListData) {
        this.articleItemListData = articleItemListData;
    }

    public void setArticleItemLocation(String articleItemLocation) {
        this.articleItemLocation = articleItemLocation;
    }

    public void setArticleItemLocationId(int articleItemlocationId) {
        this.articleItemlocationId = articleItemlocationId;
    }

    public void setArticleItemLongi(String articleItemLongi) {
        this.articleItemLongi = articleItemLongi;
    }

    public void setArticleItemName(String articleItemName) {
        this.articleItemName = articleItemName;
    }

    public void setArticleItemRefId(int articleItemRefId) {
        this.articleItemRefId = articleItemRefId;
    }

    public void setArticleItemSectionId(int articleItemSectionId) {
        this.articleItemSectionId = articleItemSectionId;
    }

    public void setArticleItemWeight(int articleItemWeight) {
        this.articleItemWeight = articleItemWeight;
    }

    public void setArticleItemlang(String articleItemlang) {
        this.articleItemlang = articleItemlang;
    }

    public void setArticleItemlocationId(int articleItemlocationId) {
        this.articleItemlocationId = articleItemlocationId;
    }


    public void setIsVisited(String isVisited) {
        this.isVisited = isVisited;
    }
}
