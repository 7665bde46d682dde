/*
 * Chooses the concrete SAF DAO factory by reflection. If the "SAF" entry of
 * PersistenceManager.entityPersistenceSourceProps equals SERIALIZED (ignoring case), it builds the
 * serialized variant; any other value gives the RDBMS variant.
 */
package com.telvizo.cgh.dal.persistence;

public abstract class SAFDAOFactory extends CghDAOFactory {

	public abstract CghDAO getDAO();

	static public CghDAOFactory getDAOFactory() {
		CghDAOFactory daof = null;
		String pt = null;

		pt = (String) PersistenceManager.entityPersistenceSourceProps.get("SAF");
		try {
			Class daofactoryClass;
			if (pt.equalsIgnoreCase("SERIALIZED")) {
				daofactoryClass = Class
						.forName("com.telvizo.cgh.dal.persistence.SerializedSAFDAOFactory");
			} else {
				daofactoryClass = Class
						.forName("com.telvizo.cgh.dal.persistence.RDBMSSAFDAOFactory");
			}
			// Any reflection or constructor failure is printed and null is returned, so callers
			// must cope with a null factory.
			daof = (CghDAOFactory) daofactoryClass.getConstructor()
					.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return daof;
	}

}
