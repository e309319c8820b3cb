// Stand-in data for Google Play Billing: the small product catalog the billing stand-in answers
// product details from (the app's product ids, their type and price).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class BillingCatalog {
    // id, type, price string, price in micros
    private static final Object[][] CATALOG = {
        { "buypoint1",            "inapp", "\u20a91,200",  1200000000L },
        { "buypoint2",            "inapp", "\u20a95,500",  5500000000L },
        { "buypoint3",            "inapp", "\u20a911,000", 11000000000L },
        { "buypoint4",            "inapp", "\u20a933,000", 33000000000L },
        { "lifetime",             "inapp", "\u20a999,000", 99000000000L },
        { "posetrace",            "inapp", "\u20a95,500",  5500000000L },
        { "purchase",             "inapp", "\u20a93,300",  3300000000L },
        { "draw_protractor",      "inapp", "\u20a91,200",  1200000000L },
        { "draw_text",            "inapp", "\u20a91,200",  1200000000L },
        { "remove_watermark",     "inapp", "\u20a92,500",  2500000000L },
        { "remove_rectime_limit", "inapp", "\u20a92,500",  2500000000L },
        { "rec_fhd",              "inapp", "\u20a92,500",  2500000000L },
        { "subscribe_m",          "subs",  "\u20a92,900",  2900000000L },
        { "subscribe_y",          "subs",  "\u20a929,000", 29000000000L },
        { "subscribepro_m",       "subs",  "\u20a95,900",  5900000000L },
        { "subscribepro_y",       "subs",  "\u20a959,000", 59000000000L },
    };

    // Details of the asked ids that the catalog holds with the asked type, in the asked order.
    static List<SkuDetails> find(List<String> skus, String skuType) {
        List<SkuDetails> list = new ArrayList<>();
        if (skus == null)
            return list;
        for (String sku : skus) {
            for (Object[] item : CATALOG) {
                if (!item[0].equals(sku) || !item[1].equals(skuType))
                    continue;
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", item[0]);
                    json.put("type", item[1]);
                    json.put("price", item[2]);
                    json.put("price_amount_micros", item[3]);
                    json.put("price_currency_code", "KRW");
                    list.add(new SkuDetails(json.toString()));
                } catch (JSONException e) {
                }
            }
        }
        return list;
    }
}
