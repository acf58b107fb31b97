/*
 * Holds lists of incoming and outgoing numbers, plus a flag for USSD codes. Numbers come in two
 * forms: plain string arrays, and lists of CallNumbers that attach tags to each number. Every
 * outer field accepts either its camelCase or its snake_case JSON key when parsed, and Gson always
 * writes the camelCase name back out.
 */
package com.ralrilin.elrarex.models.device_template.blueprint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhonePolicy {
    @Expose
    @SerializedName("id")
    private String id;

    /**
     * The alternate name lets parsing also accept "outgoing_numbers"; if a payload holds both
     * keys, Gson keeps whichever one it reads last.
     */
    @Expose
    @SerializedName(value = "outgoingNumbers", alternate = {"outgoing_numbers"})
    private String[] outgoingNumbers;

    @Expose
    @SerializedName(value = "incomingNumbers", alternate = {"incoming_numbers"})
    private String[] incomingNumbers;

    @Expose
    @SerializedName(value = "outgoingNumbersWithTags", alternate = {"outgoing_numbers_with_tags"})
    private List<CallNumbers> outgoingNumbersWithTags;

    @Expose
    @SerializedName(value = "incomingNumbersWithTags", alternate = {"incoming_numbers_with_tags"})
    private List<CallNumbers> incomingNumbersWithTags;

    /**
     * Boxed: null when neither key is present, which is distinct from an explicit false.
     */
    @Expose
    @SerializedName(value = "allowUssdCodes", alternate = {"allow_ussd_codes"})
    private Boolean allowUssdCodes;


    /**
     * Parameter order puts incoming before outgoing, for both the arrays and the tagged lists,
     * opposite to the field order; swapping the arguments still compiles but exchanges the two
     * directions.
     */
    public PhonePolicy(String id, String[] incomingNumbers, String[] outgoingNumbers,
                       List<CallNumbers> incomingNumbersWithTags, List<CallNumbers> outgoingNumbersWithTags,
                       Boolean allowUssdCodes) {
        this.id = id;
        this.outgoingNumbers = outgoingNumbers;
        this.incomingNumbers = incomingNumbers;
        this.outgoingNumbersWithTags = outgoingNumbersWithTags;
        this.incomingNumbersWithTags = incomingNumbersWithTags;
        this.allowUssdCodes = allowUssdCodes;
    }

    /**
     * No-arg constructor that Gson can use to create the object before filling its fields.
     */
    public PhonePolicy() { }

    public Boolean getAllowUssdCodes() {
        return allowUssdCodes;
    }

    public String getId() {
        return id;
    }

    public String[] getIncomingNumbers() {
        return incomingNumbers;
    }

    public List<CallNumbers> getIncomingNumbersWithTags() {
        return incomingNumbersWithTags;
    }

    public String[] getOutgoingNumbers() {
        return outgoingNumbers;
    }

    public List<CallNumbers> getOutgoingNumbersWithTags() {
        return outgoingNumbersWithTags;
    }

    public void setAllowUssdCodes(Boolean allowUssdCodes) {
        this.allowUssdCodes = allowUssdCodes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIncomingNumbers(String[] incomingNumbers) {
        this.incomingNumbers = incomingNumbers;
    }

    public void setIncomingNumbersWithTags(List<CallNumbers> incomingNumbersWithTags) {
        this.incomingNumbersWithTags = incomingNumbersWithTags;
    }

    public void setOutgoingNumbers(String[] outgoingNumbers) {
        this.outgoingNumbers = outgoingNumbers;
    }

    public void setOutgoingNumbersWithTags(List<CallNumbers> outgoingNumbersWithTags) {
        this.outgoingNumbersWithTags = outgoingNumbersWithTags;
    }

    /**
     * One number with its tags; unlike the outer fields, its keys have no snake_case alternates.
     */
    public static class CallNumbers {

        @SerializedName("tags")
        private String [] tags;

        @SerializedName("number")
        private String number;

        public String getNumber() {
            return number;
        }

        public String[] getTags() {
            return tags;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }
    }
}
