/*
 * Pairs a Google Play token, fixed at construction and read through gettoken, with a command UUID
 * that is set afterwards.
 */
package br.com.ralvalio.connectemm.model;

public class GooglePlayTokenModel {

    private String commandUuid;
    private String token;

    public String getCommandUuid() {
        return commandUuid;
    }

    public void setCommandUuid(String commandUuid) {
        this.commandUuid = commandUuid;
    }

    public String gettoken() {
        return token;
    }

    public GooglePlayTokenModel(String token){
        this.token = token;
    }

}
