package br.com.ralvalio.connectemm.model;

/**
 * The device user (name, last name, e-mail) and, for the sign-in server, the API credentials
 * issued at provisioning with the grant type and client that go with them.
 */
public class UserModel {

    private String username;
    private String lastName;
    private String email;
    private String password;
    private String grantType;
    private String client;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
