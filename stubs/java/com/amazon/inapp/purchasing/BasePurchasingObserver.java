// Stand-in for Amazon's in-app purchasing SDK: the observer of purchase answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }
}
