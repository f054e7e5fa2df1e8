/*
 * Constant key strings shared by every reader and writer of SessionManager, so a value written
 * under one name is found again elsewhere. Changing a constant's string leaves values already
 * stored under the old key unreadable.
 */
package com.jalnomex.receiptcatcherevo.Utills;

/**
 * Keys of the values SessionManager stores.
 */
public class SessionKeys {
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String CONTACT = "contact";
    public static final String COMPANY_NAME = "company_name";
    public static final String CURRENCY_SYMBOL = "currency_symbol";
    public static final String CURRENCY_SYMBOL_POSITION = "currency_symbol_position";
    /**
     * Each _VALUE key holds the display text for a setting whose code is stored under the matching
     * key without _VALUE. LoginActivity writes both, for example PAGE_SIZE "A4" together with
     * PAGE_SIZE_VALUE from a string resource.
     */
    public static final String CURRENCY_SYMBOL_POSITION_VALUE = "currency_symbol_position_value";
    public static final String PAGE_SIZE = "page_size";
    public static final String PAGE_SIZE_VALUE = "page_size_value";
    public static final String COLOUM = "coloum";
    public static final String ORIENTATION = "orientation";
    public static final String ORIENTATION_VALUE = "orientation_value";
    public static final String RECEIPT_ORDER = "receipt_order";
    public static final String RECEIPT_ORDER_VALUE = "receipt_order_value";
    public static final String APPEND_LOGO = "append_logo";
    /**
     * The three SWITCH_ keys are stored as booleans and read with getPreferencesBoolean; the other
     * keys hold strings.
     */
    public static final String SWITCH_TAX = "switch_tax";
    public static final String SWITCH_TIP = "switch_tip";
    public static final String SWITCH_NOTES = "switch_notes";
    public static final String ALREADY_USED = "already_used";
    public static final String TOTAL_SPACE = "total_space";
    public static final String AVAILABLE_SPACE = "available_space";
}
