/*
 * Only sets its layout and keeps a context reference. It reads no intent data, starts nothing and
 * returns no result.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralvalio.connectemm.R;

public class ProvisioningNotAllowedActivity extends AppCompatActivity {

  private static final String TAG = "#EMM AdminActivity";

  private Context mContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_provisioning_not_allowed);
    mContext = this;
  }
}
