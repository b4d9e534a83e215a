/*
 * Builds the wizard's left sidebar, with one row of icon and text per step in a two-column grid.
 * The constructor picks the step list from the action type and builds the labels.
 * setStepStatue(step) marks every earlier step with the OK icon in plain font and the given step
 * with the NEXT_ABLE icon in bold. It leaves later steps unchanged, so going back keeps whatever
 * icon and font they already had.
 */
package com.norrolix.dbca.navigation;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.resource.image.Images;
import com.norrolix.dbca.task.Constant;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 左侧边的导航composite
 */
public class NavigationComposite {
	private Composite composite;
	private int style;
	private Label[] imageLabels;
	private Label[] textLabels;
	/**
	 * Names are looked up once, when the object is built; the create flow has nine steps, drop and
	 * delete have three each, and service registration has two.
	 */
	private String[] stepNamesForCreateDB = new String[] {
			Messages.getMessage("dbca.sidebar.lable.template"),
			Messages.getMessage("dbca.sidebar.lable.directory"),
			Messages.getMessage("dbca.sidebar.lable.name"),
			Messages.getMessage("dbca.sidebar.lable.files"),
			Messages.getMessage("dbca.sidebar.lable.parameters"),
			Messages.getMessage("dbca.sidebar.lable.password"),
			Messages.getMessage("dbca.sidebar.lable.example"),
			Messages.getMessage("dbca.sidebar.lable.summary"),
			Messages.getMessage("dbca.sidebar.lable.createdb") };
	private String[] stepNamesForDropDB = new String[] {
			Messages.getMessage("dbca.sidebar.lable.name"),
			Messages.getMessage("dbca.sidebar.lable.summary_drop"),
			Messages.getMessage("dbca.sidebar.lable.dropdb") };
	private String[] stepNamesForRegService = new String[] {
			Messages.getMessage("dbca.sidebar.lable.regservice"),
			Messages.getMessage("dbca.sidebar.lable.createservice") };
	
	private String[] stepNamesForDeleteService = new String[] {
			Messages.getMessage("dbca.sidebar.lable.servicename"),
			Messages.getMessage("dbca.sidebar.lable.summary_delete"),
			Messages.getMessage("dbca.sidebar.lable.deleteservice") };

	private String[] stepNames;
	private Composite leftComposite;

	public NavigationComposite(Composite composite, int style, int actionType) {
		super();
		this.composite = composite;
		this.style = style;
		if (actionType == Constant.CREATE_DB) {
			// actionType must be one of the four task types. Any other value leaves stepNames null, and prepare() then
			// throws NullPointerException.
			stepNames = stepNamesForCreateDB;
		} else if (actionType == Constant.DROP_DB) {
			stepNames = stepNamesForDropDB;
		} else if (actionType == Constant.REG_SERVICE) {
			stepNames = stepNamesForRegService;
		} else if(actionType == Constant.DELETE_SERVICE){
			stepNames = stepNamesForDeleteService;
		}
		createComposite();
	}

	private void prepare() {
		// Both arrays are indexed by step number minus one.
		imageLabels = new Label[stepNames.length];
		textLabels = new Label[stepNames.length];
		for (int i = 0; i < stepNames.length; i++) {
			// The image label and the text label are added in turn, so the two-column layout pairs
			// them into one row per step.
			Label imageLabel = new Label(leftComposite, SWT.NONE);
			imageLabel.setImage(ImageFactory.getImage(Images.NEXT_DISABLE));
			imageLabels[i] = imageLabel;

			Label textLabel = new Label(leftComposite, SWT.NONE);
			textLabel.setText(stepNames[i]);
			textLabels[i] = textLabel;
		}
	}

	private void createComposite() {
		GridData gridData;

		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = SWTUtility.scaleByDPI(150);
		// A DPI-scaled 150 pixels, replaced by a fixed 180 on OS codes 4 and 5.
		if(SystemUtil.getOS()==5||SystemUtil.getOS()==4)
			gridData.widthHint = 180;
		leftComposite = new Composite(composite, style);
		GridLayout leftCompLayout = new GridLayout(2, false);
		leftCompLayout.horizontalSpacing = 5;
		leftCompLayout.verticalSpacing = 18;
		// OS code 4 gets tighter row spacing, 10 instead of 18.
		if(SystemUtil.getOS()==4)
			leftCompLayout.verticalSpacing = 10;
		leftCompLayout.marginWidth = 10;
		leftCompLayout.marginHeight = 12;
		leftCompLayout.marginLeft = 8;
		leftComposite.setLayout(leftCompLayout);
		leftComposite.setLayoutData(gridData);
		leftComposite.setBackground(ColorFactory.getColor(250, 252, 252));
		// INHERIT_FORCE makes every label show the sidebar's background color.
		leftComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		prepare();
		// Lays out the parent so the new sidebar takes its width at once.
		composite.layout();

	}

	/**
	 * step is 1-based and must lie between 1 and the number of steps; 0 or anything higher goes
	 * past the label arrays. For example, step 3 marks rows 0 and 1 done and bolds row 2.
	 */
	public void setStepStatue(int step) {
		int i = 0;
		for (i = 0; i < step - 1; i++){
			Label imageLabel = imageLabels[i];
			imageLabel.setImage(ImageFactory.getImage(Images.OK));
			Label textLabel = textLabels[i];
			// Starts from the first FontData of the default font and changes only its style.
			FontData fontData = JFaceResources.getDefaultFont()
					.getFontData()[0];
			fontData.setStyle(SWT.NONE);
			Font font = FontFactory.getFont(fontData);
			textLabel.setFont(font);
		}
		Label imageLabel = imageLabels[step - 1];
		imageLabel.setImage(ImageFactory.getImage(Images.NEXT_ABLE));
		Label textLabel = textLabels[step - 1];
		FontData fontData = JFaceResources.getDefaultFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		Font font = FontFactory.getFont(fontData);
		textLabel.setFont(font);

		// Lays out both levels again because bold text can widen a label.
		leftComposite.layout();
		composite.layout();
	}
}
