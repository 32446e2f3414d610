package scanner;

/**
 * Background save of a page range as a PDF and its upload to the server folder. This form only
 * keeps what saveDocumentInBackground hands it; the save and the upload are issue 4's part.
 */
final class PdfSaveTask
{
	final ScanPanel owner;
	final String serverFolder;
	final String baseName;
	final String pgMin;
	final String pgMax;

	PdfSaveTask(ScanPanel owner, String serverFolder, String baseName, String pgMin, String pgMax)
	{
		this.owner = owner;
		this.serverFolder = serverFolder;
		this.baseName = baseName;
		this.pgMin = pgMin;
		this.pgMax = pgMax;
	}
}
