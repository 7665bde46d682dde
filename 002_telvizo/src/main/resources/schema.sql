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
