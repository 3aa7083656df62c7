/*
 * Writes the text returned by LogUtil to logs.txt, packs it into a zip in the background and
 * uploads the archive as multipart form data. internalRun writes the text file, records its path
 * in mFilePathList and starts CompressFiles on the thread pool executor. doInBackground then calls
 * zip and sendFile one after the other, so the archive is complete before it is read for upload.
 * The upload runs on the io scheduler and reports on the main thread. A non-success response or an
 * error is stored as a BackendRetry, and an error also sends error feedback.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import br.com.ralvalio.connectemm.data.implementation.SendFileModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.JsonUtil;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.MultipleDataHolder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class CommandSendLogs extends CommandBase {

    /**
     * Absolute paths of the files to pack. internalRun appends the logs.txt path, and zip and
     * doInBackground read the list later from the background thread.
     */
    private ArrayList<String> mFilePathList = new ArrayList<>();
    /**
     * Path of the logs-file directory under the external storage root, built and created in
     * internalRun.
     */
    private String backupDBPath = null;
    /**
     * Chunk size in bytes for both the buffered reader and the copy array in zip: 6 * 1024 = 6144
     * bytes per read.
     */
    private static int BUFFER_SIZE = 6 * 1024;

    private CompressFiles mCompressFiles;
    private Context mContext;
    /**
     * Created for each run with the command UUID, so error feedback from internalRun and from the
     * upload's onError both refer to this command.
     */
    private CommandFeedbackModel commandFeedbackModel;
    private static final String LOGS_TXT = "logs.txt";
    private static final String DIR_LOGS_FILE = "/logs-file";

    @Override
    public void internalRun(Context context) {
        this.mContext = context;
        this.commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        // Read outside the try block, so a failure here is not turned into error feedback.
        StringBuilder text = LogUtil.geStringBuilderLogs();
        Log.i("#EMM CommandBase", "internalRun");
        try {
            // FileWriter is opened without append mode, so each run replaces the previous
            // logs.txt, and append writes the whole text into the now empty file.
            File root = new File(context.getExternalFilesDir(null), LOGS_TXT);
            FileWriter writer = new FileWriter(root);
            writer.append(text.toString());
            writer.flush();
            writer.close();

            backupDBPath = Environment.getExternalStorageDirectory().getPath() + DIR_LOGS_FILE;
            File directory = new File(backupDBPath);
            directory.mkdirs();
            // The path is registered only after the writer is closed, so the zip step reads the
            // complete file.
            mFilePathList.add(root.getAbsolutePath());

            mCompressFiles = new CompressFiles(context);
            // Uses the shared thread pool rather than the serial default executor, so this task
            // does not queue behind other AsyncTasks.
            mCompressFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Any failure while writing the file or creating the directory is reported to
            // Crashlytics and as error feedback, and compression never starts.
            FirebaseCrashlytics.getInstance().recordException(e);
            commandFeedbackModel.error(e.getLocalizedMessage());
            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

    /**
     * Background job that builds the zip and starts the upload. It returns true on every path, so
     * the Boolean result tells nothing about success.
     */
    private class CompressFiles extends AsyncTask<Void, Integer, Boolean> {

        private final Context context;

        public CompressFiles(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(Void... voids) {

            // The archive has a fixed name in the app's external files directory, so each run
            // overwrites the previous zip.
            File zipFile = getOutputZipFile(context, "zipFile.zip");

            if (zipFile != null) {
                Log.i("#EMM CommandBase", "file != null ");
                String zipFilePath = zipFile.getAbsolutePath();
                // With an empty path list nothing is zipped or uploaded.
                if (mFilePathList.size() > 0) {
                    zip(zipFilePath);
                    sendFile(Installation.getInstallationId(mContext), zipFile.getAbsolutePath());
                }
            }
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Builds a two-part multipart request and uploads it for the given installation id. The first
     * part is the zip under the form field "file" with its file name, and the second part is that
     * name again as plain text.
     */
    private void sendFile(String deviceId, String zipFilePath) {
        File file = new File(zipFilePath);
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // add another part within the multipart request
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), file.getName());

        // subscribeOn puts the upload on the io scheduler, while observeOn delivers the callbacks
        // on the main thread.
        new SendFileModelRequestImpl(mContext).uploadFile(deviceId, fileToUpload, filename)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {

                    @Override
                    public void onComplete() {
                        Log.i("#EMM CommandBase", "onComplete ");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        // A response outside 2xx does not go to onError. It is only queued for
                        // retry, with no error feedback.
                        if (!response.isSuccessful()) {
                            addRequestToRetry(fileToUpload, filename);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Transport or conversion failures send error feedback and are also queued
                        // for retry.
                        commandFeedbackModel.error(error.getLocalizedMessage());
                        FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
                        addRequestToRetry(fileToUpload, filename);
                    }
                });
    }

    /**
     * Saves the failed upload for a later attempt. Both parts are serialized to JSON, wrapped in a
     * MultipleDataHolder and serialized again as the retry payload, stored with the constant 11
     * and today's date.
     */
    private void addRequestToRetry(MultipartBody.Part fileToUpload, RequestBody filename) {
        EmmRepository
                .getInstance(mContext)
                .addBackendRetryItem(new BackendRetry(
                        0L,
                        11,
                        LocalDate.now(),
                        JsonUtil.toJson(
                                new MultipleDataHolder(
                                        JsonUtil.toJson(fileToUpload),
                                        JsonUtil.toJson(filename)))
                ));
    }

    /**
     * Resolves name inside the app-specific external files directory. It creates nothing and does
     * not check whether the file exists.
     */
    public static File getOutputZipFile(Context context, String name) {
        return new File(context.getExternalFilesDir(null), name);
    }

    /**
     * Writes every path in mFilePathList into one archive at zipFileName, reusing a single buffer
     * for all entries.
     */
    private void zip(String zipFileName) {
        try {
            Log.d("#EMM CommandBase", "zip : " + zipFileName);

            BufferedInputStream inputStream = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte[] data = new byte[BUFFER_SIZE];

            for (int i = 0; i < mFilePathList.size(); i++) {
                FileInputStream fi = new FileInputStream(mFilePathList.get(i));
                inputStream = new BufferedInputStream(fi, BUFFER_SIZE);
                // Each entry is named by the text after the last slash, so
                // /storage/x/files/logs.txt becomes entry logs.txt.
                ZipEntry entry = new ZipEntry(mFilePathList.get(i).substring(mFilePathList.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                // read returns -1 at end of stream. Only count bytes are written, so a final
                // partial chunk of, say, 100 bytes adds exactly 100 bytes.
                while ((count = inputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                inputStream.close();
            }
            // Closing the zip stream writes the archive's central directory and flushes the
            // buffered stream to the file; without it the zip cannot be read.
            out.close();
        } catch (Exception e) {
            // Errors are only logged and recorded, and the caller gets no signal.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
