/*
 * Holds a device identification together with a push token, set together by the constructor and
 * readable or replaceable through the accessors.
 */
package br.com.ralvalio.connectemm.model;

public class NotWorkProfileAppModel {

    private DeviceIdentification identification;

    private String pushToken;

    public DeviceIdentification getIdentification() {
        return identification;
    }

    public void setIdentification(DeviceIdentification identification) {
        this.identification = identification;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public NotWorkProfileAppModel(DeviceIdentification identification, String pushToken) {
        this.identification = identification;
        this.pushToken = pushToken;
    }
}
