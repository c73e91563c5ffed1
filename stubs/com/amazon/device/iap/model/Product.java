// Stand-in for Amazon's in-app purchasing (outside code): only the members com.pridelor.iap.amazon calls.
package com.amazon.device.iap.model;

public class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
