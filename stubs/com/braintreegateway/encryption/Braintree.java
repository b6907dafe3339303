package com.braintreegateway.encryption;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for Braintree's client-side encryption (com.braintreegateway.encryption.Braintree):
 * holds the merchant's RSA public key, given Base64 encoded in X.509 form; anything else throws.
 */
public class Braintree {
    private final PublicKey publicKey;

    public Braintree(String publicKey) throws GeneralSecurityException {
        this.publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
    }
}
