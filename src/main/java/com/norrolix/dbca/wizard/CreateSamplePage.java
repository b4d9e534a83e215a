/*
 * Shows the sample-schema step, where two check boxes, each followed by a read-only description,
 * let the user choose the bookshop and dmhr samples. The choices are kept in
 * TaskMetaData.createSampleArr at the Constant SAMPLE_INDEX positions. afterCurrentPageShow loads
 * the boxes from that array, and beforeNextPageShow writes them back. When TaskMetaData.privFlag
 * is set, both boxes are disabled and both samples are stored as false, whatever the boxes show.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 创建示例库页面
 */
public class CreateSamplePage extends AbstractWizardPage {

	private Button dmHRButton;
	private Button bookShopButton;

	private ParentComposite parentComposite;

	private Composite rightComposite;
	private Text bookShopIntroText;
	private Text dmHRIntroText;

	public CreateSamplePage() {
		super("create_sample");
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages
				.getMessage("dbca.createdb.sample.title"));
	}

	public void lazyCreateControl(Composite parent) {
		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		rightComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		// Rows are spaced 10 apart instead of 5 when SystemUtil.isZH reports the default locale as
		// Chinese.
		gridLayout.verticalSpacing = SystemUtil.isZH(Messages
				.getDefaultLocale()) ? 10 : 5;
		rightComposite.setLayout(gridLayout);
		rightComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 构建bookShop相关控件
		bookShopButton = new Button(rightComposite, SWT.CHECK);
		bookShopButton.setText(Messages
				.getMessage("dbca.createdb.sample.bookshop.select.sample"));
		bookShopButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));

		// A read-only, wrapping, no-focus Text given the parent's background serves as a label
		// whose long description wraps across all three columns.
		bookShopIntroText = new Text(rightComposite, SWT.READ_ONLY
				| SWT.WRAP | SWT.NO_FOCUS);
		bookShopIntroText.setBackground(rightComposite.getBackground());
		bookShopIntroText.setText(Messages
				.getMessage("dbca.createdb.sample.bookshop.info.title"));
		bookShopIntroText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 3, 1));

		// An empty row spanning all three columns separates the two samples.
		Label spacerLabel = new Label(rightComposite, SWT.NONE);
		spacerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				3, 1));

		// 构建dmHR相关控件
		dmHRButton = new Button(rightComposite, SWT.CHECK);
		dmHRButton.setText(Messages
				.getMessage("dbca.createdb.sample.dmhr.select.sample"));
		dmHRButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));

		dmHRIntroText = new Text(rightComposite, SWT.READ_ONLY
				| SWT.WRAP | SWT.NO_FOCUS);
		dmHRIntroText.setBackground(rightComposite.getBackground());
		dmHRIntroText.setText(Messages
				.getMessage("dbca.createdb.sample.dmhr.info.title"));
		dmHRIntroText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();

		// With privFlag set, the boxes are only disabled and not reloaded, so they keep whatever
		// they last showed, and beforeNextPageShow ignores them in that case.
		if (TaskMetaData.privFlag) {
			dmHRButton.setEnabled(false);
			bookShopButton.setEnabled(false);
		} else {
			dmHRButton.setEnabled(true);
			bookShopButton.setEnabled(true);
			bookShopButton.setSelection(TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_BOOKSHOP]);
			dmHRButton.setSelection(TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_DMHR]);
		}

		// This is navigation step 7. Finish stays off, and updateButtons refreshes the dialog to
		// match.
		parentComposite.getNavigationComposite().setStepStatue(7);
		((CommonWizard) this.getWizard()).setCanFinish(false);
		getContainer().updateButtons();
	}

	@Override
	public boolean beforeNextPageShow() {
		// The boxes are read only when privFlag is clear. Otherwise both entries become false, so
		// a bookshop box left checked before privFlag was turned on still stores false.
		if (!TaskMetaData.privFlag) {
			TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_BOOKSHOP] = bookShopButton.getSelection();
			TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_DMHR] = dmHRButton.getSelection();
		} else {
			TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_BOOKSHOP] = false;
			TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_DMHR] = false;
		}

		return super.beforeNextPageShow();
	}

	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String contextId = getHelpContextId();
			WorkbenchManager.displayHelp(contextId);
		}
	}

	protected String getHelpContextId() {
		return "com.norrolix.dbca.CreateSamplePage";
	}

}
