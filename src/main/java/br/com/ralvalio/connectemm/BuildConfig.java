package br.com.ralvalio.connectemm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.ralvalio.connectemm.hom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "homolog";
  public static final int VERSION_CODE = 251;
  public static final String VERSION_NAME = "1.3.251";
  public static final String MOBILE_CONFIG_PROVIDER_URL = "https://mobile-config-provider.example/api/v1/";
  public static final Boolean CRASHLYTICS_ACTIVE = true;
  public static final String SERVER_URL = "https://emm-hom.example/emm/api/v1/app/";
  public static final String SERVER_URL_AUTH = "https://auth-hom.example/auth/realms/app-emm/";
  public static final Boolean FORCE_DEDICAD = false;
  public static final String WORK_PROFILE_SUFFIX = " Hom";
  public static final Boolean WITHOUT_GOOGLE_PROVISION = BuildConfig.FORCE_DEDICAD;
}
