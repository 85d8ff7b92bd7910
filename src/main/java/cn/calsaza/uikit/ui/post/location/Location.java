/*
 * A mutable bean for a place: name and address as strings, latitude and longitude as doubles.
 */
package cn.calsaza.uikit.ui.post.location;

/**
 * A place to send: its name, address and position.
 */
public class Location {

    private String locationName;
    private String address;
    /**
     * Nothing here sets defaults, so unset coordinates read as 0.0 and unset strings as null.
     */
    private double latitude;
    private double longitude;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
