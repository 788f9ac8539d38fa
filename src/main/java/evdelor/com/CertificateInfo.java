package evdelor.com;

import java.beans.DefaultPersistenceDelegate;
import java.io.Serializable;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import unnamed.PersistenceRegistry;

/** A type to hold a X.509 certificate.
 */
public class CertificateInfo implements Serializable, Cloneable {
    static {
        // Lets bean XML encoding rebuild an X500Principal, which has no no-arg constructor, by
        // passing its "name" property to the one-string constructor. Runs once, when this class
        // loads.
        PersistenceRegistry.register(
            X500Principal.class,
            new DefaultPersistenceDelegate(new String[] { "name" })
        );
    }

    /**
     * Starts at 1 and takes part in equals and hashCode like the other compared fields.
     */
    private int version = 1;

    private String algorithm;

    private X500Principal
        subjectName, issuerName;

    private String serialNumber;

    private Date
        notBefore, notAfter,
        lastModified;

    private String alias;

    /** A place for data */
    private Object payload;

    @Override
    protected Object clone() {
        try {
            // super.clone copies fields shallowly. The Dates are mutable, so each is copied to
            // keep changes to the clone's dates apart from this object. Principals and Strings are
            // immutable and are shared. The payload object is shared as is.
            CertificateInfo ci =
                (CertificateInfo) super.clone();

            ci.notBefore = notBefore == null ? null : (Date) notBefore.clone();
            ci.notAfter = notAfter == null ? null : (Date) notAfter.clone();
            ci.lastModified = lastModified == null ? null : (Date) lastModified.clone();

            return ci;

        } catch (CloneNotSupportedException e) {
            // Cannot happen while this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** Return the name of the owner */
    public X500Principal getSubjectName() {
        return subjectName;
    }
    /** Set the owner's name */
    public synchronized void setSubjectName(X500Principal a) {
        subjectName = a;
    }

    /** Return the issuer's full name */
    public X500Principal getIssuerName() {
        return issuerName;
    }
    /** Set the issuer's name */
    public synchronized void setIssuerName(X500Principal a) {
        issuerName = a;
    }

    /** Return the keystore alias */
    public String getAlias() {
        return alias;
    }
    /** Set the keystore alias */
    public synchronized void setAlias(String a) {
        alias = a;
    }

    /** Return the date range start */
    public Date getNotBefore() {
        return notBefore;
    }
    /** Set the date range start */
    public void setNotBefore(Date a) {
        notBefore = a;
    }

    /** Return the date range end */
    public Date getNotAfter() {
        return notAfter;
    }
    /** Set the date range end */
    public void setNotAfter(Date a) {
        notAfter = a;
    }

    /** Return the last known modification date */
    public Date getLastModified() {
        return lastModified;
    }
    /** Set the last known modification date */
    public void setLastModified(Date a) {
        lastModified = a;
    }

    /** Return the encryption algorithm */
    public String getAlgorithm() {
        return algorithm;
    }
    /** Set the encryption algorithm */
    public void setAlgorithm(String a) {
        algorithm = a;
    }

    /** Return the encryption version */
    public int getVersion() {
        return version;
    }
    /** Set the encryption version. */
    public void setVersion(int a) {
        version = a;
    }

    /** Return the revocation serial number */
    public String getSerialNumber() {
        return serialNumber;
    }
    /** Set the revocation serial number */
    public void setSerialNumber(String a) {
        serialNumber = a;
    }

    /** Return the custom data */
    public Object getPayload() {
        return payload;
    }
    /** To set some custom data */
    public void setPayload(Object a) {
        payload = a;
    }

    public int hashCode() {
        // Sums the field hashes, with nulls counting 0, over exactly the fields equals compares.
        // Payload is left out of both, so equal objects always hash alike.
        return getVersion()
        + nullSafeHash(getAlgorithm())
        + nullSafeHash(getSubjectName())
        + nullSafeHash(getSerialNumber())
        + nullSafeHash(getNotBefore())
        + nullSafeHash(getIssuerName())
        + nullSafeHash(getLastModified())
        + nullSafeHash(getNotAfter())
        + nullSafeHash(getAlias())
        + 0;
    }
    private final static int nullSafeHash(Object o) {
        if (o != null) return o.hashCode();
        return 0;
    }
    public boolean equals(Object o) {
        // Also false for null, since instanceof is false there.
        if (! (o instanceof CertificateInfo)) {
            return false;
        }

        CertificateInfo ci = (CertificateInfo) o;

        // Two objects that differ only in payload compare equal.
        return ci.getVersion() == getVersion()
        && nullSafeEquals(ci.getAlgorithm(), getAlgorithm())
        && nullSafeEquals(ci.getSubjectName(), getSubjectName())
        && nullSafeEquals(ci.getSerialNumber(), getSerialNumber())
        && nullSafeEquals(ci.getNotBefore(), getNotBefore())
        && nullSafeEquals(ci.getIssuerName(), getIssuerName())
        && nullSafeEquals(ci.getLastModified(), getLastModified())
        && nullSafeEquals(ci.getNotAfter(), getNotAfter())
        && nullSafeEquals(ci.getAlias(), getAlias())
        ;
    }
    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    private final static boolean nullSafeEquals(Object o1, Object o2) {
        if (o1 != null) {
            return o1.equals(o2);
        }

        if (o2 == null) {
            return true;
        }

        return false;
    }
}
