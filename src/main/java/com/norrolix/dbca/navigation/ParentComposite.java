/*
 * Builds the wizard's main container: a full-size grid holding the navigation sidebar, then a
 * vertical separator, then the page content composite. The sidebar's steps follow
 * TaskMetaData.actionType at the moment createParentComposite runs.
 */
package com.norrolix.dbca.navigation;

import com.norrolix.dbca.task.TaskMetaData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ParentComposite {
	private Composite parent;
	private int style;
	/**
	 * The sidebar, separator and content area take one cell each, so three columns keep them in
	 * one row; fewer columns make them wrap.
	 */
	private int columnNum;
	private NavigationComposite navigationComposite;

	/**
	 * @return the navigationComposite
	 */
	public NavigationComposite getNavigationComposite() {
		return navigationComposite;
	}

	private Composite rootComposite;

	public ParentComposite(Composite parent, int style, int columnNum) {
		super();
		this.parent = parent;
		this.style = style;
		this.columnNum = columnNum;
	}

	public Composite createParentComposite() {
		Composite parentComposite = new Composite(parent, style);
		GridLayout parentLayout = new GridLayout(columnNum, false);
		// Zero margins and spacing let the sidebar and separator sit flush with the edges.
		parentLayout.horizontalSpacing = 0;
		parentLayout.verticalSpacing = 0;
		parentLayout.marginWidth = 0;
		parentLayout.marginHeight = 0;
		parentComposite.setLayout(parentLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parentComposite.setLayoutData(gridData);
		// TaskMetaData.actionType must already hold one of the four task types.
		navigationComposite = new NavigationComposite(parentComposite, SWT.NONE, TaskMetaData.actionType);
		Label leftLine = new Label(parentComposite, SWT.SEPARATOR | SWT.VERTICAL);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		leftLine.setLayoutData(gridData);
		return parentComposite;
	}

	public Composite createRootComposite() {
		// Each call builds a new parent container and sidebar, then nests the content composite as
		// its last cell.
		rootComposite = new Composite(createParentComposite(), SWT.NONE);
		return rootComposite;
	}

}
