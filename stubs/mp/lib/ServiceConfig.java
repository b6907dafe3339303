package mp.lib;

import java.io.Serializable;

/**
 * Stand-in for the payment library's service configuration: the service's card encryption key
 * (Base64 X.509 RSA public key), null when the service takes no cards.
 */
public class ServiceConfig implements Serializable {
    private final String encryptionKey;

    public ServiceConfig(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }
}
