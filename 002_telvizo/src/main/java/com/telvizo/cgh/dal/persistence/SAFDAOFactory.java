package com.telvizo.cgh.dal.persistence;

/**
 * This class is used to get concrete SAF DAO factory object. 
 * Reads the configured persistence source and creates corresponding SAF DAO factory object.
 */
public abstract class SAFDAOFactory extends CghDAOFactory{

    public abstract CghDAO getDAO();
    
    /**
     * Picks the factory from the "SAF" persistence source. "SERIALIZED" in any letter case selects
     * the serialized factory, and every other value selects the RDBMS one.
     */
    public static CghDAOFactory getDAOFactory(){
    	CghDAOFactory daoFactory = null;
        String fileSource = (String) PersistenceManager.entityPersistenceSourceProps.get("SAF");
        try{
            Class daoFactoryClass = null;
            if (fileSource.equalsIgnoreCase("SERIALIZED")) {
                daoFactoryClass = Class.forName("com.telvizo.cgh.dal.persistence.SerializedSAFDAOFactory");
            }
            else {
                daoFactoryClass = Class.forName("com.telvizo.cgh.dal.persistence.RDBMSSAFDAOFactory");
            }
            daoFactory = (CghDAOFactory) daoFactoryClass.getConstructor().newInstance();
        }
        catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Any class-loading or construction failure is only printed, so this returns null and
        // callers must check for it.
        return daoFactory;
    }
}
