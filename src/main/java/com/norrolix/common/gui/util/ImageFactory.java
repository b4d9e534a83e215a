package com.norrolix.common.gui.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shared images loaded from the classpath. A path is an absolute classpath path such as
 * "/com/x/image/a.png"; a bare file name is also looked up in the registered image packages.
 * Images are cached and must not be disposed by callers. A missing image gives null.
 */
public class ImageFactory {

	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	private static final List<ClassLoader> CLASS_LOADERS = new ArrayList<ClassLoader>();

	private static final List<String> PACKAGES = new ArrayList<String>();

	static {
		CLASS_LOADERS.add(ImageFactory.class.getClassLoader());
	}

	public static synchronized void addClassLoader(ClassLoader classLoader) {
		if (classLoader != null && !CLASS_LOADERS.contains(classLoader)) {
			CLASS_LOADERS.add(classLoader);
		}
	}

	/** Registers a package path like "/com/x/image" for bare file names. */
	public static synchronized void addImagePackage(String packagePath) {
		String path = packagePath.replace('.', '/').replaceAll("^/+|/+$", "");
		if (!PACKAGES.contains(path)) {
			PACKAGES.add(path);
		}
	}

	public static synchronized Image getImage(String path) {
		Image image = IMAGES.get(path);
		if (image == null || image.isDisposed()) {
			ImageDescriptor descriptor = getImageDescriptor(path);
			image = descriptor == null ? null : descriptor.createImage(false, Display.getDefault());
			if (image == null) {
				return null;
			}
			IMAGES.put(path, image);
		}
		return image;
	}

	public static synchronized ImageDescriptor getImageDescriptor(String path) {
		URL url = findResource(path);
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	private static URL findResource(String path) {
		if (path == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		names.add(path.startsWith("/") ? path.substring(1) : path);
		if (path.indexOf('/') < 0) {
			for (String pkg : PACKAGES) {
				names.add(pkg + "/" + path);
			}
		}
		for (String name : names) {
			for (ClassLoader classLoader : CLASS_LOADERS) {
				URL url = classLoader.getResource(name);
				if (url != null) {
					return url;
				}
			}
		}
		return null;
	}
}
