/*
 * A shared place carried as the content of a private "location" message: coordinates as text, a
 * name, an address and a map image. Gson reads and writes these fields by name, so renaming one
 * changes the JSON both sides exchange. Values are stored as given, without parsing or checks.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class LocationContent {

    private String latitude;
    private String longitude;
    private String locationName;
    private String locationAddress;
    private String mapImage;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }
}
