/*
 * Holds one article description as plain mutable state: two int identifiers, a long time value and
 * three strings for language, menu code and body data. Setters store values without checks and
 * getters return them unchanged.
 */
package com.dranevia.divyadesam.model;

public class ArticleDescription {

    private int articleDescRefId;
    private int articleDescVersionCode;
    /**
     * The time is a bare long with no unit or conversion here, so writers and readers must agree
     * on one.
     */
    private long articleDescTime;
    /**
     * String fields start as empty strings, so getters return "" rather than null until a setter
     * stores something else, null included.
     */
    private String articleDescLang = "";
    private String articleDescMenuCode = "";
    private String articleDescData = "";

    public ArticleDescription() {
    }

    public String getArticleDescData() {
        return articleDescData;
    }

    public String getArticleDescLang() {
        return articleDescLang;
    }

    public String getArticleDescMenuCode() {
        return articleDescMenuCode;
    }

    public int getArticleDescRefId() {
        return articleDescRefId;
    }

    public long getArticleDescTime() {
        return articleDescTime;
    }

    public int getArticleDescVersionCode() {
        return articleDescVersionCode;
    }

    public void setArticleDescData(String articleDescData) {
        this.articleDescData = articleDescData;
    }

    public void setArticleDescLang(String articleDescLang) {
        this.articleDescLang = articleDescLang;
    }

    public void setArticleDescMenuCode(String articleDescMenuCode) {
        this.articleDescMenuCode = articleDescMenuCode;
    }

    public void setArticleDescRefId(int articleDescRefId) {
        this.articleDescRefId = articleDescRefId;
    }

    public void setArticleDescTime(long articleDescTime) {
        this.articleDescTime = articleDescTime;
    }

    public void setArticleDescVersionCode(int articleDescVersionCode) {
        this.articleDescVersionCode = articleDescVersionCode;
    }

}
