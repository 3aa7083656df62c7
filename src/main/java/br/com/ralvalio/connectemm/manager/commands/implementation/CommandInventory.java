/*
 * Collects a device inventory and sends it through ConnectEMMUtil.sendInventory. internalRun
 * stores the context and storage manager, reads an optional package filter from the command data,
 * then registers a receiver for battery-change broadcasts. That receiver's first delivery supplies
 * battery level and charging state, builds the model and unregisters itself. Storage figures come
 * from StorageStatsManager and File on Android O and later, falling back to StatFs when no volume
 * could be read. The app list keeps packages that pass name filters and have no installer or the
 * package installer. The context, manager and filter set must be written before registration
 * because the receiver reads them.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;
import br.com.ralvalio.connectemm.model.InventoryModel;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.util.CommandUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.ConnectivityUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CommandInventory extends CommandBase {

    private static final String TAG = "#EMM Inventory";
    /**
     * Inventário representando a ausência de qualquer memória externa.
     */
    private static final int STORAGE_EMPTY = 0;

    /**
     * Inventário representando a presença apenas da memória interna.
     */
    private static final int STORAGE_ONLY_INTERNAL_MEMORY = 1;
    /**
     * Value of the data-roaming setting that counts as roaming on; any other value is off.
     */
    private static final int VALUE_TRUE = 1;
    /**
     * Index into the getExternalFilesDirs result taken as the secondary (SD card) volume; index 0
     * is the primary volume.
     */
    public static final int SLOT_SD_CARD = 1;
    /**
     * Array length needed before index SLOT_SD_CARD exists.
     */
    public static final int MINIMUM_WITH_SD_CARD = 2;
    /**
     * Command data key whose value CommandUtil turns into the set of package names left out of the
     * app list.
     */
    private final String KEY_PACKAGES_TO_FILTER = "packagesToFilter";
    private Context mContext;
    private StorageManager mStorageManager;
    private TelephonyManager mManager;
    /**
     * Written by internalRun before the receiver is registered and read when it fires; it is the
     * empty set, not null, when the data lacks the key.
     */
    private Set<String> packagesToFilter;

    /**
     * One-shot receiver: turns the battery broadcast into a full inventory, sends it, then removes
     * itself.
     */
    private  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the broadcast has no level extra, and that -1 is sent unchanged as the
            // battery percentage.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so both FULL and CHARGING give true.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            InventoryModel model = getInventoryModelWith(packagesToFilter, level, isCharging);
            ConnectEMMUtil.sendInventory(mContext, model);
            // Unregistering after the first delivery makes each run send one inventory instead of
            // one per battery change.
            unRegister();
        }
    };

    @Override
    public void runAfterFeedback(Context context) {

    }

    @Override
    public void internalRun(Context mContext) {
        Log.i(TAG, "internalRun: ");
        // Context and storage manager must be set before getInventory registers the receiver,
        // since getPreciseDiskInformation uses mStorageManager when it fires.
        this.mContext = mContext;
        this.mManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        this.mStorageManager = (StorageManager) this.mContext.getSystemService(Context.STORAGE_SERVICE);

        Map<String, String> data = getData();

        // Null data and a missing key both leave the filter empty.
        if (data != null && data.containsKey(KEY_PACKAGES_TO_FILTER)) {
            String s = data.get(KEY_PACKAGES_TO_FILTER);
            packagesToFilter = CommandUtil.convertPackagesStringToSet(TAG, s);
        } else {
            packagesToFilter = Collections.emptySet();
        }

        getInventory();
    }

    private void getInventory() {
        Log.i(TAG, "getInventory: ");
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering hands the current battery state to the
        // receiver without waiting for the next change.
        mContext.registerReceiver(mBroadcastReceiver, ifilter);
    }

    /**
     * Takes the fourth and fifth slash-separated fingerprint fields and drops ':user'; e.g.
     * 'a/b/c:11/ID1/42:user/keys' splits into six parts and gives 'ID1 - 42'. Any other part count
     * returns the whole fingerprint.
     */
    private String getOsText() {
        String shortText = android.os.Build.FINGERPRINT;
        try {
            String[] splitText = shortText.split("/");
            if (splitText.length != 6) {
                return shortText;
            }
            String formatedVersion = "%s - %s";
            return String.format(formatedVersion, splitText[3], splitText[4].replace(":user", ""));
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return shortText;
    }

    /**
     * Does nothing before internalRun has set the context. unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered; that is caught and recorded
     * instead of escaping the broadcast callback.
     */
    private void unRegister() {
        if (mContext == null) {
            return;
        }

        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (SecurityException | IllegalArgumentException sec) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(sec);
            }
        }
    }

    /**
     * Below O, and on O+ when no precise volume could be read, StatFs figures are used. Exactly
     * one precise volume that is primary means internal storage only, and the SD card fields stay
     * null.
     */
    private InventoryModel getInventoryModelWith(Set<String> packagesToFilter, int level, boolean isCharging) {
        UserModel userRegistration = SharedPreferencesUtil.getUserModel(mContext);

        // Disk figures default to 0 while SD card figures default to null, which the model
        // receives as no card.
        Long diskSpaceTotalInBytes = 0L;
        Long diskSpaceAvailableInBytes = 0L;
        Long sdCardSpaceTotalInBytes = null;
        Long sdCardSpaceAvailableInBytes = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            diskSpaceTotalInBytes = getDiskSpaceTotalInBytes();
            diskSpaceAvailableInBytes = getDiskSpaceAvailableInBytes();
            sdCardSpaceTotalInBytes = getSdCardSpaceTotalInBytes(mContext);
            sdCardSpaceAvailableInBytes = getSdCardSpaceAvailableInBytes(mContext);
        } else {
            List<PreciseDiskInformation> preciseDiskInformationList = getPreciseDiskInformation(mContext);

            int lengthPreciseDisk = preciseDiskInformationList.size();

            if (lengthPreciseDisk == 0) {
                Log.i(TAG, "getInventoryModelWith: Device com android superior ao android O (8.0), mas não conseguimos obter as informações precisas.");
                diskSpaceTotalInBytes = getDiskSpaceTotalInBytes();
                diskSpaceAvailableInBytes = getDiskSpaceAvailableInBytes();
                sdCardSpaceTotalInBytes = getSdCardSpaceTotalInBytes(mContext);
                sdCardSpaceAvailableInBytes = getSdCardSpaceAvailableInBytes(mContext);
            } else if (lengthPreciseDisk == STORAGE_ONLY_INTERNAL_MEMORY && preciseDiskInformationList.get(0).isPrimary) {
                PreciseDiskInformation internal = preciseDiskInformationList.get(0);
                diskSpaceTotalInBytes = internal.totalSpace;
                diskSpaceAvailableInBytes = internal.freeSpace;
            } else {
                // Here SD fields start at 0 and disk fields at the StatFs figures. Then the
                // primary volume overwrites the disk fields and every other volume the SD fields,
                // so the last secondary volume wins. Primary plus one card gives disk from the
                // primary and SD from the card; a lone card leaves disk at the StatFs values.
                sdCardSpaceTotalInBytes = 0L;
                sdCardSpaceAvailableInBytes = 0L;
                diskSpaceTotalInBytes = getDiskSpaceTotalInBytes();
                diskSpaceAvailableInBytes = getDiskSpaceAvailableInBytes();
                for (PreciseDiskInformation preciseDiskInformation: preciseDiskInformationList) {
                    if (preciseDiskInformation.isPrimary) {
                        diskSpaceTotalInBytes = preciseDiskInformation.totalSpace;
                        diskSpaceAvailableInBytes = preciseDiskInformation.freeSpace;
                    } else {
                        sdCardSpaceTotalInBytes = preciseDiskInformation.totalSpace;
                        sdCardSpaceAvailableInBytes = preciseDiskInformation.freeSpace;
                    }
                }
            }
        }

        // userRegistration is dereferenced for email and names, so getUserModel must return a
        // model here.
        InventoryModel inventoryModel = new InventoryModel
                .Builder()
                .adminPermission(ConnectEMMUtil.isManaged(mContext))
                .batteryChargePercentage(level)
                .batteryCharging(isCharging)
                .clientVersion(BuildConfig.VERSION_NAME)
                .commandUuid(getCommandUuid())
                .connectType(ConnectivityUtil.getNetworkType(mContext))
                .currentCarrierNetwork(ConnectEMMUtil.getCurrentCarrierNetwork(mContext))
                .diskSpaceAvailableInBytes(diskSpaceAvailableInBytes)
                .diskSpaceTotalInBytes(diskSpaceTotalInBytes)
                .emailAddress(userRegistration.getEmail())
                .firstName(userRegistration.getUsername())
                .iccid(ConnectEMMUtil.getICCID(mContext))
                .identification(getDeviceIdentification())
                .imei(ConnectEMMUtil.getImei(mContext))
                .lastName(userRegistration.getLastName())
                .locatorServiceEnable(getLocatorStatus())
                .manufacturer(Build.MANUFACTURER)
                .model(Build.BRAND + " " + Build.PRODUCT)
                .osVersion(Build.VERSION.RELEASE)
                .buildVersion(getOsText())
                .platformVersion(String.valueOf(Build.VERSION.SDK_INT))
                .prettyModel(Build.MODEL)
                .roaming(getRoaming())
                .sdCardSpaceAvailableInBytes(sdCardSpaceAvailableInBytes)
                .sdCardSpaceTotalInBytes(sdCardSpaceTotalInBytes)
                .serialNumber(getSerialNumber(mContext))
                .subscriberCarrierNetwork(SharedPreferencesUtil.getSubscribeCurrentCarrierNetwork(mContext))
                .unmanagedApps(getUnmanagedApps(mContext, packagesToFilter))
                .phoneNumber(ConnectEMMUtil.getPhoneNumber(mContext))
                .enrollmentSpecificId(ConnectEMMUtil.getEnrollmentSpecificId(mContext))
                .androidId(ConnectEMMUtil.getAndroidId(mContext))
                .build();

        return inventoryModel;
    }

    /**
     * Below Android N returns an empty list without querying packages. Otherwise lists installed
     * packages, including uninstalled ones whose data was kept. It drops names matching the
     * patterns below or found in packagesToFilter. It keeps a package only when its installer is
     * null or the package installer.
     */
    private List<InstalledApplicationDTO> getUnmanagedApps(Context mContext, Set<String> packagesToFilter) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new ArrayList<>();
        }

        List<InstalledApplicationDTO> unManagedApplications = new ArrayList<>();

        PackageManager pm = mContext.getPackageManager();

        // Inclui pacotes desinstalados com dados mantidos e componentes desabilitados.
        List<PackageInfo> packagesFound = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS);

        // These are substring matches, so any name containing one of these pieces is dropped; only
        // 'android' must match exactly.
        packagesFound.removeIf(packageInfo -> packageInfo.packageName.equals("android")
                || packageInfo.packageName.contains("ralvalio")
                || packageInfo.packageName.contains("com.google")
                || packageInfo.packageName.contains("com.android")
                || packageInfo.packageName.contains("webview"));

        for (PackageInfo info: packagesFound) {
            String packageName = info.packageName;

            if (packagesToFilter.contains(packageName)) {
                continue;
            }

            try {
                String installerPackageName = pm.getInstallerPackageName(packageName);

                // Packages with no recorded installer are kept; any installer other than the
                // package installer skips the package.
                if (installerPackageName != null && !installerPackageName.equals("com.google.android.packageinstaller")) {
                    continue;
                }

                ApplicationInfo applicationInfo = info.applicationInfo;

                // Built from version code, label, version name and the APK size ConnectEMMUtil
                // derives from the public source path.
                InstalledApplicationDTO installedApplicationDTO = new InstalledApplicationDTO(packageName, info.versionCode, pm.getApplicationLabel(applicationInfo).toString(), info.versionName, ConnectEMMUtil.getApkSize(applicationInfo.publicSourceDir));

                unManagedApplications.add(installedApplicationDTO);
            } catch (Exception e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                Log.i("teste", "CommandInventory - catch -> " + e );
            }
        }

        return unManagedApplications;
    }

    private List<String> getPackagesPrivateWithoutLambda(List<AppModelPrivate> listPrivate) {
        List<String> newList = new ArrayList<>();
        for (AppModelPrivate appModelPrivate : listPrivate) {
            newList.add(appModelPrivate.getPackageName());
        }
        return newList;
    }

    private List<String> getPackagesPrivateWithLambda(List<AppModelPrivate> privateList) {
        return privateList.stream().map(AppModelPrivate::getPackageName).collect(Collectors.toList());
    }

    /**
     * Up to Android 7.1 returns Build.SERIAL directly. Later versions call Build.getSerial only
     * with READ_PHONE_STATE granted and outside an Android 12+ work profile; otherwise the
     * no_serial string resource is returned.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getSerialNumber(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return Build.SERIAL;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && !isAndroid12WorkProfile(context)) {
            return Build.getSerial();
        }
        return context.getString(R.string.no_serial);
    }

    /**
     * True only on Android 12 (S) or later when ConnectEMMUtil reports this instance as a work
     * profile owner.
     */
    private boolean isAndroid12WorkProfile(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ConnectEMMUtil.isInstanceOwnerWorkProfile(context);
    }

    /**
     * Wraps the instance id stored in shared preferences.
     */
    private DeviceIdentification getDeviceIdentification() {
        return new DeviceIdentification(SharedPreferencesUtil.getInstanceId(mContext));
    }

    /**
     * Size of the partition holding the data directory as block count times block size; StatFs
     * exceptions are not caught here.
     */
    private Long getDiskSpaceTotalInBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        statFs.restat(Environment.getDataDirectory().getPath());
        return (long) statFs.getBlockCountLong() * (long) statFs.getBlockSizeLong();
    }

    /**
     * Blocks available to apps times block size; a StatFs IllegalArgumentException is recorded and
     * 0 is returned.
     */
    private Long getDiskSpaceAvailableInBytes() {
        long diskSpaceBytes = 0L;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            statFs.restat(Environment.getDataDirectory().getPath());
            diskSpaceBytes = (long) statFs.getBlockSizeLong() * (long) statFs.getAvailableBlocksLong();
        } catch (IllegalArgumentException ia) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ia);
            }
        }
        return diskSpaceBytes;
    }

    /**
     * Returns null, not 0, when no removable card sits at SLOT_SD_CARD or StatFs rejects the path,
     * so the model reports no card.
     */
    private Long getSdCardSpaceAvailableInBytes(Context context) {
        if (!hasRealRemovableSdCard(context)) {
            return null;
        }
        File[] externalFilesDirs = context.getExternalFilesDirs("");
        // The directories are fetched again here, so the length is checked again before indexing.
        if (externalFilesDirs.length <= SLOT_SD_CARD) {
            return null;
        }
        try {
            StatFs statFs = new StatFs(externalFilesDirs[SLOT_SD_CARD].getPath());
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (IllegalArgumentException ia) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ia);
            }
            return null;
        }
    }

    /**
     * Same volume selection as the available-space helper, but multiplies block size by the total
     * block count.
     */
    private Long getSdCardSpaceTotalInBytes(Context context) {
        if (!hasRealRemovableSdCard(context)) {
            return null;
        }
        File[] externalFilesDirs = context.getExternalFilesDirs("");

        if (externalFilesDirs.length <= SLOT_SD_CARD) {
            return null;
        }
        try {
            StatFs statFs = new StatFs(externalFilesDirs[SLOT_SD_CARD].getPath());
            return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } catch (IllegalArgumentException ia) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(ia);
            }
            return null;
        }
    }

    /**
     * Adds one entry per app-specific external directory whose volume resolves. The primary volume
     * reads internal storage through StorageStatsManager and any other volume reads File totals.
     * Null directories, unresolved volumes and primary-volume IOExceptions are skipped. The list
     * may therefore be empty, and the caller then falls back to StatFs.
     */
    private List<PreciseDiskInformation> getPreciseDiskInformation(Context context) {
        Long totalSpace = 0L;
        Long freeSpace = 0L;
        List<PreciseDiskInformation> preciseDiskInformationList = new ArrayList<>();

        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);

        for (File file : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for a volume that is not currently available.
            if (file == null) {
                continue;
            }

            StorageVolume storageVolume = mStorageManager.getStorageVolume(file);

            if (storageVolume == null) {
                Log.i(TAG, "GetPreciseDiskInformation: Could not determinate StorageVolume for " + file.getPath());
                continue;
            }

            // Reset for each volume so one volume's figures never carry into the next.
            totalSpace = 0L;
            freeSpace = 0L;

            if (!storageVolume.isPrimary()) {
                // The larger of the two File figures is kept as the total, so freeSpace never
                // exceeds totalSpace.
                if (file.getFreeSpace() > file.getTotalSpace()) {
                    totalSpace = file.getFreeSpace();
                    freeSpace = file.getTotalSpace();
                } else {
                    totalSpace = file.getTotalSpace();
                    freeSpace = file.getFreeSpace();
                }
            } else {
                // UUID_DEFAULT addresses internal storage, so the primary entry reports that
                // storage through StorageStatsManager.
                UUID uuid = StorageManager.UUID_DEFAULT;

                try {
                    totalSpace = storageStatsManager.getTotalBytes(uuid);
                    // For example 128,034,567,890 bytes becomes 128,000,000,000; free space is not
                    // rounded.
                    totalSpace = totalSpace / 1000000000L * 1000000000L; // Arredonda para baixo em múltiplos de 1 GB.
                    freeSpace = storageStatsManager.getFreeBytes(uuid);
                } catch (IOException e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    Log.i(TAG, "getPreciseDiskInformation: IOException " + e.getLocalizedMessage());
                    // On IOException the whole primary entry is dropped, not added with zeros.
                    continue;
                }
            }

            preciseDiskInformationList.add(new PreciseDiskInformation(
                    storageVolume.isPrimary(),
                    totalSpace,
                    freeSpace)
            );
        }
        return preciseDiskInformationList;
    }

    /**
     * True only with at least two external dirs, a non-null second entry, and Environment
     * reporting that volume removable; a non-removable secondary volume gives false.
     */
    private static boolean hasRealRemovableSdCard(Context context) {
        File[] externalFilesDirs = context.getExternalFilesDirs("");
        return externalFilesDirs.length >= MINIMUM_WITH_SD_CARD && externalFilesDirs[SLOT_SD_CARD] != null && Environment.isExternalStorageRemovable(externalFilesDirs[SLOT_SD_CARD]);
    }

    /**
     * Reads the data-roaming setting as an int; only 1 counts as roaming, and a missing setting is
     * recorded and treated as off.
     */
    private boolean getRoaming() {
        try {
            return Settings.Secure.getInt(mContext.getContentResolver(), Settings.Global.DATA_ROAMING) == VALUE_TRUE;
        } catch (Settings.SettingNotFoundException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }
    }

    /**
     * Reports only the GPS provider's state. A null LocationManager surfaces as the caught
     * NullPointerException and gives false.
     */
    private boolean getLocatorStatus() {
        boolean isGpsEnabled;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        try {
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException npe) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(npe);
            }
            isGpsEnabled = false;
        }
        return isGpsEnabled;
    }

    /**
     * Divides by 1024 at most twice, truncating, so sizes of 1 GB or more stay in MB, then puts a
     * comma every three digits from the right. E.g. 2,500,000,000 gives 2441406, then 2384, so
     * '2,384 MB'; values under 1024 get no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Starting three from the end and stepping left separates each group; a length of 3 or
        // less gets no comma.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    /**
     * One volume's figures as read by getPreciseDiskInformation; isPrimary decides whether the
     * caller uses them for the disk or the SD card fields.
     */
    class PreciseDiskInformation {
        protected final Boolean isPrimary;
        protected final Long totalSpace;
        protected final Long freeSpace;

        public PreciseDiskInformation(Boolean isPrimary, Long totalSpace, Long freeSpace) {
            this.isPrimary = isPrimary;
            this.totalSpace = totalSpace;
            this.freeSpace = freeSpace;
        }
    }

}
