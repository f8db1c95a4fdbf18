/*
 * Value holder for an id and three nullable Integer fields: bitRate, screenWidth and sigStrength.
 * It has no DAO session or relations, so reading or setting fields never loads anything. The boxed
 * types let each field stay null when unset.
 */
package com.galladex.android.apps.mobile.database.daomodel;

public class MMHelperTable {

    private Long id;
    private Integer bitRate;
    private Integer screenWidth;
    private Integer sigStrength;

    public MMHelperTable() {
    }

    public MMHelperTable(Long id) {
        this.id = id;
    }

    public MMHelperTable(Long id, Integer bitRate, Integer screenWidth, Integer sigStrength) {
        this.id = id;
        this.bitRate = bitRate;
        this.screenWidth = screenWidth;
        this.sigStrength = sigStrength;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getBitRate() {
        return bitRate;
    }

    public void setBitRate(Integer bitRate) {
        this.bitRate = bitRate;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Integer getSigStrength() {
        return sigStrength;
    }

    public void setSigStrength(Integer sigStrength) {
        this.sigStrength = sigStrength;
    }

}
