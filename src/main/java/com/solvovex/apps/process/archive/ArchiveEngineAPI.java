/*
 * Thin facade that passes archive lookups, inserts and deletes of process instances, keyed by
 * piid, to the shared MongoDB engine.
 */
package com.solvovex.apps.process.archive;

import com.solvovex.apps.process.archive.mongodb.MongoDBEngineAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

public class ArchiveEngineAPI {
	
	private MongoDBEngineAPI archive_engine=null;
	private static ArchiveEngineAPI archive_api=null;
	
	/**
	 * Each instance holds the engine returned by the engine's own factory, so all facades share
	 * one client and connection pool.
	 */
	public ArchiveEngineAPI() throws AppException{
		archive_engine = MongoDBEngineAPI.getDefaultMongoDBEngineAPI();
	}
	
	public static ArchiveEngineAPI getDefaultArchiveEngineAPI() throws AppException{
		if(archive_api == null){
			archive_api = new ArchiveEngineAPI();
		}
		return archive_api;
	}
	
	public DataObject queryPIByPiid(String piid) throws AppException{
		return archive_engine.queryPIByPiid(piid);
	}
	
	public void insertPI(DataObject pi_obj) throws AppException{
		archive_engine.insertPI(pi_obj);
	}
	
	public void deletePI(String piid) throws AppException{
		archive_engine.deletePI(piid);
	}
}
