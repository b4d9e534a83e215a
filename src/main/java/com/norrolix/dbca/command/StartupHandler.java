/*
 * Opens the database configuration tool from an Eclipse command. The message bundle is registered
 * before Startup is built, and the tool runs non-modal with a key file under the install's bin
 * directory.
 */
package com.norrolix.dbca.command;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.Startup;
import com.norrolix.dbca.task.TaskMetaData;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class StartupHandler extends AbstractHandler{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Messages.registerResource("/com/norrolix/tool/resource/i18n/dbca/messages");
        Startup startup=new Startup();
        startup.setModal(false);
        // Resolves dmHome to an absolute path, so a dmHome of "/opt/dm" gives
        // "/opt/dm/bin/dm.key".
        startup.setKeyFile(new File(TaskMetaData.dmHome).getAbsolutePath()+File.separator+"bin"+File.separator+"dm.key");
        startup.start(null);
        return null;
    }
}
