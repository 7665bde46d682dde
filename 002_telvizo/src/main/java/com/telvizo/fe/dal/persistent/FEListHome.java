package com.telvizo.fe.dal.persistent;

import com.telvizo.fe.dal.persistent.hibernate.FEData;

import java.util.List;

/**
 * Stores the Feature Extraction results.
 */
public class FEListHome {

	public void addFEDataList(List<FEData> list) {
		// GAP: issue 5
	}
}
