package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social entity: the service descriptor a result belongs to.
 */
public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
