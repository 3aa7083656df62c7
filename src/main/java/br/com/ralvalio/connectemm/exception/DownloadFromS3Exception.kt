/*
 * Unchecked exception whose message joins an AppModelPrivate's packageName and appTitle with the
 * cause's localized message, keeping the cause for chaining.
 */
package br.com.ralvalio.connectemm.exception

import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate

class DownloadFromS3Exception(appModelPrivate: AppModelPrivate, cause: Throwable) : RuntimeException(
    "packageName: ${appModelPrivate.packageName} with name ${appModelPrivate.appTitle} " +
        "failed to install because: ${cause.localizedMessage}",
    cause
)
