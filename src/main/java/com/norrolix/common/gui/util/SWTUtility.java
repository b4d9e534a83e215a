package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers: centering, DPI scaling (factor = display DPI / 96) and scrolled composites.
 */
public class SWTUtility {

	private static final Map<Image, Image> SCALED_IMAGES = new HashMap<Image, Image>();

	/** Centers the shell on its visible parent shell, else on the primary monitor. */
	public static void centerShell(Shell shell) {
		Composite parent = shell.getParent();
		Rectangle area = parent != null && parent.isVisible() ? parent.getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + Math.max(0, (area.height - size.y) / 2));
	}

	private static double getScale() {
		return Display.getDefault().getDPI().x / 96.0;
	}

	public static int scaleByDPI(int pixels) {
		return (int) Math.round(pixels * getScale());
	}

	/** The image scaled for the display DPI (the same image at 96 DPI); cached. */
	public static synchronized Image scaleByDPI(Image image) {
		if (image == null || getScale() == 1.0) {
			return image;
		}
		Image scaled = SCALED_IMAGES.get(image);
		if (scaled == null || scaled.isDisposed()) {
			Rectangle bounds = image.getBounds();
			ImageData data = image.getImageData().scaledTo(scaleByDPI(bounds.width), scaleByDPI(bounds.height));
			scaled = new Image(image.getDevice(), data);
			SCALED_IMAGES.put(image, scaled);
		}
		return scaled;
	}

	public static ImageDescriptor scaleByDPI(ImageDescriptor descriptor) {
		if (descriptor == null || getScale() == 1.0) {
			return descriptor;
		}
		ImageData data = descriptor.getImageData(100);
		if (data == null) {
			return descriptor;
		}
		ImageData scaled = data.scaledTo(scaleByDPI(data.width), scaleByDPI(data.height));
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? scaled : null);
	}

	/** Creates the content composite of the scrolled composite, with a GridLayout set. */
	public static Composite initScrolledComposite(ScrolledComposite scrolledComposite) {
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite content = new Composite(scrolledComposite, SWT.NONE);
		content.setLayout(new GridLayout());
		return content;
	}

	/** Shows the content in the scrolled composite, scrolling below its preferred size. */
	public static void setScrolledCompositeContent(ScrolledComposite scrolledComposite, Composite content) {
		scrolledComposite.setContent(content);
		scrolledComposite.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
