/*
 * Fixed string ids that name the wizard pages; a page passes its id to the AbstractWizardPage
 * constructor, as DropSummaryPage and RegServiceFinishPage do with DROP_SUMMARY_PAGE and
 * REG_SERVICE_FINISH_PAGE.
 */
package com.norrolix.dbca.wizard;

public class Pages {
	public static final String HOME_PAGE = "home";
	public static final String TYPE_SELECTION_PAGE = "type_selection";
	public static final String CREATE_DATABASE_PAGE = "create_database";
	public static final String CREATE_DATABASE_TEMPLATE_PAGE = "create_database_template";
	public static final String CREATE_PATH_PAGE = "create_path";
	public static final String CREATE_PARAMETER_PAGE = "create_parameter";
	public static final String CREATE_PASSWORD_PAGE = "create_password";
	public static final String CREATE_SAMPLE_PAGE = "create_sample";
	public static final String CREATE_SUMMARY_PAGE = "create_summary";
	public static final String DROP_DATABASE_PAGE = "drop_database";
	/**
	 * Used by DropSummaryPage in both drop and delete-service modes.
	 */
	public static final String DROP_SUMMARY_PAGE = "drop_summary";
	public static final String REG_SERVICE_PAGE = "reg_service";
	public static final String REG_SERVICE_FINISH_PAGE = "reg_service_finish";
}
