/*
 * Keeps an in-memory cache of the data the app's pages show, and tracks how many of the service
 * requests that fill it are still open so that pages can be told when their data starts and
 * finishes loading. RefreshEntityCache clears the cache, opens one batch entry per page with
 * UpdateBatchAction, and fires the requests with this object as the listener for every reply. Each
 * Returned callback stores or reshapes its data under a page key and closes that page's entry;
 * each Responded callback closes the entry as an error or unknown outcome for any status other
 * than 200. Pages fed by several requests (tasks, documents, expenses, lump sum marketplace) keep
 * their own counters or flags, so the shared entry is closed only once the last reply is in. Pages
 * read the results through IsEntityLoaded and GetEntity, keyed by the same page names.
 */
package com.bridalor.mymc.core;

import android.content.Context;

import com.bridalor.data.AccountBalance;
import com.bridalor.data.BankAccount;
import com.bridalor.data.ConsultantDetail;
import com.bridalor.data.ContactDetail;
import com.bridalor.data.DelegateDetail;
import com.bridalor.data.Destination;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSummary;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.data.PersonalTask;
import com.bridalor.data.PolicyDocumentDetail;
import com.bridalor.data.RelocationTask;
import com.bridalor.data.ResearchDetail;
import com.bridalor.data.ResourceDetail;
import com.bridalor.data.Services;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;
import com.bridalor.mymc.uiEntityModels.UIDocumentEntity;
import com.bridalor.mymc.uiEntityModels.UIExpenseEntity;
import com.bridalor.mymc.uiEntityModels.UITaskEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One object acts as the listener for every request type, so all replies land in the same cache
 * and update the same open-entry count.
 */
