/*
 * Holds a device's self-identification string; the no-argument constructor leaves it null.
 */
package br.com.ralvalio.connectemm.model;

public class DeviceIdentification {

    private String selfIdentification;

    public String getSelfIdentification() {
        return selfIdentification;
    }

    public DeviceIdentification(String selfIdentification) {
        this.selfIdentification = selfIdentification;
    }

    public DeviceIdentification(){

    }
}
