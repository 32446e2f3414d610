package scanner;

/**
 * STAND-IN for the licence key authority that AppConfig calls. No key exists for this product
 * and none may be made here, so this stand-in refuses every key: decrypt answers "INVALID",
 * validate answers "FAIL" and encrypt throws. The licence checks therefore stay in force.
 */
public final class Crypto
{
	private Crypto() { }

	public static String encrypt(String value)
	{
		throw new UnsupportedOperationException("no licence key authority in this build");
	}

	public static String decrypt(String value)
	{
		return "INVALID";
	}

	public static String validate(String licensee, String licenseKey)
	{
		return "FAIL";
	}
}
