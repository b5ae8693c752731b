/*
 * Holds two Tag values for a field, its field type and its build type, through plain getters and
 * setters.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class GymFieldTags implements Serializable {
    private static final long serialVersionUID = 4831537107842819271L;
    private Tag fieldType;
    private Tag buildType;

    public Tag getFieldType() {
        return fieldType;
    }

    public void setFieldType(Tag fieldType) {
        this.fieldType = fieldType;
    }

    public Tag getBuildType() {
        return buildType;
    }

    public void setBuildType(Tag buildType) {
        this.buildType = buildType;
    }


}