public class UIEntityManager implements
        ServiceApiListeners.PersonalTasks,
        ServiceApiListeners.RelocationTasks,
        ServiceApiListeners.Services,
        ServiceApiListeners.Messages,
        ServiceApiListeners.PolicyDocument,
        ServiceApiListeners.ResearchDocument,
        ServiceApiListeners.ResourceDocument,
        ServiceApiListeners.Destination,
        ServiceApiListeners.Contacts,
        ServiceApiListeners.ExpenseSummary,
        ServiceApiListeners.Expenses,
        ServiceApiListeners.Consultant,
        ServiceApiListeners.Delegates,
        ServiceApiListeners.GetSupportingEntities,
        ServiceApiListeners.PaymentAccounts,
        ServiceApiListeners.GetExpenseUser,
        ServiceApiListeners.LumpSumAccountBalance,
        ServiceApiListeners.LumpSumSuppliers,
        ServiceApiListeners.LumpSumCategories
{

    /**
     * Shared by every caller of GetInstance; it is created on the first call and never replaced.
     */
    private static UIEntityManager _instance = null;

    /**
     * Any status other than started counts an entry down in UpdateBatchAction, so error and
     * unknown close an entry just as completed does, but send no per-page completed broadcast.
     */
    private static String BATCH_ENTITY_STATUS_STARTED = "started";
    private static String BATCH_ENTITY_STATUS_COMPLETED = "completed";
    private static String BATCH_ENTITY_STATUS_ERROR = "error";
    private static String BATCH_ENTITY_STATUS_UNKNOWN = "unknown";

    /**
     * Keys are page names such as "Tasks" or "My Documents", and each key holds a different value
     * type, so readers cast GetEntity's result to match. ConcurrentHashMap rejects null values, so
     * a callback that stores a null result throws NullPointerException.
     */
    Map<String, Object> entityData = new ConcurrentHashMap<>();
    //THREAD SAFETY - Tracking the number of execution nested underneath a BATCH ENTITY
    private volatile int myDocumentQueueCnt;
    /**
     * Open batch entries across all pages: it rises on each started and falls on each other
     * status, and reaching zero sends the all-batched completed broadcast.
     */
    private volatile int serviceQueueCnt;
    /**
     * This flag and the next record which of the two task lists arrived first, so the shared
     * "Tasks" entry is closed by whichever arrives second.
     */
    private volatile boolean isPersonalTasksLoaded;
    private volatile boolean isReloTasksLoaded;
    /**
     * Replies still owed before "ExpenseSummary" closes: 1 on the summary-only path, 4 on the full
     * expense path.
     */
    private volatile int expenseQueueCnt;
    /**
     * Set to 2 because categories and suppliers both feed the single "LumpSumMarketplace" entry.
     */
    private volatile int lumpSumMarketplaceCnt;

    /**
     * The application object, used for settings, the user's token and roles, and for sending
     * broadcasts.
     */
    private Sirva appCxt;

    /**
     * Leaves appCxt unset, so methods that broadcast or build requests throw NullPointerException
     * on an instance made this way.
     */
    protected UIEntityManager() {

    }

    private UIEntityManager(Context cxt) {
        // Keeps the application context rather than the caller's; the cast throws
        // ClassCastException if the application class is not Sirva.
        appCxt = (Sirva) cxt.getApplicationContext();

    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static UIEntityManager GetInstance(Context cxt) {

        if (_instance == null) {
            _instance = new UIEntityManager(cxt);
        }

        return _instance;
    }

    /**
     * After this, IsEntityLoaded returns false for every page until a reply stores it again.
     */
    public void ClearEntityData() {
        entityData.clear();
    }

    public void RefreshEntityCache() {

        // Clearing first means no page reads data left from an earlier user or role while the new
        // replies are pending.
        ClearEntityData();

        // General service client; the next one has the same token but points at the separate
        // expense base URL.
        ServiceApi svcApi = new ServiceApi(
                appCxt.getApplicationServiceBaseUrl(),
                appCxt.getUserInfo().getToken(),
                appCxt);

        ServiceApi expenseSvcApi =
                new ServiceApi(
                        appCxt.getApplicationServiceExpenseBaseUrl(),
                        appCxt.getUserInfo().getToken(),
                        appCxt);


        boolean canOnlySeeSummary = false;
        boolean noExpenseAccess = false;
        boolean hasFullAccess = false;

        // Expense role "VIEW_SUMMARY" gets only the summary request, "NO_ACCESS" gets no expense
        // request at all, and any other value gets the full expense set.
        canOnlySeeSummary = (appCxt.getUserInfo().getExpensesAccessRole().equals("VIEW_SUMMARY"));
        noExpenseAccess = (appCxt.getUserInfo().getExpensesAccessRole().equals("NO_ACCESS"));

        // Delegates, tasks, destinations, services, documents and lump sum data are requested only
        // when the user role is exactly "FullAccess".
        hasFullAccess = appCxt.getUserInfo().getUserAccessRole().equals("FullAccess");

        // Each entry is opened before its request goes out, so the open count already covers a
        // request whose reply arrives at once.
        UpdateBatchAction("Consultant", BATCH_ENTITY_STATUS_STARTED);
        svcApi.GetConsultantDetail(this, false);

        if (hasFullAccess) {
            UpdateBatchAction("Delegates", BATCH_ENTITY_STATUS_STARTED);
            svcApi.GetDelegateDetail(this, false);
        }

        // Summary-only path: one request feeds "ExpenseSummary", so ExpenseSummaryReturned takes
        // the counter from 1 to 0 and closes it.
        if (canOnlySeeSummary) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_STARTED);
            svcApi.GetExpenseSummary(this, false);
            expenseQueueCnt   = 1;
        }
        else if (!noExpenseAccess){
            // On this path the summary is worked out from the expense list in ExpensesReturned, so
            // no summary request is sent, only the entry is opened.
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_STARTED);
            UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_STARTED);
            expenseSvcApi.GetExpenses(this, false);
            UpdateBatchAction("ExpenseSupportingEntities", BATCH_ENTITY_STATUS_STARTED);
            expenseSvcApi.GetSupportingEntities(this, false);
            UpdateBatchAction("ExpensePaymentAccounts", BATCH_ENTITY_STATUS_STARTED);
            expenseSvcApi.GetPaymentAccounts(this, false);
            UpdateBatchAction("ExpenseUser", BATCH_ENTITY_STATUS_STARTED);
            expenseSvcApi.GetExpenseUser(this, false);

            // The ExpenseSummary entry opened above is closed only after all four replies have
            // counted this down: expenses, supporting entities, payment accounts and expense user,
            // each returned or failed. Each of those also closes its own entry.
            expenseQueueCnt = 4;
        }

        // Contacts are requested for every role.
        UpdateBatchAction("Contacts", BATCH_ENTITY_STATUS_STARTED);
        svcApi.GetContacts(this, false);

        if (hasFullAccess) {
            // One "Tasks" entry covers both task requests; the two loaded flags decide which reply
            // closes it.
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_STARTED);
            svcApi.GetPersonalTasks(this, false);
            svcApi.GetRelocationTasks(this, false);
            UpdateBatchAction("Destination", BATCH_ENTITY_STATUS_STARTED);
            svcApi.GetDestinations(this, false);
            UpdateBatchAction("Services", BATCH_ENTITY_STATUS_STARTED);
            svcApi.GetServices(this, false);

            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_STARTED);
            // Set before the three document requests go out, so each reply counts down from 3 and
            // the third one closes "My Documents".
            myDocumentQueueCnt = 3;
            svcApi.GetPolicyDocuments(this, false);
            svcApi.GetResearchDocuments(this, false);
            svcApi.GetResourceDocuments(this, false);

            // A single request with no second argument; its Returned or Responded callback closes
            // this entry directly.
            UpdateBatchAction("LumpSumAcctBal", BATCH_ENTITY_STATUS_STARTED);
            svcApi.GetLumpSumAccountBalance(this);

            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_STARTED);
            // Both requests below count this down; the second reply to arrive closes
            // "LumpSumMarketplace".
            lumpSumMarketplaceCnt = 2;
            svcApi.GetLumpSumCategories(this, false);
            svcApi.GetLumpSumSuppliers(this, false);
        }

    }


    /**
     * Reloads only the expense list, without clearing the cache, so the rest of the cached pages
     * stay readable meanwhile.
     */
    public void RefreshExpenseEntityCache() {


        ServiceApi expenseSvcApi =
                new ServiceApi(
                        appCxt.getApplicationServiceExpenseBaseUrl(),
                        appCxt.getUserInfo().getToken(),
                        appCxt);

        // ExpensesReturned (or ExpensesResponded on a failure) closes the entry when the reply
        // arrives.
        UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_STARTED);

        expenseSvcApi.GetExpenses(this, false);
    }

    /**
     * True once any reply has stored this key since the last clear, even if the stored list is
     * empty.
     */
    public boolean IsEntityLoaded(String uiEntity) {
        if (entityData == null) {
            return false;
        }

        return entityData.containsKey(uiEntity);
    }

    /**
     * Returns null for a key never stored or cleared; the caller casts to the type that key holds.
     */
    public Object GetEntity(String entityName) {
        if (entityData == null) {
            return null;
        }

        return entityData.get(entityName);
    }

    /**
     * Counts the batch entry up on started and down on every other status, and sends broadcasts:
     * the all-batched started one when the count leaves zero, a per-page started or completed one
     * for the known page names, and the all-batched completed one when the count returns to zero.
     * For example, with only Consultant and Contacts open the count goes 0, 1, 2 and back to 1, 0,
     * sending all-batched started at the first step and all-batched completed at the last.
     */
    private void UpdateBatchAction(String pageName, String status) {

        // Checked before the increment so the broadcast goes out only on the transition from zero.
        if (serviceQueueCnt == 0 && status.equals(BATCH_ENTITY_STATUS_STARTED)) {
            appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_STARTED");
        }

        if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
            serviceQueueCnt++;
        } else {
            serviceQueueCnt--;
        }

        Logging.i("UpdateBatchAction",
                String.format("ServiceQueueCnt:%s for page:%s  and status:%s",
                        serviceQueueCnt, pageName, status));


        // Error and unknown statuses match neither branch in these blocks, so a failed page sends
        // no per-page broadcast, only the count changes.
        if (pageName.equals("Tasks")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_TASKS_COMPLETED");
            }
        }

        if (pageName.equals("Destination")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DESTINATION_COMPLETED");
            }
        }

        if (pageName.equals("Contacts")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_COMPLETED");
            }
        }

        if (pageName.equals("MessageCenter")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MESSAGECENTER_COMPLETED");
            }

        }

        if (pageName.equals("Services")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_SERVICES_COMPLETED");
            }
        }

        if (pageName.equals("My Documents")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_MYDOCUMENTS_COMPLETED");
            }
        }

        if (pageName.equals("Delegates")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_COMPLETED");
            }
        }

        if (pageName.equals("Consultant")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONSULTANT_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONSULTANT_COMPLETED");
            }
        }

        if (pageName.equals("Expenses")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_COMPLETED");
            }
        }

        if (pageName.equals("ExpenseSummary")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_SUMMARY_COMPLETED");
            }
        }

        if (pageName.equals("ExpenseSupportingEntities")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_SUPPORTING_ENTITIES_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_SUPPORTING_ENTITIES_COMPLETED");
            }
        }

        if (pageName.equals("ExpensePaymentAccounts")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_PAYMENT_ACCOUNTS_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_PAYMENT_ACCOUNTS_COMPLETED");
            }
        }

        if (pageName.equals("ExpenseUser")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_USER_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSE_USER_COMPLETED");
            }
        }

        if (pageName.equals("LumpSumAcctBal")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_ACCOUNT_BALANCE_COMPLETED");
            }
        }

        if (pageName.equals("LumpSumMarketplace")) {
            if (status.equals(BATCH_ENTITY_STATUS_STARTED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_STARTED");
            } else if (status.equals(BATCH_ENTITY_STATUS_COMPLETED)) {
                appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_LUMPSUM_MARKETPLACE_COMPLETED");
            }
        }

        // Also reached after a started call, but the count is then at least 1, so only a closing
        // status can send this.
        if (serviceQueueCnt == 0) {
            appCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_ALL_BATCHED_COMPLETED");
        }
    }

    @Override
    public void ServicesResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("Services", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Services", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void ServicesReturned(List<Services> services) {
        entityData.put("Services", services);
        UpdateBatchAction("Services", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void RelocationTasksResponded(int statusCode) {
        // A failure counts as this list's arrival, so the shared entry is closed once.
        if (statusCode != 200) {
            if (!isPersonalTasksLoaded) {
                isReloTasksLoaded = true;
                return;
            }
            // The personal list already arrived, so this failure is the second reply; the flag is
            // reset so a later refresh starts with both flags false.
            isPersonalTasksLoaded = false;
        }
        if (statusCode == 400) {
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void RelocationTasksReturned(List<RelocationTask> tasks) {

        List<UITaskEntity> cachedData = new ArrayList<>();

        // The list in the cache is edited in place; personal and relocation replies both add to
        // it.
        if (entityData.containsKey("Tasks")) {
            cachedData = (ArrayList<UITaskEntity>) entityData.get("Tasks");
        }

        // Walks backwards so removing an item never shifts an index the loop has yet to visit.
        for (int i = cachedData.size() - 1; i >= 0; i--) {

            if (cachedData.get(i).getTaskType().equals("Relocation")) {
                cachedData.remove(i);
            }
        }

        for (RelocationTask item : tasks) {

            // Relocation items get the fixed id "PlaceholderId" and an empty completion date,
            // unlike personal tasks, which carry their own.
            UITaskEntity itemToAdd = new UITaskEntity("PlaceholderId", item.getTaskTitle(), item.getTaskDescription(), item.getTaskDueDate(), "",
                    item.getTaskStatus(),
                    "Relocation");

            // Required fields are appended to the list the new entity already holds.
            if (item.getRequiredFields().size() > 0) {

                for (String string : item.getRequiredFields()) {
                    itemToAdd.getRequiredFields().add(string);
                }
            }

            if (item.getTaskStatus().equalsIgnoreCase("Open")) {
                itemToAdd.setTaskAlertTag("Todo");
            } else if (item.getTaskStatus().equalsIgnoreCase("Pending")) {
                itemToAdd.setTaskAlertTag("Pending");
            } else {
                itemToAdd.setTaskAlertTag("Completed");
            }

            if (itemToAdd.getTaskDueDate() != null && itemToAdd.getTaskDueDate().length() > 0) {

                try {

                    // Date.parse throws IllegalArgumentException on text it cannot read; the catch
                    // below leaves the tag set above unchanged.
                    if ((Date.parse(itemToAdd.getTaskDueDate()) < (new Date()).getTime()) &&
                            itemToAdd.getTaskStatus().equalsIgnoreCase("Open")) {
                        itemToAdd.setTaskAlertTag("Overdue");
                    }

                } catch (Exception e) {

                }
            }

            cachedData.add(itemToAdd);
        }

        // Stored back after the edits so the key exists even when the list started empty.
        entityData.put("Tasks", cachedData);

        // Whichever task list arrives second closes "Tasks" and resets the first list's flag for
        // the next refresh.
        if (isPersonalTasksLoaded) {
            isPersonalTasksLoaded = false;
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_COMPLETED);
        } else {
            isReloTasksLoaded = true;
        }
    }

    @Override
    public void PersonalTasksResponded(int statusCode) {
        // A failure counts as this list's arrival: the second of the two closes the shared
        // "Tasks" entry, as error or unknown when this one failed.
        if (statusCode != 200) {
            if (!isReloTasksLoaded) {
                isPersonalTasksLoaded = true;
                return;
            }
            isReloTasksLoaded = false;
        }
        if (statusCode == 400) {
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void PersonalTasksReturned(List<PersonalTask> tasks) {

        List<UITaskEntity> cachedData = new ArrayList<>();

        if (entityData.containsKey("Tasks")) {
            cachedData = (ArrayList<UITaskEntity>) entityData.get("Tasks");
        }

        for (int i = cachedData.size() - 1; i >= 0; i--) {

            if (cachedData.get(i).getTaskType().equals("Personal")) {
                cachedData.remove(i);
            }
        }

        for (PersonalTask item : tasks) {
            UITaskEntity itemToAdd = new UITaskEntity(item.getPersonalTaskId(), item.getTaskTitle(), item.getTaskDescription(), item.getDueDate(), item.getCompleteDate(),
                    item.getTaskStatus(),
                    "Personal");

            if (item.getTaskStatus().equalsIgnoreCase("Open")) {
                itemToAdd.setTaskAlertTag("Todo");
            } else if (item.getTaskStatus().equalsIgnoreCase("Pending")) {
                itemToAdd.setTaskAlertTag("Pending");
            } else {
                itemToAdd.setTaskAlertTag("Completed");
            }

            if (itemToAdd.getTaskDueDate() != null && itemToAdd.getTaskDueDate().length() > 0) {

                try {

                    if ((Date.parse(itemToAdd.getTaskDueDate()) < (new Date()).getTime()) &&
                            itemToAdd.getTaskStatus().equalsIgnoreCase("Open")) {
                        itemToAdd.setTaskAlertTag("Overdue");
                    }

                } catch (Exception e) {

                }
            }

            cachedData.add(itemToAdd);
        }

        entityData.put("Tasks", cachedData);


        // Mirrors the relocation handler: if the relocation list is already in, this reply closes
        // "Tasks", otherwise it marks the personal list as loaded.
        if (isReloTasksLoaded) {
            isReloTasksLoaded = false;
            UpdateBatchAction("Tasks", BATCH_ENTITY_STATUS_COMPLETED);
        } else {
            isPersonalTasksLoaded = true;
        }
    }

    @Override
    public void MessagesResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("MessageCenter", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("MessageCenter", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void MessagesReturned(List<MessageCenterMessage> messages) {
        entityData.put("MessageCenter", messages);
        UpdateBatchAction("MessageCenter", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void ResourceDocumentResponded(int statusCode) {
        // On failure the document counter is decremented; if other document replies are still
        // pending it returns. Example: with the counter at 3 a failure leaves 2 and returns, while
        // a failure at 1 drops to 0 and closes the entry as error or unknown.
        if (statusCode != 200 && --myDocumentQueueCnt > 0) {
            return;
        }
        if (statusCode == 400) {
            // A failed document request counts down the per-source counter like a return; the
            // last of the three to finish closes "My Documents" in the batch count.
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void ResourceDocumentReturned(List<ResourceDetail> resourceDocs) {
        List<UIDocumentEntity> cachedData = new ArrayList<>();

        if (entityData.containsKey("My Documents")) {
            cachedData = (ArrayList<UIDocumentEntity>) entityData.get("My Documents");
        }

        for (int i = cachedData.size() - 1; i >= 0; i--) {

            if (cachedData.get(i).getMyDocumentType().equals("DOCUMENT_TYPE_RESOURCE")) {
                cachedData.remove(i);
            }
        }

        // A null list still counts as this source's reply, so the counter is decremented and the
        // entry can close.
        if (resourceDocs != null) {
            for (ResourceDetail item : resourceDocs) {

                // Resource items typed "PolicyDocument" are left out of this list.
                if (!item.getType().equalsIgnoreCase("PolicyDocument")) {
                    UIDocumentEntity d = new UIDocumentEntity();
                    d.setMyDocumentType("DOCUMENT_TYPE_RESOURCE");
                    d.setDocId(item.getDocumentId());
                    d.setDocumentType(item.getType());
                    d.setNavUrl(item.getUrl());
                    d.setSubType(item.getDocumentLibraryType());
                    d.setTitle(item.getTitle());
                    cachedData.add(d);
                }
            }
        }

        entityData.put("My Documents", cachedData);

        // This decrement and the ones in the policy and research handlers share the counter set to
        // 3 in RefreshEntityCache.
        myDocumentQueueCnt--;

        if (myDocumentQueueCnt == 0) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_COMPLETED);
        }

    }

    @Override
    public void ResearchDocumentResponded(int statusCode) {
        if (statusCode != 200 && --myDocumentQueueCnt > 0) {
            return;
        }
        if (statusCode == 400) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void ResearchDocumentReturned(List<ResearchDetail> researchDocs) {

        List<UIDocumentEntity> cachedData = new ArrayList<>();

        if (entityData.containsKey("My Documents")) {
            cachedData = (ArrayList<UIDocumentEntity>) entityData.get("My Documents");
        }

        for (int i = cachedData.size() - 1; i >= 0; i--) {

            if (cachedData.get(i).getMyDocumentType().equals("DOCUMENT_TYPE_RESEARCH")) {
                cachedData.remove(i);
            }
        }

        if (researchDocs != null) {
            for (ResearchDetail item : researchDocs) {
                UIDocumentEntity d = new UIDocumentEntity();
                d.setMyDocumentType("DOCUMENT_TYPE_RESEARCH");
                d.setTitle(item.getLinkText());
                d.setNavUrl(item.getNavURL());
                cachedData.add(d);
            }
        }

        entityData.put("My Documents", cachedData);

        myDocumentQueueCnt--;

        if (myDocumentQueueCnt == 0) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_COMPLETED);
        }
    }

    @Override
    public void PolicyDocumentResponded(int statusCode) {
        if (statusCode != 200 && --myDocumentQueueCnt > 0) {
            return;
        }
        if (statusCode == 400) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void PolicyDocumentReturned(List<PolicyDocumentDetail> policyDocs) {

        List<UIDocumentEntity> cachedData = new ArrayList<>();

        if (entityData.containsKey("My Documents")) {
            cachedData = (ArrayList<UIDocumentEntity>) entityData.get("My Documents");
        }

        for (int i = cachedData.size() - 1; i >= 0; i--) {

            if (cachedData.get(i).getMyDocumentType().equals("DOCUMENT_TYPE_POLICY")) {
                cachedData.remove(i);
            }
        }

        if (policyDocs != null) {
            for (PolicyDocumentDetail item : policyDocs) {
                UIDocumentEntity d = new UIDocumentEntity();
                d.setMyDocumentType("DOCUMENT_TYPE_POLICY");
                d.setDocumentType(item.getDocumentType());
                d.setDocId(item.getDocumentId());
                d.setSubType(item.getDocumentLibraryType());
                d.setTitle(item.getDocumentName());
                cachedData.add(d);
            }
        }

        entityData.put("My Documents", cachedData);
        myDocumentQueueCnt--;

        if (myDocumentQueueCnt == 0) {
            UpdateBatchAction("My Documents", BATCH_ENTITY_STATUS_COMPLETED);
        }
    }


    @Override
    public void DestinationResponded(int statusCode) {

        if (statusCode == 400) {
            UpdateBatchAction("Destination", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Destination", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void DestinationReturned(List<Destination> destinations) {
        entityData.put("Destination", destinations);
        UpdateBatchAction("Destination", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void ContactsResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("Contacts", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Contacts", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void ContactsReturned(List<ContactDetail> contacts) {
        entityData.put("Contacts", contacts);
        UpdateBatchAction("Contacts", BATCH_ENTITY_STATUS_COMPLETED);
    }


    @Override
    public void ConsultantResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("Consultant", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Consultant", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void ConsultantReturned(ConsultantDetail consultantDetail) {
        consultantDetail.setEncodedImage(null);
        entityData.put("Consultant", consultantDetail);

        UpdateBatchAction("Consultant", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void DelegatesResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("Delegates", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Delegates", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void DelegatesReturned(List<DelegateDetail> delegateDetail) {
        entityData.put("Delegates", delegateDetail);
        UpdateBatchAction("Delegates", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void ExpensesResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_UNKNOWN);
        }
        ExpenseCallFailed(statusCode);

    }

    @Override
    public void ExpensesReturned(List<ExpenseReportGroup> expenses) {

        int pendingCnt = 0;
        int submittedCnt = 0;
        int paidCnt = 0;

        // Each count is the size of the matching section, assigned rather than added, so if two
        // sections contain "draft" the later one wins. Example: sections "Draft" with 3, "Paid"
        // with 5 and "Submitted" with 2 give pending 3, paid 5, submitted 2; a section with any
        // other name is not counted.
        for (ExpenseReportGroup g : expenses) {
            // Draft is matched as a lowercase substring, while paid and submitted must equal the
            // whole section name ignoring case.
            if (g.getSectionName().toLowerCase().contains("draft")) {
                pendingCnt = g.getElementList().size();
            } else if (g.getSectionName().equalsIgnoreCase("paid")) {
                paidCnt = g.getElementList().size();
            } else if (g.getSectionName().equalsIgnoreCase("submitted")) {
                submittedCnt = g.getElementList().size();
            }
        }

        UIExpenseEntity uiExpenseSummary = new UIExpenseEntity();
        uiExpenseSummary.setPaidCnt(paidCnt);
        uiExpenseSummary.setSubmittedCnt(submittedCnt);
        uiExpenseSummary.setPendingCnt(pendingCnt);

        // On the full expense path this entry was opened without its own request, so these counts
        // are the only summary stored there.
        entityData.put("ExpenseSummary", uiExpenseSummary);

        // This reply is one of the four counted down on the full path; the summary closes only
        // when the last of them arrives.
        expenseQueueCnt--;
        if (expenseQueueCnt == 0) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_COMPLETED);
        }

        // The list is stored after the summary, and its own "Expenses" entry is closed last.
        entityData.put("Expenses", expenses);
        UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_COMPLETED);

    }

    /** A failed expense call still counts toward closing the ExpenseSummary entry. */
    private void ExpenseCallFailed(int statusCode) {
        // Decrements only on a non-200 status, so a 200 that reaches a Responded handler does not
        // count twice alongside the Returned callback.
        if (statusCode != 200 && --expenseQueueCnt == 0) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_COMPLETED);
        }
    }

    /**
     * Replaces the cached expense list with one supplied by the caller. The started and completed
     * pair makes listeners see both expense broadcasts; with no other entry open, the count goes 0
     * to 1 and back to 0, sending both all-batched broadcasts too.
     */
    public void UpdateExpenseReportCache(List<ExpenseReportGroup> expenses) {
        UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_STARTED);
        entityData.put("Expenses", expenses);
        UpdateBatchAction("Expenses", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void SupportingEntitiesResponded(int statusCode) {

        if (statusCode == 400) {
            UpdateBatchAction("ExpenseSupportingEntities", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("ExpenseSupportingEntities", BATCH_ENTITY_STATUS_UNKNOWN);
        }
        ExpenseCallFailed(statusCode);
    }

    @Override
    public void SupportingEntitiesReturned(ExpenseSupportingEntities entities) {
        entityData.put("ExpenseSupportingEntities", entities);

        UpdateBatchAction("ExpenseSupportingEntities", BATCH_ENTITY_STATUS_COMPLETED);

        expenseQueueCnt--;

        if (expenseQueueCnt == 0) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_COMPLETED);
        }

    }

    @Override
    public void PaymentAccountsResponded(int statusCode) {

        if (statusCode == 400) {
            UpdateBatchAction("ExpensePaymentAccounts", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("ExpensePaymentAccounts", BATCH_ENTITY_STATUS_UNKNOWN);
        }
        ExpenseCallFailed(statusCode);
    }

    @Override
    public void PaymentAccountsReturned(List<BankAccount> accounts) {
        entityData.put("ExpensePaymentAccounts", accounts);

        UpdateBatchAction("ExpensePaymentAccounts", BATCH_ENTITY_STATUS_COMPLETED);

        expenseQueueCnt--;

        if (expenseQueueCnt == 0) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_COMPLETED);
        }

    }

    @Override
    public void GetExpenseUserResponded(int statusCode) {

        if (statusCode == 400) {
            UpdateBatchAction("ExpenseUser", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("ExpenseUser", BATCH_ENTITY_STATUS_UNKNOWN);
        }
        ExpenseCallFailed(statusCode);
    }

    @Override
    public void GetExpenseUserReturned(ExpenseUser expenseUser) {

        appCxt.setExpenseUser(expenseUser);
        // Copies the setting as an explicit true or false, so a value left from a previous user is
        // always overwritten.
        if (expenseUser.isAllowIncurredCurrencyConversion()) {
            appCxt.setAllowIncurredCurrencyConversion(true);
        } else {
            appCxt.setAllowIncurredCurrencyConversion(false);
        }

        entityData.put("ExpenseUser", expenseUser);

        // Closes its own entry first, then counts toward the summary, as the other expense replies
        // do.
        UpdateBatchAction("ExpenseUser", BATCH_ENTITY_STATUS_COMPLETED);

        expenseQueueCnt--;

        if (expenseQueueCnt == 0) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_COMPLETED);
        }
    }

    @Override
    public void ExpenseSummaryResponded(int statusCode) {

        if (statusCode == 400) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_UNKNOWN);
        }

    }

    @Override
    public void ExpenseSummaryReturned(List<ExpenseSummary> expenseSummary) {

        int pendingCnt = 0;
        int submittedCnt = 0;
        int paidCnt = 0;

        //Transform Data for UI
        for (ExpenseSummary d : expenseSummary) {

            // No submit date makes a report pending whatever its paid date holds.
            if (d.getSubmitDate() == null || d.getSubmitDate().length() == 0) {
                pendingCnt++;
                continue;
            }

            // Submitted but not yet paid. Example: a report with a submit date and an empty paid
            // date counts here, not under paid.
            if ((d.getSubmitDate() != null && d.getSubmitDate().length() > 0) &&
                    (d.getPaidDate() == null || d.getPaidDate().length() == 0)) {
                submittedCnt++;
                continue;
            }

            // Reached only when both dates are present, so these reports count as paid.
            if (d.getPaidDate() != null && d.getPaidDate().length() > 0) {
                paidCnt++;
                continue;
            }
        }

        UIExpenseEntity uiExpenseSummary = new UIExpenseEntity();
        uiExpenseSummary.setPendingCnt(pendingCnt);
        uiExpenseSummary.setSubmittedCnt(submittedCnt);
        uiExpenseSummary.setPaidCnt(paidCnt);

        entityData.put("ExpenseSummary", uiExpenseSummary);

        expenseQueueCnt--;
        if (expenseQueueCnt == 0) {
            UpdateBatchAction("ExpenseSummary", BATCH_ENTITY_STATUS_COMPLETED);
        }

    }

    @Override
    public void LumpSumAccountBalanceResponded(int statusCode) {
        if (statusCode == 400) {
            UpdateBatchAction("LumpSumAcctBal", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("LumpSumAcctBal", BATCH_ENTITY_STATUS_UNKNOWN);
        }

    }

    @Override
    public void LumpSumAccountBalanceReturned(AccountBalance result) {
        entityData.put("LumpSumAcctBal", result);
        UpdateBatchAction("LumpSumAcctBal", BATCH_ENTITY_STATUS_COMPLETED);
    }

    @Override
    public void LumpSumCategoriesResponded(int statusCode) {
        // A failure counts down the shared entry like a return; the last of the two closes it.
        if (statusCode != 200 && --lumpSumMarketplaceCnt > 0) {
            return;
        }
        if (statusCode == 400) {
            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void LumpSumCategoriesReturned(List<LumpSumCategory> categories) {

        entityData.put("LumpSumMarketplace", categories);
        // Example: categories arrive first and take the counter from 2 to 1; suppliers then take
        // it to 0 and close the entry.
        lumpSumMarketplaceCnt--;
        if (lumpSumMarketplaceCnt == 0) {
            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_COMPLETED);
        }
    }

    @Override
    public void LumpSumSuppliersResponded(int statusCode) {
        // A failure counts down the shared entry like a return; the last of the two closes it.
        if (statusCode != 200 && --lumpSumMarketplaceCnt > 0) {
            return;
        }
        if (statusCode == 400) {
            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_ERROR);
        } else if (statusCode != 200 && statusCode != 400) {
            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_UNKNOWN);
        }
    }

    @Override
    public void LumpSumSuppliersReturned(List<LumpSumSupplier> suppliers) {

        lumpSumMarketplaceCnt--;
        if (lumpSumMarketplaceCnt == 0) {
            UpdateBatchAction("LumpSumMarketplace", BATCH_ENTITY_STATUS_COMPLETED);
        }
    }
}
