/*
 * Connects a PurchaseServiceClient to the engine's item codes. getItem maps an item code to its
 * store name through ShopManager's list, and onPurchaseComplete maps the name back to the code and
 * reports it to the activity as IInAppBuyable.
 */
package com.prinenor.service;

import android.app.Activity;

import com.wildtangent.igp.PurchaseServiceClient;

public class WTHelper extends PurchaseServiceClient {
    /**
     * Static, so the activity passed last to init or to the constructor receives every completed
     * purchase.
     */
    private static IInAppBuyable buyer;

    public static void init(Activity activity) {
        buyer = (IInAppBuyable) activity;
    }

    public WTHelper(Activity activity, String itemName) {
        super(activity, itemName);
        init(activity);
    }

    public static String getItem(int itemCode) {
        // A code outside the list throws IndexOutOfBoundsException.
        return ShopManager.getInstance().getItems().get(itemCode);
    }

    @Override
    public void onPurchaseComplete(String itemName) {
        // A name not in the list gives code -1, as indexOf returns for a missing element.
        buyer.onInAppItemPurchased(ShopManager.getInstance().getKey(itemName));
    }
}
