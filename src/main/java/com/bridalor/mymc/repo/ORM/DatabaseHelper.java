/*
 * Opens the app's SQLite database through ORMLite, creating its tables when the file is new and
 * adding tables step by step when an older schema version is found. Each getter looks up its DAO
 * on first use and keeps it in a field, so later calls reuse the same object. A failed lookup
 * leaves the field null and is retried on the next call. Android's open helper, not app code,
 * calls onCreate or onUpgrade, and the stored version compared with DATABASE_VERSION decides which
 * one runs.
 */
package com.bridalor.mymc.repo.ORM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bridalor.data.JournalDetail;
import com.bridalor.data.JournalDetailsMedia;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.repo.ORM.model.MsgCenterMessage;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAdditionalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAddress;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalFamilyMember;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPet;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPhoneNumber;
import com.bridalor.mymc.repo.ORM.model.SurveyResponse;
import com.bridalor.mymc.repo.ORM.model.SurveyResponseAnswer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Only a file name; the constructor turns it into an absolute path under the app's database
     * directory.
     */
    private static String DATABASE_NAME = "mydatabase.db";

	// any time you make changes to your database objects, you may have to 
	// increase the database version
	private static final int DATABASE_VERSION = 3;

	// the DAO object we use to access the MsgCenterMessage table
	private Dao<MsgCenterMessage, Integer> msgCenterMessageDao = null;
	// the DAO object we use to access the SurveyResponse table
	private Dao<SurveyResponse, Integer> surveyResponseDao = null;
	// the DAO object we use to access the SurveyResponseAnswer table
	private Dao<SurveyResponseAnswer, Integer> surveyResponseAnswerDao = null;
	/**
	 * Cached JournalDetail DAO; it stays null until getJournalDetailDao first gets it without
	 * error.
	 */
	private Dao<JournalDetail, Integer> msgJournalDetailDao = null;
	// the DAO object we use to access the PreInitPersonalInformation table
	private Dao<PreInitPersonalInformation, Integer> preInitPersonalInformationDao = null;
	// the DAO object we use to access the PreInitPersonalAdditionalInformation table
	private Dao<PreInitPersonalAdditionalInformation, Integer> preInitPersonalAdditionalInformationDao = null;
	// the DAO object we use to access the PreInitPersonalAddress table
	private Dao<PreInitPersonalAddress, Integer> preInitPersonalAddressDao = null;
	// the DAO object we use to access the PreInitPersonalFamilyMember table
	private Dao<PreInitPersonalFamilyMember, Integer> preInitPersonalFamilyMemberDao = null;
	// the DAO object we use to access the PreInitPersonalPet table
	private Dao<PreInitPersonalPet, Integer> preInitPersonalPetDao = null;
	// the DAO object we use to access the PreInitPersonalPhoneNumber table
	private Dao<PreInitPersonalPhoneNumber, Integer> preInitPersonalPhoneNumberDao = null;


	/**
	 * Passing the absolute path from context.getDatabasePath rather than the bare name fixes where
	 * SQLite opens the file, and the null cursor factory keeps the default cursors.
	 */
	public DatabaseHelper(Context context) {
		super(context, context.getDatabasePath(DATABASE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
	}


	// ************************************
	// MsgCenterMessage DAO methods
	// ************************************
	public Dao<MsgCenterMessage, Integer> getMsgCenterMessageDao() {
		// The DAO is looked up only while the field is null, so the first successful getDao result
		// is returned by every later call.
		if (null == msgCenterMessageDao) {
			try {
				msgCenterMessageDao = getDao(MsgCenterMessage.class);
			} catch (SQLException e) {
				// A failed lookup is only printed; the field stays null, this call returns null
				// and the next call tries again.
				e.printStackTrace();
			}
		}
		return msgCenterMessageDao;
	}

	// ************************************
	// SurveyResponse DAO methods
	// ************************************
	public Dao<SurveyResponse, Integer> getSurveyResponseDao() {
		// Same lookup-once pattern as above, so callers must be ready for a null DAO when getDao
		// fails.
		if (null == surveyResponseDao) {
			try {
				surveyResponseDao = getDao(SurveyResponse.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return surveyResponseDao;
	}

	// ************************************
	// SurveyResponseAnswer DAO methods
	// ************************************
	public Dao<SurveyResponseAnswer, Integer> getSurveyResponseAnswerDao() {
		if (null == surveyResponseAnswerDao) {
			try {
				surveyResponseAnswerDao = getDao(SurveyResponseAnswer.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return surveyResponseAnswerDao;
	}

	// ************************************
	// JournalDetail DAO methods
	// ************************************
	public Dao<JournalDetail, Integer> getJournalDetailDao() {
		// JournalMgr.getJournals reaches the journal table through this getter, going through
		// DatabaseManager.getHelper first, and it gets null back if the lookup fails.
		if (null == msgJournalDetailDao) {
			try {
				msgJournalDetailDao = getDao(JournalDetail.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return msgJournalDetailDao;
	}

	// ************************************
	// PreInitPersonalInformation DAO methods
	// ************************************
	public Dao<PreInitPersonalInformation, Integer> getPreInitPersonalInformationDao() {
		// This getter and the five after it serve the tables that the version 2 step of onUpgrade
		// adds and that onCreate creates directly.
		if (null == preInitPersonalInformationDao) {
			try {
				preInitPersonalInformationDao = getDao(PreInitPersonalInformation.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return preInitPersonalInformationDao;
	}


	// ************************************
	// PreInitPersonalAdditionalInformation DAO methods
	// ************************************
	public Dao<PreInitPersonalAdditionalInformation, Integer> getPreInitPersonalAdditionalInformationDao() {
		if (null == preInitPersonalAdditionalInformationDao) {
			try {
				preInitPersonalAdditionalInformationDao = getDao(PreInitPersonalAdditionalInformation.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return preInitPersonalAdditionalInformationDao;
	}


	// ************************************
	// PreInitPersonalAddress DAO methods
	// ************************************
	public Dao<PreInitPersonalAddress, Integer> getPreInitPersonalAddressDao() {
		if (null == preInitPersonalAddressDao) {
			try {
				preInitPersonalAddressDao = getDao(PreInitPersonalAddress.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return preInitPersonalAddressDao;
	}


	// ************************************
	// PreInitPersonalFamilyMember DAO methods
	// ************************************
	public Dao<PreInitPersonalFamilyMember, Integer> getPreInitPersonalFamilyMemberDao() {
		if (null == preInitPersonalFamilyMemberDao) {
			try {
				preInitPersonalFamilyMemberDao = getDao(PreInitPersonalFamilyMember.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return preInitPersonalFamilyMemberDao;
	}


	// ************************************
	// PreInitPersonalPet DAO methods
	// ************************************
	public Dao<PreInitPersonalPet, Integer> getPreInitPersonalPetDao() {
		if (null == preInitPersonalPetDao) {
			try {
				preInitPersonalPetDao = getDao(PreInitPersonalPet.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return preInitPersonalPetDao;
	}


	// ************************************
	// PreInitPersonalPhoneNumber DAO methods
	// ************************************
	public Dao<PreInitPersonalPhoneNumber, Integer> getPreInitPersonalPhoneNumberDao() {
		if (null == preInitPersonalPhoneNumberDao) {
			try {
				preInitPersonalPhoneNumberDao = getDao(PreInitPersonalPhoneNumber.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return preInitPersonalPhoneNumberDao;
	}



	/**
	 * Runs when the database file does not exist yet, so a new install gets all eleven tables here
	 * rather than through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		// The calls run in order, so an exception stops the tables listed after the failing one
		// from being created.
		try {
			// tables are created through the helper's own connection source
			TableUtils.createTable(connectionSource, MsgCenterMessage.class);
			TableUtils.createTable(connectionSource, SurveyResponse.class);
			TableUtils.createTable(connectionSource, SurveyResponseAnswer.class);
			TableUtils.createTable(connectionSource, JournalDetail.class);
			TableUtils.createTable(connectionSource, JournalDetailsMedia.class);
			TableUtils.createTable(connectionSource, PreInitPersonalInformation.class);
			TableUtils.createTable(connectionSource, PreInitPersonalAdditionalInformation.class);
			TableUtils.createTable(connectionSource, PreInitPersonalAddress.class);
			TableUtils.createTable(connectionSource, PreInitPersonalFamilyMember.class);
			TableUtils.createTable(connectionSource, PreInitPersonalPet.class);
			TableUtils.createTable(connectionSource, PreInitPersonalPhoneNumber.class);
		} catch (android.database.SQLException e) {
			// An android.database.SQLException is logged and rethrown unchecked, so it propagates
			// out of the call that opened the database.
			Logging.e(
					DatabaseHelper.class.getName(),
					String.format("Can't create database. Message: %s", e));
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			// A java.sql.SQLException from TableUtils is only printed, so onCreate returns
			// normally.
			e.printStackTrace();
		}
	}

	/**
	 * Called when the stored schema version is below DATABASE_VERSION; oldVersion picks the case
	 * where the cascade starts.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
            List<String> allSql = new ArrayList<String>();

			// cases fall through so that upgrades from older versions cascade
			switch (oldVersion) {
				// Example: a stored version of 1 runs this case (MsgCenterMessage and
				// SurveyResponse) and then case 2 (the six PreInitPersonal tables); a stored 2
				// runs only case 2; any other value matches no case and creates nothing.
				case 1:
                    try {
                        TableUtils.createTable(connectionSource, MsgCenterMessage.class);
                        TableUtils.createTable(connectionSource, SurveyResponse.class);
                    } catch (android.database.SQLException e) {
                        Logging.e(
                                DatabaseHelper.class.getName(),
                                String.format("Can't upgrade database from version 1. Message: %s", e));
                        // The RuntimeException is not an android.database.SQLException, so the
                        // outer catch lets it pass and opening the database fails.
                        throw new RuntimeException(e);
                    } catch (java.sql.SQLException e) {
                        // Printing without rethrowing lets execution fall into case 2 even when a
                        // version 1 table could not be created.
                        e.printStackTrace();
                    }

				// Tables for schema version 3, reached directly from a stored version 2 or by
				// falling through from case 1.
				case 2:
					try {
						TableUtils.createTable(connectionSource, PreInitPersonalInformation.class);
						TableUtils.createTable(connectionSource, PreInitPersonalAdditionalInformation.class);
						TableUtils.createTable(connectionSource, PreInitPersonalAddress.class);
						TableUtils.createTable(connectionSource, PreInitPersonalFamilyMember.class);
						TableUtils.createTable(connectionSource, PreInitPersonalPet.class);
						TableUtils.createTable(connectionSource, PreInitPersonalPhoneNumber.class);
					} catch (android.database.SQLException e) {
						Logging.e(
								DatabaseHelper.class.getName(),
								String.format("Can't upgrade database from version 2. Message: %s", e));
						throw new RuntimeException(e);
					} catch (java.sql.SQLException e) {
						e.printStackTrace();
					}
			}


			for (String sql : allSql) {
				database.execSQL(sql);
			}
		} catch (android.database.SQLException e) {
			Logging.e(
					DatabaseHelper.class.getName(),
					String.format("exception during onUpgrade. Message: %s", e));
			throw new RuntimeException(e);
		}
	}
}
