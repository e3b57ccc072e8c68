package nlk.util;

/**
 * Who uses the program: name, e-mail, organization, and the account and password used on
 * servers, kept in the settings ("user.name" ...). The name defaults to the system's user
 * name.
 */
public class UserInfo {
	private CMapSettings _settings;

	private UserInfo(CMapSettings settings) {
		_settings = settings;
	}

	public static UserInfo getUserInfo(CMapSettings settings) {
		// Null settings give null rather than a UserInfo.
		return settings == null ? null : new UserInfo(settings);
	}

	public String getName() {
		String name = value("user.name");
		// A stored name wins. Otherwise the system user name is used, or "" when there is none.
		return name == null ? System.getProperty("user.name", "") : name;
	}

	public String getEmail() {
		String s = value("user.email");
		return s == null ? "" : s;
	}

	public String getOrganization() {
		String s = value("user.organization");
		return s == null ? "" : s;
	}

	/** The account on servers, or null when none was given. */
	public String getAccount() {
		// The account and password give null when unset, unlike the e-mail and organization, which
		// give "".
		return value("user.account");
	}

	public String getPassword() {
		return value("user.password");
	}

	public void setName(String name) {
		set("user.name", name);
	}

	public void setEmail(String email) {
		set("user.email", email);
	}

	public void setOrganization(String organization) {
		set("user.organization", organization);
	}

	private String value(String key) {
		Object v = _settings.get(key);
		return v == null ? null : v.toString();
	}

	private void set(String key, String value) {
		// Values are stored trimmed. Null or blank input stores null.
		_settings.put(key, value == null || value.trim().length() == 0 ? null : value.trim());
	}
}
