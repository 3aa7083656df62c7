/*
 * Lists the possible outcomes of an app installation, from getting the link through download to
 * the kinds of install failure. SUCCESS comes last.
 */
package br.com.ralvalio.connectemm.util

enum class InstallationFailEnum {
    FAIL_TO_GET_LINK,
    FAIL_TO_PARSE_LINK,
    FAIL_TO_CONNECT_TO_SERVER,
    FAIL_TO_DOWNLOAD_APK,
    FAIL_TO_INSTALL,
    FAIL_TO_INSTALL_BLOCKED,
    FAIL_TO_INSTALL_ABORTED,
    FAIL_TO_INSTALL_INVALID,
    FAIL_TO_INSTALL_CONFLICT,
    FAIL_TO_INSTALL_STORAGE,
    FAIL_TO_INSTALL_INCOMPATIBLE,
    SUCCESS
}
