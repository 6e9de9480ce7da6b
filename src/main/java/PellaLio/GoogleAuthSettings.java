/*
 * Holds declaration strings for email and password inputs, and adjusts a connection's JWT
 * certificate store setting before its properties are applied.
 */
package PellaLio;

public class GoogleAuthSettings extends OperationsBase {
	public static String NAMESPACE_DECL = "<ns prefix='ggl' name='http://www.vendor.example/ns?GoogleauthOps/v1/' />";
	public static String EMAIL_INPUT_DECL = "<input name=email            desc='The email adress used to authenticate with Google. ClientLogin required parameter.' />";
	public static String PASSWORD_INPUT_DECL = "<input name=password         desc='The password used to authenticate with Google. ClientLogin required parameter.' />";

	public GoogleAuthSettings() {
	}

	public static void fixCertStoreType(SpannerConnection connection, Authenticator authenticator)
			throws DriverException {

		PropertySet p = connection.getProperties();

		// Values from the connection string are loaded into the connection's property set first,
		// so a store type given there is seen by the check below.
		StringUtils.loadProperties(connection.getConnectionString(), p, false);

		String certStoreType = p.get("jwt_cert_store_type");

		// GOOGLEJSON becomes PEMKEY_FILE and GOOGLEJSONBLOB becomes PEMKEY_BLOB, in any letter
		// case, each also setting use_google_json_key to true. Any other value, or none, passes
		// through unchanged.
		if (StringUtils.equalsIgnoreCase(certStoreType,
				"GOOGLEJSON")) {
			p.set("jwt_cert_store_type", "PEMKEY_FILE");
			p.set("use_google_json_key", "true");
		} else if (StringUtils.equalsIgnoreCase(certStoreType,
				"GOOGLEJSONBLOB")) {
			p.set("jwt_cert_store_type", "PEMKEY_BLOB");
			p.set("use_google_json_key", "true");
		}

		connection.applyProperties(authenticator, p);

	}

}
