/*
 * Describes one media item by key, name and type, and builds the local file name used for it from
 * the type and key. The id stays null until it is assigned.
 */
package br.com.ralvalio.connectemm.model.roomModels;

public class MediaContentModel {

    private Long id;

    private String mediaContentKey;

    private String mediaContentName;

    private String mediaContentType;

    public MediaContentModel() {
    }

    public MediaContentModel(String mediaContentKey, String mediaContentName, String mediaContentType) {
        this.mediaContentKey = mediaContentKey;
        this.mediaContentName = mediaContentName;
        this.mediaContentType = mediaContentType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMediaContentKey() {
        return mediaContentKey;
    }

    public void setMediaContentKey(String mediaContentKey) {
        this.mediaContentKey = mediaContentKey;
    }

    public String getMediaContentName() {
        return mediaContentName;
    }

    public void setMediaContentName(String mediaContentName) {
        this.mediaContentName = mediaContentName;
    }

    public String getMediaContentType() {
        return mediaContentType;
    }

    public void setMediaContentType(String mediaContentType) {
        this.mediaContentType = mediaContentType;
    }

    /**
     * Type "pdf" with key "a1" gives "PDF_a1.pdf". Both values must be set first; a null type
     * throws a NullPointerException at toUpperCase.
     */
    public String getNameFileMediaContentByTypeAndId() {
        return mediaContentType.toUpperCase() + "_" + mediaContentKey + "." + mediaContentType;
    }
}
