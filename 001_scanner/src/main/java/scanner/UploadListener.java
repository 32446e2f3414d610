package scanner;

/**
 * Follows an upload: shows its progress dialog and starts the task with an
 * UploadProgressListener that reports into the dialog.
 */
final class UploadListener
{
	final UploadDialog uploadDialog;

	UploadListener(ScanPanel owner, PdfSaveTask task)
	{
		uploadDialog = new UploadDialog(owner);
		task.addPropertyChangeListener(new UploadProgressListener(this));
		task.execute();
	}
}
