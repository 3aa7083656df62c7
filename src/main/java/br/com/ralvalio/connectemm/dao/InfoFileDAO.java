package br.com.ralvalio.connectemm.dao;

import br.com.ralvalio.connectemm.model.InfoFileModel;

import java.util.ArrayList;
import java.util.List;

public class InfoFileDAO {

    /**
     * Static, so all instances share one list that lives in memory only for the process lifetime.
     */
    private final static List<InfoFileModel> infoFiles = new ArrayList<>();

    public void saveInfoFiles(InfoFileModel infoFile) {
        infoFiles.add(infoFile);
    }
}
