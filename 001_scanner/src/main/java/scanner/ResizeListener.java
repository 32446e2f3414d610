/*
 * Reruns the crop panel's layout on every resize, but only while the owning scan panel's magnifier
 * flag is on.
 */
package scanner;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter
{
	private CropPanel panel;
	
	ResizeListener(CropPanel panel, ScanPanel owner)
    {
		this.panel = panel;
	}
	
    @Override
	public final void componentResized(ComponentEvent e) 
	{
    	if (this.panel.owner.magnifierOn == false)
	    	return;
	    else
	    	this.panel.updateLayout();
	}
}
