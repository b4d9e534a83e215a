/*
 * Holds the parameters for creating one database as a mutable bean. The constructor copies the
 * current values of TaskMetaData's fields, so an instance reflects whatever TaskMetaData held when
 * it was built, and later changes to TaskMetaData do not reach it. A few fields ignore
 * TaskMetaData: privFlag starts false, encryptFlag comes from Globals.BMJ, and the engine and
 * external-crypto strings start empty. The three array fields are not set by the constructor and
 * stay null until their setters are called. After construction each value changes only through its
 * setter.
 */
package com.norrolix.dbca.task;

import com.norrolix.tool.Globals;

/**
 * 数据库创建初始化参数
 */
public class DBCADBInitParams {
	private String dbName;
	private boolean initExeType;
	private int extentSize;
	private int pageSize;
	private int logSize;
	private int pageCheck;
	private String pageCheckHashAlgorithm;
	private String timeZone;
	private String usbKeyPin;
	private String blockEncSlice;
	private boolean autoParamAdjFlag;
	private int autoParamAdjType;
	private boolean blankPadMode;
	private boolean caseSensitive;
	private int charset;
	private boolean logEncryptFlag;
	private boolean rlogEncryptNameFlag;
	private String rlogEncryptName;
	private String userAuthHashName;
	private String transCipherName;
	private String shakeCrypto;
	private String ukeyName;
	private boolean privFlag;
	private boolean useNewHash;
	private boolean lengthInCharFlag;
	private boolean encryptFlag;
	private String encryptEngine;
	/**
	 * Null until setEncryptEngineStrArr is called, since the constructor leaves it unset.
	 */
	private String[] encryptEngineStrArr;
	
	/**
	 * Null until setHashEncryptEngineStrArr is called, since the constructor leaves it unset.
	 */
	private String[] hashEncryptEngineStrArr;

	/** 其他加密相关 **/
	private boolean externalEncryptEngineFlag;
	private String externalCipherName;
	private String externalHashName;
	private String externalCryptoName;
	private String encryptPassword;
	/**
	 * Two-dimensional array that stays null until setCiphersAndHashsAndCryptos is called.
	 */
	private String[][] ciphersAndHashsAndCryptos;

	// 设置默认值
	public DBCADBInitParams() {
		// Each assignment reads TaskMetaData at construction time, so TaskMetaData has to be
		// filled in before this object is created for the values to carry over.
		this.dbName = TaskMetaData.databaseName;
		this.initExeType = TaskMetaData.initExeType;
		this.extentSize = TaskMetaData.extentSize; 
		this.pageSize = TaskMetaData.pageSize; 
		this.logSize = TaskMetaData.logSize;
		this.pageCheck = TaskMetaData.pageCheck; 
		this.pageCheckHashAlgorithm = TaskMetaData.pageCheckHashAlgorithm;
		this.timeZone = TaskMetaData.timeZone;
		this.usbKeyPin = TaskMetaData.usbKeyPin;
		this.blockEncSlice = TaskMetaData.blockEncSlice;
		this.autoParamAdjFlag = TaskMetaData.autoParamAdjFlag;
		this.autoParamAdjType = TaskMetaData.autoParamAdjType;
		this.blankPadMode = TaskMetaData.blankPadMode;
		this.caseSensitive = TaskMetaData.caseSensitive;
		this.charset = TaskMetaData.charset;
		this.logEncryptFlag = TaskMetaData.logEncryptFlag;
		this.rlogEncryptNameFlag = TaskMetaData.rlogEncryptNameFlag;
		this.rlogEncryptName = TaskMetaData.rlogEncryptName;
		this.userAuthHashName = TaskMetaData.userAuthHashName; 
		this.transCipherName = TaskMetaData.transCipherName;
		this.shakeCrypto = TaskMetaData.shakeCrypto; 
		this.ukeyName = TaskMetaData.ukeyName; 
		// Starts false whatever TaskMetaData holds; only setPrivFlag can turn it on.
		this.privFlag = false;
		this.useNewHash = TaskMetaData.useNewHash; 
		this.lengthInCharFlag = TaskMetaData.lengthInCharFlag; 
		// Taken from Globals rather than TaskMetaData, unlike the neighbouring settings.
		this.encryptFlag = Globals.BMJ; 
		// Starts as an empty string rather than null, so callers can compare or concatenate it
		// without a null check until a setter stores something else.
		this.encryptEngine = "";
		/** 其他加密相关 **/
		this.externalEncryptEngineFlag = false; 
		this.externalCipherName = "";
		this.externalHashName = ""; 
		this.externalCryptoName = ""; 
		// Empty until setEncryptPassword stores a value.
		this.encryptPassword ="";
	}

