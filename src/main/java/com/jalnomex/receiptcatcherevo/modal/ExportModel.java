/*
 * Mutable holder that one export group is built into through its setters and read back through its
 * getters. It keeps both JSON arrays by reference, so later changes to those arrays show through
 * the getters.
 */
package com.jalnomex.receiptcatcherevo.modal;

import org.json.JSONArray;

/**
 * One group of the exportreceipt reply (a year, month, type, category or vendor): its label, its
 * receipts and image URLs as they came, and the account's trial and subscription flags.
 */
public class ExportModel {
    private String name;
    private int trial_period;
    private int subscription_status;
    /**
     * Both arrays stay null until their setters run, so reading an unfilled model gives null, not
     * an empty array.
     */
    private JSONArray jsonArray;
    private JSONArray imagesArray;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTrial_period() {
        return trial_period;
    }

    public void setTrial_period(int trial_period) {
        this.trial_period = trial_period;
    }

    public int getSubscription_status() {
        return subscription_status;
    }

    public void setSubscription_status(int subscription_status) {
        this.subscription_status = subscription_status;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONArray getImagesArray() {
        return imagesArray;
    }

    public void setImagesArray(JSONArray imagesArray) {
        this.imagesArray = imagesArray;
    }
}
