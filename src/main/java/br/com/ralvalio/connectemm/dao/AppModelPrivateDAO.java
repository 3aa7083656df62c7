/*
 * Declares the storage operations on AppModelPrivate records: insert and update, deletion and
 * lookups by package name or session id, and a per-package attempt counter. It also declares reads
 * of all rows, either as LiveData that follows later changes or as blocking lists.
 */
package br.com.ralvalio.connectemm.dao;

import androidx.lifecycle.LiveData;

import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;

import java.util.List;

public interface AppModelPrivateDAO {

    void insert(AppModelPrivate appModelPrivate);

    void update(AppModelPrivate appModelPrivate);

    void deleteAppModelPrivateByPackageName(List<String> packageNames);

    void incrementInstallationAttempt(String packageName);

    LiveData<List<AppModelPrivate>> getAllAppModelPrivate();

    List<AppModelPrivate> getAllAppModelPrivateDirect();

    List<AppModelPrivate> getAllAppModelPrivateNotLive();

    List<AppModelPrivate> getAllAppModelPrivateByNotInstalled();

    AppModelPrivate getAppModelPrivateByPackageName(String packageName);

    List<AppModelPrivate> getAppModelPrivateListByPackageNames(List<String> packageNames);

    AppModelPrivate getAppModelPrivateBySessionId(int sessionId);
}
