// Stand-in for Google Pay's TapAndPay API, which can't be had here: it answers as on a device without
// Google Pay, each task failing with an ApiException (API_NOT_CONNECTED) through real play-services Tasks.
package com.google.android.gms.tapandpay.issuer;

public final class UserAddress {
    private String name, address1, address2, locality, administrativeArea, countryCode, postalCode, phoneNumber;

    private UserAddress() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final UserAddress address = new UserAddress();

        public Builder setName(String value) { address.name = value; return this; }
        public Builder setAddress1(String value) { address.address1 = value; return this; }
        public Builder setAddress2(String value) { address.address2 = value; return this; }
        public Builder setLocality(String value) { address.locality = value; return this; }
        public Builder setAdministrativeArea(String value) { address.administrativeArea = value; return this; }
        public Builder setCountryCode(String value) { address.countryCode = value; return this; }
        public Builder setPostalCode(String value) { address.postalCode = value; return this; }
        public Builder setPhoneNumber(String value) { address.phoneNumber = value; return this; }

        public UserAddress build() {
            return address;
        }
    }
}
