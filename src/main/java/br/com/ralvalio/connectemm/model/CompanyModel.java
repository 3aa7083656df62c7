/*
 * Mutable holder for a company's external code, PIN, trading name and UUID, all set through the
 * constructor and changeable through setters with no validation or null checks.
 */
package br.com.ralvalio.connectemm.model;

public class CompanyModel {

    private String externalCode;
    private String pin;
    private String tradingName;
    private String uuid;

    /**
     * All four arguments are strings stored in parameter order, so swapping two of them at a call
     * site still compiles.
     */
    public CompanyModel(String externalCode, String pin, String tradingName, String uuid) {
        this.externalCode = externalCode;
        this.pin = pin;
        this.tradingName = tradingName;
        this.uuid = uuid;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTradingName() {
        return tradingName;
    }

    public void setTradingName(String tradingName) {
        this.tradingName = tradingName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
