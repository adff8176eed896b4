/*
 * Mutable bean for one personal task: title, description, status, due and completion dates, a
 * due-date interval with its type, reminder settings, and a milestone definition id and name.
 * Every field is a String, including the dates and day counts. Each setter stores its argument
 * unchanged, so formats and ranges are left to the code that fills and reads the object.
 */
package com.bridalor.data;

/**
 * This class represents of a PersonalTask object. 
 * 
 */
public class PersonalTask {
    private String personalTaskId;
    /**
     * Kept as text with no parsing, and null means not set. Nothing here orders it against
     * dueDate.
     */
    private String  completeDate ;
    private String dueDate;
    /**
     * The interval value and its type sit in two independent fields. Setting one never updates or
     * checks the other, so callers must keep them consistent.
     */
    private String dueDateIntervalType;
    private String milestoneDefinitionId;
    private String milestoneDefinitionName;
    /**
     * A day count held as a String, so readers that need a number must parse it. Integer.parseInt
     * would throw NumberFormatException on null or non-digit text.
     */
    private String  reminderDays;
    private String  reminderEmail;
    private String dueDateInterval;
    private String taskDescription;
    /**
     * Free-form status text; no fixed set of values is enforced here.
     */
    private String taskStatus;
    private String taskTitle;

    public String getPersonalTaskId() {
        return personalTaskId;
    }

    /**
     * Marking the parameter final only blocks reassigning it inside the setter. The value itself
     * is stored as passed, including null.
     */
    public void setPersonalTaskId(final String personalTaskId) {
        this.personalTaskId = personalTaskId;
    }
    
    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(final String completeDate) {
        this.completeDate = completeDate;
    }
    
    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(final String dueDate) {
        this.dueDate = dueDate;
    }
    
    public String getDueDateIntervalType() {
        return dueDateIntervalType;
    }

    public void setDueDateIntervalType(final String dueDateIntervalType) {
        this.dueDateIntervalType = dueDateIntervalType;
    }
    
    public String getMilestoneDefinitionId() {
        return milestoneDefinitionId;
    }

    public void setMilestoneDefinitionId(final String milestoneDefinitionId) {
        this.milestoneDefinitionId = milestoneDefinitionId;
    }
    
    public String getMilestoneDefinitionName() {
        return milestoneDefinitionName;
    }

    public void setMilestoneDefinitionName(final String milestoneDefinitionName) {
        this.milestoneDefinitionName = milestoneDefinitionName;
    }
    
    public String getReminderDays() {
        return reminderDays;
    }

    public void setReminderDays(final String reminderDays) {
        this.reminderDays = reminderDays;
    }
    
    public String getReminderEmail() {
        return reminderEmail;
    }

    public void setReminderEmail(final String reminderEmail) {
        this.reminderEmail = reminderEmail;
    }
    
    public String getDueDateInterval() {
        return dueDateInterval;
    }

    public void setDueDateInterval(final String dueDateInterval) {
        this.dueDateInterval = dueDateInterval;
    }
    
    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(final String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(final String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(final String taskTitle) {
        this.taskTitle = taskTitle;
    }
    
}
