/*
 * Read-only holder of the recycle-bin reply with getters only. Each entry keeps its total and days
 * left as strings. The response list stays null until it is filled, not empty, so a caller that
 * iterates it must allow for null.
 */
package com.jalnomex.receiptcatcherevo.modal;

import java.util.List;

/**
 * Reply of getDeletedReceipts: the receipts in the recycle bin.
 */
public class RecycleBinDeletedData {
    private int status;
    private int dataflow;
    private List<ResponseBean> response;

    public int getStatus() {
        return status;
    }

    public int getDataflow() {
        return dataflow;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        private String receiptID;
        private String vendor;
        private String total;
        private String delete_days_left;
        /** Ticked in the list; not part of the reply. */
        public boolean isSelected;

        public String getReceiptID() {
            return receiptID;
        }

        public String getVendor() {
            return vendor;
        }

        public String getTotal() {
            return total;
        }

        public String getDelete_days_left() {
            return delete_days_left;
        }
    }
}
