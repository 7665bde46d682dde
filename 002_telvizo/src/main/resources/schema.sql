-- Schema of the sample utility's database, applied when the program connects.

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

-- Image import for extraction (issue 4): the workflows and their parameters (application state),
-- the Feature Extraction protocols and the default settings (CytoWorkspaceKeys id -> value)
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

CREATE TABLE IF NOT EXISTS default_setting (
    setting_id INTEGER PRIMARY KEY,
    value      TEXT
);
