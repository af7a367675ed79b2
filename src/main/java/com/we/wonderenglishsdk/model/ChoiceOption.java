/*
 * Public holder pairing a text label with an integer index.
 */
package com.we.wonderenglishsdk.model;

public class ChoiceOption {
    public String label;
    public int index;
}
