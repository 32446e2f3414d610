package scanner;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves the magnifier box with the mouse while the magnifier is on (CropPanel adds it on start and
 * removes it on stop). The box is centred on the pointer, kept within the image, and its place is
 * stored in the owner's offsetX/offsetY, which updateLayout reuses.
 */
final class MagnifierMouseListener extends MouseAdapter
{
	private final ScanPanel owner;

	MagnifierMouseListener(ScanPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		moveMagnifier(e);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		moveMagnifier(e);
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		moveMagnifier(e);
	}

	private void moveMagnifier(MouseEvent e)
	{
		if (!owner.magnifierOn)
			return;
		CropPanel panel = owner.imagePanel;
		panel.clampMagnifier(e.getX() - panel.magnifierRect.width / 2, e.getY() - panel.magnifierRect.height / 2);
		owner.offsetX = panel.magnifierRect.x;
		owner.offsetY = panel.magnifierRect.y;
	}
}
