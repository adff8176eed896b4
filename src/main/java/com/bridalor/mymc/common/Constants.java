/*
 * Holds app-wide constants grouped by use: HTTP status codes, broadcast action names, status, role
 * and setup codes, feature and message codes, home-screen entity names and cache keys. The class
 * has no state or methods, and every field is public static final. Because each is a compile-time
 * constant, code compiled against it keeps its own copy of the value, so a changed value only
 * reaches classes that are recompiled.
 */
package com.bridalor.mymc.common;

/**
 * Plain holder class: it declares no constructor, so the compiler supplies a public no-argument
 * one, though an instance carries nothing beyond the static fields.
 */
public class Constants {


    /**
     * Matches the HTTP 200 OK status, so response handling can compare a numeric status code
     * against these three values.
     */
    public static final int SERVICE_API_RESPONSE_CODE_OK = 200;
    /**
     * HTTP 201 Created, the status a server returns when a request has made a new resource.
     */
    public static final int SERVICE_API_RESPONSE_CODE_ADDED = 201;
    /**
     * HTTP 204 No Content means success with an empty body, so code that accepts it should not
     * expect anything to parse.
     */
    public static final int SERVICE_API_RESPONSE_CODE_DELETE = 204;

    /**
     * Broadcast action strings. Senders and receivers match these byte for byte, so changing a
     * value cuts off every receiver registered for the old string. All of them share the
     * com.bridalor.mymc.broadcast. prefix.
     */
    public static final String BROADCAST_SERVICE_REQUEST_SERVICES_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_STARTED";
    /**
     * Most actions come in STARTED and COMPLETED pairs per feature, and the text after the prefix
     * repeats the constant name without its BROADCAST_ part.
     */
    public static final String BROADCAST_SERVICE_REQUEST_DESTINATION_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_CONSULTANT_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONSULTANT_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_CONTACTS_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_STARTED";
    /**
     * Here the text after the prefix keeps BROADCAST_ from the name, unlike its neighbours, so
     * anyone writing the action out by hand must include it; this action also has no STARTED or
     * COMPLETED partner.
     */
    public static final String BROADCAST_LUMPSUM_INIT_TASK_STATUS_UPDATED = "com.bridalor.mymc.broadcast.BROADCAST_LUMPSUM_INIT_TASK_STATUS_UPDATED";
    public static final String BROADCAST_SERVICE_REQUEST_TASKS_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_STARTED";

    /**
     * The ALL_BATCHED pair is not tied to any one feature, unlike the other STARTED and COMPLETED
     * pairs.
     */
    public static final String BROADCAST_SERVICE_REQUEST_ALL_BATCHED_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_ALL_BATCHED_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_SERVICES_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_DELEGATES_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_DELEGATES_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_DESTINATION_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_CONSULTANT_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONSULTANT_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_CONTACTS_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_TASKS_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_MESSAGECENTER_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_MESSAGECENTER_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_COMPLETED";
    /**
     * Login expiry and service availability are single actions with no STARTED or COMPLETED
     * partner.
     */
    public static final String BROADCAST_SERVICE_LOGIN_EXPIRED = "com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED";
    public static final String BROADCAST_SERVICE_NOLONGER_UNAVAILABLE = "com.bridalor.mymc.broadcast.SERVICE_NOLONGER_UNAVAILABLE";
    public static final String BROADCAST_MESSAGE_CTR_DATA_CHANGED = "com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED";
    public static final String BROADCAST_JOURNAL_DATA_CHANGED = "com.bridalor.mymc.broadcast.JOURNAL_DATA_CHANGED";
    public static final String BROADCAST_SERVICE_REQUEST_MYDOCUMENTS_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_MYDOCUMENTS_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_COMPLETED";
    public static final String BROADCAST_SERVICE_FILE_DOWNLOAD_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_FILE_DOWNLOAD_COMPLETED";
    /**
     * The value spells the words exactly as the constant name does, so a receiver must match it
     * through this constant rather than retyping the words.
     */
    public static final String BROADCAST_SURVEYS_SUMBISSION_COMPELTED = "com.bridalor.mymc.broadcast.SURVEYS_SUMBISSION_COMPELTED";

