/*
 * Builds the summary window shown after a database task: a fixed-width image column on the left
 * and a scrollable two-column grid on the right that pairs bold captions with values. All content
 * is read from static TaskMetaData fields while the contents are built, so they must be set before
 * the dialog opens. The title's outcome text and its optional "details" link come from infoStr,
 * startDBTimeOut and isCanceled, and actionType decides which rows follow. The continue and finish
 * buttons store the user's choice in TaskMetaData.finishDbca, and finish first asks for
 * confirmation.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.HtmlText;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.resource.image.Images;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FinishDialog extends Dialog {
	public FinishDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void constrainShellSize() {
		super.constrainShellSize();

		// Centering runs after the base class has constrained the size, so it uses the final
		// 600x400 (DPI-scaled) bounds set in configureShell.
		SWTUtility.centerShell(getShell());
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dbca.finishdialog.title"));
		shell.setImage(ImageFactory.getImage(Images.DBCA_TITLE));
		// The size is set before calling the base class, which also sets the shell's layout and
		// font.
		shell.setSize(SWTUtility.scaleByDPI(600), SWTUtility.scaleByDPI(400));
		super.configureShell(shell);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);

		// The base createContents has already built the button bar, so the OK ("continue") button
		// exists here and gets the initial focus.
		getButton(IDialogConstants.OK_ID).setFocus();

		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		// Two columns with every margin and spacing at zero, so the left image column and the
		// right area meet with no gap.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 左边布局
		Composite leftComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		leftComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		// Only the width is fixed. FILL_VERTICAL lets the image column stretch to the dialog's
		// full height.
		gridData.widthHint = SWTUtility.scaleByDPI(146);
		leftComposite.setLayoutData(gridData);
		leftComposite.setBackgroundImage(SWTUtility.scaleByDPI(ImageFactory.getImage(Images.WELCOME_LEFT)));

		// 右边布局
		ScrolledComposite rightSComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		rightSComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightSComposite.setLayout(new GridLayout(1, false));

		// This composite holds all rows. Each row adds a bold right-aligned caption in column one
		// and its value in column two, so labels must be added in pairs or every later row shifts
		// by one cell.
		final Composite rightComposite = new Composite(rightSComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		rightComposite.setLayout(gridLayout);

		gridData = new GridData(GridData.FILL_BOTH);
		rightComposite.setLayoutData(gridData);

		// 系统类型为 5 或 4 时保持默认背景色
		if ((SystemUtil.getOS() != 5) && (SystemUtil.getOS() != 4)) {
			rightComposite.setBackground(ColorFactory.getColor(255, 255, 255));
		}

		// 以下为操作结果的信息汇总显示
		FinishInfoText titleText = new FinishInfoText(rightComposite, SWT.NONE);
		// Hyperlinks in the title get underlined. Its only link is the "details" anchor added
		// below, which FinishInfoText.openLink handles.
		titleText.setUnderlineForHyperlink(true);

		// 操作类型：0 创建，1 删除，2 注册，其他为删除
		if (TaskMetaData.actionType == Constant.CREATE_DB) {
			titleText.setText(SystemUtil.LINE_SEPARATOR + "    "
					+ Messages.getMessage("dbca.finishdialog.type.create"));
		} else if (TaskMetaData.actionType == Constant.DROP_DB) {
			titleText.setText(SystemUtil.LINE_SEPARATOR + "    "
					+ Messages.getMessage("dbca.finishdialog.type.drop"));
		} else if (TaskMetaData.actionType == Constant.REG_SERVICE) {
			titleText.setText(SystemUtil.LINE_SEPARATOR + "    "
					+ Messages.getMessage("dbca.finishdialog.type.reg"));
		} else {
			titleText.setText(SystemUtil.LINE_SEPARATOR + "    "
					+ Messages.getMessage("dbca.finishdialog.type.delete"));
		}

		// The title copies the right area's background, which is white, or the platform default
		// when getOS() is 4 or 5. Every later label does the same.
		titleText.setBackground(rightComposite.getBackground());
		FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		fd.setHeight(12);
		Font font = FontFactory.getFont(fd);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = SWTUtility.scaleByDPI(50);
		// When getOS() is 4 the title row is 60 scaled pixels tall instead of 50.
		if (SystemUtil.getOS() == 4) {
			gridData.heightHint = SWTUtility.scaleByDPI(60);
		}
		// The title spans both grid columns, so the caption/value pairs start on the next row.
		gridData.horizontalSpan = 2;
		titleText.setLayoutData(gridData);
		titleText.setFont(font);

		// A non-empty infoStr counts as failure. The outcome text is the time-out message when
		// startDBTimeOut is set and the failure message otherwise, and both get a red "details"
		// link. With no infoStr, isCanceled chooses between the stopped and finished messages.
		if (StringUtil.isNotEmpty(TaskMetaData.infoStr)) {
			if (TaskMetaData.startDBTimeOut) {
				titleText.append(Messages.getMessage("dbca.finishdialog.action.type.time_out"));
				titleText.append("<a href=\"details\"><font color=\"FF0000\">("
						+ Messages.getMessage("dbca.finishdialog.action.type.fail_details") + ")</font></a>",true);
			} else {
				titleText.append(Messages.getMessage("dbca.finishdialog.action.type.fail"));
				titleText.append("<a href=\"details\"><font color=\"FF0000\">("
						+ Messages.getMessage("dbca.finishdialog.action.type.fail_details") + ")</font></a>",true);
			}
		} else {
			if (TaskMetaData.isCanceled) {
				titleText.append(Messages.getMessage("dbca.finishdialog.action.type.stop"));
			} else {
				titleText.append(Messages.getMessage("dbca.finishdialog.action.type.finish"));
			}
		}

		if (true) {
			final Label instanceNameLabel = new Label(rightComposite, SWT.RIGHT);
			instanceNameLabel.setText(Messages.getMessage("dbca.finishdialog.instname"));
			instanceNameLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			instanceNameLabel.setFont(font);

			final Label instanceNameLabel1 = new Label(rightComposite, SWT.NONE);
			// Shows the instance name as text even if it was never set, because String.valueOf
			// never throws.
			instanceNameLabel1.setText(String.valueOf(TaskMetaData.instanceName));
			instanceNameLabel1.setBackground(rightComposite.getBackground());
		}

		if (true) {
			Label serviceNameLabel = new Label(rightComposite, SWT.RIGHT);
			serviceNameLabel.setText(Messages.getMessage("dbca.finishdialog.servicename"));
			serviceNameLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			serviceNameLabel.setFont(font);

			Label serviceNameLabel1 = new Label(rightComposite, SWT.WRAP);
			// An empty serviceName falls back to "DmService" plus the instance name. For example,
			// instance "DB1" with no service name shows "DmServiceDB1".
			serviceNameLabel1.setText(StringUtil.isEmpty(TaskMetaData.serviceName)
					? "DmService" + TaskMetaData.instanceName : TaskMetaData.serviceName);
			serviceNameLabel1.setBackground(rightComposite.getBackground());
		}

		if (true) {
			Label portLabel = new Label(rightComposite, SWT.RIGHT);
			portLabel.setText(Messages.getMessage("dbca.finishdialog.port"));
			portLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			portLabel.setFont(font);

			Label portLabel1 = new Label(rightComposite, SWT.NONE);
			portLabel1.setText(String.valueOf(TaskMetaData.port));
			portLabel1.setBackground(rightComposite.getBackground());
		}

		// For example, dataPath "/opt/data" and databaseName "NORROLIX" give "/opt/data/NORROLIX".
		// Without useDbName the result keeps a trailing separator: "/opt/data/".
		String pathStr = TaskMetaData.dataPath + SystemUtil.FILE_SEPARATOR
				+ (TaskMetaData.useDbName ? TaskMetaData.databaseName : "");
		// Action types 1 and 3 show databaseDir instead of the path built from dataPath; a
		// registration keeps the database's own directory in dataPath.
		if ((TaskMetaData.actionType == Constant.DROP_DB)
				|| (TaskMetaData.actionType == Constant.DELETE_SERVICE)) {
			pathStr = TaskMetaData.databaseDir;
		} else if (TaskMetaData.actionType == Constant.REG_SERVICE) {
			pathStr = TaskMetaData.dataPath;
		}

		if (true) {
			final Label dbDirLabel = new Label(rightComposite, SWT.RIGHT);
			dbDirLabel.setText(Messages.getMessage("dbca.finishdialog.dbdir"));
			dbDirLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			dbDirLabel.setFont(font);
			dbDirLabel.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));

			final Label dbDirLabel1 = new Label(rightComposite, SWT.WRAP);
			dbDirLabel1.setText(pathStr);
			dbDirLabel1.setBackground(rightComposite.getBackground());
			dbDirLabel1.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
		}

		// Registration adds an ini-file row plus two status rows, one for registering the service
		// and one for starting it.
		if (TaskMetaData.actionType == Constant.REG_SERVICE) {
			String pathStr1 = TaskMetaData.regIniFilePath;

			Label iniFileLabel = new Label(rightComposite, SWT.RIGHT);
			iniFileLabel.setText(Messages.getMessage("dbca.finishdialog.inipath"));
			iniFileLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			iniFileLabel.setFont(font);
			iniFileLabel.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));

			final Label iniFileLabel1 = new Label(rightComposite, SWT.WRAP);
			iniFileLabel1.setText(pathStr1);
			iniFileLabel1.setBackground(rightComposite.getBackground());
			iniFileLabel1.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
		}

		if (TaskMetaData.actionType == Constant.REG_SERVICE) {
			final Label regServiceLabel = new Label(rightComposite, SWT.RIGHT);
			regServiceLabel.setText(Messages.getMessage("dbca.finishdialog.regservice.title"));
			regServiceLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			regServiceLabel.setFont(font);

			final Label regServiceLabel1 = new Label(rightComposite, SWT.NONE);
			// The registration row reports only regServiceSuccess. Start problems appear on the
			// next row.
			if (TaskMetaData.regServiceSuccess) {
				regServiceLabel1.setText(Messages.getMessage("dbca.finishdialog.regservice.info.success"));
			} else {
				regServiceLabel1.setText(Messages.getMessage("dbca.finishdialog.regservice.info.error"));
			}
			regServiceLabel1.setBackground(rightComposite.getBackground());

			final Label serviceLabel = new Label(rightComposite, SWT.RIGHT);
			serviceLabel.setText(Messages.getMessage("dbca.finishdialog.startservice.title"));
			serviceLabel.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			font = FontFactory.getFont(fd);
			serviceLabel.setFont(font);

			final Label serviceLabel1 = new Label(rightComposite, SWT.NONE);
			if (TaskMetaData.serviceSuccess) {
				serviceLabel1.setText(Messages.getMessage("dbca.finishdialog.startservice.info.success"));
			} else {
			    // The time-out text replaces the error text only when the service did not start
			    // and startDBTimeOut is set.
			    if (TaskMetaData.startDBTimeOut) {
			        serviceLabel1.setText(Messages.getMessage("dbca.finishdialog.startservice.info.time_out"));
			    } else {
			        serviceLabel1.setText(Messages.getMessage("dbca.finishdialog.startservice.info.error"));
			    }
			}
			serviceLabel1.setBackground(rightComposite.getBackground());
		}

		// 删除数据库警告信息显示
		if ((TaskMetaData.actionType == Constant.DROP_DB)
				|| (TaskMetaData.actionType == Constant.DELETE_SERVICE)) {
			// The warning area spans both columns and is disabled, so it takes no input.
			HtmlText infoText = new HtmlText(rightComposite, SWT.NONE);
			infoText.setBackground(rightComposite.getBackground());
			fd = JFaceResources.getDefaultFont().getFontData()[0];
			fd.setStyle(SWT.BOLD);
			fd.setHeight(12);
			font = FontFactory.getFont(fd);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 20;
			gridData.horizontalSpan = 2;
			infoText.setLayoutData(gridData);
			infoText.setEnabled(false);

			if (TaskMetaData.actionType == Constant.DROP_DB) {
				File dataDir = new File(TaskMetaData.dataPath);

				// After a drop whose service deletion succeeded, the warning pops up if the
				// directory in dataPath still exists. It appears while the contents are being
				// built, so it shows before this dialog is visible.
				if (TaskMetaData.delServiceSuccess && dataDir.exists()) {
					// The shell is centered first, so the warning is placed over a centered dialog
					// rather than the default position.
					SWTUtility.centerShell(getShell());
					SimpleMessageDialog.openWarning(getShell(),
							Messages.getMessage("dbca.finishdialog.dropdb.errorinfo"));
				}
			}
			infoText.setFont(font);
		}

		// Creating a database adds rows for initialization, service start and, unless Globals.ZBMM
		// is set, sample creation.
		if (TaskMetaData.actionType == Constant.CREATE_DB)
        {
            if (true) {
                final Label dbLabel = new Label(rightComposite, SWT.RIGHT);
                dbLabel.setText(Messages.getMessage("dbca.finishdialog.createdb.title"));
                dbLabel.setBackground(rightComposite.getBackground());
                fd = JFaceResources.getDefaultFont().getFontData()[0];
                fd.setStyle(SWT.BOLD);
                font = FontFactory.getFont(fd);
                dbLabel.setFont(font);

                final Label dbLabel1 = new Label(rightComposite, SWT.NONE);
                if (TaskMetaData.initDBSuccess) {
                    dbLabel1.setText(Messages.getMessage("dbca.finishdialog.createdb.info.success"));
                } else {
                    dbLabel1.setText(Messages.getMessage("dbca.finishdialog.createdb.info.error"));
                }
                dbLabel1.setBackground(rightComposite.getBackground());
            }

            if (true) {
                final Label serviceLabel = new Label(rightComposite, SWT.RIGHT);
                serviceLabel.setText(Messages.getMessage("dbca.finishdialog.createdb.service_status"));
                serviceLabel.setBackground(rightComposite.getBackground());
                fd = JFaceResources.getDefaultFont().getFontData()[0];
                fd.setStyle(SWT.BOLD);
                font = FontFactory.getFont(fd);
                serviceLabel.setFont(font);

                final Label serviceLabel1 = new Label(rightComposite, SWT.NONE);
                if (TaskMetaData.serviceSuccess) {
                    serviceLabel1.setText(Messages.getMessage("dbca.finishdialog.createservice.info.success"));
                } else {
                    // Like the registration row, the time-out text appears only when the service
                    // did not start.
                    if (TaskMetaData.startDBTimeOut) {
                        serviceLabel1.setText(Messages.getMessage("dbca.finishdialog.createservice.info.time_out"));
                    } else {
                        serviceLabel1.setText(Messages.getMessage("dbca.finishdialog.createservice.info.error"));
                    }
                }
                serviceLabel1.setBackground(rightComposite.getBackground());
            }

            if (!Globals.ZBMM) {
                final Label sampleLabel = new Label(rightComposite, SWT.RIGHT);
                sampleLabel.setText(Messages.getMessage("dbca.finishdialog.createsample.title"));
                sampleLabel.setBackground(rightComposite.getBackground());
                fd = JFaceResources.getDefaultFont().getFontData()[0];
                fd.setStyle(SWT.BOLD);
                font = FontFactory.getFont(fd);
                sampleLabel.setFont(font);

                final Label sampleLabel1 = new Label(rightComposite, SWT.NONE);
                // When no sample was requested the row says no action was taken, and sampleSuccess
                // is ignored.
                if (!TaskMetaData.isCreateSample()) {
                    sampleLabel1.setText(Messages.getMessage("dbca.finishdialog.createsample.info.noaction"));
                } else {
                    if (TaskMetaData.sampleSuccess) {
                        sampleLabel1.setText(Messages.getMessage("dbca.finishdialog.createsample.info.success"));
                    } else {
                        sampleLabel1.setText(Messages.getMessage("dbca.finishdialog.createsample.info.error"));
                    }
                }
                sampleLabel1.setBackground(rightComposite.getBackground());
            }
        }

		// Scrolling is set up only after every row exists. The minimum size comes from the full
		// content, so scrollbars appear once the window is smaller than that size.
		rightSComposite.setContent(rightComposite);
		rightSComposite.setExpandHorizontal(true);
		rightSComposite.setExpandVertical(true);
		rightSComposite.setMinSize(rightComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return parent;
	}

	/**
	 * Creates the continue and finish buttons for this dialog.
	 *
	 * @param parent the parent composite to contain the button bar
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is labelled "continue" and is the default button, so pressing Enter continues. Cancel
		// is labelled "finish".
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("dbca.finishdialog.button.continue"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("dbca.finishdialog.button.finish"), false);
	}

	@Override
	protected void okPressed() {
		// finishDbca set to false tells the caller to keep going. It is set before the dialog
		// closes, so the caller reads it after open returns.
		TaskMetaData.finishDbca = false;
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// If the user declines, nothing changes and the dialog stays open. Only a confirmed finish
		// sets finishDbca to true and closes the dialog.
		if(SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("dbca.finishdialog.createdb.confirm"))) {
		    TaskMetaData.finishDbca = true;
			super.cancelPressed();
		}
	}
}
