package app.keys;

import java.security.PrivateKey;

public final class CompositeKey implements PrivateKey {

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CompositeKey) {
            throw null;
        }
        return false;
    }

    @Override
    public String getAlgorithm() {
        return "Composite";
    }

    @Override
    public byte[] getEncoded() {
        throw null;
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        throw null;
    }
}
