package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Single-cell external references in PostgreSQL (table sc_external_reference).
 * Queries: GET_EXTERNAL_REFERENCES (key: AMADID) reads the references of a design;
 * SET_FAVORITE (key: reference id, old parameter: the flag) and SAVE_EXTERNAL_REF_DETAILS
 * (old parameter: PGSQLSingleCellSaveExternalReferenceParameters) write.
 */
public class PGSQLSingleCellExternalReferenceDAO implements CghDAO {

	private static Logger logger = Logger.getLogger(PGSQLSingleCellExternalReferenceDAO.class.getName());

	/** deletes the reference with the id */
	@Override
	public void delete(String key) {
		try (PreparedStatement st = CGHDBUtil.getConnection()
				.prepareStatement("DELETE FROM sc_external_reference WHERE reference_id = ?")) {
			st.setString(1, key);
			st.executeUpdate();
		} catch (SQLException e) {
			logger.error("Cannot delete the external reference " + key, e);
		}
	}

	/** @return the references stored from images of the AMADID (GET_EXTERNAL_REFERENCES) */
	@Override
	public Object getValue(String key, String condition, Object parameterObject) throws CGHException {
		List<PGSQLSingleCellExternalReferenceMaster> references =
				new ArrayList<PGSQLSingleCellExternalReferenceMaster>();
		try (PreparedStatement st = CGHDBUtil.getConnection().prepareStatement("SELECT reference_id, name, "
				+ "channel_name, array_position, saved_by, creation_date, times_used, is_favorite "
				+ "FROM sc_external_reference WHERE amadid IS NOT DISTINCT FROM ?")) {
			st.setString(1, key);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					references.add(new PGSQLSingleCellExternalReferenceMaster(rs.getString(1), rs.getString(2),
							rs.getString(3), rs.getString(4), rs.getString(5), rs.getTimestamp(6), rs.getInt(7),
							rs.getBoolean(8)));
				}
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
		return references;
	}

	@Override
	public Object getValue(String key, String condition, Object parameterObject, int skip, int max)
			throws CGHException {
		return null;
	}

	@Override
	public void setValue(String key, String condition, Object oldParamObject, Object newParamObject)
			throws CGHException {
		try {
			if ("SET_FAVORITE".equals(condition)) {
				try (PreparedStatement st = CGHDBUtil.getConnection()
						.prepareStatement("UPDATE sc_external_reference SET is_favorite = ? WHERE reference_id = ?")) {
					st.setBoolean(1, (Boolean) oldParamObject);
					st.setString(2, key);
					st.executeUpdate();
				}
			} else if ("SAVE_EXTERNAL_REF_DETAILS".equals(condition)) {
				save((PGSQLSingleCellSaveExternalReferenceParameters) oldParamObject);
			}
		} catch (SQLException e) {
			throw new CGHException(e);
		}
	}

	/** stores a reference under the parameters' id, with the AMADID of its barcode */
	private void save(PGSQLSingleCellSaveExternalReferenceParameters ref) throws SQLException, CGHException {
		try (PreparedStatement st = CGHDBUtil.getConnection().prepareStatement("INSERT INTO sc_external_reference "
				+ "(reference_id, name, barcode, amadid, channel_name, array_position, saved_by, tiff_image, "
				+ "reference_file_path, global_display_name, tiff_image_name) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			st.setString(1, ref.getParameterId());
			st.setString(2, ref.getReferenceName());
			st.setString(3, ref.getBarcode());
			st.setString(4, CGHUtil.getDesignIdentifier(ref.getBarcode()));
			st.setString(5, ref.getChannelName());
			st.setString(6, ref.getReferenceNumber());
			st.setString(7, ref.getSavedBy());
			st.setBoolean(8, ref.isTiffImage());
			st.setString(9, ref.getReferenceFilePath());
			st.setString(10, ref.getGlobalDisplayName());
			st.setString(11, ref.getTiffImageName());
			st.executeUpdate();
		}
	}
}
