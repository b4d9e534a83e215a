package com.norrolix.dbca;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Test helper: a copy of the stand-in installation as DM_HOME, and a robot that answers the
 * dialogs a job opens. Steps run in order from a display timer, so they also reach dialogs that
 * block in nested event loops; a step waits until a shell that matches it is open.
 */
public final class Ui {

	public static final String DM_HOME;

	static {
		try {
			Path home = Files.createTempDirectory("dmhome");
			copy(new File(System.getProperty("DM_HOME", "target/dmhome")).toPath(), home);
			DM_HOME = home.toString();
			System.setProperty("DM_HOME", DM_HOME);
			com.norrolix.common.i18n.Messages.registerResource("/com/norrolix/tool/resource/i18n/dbca/messages");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void copy(Path src, Path dest) throws Exception {
		try (var paths = Files.walk(src)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = dest.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
	}

	/** One step: when a shell matching {@code when} is open, {@code then} runs on it. */
	public record Step(String name, Predicate<Shell> when, Consumer<Shell> then) {
	}

	private static final List<Step> steps = new ArrayList<>();
	private static final List<String> failures = new ArrayList<>();
	private static long deadline;
	public static long stepTimeoutMs = 120_000;

	private Ui() {
	}

	/** Loads this class first, so that DM_HOME points at the copy before the program reads it. */
	public static void init() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** A step for the shell whose title or any label contains {@code text}. */
	public static Step on(String text, Consumer<Shell> then) {
		return new Step(text, s -> s.getText().contains(text) || allText(s).contains(text), then);
	}

	/** A step for the wizard page whose description has the message of {@code key}. */
	public static Step page(String key, Consumer<Shell> then) {
		return on(com.norrolix.common.i18n.Messages.getMessage(key), then);
	}

	/** Presses a dialog button by its JFace label, e.g. IDialogConstants.NEXT_LABEL. */
	public static Consumer<Shell> press(String label) {
		return s -> click(s, label);
	}

	/** Queues steps; they run from a timer while the caller blocks in a dialog. */
	public static void plan(Step... more) {
		boolean idle = steps.isEmpty();
		steps.addAll(List.of(more));
		deadline = System.currentTimeMillis() + stepTimeoutMs;
		if (idle) {
			display().timerExec(200, Ui::tick);
		}
	}

	private static void tick() {
		if (steps.isEmpty()) {
			return;
		}
		// re-armed first: an action may block in a nested event loop, where the next steps run
		display().timerExec(200, Ui::tick);
		Step step = steps.get(0);
		for (Shell shell : display().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && step.when().test(shell)) {
				steps.remove(0);
				deadline = System.currentTimeMillis() + stepTimeoutMs;
				try {
					step.then().accept(shell);
				} catch (Throwable t) {
					failures.add(step.name() + ": " + t);
					abort();
				}
				return;
			}
		}
		if (System.currentTimeMillis() > deadline) {
			failures.add("no dialog for step '" + step.name() + "'; open: " + titles());
			abort();
		}
	}

	private static void abort() {
		steps.clear();
		Shell[] shells = display().getShells();
		for (int i = shells.length - 1; i >= 0; i--) {
			cancel(shells[i]);
		}
	}

	/** Fails when a step failed or is still waiting; clears the plan. */
	public static void check() {
		List<String> all = new ArrayList<>(failures);
		for (Step s : steps) {
			all.add("step not reached: " + s.name());
		}
		failures.clear();
		steps.clear();
		if (!all.isEmpty()) {
			throw new AssertionError(String.join("\n", all));
		}
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static boolean waitFor(java.util.function.BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display().readAndDispatch()) {
				display().timerExec(50, () -> { });
				display().sleep();
			}
		}
		return cond.getAsBoolean();
	}

	public static String titles() {
		List<String> t = new ArrayList<>();
		for (Shell s : display().getShells()) {
			t.add(s.getText() + (s.isVisible() ? "" : "(hidden)"));
		}
		return t.toString();
	}

	public static <T extends Control> List<T> find(Composite root, Class<T> type, Predicate<T> cond) {
		List<T> out = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c) && cond.test(type.cast(c))) {
				out.add(type.cast(c));
			}
			if (c instanceof Composite) {
				out.addAll(find((Composite) c, type, cond));
			}
		}
		return out;
	}

	private static String plain(String s) {
		return s.replace("&", "").trim();
	}

	public static Button button(Composite root, String text) {
		List<Button> b = find(root, Button.class, x -> plain(x.getText()).equals(plain(text)) && x.isVisible());
		if (b.isEmpty()) {
			throw new AssertionError("no button '" + text + "' in " + root);
		}
		return b.get(0);
	}

	/** Clicks a button as a user would: radios and checks change their selection first. */
	public static void click(Button b) {
		if ((b.getStyle() & SWT.RADIO) != 0) {
			for (Control c : b.getParent().getChildren()) {
				if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
					((Button) c).setSelection(c == b);
				}
			}
		} else if ((b.getStyle() & SWT.CHECK) != 0) {
			b.setSelection(!b.getSelection());
		}
		b.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	public static void click(Composite root, String text) {
		click(button(root, text));
	}

	/** The visible text fields of a shell in layout order. */
	public static List<Text> texts(Composite root) {
		return find(root, Text.class, t -> t.isVisible() && t.isEnabled() && t.getEditable());
	}

	/** The text field right after the label that starts with {@code label} in the same parent. */
	public static Text field(Composite root, String label) {
		return after(root, label, Text.class);
	}

	public static Combo combo(Composite root, String label) {
		return after(root, label, Combo.class);
	}

	static <T extends Control> T after(Composite root, String label, Class<T> type) {
		for (Label l : find(root, Label.class, x -> x.isVisible() && plain(x.getText()).startsWith(plain(label)))) {
			Control[] siblings = l.getParent().getChildren();
			for (int i = List.of(siblings).indexOf(l) + 1; i < siblings.length; i++) {
				if (type.isInstance(siblings[i])) {
					return type.cast(siblings[i]);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after label '" + label + "'");
	}

	public static void set(Text t, String value) {
		t.setText(value);
		t.notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
	}

	public static void select(Combo c, String item) {
		c.select(c.indexOf(item));
		c.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		c.notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
	}

	/** Text of every label and text field of a shell, to check what a dialog says. */
	public static String allText(Composite root) {
		StringBuilder sb = new StringBuilder();
		for (Control c : find(root, Control.class, Control::isVisible)) {
			if (c instanceof Label) {
				sb.append(((Label) c).getText()).append('\n');
			} else if (c instanceof Text) {
				sb.append(((Text) c).getText()).append('\n');
			} else if (c instanceof org.eclipse.swt.custom.StyledText) {
				sb.append(((org.eclipse.swt.custom.StyledText) c).getText()).append('\n');
			}
		}
		return sb.toString();
	}

	/** A push button found by its tool tip, for buttons that show only an image. */
	public static Button buttonWithTip(Composite root, String tip) {
		List<Button> b = find(root, Button.class, x -> tip.equals(x.getToolTipText()));
		if (b.isEmpty()) {
			throw new AssertionError("no button with tip '" + tip + "'");
		}
		return b.get(0);
	}

	/**
	 * Edits a table cell as a user would: a click selects the row and opens its editor, Enter
	 * applies the text.
	 */
	public static void editCell(org.eclipse.swt.widgets.Table table, int row, String value) {
		table.setSelection(row);
		org.eclipse.swt.graphics.Rectangle r = table.getItem(row).getBounds(0);
		org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
		e.x = r.x + 5;
		e.y = r.y + r.height / 2;
		e.button = 1;
		e.count = 1;
		table.notifyListeners(SWT.MouseDown, e);
		// the editor of this row: another row's editor may still be open
		Text editor = find(table, Text.class, t -> t.isVisible()
				&& table.getDisplay().map(t.getParent(), table, t.getBounds()).intersects(0, r.y, Integer.MAX_VALUE, r.height)).get(0);
		set(editor, value);
		org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
		enter.character = '\r';
		enter.keyCode = SWT.CR;
		editor.notifyListeners(SWT.KeyDown, enter);
	}

	/** Clicks the link of a styled (HTML) text whose text contains {@code label}. */
	public static void clickLink(Composite root, String label) {
		org.eclipse.swt.custom.StyledText t = find(root, org.eclipse.swt.custom.StyledText.class,
				x -> x.getText().contains(label)).get(0);
		org.eclipse.swt.graphics.Point p = t.getLocationAtOffset(t.getText().indexOf(label) + 1);
		org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
		e.x = p.x + 1;
		e.y = p.y + t.getLineHeight() / 2;
		e.button = 1;
		t.notifyListeners(SWT.MouseUp, e);
	}

	/**
	 * Closes a shell as its Cancel button would: a dialog of the program then returns CANCEL, so
	 * that the program ends instead of opening its next dialog, which no step would answer.
	 */
	static void cancel(Shell shell) {
		if (shell.isDisposed()) {
			return;
		}
		if (shell.getData() instanceof org.eclipse.jface.window.Window w) {
			try {
				java.lang.reflect.Method m = org.eclipse.jface.window.Window.class.getDeclaredMethod("setReturnCode", int.class);
				m.setAccessible(true);
				m.invoke(w, org.eclipse.jface.window.Window.CANCEL);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			w.close();
		}
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	/** Selects the entry {@code item} of the first visible list, as a click on it would. */
	public static void pick(Composite root, String item) {
		org.eclipse.swt.widgets.List l = find(root, org.eclipse.swt.widgets.List.class, x -> x.isVisible()).get(0);
		if (l.indexOf(item) < 0) {
			throw new AssertionError("no entry '" + item + "' in " + List.of(l.getItems()));
		}
		l.setSelection(l.indexOf(item));
		l.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * A step that answers the native file chooser of an SWT FileDialog (GTK 3) with {@code path}:
	 * selects the file, or types a new one's name, as a user would, then accepts once the chooser has it, or cancels.
	 */
	public static Step chooseFile(String path) {
		return new Step("file chooser: " + path, s -> fileChooser() != 0, s -> {
			long w = fileChooser();
			byte[] b = org.eclipse.swt.internal.Converter.wcsToMbcs(path, true);
			long p = org.eclipse.swt.internal.gtk.OS.g_malloc(b.length);
			org.eclipse.swt.internal.C.memmove(p, b, b.length);
			org.eclipse.swt.internal.gtk3.GTK3.gtk_file_chooser_set_filename(w, p);
			org.eclipse.swt.internal.gtk.OS.g_free(p);
			if (!new java.io.File(path).exists()) { // a new file is typed as a name in a save chooser
				org.eclipse.swt.internal.gtk.GTK.gtk_file_chooser_set_current_name(w,
						org.eclipse.swt.internal.Converter.wcsToMbcs(new java.io.File(path).getName(), true));
			}
			acceptFile(w, 50);
		});
	}

	private static void acceptFile(long w, int tries) {
		long name = org.eclipse.swt.internal.gtk3.GTK3.gtk_file_chooser_get_filename(w);
		if (name == 0 && tries > 0) {
			display().timerExec(100, () -> acceptFile(w, tries - 1));
			return;
		}
		org.eclipse.swt.internal.gtk.OS.g_free(name);
		// cancel when the chooser does not take the file
		int response = name == 0 ? org.eclipse.swt.internal.gtk.GTK.GTK_RESPONSE_CANCEL : org.eclipse.swt.internal.gtk.GTK.GTK_RESPONSE_ACCEPT;
		org.eclipse.swt.internal.gtk.OS.g_signal_emit_by_name(w, org.eclipse.swt.internal.Converter.wcsToMbcs("response", true), response);
	}

	/** The visible GTK file chooser dialog, 0 if none is open. */
	private static long fileChooser() {
		long list = org.eclipse.swt.internal.gtk.GTK.gtk_window_list_toplevels();
		long found = 0;
		for (long l = list; l != 0; l = org.eclipse.swt.internal.gtk.OS.g_list_next(l)) {
			long w = org.eclipse.swt.internal.gtk.OS.g_list_data(l);
			long n = org.eclipse.swt.internal.gtk.OS.G_OBJECT_TYPE_NAME(w);
			byte[] b = new byte[org.eclipse.swt.internal.C.strlen(n)];
			org.eclipse.swt.internal.C.memmove(b, n, b.length);
			if (new String(b).equals("GtkFileChooserDialog") && org.eclipse.swt.internal.gtk.GTK.gtk_widget_get_visible(w)) {
				found = w;
			}
		}
		org.eclipse.swt.internal.gtk.OS.g_list_free(list);
		return found;
	}
}
