/*
 * Immutable record of a file name and its last modification date, both kept as strings.
 */
package br.com.ralvalio.connectemm.model;

public class InfoFileModel {
    private final String fileName;
    private final String lastModificationDate;

    public InfoFileModel(String fileName, String lastModificationDate) {
        this.fileName = fileName;
        this.lastModificationDate = lastModificationDate;
    }

    @Override
    public String toString() {
        // Renders as, for example, InfoFile{fileName='a.txt', lastModificationDate='...'}, with
        // both values quoted.
        return "InfoFile{" + "fileName='" + fileName + '\'' +", lastModificationDate='" + lastModificationDate + '\'' +'}';
    }
}
