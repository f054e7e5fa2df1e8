/*
 * Read-only holder of the storage reply with getters only, so its private fields are set from
 * outside the class. status and dataflow are boxed Integers, so they stay null rather than zero
 * when absent.
 */
package com.jalnomex.receiptcatcherevo.modal;

/**
 * Reply of getReceiptSize: the storage limit, use and rest as decimal strings ("1.00").
 */
public class ReceiptSize {
    private Integer status;
    private Integer dataflow;
    private String userStorageLimitInGb;
    private String occupiedSpaceInGb;
    private String remainingSpaceInGb;
    private String occupiedSpaceInMb;
    private String remainingSpaceInMb;
    /**
     * Public and without a getter, unlike the other fields, so it is read directly.
     */
    public String totalOccupiedPercentage;

    public Integer getStatus() {
        return status;
    }

    public Integer getDataflow() {
        return dataflow;
    }

    public String getUserStorageLimitInGb() {
        return userStorageLimitInGb;
    }

    public String getOccupiedSpaceInGb() {
        return occupiedSpaceInGb;
    }

    public String getRemainingSpaceInGb() {
        return remainingSpaceInGb;
    }

    public String getOccupiedSpaceInMb() {
        return occupiedSpaceInMb;
    }

    public String getRemainingSpaceInMb() {
        return remainingSpaceInMb;
    }
}
