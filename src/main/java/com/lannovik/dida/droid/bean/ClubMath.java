/*
 * Serializable pair of two strings, mathpic and mathName, with plain accessors and no validation.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class ClubMath implements Serializable {
    private String mathpic;

    private String mathName;

    public String getMathpic() {
        return mathpic;
    }

    public void setMathpic(String mathpic) {
        this.mathpic = mathpic;
    }

    public String getMathName() {
        return mathName;
    }

    public void setMathName(String mathName) {
        this.mathName = mathName;
    }

}
