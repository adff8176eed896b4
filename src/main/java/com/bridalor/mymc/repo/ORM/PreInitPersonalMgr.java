/*
 * Per-user storage for six kinds of personal records (main information, additional information,
 * family members, pets, addresses and phone numbers), each in its own table and looked up by its
 * UserName column. Every kind has the same three operations: read by user name, delete all rows
 * for a user name, and insert-or-update one object by its id. The two information kinds are read
 * as one record per user and return the first match or null, while the other four return the whole
 * matching list. A SQLException is printed and swallowed, so reads return null and writes do
 * nothing on failure.
 */
package com.bridalor.mymc.repo.ORM;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAdditionalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAddress;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalFamilyMember;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPet;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPhoneNumber;

import java.sql.SQLException;
import java.util.List;

public class PreInitPersonalMgr {
    /**
     * Reads every row for userName and keeps only the first, so any further rows for that user are
     * ignored; no match or a failed query gives null.
     */
    public static PreInitPersonalInformation getUsersPersonalInfo(DatabaseManager mrg, String userName) {
        PreInitPersonalInformation retval = null;
        try {
            List<PreInitPersonalInformation> query = mrg.getHelper().getPreInitPersonalInformationDao().queryForEq("UserName", userName);
            if (query != null && query.size() > 0)
                retval = query.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Removes every row with this UserName in one DELETE statement, without loading the rows
     * first.
     */
    public static void deleteUsersPersonalInfo(DatabaseManager mrg, String userName) {
        try {
            DeleteBuilder<PreInitPersonalInformation, Integer> deleteBuilder = mrg.getHelper().getPreInitPersonalInformationDao().deleteBuilder();
            deleteBuilder.where().eq("UserName", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Which row gets written depends only on the id inside info: it is inserted when that id is
     * not stored yet and updated otherwise, so an object with a new id adds a second row for the
     * same user.
     */
    public static void createOrUpdateUsersPersonalInfo(DatabaseManager mrg, PreInitPersonalInformation info) {
        try {
           mrg.getHelper().getPreInitPersonalInformationDao().createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    //additional personal
    public static PreInitPersonalAdditionalInformation getUsersPersonalAdditionalInfo(DatabaseManager mrg, String userName) {
        // Same one-record-per-user reading as the main information: first match wins, and null
        // means no row or a failed query.
        PreInitPersonalAdditionalInformation retval = null;
        try {
            List<PreInitPersonalAdditionalInformation> query = mrg.getHelper().getPreInitPersonalAdditionalInformationDao().queryForEq("UserName", userName);
            if (query != null && query.size() > 0)
                retval = query.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Deletes all additional-information rows for userName, however many there are.
     */
    public static void deleteUsersPersonalAdditionalInfo(DatabaseManager mrg, String userName) {
        try {
            DeleteBuilder<PreInitPersonalAdditionalInformation, Integer> deleteBuilder = mrg.getHelper().getPreInitPersonalAdditionalInformationDao().deleteBuilder();
            deleteBuilder.where().eq("UserName", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert or update is chosen by the id stored in info, not by its user name.
     */
    public static void createOrUpdateUsersPersonalAdditionalInfo(DatabaseManager mrg, PreInitPersonalAdditionalInformation info) {
        try {
            mrg.getHelper().getPreInitPersonalAdditionalInformationDao().createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    //FamilyMember
    public static List<PreInitPersonalFamilyMember> getUsersPersonalFamilyMembers(DatabaseManager mrg, String userName) {
        // Returns every family member row for userName, an empty list when there are none, and
        // null only when the query throws, so callers must handle both.
        List<PreInitPersonalFamilyMember> retval = null;
        try {
            retval = mrg.getHelper().getPreInitPersonalFamilyMemberDao().queryForEq("UserName", userName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Removes all family members of the user in one statement; to replace a user's set, this must
     * run before the new members are saved, or the old rows stay alongside them.
     */
    public static void deleteUsersPersonalFamilyMembers(DatabaseManager mrg, String userName) {
        try {
            DeleteBuilder<PreInitPersonalFamilyMember, Integer> deleteBuilder = mrg.getHelper().getPreInitPersonalFamilyMemberDao().deleteBuilder();
            deleteBuilder.where().eq("UserName", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one member per call, inserted or updated by its own id; a list needs one call per
     * item.
     */
    public static void createOrUpdateUsersPersonalFamilyMembers(DatabaseManager mrg, PreInitPersonalFamilyMember member) {
        try {
            mrg.getHelper().getPreInitPersonalFamilyMemberDao().createOrUpdate(member);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //PreInitPersonalPet
    public static List<PreInitPersonalPet> getUsersPersonalPets(DatabaseManager mrg, String userName) {
        // Pets follow the family-member pattern: a list per user, null only on a failed query.
        List<PreInitPersonalPet> retval = null;
        try {
            retval = mrg.getHelper().getPreInitPersonalPetDao().queryForEq("UserName", userName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Clears all pets for the user name; rows of other users are untouched because of the UserName
     * condition.
     */
    public static void deleteUsersPersonalPets(DatabaseManager mrg, String userName) {
        try {
            DeleteBuilder<PreInitPersonalPet, Integer> deleteBuilder = mrg.getHelper().getPreInitPersonalPetDao().deleteBuilder();
            deleteBuilder.where().eq("UserName", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one pet, created when its id is new and updated otherwise.
     */
    public static void createOrUpdateUsersPersonalPetInfo(DatabaseManager mrg, PreInitPersonalPet member) {
        try {
            mrg.getHelper().getPreInitPersonalPetDao().createOrUpdate(member);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //PreInitPersonalAddress
    public static List<PreInitPersonalAddress> getUsersPersonalAddresses(DatabaseManager mrg, String userName) {
        // Returns all addresses stored for userName, possibly several, in whatever order the query
        // yields them.
        List<PreInitPersonalAddress> retval = null;
        try {
            retval = mrg.getHelper().getPreInitPersonalAddressDao().queryForEq("UserName", userName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Deletes every address row for the user name in one statement.
     */
    public static void deleteUsersPersonalAddresses(DatabaseManager mrg, String userName) {
        try {
            DeleteBuilder<PreInitPersonalAddress, Integer> deleteBuilder = mrg.getHelper().getPreInitPersonalAddressDao().deleteBuilder();
            deleteBuilder.where().eq("UserName", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the address when its id is new, otherwise overwrites the stored row with the same
     * id.
     */
    public static void createOrUpdateUsersPersonalAddress(DatabaseManager mrg, PreInitPersonalAddress address) {
        try {
            mrg.getHelper().getPreInitPersonalAddressDao().createOrUpdate(address);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //PreInitPersonalPhoneNumber
    public static List<PreInitPersonalPhoneNumber> getUsersPersonalPhoneNumbers(DatabaseManager mrg, String userName) {
        // Returns all phone numbers for userName; an empty list means none are stored, null means
        // the query failed.
        List<PreInitPersonalPhoneNumber> retval = null;
        try {
            retval = mrg.getHelper().getPreInitPersonalPhoneNumberDao().queryForEq("UserName", userName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Removes all of the user's phone numbers in one statement.
     */
    public static void deleteUsersPersonalPhoneNumbers(DatabaseManager mrg, String userName) {
        try {
            DeleteBuilder<PreInitPersonalPhoneNumber, Integer> deleteBuilder = mrg.getHelper().getPreInitPersonalPhoneNumberDao().deleteBuilder();
            deleteBuilder.where().eq("UserName", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one phone number by its id, inserting or updating as needed.
     */
    public static void createOrUpdateUsersPersonalPhoneNumbers(DatabaseManager mrg, PreInitPersonalPhoneNumber phone) {
        try {
            mrg.getHelper().getPreInitPersonalPhoneNumberDao().createOrUpdate(phone);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
