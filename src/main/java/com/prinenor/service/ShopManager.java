package com.prinenor.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopManager {
    public enum Stores { GOOGLE_PLAY, AMAZON, WILDTANGENT, SFR_SMS }

    public static Stores store;
    private static ShopManager instance;

    // Amazon request id -> item name
    public final Map<String, String> requestMap = new HashMap<String, String>();
    // the store's item names, indexed by the item code the engine uses
    private final ArrayList<String> items = new ArrayList<String>();

    public static synchronized ShopManager getInstance() {
        if (instance == null)
            instance = new ShopManager();
        return instance;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public int getKey(String itemName) {
        return items.indexOf(itemName);
    }
}
