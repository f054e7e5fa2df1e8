package com.jalnomex.receiptcatcherevo.Utills;

/**
 * Only the type of Export_adapter's unused createPDF field; PDFs are made by the server.
 */
public class CreatePdfOfReceipts {
}
