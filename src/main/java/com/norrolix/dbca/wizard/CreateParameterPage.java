/*
 * Shows the database parameter step by hosting an AbstractCreateParameterPage and moving values
 * between it and the static fields of TaskMetaData. When the controls are built,
 * createDBCADBInitParams copies the current TaskMetaData values into a DBCADBInitParams, and the
 * anonymous subclass's getDBInitParams copies the edited values back into the same fields. Moving
 * on is allowed only when the hosted page's own beforeNextPageShow accepts. The privFlag written
 * back here is read by the password and sample pages.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.DBCADBInitParams;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 创建参数页面
 */
public class CreateParameterPage extends AbstractWizardPage {

	private ParentComposite parentComposite;
	/**
	 * Shared parameter editor created with PAGE_TYPE_DBCA. Its beforeNextPageShow decides whether
	 * this page may be left, and it hands values back through getDBInitParams.
	 */
	private AbstractCreateParameterPage abstractCreateParameterPage;

	public CreateParameterPage() {
		super("create_parameter");
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.createdb.param.title"));
	}

	public void lazyCreateControl(Composite parent) {
		// The initial values are taken from TaskMetaData at this point through
		// createDBCADBInitParams. The boolean argument is true when TaskMetaData.userPasswords
		// holds more than two entries.
		abstractCreateParameterPage = new AbstractCreateParameterPage(
				getShell(), createDBCADBInitParams(), TaskMetaData.userPasswords.length > 2,
				AbstractCreateParameterPage.PAGE_TYPE_DBCA) {

					@Override
					public void getDBInitParams(DBCADBInitParams dbInitParams) {
						TaskMetaData.charset = dbInitParams.getCharset();
						TaskMetaData.ciphersAndHashsAndCryptos = dbInitParams
								.getCiphersAndHashsAndCryptos();
						TaskMetaData.encryptEngine = dbInitParams
								.getEncryptEngine();
						TaskMetaData.encryptEngineStrArr = dbInitParams
								.getEncryptEngineStrArr();
						TaskMetaData.hashEncryptEngineStrArr = dbInitParams
								.getHashEncryptEngineStrArr();
						TaskMetaData.extentSize = dbInitParams.getExtentSize();
						TaskMetaData.externalCipherName = dbInitParams
								.getExternalCipherName();
						TaskMetaData.externalCryptoName = dbInitParams
								.getExternalCryptoName();
						TaskMetaData.externalHashName = dbInitParams
								.getExternalHashName();
						TaskMetaData.logSize = dbInitParams.getLogSize();
						TaskMetaData.pageCheck = dbInitParams.getPageCheck();
						TaskMetaData.pageSize = dbInitParams.getPageSize();
						TaskMetaData.pageCheckHashAlgorithm = dbInitParams
								.getPageCheckHashAlgorithm();
						TaskMetaData.timeZone = dbInitParams.getTimeZone();
						TaskMetaData.usbKeyPin = dbInitParams.getUsbKeyPin();
						TaskMetaData.blockEncSlice = dbInitParams
								.getBlockEncSlice();

						// Boolean
						TaskMetaData.blankPadMode = dbInitParams
								.isBlankPadMode();
						TaskMetaData.caseSensitive = dbInitParams
								.isCaseSensitive();
						TaskMetaData.encryptFlag = dbInitParams.isEncryptFlag();
						TaskMetaData.externalEncryptEngineFlag = dbInitParams
								.isExternalEncryptEngineFlag();
						TaskMetaData.initExeType = dbInitParams.isInitExeType();
						TaskMetaData.lengthInCharFlag = dbInitParams
								.isLengthInCharFlag();
						TaskMetaData.logEncryptFlag = dbInitParams
								.isLogEncryptFlag();
						TaskMetaData.rlogEncryptNameFlag = dbInitParams
								.isRlogEncryptNameFlag();
						TaskMetaData.rlogEncryptName = dbInitParams
								.getRlogEncryptName();
						TaskMetaData.userAuthHashName = dbInitParams
								.getUserAuthHashName();
						TaskMetaData.transCipherName = dbInitParams
								.getTransCipherName();

						TaskMetaData.shakeCrypto = dbInitParams.getShakeCrypto();
						TaskMetaData.ukeyName = dbInitParams.getUkeyName();
						// privFlag is read later by CreatePasswordPage, which passes it to its
						// editor, and by CreateSamplePage, which disables the sample choices when
						// it is set.
						TaskMetaData.privFlag = dbInitParams.isPrivFlag();
						TaskMetaData.useNewHash = dbInitParams.isUseNewHash();
					}

				};

		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		abstractCreateParameterPage.lazyCreateControl(rootComposite);
	}

