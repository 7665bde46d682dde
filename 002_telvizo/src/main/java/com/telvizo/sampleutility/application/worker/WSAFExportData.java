package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import org.apache.log4j.Logger;

/**
 * Puts the stored SAF rows (Ws 30211) and their columns (Ws 30212) where WSAFObjectExporter
 * reads them and asks it to export (Ws 500031); the export file (Ws 30257) is chosen next.
 */
public class WSAFExportData extends Worker {

	private static Logger logger = Logger.getLogger(WSAFExportData.class.getName());

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		try {
			ws.set(30211, UtilityUtil.readSAFDataObject());
		} catch (Exception e) {
			logger.error("Cannot read the SAF rows", e);
			return false;
		}
		ws.set(30212, UtilityUtil.getSAFColumns());
		ws.set(500031, true);
		ws.set(30257, null);
		return true;
	}
}
