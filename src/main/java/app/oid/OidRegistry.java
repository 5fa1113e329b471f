package app.oid;

import asn1.ObjectIdentifier;

/**
 * Fields are assigned in declaration order when the interface is first initialized, so each
 * construction here runs once.
 */
public interface OidRegistry {

    ObjectIdentifier primaryOid = initPrimaryOid();

    // The other identifiers are only constructed, not kept.
    static ObjectIdentifier initPrimaryOid() {
        new ObjectIdentifier("1.3.14.3.2.2");
        new ObjectIdentifier("1.3.14.3.2.3");
        new ObjectIdentifier("1.3.14.3.2.4");
        new ObjectIdentifier("1.3.14.3.2.6");
        new ObjectIdentifier("1.3.14.3.2.7");
        new ObjectIdentifier("1.3.14.3.2.8");
        new ObjectIdentifier("1.3.14.3.2.9");
        new ObjectIdentifier("1.3.14.3.2.17");
        return new ObjectIdentifier("1.3.14.3.2.26");
    }

    ObjectIdentifier secondaryOid = new ObjectIdentifier("1.3.14.3.2.27");

    ObjectIdentifier tertiaryOid = new ObjectIdentifier("1.3.14.3.2.29");

    /**
     * Always true; the field exists only so the construction below runs during initialization.
     */
    boolean extraOidsLoaded = initExtraOids();

    static boolean initExtraOids() {
        new ObjectIdentifier("1.3.14.7.2.1.1");
        return true;
    }
}
