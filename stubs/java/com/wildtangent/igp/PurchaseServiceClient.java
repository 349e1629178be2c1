// Stand-in for the WildTangent purchase service client: the service lives in WildTangent's games
// app, which is not installed here, so bind() fails and no purchase is ever confirmed.
package com.wildtangent.igp;

import android.content.Context;

public abstract class PurchaseServiceClient {
    protected final Context context;
    protected String itemName;

    protected PurchaseServiceClient(Context context, String itemName) {
        this.context = context;
        this.itemName = itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean bind() {
        return false;
    }

    public void unbind() {
    }

    // the service calls this once it has confirmed the purchase of an item
    public abstract void onPurchaseComplete(String itemName);
}
