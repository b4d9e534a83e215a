/*
 * Builds a PRIV_FLAG argument from the static TaskMetaData.privFlag with the flag set each way,
 * printing a pass or fail message and leaving the flag false.
 */
package com.norrolix.dbca.test;

import com.norrolix.dbca.task.TaskMetaData;

import java.util.ArrayList;
import java.util.List;

public class TestDBCAPriv {
    public void testDBCAPriv() {
        List<String> commandList;
        String commandStr;
        // The flag is static, so this also changes it for any other code in the same JVM.
        TaskMetaData.privFlag = true;
        commandList = new ArrayList<String>();
        // The ternary maps true to "1", producing "PRIV_FLAG=1".
        commandList.add(new StringBuilder().append("PRIV_FLAG=").append(TaskMetaData.privFlag ? "1" : "0").toString());
        commandStr = "PRIV_FLAG=1";
        if (commandList.get(0).equals(commandStr)) {
        	System.out.println("参数设置正确");
        }else{
        	System.out.println("参数设置错误");
        }
        // Repeats the check with the flag cleared, expecting "PRIV_FLAG=0".
        TaskMetaData.privFlag = false;
        commandList = new ArrayList<String>();
        commandList.add(new StringBuilder().append("PRIV_FLAG=").append(TaskMetaData.privFlag ? "1" : "0").toString());
        commandStr = "PRIV_FLAG=0";
        if (commandList.get(0).equals(commandStr)) {
        	System.out.println("参数设置正确");
        }else{
        	System.out.println("参数设置错误");
        }
    }
    /**
     * A mismatch only prints a message; nothing is thrown.
     */
    public static void main(String[] args) {
    	TestDBCAPriv testDBCAPriv = new TestDBCAPriv();
    	testDBCAPriv.testDBCAPriv();
    }
}
