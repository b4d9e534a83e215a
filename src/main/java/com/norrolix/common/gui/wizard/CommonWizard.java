package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard whose Finish state is set explicitly by its pages (setCanFinish, then
 * getContainer().updateButtons()) and that may offer an About button.
 */
public abstract class CommonWizard extends Wizard {

	private boolean canFinish;

	private boolean aboutAvailable;

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	public void setAboutAvailable(boolean aboutAvailable) {
		this.aboutAvailable = aboutAvailable;
	}

	public boolean isAboutAvailable() {
		return aboutAvailable;
	}
}
