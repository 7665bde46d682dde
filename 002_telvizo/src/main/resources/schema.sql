-- Schema of the sample utility's database, applied when the program connects.

-- Designs and their microarrays with their attributes (the FE status among them), the users
-- (person id -> user name) and the application's default settings
CREATE TABLE IF NOT EXISTS design (
    design_id       VARCHAR(64) PRIMARY KEY,
    name            VARCHAR(255) NOT NULL,
    amadid          VARCHAR(32),
    genome_build    VARCHAR(32),
    num_arrays      INTEGER NOT NULL DEFAULT 1,
    is_default      BOOLEAN NOT NULL DEFAULT TRUE,
    is_default_geml BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS microarray (
    microarray_id VARCHAR(64) PRIMARY KEY,
    name          VARCHAR(255) NOT NULL,
    design_id     VARCHAR(64) REFERENCES design (design_id)
);

CREATE TABLE IF NOT EXISTS microarray_attribute (
    microarray_id VARCHAR(64) NOT NULL REFERENCES microarray (microarray_id) ON DELETE CASCADE,
    name          VARCHAR(255) NOT NULL,
    value         TEXT,
    PRIMARY KEY (microarray_id, name)
);

CREATE TABLE IF NOT EXISTS app_user (
    person_id SERIAL PRIMARY KEY,
    user_name VARCHAR(255) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS default_setting (
    setting_key INTEGER PRIMARY KEY,
    value       TEXT
);

-- Records: workflow jobs, their records (one per microarray), and the logs.
-- A job's status: 0 queued, 1 running, 2 completed, 3 failed, 4 aborted (WorkFlowManager).
CREATE TABLE IF NOT EXISTS workflow_job (
    job_id   VARCHAR(64) PRIMARY KEY,
    name     VARCHAR(255) NOT NULL,
    workflow VARCHAR(255),
    status   INTEGER NOT NULL DEFAULT 0,
    user_id  VARCHAR(64)
);

-- a job's properties, among them its output folders (JOB_OUTPUT_DIR, JOB_OUTPUT_FOLDER_NAME, ...)
CREATE TABLE IF NOT EXISTS workflow_job_property (
    job_id VARCHAR(64) NOT NULL REFERENCES workflow_job (job_id) ON DELETE CASCADE,
    name   VARCHAR(255) NOT NULL,
    value  TEXT,
    PRIMARY KEY (job_id, name)
);

-- the microarrays a job ran on (failed and aborted jobs have no records)
CREATE TABLE IF NOT EXISTS workflow_job_microarray (
    job_id        VARCHAR(64) NOT NULL REFERENCES workflow_job (job_id) ON DELETE CASCADE,
    microarray_id VARCHAR(64) NOT NULL REFERENCES microarray (microarray_id) ON DELETE CASCADE,
    PRIMARY KEY (job_id, microarray_id)
);

-- status: the triage status ('Checked Out' and 'Signed Out' keep a record from deletion)
CREATE TABLE IF NOT EXISTS record (
    record_id     VARCHAR(64) PRIMARY KEY,
    job_id        VARCHAR(64) NOT NULL REFERENCES workflow_job (job_id) ON DELETE CASCADE,
    microarray_id VARCHAR(64) NOT NULL REFERENCES microarray (microarray_id) ON DELETE CASCADE,
    design_id     VARCHAR(64),
    genome_build  VARCHAR(32),
    user_id       VARCHAR(64),
    status        VARCHAR(64) NOT NULL DEFAULT 'Not Reviewed'
);

-- a record's properties: its QC values, IS_RECORD_PASSED (true/false) among them
CREATE TABLE IF NOT EXISTS record_property (
    record_id VARCHAR(64) NOT NULL REFERENCES record (record_id) ON DELETE CASCADE,
    name      VARCHAR(255) NOT NULL,
    value     TEXT,
    PRIMARY KEY (record_id, name)
);

CREATE TABLE IF NOT EXISTS record_log (
    log_id      SERIAL PRIMARY KEY,
    record_id   VARCHAR(64),
    sample_info TEXT,
    job_name    VARCHAR(255),
    status      VARCHAR(255),
    user_name   VARCHAR(255),
    time_stamp  TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS sample_log (
    log_id      SERIAL PRIMARY KEY,
    sample_info TEXT,
    status      VARCHAR(255),
    user_name   VARCHAR(255),
    time_stamp  TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS design_log (
    log_id     SERIAL PRIMARY KEY,
    design     VARCHAR(255),
    package    VARCHAR(255),
    action     VARCHAR(255),
    user_name  VARCHAR(255),
    time_stamp TIMESTAMP NOT NULL
);

-- Extraction: the workflows and their parameters (application state), the Feature Extraction
-- protocols and their mappings, the FE results, the extraction statuses per workflow folder, and
-- the analysis workflows of the analysis applications (from the user's CytoGenomics setup)
CREATE TABLE IF NOT EXISTS app_workflow (
    workflow_id      VARCHAR(64) PRIMARY KEY,
    name             VARCHAR(255) NOT NULL,
    parameter_dialog VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS app_workflow_parameter (
    workflow_id VARCHAR(64) REFERENCES app_workflow (workflow_id) ON DELETE CASCADE,
    set_number  INTEGER NOT NULL,
    name        VARCHAR(255) NOT NULL,
    value       TEXT,
    PRIMARY KEY (workflow_id, set_number, name)
);

CREATE TABLE IF NOT EXISTS fe_protocol (
    name VARCHAR(255) PRIMARY KEY
);

-- mapping_key: the design id's part before '_' followed by "X_1_1"
CREATE TABLE IF NOT EXISTS fe_protocol_mapping (
    mapping_key VARCHAR(255) PRIMARY KEY,
    protocol    VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS fe_data (
    fe_data_id          SERIAL PRIMARY KEY,
    array_id            VARCHAR(255) NOT NULL,
    barcode             VARCHAR(64),
    fe_protocol         VARCHAR(255),
    fe_version          VARCHAR(64),
    user_name           VARCHAR(255),
    extraction_date     DATE,
    text_output         TEXT,
    qc_report_name      VARCHAR(255),
    qc_report_location  TEXT,
    data_directory      TEXT
);

CREATE TABLE IF NOT EXISTS workflow_extraction_status (
    folder_name   VARCHAR(255) NOT NULL,
    microarray_id VARCHAR(64) NOT NULL,
    status        VARCHAR(16),
    PRIMARY KEY (folder_name, microarray_id)
);

CREATE TABLE IF NOT EXISTS analysis_workflow (
    application VARCHAR(255) NOT NULL,
    type        VARCHAR(255) NOT NULL,
    name        VARCHAR(255) NOT NULL,
    PRIMARY KEY (application, type, name)
);

-- Sample attribute files (SAF): the rows (SAF=RDBMS) and the import format template
CREATE TABLE IF NOT EXISTS saf_row (
    row_no        SERIAL,
    array_id      VARCHAR(255) PRIMARY KEY,
    red_sample    VARCHAR(255),
    green_sample  VARCHAR(255),
    fe_run_status INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS saf_value (
    array_id VARCHAR(255) REFERENCES saf_row (array_id) ON DELETE CASCADE,
    name     VARCHAR(255),
    value    TEXT,
    PRIMARY KEY (array_id, name)
);

CREATE TABLE IF NOT EXISTS saf_mapping_template (
    template_id INTEGER,
    attribute   VARCHAR(255),
    saf_column  VARCHAR(255) NOT NULL,
    owner_id    VARCHAR(255),
    PRIMARY KEY (template_id, attribute)
);

-- Single cell: which designs are single-cell designs, and the stored external references
ALTER TABLE design ADD COLUMN IF NOT EXISTS single_cell BOOLEAN NOT NULL DEFAULT FALSE;

CREATE SEQUENCE IF NOT EXISTS sc_external_reference_seq;

CREATE TABLE IF NOT EXISTS sc_external_reference (
    reference_id        VARCHAR(64) PRIMARY KEY,
    name                VARCHAR(50) NOT NULL UNIQUE,
    barcode             VARCHAR(64),
    amadid              VARCHAR(32),
    channel_name        VARCHAR(64),
    array_position      VARCHAR(16),
    saved_by            VARCHAR(255),
    creation_date       TIMESTAMP NOT NULL DEFAULT now(),
    times_used          INTEGER NOT NULL DEFAULT 0,
    is_favorite         BOOLEAN NOT NULL DEFAULT FALSE,
    tiff_image          BOOLEAN NOT NULL DEFAULT FALSE,
    reference_file_path VARCHAR(1024),
    global_display_name TEXT,
    tiff_image_name     VARCHAR(1024)
);
