package br.com.ralvalio.connectemm.model;

/**
 * An application installed on the device, as reported to the backend; fixed at construction.
 */
public class InstalledApplicationDTO {

    private String identifier;
    private int versionCode;
    private String label;
    private String versionName;
    private long apkSize;

    public InstalledApplicationDTO(String identifier, int versionCode, String label, String versionName, long apkSize) {
        this.identifier = identifier;
        this.versionCode = versionCode;
        this.label = label;
        this.versionName = versionName;
        this.apkSize = apkSize;
    }
}
