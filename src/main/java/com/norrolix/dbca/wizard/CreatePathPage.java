/*
 * Builds the wizard step where the user picks where a new database's control file, data files, log
 * files, mirror files and elog directory go. The step then checks those choices and copies them
 * into the static fields of TaskMetaData. lazyCreateControl lays out four tabs.
 * afterCurrentPageShow fills them with defaults derived from TaskMetaData.dataPath, useDbName and
 * databaseName whenever dataPathChangeFlag is set or the control file box is empty.
 * beforeNextPageShow validates the inputs, publishes them, then loads cipher and hash name lists
 * into TaskMetaData. The inner PathTableViewer holds the log file rows as Path objects and handles
 * adding, deleting and reordering them, and the buttons beside it follow its selection.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.PathUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.backup.DrmanDLL;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * 创建数据库第四步（数据文件和日志文件页面）窗口
 *
 */
public class CreatePathPage extends AbstractWizardPage
{

    /** 日志 */
    private static final Log log = LogFactory.getLog(CreatePathPage.class);

    /** 日志文件路径表格编辑 */
    private PathTableViewer logPathTableViewer;

    /** 控制文件文本框 */
    private Text ctlFilePathText;
    /** 临时表空间文本框 */
    private Text tempText;
    /** 系统表空间文本框 */
    private Text systemText;
    /**
     * Directory for the main data file; read-only unless TaskMetaData.isMainDbfPathEditable, and
     * copied untrimmed to TaskMetaData.mainPath on Next. rollText, systemText and tempText follow
     * the same rule for their own TaskMetaData fields.
     */
    private Text mainText;
    private Text rollText;
    /**
     * Optional mirror file path for the system data file; checked only when non-empty and stored
     * trimmed in TaskMetaData.systemMirrorPath. The main and roll mirror boxes work the same way.
     */
    private Text systemMirrorText;
    private Text mainMirrorText;
    private Text rollMirrorText;
    /**
     * Directory for elog files; it is prefilled with the data file directory and checked with
     * PathUtil.checkRealPath using false rather than true.
     */
    private Text elogFileText;

    /** 父容器 */
    private ParentComposite parentComposite;

    /**
     * Only sets the page name, image and description; no widgets exist until lazyCreateControl
     * runs, so the Text fields and logPathTableViewer stay null until then.
     */
    public CreatePathPage()
    {
        super("create_path");

        this.setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());

