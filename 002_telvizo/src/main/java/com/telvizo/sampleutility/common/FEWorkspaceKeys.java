package com.telvizo.sampleutility.common;

/**
 * Workspace keys used by the FE utility application.
 */
public interface FEWorkspaceKeys
{
	/** FE UtilApp Output Path */
	public static final int FE_UTILAPP_FE_OUTPUT_PATH = 500000;

	/** FE UtilApp current display application selected */
	public static final int FE_ANALYSIS_APP_SELECTED = 500001;

	/** FE UtilApp current workflow type selected */
	public static final int FE_ANALYSIS_TYPE_SELECTED = 500002;

	/** FE UtilApp current workflow selected */
	public static final int FE_ANALYSIS_WORKFLOW_SELECTED = 500003;

	/** FE UtilApp sample images files for import */
	public static final int FE_SAMPLE_IMAGES = 500004;

	/** FE Sample Flag for Extraction Process */
	public static final int FE_EXTRACTION_PROCESS = 500005;

	/** FE Sample Flag for Analysis Process */
	public static final int FE_ANALYSIS_PROCESS = 500006;

	/** FE Workflows collection */
	public static final int FE_WORKFLOWS = 500007;

	// FE Import Keys
	/** FE Use case import mappings */
	public static final int SAF_MAPPING_OBJECT = 500008;

	/** FE Use case import no of rows of meta header */
	public static final int SAF_SKIPPED_LINES = 500009;

	/** FE Use case import channel information */
	public static final int SAF_CHANNELS = 500010;

	/** FE Use case import files */
	public static final int FILES_SAF_IMPORT = 500011;

	/** FE Use case import saf obj after parsing */
	public static final int SAF_OBJECTS = 500012;

	/** FE Files fileImport */
	public static final int WS_IMAGE_FILES_FE_IMPORT = 500013;

	/** FE Files fileImport */
	public static final int WS_CURRENT_IMAGE_IMPORT = 500014;

	/** FE Import Image Manager imported image pack information list */
	public static final int IMAGE_PACK_INFO = 500015;

	/** FE Import Image Manager current image pack information */
	public static final int CURRENT_IMAGE_PACK_INFO = 500016;

	/** FE Import Image Manager array IDs of the images */
	public static final int ARRAYID_IMPORT_FE = 500017;

	/** FE Import Image Manager samples associated with the arrays */
	public static final int SAMPLE_ID_ASSOCIATION_FE = 500018;

	/** FE Import Image Manager image names of the arrays */
	public static final int IMAGE_LIST_FE = 500024;

	/** FE Import Image Manager grid templates (designs) of the arrays */
	public static final int GT_ASSOCIATION_FE = 500033;

	/** FE Import Image Manager FE protocols of the arrays */
	public static final int PROTOCOL_ASSOCIATION_FE = 500034;
}
