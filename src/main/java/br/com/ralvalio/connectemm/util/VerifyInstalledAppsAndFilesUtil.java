/*
 * Records installed applications and the files in the app's external media_contents folder through
 * two DAOs. getAllApps asks PackageManager for the installed applications and saves each one's
 * package name, label and first-install time. getAllFiles lists the folder and saves each file's
 * name and last-modified time. The two methods share no state beyond the DAO instances.
 */
package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.ralvalio.connectemm.dao.InfoFileDAO;
import br.com.ralvalio.connectemm.dao.PackageInfoAppDAO;
import br.com.ralvalio.connectemm.model.InfoFileModel;
import br.com.ralvalio.connectemm.model.PackageInfoAppModel;

import java.io.File;
import java.util.Date;
import java.util.List;

public class VerifyInstalledAppsAndFilesUtil {

    /**
     * Each instance creates its own DAOs.
     */
    private final PackageInfoAppDAO daoInfoApp = new PackageInfoAppDAO();
    private final InfoFileDAO daoInfoFile = new InfoFileDAO();

    public void getAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String[] pacote = new String[packages.size()];
        for (ApplicationInfo packageIsInstalled : packages) {

                String packageName = packageIsInstalled.packageName;
            String appName = pm.getApplicationLabel(packageIsInstalled).toString();

            // installedTime stays null if the package lookup fails, and the model is still saved
            // with that null.
            String installedTime = null;
                try {
                    // Date.toString formats the time in the device's default time zone.
                    installedTime = String.valueOf(new Date(pm.getPackageInfo(packageIsInstalled.packageName, 0).firstInstallTime));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            PackageInfoAppModel packageInfoModelApp = new PackageInfoAppModel(packageName, appName, installedTime);
                Log.i("ApptList",packageInfoModelApp.toString());

            daoInfoApp.saveInfoApps(packageInfoModelApp);
            }

        }


    public void getAllFiles(Context context){

        // getExternalFilesDir returns null when shared storage is unavailable. The method then
        // logs and saves nothing.
        File externalDir = context.getExternalFilesDir("/media_contents");
        if (externalDir == null) {
            Log.i("FileList","Diretório VAZIO OU INEXISTENTE!!!!!!!");
            return;
        }
        String path = externalDir.toString();
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        // The isDirectory check runs first, so listFiles is only called on a directory. An empty
        // folder logs the same message as a missing one.
        if(directory.isDirectory() && directory.listFiles().length!=0) {
            //Cria um vetor para a lista de Arquivos contidos dentro do diretório
            File[] files = directory.listFiles();
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
                String fileName = files[i].getName();
                //Pega a última data de modificação de um arquivo.
                String lastModified = String.valueOf(new Date(files[i].lastModified()));
                //Instancia objeto InfoFileModel.
                InfoFileModel infoFileModel = new InfoFileModel(fileName, lastModified);
                Log.i("FileList",infoFileModel.toString());
                daoInfoFile.saveInfoFiles(infoFileModel);
            }

        }else{
            Log.i("FileList","Diretório VAZIO OU INEXISTENTE!!!!!!!");
        }


   }


}
