/*
 * Read-only holder of the settings reply with getters only. The outer object and the nested
 * ResponseBean each carry their own status. The response stays null until it is filled.
 */
package com.jalnomex.receiptcatcherevo.modal;

/**
 * Reply of globalsetting and updatesetting: the account's settings.
 */
public class Updatesetting_RAte_modal {
    private int status;
    private ResponseBean response;

    public int getStatus() {
        return status;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        /** Tax rate, e.g. "12%". */
        private String tax;
        /** HTML. */
        private String about_message;
        /** URL of the manual PDF. */
        private String user_manual;
        /** Purchased storage plan, 0 = the free 1 GB. */
        private int user_storage_plan_id;
        /** 1 while the account is active. */
        private int status;

        /**
         * Returned as sent, percent sign included, so a caller that wants the bare number must
         * strip the sign itself.
         */
        public String getTax() {
            return tax;
        }

        public String getAbout_message() {
            return about_message;
        }

        public String getUser_manual() {
            return user_manual;
        }

        public int getUser_storage_plan_id() {
            return user_storage_plan_id;
        }

        public int getStatus() {
            return status;
        }
    }
}
