/*
 * Builds an SWT form for the settings of a new database inside a vertically scrolling area, fills
 * it from a shared DBCADBInitParams object, then validates the user's input and writes it back.
 * lazyCreateControl creates the widgets, including rows added only under Globals flags, the
 * security edition flag or the page type. It then calls afterCurrentPageShow to load the combo
 * item lists, fillCurrentPage to copy stored values in, and, outside ZB builds,
 * setDefaultEncryptEngine. beforeNextPageShow checks each field, copies accepted values into the
 * same params object and finally calls the subclass hook getDBInitParams. Several check box
 * listeners also write their flags into that object as soon as they are clicked. lazyCreateControl
 * must run first, because every other instance method uses the widget fields it assigns.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.DBCADBInitParams;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses supply only getDBInitParams. Conditional widgets stay null unless their flag was set
 * at creation, and every later access to them is guarded by the same flag, so those flags must not
 * change after lazyCreateControl has run.
 */
public abstract class AbstractCreateParameterPage {
	/**
	 * Two-column sub-grid spanning all three columns of the main form; it holds the option check
	 * boxes, which fill it row by row.
	 */
	private Composite paramComposite;

	private Text dbNameText;
	private Combo extentSizeCombo;
	private Combo pageSizeCombo;
	private Text logSizeText;
	
	private Combo pageCheckCombo;
	private Combo hashAlgorithmCombo;
	private Combo charSetCombo;
	private Text timeZoneText;
	private Text usbKeyPinText;
	private Combo blockEncSliceCombo;
	private Button caseSensitiveButton;
	private Button blankPadModeButton;
	private Button lengthInCharFlagButton;
	private Button logEncryptButton;
	private Button useNewHashButton;
	private Button privFlagButton;
	
	private Label transCipherNameLabel;
	private Combo transCipherNameCombo;
	private Label shakeCryptoLabel;
	private Combo shakeCryptoCombo;
	private Label ukeyNameLabel;
	private Text ukeyNameText;
	private Button ukeyNameButton;
	private Label userAuthHashNameLabel;
	private Combo userAuthHashNameCombo;
	private Button rlogEncryptNameButton;
	private Label rlogEncryptNameLabel;
	private Combo rlogEncryptNameCombo;
	
	private Combo encryptEngineCombo;
	private Button encryptButton;
	private Label encryptEngineLabel;
	
	private Button externalEncryptButton;
	private Combo externalCipherNameCombo;
	private Combo externalHashNameCombo;
	private Combo externalCryptoNameCombo;
	
	private Text encryptPwdText;
	private Text encryptCPwdText;
	
	
	/**
	 * When true, privFlagButton is created, filled and read; when false it stays null and the priv
	 * flag in the params is left untouched.
	 */
	private boolean securityEdition;
	
	/**
	 * The object given to the constructor. Listeners write into it at once, fillCurrentPage reads
	 * from it and beforeNextPageShow writes the validated values back into it.
	 */
	private DBCADBInitParams dbInitParams;
	
	private Shell shell;
	
	/**
	 * DEPLOY pages add a database name row with its own checks and use the looser checkTimeZone2;
	 * DBCA pages use the strict checkTimeZone.
	 */
	public static int PAGE_TYPE_DBCA = 1;
	public static int PAGE_TYPE_DEPLOY = 2;
	
	/**
	 * Block encryption slice choices in bytes; lazyCreateControl preselects index 2, "4096",
	 * before fillCurrentPage applies the stored value.
	 */
	public static String[] BLOCK_ENC_SLICE = new String[] { "0", "512", "4096" };

	private int pageType;

	public AbstractCreateParameterPage(Shell shell, DBCADBInitParams dbInitParams, boolean securityEdition,
			int pageType) {
		this.shell = shell;
		this.securityEdition = securityEdition;
		this.pageType = pageType;
		this.dbInitParams = dbInitParams;
	}
	
	/**
	 * Hook called as the last step of beforeNextPageShow, and only after every check has passed
	 * and every field has been copied into the params.
	 */
	public abstract void getDBInitParams(DBCADBInitParams dbInitParams);

	/**
	 * Builds the whole form under rootComposite. Values are applied only at the end, after the
	 * item lists are loaded, because an SWT read-only combo takes setText only when the text
	 * matches one of its items.
	 */
	public void lazyCreateControl(Composite rootComposite) {
		// create ui
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two-column root grid with no spacing or margins; the scrolled area takes the first cell
		// and grows in both directions.
		GridLayout rootCompositeGrid = new GridLayout(2, false);
		rootCompositeGrid.horizontalSpacing = 0;
		rootCompositeGrid.verticalSpacing = 0;
		rootCompositeGrid.marginWidth = 0;
		rootCompositeGrid.marginHeight = 0;
		rootComposite.setLayout(rootCompositeGrid);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		
		// Scrolls vertically only; its content and minimum size are set once all rows exist, at
		// the end of this method.
		ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite, SWT.V_SCROLL);
		GridLayout gl = new GridLayout();
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		scrolledComposite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledComposite.setLayoutData(gd);
		
		
		
