/*
 * Writes CertificateModel rows into the CertificateModel table; insert is the only operation. The
 * insert adapter built in the constructor binds the four columns, and insert wraps it in a
 * transaction that commits only when the write succeeds.
 */
package br.com.ralvalio.connectemm.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.ralvalio.connectemm.model.roomModels.CertificateModel;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CertificateDAO_Impl implements CertificateDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CertificateModel> __insertionAdapterOfCertificateModel;

  public CertificateDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCertificateModel = new EntityInsertionAdapter<CertificateModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row that collides with an existing one on a uniqueness constraint replaces
        // it instead of failing.
        return "INSERT OR REPLACE INTO `CertificateModel` (`id`,`certificateKey`,`certificateType`,`certificateFileName`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CertificateModel value) {
        // A null id or text field is bound as SQL NULL, in the column order of the INSERT.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCertificateKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCertificateKey());
        }
        if (value.getCertificateType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCertificateType());
        }
        if (value.getCertificateFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCertificateFileName());
        }
      }
    };
  }

  @Override
  public void insert(CertificateModel certificateModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCertificateModel.insert(certificateModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed; every field binds as a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
