package PellaLio;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Parts of a certificate's distinguished name.
 */
final class CertificateNames {
    /** The CN of an RFC 2253 name, or the whole name when it has none. */
    static String getCommonName(String name) {
        try {
            for (Rdn rdn : new LdapName(name).getRdns())
                if (rdn.getType().equalsIgnoreCase("CN"))
                    return String.valueOf(rdn.getValue());
        } catch (InvalidNameException e) {
            // not a distinguished name: shown as it is
        }
        return name;
    }
}