		// Three-column grid: label, input and a unit or description. Every row must add exactly
		// three cells, which is why empty Labels are inserted where a row has no third part;
		// dropping one shifts every later row.
		Composite rightComposite = new Composite(scrolledComposite, SWT.NONE);
		rootCompositeGrid = new GridLayout(3, false);
		rootCompositeGrid.marginWidth = 10;
		rootCompositeGrid.marginHeight = 10;
		rootCompositeGrid.verticalSpacing = 15;
		rightComposite.setLayout(rootCompositeGrid);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridData centerGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		
		// Deploy pages get a database name row first. Its preset text is replaced by
		// fillCurrentPage with the name held in the params.
		if (this.pageType == AbstractCreateParameterPage.PAGE_TYPE_DEPLOY) {
			Label dbNameLabel = new Label(rightComposite, SWT.NONE);
			dbNameLabel.setText(Messages.getMessage("deploy.manager.editor.d_b_config_page.db_name_label_title"));
			dbNameText = new Text(rightComposite, SWT.BORDER);
			dbNameText.setLayoutData(centerGridData);
			dbNameText.setText("NORROLIX");
			dbNameText.setLayoutData(centerGridData);
			// Empty third cell that completes the database name row.
			new Label(rightComposite, SWT.NONE);
		}
		
		Label extentSizeLabel = new Label(rightComposite, SWT.NONE);
		extentSizeLabel.setText(Messages.getMessage("dbca.createdb.param.extentsize"));
		extentSizeCombo = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
		extentSizeCombo.setItems(Constant.EXTENT_SIZE_ARR);
		extentSizeCombo.setLayoutData(centerGridData);

		Label extentSizeDescLabel = new Label(rightComposite, SWT.NONE);
		extentSizeDescLabel.setText(Messages.getMessage("dbca.createdb.param.extentsize.desc"));
		
		Label pageSizeLabel = new Label(rightComposite, SWT.NONE);
		pageSizeLabel.setText(Messages.getMessage("dbca.createdb.param.pagesize"));
		pageSizeCombo = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
		// Initial page size items in K; afterCurrentPageShow replaces this list, cutting it down
		// to 4 and 8 for init-exe runs.
		pageSizeCombo.setItems(new String[] { "4", "8", "16", "32" });
		pageSizeCombo.setLayoutData(centerGridData);
		Label pageSizeDescLabel = new Label(rightComposite, SWT.NONE);
		pageSizeDescLabel.setText("K");

		Label logSizeLabel = new Label(rightComposite, SWT.NONE);
		logSizeLabel.setText(Messages.getMessage("dbca.createdb.param.logsize"));
		logSizeText = new Text(rightComposite, SWT.BORDER);
		logSizeText.setLayoutData(centerGridData);
		
		Label logSizeDescLabel = new Label(rightComposite, SWT.NONE);
		logSizeDescLabel.setText(Messages.getMessage("dbca.createdb.param.logsize.desc"));

		Label timeZoneLabel = new Label(rightComposite, SWT.NONE);
		timeZoneLabel.setText(Messages.getMessage("dbca.createdb.param.timezone"));
		timeZoneText = new Text(rightComposite, SWT.BORDER);
		timeZoneText.setLayoutData(centerGridData);
		
		Label timeZoneDescLabel = new Label(rightComposite, SWT.NONE);
		// Shown range; checkTimeZone accepts offsets from -779 to +840 minutes, which matches
		// -12:59 through +14:00.
		timeZoneDescLabel.setText("(-12:59~+14:00)");

