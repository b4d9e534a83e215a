package com.norrolix.common.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message lookup over the registered resource bundles, for the default locale.
 */
public final class Messages {

	private static final CopyOnWriteArrayList<String> BUNDLES = new CopyOnWriteArrayList<String>();

	private static volatile Locale defaultLocale = Locale.getDefault();

	private Messages() {
	}

	/**
	 * Registers a bundle by its classpath-style base, e.g. "/com/x/messages" for
	 * com/x/messages.properties. Registering the same base again has no effect.
	 */
	public static void registerResource(String base) {
		String name = base.replace('/', '.');
		while (name.startsWith(".")) {
			name = name.substring(1);
		}
		BUNDLES.addIfAbsent(name);
	}

	/**
	 * Returns the text of key from the first registered bundle that has it, or the key itself.
	 * With arguments the text is a MessageFormat pattern. Without, it is returned as written
	 * except that a doubled apostrophe ('') becomes one, as MessageFormat would do, so a text
	 * reads the same whichever way it is called.
	 */
	public static String getMessage(String key, Object... args) {
		Locale locale = defaultLocale;
		for (String name : BUNDLES) {
			ResourceBundle bundle;
			try {
				bundle = ResourceBundle.getBundle(name, locale);
			} catch (MissingResourceException e) {
				continue;
			}
			if (bundle.containsKey(key)) {
				String text = bundle.getString(key);
				if (args == null || args.length == 0) {
					return text.replace("''", "'");
				}
				return new MessageFormat(text, locale).format(args);
			}
		}
		return key;
	}

	public static Locale getDefaultLocale() {
		return defaultLocale;
	}

	public static void setDefaultLocale(Locale locale) {
		if (locale != null) {
			defaultLocale = locale;
		}
	}
}
