/*
 * Lists which user fields can be edited and opens UserInfoActivity in edit mode for the one
 * tapped. onCreate loads the stored UserModel and additional fields from SharedPreferencesUtil.
 * setLayout turns them into labels for a UserEditAdapter, which reports taps back through onClick
 * with the tapped label.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.AdditionalFieldModelDTO;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.adapters.UserEditAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * {@link BaseAppCompatActivity} responsible for editing user information.
 */
public class UserEditActivity extends BaseAppCompatActivity implements UserEditAdapter.OnClickListener{

    private Context mContext;
    private RecyclerView recyclerView;
    private UserModel mUserModel;
    private List<AdditionalFieldModelDTO> additionalData;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ImageView imageViewToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imageViewToolbar = (ImageView) findViewById(R.id.image_view_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rvUpdateFields);

        customDevice(toolbar, imageViewToolbar);

        mContext = this;
        mUserModel = SharedPreferencesUtil.getUserModel(this);
        // Both values are read once here; setLayout below depends on them being loaded before it
        // runs.
        additionalData = SharedPreferencesUtil.getAdditionalFields(mContext);

        setLayout();
    }

    private void setLayout(){
        List<String> myDataset = new ArrayList<>();

        // A standard field is offered only if it holds a value other than the unsolicited text,
        // compared trimmed and ignoring case; e.g. a username of " Unsolicited" is dropped when
        // the resource reads "unsolicited".
        if (!mUserModel.getUsername().isEmpty() &&
                !mUserModel.getUsername().trim().equalsIgnoreCase(mContext.getString(R.string.unsolicited).trim())) {
            myDataset.add("Nome");
        }

        if (!mUserModel.getLastName().isEmpty() &&
                !mUserModel.getLastName().trim().equalsIgnoreCase(mContext.getString(R.string.unsolicited).trim())) {
            myDataset.add("Sobrenome");
        }

        if (!mUserModel.getEmail().isEmpty() &&
                !mUserModel.getEmail().trim().equalsIgnoreCase(mContext.getString(R.string.unsolicited).trim())) {
            myDataset.add("E-mail");
        }

        // Labels keep their configured order; rows are found by label, so duplicates collapse. For
        // example, "Cargo", "Cargo", "Setor" gives two rows after the fixed ones.
        myDataset.addAll(additionalData.stream().map(AdditionalFieldModelDTO::getLabel).distinct().collect(Collectors.toList()));

        // Each activity creation builds a fresh adapter from the label list, and the linear layout
        // manager stacks the rows vertically.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new UserEditAdapter(myDataset, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view, String currentField) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The field extra carries the tapped label as shown, such as "E-mail" or an additional
        // field's label, together with the EDIT action name.
        intent.putExtra("action", UserInfoActivity.UserInfoActivityTypes.EDIT.name());
        intent.putExtra("field", currentField);
        startActivity(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
