/*
 * Keeps saved package info models in one static in-memory list shared by all instances; reads
 * return a copy, so changing it leaves the stored list as is.
 */
package br.com.ralvalio.connectemm.dao;

import br.com.ralvalio.connectemm.model.PackageInfoAppModel;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoAppDAO {

    private final static List<PackageInfoAppModel> packageInfoApps = new ArrayList<>();

    public void saveInfoApps(PackageInfoAppModel packageInfoApp) {
        packageInfoApps.add(packageInfoApp);
    }

    public List<PackageInfoAppModel> getAllPackageInfoApps() {
        return new ArrayList<>(packageInfoApps);
    }
}
