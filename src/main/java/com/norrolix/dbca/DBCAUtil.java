/*
 * Supplies shared helpers for the configuration tool: localized descriptions for the four audit
 * action codes, writing an audit record for the SYSDBCA client through TaskMetaData.auditDll, and
 * the DPI-scaled image for wizard pages.
 */
package com.norrolix.dbca;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.resource.image.Images;
import com.norrolix.dbca.task.TaskMetaData;

import org.eclipse.jface.resource.ImageDescriptor;

public class DBCAUtil {
    public static final int DBCA_AUDIT_ACTION_LOGIN = 105;
    public static final int DBCA_AUDIT_ACTION_EXIT = 106;
    public static final int DBCA_AUDIT_ACTION_CREATE_DB = 107;
    public static final int DBCA_AUDIT_ACTION_DEL_DB = 108;

    /**
     * Uses the description from getOperationDesc for both text arguments of the audit call. A
     * false return shows an error dialog that has no parent shell and does not interrupt the
     * caller.
     */
    public static void writeAuditClientArce(int operation, boolean succ_flag) {
        String desc = getOperationDesc(operation);
        if (!TaskMetaData.auditDll.writeAuditClientArce(0, "SYSDBCA", 0, "SYSDBCA", "localhost", operation,
                succ_flag, desc, desc)) {
            SimpleMessageDialog.openError(null, Messages.getMessage("dbca.dbca_util.failed_to_write_audit_file"), null);
        }
    }

    /**
     * Any code other than the four constants falls through to an empty string; for example, 109
     * yields "".
     */
    public static String getOperationDesc(int operation) {
        switch (operation) {
        case DBCA_AUDIT_ACTION_LOGIN:
            return Messages.getMessage("dbca.dbca_util.login");

        case DBCA_AUDIT_ACTION_EXIT:
            return Messages.getMessage("dbca.dbca_util.exit");

        case DBCA_AUDIT_ACTION_CREATE_DB:
            return Messages.getMessage("dbca.dbca_util.create_db");

        case DBCA_AUDIT_ACTION_DEL_DB:
            return Messages.getMessage("dbca.dbca_util.del_db");
        }
        return "";
    }

    public static ImageDescriptor getWizardPageImageDescriptor() {
        return SWTUtility.scaleByDPI(ImageFactory.getImageDescriptor(Images.DBCA_DESCRIPTOR));
    }
}
