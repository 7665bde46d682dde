package com.telvizo.cgh.ui;

/**
 * WorkSpace keys of the CytoGenomics application.
 */
public interface CytoWorkspaceKeys
{
	/** Default folder of the image files to import */
	public static final int DEFAULT_ARRAY_INPUT_PATH = 60001;

	/** Default folder of the sample attribute files to import */
	public static final int DEFAULT_SA_INPUT_PATH = 60002;

	/** Default settings map (HashMap<Integer,Object>) */
	public static final int COMMON_DEFAULT_SETTINGS = 60003;

	/** Default genome build (key in COMMON_DEFAULT_SETTINGS) */
	public static final int DEFAULT_GENOME_BUILD = 60004;

	/** Genome builds other than the default allowed (key in COMMON_DEFAULT_SETTINGS) */
	public static final int ALLOW_GENOME_BUILD_OTHER_THAN_DEFAULT = 60005;

	/** Analysis with another design than the FE one allowed (key in COMMON_DEFAULT_SETTINGS) */
	public static final int ALLOW_ANALYSIS_WITH_DIFF_DESGN_AS_FE = 60006;

	/** SAF import uses the saved format template (key in COMMON_DEFAULT_SETTINGS) */
	public static final int AUTO_SAF_IMPORT_FORMAT_TEMPLATE = 60007;

	/** Panel currently shown (help context) */
	public static final int F1_CURRENT_SELECTED_PANEL = 60008;

	/** Panel shown before the current one */
	public static final int LAST_F1_CURRENT_SELECTED_PANEL = 60009;

	/** Display samples button pressed */
	public static final int CLICK_DISPLAY_SAMPLE_BUTTON = 60010;

	/** Describe samples SAF table */
	public static final int DESCIBE_SAMPLE_SAF_TABLE = 60011;

	/** SAF import started from describe samples */
	public static final int IS_FROM_DESCRIBE_SAMPLES = 60012;

	/** SAF rows of the selected arrays */
	public static final int SELECTED_ARRAY_SAF_DATA = 60013;

	/** Colour of the green channel */
	public static final int GREEN_CHANNEL_COLOR = 60014;

	/** Colour of the red channel */
	public static final int RED_CHANNEL_COLOR = 60015;

	/** Design of the current import is a single-cell design */
	public static final int IS_IVF_AMADID = 60016;

	/** Samples of the current import are single-cell samples */
	public static final int IS_IVF_SAMPLE = 60017;

	/** Current sample is a single-cell sample */
	public static final int IS_IVF_CURRENT_SAMPLE = 60018;

	/** Single-cell sample/channel configuration per image */
	public static final int IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION = 60019;

	/** Single-cell reference channel per sample */
	public static final int IVF_REFERENCE_CHANNEL = 60020;

	/** Single-cell reference global display names */
	public static final int IVF_REFERENCE_GDN = 60021;

	/** Single-cell global display names of the workflow */
	public static final int IVF_WORKFLOWS_GDN = 60022;

	/** Designs not supported for single-cell */
	public static final int NON_SUPPORTED_SINGLE_CELL_AMADIDS = 60023;

	/** Single-cell FE files per image */
	public static final int SINGLECELL_FE_FILES = 60024;

	/** Record deletion started from a design deletion */
	public static final int IS_FROM_DESIGN_DELETE = 60025;

	/** Design to be deleted after its records */
	public static final int IS_TO_DELETE_DESIGN = 60026;

	/** A sample was deleted */
	public static final int IS_SAMPLE_DELETED = 60027;

	/** Current job is analyzed */
	public static final int IS_CURRENT_JOB_ANALYZED = 60028;

	/** No array left to delete */
	public static final int NO_ARRAY_PRESENT_FOR_DELETE = 60029;

	/** No record left to delete */
	public static final int NO_RECORDS_PRESENT_FOR_DELETE = 60030;

	/** Microarray ids selected in the navigator */
	public static final int SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS = 60031;

	/** Selected array id -> navigator node id */
	public static final int SAMPLE_UTILITY_SELECTED_ARRAY_ID_EXPERIMENT_RESULT_ID_MAP = 60032;

	/** Selected microarray id -> record id */
	public static final int SAMPLE_UTILITY_SELECTED_MICROARRAY_ID_EXPERIMENT_RESULT_ID_MAP = 60033;

	/** Job id -> microarray ids */
	public static final int SAMPLE_UTILITY_MICROARRAY_PER_JOBS_MAP = 60034;

	/** Job id -> QC flag */
	public static final int JOB_QC_FLAG_MAP = 60035;

	/** Manual fit requested */
	public static final int MANUAL_FIT_CALLED = 60036;

	/** QC flag requested */
	public static final int QC_FLAG_CALLED = 60037;

	/** Queries to run again after records changed */
	public static final int REEXECUTE_QUERIES_AFTER_RECORDS_CHANGED = 60038;

	/** Running from the multi-sample triage view */
	public static final int RUNNING_FROM_MULTISAMPLE_TRIAGE = 60039;

	/** The job chosen in the select-experiment dialog */
	public static final int SELECTED_EXPERIMENT_JOB_ID = 60100;
}
