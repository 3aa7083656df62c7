package br.com.ralvalio.connectemm.view.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The hub of the diagnostic screens: lists them by name, and a tap opens one.
 */
public class DebugActivity extends AppCompatActivity {

    private static final List<Class<?>> SCREENS = Arrays.asList(ListCommandsActivity.class, ListLastCommandsActivity.class,
            ListFeedbackSendActivity.class, ListScheduledJobsAndWorksActivity.class, InstallationLogActivity.class,
            PackageMonitorLogActivity.class, InstallCommandsListActivity.class, CommandOverviewActivity.class,
            TesteDeviceOwnerActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        String[] names = new String[SCREENS.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = SCREENS.get(i).getSimpleName();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new android.content.Intent(this, SCREENS.get(position))));
        setContentView(listView);
    }
}
