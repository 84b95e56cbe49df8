/*
 * Keeps two HashMaps keyed by SKU, one of SkuDetails and one of Purchase. They are filled through
 * package-private add methods and read through public lookups. Adding a second entry under the
 * same SKU replaces the first, so each SKU holds at most one purchase and one details record.
 */
package com.solrotra.sdk.oversea.jp.pay.google.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String,SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String,Purchase> purchaseMap = new HashMap<>();

    Inventory(){

    }

    public void erasePurchase(String sku) {
    // Removing a SKU that is not present leaves the map unchanged.
    if (purchaseMap.containsKey(sku))purchaseMap.remove(sku);
    }

    List<String> getSkusByType(String itemType){
        List<String> skus = new ArrayList<>();
        for (Purchase p: purchaseMap.values()) {
            // Matching is an exact, case-sensitive equals against each stored purchase's item
            // type, and the list order follows HashMap iteration.
            if (p.getItemType().equals(itemType))skus.add(p.getSku());
        }
        return skus;
    }

    public Purchase getPurchase(String sku){
        return purchaseMap.get(sku);
    }

    public SkuDetails getSkuDetails(String sku){
        return skuDetailsMap.get(sku);
    }

    public boolean hasSkuDetails(String sku){
        return skuDetailsMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku){
        return purchaseMap.containsKey(sku);
    }

    List<String> getAllOwnedSkus(){
        // Returns a new list, so changing it leaves the maps untouched, and its order is not
        // fixed.
        return new ArrayList<>(purchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails d){
        skuDetailsMap.put(d.getSku(),d);
    }

    void addPurchase(Purchase p){
        // The purchase is keyed by its own getSku value, replacing any earlier purchase stored for
        // that SKU.
        purchaseMap.put(p.getSku(),p);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }
}
