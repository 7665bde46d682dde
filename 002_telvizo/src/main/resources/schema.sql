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

-- Sample attribute files (SAF): the rows (SAF=RDBMS), the import format template, the default settings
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

CREATE TABLE IF NOT EXISTS default_setting (
    setting_key INTEGER PRIMARY KEY,
    value       TEXT
);