        this.setDescription(Messages.getMessage("dbca.createdb.filepath.title"));
    }

    /**
     * 延迟创建页面内容
     */
    public void lazyCreateControl(Composite parent)
    {
        // ParentComposite supplies both the root composite for this page's content and the
        // navigation composite whose step status afterCurrentPageShow sets.
        parentComposite = new ParentComposite(parent, SWT.NONE, 3);
        Composite rootComposite = parentComposite.createRootComposite();
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns with 10 pixels between them and no outer margin.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite rightComposite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rightComposite.setLayout(gridLayout);
        rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TabFolder tabFolder = new TabFolder(rightComposite, SWT.NONE);
        tabFolder.setLayout(new GridLayout());
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Only the data file tab is wrapped in a ScrolledComposite, because it can hold seven rows
        // of label, text and button; the other tabs use plain composites.
        Composite controlFileComposite = new Composite(tabFolder, SWT.NONE);
        ScrolledComposite scComp = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
        Composite dataFileComposite = SWTUtility.initScrolledComposite(scComp);
        Composite logFileComposite = new Composite(tabFolder, SWT.NONE);
        Composite elogFileComposite = new Composite(tabFolder, SWT.NONE);

        // Tab order is control file, data file, log file, elog. The data tab's item takes the
        // scroller as its control, not the inner composite that holds the rows.
        TabItem item = new TabItem(tabFolder, SWT.NONE);
        item.setText(Messages.getMessage("dbca.createdb.filepath.type.ctl"));
        item.setControl(controlFileComposite);

        item = new TabItem(tabFolder, SWT.NONE);
        item.setText(Messages.getMessage("dbca.createdb.filepath.type.data"));
        item.setControl(scComp);

        item = new TabItem(tabFolder, SWT.NONE);
        item.setText(Messages.getMessage("dbca.createdb.filepath.type.log"));
        item.setControl(logFileComposite);

        item = new TabItem(tabFolder, SWT.NONE);
        item.setText(Messages.getMessage("dbca.createdb.filepath.type.elog"));
        item.setControl(elogFileComposite);

        // This one GridLayout instance is given to both the control file and the log file
        // composites. Its two columns hold label plus text on one tab, and table plus button
        // column on the other.
        gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        controlFileComposite.setLayout(gridLayout);

        logFileComposite.setLayout(gridLayout);

        // Reuses the GridLayout that SWTUtility.initScrolledComposite put on the inner composite
        // and switches it to three columns: label, text and browse button.
        gridLayout = (GridLayout) dataFileComposite.getLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        dataFileComposite.setLayout(gridLayout);

        // Three columns for the elog tab: label, text and browse button.
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        elogFileComposite.setLayout(gridLayout);

        Label ctlFilePathLabel = new Label(controlFileComposite, SWT.NONE);
        ctlFilePathLabel.setText(Messages.getMessage("dbca.createdb.filepath.ctl.ctl_file_path"));

        // The control file path is a single free-text box with no browse button;
        // beforeNextPageShow copies it to TaskMetaData.ctlPath without further checks.
        ctlFilePathText = new Text(controlFileComposite, SWT.BORDER);
        ctlFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label systemLabel = new Label(dataFileComposite, SWT.NONE);
        systemLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.sys"));

        // When isMainDbfPathEditable is false, the four base directory boxes are read-only and get
        // no browse button. Their text then spans two columns so each grid row still fills all
        // three cells; when editable they span one column next to the button.
        systemText = new Text(dataFileComposite, SWT.BORDER | (TaskMetaData.isMainDbfPathEditable ? SWT.NONE : SWT.READ_ONLY));
        systemText.setLayoutData(TaskMetaData.isMainDbfPathEditable ? new GridData(SWT.FILL, SWT.CENTER, true, false)
            : new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        if (TaskMetaData.isMainDbfPathEditable)
        {
            Button systemButton = new Button(dataFileComposite, SWT.PUSH);
            systemButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.sysbutton"));
            systemButton.addSelectionListener(new SelectionAdapter()
            {

                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // A cancelled directory dialog returns null and leaves the box unchanged; a
                    // chosen directory replaces the text after trimming. The main, roll and temp
                    // buttons repeat this for their own boxes.
                    DirectoryDialog directoryDialog = new DirectoryDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                    String path = directoryDialog.open();
                    if (path != null)
                    {
                        systemText.setText(StringUtil.trim(path));
                    }
                }
            });
        }

        Label mainLabel = new Label(dataFileComposite, SWT.NONE);
        mainLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.main"));

        mainText = new Text(dataFileComposite, SWT.BORDER | (TaskMetaData.isMainDbfPathEditable ? SWT.NONE : SWT.READ_ONLY));
        mainText.setLayoutData(TaskMetaData.isMainDbfPathEditable ? new GridData(SWT.FILL, SWT.CENTER, true, false)
            : new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        if (TaskMetaData.isMainDbfPathEditable)
        {
            Button mainButton = new Button(dataFileComposite, SWT.PUSH);
            mainButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.mainbutton"));
            mainButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    DirectoryDialog directoryDialog = new DirectoryDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                    String path = directoryDialog.open();
                    if (path != null)
                    {
                        mainText.setText(StringUtil.trim(path));
                    }
                }
            });
        }

        Label rollLabel = new Label(dataFileComposite, SWT.NONE);
        rollLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.roll"));

        rollText = new Text(dataFileComposite, SWT.BORDER | (TaskMetaData.isMainDbfPathEditable ? SWT.NONE : SWT.READ_ONLY));
        rollText.setLayoutData(TaskMetaData.isMainDbfPathEditable ? new GridData(SWT.FILL, SWT.CENTER, true, false)
            : new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        if (TaskMetaData.isMainDbfPathEditable)
        {
            Button rollButton = new Button(dataFileComposite, SWT.PUSH);
            rollButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.rollbutton"));
            rollButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    DirectoryDialog directoryDialog = new DirectoryDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                    String path = directoryDialog.open();
                    if (path != null)
                    {
                        rollText.setText(StringUtil.trim(path));
                    }
                }
            });
        }

        Label tempLabel = new Label(dataFileComposite, SWT.NONE);
        tempLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.tmp"));

        tempText = new Text(dataFileComposite, SWT.BORDER | (TaskMetaData.isMainDbfPathEditable ? SWT.NONE : SWT.READ_ONLY));
        tempText.setLayoutData(TaskMetaData.isMainDbfPathEditable ? new GridData(SWT.FILL, SWT.CENTER, true, false)
            : new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        if (TaskMetaData.isMainDbfPathEditable)
        {
            Button tempButton = new Button(dataFileComposite, SWT.PUSH);
            tempButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.tempbutton"));
            tempButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    DirectoryDialog directoryDialog = new DirectoryDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                    String path = directoryDialog.open();
                    if (path != null)
                    {
                        tempText.setText(StringUtil.trim(path));
                    }
                }
            });
        }

        Label systemMirrorLabel = new Label(dataFileComposite, SWT.NONE);
        systemMirrorLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.sysmirror"));

        // Mirror boxes are always editable and always have a file chooser, whatever
        // isMainDbfPathEditable says, so they keep a one-column span.
        systemMirrorText = new Text(dataFileComposite, SWT.BORDER);
        systemMirrorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button systemMirrorButton = new Button(dataFileComposite, SWT.PUSH);
        systemMirrorButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.sysmirrorbutton"));
        systemMirrorButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Mirror paths are chosen as new files, not directories, so the dialog saves.
                FileDialog fileDialog = new FileDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                String path = fileDialog.open();
                if (path != null)
                {
                    systemMirrorText.setText(StringUtil.trim(path));
                }
            }
        });

        Label mainMirrorLabel = new Label(dataFileComposite, SWT.NONE);
        mainMirrorLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.mainmirror"));

        mainMirrorText = new Text(dataFileComposite, SWT.BORDER);
        mainMirrorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button mainMirrorButton = new Button(dataFileComposite, SWT.PUSH);
        mainMirrorButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.mainmirrorbutton"));
        mainMirrorButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog fileDialog = new FileDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                String path = fileDialog.open();
                if (path != null)
                {
                    mainMirrorText.setText(StringUtil.trim(path));
                }
            }
        });

        Label rollMirrorLabel = new Label(dataFileComposite, SWT.NONE);
        rollMirrorLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.rollmirror"));

        rollMirrorText = new Text(dataFileComposite, SWT.BORDER);
        rollMirrorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button rollMirrorButton = new Button(dataFileComposite, SWT.PUSH);
        rollMirrorButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.rollmirrorbutton"));
        rollMirrorButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog fileDialog = new FileDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                String path = fileDialog.open();
                if (path != null)
                {
                    rollMirrorText.setText(StringUtil.trim(path));
                }
            }
        });

        // The log tab gets the editable table plus its button column, built with isCtlFile false,
        // so new rows are named after the database and end in .log.
        logPathTableViewer = createPathTableViewer(logFileComposite, false);

        Label elogFileLabel = new Label(elogFileComposite, SWT.NONE);
        elogFileLabel.setText(Messages.getMessage("dbca.createdb.filepath.type.data.elog"));

        elogFileText = new Text(elogFileComposite, SWT.BORDER);
        elogFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button elogFileButton = new Button(elogFileComposite, SWT.NONE);
        elogFileButton.setText(Messages.getMessage("dbca.createdb.filepath.type.data.elog_button"));
        elogFileButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog directoryDialog = new DirectoryDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                // Unlike the other browse buttons, this one runs the result through trimToEmpty. A
                // cancelled dialog's null becomes an empty string, so the single isNotEmpty test
                // covers both cancel and a blank result.
                String path = StringUtil.trimToEmpty(directoryDialog.open());
                if (StringUtil.isNotEmpty(path))
                {
                    elogFileText.setText(path);
                }
            }

        });

        // Opens on the control file tab. setScrolledCompositeContent is called last, once every
        // row of the data tab exists.
        tabFolder.setSelection(0);
        SWTUtility.setScrolledCompositeContent(scComp, dataFileComposite);
    }

    /**
     * 创建路径表格容器
     *
     */
    private PathTableViewer createPathTableViewer(Composite parent, boolean isCtlFile)
    {
        // 创建路径表格查看器
        final PathTableViewer pathTableViewer = new PathTableViewer(parent, isCtlFile);
        // Places the table in the parent's first grid column, filling both directions, with a
        // vertical button column in the second. It wires the buttons to the viewer's add, delete,
        // up and down, and starts the viewer with one path column and no rows.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pathTableViewer.getTable().setLayoutData(gridData);

        // 设置默认的单元格编辑器
        pathTableViewer.setCellEditor(0, new TableTextButtonCellEditor(pathTableViewer.getTable())
        {
            @Override
            protected Object openDialogBox(Control cellEditorWindow)
            {
                // Editing a cell opens a save-style file chooser starting in
                // TaskMetaData.dataPath. The chosen path, or null when cancelled, is returned to
                // TableTextButtonCellEditor.
                FileDialog dialog = new FileDialog(CreatePathPage.this.getShell(), SWT.SAVE);
                dialog.setFilterPath(TaskMetaData.dataPath);
                return dialog.open();
            }
        });

        // 创建添加、删除、上移、下移按钮
        Composite btnComp = new Composite(parent, SWT.NONE);
        btnComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = GUIConstant.BUTTON_VERTICAL_SPACING;
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        btnComp.setLayout(gridLayout);

        // All four buttons share this one GridData with the minimum width from GUIConstant.
        gridData = new GridData();
        gridData.minimumWidth = GUIConstant.BUTTON_MIN_WIDTH;

        Button addButton = new Button(btnComp, SWT.PUSH);
        addButton.setImage(ImageFactory.getImage(Images.ADD));
        addButton.setToolTipText(Messages.getMessage("dbca.createdb.filepath.action.add.tip"));
        addButton.setLayoutData(gridData);

        Button deleteButton = new Button(btnComp, SWT.PUSH);
        deleteButton.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        deleteButton.setToolTipText(Messages.getMessage("dbca.createdb.filepath.action.delete.tip"));
        deleteButton.setLayoutData(gridData);

        Button upButton = new Button(btnComp, SWT.PUSH);
        upButton.setImage(ImageFactory.getImage(Images.UP));
        upButton.setToolTipText(Messages.getMessage("dbca.createdb.filepath.action.up.tip"));
        upButton.setLayoutData(gridData);

        Button downButton = new Button(btnComp, SWT.PUSH);
        downButton.setImage(ImageFactory.getImage(Images.DOWN));
        downButton.setToolTipText(Messages.getMessage("dbca.createdb.filepath.action.down.tip"));
        downButton.setLayoutData(gridData);

        /***********************************************************************
         * 添加监听器
         **********************************************************************/

        // 添加行事件监听器
        addButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                pathTableViewer.add();
            }
        });

        // 删除行事件监听器
        deleteButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {

                pathTableViewer.delete();
            }
        });

        upButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {

                pathTableViewer.up();
            }
        });

        downButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {

                pathTableViewer.down();
            }
        });

        pathTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                // Buttons follow the selection. With no rows selected, delete, up and down are
                // off. With exactly one row, up is on unless it is first and down is on unless it
                // is last. With several rows only delete is on, since up and down move a single
                // row. Example: three rows with the middle one selected gives index 1, so up (1 >
                // 0) and down (1 < 2) are both enabled.
                Object[] elements = pathTableViewer.getSelectionElements();
                if (elements.length == 0)
                {
                    deleteButton.setEnabled(false);
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    return;
                }
                else if (elements.length == 1)
                {
                    int index = pathTableViewer.indexOf(elements[0]);
                    upButton.setEnabled(index > 0);
                    downButton.setEnabled(index < pathTableViewer.getElementCount() - 1);
                }
                else
                {
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                }
                deleteButton.setEnabled(elements.length > 0);
            }
        });

        // The starting state matches an empty selection; add stays enabled because it needs no
        // selected row.
        addButton.setEnabled(true);
        deleteButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);

        // Sets the single column header and an empty row array; rows come later from
        // afterCurrentPageShow or the add button.
        pathTableViewer.setElements(new String[]
                { Messages.getMessage("dbca.createdb.filepath.path_table_viewer.title.path") }, new Object[]
                {});

        return pathTableViewer;
    }

    /**
     * 更新导航信息
     */
    @Override
    public void afterCurrentPageShow()
    {
        // Passes step 4 to the navigation composite.
        parentComposite.getNavigationComposite().setStepStatue(4);
        // Defaults are rebuilt only when dataPathChangeFlag is set or the control file box is
        // empty, so edits made on this page survive moving back and forth otherwise. A rebuild
        // overwrites every box and replaces all log rows.
        if (TaskMetaData.dataPathChangeFlag || StringUtil.isEmpty(ctlFilePathText.getText()))
        {
            String baseDir = TaskMetaData.dataPath;
            // Appends a separator only when missing, so "/opt/dm" and "/opt/dm/" both give
            // "/opt/dm/".
            if (!(baseDir.endsWith(File.separator)))
            {
                baseDir += File.separator;
            }
            // For example, a data path of "/opt/dm" with useDbName set and database name "NORROLIX"
            // gives "/opt/dm/NORROLIX/", control file "/opt/dm/NORROLIX/dm.ctl" and logs
            // "NORROLIX01.log" and "NORROLIX02.log" in that directory. With useDbName unset, the files
            // go straight into "/opt/dm/".
            String dataFileDir = baseDir + (TaskMetaData.useDbName ? (TaskMetaData.databaseName + File.separator) : "");
            // The control file name is fixed at dm.ctl, the same first name PathTableViewer.add
            // proposes for control file rows.
            ctlFilePathText.setText(dataFileDir + "dm" + ".ctl");
            // Removes all current log rows before adding the defaults, so repeated rebuilds never
            // pile up rows.
            logPathTableViewer.remove(logPathTableViewer.getElements());
            // The four base directories and the elog directory all start as the same folder.
            systemText.setText(dataFileDir);
            rollText.setText(dataFileDir);
            tempText.setText(dataFileDir);
            mainText.setText(dataFileDir);
            // Mirror boxes are not derived from dataPath; they are reloaded from the TaskMetaData
            // values, which beforeNextPageShow overwrites on each successful Next.
            systemMirrorText.setText(TaskMetaData.systemMirrorPath);
            rollMirrorText.setText(TaskMetaData.rollMirrorPath);
            mainMirrorText.setText(TaskMetaData.mainMirrorPath);
            elogFileText.setText(dataFileDir);
            // Two log rows, the minimum beforeNextPageShow accepts, numbered 01 and 02 just as
            // add() would propose them.
            logPathTableViewer.add(new Path(dataFileDir + TaskMetaData.databaseName + "01" + ".log"));
            logPathTableViewer.add(new Path(dataFileDir + TaskMetaData.databaseName + "02" + ".log"));
            // Clearing the flag means later visits keep the user's edits unless the flag is set
            // again.
            TaskMetaData.dataPathChangeFlag = false;
        }
        ((CommonWizard) this.getWizard()).setCanFinish(false);
        this.getContainer().updateButtons();
    }

    /**
     * 点‘下一步’前检查用户输入,还要设置任务元数据
     */
    @Override
    public boolean beforeNextPageShow()
    {
        // 设置日志路径
        TaskMetaData.logPathes = null;

        // 检查日志路径表格数
        Object[] elements = logPathTableViewer.getElements();
        // A database needs from 2 to 10 log files. Blank rows count toward the upper limit, but
        // they are dropped from the list that is passed on, which must still hold 2.
        if (elements.length > 10)
        {
            // Returning false keeps the wizard on this page. Every check below shows one warning
            // and returns at once, so only the first failing rule is reported.
            // TaskMetaData.logPathes, cleared above, stays null after any failure.
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.filepath.lognum10.errorinfo"));
            return false;
        }

        // 检查日志路径表格数
        if (elements.length < 2)
        {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.filepath.lognum2.errorinfo"));
            return false;
        }

        // 日志文件路径相同时提示错误
        if (isSameName(elements))
        {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.filepath.logname.errorinfo"));
            return false;
        }

        List<String> logPathList = new ArrayList<String>();
        if (elements != null)
        {
            for (Object element : elements)
            {
                Path path = (Path) element;
                // Rows whose value is null or only whitespace are skipped rather than rejected;
                // kept values are trimmed before being collected.
                if (path != null && path.value != null && path.value.trim().length() > 0)
                {
                    // A log path that already names an existing regular file is refused, and the
                    // message shows that path. An existing directory with that name passes this
                    // test.
                    File logFile = new File(StringUtil.trimToEmpty(element.toString()));
                    if (logFile.exists() && logFile.isFile())
                    {
                        SimpleMessageDialog.openWarning(getShell(), Messages.getMessage(
                                "dbca.create_db_wizard.exist_data_file", new Object[]
                                { logFile.getPath() }));
                        return false;
                    }

                    logPathList.add(path.value.trim());
                }
            }
        }
        // Recount after blank rows are dropped. For example, rows "a.log" and "" pass the first
        // count check with two elements but leave one path here, so the same too-few warning
        // appears.
        if (logPathList.size() < 2)
        {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.filepath.lognum2.errorinfo"));
            return false;
        }

        // 检查系统镜像文件路径
        String systemMirrorPath = StringUtil.trimToEmpty(systemMirrorText.getText());
        // Mirror paths are optional: an empty box skips every check and stores an empty string. A
        // filled box must pass PathUtil.checkRealPath with true, must not exist yet, and must pass
        // FileUtil.canWrite, in that order. The main and roll mirrors below repeat these checks.
        if (StringUtil.isNotEmpty(systemMirrorPath))
        {
            if (!PathUtil.checkRealPath(systemMirrorPath, true))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.systemmirror.path.errorinfo"));
                return false;
            }
            if (new File(systemMirrorPath).exists())
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.systemmirror.exist.errorinfo"));
                return false;
            }
            if (!FileUtil.canWrite(systemMirrorPath))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.systemmirror.write.errorinfo"));
                return false;
            }
        }
        // 检查主镜像文件路径
        String mainMirrorPath = StringUtil.trimToEmpty(mainMirrorText.getText());
        if (StringUtil.isNotEmpty(mainMirrorPath))
        {
            if (!PathUtil.checkRealPath(mainMirrorPath, true))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.mainmirror.path.errorinfo"));
                return false;
            }
            if (new File(mainMirrorPath).exists())
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.mainmirror.exist.errorinfo"));
                return false;
            }
            if (!FileUtil.canWrite(mainMirrorPath))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.mainmirror.write.errorinfo"));
                return false;
            }
        }
        // 检查回滚镜像文件路径
        String rollMirrorPath = StringUtil.trimToEmpty(rollMirrorText.getText());
        if (StringUtil.isNotEmpty(rollMirrorPath))
        {
            if (StringUtil.isNotEmpty(rollMirrorPath) && !PathUtil.checkRealPath(rollMirrorPath, true))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.rollmirror.path.errorinfo"));
                return false;
            }
            if (new File(rollMirrorPath).exists())
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.rollmirror.exist.errorinfo"));
                return false;
            }
            if (!FileUtil.canWrite(rollMirrorPath))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.rollmirror.write.errorinfo"));
                return false;
            }
        }
        // 检查elog文件路径
        String elogPath = StringUtil.trimToEmpty(elogFileText.getText());
        // The elog path uses checkRealPath with false instead of true and has no existence check,
        // so an existing directory, such as the default data directory, is accepted if writable.
        if (StringUtil.isNotEmpty(elogPath))
        {
            if (StringUtil.isNotEmpty(elogPath) && !PathUtil.checkRealPath(elogPath, false))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.elog.path.errorinfo"));
                return false;
            }
            if (!FileUtil.canWrite(elogPath))
            {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.filepath.elog.write.errorinfo"));
                return false;
            }
        }

        // Values are published only after every check has passed. The control file path and the
        // four base directories are not validated here, and the base directories are stored
        // untrimmed as typed.
        TaskMetaData.ctlPath = StringUtil.trimToEmpty(ctlFilePathText.getText());
        TaskMetaData.logPathes = logPathList.toArray(new String[logPathList.size()]);
        TaskMetaData.systemMirrorPath = systemMirrorPath;
        TaskMetaData.mainMirrorPath = mainMirrorPath;
        TaskMetaData.rollMirrorPath = rollMirrorPath;
        TaskMetaData.elogPath = elogPath;
        TaskMetaData.mainPath = mainText.getText();
        TaskMetaData.rollPath = rollText.getText();
        TaskMetaData.systemPath = systemText.getText();
        TaskMetaData.tempPath = tempText.getText();

        try
        {
            // Any Throwable from loading ciphers, including a NullPointerException or an Error
            // from the DLL wrappers, is logged. The lists are then set to placeholders of one
            // empty string each (three such rows for the combined table), so later pages get
            // non-null arrays and the step still proceeds.
            loadCiphers();
        }
        catch (Throwable e)
        {
            log.error(e.getMessage(), e);
            TaskMetaData.encryptEngineStrArr = new String[]
                { "" };
            TaskMetaData.hashEncryptEngineStrArr = new String[]
                { "" };
            TaskMetaData.ciphersAndHashsAndCryptos = new String[][]
                { { "" }, { "" }, { "" } };
        }

        return super.beforeNextPageShow();
    }

    private void loadCiphers()
    {
        // The combined lists load only when Globals.EXTERNAL_ENCRYPT is on and nothing is cached
        // yet, so returning to this page does not query again. DrmanDLL is used when both
        // Globals.DM8 and CIPHER_USE_RMAN are set, BackupDLL otherwise.
        if (Globals.EXTERNAL_ENCRYPT && TaskMetaData.ciphersAndHashsAndCryptos == null)
        {

            if (Globals.DM8 && Globals.CIPHER_USE_RMAN)
            {
                TaskMetaData.ciphersAndHashsAndCryptos = DrmanDLL.getCiphersAndHashsAndCryptos(2, true);
            }
            else
            {
                TaskMetaData.ciphersAndHashsAndCryptos = BackupDLL.getExternalCiphersAndHashsAndCryptos();
            }
        }

        // The cipher name list is also cached after its first load. A placeholder left by an
        // earlier failure is non-null too, so it is kept on later visits. The hash list under
        // Globals.DM8 is fetched again on every call.
        if (TaskMetaData.encryptEngineStrArr == null)
        {
            TaskMetaData.encryptEngineStrArr = getEncryptEngineStrArr();
        }

        if (Globals.DM8)
        {
            TaskMetaData.hashEncryptEngineStrArr = getHashEncryptEngineStrArr();
        }
    }

    /**
     * Copies the cipher names into a new array of the same length. The source is
     * DrmanDLL.getCiphers(2) or BackupDLL.getCiphers, chosen by the same flags as loadCiphers. A
     * null result fails at ciphers.length and lands in beforeNextPageShow's catch.
     */
    private String[] getEncryptEngineStrArr()
    {
        String[] ciphers;
        if (Globals.DM8 && Globals.CIPHER_USE_RMAN)
        {
            ciphers = DrmanDLL.getCiphers(2);
        }
        else
        {
            ciphers = BackupDLL.getCiphers();
        }
        String[] strArr = new String[ciphers.length];
        for (int i = 0; i < strArr.length; i++)
        {
            strArr[i] = ciphers[i];
        }
        return strArr;
    }

    /**
     * Returns the hash names from the same library choice as getEncryptEngineStrArr, passing the
     * array through as received.
     */
    private String[] getHashEncryptEngineStrArr()
    {
        String[] hashes;
        if (Globals.DM8 && Globals.CIPHER_USE_RMAN)
        {
            hashes = DrmanDLL.getExternalHashs();
        }
        else
        {
            hashes = BackupDLL.getExternalHashs();
        }
        return hashes;
    }

    /**
     * Table viewer over Path rows with one editable column; isCtlFile picks the naming scheme for
     * rows that add() proposes. up and down reorder rows by writing directly into the elements
     * array inherited from CommonTableViewer.
     */
    protected class PathTableViewer extends CommonTableViewer
    {
        private boolean isCtlFile;

        public PathTableViewer(Composite parent, boolean isCtlFile)
        {
            // SWT.MULTI allows selecting several rows, which delete supports and up and down
            // ignore.
            super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
            this.isCtlFile = isCtlFile;
        }

        public boolean isRowHeaderVisible()
        {
            return false;
        }

        protected boolean canModify(Object element, int columnIndex)
        {
            return true;
        }

        protected int getColumnStyle(int columnIndex)
        {
            return SWT.LEFT;
        }

        protected int getColumnWidth(int columnIndex)
        {
            // Fixed pixel width used for every column; the viewer has only the path column.
            return 400;
        }

        /**
         * 获得单元格的文本信息。
         *
         * @param element
         *            行业务对象
         * @param columnIndex
         *            单元格索引
         * @return 单元格的值
         */
        protected Object getColumnText(Object element, int columnIndex)
        {
            // Elements that are not Path objects show as empty text; a Path holding null returns
            // null.
            String text = "";
            if (element instanceof Path)
            {
                Path path = (Path) element;
                text = path.getValue();
            }

            return text;
        }

        /**
         * 编辑完成时触发此方法，可以将编辑的内容保存至相应数据对象中。
         *
         */
        @Override
        protected void modify(Object element, int columnIndex, Object newValue)
        {
            // The edited value is trimmed before it is stored in the Path, and newValue must be
            // non-null since toString is called on it. The parent's modify then receives the
            // untrimmed value.
            String text = StringUtil.trimToEmpty(newValue.toString());
            Path path = (Path) element;
            path.setValue(text);

            super.modify(element, columnIndex, newValue);
        }

        /**
         * 添加一行
         */
        public void add()
        {
            // Proposes the first default name not already in the table, comparing
            // case-insensitively. Trying count + 1 candidates always finds a free one, since count
            // rows can take at most count of them. Example with database NORROLIX and rows
            // NORROLIX01.log and NORROLIX02.log in that folder: i=1 and i=2 are taken, so i=3
            // gives NORROLIX03.log. The literal "0" is always prepended, so i=10 gives
            // NORROLIX010.log.
            String baseDir = TaskMetaData.dataPath;
            if (!(baseDir.endsWith(File.separator)))
            {
                baseDir += File.separator;
            }
            String dataFileDir = baseDir + (TaskMetaData.useDbName ? (TaskMetaData.databaseName + File.separator) : "");
            // Control file candidates are dm.ctl first, then dm01.ctl, dm02.ctl and so on.
            if (isCtlFile)
            {
                List<Object> elementList = Arrays.asList(this.getElements());
                for (int i = 1; i <= this.getElementCount() + 1; i++)
                {
                    Path path = null;
                    if (i == 1)
                    {
                        path = new Path(dataFileDir + "dm" + ".ctl");
                    }
                    else
                    {
                        path = new Path(dataFileDir + "dm" + "0" + (i - 1) + ".ctl");
                    }

                    if (!contains(elementList, path))
                    {
                        this.add(path);
                        break;
                    }
                }
            }
            else
            {
                List<Object> elementList = Arrays.asList(this.getElements());
                for (int i = 1; i <= this.getElementCount() + 1; i++)
                {
                    Path path = new Path(dataFileDir + (TaskMetaData.databaseName) + "0" + i + ".log");

                    if (!contains(elementList, path))
                    {
                        this.add(path);
                        break;
                    }
                }

            }
            // Selects the row at the last index after the new Path has been added.
            this.setSelection(this.getElementCount() - 1);

        }

        /**
         * Compares path values ignoring case; every element must be a Path, or the cast throws
         * ClassCastException.
         */
        private boolean contains(List<Object> elementList, Object element)
        {
            for (Object obj : elementList)
            {
                if (StringUtil.equalsIgnoreCase(((Path) obj).getValue(), ((Path) element).getValue()))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * 删除选择的行
         */
        public void delete()
        {
            // Picks the row to select after removal: the one just after the last selected row, or,
            // when that row was the table's end, the one just before the first selected row.
            // Example: rows A, B, C, D with B and C selected gives indexes 1 and 2; since 2 < 3, D
            // is selected afterwards. Selecting C and D instead picks B. Removing every row leaves
            // nothing selected.
            Object[] elements = this.getSelectionElements();
            if (elements.length == 0)
            {
                return;
            }
            Object element = null;
            int firstIndex = this.indexOf(elements[0]);
            int lastIndex = this.indexOf(elements[elements.length - 1]);
            if (lastIndex < this.getElementCount() - 1)
            {
                element = this.getElement(lastIndex + 1);
            }
            else if (firstIndex > 0)
            {
                element = this.getElement(firstIndex - 1);
            }

            this.remove(elements);
            this.refresh();

            if (element != null)
            {
                this.selectElements(new Object[]
                    { element });
            }
        }

        /**
         * 上移选中的行
         */
        public void up()
        {
            // Swaps the single selected row with the row above it in the inherited array,
            // refreshes, and reselects the same object. A multi-row selection or the top row does
            // nothing.
            Object[] elements = this.getSelectionElements();
            if (elements.length != 1)
            {
                return;
            }
            int index = this.indexOf(elements[0]);
            if (index == 0)
            {
                return;
            }
            Object temp = super.elements[index - 1];
            super.elements[index - 1] = elements[0];
            super.elements[index] = temp;
            this.refresh();

            this.selectElements(elements);
        }

        /**
         * 下移选中的行
         */
        public void down()
        {
            // Mirror of up: swaps the single selected row with the row below it; the last row
            // stays where it is.
            Object[] elements = this.getSelectionElements();
            if (elements.length != 1)
            {
                return;
            }
            int index = this.indexOf(elements[0]);
            if (index == this.getElementCount() - 1)
            {
                return;
            }
            Object temp = super.elements[index + 1];
            super.elements[index + 1] = elements[0];
            super.elements[index] = temp;
            this.refresh();

            this.selectElements(elements);
        }

    }

    // 判断是否存在相同日志路径
    private boolean isSameName(Object[] elements)
    {
        // Compares raw values exactly and case-sensitively: "a.log" and "A.log" differ, and so do
        // "a.log" and "a.log ". Two blank rows with equal values, both null or both "", count as
        // the same. The method stops at the first repeat.
        Set<String> set = new HashSet<String>();
        for (Object object : elements)
        {
            String path = ((Path) object).getValue();
            if (set.contains(path))
            {
                return true;
            }
            else
            {
                set.add(path);
            }
        }
        return false;
    }

    // 路径表格数据行对象
    class Path
    {
        /**
         * Mutable so that modify can change a row in place. toString returns the value as it is,
         * which lets beforeNextPageShow build a File from element.toString().
         */
        private String value;

        public Path()
        {
        }

        public Path(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    public void performHelp()
    {
        // Inside a dialog container, help opens the context from getHelpContextId, or general help
        // when that id is null. Otherwise the workbench receives the id as it is.
        if (isDialogContainer())
        {
            String contextId = getHelpContextId();
            if (contextId != null)
            {
                HelpSystem.displayHelp(contextId);
            }
            else
            {
                HelpSystem.displayHelp();
            }
        }
        else
        {
            String contextId = getHelpContextId();
            WorkbenchManager.displayHelp(contextId);
        }
    }

    protected String getHelpContextId()
    {
        // A fixed id naming this page, used by both help paths in performHelp.
        return "com.norrolix.dbca.CreatePathPage";
    }
}
