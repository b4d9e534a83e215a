/*
 * Renders a small markup subset into a read-only StyledText. parse walks the input tag by tag and
 * hands each decoded text run to add, which appends it to the content buffer and records a
 * StyleRange when the run is colored, bold or linked. render then pushes the whole buffer and all
 * ranges to the widget after every setText, append or underline change. The mouse listeners map a
 * point to a text offset and look up a link range to switch the cursor or call openLink.
 */
package com.norrolix.common.gui.text;

import com.norrolix.common.gui.util.ColorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only text that renders a small HTML subset: plain text (line breaks kept), &lt;br&gt;,
 * &lt;b&gt;, &lt;font color="RRGGBB"&gt; and &lt;a href="..."&gt;. A click on a link calls
 * {@link #openLink(String)}.
 */
public class HtmlText extends StyledText {

	/**
	 * Matches name=value pairs: group 3 holds a double-quoted value, group 4 a single-quoted one,
	 * and group 5 a bare value that runs up to whitespace or '>'.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private StringBuilder content = new StringBuilder();

	/** Styled ranges; link ranges carry the href in StyleRange.data. */
	private List<StyleRange> ranges = new ArrayList<StyleRange>();

	private boolean underlineForHyperlink;

	public HtmlText(Composite parent, int style) {
		super(parent, style | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		setCaret(null);
		addListener(SWT.MouseUp, e -> {
			String href = e.button == 1 ? getLinkAt(e.x, e.y) : null;
			if (href != null) {
				openLink(href);
			}
		});
		addListener(SWT.MouseMove, e -> setCursor(getLinkAt(e.x, e.y) == null ? null
				: getDisplay().getSystemCursor(SWT.CURSOR_HAND)));
	}

	/** Replaces the content with the given markup. */
	@Override
	public void setText(String html) {
		// A new buffer and range list make setText drop earlier appends, whereas append keeps
		// adding to them.
		content = new StringBuilder();
		ranges = new ArrayList<StyleRange>();
		append(html, true);
	}

	/** Appends plain text. */
	@Override
	public void append(String text) {
		append(text, false);
	}

	/** Appends text, parsed as markup when html is true. */
	public void append(String text, boolean html) {
		if (text != null) {
			if (html) {
				parse(text);
			} else {
				// Plain text is kept as it is, with no entity decoding and no style range.
				add(text, null, false, null);
			}
		}
		render();
	}

	public void setUnderlineForHyperlink(boolean underline) {
		this.underlineForHyperlink = underline;
		render();
	}

	public boolean isUnderlineForHyperlink() {
		return underlineForHyperlink;
	}

	/** Called when a link is clicked. Does nothing by default. */
	public void openLink(String href) {
	}

	private void parse(String html) {
		List<Color> colors = new ArrayList<Color>();
		// Nesting depth of open <b> tags; text is bold while the depth is above zero, so in
		// <b><b>x</b>y</b> the y stays bold.
		int bold = 0;
		String href = null;
		int i = 0;
		while (i < html.length()) {
			int start = html.indexOf('<', i);
			int end = start < 0 ? -1 : html.indexOf('>', start);
			// With no complete tag left, the rest of the input, including a lone '<', is added as
			// text and parsing stops.
			if (end < 0) {
				add(decode(html.substring(i)), last(colors), bold > 0, href);
				break;
			}
			add(decode(html.substring(i, start)), last(colors), bold > 0, href);
			String tag = html.substring(start + 1, end).trim();
			// The tag name is the text before the first space or slash, so 'br/' and 'br /' both
			// give br.
			String name = tag.split("[\\s/]", 2)[0].toLowerCase(Locale.ROOT);
			if (tag.startsWith("/")) {
				name = tag.substring(1).trim().toLowerCase(Locale.ROOT);
				// A closing tag pops the innermost color or one bold level, and an unmatched
				// closer is ignored; </a> ends the link outright.
				if (name.equals("font") && !colors.isEmpty()) {
					colors.remove(colors.size() - 1);
				} else if (name.equals("b") && bold > 0) {
					bold--;
				} else if (name.equals("a")) {
					href = null;
				}
			} else if (name.equals("br")) {
				add("\n", null, false, null);
			} else if (name.equals("font")) {
				Color color = parseColor(attribute(tag, "color"));
				// A missing or unparsable color pushes the current color again, so the matching
				// </font> still pops exactly one entry and the stack stays balanced.
				colors.add(color == null ? last(colors) : color);
			} else if (name.equals("b")) {
				bold++;
			} else if (name.equals("a")) {
				String value = attribute(tag, "href");
				href = value == null ? "" : value;
			}
			i = end + 1;
		}
	}

	private void add(String text, Color color, boolean bold, String href) {
		if (text.isEmpty()) {
			return;
		}
		int start = content.length();
		content.append(text);
		// Unstyled runs get no range and keep the widget's default look.
		if (color != null || bold || href != null) {
			StyleRange range = new StyleRange(start, text.length(), color, null, bold ? SWT.BOLD : SWT.NORMAL);
			// Links without an enclosing font color use the system link color; a font color takes
			// precedence.
			if (href != null && color == null) {
				range.foreground = getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
			}
			range.data = href;
			ranges.add(range);
		}
	}

	private void render() {
		super.setText(content.toString());
		for (StyleRange range : ranges) {
			// Underline is recomputed from the flag on each render, so setUnderlineForHyperlink
			// also affects links that are already shown.
			range.underline = range.data != null && isUnderlineForHyperlink();
		}
		setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
	}

	private String getLinkAt(int x, int y) {
		int offset = getOffsetAtPoint(new Point(x, y));
		// getOffsetAtPoint gives -1 when the point is over no character, so no link is found.
		if (offset >= 0) {
			for (StyleRange range : ranges) {
				if (range.data != null && offset >= range.start && offset < range.start + range.length) {
					return (String) range.data;
				}
			}
		}
		return null;
	}

	private static Color last(List<Color> colors) {
		return colors.isEmpty() ? null : colors.get(colors.size() - 1);
	}

	private static String attribute(String tag, String name) {
		Matcher matcher = ATTRIBUTE.matcher(tag);
		while (matcher.find()) {
			if (matcher.group(1).equalsIgnoreCase(name)) {
				String value = matcher.group(3) != null ? matcher.group(3)
						: matcher.group(4) != null ? matcher.group(4) : matcher.group(5);
				return decode(value);
			}
		}
		return null;
	}

	/** "#RRGGBB" or "RRGGBB"; null when not parsable. */
	private static Color parseColor(String value) {
		if (value == null) {
			return null;
		}
		String hex = value.trim().startsWith("#") ? value.trim().substring(1) : value.trim();
		if (!hex.matches("[0-9a-fA-F]{6}")) {
			return null;
		}
		// For example, '#FF8000' gives rgb 0xFF8000, which the shifts split into red 255, green
		// 128 and blue 0.
		int rgb = Integer.parseInt(hex, 16);
		return ColorFactory.getColor(rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	private static String decode(String text) {
		// &amp; is replaced last, so '&amp;lt;' becomes '&lt;' and not '<'.
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}
}
