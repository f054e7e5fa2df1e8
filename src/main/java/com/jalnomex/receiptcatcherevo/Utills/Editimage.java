/*
 * One-method callback; the position is the index of the chosen image in the list.
 */
package com.jalnomex.receiptcatcherevo.Utills;

/**
 * Callback of AdapterEditImages: the image at this position was chosen.
 */
public interface Editimage {
    void changeImage(int position);
}
