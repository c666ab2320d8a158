// Stand-in for the Google Play billing client's inventory (the billing service can't be reached
// here): owned purchases by SKU; the stand-in billing service answers unpaid, so it holds none.
package com.rensara.sdk.pay.gp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public List<String> getAllOwnedSkus(String itemType) {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
