// Stand-in for Amazon's in-app purchasing (outside code): only the members com.pridelor.iap.amazon calls.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
