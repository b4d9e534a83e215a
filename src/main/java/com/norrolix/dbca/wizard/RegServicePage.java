/*
 * Builds one page of a two-page wizard that takes a dm.ini file and the settings read from it, and
 * then checks them before the service is registered. Choosing the ini file reads it into an Item
 * and validates it. If it passes, the page fills the instance name, port and data directory
 * fields, stores paths in static TaskMetaData fields and enables Finish. An optional second ini
 * path changes which fields are editable and can enable a dependent-service field.
 * RegServiceWizard.performFinish calls validataIni. It rechecks every field, writes the final
 * values into TaskMetaData and rejects values that clash with the list returned by
 * ServiceUtil.getOsServiceList.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.dm.Typeable;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegServicePage extends AbstractWizardPage {
    private Text instanceNameText;
    private Text portText;
    private Text iniText;
    private Text dcrIniText;
    private Text dependentServiceText;
    private Text dataDirText;

    private ParentComposite parentComposite;
    /**
     * Reloaded on every validataIni call and read only there, to detect clashes with existing
     * services.
     */
    private List<OsService> databaseItemList;

    /**
     * Port and instance name from the last accepted dm.ini. The second-ini listener writes them
     * back into the locked fields, so both fields stay "" until an ini file has been accepted.
     */
    private String oldPort = "";
    private String oldInstanceName = "";

    public RegServicePage() {
        // The page name "reg_service" is what RegServiceWizard.performFinish compares against to
        // find this page.
        super("reg_service");
        this.setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
        this.setDescription(Messages.getMessage("dbca.regdb.param.title"));
    }

    /**
     * Each row of the three-column grid below holds a label, a field and an optional browse
     * button. Fields without a button span two columns, so every row fills the grid.
     */
    public void lazyCreateControl(Composite parent) {
        parentComposite = new ParentComposite(parent, SWT.NONE, 3);

        Composite rootComposite = parentComposite.createRootComposite();
        rootComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));

        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));

        Composite rightComposite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.verticalSpacing = 10;
        rightComposite.setLayout(gridLayout);
        rightComposite.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));

        Label iniLabel = new Label(rightComposite, SWT.NONE);
        iniLabel.setText(Messages.getMessage("dbca.regdb.param.inipath"));

        iniText = new Text(rightComposite, SWT.BORDER);
        iniText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Read-only, so the text here can only come from the browse handler, which sets it after
        // the ini file has passed its checks.
        iniText.setEditable(false);

        Button browseButton = new Button(rightComposite, SWT.PUSH);
        browseButton.setText(Messages.getMessage("dbca.regdb.param.button.browse"));
        browseButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFilterPath(TaskMetaData.dmHome);

                dialog.setFilterNames(new String[]{Messages.getMessage("dbca.regdb.param.filedialog.filetype.ini"),
                        Messages.getMessage("dbca.regdb.param.filedialog.filetype.all")});
                dialog.setFilterExtensions(new String[]{"*.ini", "*.*"});
                // SWT returns null when the dialog is cancelled. trimToEmpty turns that into "",
                // so a cancel leaves every field unchanged.
                String fileStr = StringUtil.trimToEmpty(dialog.open());
                if (StringUtil.isNotEmpty(fileStr)) {
                    File file = new File(fileStr);
                    // Only the file name is compared, ignoring case. For example, "/opt/x/DM.INI"
                    // passes and "/opt/x/my.ini" shows an error.
                    if (!StringUtil.equalsIgnoreCase(file.getName(), "dm.ini")) {
                        SimpleMessageDialog.openError(
                                getShell(),
                                Messages.getMessage("dbca.regdb.param.filedialog.filetype.errorinfo"));
                        return;
                    } else {
                        // The path, TaskMetaData, the old values and the finish button change
                        // only after item.check() passes.
                        Item item = new Item();
                        item.setIniPath(fileStr);
                        // readIni fills the Item from the chosen file. check() then decides
                        // whether the file is usable, and the page state changes only when it
                        // returns true.
                        ServiceUtil.readIni(item);
                        if (!item.check()) {
                            SimpleMessageDialog
                                    .openError(
                                            getShell(),
                                            Messages.getMessage("dbca.regdb.param.filedialog.inierror."
                                                    + "errorinfo"));
                            return;
                        }

                        TaskMetaData.dataPath = item.getDataPath();
                        TaskMetaData.regIniFilePath = item.getIniPath();
                        iniText.setText(fileStr);

                        // Remembered so the second-ini listener can restore this value after the
                        // user edits the field.
                        oldInstanceName = item.getInstanceName();
                        instanceNameText.setText(item.getInstanceName());
                        TaskMetaData.oldInstanceName = item.getInstanceName();
                        oldPort = item.getPort();
                        portText.setText(item.getPort());

                        dataDirText.setText(item.getDataPath());

                        ((CommonWizard) getWizard()).setCanFinish(true);
                        // Makes the container re-read the finish state that was just set to true.
                        getContainer().updateButtons();
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // A default selection, such as Enter on the button, behaves like a click.
                widgetSelected(e);
            }
        });

        // dcr_ini
        Label dcrIniLabel = new Label(rightComposite, SWT.NONE);
        dcrIniLabel.setText(Messages.getMessage("dbca.regdb.param.dcr_ini_path"));

        dcrIniText = new Text(rightComposite, SWT.BORDER);
        dcrIniText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The listener is attached only under this platform condition. Elsewhere, a second ini
        // path changes no other field.
        if (Globals.IS_EL7 || SystemUtil.getOS() == 1) {
            dcrIniText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    // When empty, instance name and port become editable and the dependent service
                    // is disabled. When a path is entered, both fields are locked and reset to the
                    // dm.ini values. For example, if dm.ini gave port 6000 and the user typed
                    // 6100, entering a path puts 6000 back.
                    if (StringUtil.isEmpty(StringUtil.trimToEmpty(dcrIniText.getText()))) {
                        dependentServiceText.setEnabled(false);
                        instanceNameText.setEnabled(true);
                        portText.setEnabled(true);
                    } else {
                        dependentServiceText.setEnabled(true);
                        instanceNameText.setText(oldInstanceName);
                        instanceNameText.setEnabled(false);
                        portText.setText(oldPort);
                        portText.setEnabled(false);
                    }
                }
            });
        }

        Button dcrBrowseButton = new Button(rightComposite, SWT.PUSH);
        dcrBrowseButton.setText(Messages.getMessage("dbca.regdb.param.button.dcr_browse"));
        dcrBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFilterPath(TaskMetaData.dmHome);

                dialog.setFilterNames(new String[]{Messages.getMessage("dbca.regdb.param.filedialog.filetype.ini"),
                        Messages.getMessage("dbca.regdb.param.filedialog.filetype.all")});
                dialog.setFilterExtensions(new String[]{"*.ini", "*.*;*"});
                String fileStr = StringUtil.trimToEmpty(dialog.open());
                if (StringUtil.isNotEmpty(fileStr)) {
                    // Under the platform condition, setText also fires the modify listener above,
                    // which locks instance name and port.
                    dcrIniText.setText(fileStr);
                    if (Globals.IS_EL7 || SystemUtil.getOS() == 1) {
                        // Enables the dependent-service field directly, under the same condition
                        // that attaches the listener.
                        dependentServiceText.setEnabled(true);
                    }
                }
            }
        });

        Label dependentServiceLabel = new Label(rightComposite, SWT.NONE);
        dependentServiceLabel.setText(Messages.getMessage("dbca.regdb.param.dependent_service"));

        dependentServiceText = new Text(rightComposite, SWT.BORDER);
        dependentServiceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = 2;
        dependentServiceText.setLayoutData(gridData);
        // Starts disabled. validataIni reads it only while it is enabled and a second ini path is
        // set.
        dependentServiceText.setEnabled(false);

        Label instanceNameLabel = new Label(rightComposite, SWT.NONE);
        instanceNameLabel.setText(Messages.getMessage("dbca.regdb.param.instname"));

        instanceNameText = new Text(rightComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = 2;
        instanceNameText.setLayoutData(gridData);

        Label portLabel = new Label(rightComposite, SWT.NONE);
        portLabel.setText(Messages.getMessage("dbca.regdb.param.port"));

        portText = new Text(rightComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = 2;
        portText.setLayoutData(gridData);

        Label dataDirLabel = new Label(rightComposite, SWT.NONE);
        dataDirLabel.setText(Messages.getMessage("dbca.regdb.param.dbdir"));

        dataDirText = new Text(rightComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = 2;
        dataDirText.setLayoutData(gridData);
        // Read-only, because the data directory comes from dm.ini and is used for the clash check
        // in validataIni.
        dataDirText.setEditable(false);

        final Button startType = new Button(rightComposite, SWT.CHECK);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = 3;
        startType.setText(Messages.getMessage("dbca.regdb.param.starttype.mount"));

        startType.setLayoutData(gridData);

        // setSelection does not fire the listener, so TaskMetaData.isMount keeps any earlier value
        // until the user toggles the box.
        startType.setSelection(false);

        startType.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                TaskMetaData.isMount = startType.getSelection();
            }
        });

    }

    @Override
    public void afterCurrentPageShow() {
        // The cast requires this page to be hosted in a DbcaWizardDialog.
        DbcaWizardDialog dbcaWizardDialog = (DbcaWizardDialog) getWizard().getContainer();
        Button backButton = dbcaWizardDialog.getButton(IDialogConstants.BACK_ID);
        backButton.setVisible(false);
        Button nextButton = dbcaWizardDialog.getButton(IDialogConstants.NEXT_ID);
        nextButton.setVisible(false);
        parentComposite.getNavigationComposite().setStepStatue(1);
    }

    /**
     * Inside a dialog, help opens at this page's context id, or the general help when the id is
     * null. Otherwise the workbench shows help for the id. Here getHelpContextId always returns a
     * fixed id, so the null branch matters only to an override.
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
        return "com.norrolix.dbca.RegServicePage";
    }

    /**
     * Checks run in order, and the first failure shows a message and returns false. TaskMetaData
     * fields written before a later failure keep their new values. For example, regDCRIniFilePath
     * and instanceName are already stored when a bad port is rejected.
     */
    public boolean validataIni() {
        if (StringUtil.isEmpty(StringUtil.trimToEmpty(iniText.getText()))) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dbca.regdb.param.inipath.empty.errorinfo"));
            return false;
        }

        if (StringUtil.isEmpty(StringUtil.trimToEmpty(instanceNameText.getText()))) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dbca.regdb.param.instance.empty.errorinfo"));
            return false;
        }

        if (StringUtil.isEmpty(StringUtil.trimToEmpty(portText.getText()))) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dbca.regdb.param.port.empty.errorinfo"));
            return false;
        }

        // Checks the path saved in TaskMetaData by the browse handler, which sets it together with
        // iniText.
        File file = new File(TaskMetaData.regIniFilePath);
        if (!file.exists() || !file.isFile()) {
            SimpleMessageDialog
                    .openError(getShell(), Messages.getMessage("dbca.regdb.param.inipath.notexist.errorinfo"));
            return false;
        }
        // The extension is compared ignoring case, so "ini" and "INI" both pass.
        String fileType = FileUtil.getFileExtension(file.getPath());
        if (!StringUtil.equalsIgnoreCase(fileType, "ini")) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dbca.regdb.param.inipath.inierror.errorinfo"));
            return false;
        }
        String dcrIniPath = StringUtil.trimToEmpty(dcrIniText.getText());
        // An empty second ini path is allowed. Only a non-empty one must point to an existing
        // regular file.
        if (StringUtil.isNotEmpty(dcrIniPath)) {
            File dcrIniFile = new File(dcrIniPath);
            if (!dcrIniFile.exists() || !dcrIniFile.isFile()) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dbca.regdb.param.inipath.dcr_not_exist.errorinfo"));
                return false;
            }
        }
        TaskMetaData.regDCRIniFilePath = dcrIniPath;

        // Without EL7, the dependent service is stored as typed, with no file or type checks.
        if (dependentServiceText.isEnabled() && StringUtil.isNotEmpty(dcrIniPath)) {
            String dependentService = StringUtil.trimToEmpty(dependentServiceText.getText());

            if (StringUtil.isNotEmpty(dependentService) && Globals.IS_EL7) {
                // The name entered is looked up as a file in the EL7 systemd directory. For
                // example, "asm.service" must exist there.
                File dependentServiceFile = new File(Globals.getEL7SystemdPath(), dependentService);
                if (!dependentServiceFile.exists()) {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dbca.regdb.param.dependent_service_file_no_exist",
                                    new Object[]{dependentServiceFile.getPath()}));
                    return false;
                }

                // 读取dependentServiceFile指向的文件
                String serviceFilePath = LinuxServiceUtil.getServiceFilePathFromEL7ConfigFile(dependentService);
                // The path read from the config file must also exist. It is reported with the same
                // message as a missing config file.
                File serviceFile = new File(serviceFilePath);
                if (!serviceFile.exists()) {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dbca.regdb.param.dependent_service_file_no_exist",
                                    new Object[]{serviceFile.getPath()}));
                    return false;
                }

                // 解析文件内容获取服务类型
                String type = LinuxServiceUtil.getServiceTypeFromServiceFile(serviceFilePath);
                // Only the service types "ASM" and "ASMM" are accepted as a dependency.
                if (!Typeable.equals(type, "ASM") && !Typeable.equals(type, "ASMM")) {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dbca.regdb.param.dependent_service_is_not_asmsvr",
                                    new Object[]{serviceFile.getPath()}));
                    return false;
                }
            }
            // Stored trimmed and possibly empty whenever this branch runs.
            TaskMetaData.dependentService = dependentService;
        }

        TaskMetaData.instanceName = StringUtil.trimToEmpty(instanceNameText.getText());
        String portStr = StringUtil.trimToEmpty(portText.getText());
        try {
            // TaskMetaData.port is assigned before the range test, so an out-of-range value stays
            // stored after rejection.
            TaskMetaData.port = Integer.parseInt(portStr);
            // The accepted range is 1024 to 65534 inclusive. For example, "1023" and "65535" are
            // rejected, while "abc" reaches the NumberFormatException branch.
            if (TaskMetaData.port > 65534 || TaskMetaData.port < 1024) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dbca.regdb.param.port.outofrange.errorinfo"));
                return false;
            }
        } catch (NumberFormatException e) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dbca.regdb.param.port.error.errorinfo"));
            return false;
        }

        databaseItemList = ServiceUtil.getOsServiceList(false);

        // A port that is already in use is rejected before any comparison with the existing
        // services.
        if (SystemUtil.isPortUsed(TaskMetaData.port)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dbca.regdb.param.port.isused.errorinfo"));
            return false;
        }

        for (OsService osService : databaseItemList) {
            // Every entry in the list must be an OsInstanceService, or this cast throws.
            Item item = ((OsInstanceService) osService).getItem();

            // Each existing service is compared on port, instance name and ini path, and the first
            // match rejects the input.
            if (portText.getText().equals(item.getPort())) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dbca.regdb.param.port.isusedforother.errorinfo"));
                return false;
            }

            if (instanceNameText.getText().equals(item.getInstanceName())) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dbca.regdb.param.instance.isusedforother.errorinfo"));
                return false;
            }

            if (iniText.getText().equals(item.getIniPath())) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dbca.regdb.param.inipath.isusedforother.errorinfo"));
                return false;
            }

            // The data directory clash is checked only when no second ini path is given. With one,
            // sharing a data directory is allowed.
            if (StringUtil.isEmpty(dcrIniPath)) {
                String nowDBPath = dataDirText.getText().trim();
                if (nowDBPath.equals(item.getDataPath())) {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("dbca.regdb.param.dbname.isusedforother.errorinfo"));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Lets RegServiceWizard update the navigation step status.
     */
    public ParentComposite getParentComposite() {
        return parentComposite;
    }
}
