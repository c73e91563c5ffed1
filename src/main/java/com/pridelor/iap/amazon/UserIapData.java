package com.pridelor.iap.amazon;

import org.json.JSONObject;

/**
 * The Amazon user's data: user id, marketplace, and the subscription map kept in the user's
 * preferences ({"sku": "receiptId"}).
 */
public class UserIapData {
    private final String amazonUserId;
    private final String amazonMarketplace;
    private JSONObject subMap;

    public UserIapData(final String amazonUserId, final String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public JSONObject GetSubMap() {
        return subMap;
    }

    public void SetSubMap(JSONObject subMap) {
        this.subMap = subMap;
    }
}
