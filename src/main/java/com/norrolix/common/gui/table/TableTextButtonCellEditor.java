package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor with an editable text field and a "..." button; the button calls openDialogBox,
 * whose non-null result becomes the value.
 */
public abstract class TableTextButtonCellEditor extends DialogCellEditor {

	private Text text;

	private Button button;

	public TableTextButtonCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Control createContents(Composite cell) {
		text = new Text(cell, SWT.NONE);
		text.setFont(cell.getFont());
		text.addKeyListener(KeyListener.keyPressedAdapter(e -> keyReleaseOccured(e)));
		// Enter and Escape belong to the editor, not to the dialog's default button.
		text.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
		text.addModifyListener(e -> markDirty());
		text.addFocusListener(FocusListener.focusLostAdapter(e -> focusLost()));
		return text;
	}

	@Override
	protected Button createButton(Composite parent) {
		button = super.createButton(parent);
		return button;
	}

	@Override
	protected void updateContents(Object value) {
		if (text != null && !text.isDisposed()) {
			text.setText(value == null ? "" : value.toString());
		}
	}

	@Override
	protected Object doGetValue() {
		return text.getText();
	}

	@Override
	protected void doSetFocus() {
		text.setFocus();
		text.selectAll();
	}

	/**
	 * Applies the value only when the focus really left the editor: moving between the text and
	 * the button, or a dialog opened from the button, keeps it active.
	 */
	@Override
	protected void focusLost() {
		final Display display = text.getDisplay();
		display.asyncExec(() -> {
			if (text.isDisposed() || !isActivated() || display.getActiveShell() != text.getShell()) {
				return;
			}
			if (!text.isFocusControl() && (button == null || !button.isFocusControl())) {
				TableTextButtonCellEditor.super.focusLost();
			}
		});
	}
}
