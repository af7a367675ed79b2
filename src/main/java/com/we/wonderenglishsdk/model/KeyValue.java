/*
 * Holds one key, a string value and a float weight, each set through its own setter with no
 * checks; weight defaults to 0.
 */
package com.we.wonderenglishsdk.model;

public class KeyValue {
    private String key;
    private String value;
    private float weight;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