    /**
     * User-facing sentence rather than a code; the constant name starts with a lowercase l, so
     * search for it as written.
     */
    public static final String lOGIN_ERROR_DEFAULT = "A communication error has occurred while processing your request. Please try again later.";

    //==============================LUMPSUM INITIAL TAS STATUS =================================================

    public static final String LUMPSUM_INIT_TASK_STATUS_OPEN = "Received";

    //==============================LUMPSUM INITIAL TAS AUTH STATUS =================================================

    public static final String LUMPSUM_INIT_TASK_AUTH_STATUS_NONE = "NONE";
    /**
     * Values are mixed case as spelled, InActive with a capital A while NONE is all caps;
     * String.equals is case-sensitive, so comparisons must use these constants exactly.
     */
    public static final String LUMPSUM_INIT_TASK_AUTH_STATUS_INACTIVE = "InActive";
    public static final String LUMPSUM_INIT_TASK_AUTH_STATUS_ACTIVE = "Active";

    //===================Google place searc API ========================================
    public static final String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
    /**
     * Holds only the endpoint with no query string, so any request built from it needs its
     * parameters appended.
     */
    public static final String GOOGLE_PLACE_SEARCH_BASE_URL = "https://maps.googleapis.com/maps/api/place/search/json";

    //===========================================APPLICATION EVENT FEATURES===============================
    public static final String APPLICATION_EVENT_FEATURE_TASKS = "TASKS";
    /**
     * Feature codes are short uppercase tags; CONTACTS and CONTACT are separate values, so a check
     * for one never matches the other.
     */
    public static final String APPLICATION_EVENT_FEATURE_SERVICES = "SERVICES";
    public static final String APPLICATION_EVENT_FEATURE_CONTACTS = "CONTACTS";
    public static final String APPLICATION_EVENT_FEATURE_CONTACT = "CONTACT";
    public static final String APPLICATION_EVENT_FEATURE_CONSULTANT = "CONSULTANT";
    public static final String APPLICATION_EVENT_FEATURE_LOC = "LOC";
    public static final String APPLICATION_EVENT_FEATURE_NEWEXP = "NEWEXP";
    public static final String APPLICATION_EVENT_FEATURE_OLDEXP = "OLDEXP";
    public static final String APPLICATION_EVENT_FEATURE_DOCS = "DOCS";
    public static final String APPLICATION_EVENT_FEATURE_JOURNAL = "JOURNAL";
    public static final String APPLICATION_EVENT_FEATURE_MSG = "MSG";
    /**
     * This expenses pair uses the same prefix and naming as the earlier request actions even
     * though it sits among the feature codes.
     */
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSES_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSES_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_COMPLETED";
    /**
     * These two values carry no package prefix, so they cannot collide with the action strings; a
     * value stored under one of them has to be read back with the same constant.
     */
    public static final String BROADCAST_EXTRA_FILE_DOWNLOAD_IS_SUCCESSFUL = "EXTRA_FILE_DOWNLOAD_IS_SUCCESSFUL";
    public static final String BROADCAST_EXTRA_FILE_DOWNLOAD_URL = "EXTRA_FILE_DOWNLOAD_URL";
    /**
     * Each expenses feature has its own STARTED and COMPLETED pair: summary, payment accounts,
     * user and supporting entities.
     */
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSES_SUMMARY_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSES_SUMMARY_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSE_PAYMENT_ACCOUNTS_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_PAYMENT_ACCOUNTS_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSE_PAYMENT_ACCOUNTS_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_PAYMENT_ACCOUNTS_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSE_USER_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_USER_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSE_USER_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_USER_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSE_SUPPORTING_ENTITIES_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_SUPPORTING_ENTITIES_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_EXPENSE_SUPPORTING_ENTITIES_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_SUPPORTING_ENTITIES_COMPLETED";
    /**
     * The lump-sum marketplace and account balance pairs follow the same pattern as the other
     * request actions.
     */
    public static final String BROADCAST_SERVICE_REQUEST_LUMPSUM_MARKETPLACE_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_LUMPSUM_MARKETPLACE_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_COMPLETED";
    public static final String BROADCAST_SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_STARTED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_STARTED";
    public static final String BROADCAST_SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_COMPLETED = "com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_COMPLETED";
    //==================Constants for Expenses USer roles ==================================================
    public static final String EXPENSES_ROLES_NO_ACCESS = "NO_ACCESS";
    /**
     * Four expense role values from NO_ACCESS to ADD_EDIT; they are plain distinct strings with
     * nothing here ranking them, so any order of access levels must be decided where they are
     * compared.
     */
    public static final String EXPENSES_ROLES_VIEW_SUMMARY = "VIEW_SUMMARY";
    public static final String EXPENSES_ROLES_VIEW_DETAILS = "VIEW_DETAILS";
    public static final String EXPENSES_ROLES_ADD_EDIT = "ADD_EDIT";


