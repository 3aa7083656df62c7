/*
 * Immutable record of an installed package's name, label and last installation text, whose only
 * output is the formatted text from toString.
 */
package br.com.ralvalio.connectemm.model;

public class PackageInfoAppModel {
    private final String packageName;
    private final String label;
    private final String lastInstallation;

    public PackageInfoAppModel(String packageName, String label, String lastInstallation) {
        this.packageName = packageName;
        this.label = label;
        this.lastInstallation = lastInstallation;
    }

    /**
     * Wraps each of the three values in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "PackageInfoApp{" +
                "packageName='" + packageName + '\'' +
                ", label='" + label + '\'' +
                ", lastInstallation='" + lastInstallation + '\'' +
                '}';
    }
}
