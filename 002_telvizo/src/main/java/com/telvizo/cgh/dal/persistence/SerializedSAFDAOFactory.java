package com.telvizo.cgh.dal.persistence;

/**
 * This class is used to create SerializedSAFDAO object.
 */
public class SerializedSAFDAOFactory extends SAFDAOFactory{

    /**
     * Returns the same class as getDAO, but typed as SAFDAO so callers can use addSAFRow without a
     * cast.
     */
    public SAFDAO getSAFDAO() throws Exception{
        return new SerializedSAFDAO();
    }

    @Override
    public CghDAO getDAO(){
        return new SerializedSAFDAO();
    }
}