		Label pageCheckLabel = new Label(rightComposite, SWT.NONE);
		pageCheckLabel.setText(Messages.getMessage("dbca.createdb.param.pagecheck"));
		pageCheckCombo = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
		pageCheckCombo.setLayoutData(centerGridData);
		pageCheckCombo.setItems(Constant.PAGE_CHECK_ARR);
		// Page check index 2 is the only choice that enables the hash combo. If the hash field is
		// blank at that point, the first hash item is selected, so picking index 2 never leaves an
		// empty algorithm behind unless the list itself is empty.
		pageCheckCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				hashAlgorithmCombo.setEnabled(pageCheckCombo.getSelectionIndex() == 2);
				if (StringUtil.isEmpty(hashAlgorithmCombo.getText())) {
					hashAlgorithmCombo.select(0);
				}
			}
		});
		
		// Fills the third cell of the page check row.
		new Label(rightComposite, SWT.NONE);
		
		// an engine list holding only an empty entry lets the user type the name
		int encryptComboStyle = SWT.BORDER | SWT.READ_ONLY;
		// The style chosen here is shared by the hash, ZB, encrypt engine and external algorithm
		// combos, so all of them become editable or read-only together.
		if (TaskMetaData.encryptEngineStrArr.length == 1 && StringUtil.isEmpty(TaskMetaData.encryptEngineStrArr[0])) {
			encryptComboStyle = SWT.BORDER;
		}
		
		Label hashAlgorithmLabel = new Label(rightComposite, SWT.NONE);
		hashAlgorithmLabel.setText(Messages.getMessage("dbca.createdb.param.hash_algorithm"));
		hashAlgorithmCombo = new Combo(rightComposite, encryptComboStyle);
		hashAlgorithmCombo.setLayoutData(centerGridData);
		// Starts disabled; only the page check listener turns it on.
		hashAlgorithmCombo.setEnabled(false);
		
		new Label(rightComposite, SWT.NONE);
		
		Label charSetLabel = new Label(rightComposite, SWT.NONE);
		charSetLabel.setText(Messages.getMessage("dbca.createdb.param.charset"));
		charSetCombo = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
		charSetCombo.setLayoutData(centerGridData);
		// The list depends on Globals.HGCPML. The charset is stored as a selection index, so the
		// order of these arrays decides which charset an index means.
		if (Globals.HGCPML) {
			charSetCombo.setItems(Globals.CHARSET_NAME_ARR_HGCPML);
		} else {
			charSetCombo.setItems(Globals.CHARSET_NAME_ARR);
		}
		new Label(rightComposite, SWT.NONE);

		Label usbKeyPinLabel = new Label(rightComposite, SWT.NONE);
		usbKeyPinLabel.setText(Messages.getMessage("dbca.createdb.param.usbkeypin"));
		usbKeyPinText = new Text(rightComposite, SWT.BORDER);
		usbKeyPinText.setLayoutData(centerGridData);
		
		Label usbKeyPinDescLabel = new Label(rightComposite, SWT.NONE);
		usbKeyPinDescLabel.setText(Messages.getMessage("dbca.createdb.param.usbkeypin.desc"));

		Label blockEncSliceLabel = new Label(rightComposite, SWT.NONE);
		blockEncSliceLabel.setText(Messages.getMessage("dbca.createdb.param.block_enc_slice"));
		blockEncSliceCombo = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
		blockEncSliceCombo.setItems(BLOCK_ENC_SLICE);
		blockEncSliceCombo.setLayoutData(centerGridData);
		// Selects "4096" as the default slice.
		blockEncSliceCombo.select(2);
		
		Label blockEncSliceDescLabel = new Label(rightComposite, SWT.NONE);
		blockEncSliceDescLabel.setText("B");

		// Holds the check box options; the later full-width rows go back to rightComposite.
		paramComposite = new Composite(rightComposite, SWT.NONE);
		rootCompositeGrid = new GridLayout(2, false);
		rootCompositeGrid.marginWidth = 0;
		rootCompositeGrid.marginHeight = 0;
		rootCompositeGrid.verticalSpacing = 10;
		paramComposite.setLayout(rootCompositeGrid);
		paramComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		caseSensitiveButton = new Button(paramComposite, SWT.CHECK);
		caseSensitiveButton.setText(Messages.getMessage("dbca.createdb.param.case"));
		caseSensitiveButton.setLayoutData(gridData);

		blankPadModeButton = new Button(paramComposite, SWT.CHECK);
		blankPadModeButton.setText(Messages.getMessage("dbca.createdb.param.blankpadmode"));
		blankPadModeButton.setLayoutData(gridData);

		// Created only when TaskMetaData.showLengthInChar is set; both fillCurrentPage and
		// beforeNextPageShow test the same flag before touching it.
		if (TaskMetaData.showLengthInChar) {
			lengthInCharFlagButton = new Button(paramComposite, SWT.CHECK);
			lengthInCharFlagButton.setText(Messages.getMessage("dbca.createdb.param.lengthinchar"));
			lengthInCharFlagButton.setLayoutData(gridData);
		}

		// The log encryption box exists only outside ZB builds, where ZB uses its own rlog options
		// instead, and it is greyed out under ZBMM. The non-ZB branches of fillCurrentPage and
		// beforeNextPageShow are the only code that uses it.
		if (!Globals.ZB) {
			logEncryptButton = new Button(paramComposite, SWT.CHECK);
			logEncryptButton.setText(Messages.getMessage("dbca.createdb.param.log"));
			logEncryptButton.setLayoutData(gridData);
			if (Globals.ZBMM) {
				logEncryptButton.setEnabled(false);
			}
		}

		useNewHashButton = new Button(paramComposite, SWT.CHECK);
		useNewHashButton.setText(Messages.getMessage("dbca.createdb.param.use_new_hash"));
		useNewHashButton.setLayoutData(gridData);

		// Only the security edition offers the privilege flag.
		if (securityEdition) {
			privFlagButton = new Button(paramComposite, SWT.CHECK);
			privFlagButton.setText(Messages.getMessage("dbca.createdb.param.priv"));
			privFlagButton.setLayoutData(gridData);
		}

		// ZB builds add rows for transport cipher, user auth hash, shake crypto, a ukey file path
		// with a browse button, and an optional rlog encryption name. Their item lists are loaded
		// in afterCurrentPageShow.
		if (Globals.ZB) {
			transCipherNameLabel = new Label(rightComposite, SWT.NONE);
			transCipherNameLabel.setText(Messages.getMessage("dbca.createdb.param.trans_cipher_name_label"));
			transCipherNameCombo = new Combo(rightComposite, encryptComboStyle);
			transCipherNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			userAuthHashNameLabel = new Label(rightComposite, SWT.NONE);
			userAuthHashNameLabel.setText(Messages.getMessage("dbca.createdb.param.user_auth_hash_name_label"));
			userAuthHashNameCombo = new Combo(rightComposite, encryptComboStyle);
			userAuthHashNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			shakeCryptoLabel = new Label(rightComposite, SWT.NONE);
			shakeCryptoLabel.setText(Messages.getMessage("dbca.createdb.param.shake_crypto_label"));
			shakeCryptoCombo = new Combo(rightComposite, encryptComboStyle);
			shakeCryptoCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			ukeyNameLabel = new Label(rightComposite, SWT.NONE);
			ukeyNameLabel.setText(Messages.getMessage("dbca.createdb.param.ukey_name_label"));
			ukeyNameText = new Text(rightComposite, SWT.BORDER);
			ukeyNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			ukeyNameButton = new Button(rightComposite, SWT.NONE);
			ukeyNameButton.setText(Messages.getMessage("dbca.createdb.param.ukey_name_button"));
			// Browse button: opens a file dialog on the page's shell and copies the chosen path
			// into the ukey field; a blank result keeps the current text.
			ukeyNameButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					FileDialog dialog = new FileDialog(AbstractCreateParameterPage.this.getShell());
					String filePath = StringUtil.trimToEmpty(dialog.open());
					if (StringUtil.isEmpty(filePath)) {
						return;
					}
					ukeyNameText.setText(filePath);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// A default selection is handled the same way as a click.
					widgetSelected(e);
				}
			});
			
			rlogEncryptNameButton = new Button(rightComposite, SWT.CHECK);
			rlogEncryptNameButton.setText(Messages.getMessage("dbca.createdb.param.rlog_encrypt_name_button"));
			rlogEncryptNameButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
			
			rlogEncryptNameLabel = new Label(rightComposite, SWT.NONE);
			rlogEncryptNameLabel.setText(Messages.getMessage("dbca.createdb.param.rlog_encrypt_name_label"));
			rlogEncryptNameCombo = new Combo(rightComposite, encryptComboStyle);
			rlogEncryptNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			// Writes the rlog flag into the params at once and enables the name label and combo
			// only while the box is checked; fillCurrentPage sets the same states from the stored
			// flag.
			rlogEncryptNameButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					dbInitParams.setRlogEncryptNameFlag(rlogEncryptNameButton.getSelection());
					rlogEncryptNameLabel.setEnabled(rlogEncryptNameButton.getSelection());
					rlogEncryptNameCombo.setEnabled(rlogEncryptNameButton.getSelection());
				}
			});
		}

		// Under BMJ or ZBMM the user cannot change the encrypt flag here; the stored value still
		// comes from fillCurrentPage.
		encryptButton = new Button(rightComposite, SWT.CHECK);
		encryptButton.setText(Messages.getMessage("dbca.createdb.param.encrypt"));
		encryptButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		if (Globals.BMJ || Globals.ZBMM) {
			encryptButton.setEnabled(false);
		}
		
		encryptEngineLabel = new Label(rightComposite, SWT.NONE);
		encryptEngineLabel.setText(Messages.getMessage("dbca.createdb.param.encryptengine"));
		encryptEngineCombo = new Combo(rightComposite, encryptComboStyle);
		encryptEngineCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// This starting state holds only until fillCurrentPage, which sets both widgets from the
		// stored encrypt flag.
		if (Globals.BMJ) {
			encryptEngineLabel.setEnabled(true);
			encryptEngineCombo.setEnabled(true);
		} else {
			encryptEngineLabel.setEnabled(false);
			encryptEngineCombo.setEnabled(false);
		}

		// Stores the encrypt flag in the params right away and keeps the engine label and combo
		// enabled only while the box is checked.
		encryptButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				dbInitParams.setEncryptFlag(encryptButton.getSelection());
				encryptEngineLabel.setEnabled(encryptButton.getSelection());
				encryptEngineCombo.setEnabled(encryptButton.getSelection());
			}
		});

		// Optional external encryption rows; all six widgets start disabled and follow the
		// external check box.
		if (Globals.EXTERNAL_ENCRYPT) {
			externalEncryptButton = new Button(rightComposite, SWT.CHECK);
			externalEncryptButton.setText(Messages.getMessage("dbca.createdb.param.external.encrypt"));
			externalEncryptButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

			GridData externalEncryptGridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			final Label externalCipherNameLabel = new Label(rightComposite, SWT.NONE);
			externalCipherNameLabel.setText(Messages.getMessage("dbca.createdb.param.external.cipher_name"));
			externalCipherNameCombo = new Combo(rightComposite, encryptComboStyle);
			externalCipherNameCombo.setLayoutData(externalEncryptGridData);

			final Label externalHashNameLabel = new Label(rightComposite, SWT.NONE);
			externalHashNameLabel.setText(Messages.getMessage("dbca.createdb.param.external.hash_name"));
			externalHashNameCombo = new Combo(rightComposite, encryptComboStyle);
			externalHashNameCombo.setLayoutData(externalEncryptGridData);

			final Label externalCryptoNameLabel = new Label(rightComposite, SWT.NONE);
			externalCryptoNameLabel.setText(Messages.getMessage("dbca.createdb.param.external.crypto_name"));
			externalCryptoNameCombo = new Combo(rightComposite, encryptComboStyle);
			externalCryptoNameCombo.setLayoutData(externalEncryptGridData);

			externalCipherNameLabel.setEnabled(false);
			externalHashNameLabel.setEnabled(false);
			externalCryptoNameLabel.setEnabled(false);
			externalCipherNameCombo.setEnabled(false);
			externalHashNameCombo.setEnabled(false);
			externalCryptoNameCombo.setEnabled(false);

			// Records the external flag in the params immediately and toggles all three label and
			// combo pairs to match the box.
			externalEncryptButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					dbInitParams.setExternalEncryptEngineFlag(externalEncryptButton.getSelection());
					externalCipherNameLabel.setEnabled(externalEncryptButton.getSelection());
					externalCipherNameCombo.setEnabled(externalEncryptButton.getSelection());
					externalHashNameLabel.setEnabled(externalEncryptButton.getSelection());
					externalHashNameCombo.setEnabled(externalEncryptButton.getSelection());
					externalCryptoNameLabel.setEnabled(externalEncryptButton.getSelection());
					externalCryptoNameCombo.setEnabled(externalEncryptButton.getSelection());
				}
			});
		}
		
		// The content grows to the viewport size but never shrinks below its preferred size, so
		// the vertical scroll bar appears once the window is shorter than the form.
		scrolledComposite.setContent(rightComposite);
		scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setMinSize(rightComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Item lists first, then values, so that read-only combos can match the stored text.
		afterCurrentPageShow(this.dbInitParams);
		fillCurrentPage(this.dbInitParams);

		// Runs after fillCurrentPage, so when the engine list offers the default engine it
		// replaces the stored engine text; ZB builds keep the stored value.
		if (!Globals.ZB) {
			setDefaultEncryptEngine();
		}
	}
	
	// preselects AES256_ECB_NOPAD when the engine list offers it
	private void setDefaultEncryptEngine() {
		// Reads the list from the params rather than from the combo; the match ignores case, and a
		// null or non-matching list leaves the combo as fillCurrentPage set it.
		String[] strArr = this.dbInitParams.getEncryptEngineStrArr();
		boolean hasDefault = false;
		String defaultStr = "AES256_ECB_NOPAD";
		if (strArr != null) {
			for (int i = 0; i < strArr.length; i++) {
				if (StringUtil.equalsIgnoreCase(defaultStr, strArr[i])) {
					hasDefault = true;
					break;
				}
			}
		}
		if (hasDefault) {
			this.encryptEngineCombo.setText(defaultStr);
		}
	}

	/**
	 * Loads the item lists from dbInitParams. For init-exe runs the extent size is fixed at 16,
	 * page sizes are limited to 4 and 8, and the log size field becomes read-only. Values are
	 * applied afterwards by fillCurrentPage.
	 */
	public void afterCurrentPageShow(DBCADBInitParams dbInitParams) {
		if (dbInitParams.isInitExeType()) {
			this.extentSizeCombo.setItems(new String[] { "16" });
		} else {
			this.extentSizeCombo.setItems(Constant.EXTENT_SIZE_ARR);
		}
		if(dbInitParams.isInitExeType()) {
			this.pageSizeCombo.setItems(new String[] { "4", "8" });
		} else {
			this.pageSizeCombo.setItems(new String[] { "4", "8", "16", "32" });
		}
		if(dbInitParams.isInitExeType()) {
			this.logSizeText.setEditable(false);
		} else {
			this.logSizeText.setEditable(true);
		}
		
		// ZB lists are built from the engine array with blank entries in front so "none" can be
		// chosen. For engines {A, B}: transport cipher gets {"", A, B}, user auth hash gets {"",
		// "zb_reg", A, B}, and the rlog combo gets {A, B} with no blank entry.
		if (Globals.ZB) {
			String[] engineArr;
			String[] cryptoArr;
			String[] arr;
			engineArr = dbInitParams.getEncryptEngineStrArr();
			// One slot larger than the engine list; the copy starts at index 1, after the blank
			// entry.
			arr = new String[engineArr.length + 1];
			arr[0] = "";
			System.arraycopy(engineArr, 0, arr, 1, engineArr.length);
			transCipherNameCombo.setItems(arr);

			arr = new String[engineArr.length + 2];
			arr[0] = "";
			arr[1] = "zb_reg";
			System.arraycopy(engineArr, 0, arr, 2, engineArr.length);
			userAuthHashNameCombo.setItems(arr);

			// The third array returned by getCiphersAndHashsAndCryptos feeds the shake crypto
			// list, behind a blank entry; the external block below also uses this index for the
			// crypto combo.
			cryptoArr = dbInitParams.getCiphersAndHashsAndCryptos()[2];
			arr = new String[cryptoArr.length + 1];
			arr[0] = "";
			System.arraycopy(cryptoArr, 0, arr, 1, cryptoArr.length);
			shakeCryptoCombo.setItems(arr);

			rlogEncryptNameCombo.setItems(engineArr);
		}
		// The plain engine list has no blank entry, so an empty engine is possible only when the
		// list itself holds one.
		this.encryptEngineCombo.setItems(dbInitParams.getEncryptEngineStrArr());
		this.hashAlgorithmCombo.setItems(dbInitParams.getHashEncryptEngineStrArr());
		
		if (Globals.EXTERNAL_ENCRYPT) {
			// Arrays 0, 1 and 2 go to the cipher, hash and crypto combos, in that order.
			this.externalCipherNameCombo.setItems(dbInitParams.getCiphersAndHashsAndCryptos()[0]);
			this.externalHashNameCombo.setItems(dbInitParams.getCiphersAndHashsAndCryptos()[1]);
			this.externalCryptoNameCombo.setItems(dbInitParams.getCiphersAndHashsAndCryptos()[2]);
		}
	}

	/**
	 * Copies every stored value into its widget, turning numbers into strings and choosing
	 * index-based combos by position. Enabled states of dependent widgets are derived from the
	 * stored flags here rather than from listener events.
	 */
	public void fillCurrentPage(DBCADBInitParams dbInitParams) {
		if (this.pageType == AbstractCreateParameterPage.PAGE_TYPE_DEPLOY) {
			dbNameText.setText(dbInitParams.getDbName());
		}
		
		this.extentSizeCombo.setText(String.valueOf(dbInitParams.getExtentSize()));
		this.pageSizeCombo.setText(String.valueOf(dbInitParams.getPageSize()));
		this.logSizeText.setText(String.valueOf(dbInitParams.getLogSize()));
		
		
		// Page check and charset are stored as indexes. An out-of-range index is ignored by SWT
		// select, which leaves no selection.
		this.pageCheckCombo.select(dbInitParams.getPageCheck());
		// Set even while the hash combo is disabled; beforeNextPageShow keeps this text only when
		// page check index 2 is chosen.
		hashAlgorithmCombo.setText(dbInitParams.getPageCheckHashAlgorithm());
		
		this.charSetCombo.select(dbInitParams.getCharset());
		this.timeZoneText.setText(dbInitParams.getTimeZone());
		this.usbKeyPinText.setText(dbInitParams.getUsbKeyPin());
		this.blockEncSliceCombo.setText(dbInitParams.getBlockEncSlice());
		this.caseSensitiveButton.setSelection(dbInitParams.isCaseSensitive());
		this.blankPadModeButton.setSelection(dbInitParams.isBlankPadMode());
		if (TaskMetaData.showLengthInChar) {
			this.lengthInCharFlagButton.setSelection(dbInitParams.isLengthInCharFlag());
		}
		if (Globals.ZB) {
			this.transCipherNameCombo.setText(dbInitParams.getTransCipherName());

			this.userAuthHashNameCombo.setText(dbInitParams.getUserAuthHashName());
			this.shakeCryptoCombo.setText(dbInitParams.getShakeCrypto());
			this.ukeyNameText.setText(dbInitParams.getUkeyName());
			// The flag decides the button state and whether the name label and combo are enabled,
			// in the same way the rlog listener does.
			this.rlogEncryptNameButton.setSelection(dbInitParams.isRlogEncryptNameFlag());
			
			this.rlogEncryptNameLabel.setEnabled(dbInitParams.isRlogEncryptNameFlag());
			this.rlogEncryptNameCombo.setEnabled(dbInitParams.isRlogEncryptNameFlag());
			this.rlogEncryptNameCombo.setText(dbInitParams.getRlogEncryptName());
		} else {
			this.logEncryptButton.setSelection(dbInitParams.isLogEncryptFlag());
		}
		this.useNewHashButton.setSelection(dbInitParams.isUseNewHash());
		
		if (securityEdition) {
			this.privFlagButton.setSelection(dbInitParams.isPrivFlag());
		}
		
		// Overrides the BMJ-based starting state: the engine label and combo are enabled exactly
		// when the stored encrypt flag is set.
		this.encryptButton.setSelection(dbInitParams.isEncryptFlag());
		encryptEngineLabel.setEnabled(dbInitParams.isEncryptFlag());
		encryptEngineCombo.setEnabled(this.encryptButton.getSelection());
		this.encryptEngineCombo.setText(dbInitParams.getEncryptEngine());
		if (Globals.EXTERNAL_ENCRYPT) {
			this.externalEncryptButton.setSelection(dbInitParams.isExternalEncryptEngineFlag());
			// Each non-empty external list first gets its first item selected as a fallback; the
			// stored names applied below then replace it wherever the combo accepts that text.
			if (dbInitParams.getCiphersAndHashsAndCryptos()[0].length > 0) {
				this.externalCipherNameCombo.select(0);
			}
			if (dbInitParams.getCiphersAndHashsAndCryptos()[1].length > 0) {
				this.externalHashNameCombo.select(0);
			}
			if (dbInitParams.getCiphersAndHashsAndCryptos()[2].length > 0) {
				this.externalCryptoNameCombo.select(0);
			}
			this.externalCipherNameCombo.setEnabled(this.externalEncryptButton.getSelection());
			this.externalHashNameCombo.setEnabled(this.externalEncryptButton.getSelection());
			this.externalCryptoNameCombo.setEnabled(this.externalEncryptButton.getSelection());
			this.externalCipherNameCombo.setText(dbInitParams.getExternalCipherName());
			this.externalHashNameCombo.setText(dbInitParams.getExternalHashName());
			this.externalCryptoNameCombo.setText(dbInitParams.getExternalCryptoName());
		}
	}

	/**
	 * Validates and stores the page's input in a fixed order. Each failed check shows a dialog and
	 * returns false right away, so values accepted by earlier steps are already written into
	 * dbInitParams. Returns true only after the subclass hook has run.
	 */
	public boolean beforeNextPageShow() {
		if (this.pageType == AbstractCreateParameterPage.PAGE_TYPE_DEPLOY) {
			// The database name is trimmed and must be non-empty, no longer than 128 characters
			// and a valid directory name; the getOS comparison is passed to checkDirName as its
			// isWin argument.
			String dbName = StringUtil.trimToEmpty(dbNameText.getText());
			if (StringUtil.isEmpty(dbName)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("deploy.manager.editor.d_b_config_page.db_name_can_be_not_empty"));
				return false;
			}
			
			if (dbName.length() > 128) {
				SimpleMessageDialog.openWarning(getShell(), "\u6570\u636e\u5e93\u540d\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7128\u4e2a\u5b57\u7b26");
				return false;
			}
			
			String msg = checkDirName(SystemUtil.getOS() == 1, dbName);
			if (StringUtil.isNotEmpty(msg)) {
				SimpleMessageDialog.openWarning(getShell(), msg);
				return false;
			}
			this.dbInitParams.setDbName(dbName);
		}

		// Index 0, or no selection, is mapped straight to 16 and 4, which are the first items of
		// both the full and the init-exe lists. Any other choice is parsed from the combo text.
		this.dbInitParams.setExtentSize(extentSizeCombo.getSelectionIndex() <= 0 ? 16 : Integer.parseInt(extentSizeCombo.getText()));
		// The page check index is stored as it is, including -1 when nothing is selected.
		this.dbInitParams.setPageSize(pageSizeCombo.getSelectionIndex() <= 0 ? 4 : Integer.parseInt(pageSizeCombo.getText()));
		this.dbInitParams.setPageCheck(pageCheckCombo.getSelectionIndex());
		
		// A hash algorithm is kept only for page check index 2; every other choice clears it to an
		// empty string.
		if (pageCheckCombo.getSelectionIndex() == 2) {
			String hashAlgorithmStr = StringUtil.trimToEmpty(hashAlgorithmCombo.getText());
			this.dbInitParams.setPageCheckHashAlgorithm(hashAlgorithmStr);
		} else {
			this.dbInitParams.setPageCheckHashAlgorithm("");
		}
		
		// Stores the charset selection index; SWT returns -1 when nothing is selected.
		this.dbInitParams.setCharset(charSetCombo.getSelectionIndex());

		// The log size must be a whole number from 256 to 8192 inclusive: "128" gives the range
		// error and "abc" the format error. The text is parsed untrimmed, so surrounding spaces
		// also give the format error.
		try {
			int logSize = Integer.parseInt(logSizeText.getText());
			if (logSize < 256 || logSize > 8192) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.logsize.range.errorinfo"));
				return false;
			}
			this.dbInitParams.setLogSize(logSize);
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.logsize.size.errorinfo"));
			return false;
		}
		
		// The trimmed time zone must be non-empty; DBCA pages then apply the strict check and
		// deploy pages the lenient one.
		String timeZoneStr = StringUtil.trimToEmpty(timeZoneText.getText());
		if (StringUtil.isEmpty(timeZoneStr)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.timezone.empty.errorinfo"));
			return false;
		}
		if (pageType == PAGE_TYPE_DBCA && !checkTimeZone(timeZoneStr)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.timezone.form.errorinfo"));
			return false;
		}
		
		if (pageType == PAGE_TYPE_DEPLOY && !checkTimeZone2(timeZoneStr)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.timezone.form.errorinfo"));
			return false;
		}
		
		this.dbInitParams.setTimeZone(timeZoneStr);
		// An empty PIN is accepted; only length, counted after trimming, is limited to 48
		// characters.
		String usbKeyPinStr = StringUtil.trimToEmpty(usbKeyPinText.getText());
		if (usbKeyPinStr.length() > 48) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.usbkeypin.length48.errorinfo"));
			return false;
		}
		this.dbInitParams.setUsbKeyPin(usbKeyPinStr);
		// The slice is stored as the combo's text, not as a number.
		this.dbInitParams.setBlockEncSlice(blockEncSliceCombo.getText());
		this.dbInitParams.setCaseSensitive(caseSensitiveButton.getSelection());
		this.dbInitParams.setBlankPadMode(blankPadModeButton.getSelection());

		if (TaskMetaData.showLengthInChar) {
			this.dbInitParams.setLengthInCharFlag(lengthInCharFlagButton.getSelection());
		}
		
		// Transport cipher and shake crypto must be set together or left empty together. The ukey
		// path is required and must name an existing regular file. The user auth hash may be
		// blank, and the rlog name is required only while its box is checked.
		if (Globals.ZB) {
			String transCipherNameStr = StringUtil.trimToEmpty(transCipherNameCombo.getText());
			this.dbInitParams.setTransCipherName(transCipherNameStr);
			String shakeCryptoStr = StringUtil.trimToEmpty(shakeCryptoCombo.getText());
			if (StringUtil.isNotEmpty(transCipherNameStr) && StringUtil.isEmpty(shakeCryptoStr)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.shake_crypto.empty.errorinfo"));
				return false;
			}
			if (StringUtil.isEmpty(transCipherNameStr) && StringUtil.isNotEmpty(shakeCryptoStr)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.trans_cipher_name.empty.errorinfo"));
				return false;
			}
			this.dbInitParams.setShakeCrypto(shakeCryptoStr);
			String ukeyNameStr = StringUtil.trimToEmpty(ukeyNameText.getText());
			if (StringUtil.isEmpty(ukeyNameStr)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.ukey_name.empty.errorinfo"));
				return false;
			}
			File ukeyFile = new File(ukeyNameStr);
			if (!ukeyFile.isFile()) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("dbca.createdb.param.ukey_name.not_exist.errorinfo", new Object[] { ukeyNameStr }));
				return false;
			}
			this.dbInitParams.setUkeyName(ukeyNameStr);
			
			String userAuthHashNameStr = StringUtil.trimToEmpty(userAuthHashNameCombo.getText());
			this.dbInitParams.setUserAuthHashName(userAuthHashNameStr);
			
			// Reread from the button instead of relying on the value the listener already wrote.
			this.dbInitParams.setRlogEncryptNameFlag(rlogEncryptNameButton.getSelection());
			if (this.dbInitParams.isRlogEncryptNameFlag()) {
				String rlogEncryptNameStr = StringUtil.trimToEmpty(rlogEncryptNameCombo.getText());
				if (StringUtil.isEmpty(rlogEncryptNameStr)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.rlog_encrypt_name.empty.errorinfo"));
					return false;
				}
				this.dbInitParams.setRlogEncryptName(rlogEncryptNameStr);
			}
		} else {
			this.dbInitParams.setLogEncryptFlag(logEncryptButton.getSelection());
		}
		this.dbInitParams.setUseNewHash(useNewHashButton.getSelection());
		
		if (securityEdition) {
			this.dbInitParams.setPrivFlag(privFlagButton.getSelection());
		}
		
		// The engine name is required only when encryption is checked; when it is unchecked, any
		// earlier engine value in the params is left as it was.
		this.dbInitParams.setEncryptFlag(encryptButton.getSelection());
		if (encryptButton.getSelection()) {
			String encryptEngineStr = StringUtil.trimToEmpty(encryptEngineCombo.getText());
			
			if (StringUtil.isEmpty(encryptEngineStr)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.createdb.param.encrypt_engine.empty.errorinfo"));
				return false;
			}
			this.dbInitParams.setEncryptEngine(encryptEngineStr);
		}
		
		if (Globals.EXTERNAL_ENCRYPT) {
			this.dbInitParams.setExternalEncryptEngineFlag(externalEncryptButton.getSelection());
			// External names are stored trimmed and unvalidated, so empty names pass; when the box
			// is unchecked the previous names in the params stay.
			if (externalEncryptButton.getSelection()) {
				String externalCipherName = StringUtil.trimToEmpty(externalCipherNameCombo.getText());
				this.dbInitParams.setExternalCipherName(externalCipherName);
				
				String externalHashName = StringUtil.trimToEmpty(externalHashNameCombo.getText());
				this.dbInitParams.setExternalHashName(externalHashName);
				
				String externalCryptoName = StringUtil.trimToEmpty(externalCryptoNameCombo.getText());
				this.dbInitParams.setExternalCryptoName(externalCryptoName);
			}
		}
		
		// Reached only after every check above has passed.
		getDBInitParams(dbInitParams);
		
		return true;
	}
	
	/**
	 * Returns a localized Windows or Linux message when SystemUtil rejects the name, and an empty
	 * string when it is accepted; callers treat any non-empty result as a failure.
	 */
	public static String checkDirName(boolean isWin, String dirName) {
		if (!SystemUtil.isValidDirName(dirName, isWin)) {
			if (isWin) {
				return Messages.getMessage("deploy.share.mpp_manager_util.win_can_contain_special_character");
			} else {
				return Messages.getMessage("deploy.share.mpp_manager_util.linux_can_contain_special_character");
			}
		} else {
			return "";
		}
	}

	private Shell getShell() {
		return shell;
	}
	
	/**
	 * Strict format: exactly six characters, laid out as sign, two hour digits, a colon and two
	 * minute digits. "+08:00" gives 480 minutes and passes; "+14:00" gives 840 and passes;
	 * "+14:01" gives 841 and fails; "-13:00" gives -780 and fails because it is below -779. Any
	 * parse error returns false.
	 */
	private static boolean checkTimeZone(String timeZoneStr) {
		if (StringUtil.isEmpty(timeZoneStr)) {
			return false;
		}
		
		if (timeZoneStr.length() != 6) {
			return false;
		}
		
		char signChar = timeZoneStr.charAt(0);
		if (signChar != '+' && signChar != '-') {
			return false;
		}
		
		char separatorChar = timeZoneStr.charAt(3);
		if (separatorChar != ':') {
			return false;
		}
		
		String hourStr = timeZoneStr.substring(1, 3);
		String minuteStr = timeZoneStr.substring(4, 6);
		
		try {
			int hour = Integer.parseInt(hourStr);
			if (hour < 0 || hour > 14) {
				return false;
			}
			
			int minute = Integer.parseInt(minuteStr);
			if (minute < 0 || minute > 59) {
				return false;
			}
			
			// Builds the signed offset by prefixing "-" to the decimal minute count and parsing it
			// again, for example "-05:30" becomes "-330" and then -330; "-00:00" parses to 0.
			int offsetMinutes = Integer.parseInt((signChar == '+' ? "" : "-") + (hour * 60 + minute));
			if (offsetMinutes > 840 || offsetMinutes < -779) { // 779 = 12 * 60 + 59
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Lenient variant: after trimming, at most six characters with exactly one colon, an optional
	 * sign and one or two digits on each side. "5:03" gives 303 minutes and passes, "8:0" gives
	 * 480 and passes, ":00" fails because the empty hour does not parse, and "1:2:3" fails because
	 * of the second colon.
	 */
	private static boolean checkTimeZone2(String timeZoneStr) {
		timeZoneStr = StringUtil.trimToEmpty(timeZoneStr);
		if (timeZoneStr.length() > 6) {
			return false;
		}
		
		int index = timeZoneStr.indexOf(':');
		if (index == -1) return false;
		
		{
			int index2 = timeZoneStr.indexOf(':', index + 1);
			if (index2 != -1) {
				return false;
			}
		}
		
		String[] timeArr = new String[2];
		
		// a missing sign means a positive offset
		int signChar = timeZoneStr.charAt(0);
		if (signChar == '+' || signChar == '-') {
			timeArr[0] = timeZoneStr.substring(1, index);
		} else {
			timeArr[0] = timeZoneStr.substring(0, index);
			signChar = '+';
		}
		
		timeArr[1] = timeZoneStr.substring(index + 1, timeZoneStr.length());
		
		// Empty parts pass this length test but fail in parseInt below, which also makes the
		// method return false.
		if (timeArr[0].length() > 2 || timeArr[1].length() > 2) {
			return false;
		}
		
		try {
			int hour = Integer.parseInt(timeArr[0]);
			if (hour < 0 || hour > 14) {
				return false;
			}
			
			int minute = Integer.parseInt(timeArr[1]);
			if (minute < 0 || minute > 59) {
				return false;
			}
			
			// The same range as the strict check: from -779 to +840 minutes.
			int offsetMinutes = Integer.parseInt((signChar == '+' ? "" : "-") + (hour * 60 + minute));
			if (offsetMinutes > 840 || offsetMinutes < -779) { // 779 = 12 * 60 + 59
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

	public Control[] getNeedModifyListenerControls() {
		return null;
	}
	
	/**
	 * Prints the lenient check's result for "5:03", which is true: hour 5 and minute 3 give 303
	 * minutes, within range.
	 */
	public static void main(String[] args) {
		String timeZoneStr = "5:03";
		System.out.println(checkTimeZone2(timeZoneStr));
	}

}
