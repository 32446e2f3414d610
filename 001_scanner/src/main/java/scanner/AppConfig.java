/*
 * Holds the application's license state in static fields and checks it in steps that each reset
 * the shared status string, return it, and show an error dialog when a check fails. applyLicense
 * must run first: it stores the licensee and keys and splits the decrypted product key into
 * version code, multiplier, host, license period and extra info, which the later checks read.
 * checkProductFolder creates a per-user folder under the home directory on first run, copies a
 * bundled resource into it, and for some version codes runs checkTrialPeriod. checkTrialPeriod
 * keeps the install date, days used and license period encrypted in a properties file in that
 * folder.
 */
package scanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.joda.time.DateTime;
import org.joda.time.Days;

public final class AppConfig
{
	/**
	 * Day, month and year are formatted separately and concatenated, so the install date is stored
	 * as an eight-character ddMMyyyy string that checkTrialPeriod later splits by position.
	 */
	private static DateFormat yearFormat = new SimpleDateFormat("yyyy");
	private static DateFormat monthFormat = new SimpleDateFormat("MM");
	private static DateFormat dayFormat = new SimpleDateFormat("dd");
	private static DateFormat runDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
	
	private static String status;
	/**
	 * Starts at 1 and is overwritten by checkTrialPeriod with the whole days since install plus
	 * one, so the install day itself counts as day 1.
	 */
	private static long daysUsed = 1;
	private static String errorIconPath = "/icons/errorStatus.gif";	
	private static URL errorIcon = AppConfig.class.getResource(errorIconPath);
	
	/**
	 * Formatted once when the class loads, so every later call returns the same run date.
	 */
	private static final String runDate = "Run Date: " + runDateFormat.format(new Date());
	
	private static String versionCode = "TV";  // TV=Evaluation Version, PV=Production Version
	/**
	 * Stays 0 until applyLicense parses the second key field; checkTrialPeriod multiplies it by
	 * the stored license period to get the day limit.
	 */
	private static int multiplier = 0;
	private static String host, versionName, licensee, licenseKey, productKey, licPeriodText; 
	/**
	 * Fourth key field; it is compared with the period stored in the properties file and written
	 * back to that file when the file is saved.
	 */
	private static int licPeriod = 1;
				
	private static String userHome = System.getProperty("user.home");
	private static String appDir = userHome + "/.EPC";
	private static String resourcePath;
	/**
	 * Shared between checkProductFolder, which opens it, and copyResource, which reads and closes
	 * it, so the two must run in that order.
	 */
	private static InputStream resourceStream;
	private static OutputStream outStream; 
	
	private static String propsPath;
	private static Properties props;
	private static File propsFile;
	/**
	 * Set when the stored license period is missing or lower than the key's period, so the
	 * properties file is rewritten even when the day count has not changed.
	 */
	private static boolean forceSave = false;
	
	private static String extraInfo;
	
