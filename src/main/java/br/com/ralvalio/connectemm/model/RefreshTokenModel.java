/*
 * Pairs a device identification with a push token; the values are set only through the constructor
 * and no accessors are defined.
 */
package br.com.ralvalio.connectemm.model;

public class RefreshTokenModel {

    private String identification;
    private String pushToken;

    public RefreshTokenModel(String identification, String pushToken) {
        this.identification = identification;
        this.pushToken = pushToken;
    }
}
