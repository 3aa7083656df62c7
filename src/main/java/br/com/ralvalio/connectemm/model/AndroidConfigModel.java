/*
 * Holds the Android client configuration: a PIN, a Google Play flag, and the names of the fields
 * that must be filled in.
 */
package br.com.ralvalio.connectemm.model;

import java.util.ArrayList;

public class AndroidConfigModel {

    public enum RequiredFieldTypes {
        EMAIL,
        FIRST_NAME,
        LAST_NAME
    }

    private boolean result;
    private String pin;
    private boolean googlePlay;
    /**
     * Kept as plain strings rather than RequiredFieldTypes values, so nothing checks that entries
     * match the enum names.
     */
    private ArrayList<String> requiredFieldTypes;

    public ArrayList<String> getRequiredFieldTypes() {
        return requiredFieldTypes;
    }

    public void setRequiredFieldTypes(ArrayList<String> requiredFieldTypes) {
        this.requiredFieldTypes = requiredFieldTypes;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }


    public boolean isGooglePlay() {
        return googlePlay;
    }

    public void setGooglePlay(boolean googlePlay) {
        this.googlePlay = googlePlay;
    }
}