	/**
	 * Switches Swing to the platform look and feel; any failure is ignored and the default look
	 * stays.
	 */
	public AppConfig()
	{
		try 
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
		} 
		catch (Exception e) { }
	}
	
	/**
	 * Turns a null or empty licensee, license key or product key into the literal text null, so
	 * later equals and toLowerCase calls never see null; a value typed as null is treated as
	 * missing too.
	 */
	public static String checkRequiredFields()
	{
		status = "LICENSE_OK";
		
		if (licensee == null || "".equals(licensee)) 
		{
			licensee = "null";
		}
		
		if (licenseKey == null || "".equals(licenseKey)) 
		{
			licenseKey = "null";
		}
		
		if (productKey == null || "".equals(productKey)) 
		{
			productKey = "null";
		}
		
		if (licensee.equals("null") || 
			licenseKey.equals("null") || 
			productKey.equals("null")) 
		{
			status = "Software Licensee, License Key & Product Key MUST be " + 
					   "\nprovided as non-blank values to verify the Software License.";
			System.err.println(status);
			// Message type 0 is JOptionPane.ERROR_MESSAGE; the custom error icon replaces the
			// default one.
			JOptionPane.showMessageDialog(null, status, "Ezy PDF Capture - ERROR", 0, 
											new ImageIcon(errorIcon));
		}
		
		return status;
	}
	
	/**
	 * Copies resourceStream into the file at the given path in 2 KB chunks until read returns -1;
	 * if the resource was not found the stream is null and the resulting exception is only
	 * printed.
	 */
	private static void copyResource(String resourcePath) 
	{
        try 
        {
            outStream = new FileOutputStream(resourcePath);
            byte[] buffer = new byte[2048];
 
            int length;
            //copy the file content in bytes 
            while ((length = resourceStream.read(buffer)) != -1)
            	outStream.write(buffer, 0, length);
 
            resourceStream.close();
            outStream.close();
 
        } 
        catch (Exception ex) 
        {
            System.err.println(ex);
        }
	}
	
	/**
	 * Returns an empty string when the trial is still valid, otherwise a message for the user. On
	 * first run it creates the properties file with days used 1, today's date and the key's
	 * license period, each encrypted.
	 */
	private static String checkTrialPeriod()
	{		
		status = "LICENSE_OK";
		props = new Properties();
		propsPath = appDir + "/DALVIVIA_" + versionCode + "_Applet.properties"; 
		propsFile = new File(propsPath);
				
		if (propsFile.exists() == false)
		{
			// First time Applet has been executed on this Client Machine
			OutputStream stream = null;
			
			try
			{
				stream = new FileOutputStream(propsPath);
				
				String date = dayFormat.format(new Date()) + 
							  monthFormat.format(new Date()) + 
							  yearFormat.format(new Date());
				
				// Each property is encrypted in its own try, so one encryption failure only leaves
				// that property out of the file.
				try
				{
					String daysUsed = Crypto.encrypt("1");
					props.setProperty("DAYS_USED", daysUsed);
					
					AppConfig.daysUsed = 1;								
				}
				catch (Exception ex) { }
								
				try
				{
					String installDate = Crypto.encrypt(date);
					props.setProperty("DATE_INSTALL", installDate);
				}
				catch (Exception ex) { }
				
				try
				{
					String licPeriod = Crypto.encrypt(Integer.toString(AppConfig.licPeriod));
					props.setProperty("LIC_PERIOD", licPeriod);
				}
				catch (Exception ex) { }
												
				props.store(stream, null);
			}
			catch (IOException ex) { ex.printStackTrace(); }
			finally 
			{
				try { stream.close(); } catch (IOException e) { }
			}
		}
		else
		{
			// Applet Properties File exists			
			InputStream stream = null;
			String installDate = "";
			int storedDaysUsed = 0;
			
			try
			{
				stream = new FileInputStream(propsPath);
				props.load(stream);
			}
			catch (IOException ex) { ex.printStackTrace(); }
			finally
			{
				try { stream.close(); } catch (IOException e) { }
			}
								
			// A missing or undecryptable install date or day count is reported as tampering and
			// stops the check before any dates are compared.
			try
			{
				installDate = Crypto.decrypt(props.getProperty("DATE_INSTALL"));
				
			} catch (Exception ex) 
			{ 				
				return "Property File on Client Machine has been tampered with.\nUnable to proceed.";
			}
			
			try
			{
				storedDaysUsed = Integer.parseInt(Crypto.decrypt(props.getProperty("DAYS_USED")));
			} 
			catch (Exception ex) 
			{
				return "Property File on Client Machine has been tampered with.\nUnable to proceed.";
			}
			
			try
			{
				// An older file without LIC_PERIOD is treated as period 1 and forced to be
				// rewritten with the key's period.
				if (props.getProperty("LIC_PERIOD") != null)
					licPeriodText = Crypto.decrypt(props.getProperty("LIC_PERIOD"));
				else 
				{
					licPeriodText = "1";
					forceSave = true;
				}
			} 
			catch (Exception ex) { }
			
			// Splits ddMMyyyy by position: characters 4 onward are the year, 2 to 4 the month, 0
			// to 2 the day.
			DateTime d1 = new DateTime(Integer.parseInt(installDate.substring(4)), 
					                   Integer.parseInt(installDate.substring(2,4)), 
					                   Integer.parseInt(installDate.substring(0,2)), 0, 0, 0, 0);
			
			// Today is built at midnight from the same formatters, so daysBetween counts whole
			// calendar days.
			DateTime d2 = new DateTime(Integer.parseInt(yearFormat.format(new Date())), 
									   Integer.parseInt(monthFormat.format(new Date())), 
									   Integer.parseInt(dayFormat.format(new Date())), 0, 0, 0, 0);
			
			Days d = Days.daysBetween(d1, d2);
			
			if (d.getDays() < 0)
			{
				return "Current System Date has been backdated\nbefore Software Install Date on Client Machine.\nUnable to proceed.";
			}
						
			// The limit is stored period times multiplier; with period 2 and multiplier 10 the
			// limit is 20, so day 21 fails. This branch applies only when the stored period is 3;
			// the next one only when the stored period matches the key's.
			if ((daysUsed = d.getDays() + 1) > (Integer.parseInt(licPeriodText) * multiplier) && Integer.parseInt(licPeriodText) == 3)
			{
				return "Software License for MAXIMUM of " + Integer.parseInt(licPeriodText) * 30 + " days Evaluation has EXPIRED!\n\n" +
						"Kindly contact sales@vendor.example to make a purchase of our\nsoftware for continued use.";
			}
			
			if ((daysUsed = d.getDays() + 1) > (Integer.parseInt(licPeriodText) * multiplier) && AppConfig.licPeriod == Integer.parseInt(licPeriodText))
			{
				return "Software License for " + Integer.parseInt(licPeriodText) * 30 + " days Evaluation has EXPIRED!\n\n" +
				 		"Kindly contact support@vendor.example to \n" +
						"request an extended period for further use.";
			}
			
			// A day count below the one saved on the last run means the clock went back after
			// install.
			if (daysUsed < storedDaysUsed)
			{
				return "Current System Date has been backdated on Client Machine.\nUnable to proceed.";
			}
			
			// A key with a longer period than the stored one, say stored 1 and key 2, skips both
			// expiry checks above and is saved as the new period.
			if (Integer.parseInt(licPeriodText) < AppConfig.licPeriod)
				forceSave = true;
			
			// The file is rewritten only when the day count has grown or a save is forced, so
			// repeated runs on the same day leave it untouched.
			if (daysUsed > storedDaysUsed || forceSave)
			{
				OutputStream stream1 = null;
				
				try
				{
					stream1 = new FileOutputStream(propsPath);
					
					String daysUsedField = Crypto.encrypt(Long.toString(daysUsed));
					props.setProperty("DAYS_USED", daysUsedField);
					
					daysUsedField = Crypto.encrypt(Integer.toString(AppConfig.licPeriod));
					props.setProperty("LIC_PERIOD", daysUsedField);
					
					props.store(stream1, null);
				}
				catch (Exception ex) { ex.printStackTrace(); }
				finally 
				{
					try 
					{ 
						stream1.close(); 
					} 
					catch (IOException ex) 
					{ 
						System.err.println("File Close EXCEPTION: " + ex.getMessage());
					} 
				}
			}
		}
		return "";
	}
	
	/**
	 * The folder, its tempfiles subfolder and the copied resource are created only when the folder
	 * is missing, so the resource is not copied again on later runs.
	 */
	public static String checkProductFolder()
	{
		status = "LICENSE_OK";
		try
		{
			String directory = appDir; 
				
			File tempDirectory, myDirectory = new File(directory);
		          
			if ((!myDirectory.exists()) || (!myDirectory.isDirectory()))
			{
				myDirectory.mkdirs();
				tempDirectory = new File(appDir + "/tempfiles");
				tempDirectory.mkdirs();
			        
				resourcePath = "/resources/nconvert.bin";
				resourceStream = AppConfig.class.getResourceAsStream(resourcePath);
							
				copyResource(appDir + "/nconvert.bin");
			}
		}
		catch (Exception ioEx)
		{ System.err.println("checkProdFolder() EXCEPTION: " + ioEx.getMessage()); }
				    	
		// Only the TV, LPV and ESV version codes go through the trial check; a failure sets status
		// to LIC_INVALID rather than to the message.
		if (versionCode.equals("TV") || versionCode.equals("LPV") || versionCode.equals("ESV"))
		{
			 // Checking for Trial Period
			 try
			 {
				 String trialMessage;
				 
				 if ((trialMessage = checkTrialPeriod()) != "")
				 {
					 JOptionPane.showMessageDialog(null, trialMessage, "Ezy PDF Capture - ERROR", 0, 
				    				  				new ImageIcon(errorIcon));
				 	 System.err.println(trialMessage);
				 	 status = "LIC_INVALID";
				 }				
			 }
			 catch (Exception ex) 
			 { System.err.println(ex); }
		}
		return status;
	}
	
	/**
	 * For PV, LPV, DUV and ESV the licensee must not be the fixed sample name; the match is exact
	 * and case-sensitive, and licensee must not be null here.
	 */
	public static String checkLicenseeName()
	{
		status = "LICENSE_OK";
		if ((versionCode.equals("PV") || versionCode.equals("LPV") || versionCode.equals("DUV") || versionCode.equals("ESV")))
		{
			if (licensee.equals("Sample Vendor Co"))
			{
				status = "Invalid Software Licensee Name.\n\n" + 
						 "Kindly use Software Licensee Name that has been provided to you.";
				System.err.println(status);
				JOptionPane.showMessageDialog(null, status, "Ezy PDF Capture - ERROR", 0, 
    				  				  			  new ImageIcon(errorIcon));
			}
		}
		return status;
	}
	
	/**
	 * status takes the validator's result directly, so on success this returns whatever the
	 * validator returned rather than LICENSE_OK; only FAIL and FATAL are treated as errors.
	 */
	public static String checkProductKey()
	{
		status = "LICENSE_OK";
		
		if ((status = Crypto.validate(licensee.toLowerCase(), licenseKey)).equals("FAIL") ||
			status.equals("FATAL"))
		{
			status = "Software License Product Key is INVALID!\n\n" +
								 "Kindly email to support@vendor.example \nfor Support Assistance.";
									
			System.err.println(status);
			JOptionPane.showMessageDialog(null, status, "Ezy PDF Capture - ERROR", 0,										
					                      new ImageIcon(errorIcon));
		}
		return status;
	}
	
	/**
	 * Compares trimmed, lowercased host names, so case and surrounding spaces do not matter; host
	 * must already have been set by applyLicense.
	 */
	public static String checkHost(String appletHost)
	{
		status = "LICENSE_OK";
		
		if (!appletHost.trim().toLowerCase().equals(host.trim().toLowerCase()))
		{
			status = "Application Server Host is INVALID to run our software!\n\n" +
			 		  "Kindly email to support@vendor.example for Support Assistance."; 	  
			System.err.println(status);
			JOptionPane.showMessageDialog(null, status, "Ezy PDF Capture - ERROR", 0, 
												new ImageIcon(errorIcon));
		}
		return status;
	}
	
	/**
	 * An unknown version code leaves versionName at its previous value, which is null if no known
	 * code was seen before.
	 */
	public static String getVersionDescription() 
	{
		if (versionCode.equals("TV"))
			versionName = "Evaluation Version";
		else
		if (versionCode.equals("LPV"))
			versionName = "Limited Production Version";
		else 
	    if (versionCode.equals("PV"))
	    	versionName = "Production Version";
	    else
	    if (versionCode.equals("DUV"))
	    	versionName = "Dev/UAT Version";
	    else
	    if (versionCode.equals("ESV"))
	    	versionName = "Embedded Solution Vendor Version";
	    
		return versionName;
	}
	
	public static long getDaysUsed()
	{
		return daysUsed;
	}
	
	public static String getAppName()
	{
		return "Ezy PDF Capture (Java Applet) ";
	}
	
	public static String getVersion()
	{
		return "v4.8.0 (Released 01-May-2017)";
	}
	
	public static String getRunDate()
	{
		return runDate;
	}
	
	public static String getVersionCode()
	{
		// versionCode is already uppercased by applyLicense; the default TV is uppercase too.
		return versionCode.toUpperCase();
	}
	
	public static String getHost()
	{
		return host;
	}
	
	public static String getExtraInfo()
	{
		return extraInfo;
	}
	
	/**
	 * Stores the three values first, so they remain set even when the product key is rejected. A
	 * decoded key such as pv|10|host1|2|abc yields version PV, multiplier 10, host HOST1, period 2
	 * and extra info ABC, since the whole string is uppercased before splitting.
	 */
	public static String applyLicense(String licensee1, String licenseKey1, String productKey1)
	{
		licensee = licensee1;
		licenseKey = licenseKey1;
		productKey = productKey1;
		
		try		
		{
			String decodedKey;
			
			if ((decodedKey = Crypto.decrypt(productKey)).equals("INVALID"))
			{
				status = "Software Product Key is INVALID to run our software!\n\n" +
				 		  "Kindly email to support@vendor.example for Support Assistance.";
				System.err.println(status);
				JOptionPane.showMessageDialog(null, status, "Ezy PDF Capture - ERROR", 0, 
													new ImageIcon(errorIcon));
				return status;
			}							
			
			// Decoded key fields: version code | multiplier | host | licence period | extra info
			StringTokenizer st = new StringTokenizer(decodedKey.toUpperCase(), "|");
			// StringTokenizer skips empty fields, so two adjacent separators shift later values
			// into earlier slots, and fields missing from a short key keep their previous values.
			int i = 0;
				
			while (st.hasMoreTokens()) 
			{
				i++;
			    if (i == 1)
			    	versionCode = st.nextToken();
			    else
			    if (i == 2)
			    	multiplier = Integer.parseInt(st.nextToken());
			    else 
			    if (i == 3)
			    	host = st.nextToken();
			    else
			    if (i == 4)
			    	licPeriod = Integer.parseInt(st.nextToken());
			    else 
				if (i == 5)
					extraInfo = st.nextToken(); 
			}					
		} 
		catch(Exception ex)
		{
			// A non-numeric multiplier or period lands here, but fields parsed before it stay
			// changed.
			status = "Software Product Key is INVALID to run our software!\n\n" +
			 		  "Kindly email to support@vendor.example for Support Assistance.";
			JOptionPane.showMessageDialog(null, status, "Ezy PDF Capture - ERROR", 0, 
												new ImageIcon(errorIcon));
			return status;
		}
						
		return "LICENSE_OK";
	}
}
