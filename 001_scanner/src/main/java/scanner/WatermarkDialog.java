package scanner;

/**
 * The custom watermark dialog opened by "Custom Watermark...". This form only keeps its owner;
 * the dialog itself is issue 4's part.
 */
final class WatermarkDialog
{
	final ScanPanel owner;

	WatermarkDialog(ScanPanel owner)
	{
		this.owner = owner;
	}
}
