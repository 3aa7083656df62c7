/*
 * Lists the stored media contents from EmmRepository in a RecyclerView and keeps the
 * media_contents folder in app-specific external storage in step with that list. Each emission of
 * getAllMediaContents refills the list the adapter holds and deletes any file in the folder whose
 * name matches no entry. A null or empty emission closes the screen. While the activity is
 * started, a non-exported receiver handles availability broadcasts: it looks up the matching model
 * once, clears its download flag in the adapter, and either opens the file through a content URI
 * or shows a failure toast.
 */
package br.com.ralvalio.connectemm.view.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.util.StorageUtil
import br.com.ralvalio.connectemm.view.adapters.MediaContentAdapter
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity
import java.io.File

class CorporateRepositoryActivity : BaseAppCompatActivity() {

    companion object {
        private const val TAG = "#EMM CprtRepoActvty"
        /**
         * Action and extra keys that senders must use for the broadcast handled by
         * brMediaAvailable.
         */
        const val RECEIVER_INTENT_AVAILABILITY = "RECEIVER_INTENT_AVAILABILITY"
        const val PARAMETER_MEDIA_CONTENT_KEY = "PARAMETER_MEDIA_CONTENT_ID"
        const val PARAMETER_IS_AVAILABLE = "PARAMETER_IS_AVAILABLE"
        const val PARAMETER_FILE_NAME = "PARAMETER_FILE_NAME"
        const val PARAMETER_IS_TO_OPEN = "PARAMETER_IS_TO_OPEN"
    }

    private lateinit var mContext: BaseAppCompatActivity
    private lateinit var emmRepository: EmmRepository
    private lateinit var mRecyclerView: RecyclerView

    /**
     * The same list instance is handed to MediaContentAdapter, so the observer changes it in place
     * and then notifies the adapter.
     */
    private val list: MutableList<MediaContentModel> = ArrayList()
    private lateinit var mAdapter: MediaContentAdapter

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * activity is started.
     */
    private val brMediaAvailable = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (RECEIVER_INTENT_AVAILABILITY == intent.action) {

                val isAvailable = intent.getBooleanExtra(PARAMETER_IS_AVAILABLE, false)
                val isToOpen = intent.getBooleanExtra(PARAMETER_IS_TO_OPEN, false)

               val mediaContentKey = intent.getStringExtra(PARAMETER_MEDIA_CONTENT_KEY) 

                val liveModel = emmRepository.getLiveMediaContentModelByKey(mediaContentKey)
                liveModel.observe(mContext, object : Observer<MediaContentModel?> {
                    override fun onChanged(model: MediaContentModel?) {
                        // Removes itself on the first value, so each broadcast acts on one
                        // snapshot of the model. Without this, later database changes would reopen
                        // the file or repeat the toasts.
                        liveModel.removeObserver(this)
                        if (model != null) {
                            // The item stops showing as downloading whether or not the file became
                            // available.
                            mAdapter.updateDownloadStatus(model.id, false)

                            if (isAvailable) {
                                // The URI path is my_media_contents plus the model's file name.
                                // The file is opened only when the broadcast asked for it and the
                                // URI resolves; otherwise success shows nothing.
                                val uri = Uri.parse("content://br.com.ralvalio.connectemm.GenericProvider/my_media_contents/${model.nameFileMediaContentByTypeAndId}")

                                if (isToOpen) {
                                    if (StorageUtil.contentUriExists(mContext, uri)) {
                                        StorageUtil.openFileInAnotherApp(mContext, uri)
                                    }
                                }
                                
                            } else {
                                Toast.makeText(mContext, getString(R.string.get_file_failed), Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // A null model, meaning no entry for the key, gets the same failure
                            // toast as an unavailable file.
                            Toast.makeText(mContext, getString(R.string.get_file_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_corporate_repository)

        mContext = this
        emmRepository = EmmRepository.getInstance(mContext)
        mRecyclerView = findViewById(R.id.rvFiles)

        // mAdapter is created later, in setupRecycler, and this still works. LiveData delivers
        // values only once the lifecycle is at least started, which happens after onCreate
        // returns.
        emmRepository.getAllMediaContents().observe(this) { items ->

            if (items.isNullOrEmpty()) {
                finish()
                return@observe

            } else {
                list.clear()
                list.addAll(items)
                mAdapter.notifyDataSetChanged()

                // Example: with entries a.pdf and b.mp4 and files a.pdf and c.jpg on disk, only
                // c.jpg is deleted.
                val namesList = items.map { item -> item.nameFileMediaContentByTypeAndId }
                checkAndClearRepeatedFiles(namesList)
            }
        }

        setupRecycler()
    }

    private fun checkAndClearRepeatedFiles(nameFileMediaContentModels: List<String>) {
        // listFiles() returns null if the folder is missing or can't be listed, and the let then
        // skips cleanup.
        val listOfFiles = File("${getExternalFilesDir("")}/media_contents").listFiles()?.toMutableList()
        listOfFiles?.let {
            val filesNamesList = getListOfNames(it)
            // removeAll drops every name found in the database list, leaving only files that have
            // no entry.
            filesNamesList.removeAll(nameFileMediaContentModels)
            if (filesNamesList.isNotEmpty()) {
                deleteFiles(filesNamesList)
            }
        }
    }

    private fun getListOfNames(listOfFiles: MutableList<File>): MutableList<String> {
        return listOfFiles.map { file -> file.name }.toMutableList()
    }

    /**
     * Each name is resolved against the same folder that was listed. A file that fails to delete
     * shows up again, and is retried, on the next emission.
     */
    private fun deleteFiles(filesList: List<String>) {
        filesList.forEach { fileName ->
            File("${getExternalFilesDir("")}/media_contents/$fileName").delete()
        }
    }

    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter().apply {
            addAction(RECEIVER_INTENT_AVAILABILITY)
        }
        // RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver.
        registerReceiver(brMediaAvailable, intentFilter, RECEIVER_NOT_EXPORTED)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(brMediaAvailable)
    }

    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager

        mAdapter = MediaContentAdapter(list)
        mRecyclerView.adapter = mAdapter

        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        mRecyclerView.addItemDecoration(dividerItemDecoration)
    }
}