	@Override
	public void afterCurrentPageShow() {
		// This is navigation step 5. Finish is turned off on this page, and updateButtons makes
		// the dialog apply that.
		parentComposite.getNavigationComposite().setStepStatue(5);
		((CommonWizard) this.getWizard()).setCanFinish(false);

		getContainer().updateButtons();
	}

	/**
	 * Builds a new DBCADBInitParams from the current TaskMetaData fields, the inverse of
	 * getDBInitParams above.
	 */
	private DBCADBInitParams createDBCADBInitParams() {
		DBCADBInitParams dbInitParams = new DBCADBInitParams();
		dbInitParams.setBlankPadMode(TaskMetaData.blankPadMode);
		dbInitParams.setCaseSensitive(TaskMetaData.caseSensitive);
		dbInitParams.setCharset(TaskMetaData.charset);
		dbInitParams
				.setCiphersAndHashsAndCryptos(TaskMetaData.ciphersAndHashsAndCryptos);
		dbInitParams.setEncryptEngine(TaskMetaData.encryptEngine);
		dbInitParams.setEncryptEngineStrArr(TaskMetaData.encryptEngineStrArr);
		dbInitParams
				.setHashEncryptEngineStrArr(TaskMetaData.hashEncryptEngineStrArr);
		dbInitParams.setEncryptFlag(TaskMetaData.encryptFlag);
		dbInitParams.setExtentSize(TaskMetaData.extentSize);
		dbInitParams.setExternalCipherName(TaskMetaData.externalCipherName);
		dbInitParams.setExternalCryptoName(TaskMetaData.externalCryptoName);
		dbInitParams.setExternalEncryptEngineFlag(TaskMetaData.externalEncryptEngineFlag);
		dbInitParams.setExternalHashName(TaskMetaData.externalHashName);
		dbInitParams.setInitExeType(TaskMetaData.initExeType);
		dbInitParams.setLengthInCharFlag(TaskMetaData.lengthInCharFlag);
		dbInitParams.setLogEncryptFlag(TaskMetaData.logEncryptFlag);

		dbInitParams.setRlogEncryptNameFlag(TaskMetaData.rlogEncryptNameFlag);
		dbInitParams.setRlogEncryptName(TaskMetaData.rlogEncryptName);
		dbInitParams.setUserAuthHashName(TaskMetaData.userAuthHashName);
		dbInitParams.setTransCipherName(TaskMetaData.transCipherName);

		dbInitParams.setShakeCrypto(TaskMetaData.shakeCrypto);
		dbInitParams.setUkeyName(TaskMetaData.ukeyName);
		dbInitParams.setLogSize(TaskMetaData.logSize);
		dbInitParams.setPageCheck(TaskMetaData.pageCheck);
		dbInitParams.setPageCheckHashAlgorithm(TaskMetaData.pageCheckHashAlgorithm);
		dbInitParams.setPageSize(TaskMetaData.pageSize);
		dbInitParams.setPrivFlag(TaskMetaData.privFlag);
		dbInitParams.setTimeZone(TaskMetaData.timeZone);
		dbInitParams.setUsbKeyPin(TaskMetaData.usbKeyPin);

		dbInitParams.setBlockEncSlice(TaskMetaData.blockEncSlice);
		dbInitParams.setUseNewHash(TaskMetaData.useNewHash);
		

		return dbInitParams;
	}

	@Override
	public boolean beforeNextPageShow() {
		// A false result from the hosted page keeps the wizard on this step and skips the
		// base-class check.
		if (!abstractCreateParameterPage.beforeNextPageShow()) {
			return false;
		}

		return super.beforeNextPageShow();
	}

	/**
	 * Uses the same help routing as the other wizard pages, keyed by this page's context id.
	 */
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
		return "com.norrolix.dbca.CreateParameterPage";
	}

	public static void main(String[] args) {
	}

}
