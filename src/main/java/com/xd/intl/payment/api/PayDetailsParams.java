/*
 * A CN payment request: the game's order, the product with its name and amount, the role and
 * server it is for, and the game's extra data.
 */
package com.xd.intl.payment.api;

/**
 * Built only through Builder; with no setters here, fields change only through the Builder that
 * made the object.
 */
public class PayDetailsParams {
    private String gameOrderId;
    private String productId;
    private String productName;
    /**
     * Stays 0.0 unless setPayAmount is called; the strings stay null when unset.
     */
    private double payAmount;
    private String roleId;
    private String serverId;
    private String ext;

    /**
     * Each call gives a fresh Builder that owns a new instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getExt() {
        return ext;
    }

    public static class Builder {
        /**
         * Created up front; every setter writes straight into it and returns this for chaining.
         */
        private final PayDetailsParams params = new PayDetailsParams();

        public Builder setGameOrderId(String gameOrderId) {
            params.gameOrderId = gameOrderId;
            return this;
        }

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            params.productName = productName;
            return this;
        }

        public Builder setPayAmount(double payAmount) {
            params.payAmount = payAmount;
            return this;
        }

        public Builder setRoleId(String roleId) {
            params.roleId = roleId;
            return this;
        }

        public Builder setServerId(String serverId) {
            params.serverId = serverId;
            return this;
        }

        public Builder setExt(String ext) {
            params.ext = ext;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy: calling build twice gives the same
         * object, and a setter called on the builder afterwards changes the object already built.
         */
        public PayDetailsParams build() {
            return params;
        }
    }
}
