package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that builds its controls lazily: createControl only makes an empty container, and
 * lazyCreateControl fills it the first time the page is shown.
 */
public abstract class AbstractWizardPage extends WizardPage {

	private Composite container;

	private boolean created;

	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		setControl(container);
	}

	/**
	 * Builds the page's controls inside the given container (GridLayout, no margins).
	 */
	public abstract void lazyCreateControl(Composite parent);

	@Override
	public void setVisible(boolean visible) {
		if (visible && !created && container != null) {
			created = true;
			lazyCreateControl(container);
			container.layout(true, true);
		}
		super.setVisible(visible);
	}

	/** Called each time the page has become the current page. */
	public void afterCurrentPageShow() {
	}

	/** Called when Next is pressed on this page; false keeps the page. */
	public boolean beforeNextPageShow() {
		return true;
	}

	/** Called when Back is pressed on this page; false keeps the page. */
	public boolean beforePreviousPageShow() {
		return true;
	}

	protected String getHelpContextId() {
		return null;
	}

	/** True when the page is hosted in a wizard dialog (not in a workbench editor). */
	protected boolean isDialogContainer() {
		return getContainer() instanceof WizardDialog;
	}

	/** Re-validates the page whenever the text changes. */
	protected void setModifyListener(Text text) {
		text.addModifyListener(e -> validatePage());
	}

	protected void validatePage() {
	}
}
