package br.com.ralvalio.connectemm.model;

import java.util.List;
import java.util.Map;

/**
 * The user fields asked for (RequiredFieldTypes names such as EMAIL, FIRST_NAME, LAST_NAME) and the
 * values given, keyed email, firstName and lastName.
 */
public class RequiredFieldModelDTO {

    private List<String> fields;
    private Map<String, String> fieldsValues;

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public Map<String, String> getFieldsValues() {
        return fieldsValues;
    }

    public void setFieldsValues(Map<String, String> fieldsValues) {
        this.fieldsValues = fieldsValues;
    }
}
