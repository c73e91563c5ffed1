// Stand-in for Amazon's in-app purchasing (outside code): only the members com.pridelor.iap.amazon calls.
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
