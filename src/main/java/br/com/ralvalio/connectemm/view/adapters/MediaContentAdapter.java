/*
 * Lists media content items, each with a button that opens the file through the app's content
 * provider or, when the file is not there, starts its download. downloadStatus maps item IDs to an
 * in-progress flag, and true swaps the button for the "obtaining file" text. The click handler
 * sets the flag and swaps the views itself. updateDownloadStatus lets other code change a flag and
 * rebind every row.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.mediacontent.MediaContentDownloaderManager;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;
import br.com.ralvalio.connectemm.util.StorageUtil;

import java.util.HashMap;
import java.util.List;

public class MediaContentAdapter extends RecyclerView.Adapter<MediaContentLineHolder> {

    private static final String TAG = "#EMM MdaContnAdapter";
    /**
     * Content URI prefix; the file name from getNameFileMediaContentByTypeAndId is appended to it.
     */
    public static final String COMPLETE_PATH_CONNECT_EMM_GENERIC_PROVIDER = "content://br.com.ralvalio.connectemm.GenericProvider/my_media_contents/";

    private final List<MediaContentModel> mMediaContentList;
    /**
     * IDs absent from the map count as not downloading; only updateDownloadStatus and the click
     * handler write to it.
     */
    private HashMap<Long, Boolean> downloadStatus;

    /**
     * notifyDataSetChanged rebinds every visible row, so the new flag shows at once.
     */
    public void updateDownloadStatus(Long id, Boolean b) {
        this.downloadStatus.put(id, b);
        notifyDataSetChanged();
    }

    public MediaContentAdapter(List<MediaContentModel> mediaContentList) {
        mMediaContentList = mediaContentList;
        downloadStatus = new HashMap<>();
    }

    @NonNull
    @Override
    public MediaContentLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaContentLineHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.corporate_repository_media_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaContentLineHolder holder, final int position) {
        MediaContentModel mediaContentModel = mMediaContentList.get(position);
        Context mContext = holder.itemView.getContext();

        holder.tvNameMedia.setText(mediaContentModel.getMediaContentName());

        // INVISIBLE rather than GONE keeps the hidden view's space, so the row does not shift when
        // the two views swap.
        if (downloadStatus.get(mediaContentModel.getId()) == null ? false : downloadStatus.get(mediaContentModel.getId())) {
            holder.buttonOpen.setVisibility(View.INVISIBLE);
            holder.tvObtainingFile.setVisibility(View.VISIBLE);
        } else {
            holder.buttonOpen.setVisibility(View.VISIBLE);
            holder.tvObtainingFile.setVisibility(View.INVISIBLE);

        }

        holder.buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(TAG, "onClick: " + mediaContentModel.getMediaContentName());

                Uri connectEmmMediaContentUri = Uri.parse(COMPLETE_PATH_CONNECT_EMM_GENERIC_PROVIDER + mediaContentModel.getNameFileMediaContentByTypeAndId());

                // An existing file is opened in another app. Otherwise the item is marked in
                // progress and the views are swapped directly, because nothing rebinds this row
                // until updateDownloadStatus or another data change.
                if (StorageUtil.contentUriExists(mContext, connectEmmMediaContentUri)) {
                    StorageUtil.openFileInAnotherApp(mContext, connectEmmMediaContentUri);
                } else {
                    downloadStatus.put(mediaContentModel.getId(), true);
                    holder.buttonOpen.setVisibility(View.INVISIBLE);
                    holder.tvObtainingFile.setVisibility(View.VISIBLE);
                    MediaContentDownloaderManager.INSTANCE.downloadMediaContent(mContext, mediaContentModel, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMediaContentList != null ? mMediaContentList.size() : 0;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<MediaContentModel> getApps() {
        return mMediaContentList;
    }
}
