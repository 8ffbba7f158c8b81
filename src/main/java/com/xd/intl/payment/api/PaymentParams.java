/*
 * A store purchase request: the game's order, the product, the role and server it is for, the
 * game's extra data, and for a restore the pending purchase's token.
 */
package com.xd.intl.payment.api;

/**
 * Unlike PayDetailsParams, this has no product name or amount, and the builder is again the only
 * way to set fields.
 */
public class PaymentParams {
    private String gameOrderId;
    private String productId;
    private String roleId;
    private String serverId;
    private String ext;
    /**
     * Null unless set; holds the same kind of value as XDGPendingPurchase.purchaseToken.
     */
    private String pendingPurchaseToken;

    /**
     * Each call makes a new Builder and a new instance, so separate builders never share state.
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

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getExt() {
        return ext;
    }

    public String getPendingPurchaseToken() {
        return pendingPurchaseToken;
    }

    public static class Builder {
        /**
         * The instance is made eagerly, and the setters write into it directly.
         */
        private final PaymentParams params = new PaymentParams();

        public Builder setGameOrderId(String gameOrderId) {
            params.gameOrderId = gameOrderId;
            return this;
        }

        public Builder setProductId(String productId) {
            params.productId = productId;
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

        public Builder setPendingPurchaseToken(String token) {
            params.pendingPurchaseToken = token;
            return this;
        }

        /**
         * No copy is made: later setter calls on this builder alter the returned object, and a
         * second build returns it again.
         */
        public PaymentParams build() {
            return params;
        }
    }
}
