/*
 * Declares the single write operation on CertificateModel records.
 */
package br.com.ralvalio.connectemm.dao;

import br.com.ralvalio.connectemm.model.roomModels.CertificateModel;

public interface CertificateDAO {

    void insert(CertificateModel certificateModel);
}
