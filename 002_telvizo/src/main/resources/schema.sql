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

-- Single cell (issue 4): single-cell designs, the users, the stored external references
ALTER TABLE design ADD COLUMN IF NOT EXISTS single_cell BOOLEAN NOT NULL DEFAULT FALSE;

CREATE TABLE IF NOT EXISTS app_user (
    person_id SERIAL PRIMARY KEY,
    user_name VARCHAR(255) NOT NULL UNIQUE
);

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
