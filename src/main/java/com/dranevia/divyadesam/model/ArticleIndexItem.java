/*
 * Holds one article index entry: a ref id, name, image and code, plus a temple id and temple menu
 * code. Every field is read and written through a plain accessor pair, with no checks.
 */
package com.dranevia.divyadesam.model;

public class ArticleIndexItem {
    private int articleIndexItemRefId;
    /**
     * Name, image and temple menu code start as empty strings rather than null.
     */
    private String articleIndexItemName = "";
    private String articleIndexItemImage = "";
    /**
     * Unlike the other strings here, the code has no initializer, so getArticleIndexItemCode
     * returns null until it is set.
     */
    private String articleIndexItemCode;
    /**
     * Int ids default to 0 when never set, so this class alone cannot tell 0 from an unset id.
     */
    private int articleIndexTempleId;
    private String articleIndexTempleMenuCode = "";

    public ArticleIndexItem() {
    }

    public String getArticleIndexItemCode() {
        return articleIndexItemCode;
    }

    public String getArticleIndexItemImage() {
        return articleIndexItemImage;
    }

    public String getArticleIndexItemName() {
        return articleIndexItemName;
    }

    public int getArticleIndexItemRefId() {
        return articleIndexItemRefId;
    }

    public int getArticleIndexTempleId() {
        return articleIndexTempleId;
    }

    public String getArticleIndexTempleMenuCode() {
        return articleIndexTempleMenuCode;
    }

    public void setArticleIndexItemCode(String articleIndexItemCode) {
        this.articleIndexItemCode = articleIndexItemCode;
    }

    public void setArticleIndexItemImage(String articleIndexItemImage) {
        this.articleIndexItemImage = articleIndexItemImage;
    }

    public void setArticleIndexItemName(String articleIndexItemName) {
        this.articleIndexItemName = articleIndexItemName;
    }

    public void setArticleIndexItemRefId(int articleIndexItemRefId) {
        this.articleIndexItemRefId = articleIndexItemRefId;
    }

    public void setArticleIndexTempleId(int articleIndexTempleId) {
        this.articleIndexTempleId = articleIndexTempleId;
    }

    public void setArticleIndexTempleMenuCode(String articleIndexTempleMenuCode) {
        this.articleIndexTempleMenuCode = articleIndexTempleMenuCode;
    }


}
