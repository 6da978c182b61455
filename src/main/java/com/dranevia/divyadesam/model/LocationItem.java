/*
 * Holds one location as a numeric code with a name and an icon string, exposed through plain
 * getters and setters.
 */
package com.dranevia.divyadesam.model;

public class LocationItem {

    /**
     * The code defaults to 0 and both strings to empty when never set.
     */
    private int locationCode;
    private String locationName = "";
    private String locationIcon = "";

    public LocationItem() {
    }

    public int getLocationCode() {
        return locationCode;
    }

    public String getLocationIcon() {
        return locationIcon;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationCode(int locationCode) {
        this.locationCode = locationCode;
    }

    public void setLocationIcon(String locationIcon) {
        this.locationIcon = locationIcon;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }


}
