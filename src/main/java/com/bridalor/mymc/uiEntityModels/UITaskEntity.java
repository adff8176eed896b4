/*
 * Carries one task for display: its id, title, description, due and completion dates as strings,
 * status, type, alert tag, milestone name and a list of required field names. Tasks sort by due
 * date, parsed as MM/dd/yyyy, and those with missing or unparseable dates go last. Serialization
 * is written by hand, so writeObject and readObject must handle the same fields in the same order.
 * The status, type and tag constants are plain strings that the setters never check.
 */
package com.bridalor.mymc.uiEntityModels;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UITaskEntity implements Serializable, Comparable<UITaskEntity> {
    /**
     * A fixed id keeps streams readable across builds; a changed id makes reading a stored task
     * throw InvalidClassException.
     */
    private static final long serialVersionUID = -8372921604321486869L;

    public static final String TASK_STATUS_OPEN = "Open";
    public static final String TASK_STATUS_PENDING = "Pending";
    /**
     * The stored text is "Completed", the same as TASK_ALERT_TAG_COMPLETED, and
     * TASK_STATUS_PENDING equals TASK_ALERT_TAG_PENDING, so comparing by value cannot tell a
     * status from a tag.
     */
    public static final String TASK_STATUS_CLOSED = "Completed";

    public static final String TASK_TYPE_ALL = "ALL";
    public static final String TASK_TYPE_PERSONAL = "Personal";
    public static final String TASK_TYPE_RELOCATION = "Relocation";

    public static final String TASK_ALERT_TAG_TODO = "Todo";
    public static final String TASK_ALERT_TAG_PENDING = "Pending";
    public static final String TASK_ALERT_TAG_COMPLETED = "Completed";
    public static final String TASK_ALERT_TAG_OVERDUE = "Overdue";

    private String taskId;
    private String taskTitle;
    private String taskDescription;
    private String taskDueDate;
    private String taskCompletedDate;
    private String taskStatus;
    private String taskAlertTag;
    private String taskType;
    private String taskMilestoneName;

    private List<String> requiredFields;

    /**
     * The alert tag and milestone name start as null; requiredFields starts as an empty, mutable
     * ArrayList.
     */
    public UITaskEntity(String taskId, String taskTitle, String taskDescription, String taskDueDate, String taskCompletedDate, String taskStatus, String taskType) {
        this.taskId = taskId;
        this.taskTitle = taskTitle;
        this.taskDescription = taskDescription;
        this.taskDueDate = taskDueDate;
        this.taskCompletedDate = taskCompletedDate;
        this.taskStatus = taskStatus;
        this.taskType = taskType;

        this.setRequiredFields(new ArrayList<String>());
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getTaskDueDate() {
        return taskDueDate;
    }

    public void setTaskDueDate(String taskDueDate) {
        this.taskDueDate = taskDueDate;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * Each field is written as an object, nulls included, and this order defines the stream format
     * that readObject expects.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(taskId);
        out.writeObject(taskTitle);
        out.writeObject(taskDescription);
        out.writeObject(taskStatus);
        out.writeObject(taskAlertTag);
        out.writeObject(taskType);
        out.writeObject(taskDueDate);
        out.writeObject(taskCompletedDate);
        out.writeObject(taskMilestoneName);
        out.writeObject(requiredFields);
    }

    /**
     * Reads fields back in exactly the order writeObject wrote them; reordering either method
     * alone makes values land in the wrong fields or fail their casts.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        taskId = (String)in.readObject();
        taskTitle = (String)in.readObject();
        taskDescription = (String)in.readObject();
        taskStatus = (String)in.readObject();
        taskAlertTag = (String)in.readObject();
        taskType = (String)in.readObject();
        taskDueDate = (String)in.readObject();
        taskCompletedDate = (String)in.readObject();
        taskMilestoneName = (String)in.readObject();
        // The runtime cast needs an ArrayList or null, so a list of another type passed to
        // setRequiredFields makes reading a stored task throw ClassCastException.
        requiredFields = (java.util.ArrayList<java.lang.String>) in.readObject();
    }

    public String getTaskCompletedDate() {
        return taskCompletedDate;
    }

    public void setTaskCompletedDate(String taskCompletedDate) {
        this.taskCompletedDate = taskCompletedDate;
    }

    public String getTaskMilestoneName() {
        return taskMilestoneName;
    }

    public void setTaskMilestoneName(String taskMilestoneName) {
        this.taskMilestoneName = taskMilestoneName;
    }

    /**
     * Returns the live list, so caller edits change this task.
     */
    public List<String> getRequiredFields() {
        return requiredFields;
    }

    public void setRequiredFields(List<String> requiredFields) {
        this.requiredFields = requiredFields;
    }

    public String getTaskAlertTag() {
        return taskAlertTag;
    }

    public void setTaskAlertTag(String taskAlertTag) {
        this.taskAlertTag = taskAlertTag;
    }

    @Override
    public int compareTo(UITaskEntity another) {
        // A new formatter is built on each call, because SimpleDateFormat instances are not safe
        // to share across threads. Parsing is lenient by default, so an out-of-range month rolls
        // into the next year instead of failing.
        SimpleDateFormat fmter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date mine = parseDueDate(fmter, this.getTaskDueDate());
        Date theirs = parseDueDate(fmter, another.getTaskDueDate());

        // Unparseable or missing due dates sort after valid ones and compare as equal to each other
        if (mine == null || theirs == null) {
            // If this task has no date but the other does, the result is 1 and this task sorts
            // after it. The reverse gives -1, and two tasks without dates give 0.
            return mine == null ? (theirs == null ? 0 : 1) : -1;
        }

        // A negative result puts the earlier due date first, so the list ascends by date.
        return mine.compareTo(theirs);
    }

    /** A due date parsed, or null if it is missing or unparseable. */
    public static Date parseDueDate(SimpleDateFormat fmter, String dueDate) {
        // A null string makes parse throw NullPointerException, which the catch turns into null.
        // Text left over after a matching date prefix is ignored.
        try {
            return fmter.parse(dueDate);
        } catch (Exception e) {
            return null;
        }
    }
}
