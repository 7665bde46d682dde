/*
 * Writes FEData objects to fe_data through CGHDBUtil, one INSERT per element, in list order.
 */
package com.telvizo.fe.dal.persistent;

import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.fe.dal.persistent.hibernate.FEData;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stores the Feature Extraction results in the database (table fe_data).
 */
public class FEListHome {

	private static Logger logger = Logger.getLogger(FEListHome.class.getName());

	/** stores one row per extracted array */
	public void addFEDataList(List<FEData> list) {
		// A failing row is logged and skipped, so the rest of the list is still tried, and the
		// caller is not told which rows failed.
		for (FEData data : list) {
			try {
				// The ten values are bound in the order of the column list, so a new column has to
				// be added at the same place in both.
				CGHDBUtil.update("INSERT INTO fe_data (array_id, barcode, fe_protocol, fe_version, user_name, "
						+ "extraction_date, text_output, qc_report_name, qc_report_location, data_directory) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", data.getArrayId(), data.getBarcode(),
						data.getFeProtocol(), data.getFeVersion(), data.getUser(), data.getExtractionDate(),
						data.getFeTextOutputFileLocation(), data.getQcReportName(), data.getQcReportLocation(),
						data.getDataDirectoryLocation());
			} catch (SQLException e) {
				logger.error("Cannot store the FE result of " + data.getArrayId(), e);
			}
		}
	}
}
