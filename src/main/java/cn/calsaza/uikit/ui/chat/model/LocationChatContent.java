/*
 * Holds a location message: latitude and longitude as strings, the place name and address, a map
 * image, and the avatar for its side. All fields are fixed at construction. The avatar comes first
 * in the constructor, unlike most other contents where it comes last, so take care with argument
 * order. ParseChatMsgHelper passes empty strings for everything but the avatar when the location
 * payload is missing.
 */
package cn.calsaza.uikit.ui.chat.model;

public class LocationChatContent implements ChatContent {

    private final String avatar;
    private final String latitude;
    private final String longitude;
    private final String locationName;
    private final String locationAddress;
    private final String mapImage;

    public LocationChatContent(String avatar, String latitude, String longitude, String locationName, String locationAddress, String mapImage) {
        this.avatar = avatar;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
        this.locationAddress = locationAddress;
        this.mapImage = mapImage;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getMapImage() {
        return mapImage;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.LOCATION;
    }
}
