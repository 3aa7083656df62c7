/*
 * Shows the stored messages in a list. onCreate sets up the toolbar and a RecyclerView with a
 * vertical LinearLayoutManager, then setupRecyclerView loads the messages once through
 * ConnectEMMUtil.getListMessage and binds an adapter. The list is not reloaded while the screen
 * stays open.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.MessageModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.view.adapters.ReceivedMessagesAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import java.util.List;

public class ReceivedMessagesActivity extends BaseAppCompatActivity {

  private Context mContext;
  private RecyclerView mRecyclerViewApps;
  private RecyclerView.LayoutManager layoutManager;

  private static final String TAG = "#EMM RcvdMssgsActvt";

  private ImageView imageViewToolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_receive_messages);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    imageViewToolbar = findViewById(R.id.image_view_toolbar);
    customDevice(toolbar, imageViewToolbar);

    // Assigned before the layout manager and setupRecyclerView use it as their context.
    mContext = this;

    mRecyclerViewApps = findViewById(R.id.recycler_view_list_apps);

    // Tells the RecyclerView that adapter content changes do not change its own size, so it can
    // skip relayout of itself.
    mRecyclerViewApps.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(mContext);
    mRecyclerViewApps.setLayoutManager(layoutManager);

    setupRecyclerView();
  }

  private void setupRecyclerView() {
    // The list is read once at creation and passed to the adapter; later messages only appear
    // after the activity is recreated.
    List<MessageModel> listMessages = ConnectEMMUtil.getListMessage(mContext);
    ReceivedMessagesAdapter adapter = new ReceivedMessagesAdapter(mContext, listMessages);
    mRecyclerViewApps.setAdapter(adapter);
  }
}
