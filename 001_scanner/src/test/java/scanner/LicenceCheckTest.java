/*
 * Tests the licence path: a made-up key is refused with a dialog and leaves the product
 * unlicensed, and blank fields fail the required-fields check.
 */
package scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.DialogCloser;

class LicenceCheckTest
{
	@BeforeAll
	static void closeDialogs()
	{
		// Dialogs raised by the checks are closed for the tests, and take() returns the text they
		// showed.
		DialogCloser.start();
	}

	@Test
	void noKeyIsRefusedAndTheLicenceStaysInvalid()
	{
		String result = LicenseChecker.validate("Acme Ltd", "some-key", "some-product-key", "127.0.0.1");
		assertTrue(result.startsWith("Software Product Key is INVALID"), result);
		assertTrue(DialogCloser.take().contains("Product Key is INVALID"));
		assertEquals(false, LicenseChecker.isLicensed());
	}

	@Test
	void requiredFieldsCheckRefusesABlankLicenseeAndKeys()
	{
		AppConfig.applyLicense("", "", "");
		// This clears the text of the dialog raised by the blank licence, so the assertion reads
		// only the required-fields answer.
		DialogCloser.take();
		assertTrue(AppConfig.checkRequiredFields().startsWith("Software Licensee, License Key & Product Key MUST"));
		DialogCloser.take();
	}
}
