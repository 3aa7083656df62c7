/*
 * Holds one certificate entry: an id, a key, a type and a file name. The id stays null until it is
 * assigned through setId.
 */
package br.com.ralvalio.connectemm.model.roomModels;

public class CertificateModel {

    private Long id;

    private String certificateKey;

    private String certificateType;

    private String certificateFileName;

    public CertificateModel() {
    }

    /**
     * Arguments come in the order type, key, file name, which is not the order the fields are
     * declared in, so watch positional calls.
     */
    public CertificateModel(String certificateType, String certificateKey, String certificateFileName) {
        this.certificateType = certificateType;
        this.certificateKey = certificateKey;
        this.certificateFileName = certificateFileName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertificateKey() {
        return certificateKey;
    }

    public void setCertificateKey(String certificateKey) {
        this.certificateKey = certificateKey;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateFileName() {
        return certificateFileName;
    }

    public void setCertificateFileName(String certificateFileName) {
        this.certificateFileName = certificateFileName;
    }
}
