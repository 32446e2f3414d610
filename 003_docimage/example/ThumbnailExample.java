import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import app.docimage.ThumbnailPanel;
import app.fileupload.DbConnection;

/**
 * Example page for the thumbnail bean: shows it in a window and loads one image from a file,
 * then one from a URL, then one from the database. Arguments: FILE URL DB_KEY
 */
public class ThumbnailExample
{
	public static void main(String[] args) throws Exception
	{
		DbConnection db = new DbConnection();
		db.setConnectionParams("localhost", "1521", "ORCL", "scott", "tiger");
		db.setBlobLocation("USER_DOCS", "DOC", "DOC_ID|DOC_TYPE");
		ThumbnailPanel[] thumb = new ThumbnailPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			thumb[0] = new ThumbnailPanel(db);
			JFrame frame = new JFrame("Thumbnail bean");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(thumb[0]);
			frame.pack();
			frame.setVisible(true);
		});
		String[] sources = { "LF", "URL", "DB" };
		for (int i = 0; i < sources.length; i++)
		{
			thumb[0].loadImage(args[i], sources[i]);
			Thread.sleep(3000);
		}
	}
}
