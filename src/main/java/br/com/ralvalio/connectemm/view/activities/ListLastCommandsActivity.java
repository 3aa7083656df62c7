/*
 * Lists the commands returned by ConnectEMMUtil.getListCommands in a RecyclerView, and
 * pull-to-refresh reloads them. setupRecycler sets the layout manager, does the first load and
 * adds a divider. Every later refresh goes only through carregarDados, which replaces the adapter
 * and stops the refresh spinner.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.CommandModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.view.adapters.LineCommandAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import java.util.List;

public class ListLastCommandsActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerViewListCommands;
    private Context mContext;
    private LineCommandAdapter mAdapter;
    private SwipeRefreshLayout refreshView;
    List<CommandModel> modelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_commands);
        mContext = this;

        recyclerViewListCommands = (RecyclerView) findViewById(R.id.recycler_view_commands);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        setupRecycler();

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                carregarDados();
            }
        });


    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerViewListCommands.setLayoutManager(layoutManager);

        // The first load runs after the layout manager is set, so the adapter's rows can be laid
        // out as soon as it is attached.
        carregarDados();

        // Added here rather than in carregarDados, so repeated refreshes do not stack extra
        // dividers.
        recyclerViewListCommands.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
    }

    private void carregarDados() {

        modelList = ConnectEMMUtil.getListCommands(ListLastCommandsActivity.this);
        // A new adapter is built on every load instead of updating the old one's data.
        mAdapter = new LineCommandAdapter(modelList, mContext);

        recyclerViewListCommands.setAdapter(mAdapter);

        // Ends the spinner after a pull refresh; on the first load from setupRecycler it is
        // already off.
        refreshView.setRefreshing(false);

    }


}
