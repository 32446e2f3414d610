/*
 * Runs the license checks for the program and prints a diagnostics report to the console.
 * validateLicense is the single entry point: it calls a fixed sequence of AppConfig checks and
 * returns the first status that is not "LICENSE_OK", or "OK" once every check passes. The outcome
 * is kept in static fields, so getLicenseValid reports the result of the last successful run, and
 * the host check reads WatermarkUtils.appMode.
 */
package OBTAZO;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import scanner.AppConfig;

public final class LicenseValidator {

	private static boolean licenseValid                = false;
	
	private static String status;
	public static String appServerHost;
	private static String serverType; 

	private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 

	private static String indent       = "     ";
	private static String deepIndent   = "           ";

	private static String installId; //set to versionName

	private static String errorIconPath = "/icons/errorStatus.gif";
	private static URL errorIconUrl	    = AppConfig.class.getResource(errorIconPath);

	
	private LicenseValidator(){
		// Can't be instantiated.
	}

	/**
	 * Returns "OK" on success; otherwise it returns the failing check's status text, which the
	 * caller shows or logs as is.
	 */
	public static final String validateLicense(String opt, String licType, String checkBit, String appServerHost){
		
		// Stored before any check runs, so the host stays set even when validation fails early.
		LicenseValidator.appServerHost = appServerHost;
		
		status = AppConfig.applyLicense(opt,licType,checkBit); 

		if (!status.equals("LICENSE_OK")){
			return status;
		}


		serverType = AppConfig.getHost();
		installId = AppConfig.getVersionDescription();
		
		   
		    long total = Runtime.getRuntime().totalMemory();
		    // Values are in bytes; used memory is the heap currently allocated minus its free
		    // part.
		    long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		    
		    System.err.println("Memory: Total - " + total + " / Used - " + used);
		
		System.out.println("\n********************"
				+ " \n Diagnostics Report "
				+ " \n********************"
				+ " \n" + AppConfig.getAppName() + installId
				+ "\n" + "Release: " + AppConfig.getVersion()
				+ "\n" + AppConfig.getRunDate()
				+ "\n" + "App Server Hostname/IP: " + LicenseValidator.appServerHost	 
				+ "\n");    
			
		//Software License confirmation....
		System.out.println(
				dateFormat.format(new Date()) + "" + deepIndent + "Java: Initialization "			    + "\n" + 
						indent + "Validating Software License..... "  	 + "\n" + 
						indent + "Software Licensee: " + opt);

		//check license
		status = AppConfig.checkRequiredFields();

		if (!status.equals("LICENSE_OK")){
			return status;
		}

		//check License ProductKey
		status = AppConfig.checkProductKey();

		if (!status.equals("LICENSE_OK")){
			return status;
		}

		//check Server Host applied vs.specific/all IP Address
		if (AppConfig.getVersionCode().equals("LPV") || AppConfig.getVersionCode().equals("PV")){  
    	
			// Preset to pass, so the host check below counts as passed whenever it is skipped.
			status =  "LICENSE_OK";

			try {
				// A null serverType or host throws here; the catch turns that into a failure
				// status instead of letting it escape.
				if (!(serverType.toLowerCase().equals("notapplicable")) && WatermarkUtils.appMode.equalsIgnoreCase("FRONTEND")){  
					status =  AppConfig.checkHost(LicenseValidator.appServerHost.toLowerCase());
				} 

			} catch (Exception hostException){
				System.err.println("Exception: " + hostException);
				status = "Software License Server Host could not be verified: " + hostException;
			}

			if (!status.equals("LICENSE_OK")) {
				return status;
			}	

		}   

		//check Licensee
		status = AppConfig.checkLicenseeName();

		if (!status.equals("LICENSE_OK")){
			return status;
		}

		//check License Evaluation Version days (installation)
		status = AppConfig.checkProductFolder();

		// Days used are printed before the folder status is examined, so they appear even when
		// that check failed.
		if (    AppConfig.getVersionCode().equals("TV") 
				|| AppConfig.getVersionCode().equals("LPV") 
				|| AppConfig.getVersionCode().equals("ESV")){  
			System.out.println(indent + "Days used " + installId + ": " + AppConfig.getDaysUsed());
		}

		String retStr;

		if (!status.equals("LICENSE_OK")){

			System.err.println(indent + "Software License: INVALID");
			retStr = status;  

		} else if (!AppConfig.getExtraInfo().equals("EIP")){

			// Reached only when every earlier check passed but getExtraInfo is not "EIP"; the
			// dialog blocks the calling thread until it is closed.
			status = "Software License Product Key is NOT VALID for Ezy Image Print";
			retStr = status;
			System.err.println(indent + retStr);

			JOptionPane.showMessageDialog(null, retStr, "Ezy Image Print - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));

		} else {

			// No path here sets this back to false, so it stays true for later getLicenseValid
			// calls.
			licenseValid = true;
			retStr = "OK";

			System.out.println(indent + "Software License: VALID");
		}

		return retStr;

	}

	public static final boolean getLicenseValid(){
		return licenseValid;
	}
}
