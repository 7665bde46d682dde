package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single-cell external references in PostgreSQL (table sc_external_reference).
 * Queries: GET_EXTERNAL_REFERENCES (key: AMADID) reads the references of a design;
 * SET_FAVORITE (key: reference id, old parameter: the flag) and SAVE_EXTERNAL_REF_DETAILS
 * (old parameter: PGSQLSingleCellSaveExternalReferenceParameters) write.
 */
public class PGSQLSingleCellExternalReferenceDAO extends PGSQLTableDAO {

	public PGSQLSingleCellExternalReferenceDAO() {
		super("DELETE FROM sc_external_reference WHERE reference_id = ?");
	}

	/** @return the references stored from images of the AMADID (GET_EXTERNAL_REFERENCES) */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		List<PGSQLSingleCellExternalReferenceMaster> references =
				new ArrayList<PGSQLSingleCellExternalReferenceMaster>();
		try {
			for (Object[] row : CGHDBUtil.query("SELECT reference_id, name, channel_name, array_position, saved_by, "
					+ "creation_date, times_used, is_favorite FROM sc_external_reference "
					+ "WHERE amadid IS NOT DISTINCT FROM ?", key)) {
				references.add(new PGSQLSingleCellExternalReferenceMaster((String) row[0], (String) row[1],
						(String) row[2], (String) row[3], (String) row[4], (Date) row[5], (Integer) row[6],
						(Boolean) row[7]));
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		return references;
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		try {
			if ("SET_FAVORITE".equals(condition)) {
				CGHDBUtil.update("UPDATE sc_external_reference SET is_favorite = ? WHERE reference_id = ?",
						oldParamObject, key);
			} else if ("SAVE_EXTERNAL_REF_DETAILS".equals(condition)) {
				save((PGSQLSingleCellSaveExternalReferenceParameters) oldParamObject);
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}

	/** stores a reference under the parameters' id, with the AMADID of its barcode */
	private void save(PGSQLSingleCellSaveExternalReferenceParameters ref) throws SQLException, CGHException {
		CGHDBUtil.update("INSERT INTO sc_external_reference (reference_id, name, barcode, amadid, channel_name, "
				+ "array_position, saved_by, tiff_image, reference_file_path, global_display_name, tiff_image_name) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ref.getParameterId(), ref.getReferenceName(),
				ref.getBarcode(), CGHUtil.getDesignIdentifier(ref.getBarcode()), ref.getChannelName(),
				ref.getReferenceNumber(), ref.getSavedBy(), ref.isTiffImage(), ref.getReferenceFilePath(),
				ref.getGlobalDisplayName(), ref.getTiffImageName());
	}
}
