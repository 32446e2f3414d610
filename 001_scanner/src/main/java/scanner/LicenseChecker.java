/*
 * Checks the product license through a series of AppConfig calls, each returning "LICENSE_OK" to
 * continue or a message that validate returns at once. Along the way it prints memory figures and
 * a diagnostics report to the console. State is kept in static fields, and the licensed flag is
 * set only when every check passes, so isLicensed reports false until validate has succeeded.
 */
package scanner;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Product License Validator class.
 */

public final class LicenseChecker {

    /**
     * Starts false and is set to true only at the end of a fully successful validate; nothing here
     * resets it.
     */
    private static boolean licensed = false;
    private static String result;
    private static String appServerHost;
    private static String licenseKey;
    private static DateFormat sdf;
    private static String indent = "     ";
    private static String separator = "           ";
    private static String installDate;
    private static String errorIconPath = "/icons/errorStatus.gif";
    /**
     * The icon path is resolved relative to AppConfig.
     */
    private static URL errorIcon = AppConfig.class.getResource(errorIconPath);

    static {
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }

    private LicenseChecker() {}


    /**
     * Runs the license checks in turn. Returns "OK" when the license is valid,
     * otherwise the message of the first failed check.
     */
    public static final String validate(String company, String bundleID, String version, String serviceIP) {
        long memory1, memory2;
        appServerHost = serviceIP;

        // The first check runs before any report is printed, so a failure here returns with no
        // diagnostics output.
        result = AppConfig.applyLicense(company, bundleID, version);
        if (!result.equals("LICENSE_OK")) { return result; }

        // licenseKey takes AppConfig's host value. The text "notapplicable", in any letter case,
        // switches off the host check below.
        licenseKey = AppConfig.getHost();
        installDate = AppConfig.getVersionDescription();
        memory1 = Runtime.getRuntime().totalMemory();
        // Used memory is total heap minus free heap at this moment, in bytes. For example, 256 MB
        // total with 100 MB free prints about 156 MB as used.
        memory2 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        System.err.println("Memory: Total - " + memory1 + " / Used - " + memory2);
        System.out.println("\n" +
                           "******************** \n" +
                           " Diagnostics Report  \n" +
                           "******************** \n" +
                           AppConfig.getAppName() +
                           installDate + "\n" +
                           "Release: " + AppConfig.getVersion() + "\n" +
                           AppConfig.getRunDate() + "\n" +
                           "App Server Hostname/IP: " + appServerHost + "\n");
        System.out.println(sdf.format(new Date()) + separator + "Java: Initialization \n" +
                           indent + "Validating Software License..... \n" + indent +
                           "Software Licensee: " + company);

        result = AppConfig.checkRequiredFields();
        if (!result.equals("LICENSE_OK")) { return result; }

        result = AppConfig.checkProductKey();
        if (!result.equals("LICENSE_OK")) { return result; }

        // The host check applies only for the version codes "LPV" and "PV", and then only in
        // FRONTEND mode.
        if ((AppConfig.getVersionCode().equals("LPV")) || (AppConfig.getVersionCode().equals("PV"))) {
            result = "LICENSE_OK";
            // If the host check throws, the exception is printed and result keeps the "LICENSE_OK"
            // set just above, so validation continues.
            try {
                if ((!licenseKey.toLowerCase().equals("notapplicable")) && (ImageWatermark.frontEndMode.equalsIgnoreCase("FRONTEND"))) {
                    result = AppConfig.checkHost(appServerHost.toLowerCase());
                }
            }
            catch (Exception e) {
                System.err.println("Exception: " + e);
            }
            if (!result.equals("LICENSE_OK")) { return result; }
        }

        result = AppConfig.checkLicenseeName();
        if (!result.equals("LICENSE_OK")) { return result; }

        result = AppConfig.checkProductFolder();
        // The days-used line is printed for "TV", "LPV" and "ESV" before the folder result is
        // examined, so it appears even when that check fails.
        if ((AppConfig.getVersionCode().equals("TV")) || (AppConfig.getVersionCode().equals("LPV")) || (AppConfig.getVersionCode().equals("ESV"))) {
            System.out.println(indent + "Days used " + installDate + ": " + AppConfig.getDaysUsed());
        }
        if (!result.equals("LICENSE_OK")) {
            System.err.println(indent + "Software License: INVALID");
            return result;
        }

        // The extra-info code must be "EPC". Any other value shows an error dialog as well as
        // returning the message.
        if (!AppConfig.getExtraInfo().equals("EPC")) {
            result = "Software License Product Key is NOT VALID for Ezy PDF Capture";
            System.err.println(indent + result);
            JOptionPane.showMessageDialog(null, result, "Ezy PDF Capture - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIcon));
            return result;
        }

        licensed = true;
        System.out.println(indent + "Software License: VALID");
        return "OK";
    }


    /**
     * Reports the flag from the last successful validate; it is false if validate has never
     * succeeded.
     */
    public static final boolean isLicensed() {
      return licensed;
    }
}
