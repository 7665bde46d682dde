package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Imports the sample attribute file (Ws 500011) with the mapping that SAFMappingDialog set:
 * lines before the header (Ws 500009), attribute -> column (Ws 500008), channels (Ws 500010).
 * Each data row becomes a SAFRowData, stored with the others (a row of the same Array ID is
 * replaced; it keeps the FE run status that extraction set).
 */
public class WSAFFileImporter extends Worker {

	private static Logger logger = Logger.getLogger(WSAFFileImporter.class.getName());

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		String fileName = (String) ws.get(FEWorkspaceKeys.FILES_SAF_IMPORT);
		HashMap<String, Integer> colMap = (HashMap<String, Integer>) ws.get(FEWorkspaceKeys.SAF_MAPPING_OBJECT);
		// Both workspace reads sit outside the try. A missing channel count fails on unboxing and
		// leaves doJob, and errorCode is not set.
		boolean twoColors = ((Integer) ws.get(FEWorkspaceKeys.SAF_CHANNELS)) == 2;
		SAFFileReader reader = null;
		try {
			reader = new SAFFileReader(fileName);
			String line = reader.readLine();
			// U+FFFD in the first line means some bytes could not be decoded. The file is reopened
			// in the configured charset ("UTF8" when unset), and its first line is read again to
			// return to the same position.
			if (line != null && line.contains("\ufffd")) {
				reader.close();
				reader = new SAFFileReader(fileName, CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8"));
				reader.readLine();
			}
			for (int i = 0; i < (Integer) ws.get(FEWorkspaceKeys.SAF_SKIPPED_LINES); i++) {
				reader.readLine();
			}
			// Stored rows are loaded first, so the import merges into them instead of replacing
			// the whole file.
			ArrayList<SAFRowData> rows = UtilityUtil.readSAFobjectFile();
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				// A limit of -1 keeps trailing empty cells, so "a\t\t" gives three cells and
				// column indexes stay aligned.
				String[] cells = line.split("\t", -1);
				// With one channel the red sample is null, whatever column is mapped.
				SAFRowData row = new SAFRowData(cell(cells, colMap, "Array ID"),
						twoColors ? cell(cells, colMap, "Red Sample") : null, cell(cells, colMap, "Green Sample"));
				// Mapped columns beyond SAFRowData's own go into the other values.
				for (String column : colMap.keySet()) {
					if (!SAFRowData.OWN_COLUMNS.contains(column)) {
						row.getOtherValues().put(column, cell(cells, colMap, column));
					}
				}
				// "stored == rows.size()" means no match. The loop keeps the last match, and a
				// later line of the file with the same Array ID replaces an earlier one.
				int stored = rows.size();
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i).getArrayID().equals(row.getArrayID())) {
						stored = i;
					}
				}
				if (stored < rows.size()) {
					// The FE run status set by extraction survives the re-import.
					row.setFERunStatus(rows.get(stored).getFERunStatus());
					rows.set(stored, row);
				} else {
					rows.add(row);
				}
			}
			reader.close();
			UtilityUtil.writeSAFobjectFile(rows);
			return true;
		} catch (Exception e) {
			logger.error("Cannot import " + fileName, e);
			// Any failure, including one on a single row, aborts the import. Nothing is written,
			// because the write happens only after the last line.
			errorCode = 31001;
			try {
				if (reader != null)
					reader.close();
			} catch (IOException c) {
				logger.error("Cannot close " + fileName, c);
			}
			return false;
		}
	}

	/** @return the trimmed value of the column mapped to the attribute, "" when there is none */
	private static String cell(String[] cells, HashMap<String, Integer> colMap, String attribute) {
		Integer index = colMap.get(attribute);
		// A missing mapping or a short line gives "" instead of an exception.
		return index != null && index < cells.length ? cells[index].trim() : "";
	}
}