    //==============EXPENSE REPORT STATUSES =================================


    public static final int EXPENSES_REPORT_STATUS_ID_DRAFT = 1;
    /**
     * Report status ids run from 1 for draft to 3 for submitted; 0 is not one of them.
     */
    public static final int EXPENSES_REPORT_STATUS_ID_PENDING_SUBMISSION = 2;
    public static final int EXPENSES_REPORT_STATUS_ID_SUBMITTED = 3;


    //=================setup STATES =============================================================
    public static final String EXPENSES_SETUP_CONFIGURED = "CONFIGURED";
    /**
     * Setup is either CONFIGURED or pending on the transferee or on the client, and only these
     * three spellings are defined.
     */
    public static final String EXPENSES_SETUP_TRANSFEREE_PENDING = "TRANSFEREE_PENDING";
    public static final String EXPENSES_SETUP_CLIENT_PENDING = "CLIENT_PENDING";
    public static final int DATABASE_CURRENT_VERSION = 3;
    /**
     * The stored value contains a hyphen, IS_OPT-IN, that the constant name lacks, so the key
     * cannot be rebuilt from the name.
     */
    public static final String USER_SETTING_IS_OPTIN_MOBILE_SURVEYS = "IS_OPT-IN_MOBILE_SURVEYS";
    /**
     * Access types are mixed-case single words, ExpensesOnly and FullAccess, unlike the uppercase
     * codes elsewhere.
     */
    public static final String USER_ACCESS_TYPE_EXPENSES_ONLY = "ExpensesOnly";
    public static final String USER_ACCESS_TYPE_FULL_ACCESS = "FullAccess";
    /**
     * Message type values all begin with MESSAGE_TYPE_, while the constant names shorten that to
     * MSG_TYPE_CODE_.
     */
    public static final String MSG_TYPE_CODE_THREAD = "MESSAGE_TYPE_THREAD";
    public static final String MSG_TYPE_CODE_NOTIFICATION = "MESSAGE_TYPE_NOTIFICATION";
    public static final String MSG_TYPE_CODE_SURVEY = "MESSAGE_TYPE_SURVEY";
    /**
     * Action code values, unlike the type codes, share no common prefix.
     */
    public static final String MSG_ACTION_CODE_USER_ACK_MSG = "USER_ACK_MSG";
    public static final String MSG_ACTION_CODE_MSG_DELIVERED = "MSG_DELIVERED";

