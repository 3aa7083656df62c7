/*
 * Represents one location fix: coordinates, a collection time string, the providers it came from,
 * and precision in meters. The constructor wraps its single provider in a one-element sources
 * array, so a newly built model has one source until setSources replaces the array.
 */
package br.com.ralvalio.connectemm.model;

public class GeolocationModel {

    private double latitude;
    private double longitude;
    private String collectedAt;
    private LocationProvider[] sources;
    private float precisionMeters;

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

    public String getCollectedAt() {
        return collectedAt;
    }

    public void setCollectedAt(String collectedAt) {
        this.collectedAt = collectedAt;
    }

    public LocationProvider[] getSources() {
        return sources;
    }

    public void setSources(LocationProvider[] sources) {
        this.sources = sources;
    }

    public float getPrecisionMeters() {
        return precisionMeters;
    }

    public void setPrecisionMeters(float precisionMeters) {
        this.precisionMeters = precisionMeters;
    }

    public enum LocationProvider {

        NETWORK("network"),
        GPS("gps"),
        PASSIVE("passive");

        private String desc;

        LocationProvider(String desc) {
            this.desc = desc;
        }

        /**
         * Maps a provider's lowercase name back to the enum by scanning the values in turn; an
         * unknown or null name returns null, so callers must check the result before using it.
         */
        public static LocationProvider getByDesc(String desc) {

            for (LocationProvider loc : LocationProvider.values()) {
                if (loc.desc.equals(desc)) {
                    return loc;
                }
            }

            return null;
        }

    }

    public GeolocationModel(double lat, double lng, String collectedAt, LocationProvider provider, float precisionMeters) {
        latitude = lat;
        longitude = lng;
        this.collectedAt = collectedAt;
        // A null provider still gives a one-element array whose single entry is null.
        sources = new LocationProvider[] {provider};
        this.precisionMeters = precisionMeters;

    }
}
