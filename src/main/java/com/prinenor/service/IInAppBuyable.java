/*
 * Callback through which a purchase helper reports an item code as bought or canceled.
 */
package com.prinenor.service;

public interface IInAppBuyable {
    void onInAppItemPurchased(int itemId);
    void onInAppItemCanceled(int itemId);
}
