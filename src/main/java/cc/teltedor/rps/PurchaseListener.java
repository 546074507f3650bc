/*
 * Implemented by the host activity to start a purchase when buy is clicked.
 */
package cc.teltedor.rps;

interface PurchaseListener {
    void onBuyClicked();
}
