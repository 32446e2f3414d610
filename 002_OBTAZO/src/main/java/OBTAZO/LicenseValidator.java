package OBTAZO;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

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
	private static URL errorIconUrl	    = LicenseManager.class.getResource(errorIconPath);

	
	private LicenseValidator(){
		// Can't be instantiated.
	}

	/**
	 * Runs the checks in order and returns the first status that is not "LICENSE_OK"; only when
	 * all pass is "OK" returned and the licence marked valid.
	 */
	public static final String validateLicense(String opt, String licType, String checkBit, String appServerHost){
		
		// Stored before any check, so the host is kept even when validation fails.
		LicenseValidator.appServerHost = appServerHost;
		
		status = LicenseManager.validateLicense(opt,licType,checkBit); 

		if (!status.equals("LICENSE_OK")){
			return status;
		}


		serverType = LicenseManager.getServerHost();
		installId = LicenseManager.getVersionName();
		
		   
		    long total = Runtime.getRuntime().totalMemory();
		    long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		    
		    System.err.println("Memory: Total - " + total + " / Used - " + used);
		
		System.out.println("\n********************"
				+ " \n Diagnostics Report "
				+ " \n********************"
				+ " \n" + LicenseManager.getProductName() + installId
				+ "\n" + "Release: " + LicenseManager.getReleaseVersion()
				+ "\n" + LicenseManager.getRunDate()
				+ "\n" + "App Server Hostname/IP: " + LicenseValidator.appServerHost	 
				+ "\n");    
			
		//Software License confirmation....
		System.out.println(
				dateFormat.format(new Date()) + "" + deepIndent + "Java: Initialization "			    + "\n" + 
						indent + "Validating Software License..... "  	 + "\n" + 
						indent + "Software Licensee: " + opt);

		//check license
		status = LicenseManager.checkLicense();

		if (!status.equals("LICENSE_OK")){
			return status;
		}

		//check License ProductKey
		status = LicenseManager.checkProductKey();

		if (!status.equals("LICENSE_OK")){
			return status;
		}

		//check Server Host applied vs.specific/all IP Address
		if (LicenseManager.getLicType().equals("LPV") || LicenseManager.getLicType().equals("PV")){  
    	
			status =  "LICENSE_OK";

			try {
				// The host check runs only for LPV and PV licences, in FRONTEND mode, and when the
				// server type is not "notapplicable" in any letter case.
				if (!(serverType.toLowerCase().equals("notapplicable")) && WatermarkUtils.appMode.equalsIgnoreCase("FRONTEND")){  
					status =  LicenseManager.checkServerHost(LicenseValidator.appServerHost.toLowerCase());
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
		status = LicenseManager.checkLicensee();

		if (!status.equals("LICENSE_OK")){
			return status;
		}

		//check License Evaluation Version days (installation)
		status = LicenseManager.checkEvaluationVersion();

		// The evaluation status is tested only after this line, so days used are printed even for
		// a failing evaluation.
		if (    LicenseManager.getLicType().equals("TV") 
				|| LicenseManager.getLicType().equals("LPV") 
				|| LicenseManager.getLicType().equals("ESV")){  
			System.out.println(indent + "Days used " + installId + ": " + LicenseManager.getDaysUsed());
		}

		String retStr;

		if (!status.equals("LICENSE_OK")){

			System.err.println(indent + "Software License: INVALID");
			retStr = status;  

		} else if (!LicenseManager.getProductNote().equals("EIP")){

			status = "Software License Product Key is NOT VALID for Ezy Image Print";
			retStr = status;
			System.err.println(indent + retStr);

			JOptionPane.showMessageDialog(null, retStr, "Ezy Image Print - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));

		} else {

			// Never reset to false here, so a later failing call leaves an earlier success in
			// place.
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
