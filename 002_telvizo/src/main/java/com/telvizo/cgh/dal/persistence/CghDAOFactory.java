package com.telvizo.cgh.dal.persistence;

/**
 * Base of the DAO factories, one per persistence source of an entity.
 */
public abstract class CghDAOFactory {
}
