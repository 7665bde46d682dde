/*
 * Tests the SAF persistence layer: which DAO factory the "SAF" property of PersistenceManager
 * selects, and how the database DAO writes, deletes and reads rows. The property is static and
 * shared, so each test sets it before use. The second test writes rows with setValue and reads
 * them back through the "getAllData" call in describe. It then checks that a saved attribute
 * column map comes back with its keys and values swapped through the SAF entity's template query.
 */
package com.telvizo.cgh.dal.persistence;

import static com.telvizo.test.TestSupport.emptyDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SAFDAOFactoryTest {

	@Test
	public void theFactoryIsPickedByTheSetting() {
		// The factory is picked from this property on each call, so changing it between the two
		// calls yields both kinds.
		PersistenceManager.entityPersistenceSourceProps.setProperty("SAF", "SERIALIZED");
		CghDAOFactory serialized = SAFDAOFactory.getDAOFactory();
		assertTrue(serialized instanceof SerializedSAFDAOFactory);
		assertTrue(((SAFDAOFactory) serialized).getDAO() instanceof SerializedSAFDAO);
		PersistenceManager.entityPersistenceSourceProps.setProperty("SAF", "RDBMS");
		CghDAOFactory rdbms = SAFDAOFactory.getDAOFactory();
		assertTrue(rdbms instanceof RDBMSSAFDAOFactory);
		assertTrue(((SAFDAOFactory) rdbms).getDAO() instanceof PGSQLSAFDAO);
	}

	@Test
	public void pgsqlRowsAreKeyedByArrayIdAndTheTemplateIsReadThroughTheSAFEntity() throws Exception {
		emptyDatabase();
		PersistenceManager.entityPersistenceSourceProps.setProperty("SAF", "RDBMS");
		PGSQLSAFDAO dao = new PGSQLSAFDAO();
		for (String id : new String[] { "A1", "A2", "A3" }) {
			SAFRowData row = new SAFRowData(id, "Red " + id, "Green " + id);
			row.getOtherValues().put("Gender", "Male");
			// The first two arguments are left empty and the last is null; the row carries its own
			// array id.
			dao.setValue("", "", row, null);
		}
		SAFRowData changed = new SAFRowData("A1", "Red", "Green");
		changed.getOtherValues().put("Tissue", "Blood");
		changed.setFERunStatus(1);
		// A second write with id A1 replaces the earlier A1 row instead of adding another, so
		// Gender is gone and only Tissue remains, with run status 1.
		dao.setValue("", "", changed, null);
		assertEquals(Arrays.asList("A1 Red Green 1 {Tissue=Blood}", "A2 Red A2 Green A2 0 {Gender=Male}",
				"A3 Red A3 Green A3 0 {Gender=Male}"), describe(dao));

		// deleteList removes A2, and deleteOnesNotInThisList then removes every row except A3,
		// which here means A1.
		dao.deleteList(new ArrayList<String>(Collections.singletonList("A2")));
		dao.deleteOnesNotInThisList(new ArrayList<String>(Collections.singletonList("A3")));
		assertEquals(Arrays.asList("A3 Red A3 Green A3 0 {Gender=Male}"), describe(dao));

		// The map is saved as column name to display name; the template query must return it
		// inverted, display name to column name.
		AbstractPersistenceType.getInstance().saveSafAttributeColumnMap(1,
				Collections.singletonMap("Sample Name", "Global Display Name"), "owner");
		assertEquals(Collections.singletonMap("Global Display Name", "Sample Name"), PersistenceManager.getReference()
				.getValue("SAF", "", "GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES", null));
	}

	/**
	 * Renders each row as array id, red sample, green sample, FE run status and the other-values
	 * map, in the order getAllData returns them.
	 */
	private static List<String> describe(PGSQLSAFDAO dao) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (SAFRowData row : (List<SAFRowData>) dao.getValue(null, "getAllData", null)) {
			rows.add(row.getArrayID() + " " + row.getRedSample() + " " + row.getGreenSample() + " "
					+ row.getFERunStatus() + " " + row.getOtherValues());
		}
		return rows;
	}
}
