/*
 * Finds print services and prints a Book of pages. The constructor stores the default printer's
 * name in the viewer, printBook sends the book to the printer named there, and resetBook swaps in
 * an empty book.
 */
package app.docimage;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

final class PrintJobThread extends Thread {
	private DocumentViewerPanel docViewer;
	PrinterJob printerJob = null;
	PageFormat pageFormat = null;
	Book book;
	
	public PrintJobThread(final DocumentViewerPanel panel) {
		super();
		this.docViewer = panel;
		findDefaultPrinter();
	} 
		
	  public final void printBook() throws PrinterException {
		  // The target name comes from the viewer's printHelper job and replaces the name
		  // findDefaultPrinter stored at construction.
		  docViewer.printerName = docViewer.printHelper.printerJob.getPrintService().getName(); 
		  ImageUtils.log(docViewer.indent + "PrintUtility(), print(), Target Printer: " + docViewer.printerName);
		  printerJob.setPageable(book);  
		  
		  // With a non-empty name the first matching service is chosen; when none matches,
		  // indexing the empty array throws, which is logged, and pageFormat becomes the job's
		  // default page.
		  if (!docViewer.printerName.equalsIgnoreCase("")) { // Use Target Printer: 
			  HashPrintServiceAttributeSet hasSet = new HashPrintServiceAttributeSet();
			  hasSet.add(new PrinterName(docViewer.printerName, null));
			  PrintService[] myPrintServices = PrintServiceLookup.lookupPrintServices(null, hasSet);
			 try { 
				 PrintService myService = myPrintServices[0]; 
				 printerJob.setPrintService(myService);
				} catch (ArrayIndexOutOfBoundsException e) {  
					System.err.println(docViewer.indent + "Error: No printer named '" + docViewer.printerName + "', using default printer.");
					pageFormat = printerJob.defaultPage();
				} catch (PrinterException pe) {
				      System.err.println(docViewer.indent + "Printer Exception: " + pe);
				}
			}

			  // Print failures propagate to the caller, so the status label is updated only after
			  // a print that returns normally.
			  try {
				  printerJob.print();
			  } catch (Exception pe) {
			    throw pe;
		}
			 
		   docViewer.refreshStatusLabel(docViewer.infoColor, "File has been printed to " + docViewer.printerName, docViewer.infoIcon);
	 }

	  /**
	   * Returns "NONE" and leaves the viewer's printerName untouched when no default service is
	   * reported.
	   */
	  final String findDefaultPrinter() {
		  final PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		  String name = "NONE";
		  if (service != null) {  
			   name = service.getName(); 
			   docViewer.printerName = name;
			   ImageUtils.log(docViewer.indent + "Default Print Service Name: " + name);
		  } else {
			  ImageUtils.log(docViewer.indent + "NO Default Print Service Found!");  
		  }
		  
		  return name;
	 }

	  // Comma-separated names of all available print services
	  final String getPrinterNames() {
		  // With no services the result stays empty; services "A" and "B" give "A,B".
		  String names = "";
		  PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		  for (int i = 0; i < services.length; i++) {
			  if (i == 0) {
				  names = services[i].getName();
			  } else {
				  names = names + "," + services[i].getName();
			  }
		  }
		  return names;
	  }

	  final void resetBook() {
		  book = null;
		  book = new Book();
	  }
	
}
