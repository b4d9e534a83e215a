/*
 * Shows a read-only, multi-line summary of the database-creation settings and enables Finish once
 * the summary has been shown. lazyCreateControl builds a label and a scrolling text area.
 * afterCurrentPageShow then refills that text area from the static TaskMetaData fields each time
 * the page is shown, so it needs the controls to exist already. beforePreviousPageShow and
 * afterCurrentPageShow both clear the shared static TaskMetaData.ACTION_ERROR flag, which other
 * wizards also read and set. Help requests go to either the dialog help system or the workbench,
 * depending on the container.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateSummaryPage extends AbstractWizardPage {
	/**
	 * Null until lazyCreateControl runs; its whole content is replaced on every show, so nothing
	 * typed or appended earlier survives.
	 */
	private Text summaryText;
	/**
	 * Holds the page root and the navigation step indicator; getParentComposite exposes it so
	 * wizards can update the step status.
	 */
	private ParentComposite parentComposite;

	public CreateSummaryPage() {
		super("create_summary");
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.createdb.summary.title"));
	}

	/**
	 * Lays out one column: the info label fills the row horizontally, and the text area below
	 * takes all remaining space in both directions.
	 */
	public void lazyCreateControl(Composite parent) {
		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite composite = parentComposite.createRootComposite();
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		Label infoLabel = new Label(composite, SWT.NONE);
		infoLabel.setText(Messages.getMessage("dbca.createdb.summary.info.title"));
		infoLabel.setLayoutData(gridData);
		// A fresh GridData is needed here because SWT layout data must not be shared between two
		// controls.
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		summaryText = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// Forces a white background except when SystemUtil.getOS() returns 5 or 4; on those two
		// codes the text area keeps its default background.
		if (SystemUtil.getOS() != 5 && SystemUtil.getOS() != 4) {
			summaryText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		}
		summaryText.setLayoutData(gridData);
	}

	@Override
	public boolean beforePreviousPageShow() {
		CommonWizardDialog commonWizardDialog = (CommonWizardDialog) getWizard().getContainer();
		Button finishButton = commonWizardDialog.getButton(IDialogConstants.FINISH_ID);
		if (finishButton != null) {
			finishButton.setText(Messages.getMessage("dbca.createdb.summary.finishbutton.text"));
			TaskMetaData.ACTION_ERROR = false;
		}
		return super.beforePreviousPageShow();
	}

	@Override
	public void afterCurrentPageShow() {
		parentComposite.getNavigationComposite().setStepStatue(8);
		// Cleared on every show, so a later Finish starts without an error mark left by a previous
		// attempt.
		TaskMetaData.ACTION_ERROR = false;
		// Built fresh from TaskMetaData on each show, so values changed on earlier pages appear
		// without any other refresh.
		StringBuilder summary = new StringBuilder();
		summary.append(Messages.getMessage("dbca.createdb.summary.dbname") + TaskMetaData.databaseName + "\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.instname") + TaskMetaData.instanceName + "\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.dbpath") + TaskMetaData.dataPath + "\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.port") + TaskMetaData.port + "\n");
		// Optional lines appear only when their flag is set; here the use-db-name yes/no line
		// depends on showUseDbNameButton.
		if (TaskMetaData.showUseDbNameButton) {
			summary.append(Messages.getMessage("dbca.createdb.summary.use_db_name") + (TaskMetaData.useDbName ? Messages.getMessage("dbca.createdb.summary.yes")
					: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		}
		if (StringUtil.isNotEmpty(TaskMetaData.ctlPath)) {
			summary.append("\n" + Messages.getMessage("dbca.createdb.summary.ctlfile") + "\n");
			summary.append(TaskMetaData.ctlPath + "\n");
		}
		summary.append("\n" + Messages.getMessage("dbca.createdb.summary.datafile") + "\n");
		String dataPath = TaskMetaData.dataPath;
		if (!dataPath.endsWith(File.separator)) {
			dataPath = dataPath + File.separator;
		}
		// Adds a separator only when the path lacks a trailing one, e.g. "/db" and "/db/" both
		// give "/db/SYSTEM.DBF"; the same rule applies to ROLL, TEMP and MAIN below.
		summary.append(TaskMetaData.systemPath
				+ (TaskMetaData.systemPath.endsWith(SystemUtil.FILE_SEPARATOR) ? "SYSTEM.DBF\n"
						: (SystemUtil.FILE_SEPARATOR + "SYSTEM.DBF\n")));
		summary.append(TaskMetaData.rollPath
				+ (TaskMetaData.rollPath.endsWith(SystemUtil.FILE_SEPARATOR) ? "ROLL.DBF\n"
						: (SystemUtil.FILE_SEPARATOR + "ROLL.DBF\n")));
		summary.append(TaskMetaData.tempPath
				+ (TaskMetaData.tempPath.endsWith(SystemUtil.FILE_SEPARATOR) ? "TEMP.DBF\n"
						: (SystemUtil.FILE_SEPARATOR + "TEMP.DBF\n")));
		summary.append(TaskMetaData.mainPath
				+ (TaskMetaData.mainPath.endsWith(SystemUtil.FILE_SEPARATOR) ? "MAIN.DBF\n"
						: (SystemUtil.FILE_SEPARATOR + "MAIN.DBF\n")));
		// Each mirror path gets its own block, preceded by a blank line, and the block is skipped
		// when the path is empty.
		if (StringUtil.isNotEmpty(TaskMetaData.systemMirrorPath)) {
			summary.append("\n");
			summary.append(Messages.getMessage("dbca.createdb.summary.systemmirrorpath") + "\n" + TaskMetaData.systemMirrorPath + "\n");
		}
		if (StringUtil.isNotEmpty(TaskMetaData.mainMirrorPath)) {
			summary.append("\n");
			summary.append(Messages.getMessage("dbca.createdb.summary.mainmirrorpath") + "\n" + TaskMetaData.mainMirrorPath + "\n");
		}
		if (StringUtil.isNotEmpty(TaskMetaData.rollMirrorPath)) {
			summary.append("\n");
			summary.append(Messages.getMessage("dbca.createdb.summary.rollmirrorpath") + "\n" + TaskMetaData.rollMirrorPath + "\n");
		}
		// Writes a header and then one line per log path; a null or empty array leaves out the
		// whole block.
		if (TaskMetaData.logPathes != null && TaskMetaData.logPathes.length > 0) {
			summary.append("\n" + Messages.getMessage("dbca.createdb.summary.logfile") + "\n");
			for (String path : TaskMetaData.logPathes) {
				summary.append(path + "\n");
			}
		}
		if (StringUtil.isNotEmpty(TaskMetaData.elogPath)) {
			summary.append("\n" + Messages.getMessage("dbca.createdb.summary.elog") + "\n");
			summary.append(TaskMetaData.elogPath + "\n");
		}
		// Units are fixed in the text: the extent size is followed by a localized description, the
		// page size gets "K" and the log size gets "M".
		summary.append("\n" + Messages.getMessage("dbca.createdb.summary.extentsize") + TaskMetaData.extentSize + Messages.getMessage("dbca.createdb.summary.extentsize.desc")
				+ "\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.pagesize") + TaskMetaData.pageSize + "K\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.logsize") + TaskMetaData.logSize + "M\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.timezone") + TaskMetaData.timeZone + "\n");
		// pageCheck and charset are used as indexes into name arrays, so they must lie within
		// those arrays' bounds.
		summary.append(Messages.getMessage("dbca.createdb.summary.pagecheck") + Constant.PAGE_CHECK_ARR[TaskMetaData.pageCheck] + "\n");
		// Globals.HGCPML selects which charset name array translates the index.
		if (Globals.HGCPML) {
			summary.append(Messages.getMessage("dbca.createdb.summary.charset") + Globals.CHARSET_NAME_ARR_HGCPML[TaskMetaData.charset] + "\n");
		} else {
			summary.append(Messages.getMessage("dbca.createdb.summary.charset") + Globals.CHARSET_NAME_ARR[TaskMetaData.charset] + "\n");
		}
		summary.append(Messages.getMessage("dbca.createdb.summary.usbkeypin") + TaskMetaData.usbKeyPin + "\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.block_enc_slice") + TaskMetaData.blockEncSlice + "\n");
		// The same encryptFlag also drives the encrypt-password yes/no line further down.
		if (TaskMetaData.encryptFlag) {
			summary.append(Messages.getMessage("dbca.createdb.summary.encryptengine") + TaskMetaData.encryptEngine + "\n");
		}
		summary.append(
				Messages.getMessage("dbca.createdb.summary.case") + (TaskMetaData.caseSensitive ? Messages.getMessage("dbca.createdb.summary.yes") : Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		if (TaskMetaData.showLengthInChar) {
			summary.append(Messages.getMessage("dbca.createdb.summary.lengthinchar") + (TaskMetaData.lengthInCharFlag ? Messages.getMessage("dbca.createdb.summary.yes")
					: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		}
		summary.append(Messages.getMessage("dbca.createdb.summary.blankpadmode") + (TaskMetaData.blankPadMode ? Messages.getMessage("dbca.createdb.summary.yes")
				: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		summary.append(Messages.getMessage("dbca.createdb.summary.use_new_hash") + (TaskMetaData.useNewHash ? Messages.getMessage("dbca.createdb.summary.yes")
				: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		// With Globals.ZB set, the four cipher names are listed, plus the rlog name when
		// rlogEncryptNameFlag is true; otherwise only the log encryption yes/no line is shown.
		if (Globals.ZB) {
			summary.append(Messages.getMessage("dbca.createdb.summary.trans_cipher_name") + TaskMetaData.transCipherName + "\n");
			summary.append(Messages.getMessage("dbca.createdb.summary.shake_crypto") + TaskMetaData.shakeCrypto + "\n");
			summary.append(Messages.getMessage("dbca.createdb.summary.ukey_name") + TaskMetaData.ukeyName + "\n");
			summary.append(Messages.getMessage("dbca.createdb.summary.user_auth_hash_name") + TaskMetaData.userAuthHashName + "\n");
			if (TaskMetaData.rlogEncryptNameFlag) {
				summary.append(Messages.getMessage("dbca.createdb.summary.rlog_encrypt_name") + TaskMetaData.rlogEncryptName + "\n");
			}
		} else {
			summary.append(Messages.getMessage("dbca.createdb.summary.log") + (TaskMetaData.logEncryptFlag ? Messages.getMessage("dbca.createdb.summary.yes")
					: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		}
		// The priv line is shown for any user list whose length is not exactly two.
		if (TaskMetaData.userPasswords.length != 2) {
			summary.append(Messages.getMessage("dbca.createdb.summary.priv") + (TaskMetaData.privFlag ? Messages.getMessage("dbca.createdb.summary.yes")
					: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		}
		summary.append(Messages.getMessage("dbca.createdb.summary.encryptpassword") + (TaskMetaData.encryptFlag ? Messages.getMessage("dbca.createdb.summary.yes")
				: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
		summary.append("\n");
		// This block adds the external-encryption yes/no line, and the three external names follow
		// only when externalEncryptEngineFlag is true.
		if (Globals.EXTERNAL_ENCRYPT) {
			summary.append(Messages.getMessage("dbca.createdb.summary.external.encrypt") + (TaskMetaData.externalEncryptEngineFlag ? Messages.getMessage("dbca.createdb.summary.yes")
					: Messages.getMessage("dbca.createdb.summary.no")) + "\n");
			if (TaskMetaData.externalEncryptEngineFlag) {
				summary.append(Messages.getMessage("dbca.createdb.summary.external.cipher_name") + TaskMetaData.externalCipherName + "\n");
				summary.append(Messages.getMessage("dbca.createdb.summary.external.hash_name") + TaskMetaData.externalHashName + "\n");
				summary.append(Messages.getMessage("dbca.createdb.summary.external.crypto_name") + TaskMetaData.externalCryptoName + "\n");
			}
			summary.append("\n");
		}
		// Lists users whose password entry is non-empty; SYSDBO is included only when privFlag is
		// set. For example, with privFlag false, a SYSDBO entry with password "p" is left out,
		// while any other user with "p" gets a line.
		if (TaskMetaData.userPasswords != null) {
			for (String[] userPassword : TaskMetaData.userPasswords) {
				if ((TaskMetaData.privFlag || !StringUtil.equals(userPassword[0], "SYSDBO")) && userPassword[1] != null && userPassword[1].length() > 0) {
					summary.append(Messages.getMessage("dbca.createdb.summary.modify") + userPassword[0] + Messages.getMessage("dbca.createdb.summary.modifypassword.desc") + "\n");
				}
			}
		}
		// The sample-schema flags are read by fixed index from createSampleArr.
		if (TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_BOOKSHOP]) {
			summary.append("\n" + Messages.getMessage("dbca.createdb.summary.createbookshop"));
		}
		if (TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_DMHR]) {
			summary.append("\n" + Messages.getMessage("dbca.createdb.summary.createdmhr"));
		}
		summaryText.setText(summary.toString());
		// Puts the caret at the start of the text.
		summaryText.setSelection(0);
		((CommonWizard) getWizard()).setCanFinish(true);
		// Finish becomes possible only after this page has been shown, and updateButtons makes the
		// container re-read that state at once.
		getContainer().updateButtons();
	}

	public ParentComposite getParentComposite() {
		return parentComposite;
	}

	/**
	 * In a dialog container, the page's help id is used, with general help as the fallback when it
	 * is null; getHelpContextId here always returns a non-null id, so the fallback is reached only
	 * through an override.
	 */
	public void performHelp() {
		if (isDialogContainer()) {
			String helpId = getHelpContextId();
			if (helpId != null) {
				HelpSystem.displayHelp(helpId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String helpId = getHelpContextId();
			WorkbenchManager.displayHelp(helpId);
		}
	}

	protected String getHelpContextId() {
		return "com.norrolix.dbca.CreateSummaryPage";
	}
}
