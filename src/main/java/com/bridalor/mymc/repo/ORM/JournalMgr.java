/*
 * Loads every JournalDetail row through the shared helper's DAO; if the query throws, the error is
 * printed and null is returned instead of a list.
 */
package com.bridalor.mymc.repo.ORM;

import com.j256.ormlite.dao.Dao;
import com.bridalor.data.JournalDetail;

import java.sql.SQLException;
import java.util.List;

public class JournalMgr {
	public static List<JournalDetail> getJournals(DatabaseManager mgr) {
        List<JournalDetail> retval = null;

		try {
			Dao<JournalDetail, Integer> journalDao = mgr.getHelper().getJournalDetailDao();
			retval = journalDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return retval;
    }
}
