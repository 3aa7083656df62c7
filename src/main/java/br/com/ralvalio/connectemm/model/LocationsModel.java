/*
 * Bundles a list of location fixes with the reporting device's identification and, optionally, the
 * UUID of the command that asked for them. The two-argument constructor leaves commandUuid null
 * until setCommandUuid is called.
 */
package br.com.ralvalio.connectemm.model;

import java.util.List;

public class LocationsModel {

    private List<GeolocationModel> geolocations;
    private DeviceIdentification identification;
    private String commandUuid;

    /**
     * Named in the singular, but returns the whole list by reference, so changes made to it alter
     * this model.
     */
    public List<GeolocationModel> getGeolocation() {
        return geolocations;
    }

    public String getCommandUuid() {
        return commandUuid;
    }

    public void setCommandUuid(String commandUuid) {
        this.commandUuid = commandUuid;
    }

    public void setGeolocations(List<GeolocationModel> geolocations) {
        this.geolocations = geolocations;
    }

    public DeviceIdentification getIdentification() {
        return identification;
    }

    public void setIdentification(DeviceIdentification identification) {
        this.identification = identification;
    }

    /**
     * Leaves commandUuid null; use the three-argument form when a command UUID is known.
     */
    public LocationsModel(List<GeolocationModel> geolocations, DeviceIdentification identification) {
        this.geolocations = geolocations;
        this.identification = identification;
    }

    public LocationsModel(List<GeolocationModel> geolocations, DeviceIdentification identification, String commandUuid) {
        this.geolocations = geolocations;
        this.identification = identification;
        this.commandUuid = commandUuid;
    }
}
