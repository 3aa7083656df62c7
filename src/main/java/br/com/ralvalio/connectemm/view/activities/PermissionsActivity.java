/*
 * Shows a fixed, non-interactive list of permission rows, each with a label and an icon. onCreate
 * sets the layout and toolbar and finds layoutRoot. showPermissions then inflates one row per
 * label-to-icon pair and appends it to that container, so it relies on layoutRoot being found
 * first.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class PermissionsActivity extends BaseAppCompatActivity {

  /**
   * Vertical container that receives every inflated permission row; it must be assigned before
   * showPermissions runs.
   */
  private LinearLayout layoutRoot;

  private static final String TAG = "#EMM PermissionsActvity";

  private ImageView imageViewToolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permissions);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    imageViewToolbar = findViewById(R.id.image_view_toolbar);
    customDevice(toolbar, imageViewToolbar);

    layoutRoot = findViewById(R.id.layout_root);

    showPermissions();
  }

  private void showPermissions() {

    // Keys are localized label strings, so rows appear in HashMap iteration order rather than the
    // order of the put calls. Two labels with the same text would collapse into one row.
    Map<String, Integer> map = new HashMap<>();
    map.put(getString(R.string.location), R.drawable.ic_location);
    map.put(getString(R.string.phone), R.mipmap.ic_phone);
    map.put(getString(R.string.contacts), R.mipmap.ic_contacts);

    for (Map.Entry<String, Integer> m : map.entrySet()) {
      LayoutInflater inflater = LayoutInflater.from(this);
      // Inflated with no parent, so the row has no layout params until addView gives it the
      // container's defaults.
      View itemView = inflater.inflate(R.layout.item_permissions, null);

      ImageView imageViewIcon = itemView.findViewById(R.id.image_view_icon);
      TextView textViewPermission = itemView.findViewById(R.id.text_view_permissions);

      imageViewIcon.setImageResource(m.getValue());
      textViewPermission.setText(m.getKey());

      layoutRoot.addView(itemView);
    }
  }
}