	public boolean isInitExeType() {
		return initExeType;
	}

	public void setInitExeType(boolean initExeType) {
		this.initExeType = initExeType;
	}

	public int getExtentSize() {
		return extentSize;
	}

	public void setExtentSize(int extentSize) {
		this.extentSize = extentSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getLogSize() {
		return logSize;
	}

	public void setLogSize(int logSize) {
		this.logSize = logSize;
	}

	public int getPageCheck() {
		return pageCheck;
	}

	public void setPageCheck(int pageCheck) {
		this.pageCheck = pageCheck;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getUsbKeyPin() {
		return usbKeyPin;
	}

	public void setUsbKeyPin(String usbKeyPin) {
		this.usbKeyPin = usbKeyPin;
	}

	public boolean isBlankPadMode() {
		return blankPadMode;
	}

	public void setBlankPadMode(boolean blankPadMode) {
		this.blankPadMode = blankPadMode;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public int getCharset() {
		return charset;
	}

	public void setCharset(int charset) {
		this.charset = charset;
	}

	public boolean isLogEncryptFlag() {
		return logEncryptFlag;
	}

	public void setLogEncryptFlag(boolean logEncryptFlag) {
		this.logEncryptFlag = logEncryptFlag;
	}

	public boolean isPrivFlag() {
		return privFlag;
	}
	
	/**
	 * Returns the stored array itself, so changing its elements changes this object's state.
	 */
	public String[] getHashEncryptEngineStrArr() {
		return hashEncryptEngineStrArr;
	}

	/**
	 * Keeps the reference it is given without copying, so the caller and this object share one
	 * array.
	 */
	public void setHashEncryptEngineStrArr(String[] hashEncryptEngineStrArr) {
		this.hashEncryptEngineStrArr = hashEncryptEngineStrArr;
	}

	public void setPrivFlag(boolean privFlag) {
		this.privFlag = privFlag;
	}

	public boolean isUseNewHash() {
		return useNewHash;
	}

	public void setUseNewHash(boolean useNewHash) {
		this.useNewHash = useNewHash;
	}

	public boolean isLengthInCharFlag() {
		return lengthInCharFlag;
	}

	public void setLengthInCharFlag(boolean lengthInCharFlag) {
		this.lengthInCharFlag = lengthInCharFlag;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public boolean isEncryptFlag() {
		return encryptFlag;
	}

	public void setEncryptFlag(boolean encryptFlag) {
		this.encryptFlag = encryptFlag;
	}

	public String getEncryptEngine() {
		return encryptEngine;
	}

	public void setEncryptEngine(String encryptEngine) {
		this.encryptEngine = encryptEngine;
	}

	/**
	 * Returns the stored array itself; may be null if no setter has run.
	 */
	public String[] getEncryptEngineStrArr() {
		return encryptEngineStrArr;
	}

	/**
	 * Stores the given reference as is; passing null puts the field back to its unset state.
	 */
	public void setEncryptEngineStrArr(String[] encryptEngineStrArr) {
		this.encryptEngineStrArr = encryptEngineStrArr;
	}

	public boolean isExternalEncryptEngineFlag() {
		return externalEncryptEngineFlag;
	}

	public void setExternalEncryptEngineFlag(boolean externalEncryptEngineFlag) {
		this.externalEncryptEngineFlag = externalEncryptEngineFlag;
	}

	public String getExternalCipherName() {
		return externalCipherName;
	}

	public void setExternalCipherName(String externalCipherName) {
		this.externalCipherName = externalCipherName;
	}

	public String getExternalHashName() {
		return externalHashName;
	}

	public void setExternalHashName(String externalHashName) {
		this.externalHashName = externalHashName;
	}

	public String getExternalCryptoName() {
		return externalCryptoName;
	}

	public void setExternalCryptoName(String externalCryptoName) {
		this.externalCryptoName = externalCryptoName;
	}

	/**
	 * Returns the stored two-dimensional array, which is null until the setter has been called.
	 */
	public String[][] getCiphersAndHashsAndCryptos() {
		return ciphersAndHashsAndCryptos;
	}

	/**
	 * Keeps the caller's array reference, so later edits to the inner arrays show up here.
	 */
	public void setCiphersAndHashsAndCryptos(String[][] ciphersAndHashsAndCryptos) {
		this.ciphersAndHashsAndCryptos = ciphersAndHashsAndCryptos;
	}

	/**
	 * Starts as TaskMetaData.databaseName from construction time unless replaced through
	 * setDbName.
	 */
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getPageCheckHashAlgorithm() {
		return pageCheckHashAlgorithm;
	}

	public void setPageCheckHashAlgorithm(String pageCheckHashAlgorithm) {
		this.pageCheckHashAlgorithm = pageCheckHashAlgorithm;
	}

	public String getBlockEncSlice() {
		return blockEncSlice;
	}

	public void setBlockEncSlice(String blockEncSlice) {
		this.blockEncSlice = blockEncSlice;
	}

	public String getRlogEncryptName() {
		return rlogEncryptName;
	}

	public void setRlogEncryptName(String rlogEncryptName) {
		this.rlogEncryptName = rlogEncryptName;
	}

	public boolean isRlogEncryptNameFlag() {
		return rlogEncryptNameFlag;
	}

	public void setRlogEncryptNameFlag(boolean rlogEncryptNameFlag) {
		this.rlogEncryptNameFlag = rlogEncryptNameFlag;
	}

	public String getTransCipherName() {
		return transCipherName;
	}

	public void setTransCipherName(String transCipherName) {
		this.transCipherName = transCipherName;
	}

	public String getUserAuthHashName() {
		return userAuthHashName;
	}

	public void setUserAuthHashName(String userAuthHashName) {
		this.userAuthHashName = userAuthHashName;
	}

	public String getUkeyName() {
		return ukeyName;
	}

	public void setUkeyName(String ukeyName) {
		this.ukeyName = ukeyName;
	}

	public String getShakeCrypto() {
		return shakeCrypto;
	}

	public void setShakeCrypto(String shakeCrypto) {
		this.shakeCrypto = shakeCrypto;
	}

	/**
	 * Starts as TaskMetaData.autoParamAdjType and is paired with the flag read by
	 * isAutoParamAdjFlag.
	 */
	public int getAutoParamAdjType() {
		return autoParamAdjType;
	}

	public void setAutoParamAdjType(int autoParamAdjType) {
		this.autoParamAdjType = autoParamAdjType;
	}

	public boolean isAutoParamAdjFlag() {
		return autoParamAdjFlag;
	}

	/**
	 * Overrides the value copied from TaskMetaData.autoParamAdjFlag for this instance only;
	 * TaskMetaData itself is not changed.
	 */
	public void setAutoParamAdjFlag(boolean autoParamAdjFlag) {
		this.autoParamAdjFlag = autoParamAdjFlag;
	}
}
