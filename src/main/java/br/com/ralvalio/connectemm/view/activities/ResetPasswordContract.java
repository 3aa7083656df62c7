/*
 * The presenter validates a password and answers through callMainScreen or passwordInvalid.
 */
package br.com.ralvalio.connectemm.view.activities;

public interface ResetPasswordContract {

  interface View {

    void callMainScreen();

    void passwordInvalid();
  }
  interface Presenter {
    void validPassword(String passwordUser);
  }
}
