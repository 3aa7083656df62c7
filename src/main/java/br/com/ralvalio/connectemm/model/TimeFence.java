package br.com.ralvalio.connectemm.model;

import java.util.List;

/**
 * Applications allowed only in the periods of the given days. Gson fills both lists as ArrayLists,
 * so days can be added in place.
 */
public class TimeFence {

    private List<String> applications;
    private List<Days> days;

    public List<String> getApplications() {
        return applications;
    }

    public List<Days> getDays() {
        return days;
    }
}
