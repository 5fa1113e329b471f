package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Fields are assigned in declaration order when the interface is first initialized, so each
 * construction here runs once.
 */
public interface OidRegistry {

    ASN1ObjectIdentifier primaryOid = initPrimaryOid();

    // The other identifiers are only constructed, not kept.
    static ASN1ObjectIdentifier initPrimaryOid() {
        new ASN1ObjectIdentifier("1.3.14.3.2.2");
        new ASN1ObjectIdentifier("1.3.14.3.2.3");
        new ASN1ObjectIdentifier("1.3.14.3.2.4");
        new ASN1ObjectIdentifier("1.3.14.3.2.6");
        new ASN1ObjectIdentifier("1.3.14.3.2.7");
        new ASN1ObjectIdentifier("1.3.14.3.2.8");
        new ASN1ObjectIdentifier("1.3.14.3.2.9");
        new ASN1ObjectIdentifier("1.3.14.3.2.17");
        return new ASN1ObjectIdentifier("1.3.14.3.2.26");
    }

    ASN1ObjectIdentifier secondaryOid = new ASN1ObjectIdentifier("1.3.14.3.2.27");

    ASN1ObjectIdentifier tertiaryOid = new ASN1ObjectIdentifier("1.3.14.3.2.29");

    /**
     * Always true; the field exists only so the construction below runs during initialization.
     */
    boolean extraOidsLoaded = initExtraOids();

    static boolean initExtraOids() {
        new ASN1ObjectIdentifier("1.3.14.7.2.1.1");
        return true;
    }
}