    //=============== UI home entities ===============
    public static final String UI_HOME_ENTITY_TASKS = "Tasks";
    /**
     * Several home entity values equal cache key values below, such as Contacts, Services and
     * Expenses, so a bare string does not show which group it came from.
     */
    public static final String UI_HOME_ENTITY_SERVICES = "Services";
    public static final String UI_HOME_ENTITY_CONTACTS = "Contacts";
    public static final String UI_HOME_ENTITY_CONSULTANT = "Consultant";
    /**
     * The only value in this group with a space, so it is not interchangeable with the single-word
     * names around it.
     */
    public static final String UI_HOME_ENTITY_MY_DOCUMENTS = "My Documents";
    public static final String UI_HOME_ENTITY_MESSAGECENTER = "MessageCenter";
    public static final String UI_HOME_ENTITY_DESTINATION = "Destination";
    public static final String UI_HOME_ENTITY_DELEGATES = "Delegates";
    public static final String UI_HOME_ENTITY_EXPENSES_SUMMARY = "ExpenseSummary";
    public static final String UI_HOME_ENTITY_EXPENSES = "Expenses";
    public static final String UI_HOME_ENTITY_EXPENSE_PAYMENT_ACCOUNTS = "ExpensePaymentAccounts";
    public static final String UI_HOME_ENTITY_EXPENSE_USER = "ExpenseUser";
    public static final String UI_HOME_ENTITY_EXPENSE_SUPPORTING_ENTITIES = "ExpenseSupportingEntities";
    public static final String UI_HOME_ENTITY_LUMPSUM_MARKETPLACE = "LumpSumMarketplace";
    /**
     * The value LumpSumAcctBal is shortened, unlike the spelled-out constant name.
     */
    public static final String UI_HOME_ENTITY_LUMPSUM_ACCOUNT_BALANCE = "LumpSumAcctBal";


    //==============Cache Keys ===========================================

    public static final String CACHE_KEY_CONTACTS = "Contacts";
    /**
     * Cache key values differ in case: most are capitalised, but surveys and the three document
     * keys are lowercase, so each must be used exactly as spelled.
     */
    public static final String CACHE_KEY_CONSULTANT = "Consultant";
    /**
     * Values are singular, PersonalTask and RelocationTask, while the constant names say TASKS.
     */
    public static final String CACHE_KEY_PERSONAL_TASKS = "PersonalTask";
    public static final String CACHE_KEY_RELOCATION_TASKS = "RelocationTask";
    public static final String CACHE_KEY_DELEGATES = "Delegates";
    public static final String CACHE_KEY_DESTINATION = "Destination";
    public static final String CACHE_KEY_SERVICES = "Services";
    public static final String CACHE_KEY_MESSAGES = "Messages";
    public static final String CACHE_KEY_SURVEYS = "surveys";
    /**
     * The lump-sum keys give menu options, tasks, categories and suppliers four separate entries.
     */
    public static final String CACHE_KEY_LUMP_SUM_MENU_OPTIONS = "LumpSumMenuOptions";
    public static final String CACHE_KEY_LUMP_SUM_TASKS = "LumpSumTasks";
    public static final String CACHE_KEY_LUMP_SUM_CATEGORIES = "LumpSumCategories";
    public static final String CACHE_KEY_LUMP_SUM_SUPPLIERS = "LumpSumSuppliers";
    public static final String CACHE_KEY_EXPENSE_PAYMENT_ACCOUNTS = "ExpensePaymentAccounts";
    public static final String CACHE_KEY_EXPENSE_USER = "ExpenseUser";
    public static final String CACHE_KEY_EXPENSE_SUPPORTING_ENTITIES = "ExpenseSupportingEntities";
    public static final String CACHE_KEY_EXPENSE_SUMMARY = "ExpenseSummary";
    public static final String CACHE_KEY_EXPENSES = "Expenses";
    /**
     * Document keys hold only the group word in lowercase, policy, research and resources, while
     * their constant names add _DOCUMENTS.
     */
    public static final String CACHE_KEY_POLICY_DOCUMENTS = "policy";
    public static final String CACHE_KEY_RESEARCH_DOCUMENTS = "research";
    public static final String CACHE_KEY_RESOURCES_DOCUMENTS = "resources";


}
