/*
 * Static helpers that read and change the locally stored message-center messages through the DAO
 * returned by mrg.getHelper(). No method throws SQLException: each prints the stack trace and
 * falls back to a default, such as 0 for the counts, null for the full list or an empty list for
 * the sync. syncAllMsgCenterMessages makes the table match a given list and reports which messages
 * are new. The seen and read flags are only ever set to true here.
 */
package com.bridalor.mymc.repo.ORM;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.bridalor.mymc.repo.ORM.model.MsgCenterMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgCenterMessageMgr {
    /**
     * Returns the first row whose MessageId matches, or null when none does, since queryForFirst
     * yields null on no match; only when the query throws does the caller get the blank
     * MsgCenterMessage built first.
     */
    public static MsgCenterMessage getMesssageById(DatabaseManager mrg, Integer msgId){
        MsgCenterMessage queryResult = new MsgCenterMessage();
        try {
            queryResult = mrg.getHelper().getMsgCenterMessageDao().queryBuilder().where().eq("MessageId",msgId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queryResult;
    }
    /**
     * Counts by loading every unseen row and taking the list size; a failed query leaves the empty
     * list and yields 0.
     */
    public static int getUnSeenMsgCount(DatabaseManager mrg){
        List<MsgCenterMessage> queryResult = new ArrayList<MsgCenterMessage>();
        try {
            queryResult = mrg.getHelper().getMsgCenterMessageDao().queryBuilder().where().eq("IsSeen",false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queryResult.size();
    }
    public static int getUnReadMsgCount(DatabaseManager mrg){
        List<MsgCenterMessage> queryResult = new ArrayList<MsgCenterMessage>();
        try {
            queryResult = mrg.getHelper().getMsgCenterMessageDao().queryBuilder().where().eq("IsRead",false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queryResult.size();
    }
    public static void setAllMsgsAsSeen(DatabaseManager mrg){
        UpdateBuilder<MsgCenterMessage, Integer> bldr = mrg.getHelper().getMsgCenterMessageDao().updateBuilder();
        try {
            // The builder has no where clause, so every message row gets IsSeen set to true, not
            // only the unseen ones.
            bldr.updateColumnValue("IsSeen", true);
            bldr.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void removeMessage(DatabaseManager mrg, int msgId){
        try {
            mrg.getHelper().getMsgCenterMessageDao().deleteById(msgId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes all messages whose RelatedTypeIdentifier equals the argument by loading them first
     * and then deleting the loaded collection.
     */
    public static void removeMessagesByRelatedId(DatabaseManager mrg, String relatedIdentifier){
        try {
            List<MsgCenterMessage> queryResult = mrg.getHelper().getMsgCenterMessageDao().queryBuilder().where().eq("RelatedTypeIdentifier",relatedIdentifier).query();
            if(queryResult!= null)
                mrg.getHelper().getMsgCenterMessageDao().delete(queryResult);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void setMsgAsRead(DatabaseManager mrg, int msgId){
        UpdateBuilder<MsgCenterMessage, Integer> bldr = mrg.getHelper().getMsgCenterMessageDao().updateBuilder();
        try {
            // The where clause limits the update to one MessageId; without it every row would be
            // marked as read.
            bldr.where().eq("MessageId",msgId);
            bldr.updateColumnValue("IsRead", true);
            bldr.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static List<MsgCenterMessage> getAllMsgCenterMessages(DatabaseManager mrg){
        List<MsgCenterMessage> retval = null;
        try {
            retval = mrg.getHelper().getMsgCenterMessageDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  retval;
    }
    /**
     * Rows whose id is absent from msgs are deleted, then each incoming message is inserted if its
     * id is new, while existing rows are not overwritten. Example: stored ids 1, 2, 3 and incoming
     * 2, 4 delete 1 and 3, insert 4 and return a list holding only message 4.
     */
    public static List<MsgCenterMessage> syncAllMsgCenterMessages(DatabaseManager mrg, List<MsgCenterMessage> msgs){
        List<MsgCenterMessage> retval = new ArrayList<>();
        try {
            List<Integer> msgsIds = new ArrayList<>();
            for(MsgCenterMessage item : msgs)
                msgsIds.add(item.getMessageId());
            List<MsgCenterMessage> queryResult = mrg.getHelper().getMsgCenterMessageDao().queryBuilder().where().notIn("MessageId", msgsIds).query();
            if(queryResult!= null)
                mrg.getHelper().getMsgCenterMessageDao().delete(queryResult);
            for(MsgCenterMessage item: msgs){
                // idExists runs before createIfNotExists, so it reports the state before this
                // insert and retval collects only messages not yet stored.
                if(!mrg.getHelper().getMsgCenterMessageDao().idExists(item.getMessageId()))
                    retval.add(item);
                // A missing timestamp is filled with the current time before insert; for ids
                // already stored the change stays on the passed object only.
                if(item.getMessageDtm() == null)
                    item.setMessageDtm(new Date());
                mrg.getHelper().getMsgCenterMessageDao().createIfNotExists(item);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  retval;
    }
}
