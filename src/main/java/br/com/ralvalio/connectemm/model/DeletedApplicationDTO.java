/*
 * Wraps the identifier of an application reported as deleted.
 */
package br.com.ralvalio.connectemm.model;

public class DeletedApplicationDTO {

    private String identifier;

    public DeletedApplicationDTO(String identifier){
        this.identifier = identifier;
    }
}
