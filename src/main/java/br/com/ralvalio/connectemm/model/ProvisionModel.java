/*
 * Mutable carrier for the values used to provision a device: company identifiers, trading name,
 * PIN, login and user names, passwords, device identifiers, a push token and two boolean flags.
 * Everything is set through setters after the no-argument constructor, so unset strings stay null
 * and the flags start false. Only toString is more than a getter or setter.
 */
package br.com.ralvalio.connectemm.model;

public class ProvisionModel {
    private String companyUuid;

    private String idByCompany;

    private String tradingName;

    private String pin;

    private String login;

    private String firstName;

    private String lastName;

    private String email;

    private String password;

    /**
     * Kept separate from the user's password field; the two have separate accessors.
     */
    private String administratorPassword;

    /**
     * Defaults to false until setZeroTouch is called.
     */
    private boolean zeroTouch;

    /**
     * Identificação do dispositivo
     */
    private String identification;
    private String enrollmentSpecificId;
    private String passwordToken;

    /**
     * IMEI 1
     **/
    private String imei;

    private String provisionType;

    /**
     * Defaults to false, so no group sync is requested unless this is set.
     */
    private boolean toSyncGroupAfterProvision;


    private String pushToken;

    public boolean isZeroTouch() {
        return zeroTouch;
    }

    public void setZeroTouch(boolean zeroTouch) {
        this.zeroTouch = zeroTouch;
    }

    /**
     * Leaves every field at its default: strings null, booleans false.
     */
    public ProvisionModel() {
    }

    public String getAdministratorPassword() {
        return administratorPassword;
    }

    public void setAdministratorPassword(String administratorPassword) {
        this.administratorPassword = administratorPassword;
    }

    public String getIdByCompany() {
        return idByCompany;
    }

    public void setIdByCompany(String idByCompany) {
        this.idByCompany = idByCompany;
    }

    public String getCompanyUuid() {
        return companyUuid;
    }

    public void setCompanyUuid(String companyUuid) {
        this.companyUuid = companyUuid;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setProvisionType(String provisionType) {
        this.provisionType = provisionType;
    }

    public String getProvisionType() {
        return this.provisionType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getEnrollmentSpecificId() {
        return enrollmentSpecificId;
    }

    public void setEnrollmentSpecificId(String enrollmentSpecificId) {
        this.enrollmentSpecificId = enrollmentSpecificId;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getTradingName() {
        return tradingName;
    }

    public void setTradingName(String tradingName) {
        this.tradingName = tradingName;
    }

    public boolean isToSyncGroupAfterProvision() {
        return toSyncGroupAfterProvision;
    }

    public void setToSyncGroupAfterProvision(boolean toSyncGroupAfterProvision) {
        this.toSyncGroupAfterProvision = toSyncGroupAfterProvision;
    }

    /**
     * Prints only three fields, and for each one shows just whether it is set, as "null" or
     * "****". The real password, token and IMEI never reach the output, and the other fields,
     * including the administrator password, are left out.
     */
    @Override
    public String toString() {
        return " Password " + (this.password == null ? "null" : "****") + " token " + (this.passwordToken == null ? "null" : "****") + " imei " + (this.imei == null ? "null" : "****");
    }
}
