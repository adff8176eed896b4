/*
 * Acts as the app's client for the remote service. Each public request method stores the caller's
 * listener in a per-request field, then either answers at once from the on-disk cache or hands an
 * action string, parameters or a JSON body to a ServiceApiHandler. The handler reports back
 * through serviceDidRespond, which carries a status code, and serviceDidReturnData, which carries
 * the body; both pick the branch whose action constant matches cxt.getAction() and forward to the
 * stored listener. For cacheable requests, a JSON-looking body is written to CacheManager under
 * the same name the request method reads, so a later call with canUseCache can skip the network.
 * ManageCurrentResponseContext runs on every status report to track whether the service token has
 * expired.
 */
package com.bridalor.mymc.service;

import android.content.Context;
import android.util.Log;

import com.bridalor.data.AccountBalance;
import com.bridalor.data.BankAccount;
import com.bridalor.data.ChangePassword;
import com.bridalor.data.ChangePasswordResponse;
import com.bridalor.data.ConsultantDetail;
import com.bridalor.data.DelegateDetail;
import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.ExpensePDF;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSummary;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.FastFeedbackResponse;
import com.bridalor.data.ForgotPasswordInfoReturn;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.LumpSumExpenseTask;
import com.bridalor.data.LumpSumPersonalTask;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.data.LumpSumSupplierStatistics;
import com.bridalor.data.LumpSumTask;
import com.bridalor.data.MessageCenterDetail;
import com.bridalor.data.ResourceDetail;
import com.bridalor.data.SecretQuestions;
import com.bridalor.data.SurveyResponse;
import com.bridalor.mymc.ExpenseUtils;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.core.CacheManager;
import com.bridalor.mymc.core.FileCacher;
import com.bridalor.mymc.core.Logging;

import java.net.URI;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceApiHandlerListener so the handler built in each constructor, which receives
 * this instance, can report progress, status codes and bodies back through the three overrides at
 * the end of the class.
 */
public class ServiceApi implements ServiceApiHandlerListener
{
    /**
     * Each action constant is handed to the handler to name the request and is later compared with
     * cxt.getAction() in both dispatch methods, so one string both identifies the request and
     * routes its reply. Changing a value changes routing too. The comparison is exact, or
     * case-insensitive in the later branches, so trailing slashes and spelling must match what the
     * handler echoes back in the context.
     */
    public final String ACTION_GET_CONTACTS = "Contacts/";
    public final String ACTION_SET_CUSTOMER_SATISFACTION = "CustomerSatisfaction/";
    public final String ACTION_SET_FASTFEEDBACK = "CustomerSatisfaction/SaveFastFeedback/";
    public final String ACTION_GET_PERSONAL_TASKS = "PersonalTask/";
    public final String ACTION_GET_RELOCATION_TASKS = "RelocationTask/";
    public final String ACTION_GET_SERVICESV2 = "ServicesV2/";
    public final String ACTION_GET_DESTINATION = "Destination/";
    public final String ACTION_GET_MESSAGES = "MessageCenter/GetMessages/";
    public final String ACTION_GET_SURVEY = "Surveys/GetSurvey/";
    public final String ACTION_SET_SUBMIT_SURVEY = "Surveys/SubmitSurvey/";
    public final String ACTION_SET_MESSAGE_STATUS = "MessageCenter/SetMessageStatus/";
    /**
     * This is not an action but a prefix: GetGoogleSearch appends an underscore and the place type
     * to it, which is why both dispatch methods test it with contains rather than equals.
     */
    public final String IDENTIFIER_GET_GOOGLE_PLACE_SEARCH = "GooglePlaceSearch";
    public final String ACTION_GET_POLICY_DOCUMENTS = "Policy/";
    public final String ACTION_GET_RESOURCE_DOCUMENTS = "Resources/";
    public final String ACTION_GET_RESEARCH_DOCUMENTS = "Research/";
    public final String ACTION_POST_ACKNOWLEDGE = "MessageCenter/AcknowledgeMessage/";
    public final String ACTION_POST_RESPOND = "MessageCenter/RespondToMessage/";
    public final String ACTION_POST_NEW_MESSAGE = "MessageCenter/SendNewMessage/";
    public final String ACTION_GET_DELEGATES = "Delegates/";
    public final String ACTION_GET_DELEGATES_RELOCATIONS = "Delegates/Relocations/";
    public final String ACTION_GET_CONSULTANT = "Consultant/";
    public final String ACTION_GET_EXPENSES_SUMMARY = "Expense/";
    public final String ACTION_GET_EXPENSE_ACCESS = "Research/";
    public final String ACTION_GET_EXPENSES = "expensereports/";
    public final String ACTION_SET_EXPENSES = "svexprpts/";
    public final String ACTION_GET_EXPENSE_PDF = "expensereportpdf/";
    public final String ACTION_DELETE_EXPENSE = "exprptdel/";
    public final String ACTION_GET_RECEIPT = "receipt/";
    /**
     * The query-like tail is part of the action text itself and serves as the dispatch key. The
     * GetReceipt overload sends the real expenseType and transfereeType values separately in its
     * parameter list, and both receipt actions route to the same listener.
     */
    public final String ACTION_GET_RECEIPT_BY_EXP_TYPE_EE_TYPE = "receipt/?expenseType&transfereeType";
    public final String ACTION_SET_RECEIPT = "svreceipt/";
    public final String ACTION_DELETE_RECEIPT = "delreceipt/";
    public final String ACTION_GET_SUPPORT = "supportingentities/";
    public final String ACTION_GET_PAYMENT_ACCOUNTS = "paymentaccounts/";
    public final String ACTION_GET_EXPENSE_USER = "user/";
    public final String ACTION_GET_EXPENSE_CURRENCY_CONVERSION = "currencyconversion/";

    /**
     * These actions are mostly matched with equalsIgnoreCase in the dispatch chains. The settings
     * and app-event calls send a JSON body through the three-argument InvokeService instead of
     * InvokeServicePost.
     */
    public final String ACTION_SET_SETTINGS = "UserSetting/SetUserSetting/";
    public final String ACTION_SET_APP_EVENT = "Application/RecordApplicationEvent/";
    public final String ACTION_GET_RESET_PASSWORD_PASSWORD_VALIDATION_RULES = "ResetPassword/PasswordValidationRules/";
    public final String ACTION_GET_RESET_PASSWORD_SECRET_QUESTIONS = "ResetPassword/SecretQuestions/";
    /**
     * Unlike most other actions, these three carry no trailing slash, and the reply text must
     * still equal them, ignoring case, for dispatch to find their branches.
     */
    public final String ACTION_SET_RESET_PASSWORD_CHANGE_PASSWORD = "ResetPassword/ChangePassword";
    public final String ACTION_SET_FORGOT_PASSWORD_INIT = "ForgotPassword/ForgotPasswordInit";
    public final String ACTION_SET_FORGOT_PASSWORD_SEND_ANSWER = "ForgotPassword/ForgotPasswordSendAnswer";
    /**
     * Lump-sum actions are matched with equalsIgnoreCase in serviceDidRespond. The two save-task
     * actions are matched with plain equals in serviceDidReturnData, so case matters there.
     */
    public final String ACTION_GET_LUMPSUM_ACCOUNT_BALANCE = "LumpSum/AccountBalance/";
    public final String ACTION_GET_LUMPSUM_MENU_OPTIONS = "LumpSum/MenuOptions/";
    public final String ACTION_GET_LUMPSUM_CATEGORIES = "LumpSum/Categories/";
    public final String ACTION_GET_LUMPSUM_SUPPLIERS = "LumpSum/Suppliers/";
    public final String ACTION_SET_LUMPSUM_SUPPLIERS_STAT = "LumpSum/LogSupplierStatistics";
    public final String ACTION_GET_LUMPSUM_RELOCATION_TASKS = "LumpSum/LoadRelocationTasks/";
    public final String ACTION_SET_LUMPSUM_SAVE_PERSONAL_TASK = "LumpSum/SavePersonalTask/";
    public final String ACTION_SET_LUMPSUM_SAVE_CPM_TASK = "LumpSum/SaveCPMTask/";

    /**
     * These two acknowledgement actions have branches only in serviceDidRespond. Their listeners
     * learn just the status code, never a body.
     */
    public final String ACTION_SET_USERACCOUNT_SET_USER_HAS_AGREED_TO_CYBER_SECURITY_ACKNOWLEDGEMENT = "UserAccount/SetUserHasAgreedToCyberSecurityAcknowledgement/";
    public final String ACTION_SET_USERS_RESPONSE_TO_PRIVACY_POLICY_ACKNOWLEDGEMENT = "UserAccount/SetUsersResponseToPrivacyPolicyAcknowledgement/";

    /**
     * Created once per instance with this object as its callback target, so every reply for every
     * request kind funnels into the same dispatch methods.
     */
    ServiceApiHandler _svcHandler;
    /**
     * Used for cache access through CacheManager, temporary files through FileCacher, stored
     * preferences, and the cast to Sirva that holds the shared token-expiry flag.
     */
    private Context _appContext;
    /**
     * Each listener field holds the callback from the most recent call of its request method, and
     * dispatch reads the field when the reply arrives. Because there is one field per request
     * kind, a second call made before the first reply lands redirects that earlier reply to the
     * newer listener.
     */
    ServiceApiListeners.Contacts _contactsListener;
    ServiceApiListeners.PersonalTasks _personalTasksListener;
    ServiceApiListeners.RelocationTasks _relocationTasksListener;
    ServiceApiListeners.Services _servicesListener;
    ServiceApiListeners.Destination _destinationsListener;
    ServiceApiListeners.Messages _messagesListener;
    ServiceApiListeners.Surveys _surveysListener;
    ServiceApiListeners.MessageStatusSetter _messageStatusSetterListener;
    ServiceApiListeners.SurveyResponse _surveyResponseListener;
    ServiceApiListeners.GooglePlaceSearch _googlePlaceSearchListener;
    ServiceApiListeners.PolicyDocument _policyDocumentListener;
    ServiceApiListeners.ResearchDocument _researchDocumentListener;
    ServiceApiListeners.ResourceDocument _resourceDocumentListener;
    ServiceApiListeners.Delegates _delegateListener;
    ServiceApiListeners.Consultant _consultantListener;
    ServiceApiListeners.ExpenseSummary _expenseSummaryListener;
    ServiceApiListeners.Expenses _expensesListener;
    ServiceApiListeners.UpdateExpenseReport _updateExpenseReportListener;
    ServiceApiListeners.ExpenseReportPDF _expenseReportPDFListener;
    ServiceApiListeners.DeleteExpense _deleteExpenseReportListener;
    ServiceApiListeners.GetReceipt _expenseReceiptListener;
    ServiceApiListeners.UpdateReceipt _updateExpenseReceiptListener;
    ServiceApiListeners.DeleteReceipt _deleteExpenseReceiptListener;
    ServiceApiListeners.GetSupportingEntities _expenseSupportingEntityListener;
    ServiceApiListeners.PaymentAccounts _paymentAccountsListener;
    ServiceApiListeners.GetExpenseUser _expenseUserListener;
    ServiceApiListeners.ExpenseCurrencyConversion _expenseCurrencyConversionListener;
    ServiceApiListeners.DelegateRelocations _delegateRelocationListener;
    ServiceApiListeners.PasswordResetValidationRules _passwordResetValidationRulesListener;
    ServiceApiListeners.PasswordResetSecretQuestions _passwordResetSecretQuestionsListener;
    ServiceApiListeners.PasswordResetChangePassword _passwordResetChangePasswordListener;
    ServiceApiListeners.ForgotPasswordInit _forgotPasswordInitListener;
    ServiceApiListeners.ForgotPasswordSendAnswer _forgotPasswordSendAnswerListener;
    ServiceApiListeners.LumpSumAccountBalance _lumpSumAccountBalanceListener;
    ServiceApiListeners.LumpSumCategories _lumpSumCategoriesListener;
    ServiceApiListeners.LumpSumSuppliers _lumpSumSuppliers;
    ServiceApiListeners.LumpSumTasks _lumpSumTasks;
    ServiceApiListeners.LumpSumSavePersonalTask _lumpSumSavePersonalTask;
    ServiceApiListeners.LumpSumSaveExpenseTask _lumpSumSaveExpenseTask;
    ServiceApiListeners.SendNewMessageTask _sendNewMessageTask;
    ServiceApiListeners.RespondToMessageTask _respondToMessageTask;
    ServiceApiListeners.AcknowledgeMessageTask _acknowledgeMessageTask;
    ServiceApiListeners.SetUserHasAgreedToCyberSecurityAcknowledgement _setUserHasAgreedToCyberSecurityAcknowledgement;
    ServiceApiListeners.SetUsersResponseToPrivacyPolicyAcknowledgement _setUsersResponseToPrivacyPolicyAcknowledgement;

    /**
     * Builds the handler without a token. The handler receives this object as its listener, so all
     * replies come back through the overrides in this class.
     */
    public ServiceApi(String baseUrl, Context appContext)
    {
        _svcHandler = new ServiceApiHandler(baseUrl,null, this);
        _appContext = appContext;
    }

    /**
     * Same wiring as the two-argument constructor, but the supplied token is passed through to the
     * handler for use on its requests.
     */
    public ServiceApi(String baseUrl,String token, Context appContext)
    {
        _svcHandler = new ServiceApiHandler(baseUrl,token, this);
        _appContext = appContext;
    }

    /**
     * Delivers the contact list either from the "Contacts" cache file, which serviceDidReturnData
     * writes after a JSON reply, or by invoking ACTION_GET_CONTACTS with no parameters. On the
     * cache path the listener is called before this method returns; on the network path it is
     * called from serviceDidReturnData.
     */
    public void GetContacts(ServiceApiListeners.Contacts listener, boolean canUseCache)
    {
        // The listener is stored before branching because the network path reaches it only through
        // this field, once the reply is dispatched.
        _contactsListener = listener;

        // canUseCache is tested first, so false skips the lookup entirely. When the file exists,
        // its contents are used as-is; nothing here checks how old they are.
        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Contacts", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Contacts", "File");

            try
            {
                // The cached text is the raw body of the last JSON reply, so it is parsed as a
                // JSONArray and mapped exactly as a live response would be.
                JSONArray jObj = new JSONArray(data);
                _contactsListener.ContactsReturned(ServiceMapper.MapContacts(jObj));
            }
            catch (JSONException e)
            {
                // A cache file that no longer parses yields an empty list, not null, and no
                // network request follows. The caller sees the same result as for a non-JSON
                // reply.
                Logging.w("GetContacts", "Failed to parse Cached Data");
                _contactsListener.ContactsReturned(new ArrayList<>());
            }
        }
        else
        {
            // The reply arrives in the ACTION_GET_CONTACTS branch of serviceDidReturnData, which
            // also rewrites the cache file for the next cached call.
            _svcHandler.InvokeService(ACTION_GET_CONTACTS, null);
        }
    }

    /**
     * Packs level, contact permission and comment into a FastFeedbackResponse, maps it to JSON and
     * posts the text to ACTION_SET_FASTFEEDBACK. No listener is stored, so the result of the post
     * is not reported to the caller.
     */
    public void SetCustomerSatisfaction(int level, boolean CanContact, String Comment)
    {
        FastFeedbackResponse response = new FastFeedbackResponse();
        response.setLevel(level);
        response.setCanContact(CanContact);
        response.setComment(Comment);
        _svcHandler.InvokeServicePost(ACTION_SET_FASTFEEDBACK, ServiceMapper.MapFastFeedbackResponse(response).toString());
    }
    /**
     * Same cache-or-network shape as GetContacts, using the "PersonalTask" cache file and
     * ACTION_GET_PERSONAL_TASKS. The cache name must match the one serviceDidReturnData writes for
     * this action, or the cache is never hit.
     */
    public void GetPersonalTasks(ServiceApiListeners.PersonalTasks listener, boolean canUseCache)
    {
        _personalTasksListener = listener;

        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("PersonalTask", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("PersonalTask", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                // Cached and live replies both go through ServiceMapper.MapPersonalTasks, so a
                // format change in that mapper affects both paths alike.
                _personalTasksListener.PersonalTasksReturned(ServiceMapper.MapPersonalTasks(jObj));
            }
            catch (JSONException e)
            {
                Logging.w("GetPersonalTasks", "Failed to parse Cached Data");
                // On a parse failure the caller gets an empty list rather than a fresh network
                // fetch. Calling again with canUseCache false forces the request.
                _personalTasksListener.PersonalTasksReturned(new ArrayList<>());
            }
        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_PERSONAL_TASKS, null);
        }
    }

    /**
     * Uses the "RelocationTask" cache file and ACTION_GET_RELOCATION_TASKS. Its reply branch
     * writes that same file before mapping with MapRelocationTasks.
     */
    public void GetRelocationTasks(ServiceApiListeners.RelocationTasks listener, boolean canUseCache)
    {
        _relocationTasksListener = listener;

        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("RelocationTask", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("RelocationTask", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _relocationTasksListener.RelocationTasksReturned(ServiceMapper.MapRelocationTasks(jObj));
            }
            catch (JSONException e)
            {
                Logging.w("GetRelocationTasks", "Failed to parse Cached Data");
                _relocationTasksListener.RelocationTasksReturned(new ArrayList<>());
            }
        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_RELOCATION_TASKS, null);
        }
    }

    /**
     * The cache file is named "Services" while the action is ACTION_GET_SERVICESV2. The two are
     * linked only by the serviceDidReturnData branch that writes "Services" for that action.
     */
    public void GetServices(ServiceApiListeners.Services listener, boolean canUseCache)
    {
        _servicesListener = listener;

        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Services", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Services", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _servicesListener.ServicesReturned(ServiceMapper.MapServices(jObj));
            }
            catch (JSONException e)
            {
                Logging.w("GetServices", "Failed to parse Cached Data");
                _servicesListener.ServicesReturned(new ArrayList<>());
            }
        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_SERVICESV2, null);
        }
    }



    /**
     * Uses the "Destination" cache file. Its reply branch additionally logs when a body is not
     * JSON or fails to parse, before handing an empty list or null to the listener.
     */
    public void GetDestinations(ServiceApiListeners.Destination listener, boolean canUseCache)
    {
        _destinationsListener = listener;

        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Destination", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Destination", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _destinationsListener.DestinationReturned(ServiceMapper.MapDestinations(jObj));
            }
            catch (JSONException e)
            {
                Logging.w("GetDestinations", "Failed to parse Cached Data");
                _destinationsListener.DestinationReturned(new ArrayList<>());
            }
        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_DESTINATION, null);
        }
    }

    /**
     * Uses the "Messages" cache file, which is refreshed both by replies to this method's request
     * and by replies to GetMessagesFromAPI.
     */
    public void GetMessages(ServiceApiListeners.Messages listener, boolean canUseCache)
    {
        _messagesListener = listener;
        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Messages", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Messages", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _messagesListener.MessagesReturned(ServiceMapper.MapMessages(jObj));
            }
            catch (JSONException e)
            {
                Logging.w("GetMessages", "Failed to parse Cached Data");
                _messagesListener.MessagesReturned(new ArrayList<>());
            }
        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_MESSAGES, null);
        }
    }

    /**
     * Forces a network fetch without replacing _messagesListener, so the reply goes to whichever
     * listener the last GetMessages call stored. If none was stored, the message branches skip
     * delivery because they check for null, but the cache file is still rewritten first.
     */
    public void GetMessagesFromAPI()
    {
        _svcHandler.InvokeService(ACTION_GET_MESSAGES, null);
    }

    /**
     * The cache name here is lowercase "surveys", unlike most other cache names, and the reply
     * branch for ACTION_GET_SURVEY writes the same lowercase name.
     */
    public void GetSurveys(ServiceApiListeners.Surveys listener, boolean canUseCache)
    {
        _surveysListener = listener;

        if (canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("surveys", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("surveys", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _surveysListener.SurveysReturned(ServiceMapper.MapSurveys(jObj));
            }
            catch (JSONException e)
            {
                Logging.w("GetSurveys", "Failed to parse Cached Data");
                _surveysListener.SurveysReturned(new ArrayList<>());
            }
        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_SURVEY, null);
        }
    }

    /**
     * Sends the message id, type and action code as named parameters. Only serviceDidRespond has a
     * branch for this action, so the listener receives just the status code.
     */
    public void SetMessageStatus(ServiceApiListeners.MessageStatusSetter listener, String id, String msgType, String actionCode)
    {
        _messageStatusSetterListener = listener;
        List<NameValuePair> parmsList = new ArrayList<NameValuePair>();
        parmsList.add(new BasicNameValuePair("id", id));
        parmsList.add(new BasicNameValuePair("type", msgType));
        parmsList.add(new BasicNameValuePair("actionCode", actionCode));

        _svcHandler.InvokeService(ACTION_SET_MESSAGE_STATUS, parmsList);
    }

    /**
     * Posts the mapped survey answers to ACTION_SET_SUBMIT_SURVEY. On reply, serviceDidRespond
     * rebuilds a SurveyResponse from the request data kept in the context and hands it to the
     * listener together with the status.
     */
    public void SubmitSurvey(ServiceApiListeners.SurveyResponse listener, SurveyResponse response)
    {
        _surveyResponseListener = listener;
        _svcHandler.InvokeServicePost(ACTION_SET_SUBMIT_SURVEY, ServiceMapper.MapSurveyResponse(response).toString());
    }

    /**
     * Requests places of one type within radius of lat,lng through InvokeServiceWithOutAction,
     * which takes an identifier instead of an action constant. Replies are neither cached nor
     * parsed as arrays: the body is read as a single JSON object.
     */
    public void GetGoogleSearch(ServiceApiListeners.GooglePlaceSearch listener, String lat, String lng, String type, String radius)
    {
        _googlePlaceSearchListener = listener;
        List<NameValuePair> parmsList = new ArrayList<NameValuePair>();
        parmsList.add(new BasicNameValuePair("key", "YOUR_GOOGLE_API_KEY"));
        // The coordinates are joined as given with a comma; lat "51.5" and lng "-0.1" give
        // "51.5,-0.1". No numeric check is made, so malformed text is sent unchanged.
        parmsList.add(new BasicNameValuePair("location", String.format("%s,%s", lat, lng)));
        parmsList.add(new BasicNameValuePair("radius", radius));
        parmsList.add(new BasicNameValuePair("sensor", "false"));
        parmsList.add(new BasicNameValuePair("types", type));

        // The identifier is the prefix plus the type; type "cafe" gives "GooglePlaceSearch_cafe".
        // Dispatch matches it with contains, and the full identifier is passed to
        // ServiceMapper.MapGooglePlaces along with the body. Searches for different types still
        // share one listener field.
        String identifierString = String.format("%s_%s", IDENTIFIER_GET_GOOGLE_PLACE_SEARCH, type);

        _svcHandler.InvokeServiceWithOutAction(identifierString, parmsList);
    }

    /**
     * Uses the lowercase "policy" cache file. A cached body that fails to parse yields an empty
     * list without a log entry, unlike the contacts and task getters.
     */
    public void GetPolicyDocuments(ServiceApiListeners.PolicyDocument listener, boolean canUseCache)
    {
        _policyDocumentListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("policy", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("policy", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _policyDocumentListener.PolicyDocumentReturned(ServiceMapper.MapPolicyDocuments(jObj));
            }
            catch (JSONException e)
            {
                _policyDocumentListener.PolicyDocumentReturned(new ArrayList<>());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_POLICY_DOCUMENTS, null);
        }

    }

    /**
     * Uses the lowercase "research" cache file and ACTION_GET_RESEARCH_DOCUMENTS. The mapped
     * ResearchDocument list reaches the listener by the same two paths as the other cached
     * getters.
     */
    public void GetResearchDocuments(ServiceApiListeners.ResearchDocument listener, boolean canUseCache)
    {
        _researchDocumentListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("research", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("research", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                _researchDocumentListener.ResearchDocumentReturned(ServiceMapper.MapResearchDocuments(jObj));
            }
            catch (JSONException e)
            {
                _researchDocumentListener.ResearchDocumentReturned(new ArrayList<>());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_RESEARCH_DOCUMENTS, null);
        }

    }

    /**
     * Uses the "resources" cache file. Both paths map with ServiceMapper.MapResourceDocuments into
     * ResourceDetail items.
     */
    public void GetResourceDocuments(ServiceApiListeners.ResourceDocument listener, boolean canUseCache)
    {
        _resourceDocumentListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("resources", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("resources", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<ResourceDetail> itemsDetails = ServiceMapper.MapResourceDocuments(jObj);
                _resourceDocumentListener.ResourceDocumentReturned(itemsDetails);
            }
            catch (JSONException e)
            {
                _resourceDocumentListener.ResourceDocumentReturned(new ArrayList<ResourceDetail>());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_RESOURCE_DOCUMENTS, null);
        }

    }

    /**
     * Uses the "Delegates" cache file. A parse failure of the cached text gives an empty
     * DelegateDetail list, and the network reply is mapped the same way in serviceDidReturnData.
     */
    public void GetDelegateDetail(ServiceApiListeners.Delegates listener, boolean canUseCache)
    {
        _delegateListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Delegates", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Delegates", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<DelegateDetail> itemsDetails = ServiceMapper.MapDelegateDetail(jObj);
                _delegateListener.DelegatesReturned(itemsDetails);
            }
            catch (JSONException e)
            {
                _delegateListener.DelegatesReturned(new ArrayList<DelegateDetail>());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_DELEGATES, null);
        }

    }

    /**
     * The consultant body is a single JSON object, not an array, so it is parsed with JSONObject.
     * A parse failure yields an empty ConsultantDetail rather than an empty list.
     */
    public void GetConsultantDetail(ServiceApiListeners.Consultant listener, boolean canUseCache)
    {

        _consultantListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Consultant", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Consultant", "File");

            try
            {
                JSONObject jObj = new JSONObject(data);
                ConsultantDetail itemsDetails = ServiceMapper.MapConsultant(jObj);
                _consultantListener.ConsultantReturned(itemsDetails);
            }
            catch (JSONException e)
            {
                _consultantListener.ConsultantReturned(new ConsultantDetail());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_CONSULTANT, null);
        }


    }

    /**
     * Uses the "ExpenseSummary" cache file and maps the array with MapExpenseSummary into
     * ExpenseSummary items.
     */
    public void GetExpenseSummary(ServiceApiListeners.ExpenseSummary listener, boolean canUseCache)
    {
        _expenseSummaryListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("ExpenseSummary", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("ExpenseSummary", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<ExpenseSummary> summary = ServiceMapper.MapExpenseSummary(jObj);
                _expenseSummaryListener.ExpenseSummaryReturned(summary);
            }
            catch (JSONException e)
            {
                _expenseSummaryListener.ExpenseSummaryReturned(new ArrayList<ExpenseSummary>());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_EXPENSES_SUMMARY, null);
        }

    }

    /**
     * Uses the "Expenses" cache file, mapped into ExpenseReportGroup items. Saving, deleting or
     * generating a PDF does not touch this file, so it keeps its old contents until the next
     * network fetch through this method.
     */
    public void GetExpenses(ServiceApiListeners.Expenses listener, boolean canUseCache)
    {
        _expensesListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("Expenses", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("Expenses", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<ExpenseReportGroup> itemsDetails = ServiceMapper.MapExpenses(jObj);
                _expensesListener.ExpensesReturned(itemsDetails);
            }
            catch (JSONException e)
            {
                _expensesListener.ExpensesReturned(new ArrayList<ExpenseReportGroup>());
            }

        }
        else
        {
            _svcHandler.InvokeService(ACTION_GET_EXPENSES, null);

        }

    }

    /**
     * Logs the report id, then posts the report as JSON built by ExpenseUtils. The reply is parsed
     * as one object into the updated report and is not cached. The report must be non-null,
     * because its id is read before anything else.
     */
    public void UpdateExpenseReport(ServiceApiListeners.UpdateExpenseReport listener, ExpenseReportDetail report)
    {
        Log.d("Updating Expense Report", String.format("%d", report.getExpenseReportId()));
        _updateExpenseReportListener = listener;
        _svcHandler.InvokeServicePost(ACTION_SET_EXPENSES, ExpenseUtils.convertExpenseReportToJSON(report).toString());

    }

    /**
     * Sends the same report JSON as UpdateExpenseReport, but to ACTION_GET_EXPENSE_PDF. The reply
     * object is mapped to an ExpensePDF; a non-JSON reply yields an empty ExpensePDF, while a
     * parse or mapping failure yields null.
     */
    public void ExpenseReportPDF(ServiceApiListeners.ExpenseReportPDF listener, ExpenseReportDetail report)
    {
        Log.d("Expense Report PDF", String.format("%d", report.getExpenseReportId()));
        _expenseReportPDFListener = listener;
        _svcHandler.InvokeServicePost(ACTION_GET_EXPENSE_PDF, ExpenseUtils.convertExpenseReportToJSON(report).toString());

    }

    /**
     * Formatting with Locale.US keeps the digits ASCII whatever the device locale, so 42 always
     * becomes "42". The id goes to the handler as its own argument next to the action, and only a
     * status code comes back, through serviceDidRespond.
     */
    public void DeleteExpenseReport(ServiceApiListeners.DeleteExpense listener, int reportId)
    {
        _deleteExpenseReportListener = listener;
        _svcHandler.InvokeDeleteWebApiService(ACTION_DELETE_EXPENSE, String.format(Locale.US, "%d", reportId) );
    }

    /**
     * Fetches one receipt by id, which is formatted as ASCII digits. The reply object is mapped
     * with MapReceipt and is never cached.
     */
    public void GetReceipt(ServiceApiListeners.GetReceipt listener, int receiptId)
    {
        _expenseReceiptListener = listener;
        _svcHandler.InvokeGetWebApiService(ACTION_GET_RECEIPT, String.format(Locale.US, "%d", receiptId));

    }

    /**
     * Variant that also sends expenseType and transfereeType as named parameters. It shares
     * _expenseReceiptListener with the one-argument form, so the two cannot be in flight with
     * different listeners.
     */
    public void GetReceipt(ServiceApiListeners.GetReceipt listener, int receiptId, String expenseType, String transfereeType)
    {
        _expenseReceiptListener = listener;
        List<NameValuePair> parmsList = new ArrayList<NameValuePair>();
        parmsList.add(new BasicNameValuePair("expenseType", expenseType));
        parmsList.add(new BasicNameValuePair("transfereeType", transfereeType));

        // The handler receives the action text, the formatted id and the parameter list. The reply
        // is dispatched by the combined receipt condition in both dispatch methods.
        _svcHandler.InvokeGetWebApiService(ACTION_GET_RECEIPT_BY_EXP_TYPE_EE_TYPE, String.format(Locale.US, "%d", receiptId),parmsList);

    }

    /**
     * Persists the receipt JSON to a uniquely named file through FileCacher and hands that file's
     * path, rather than the JSON text, to InvokeServicePutWithDataFileUri. The reply is mapped
     * with MapReceipt, like a fetched receipt.
     */
    public void UpdateReceipt(ServiceApiListeners.UpdateReceipt listener, ExpenseReceiptDetail receipt)
    {
        _updateExpenseReceiptListener = listener;

        // dataFile.getPath() takes only the path component of the URI, so the handler receives a
        // plain file-system path with no scheme.
        URI dataFile = new FileCacher(_appContext).UniquelyPersistDataToStorage(ExpenseUtils.convertReceiptToJSON(receipt).toString());

        _svcHandler.InvokeServicePutWithDataFileUri(ACTION_SET_RECEIPT, null, dataFile.getPath());
    }

    /**
     * Deletes by id using the same Locale.US formatting as DeleteExpenseReport. The listener
     * receives only the status code from serviceDidRespond.
     */
    public void DeleteReceipt(ServiceApiListeners.DeleteReceipt listener, int receiptId)
    {
        _deleteExpenseReceiptListener = listener;
        _svcHandler.InvokeDeleteWebApiService(ACTION_DELETE_RECEIPT, String.format(Locale.US, "%d", receiptId) );
    }

    /**
     * The supporting-entities body is one JSON object cached as "ExpenseSupportingEntities". A
     * cached copy that fails to parse gives an empty ExpenseSupportingEntities.
     */
    public void GetSupportingEntities(ServiceApiListeners.GetSupportingEntities listener, boolean canUseCache)
    {
        _expenseSupportingEntityListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("ExpenseSupportingEntities", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("ExpenseSupportingEntities", "File");

            try
            {
                JSONObject jObj = new JSONObject(data);
                ExpenseSupportingEntities supportingEntities = ServiceMapper.MapSupportingEntities(jObj);
                _expenseSupportingEntityListener.SupportingEntitiesReturned(supportingEntities);

            }
            catch (JSONException e)
            {
                _expenseSupportingEntityListener.SupportingEntitiesReturned(new ExpenseSupportingEntities());
            }

        }

        else
        {
            _svcHandler.InvokeService(ACTION_GET_SUPPORT, null);
        }

    }

    /**
     * Cached under "ExpensePaymentAccounts", an array mapped into BankAccount items. A parse
     * failure of the cached text gives an empty list.
     */
    public void GetPaymentAccounts(ServiceApiListeners.PaymentAccounts listener, boolean canUseCache)
    {
        _paymentAccountsListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("ExpensePaymentAccounts", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("ExpensePaymentAccounts", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<BankAccount> paymentAccounts = ServiceMapper.MapPaymentAccounts(jObj);
                _paymentAccountsListener.PaymentAccountsReturned(paymentAccounts);

            }
            catch (JSONException e)
            {
                _paymentAccountsListener.PaymentAccountsReturned(new ArrayList<BankAccount>());
            }

        }

        else
        {
            _svcHandler.InvokeService(ACTION_GET_PAYMENT_ACCOUNTS, null);
        }

    }

    /**
     * Cached under "ExpenseUser" as one object. A parse failure of the cached text gives an empty
     * ExpenseUser rather than null.
     */
    public void GetExpenseUser(ServiceApiListeners.GetExpenseUser listener, boolean canUseCache)
    {
        _expenseUserListener = listener;
        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("ExpenseUser", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("ExpenseUser", "File");

            try
            {
                JSONObject jObj = new JSONObject(data);
                ExpenseUser expenseUser = ServiceMapper.MapExpenseUser(jObj);
                _expenseUserListener.GetExpenseUserReturned(expenseUser);

            }
            catch (JSONException e)
            {
                _expenseUserListener.GetExpenseUserReturned(new ExpenseUser());
            }

        }

        else
        {
            _svcHandler.InvokeService(ACTION_GET_EXPENSE_USER, null);
        }

    }

    /**
     * Posts the two currency codes and the date as JSON built by ExpenseUtils. Nothing is cached,
     * so every call goes to the network, and a non-JSON reply yields null rather than an empty
     * result.
     */
    public void GetCurrencyConversion(ServiceApiListeners.ExpenseCurrencyConversion listener, String fromCurrency, String toCurrency, Date exchangeDate)
    {
        _expenseCurrencyConversionListener = listener;
        _svcHandler.InvokeServicePost(ACTION_GET_EXPENSE_CURRENCY_CONVERSION, ExpenseUtils.convertCurrencyConversionCriteriaToJSON(fromCurrency, toCurrency, exchangeDate).toString());

    }

    /**
     * Sends SettingCode and Value as a JSON body through the three-argument InvokeService. No
     * listener is stored and no dispatch branch matches ACTION_SET_SETTINGS, so the outcome is not
     * reported back.
     */
    public void SetUserSetting(Context cxt, String settingCode, String value)
    {

        JSONObject body = new JSONObject();

        try
        {
            body.put("SettingCode", settingCode);
            body.put("Value", value);
        }
        catch (Exception e){}

        _svcHandler.InvokeService(ACTION_SET_SETTINGS,null,body.toString());

    }

    /**
     * Passes the relocation id as the RelocationID parameter. The reply is one JSON object mapped
     * by MapDelegateRelocation and is not cached.
     */
    public void GetDelegateRelocation(ServiceApiListeners.DelegateRelocations listener, String relocationId)
    {

        _delegateRelocationListener = listener;
        List<NameValuePair> parmsList = new ArrayList<NameValuePair>();
        parmsList.add(new BasicNameValuePair("RelocationID", relocationId));
        _svcHandler.InvokeService(ACTION_GET_DELEGATES_RELOCATIONS, parmsList);
    }

    /**
     * Stamps an application event with the current time in GMT and the fixed platform tag
     * "ANDROID", maps code, time and metadata into one JSON body, and sends it. The only reply
     * handling is a log line of the status code in serviceDidRespond.
     */
    public void RecordApplicationEvent(String AppFeatureCode, List<NameValuePair> metaData)
    {
        // Formats the timezone offset as +HH:MM instead of +HHMM
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
            // Needed because SimpleDateFormat is Serializable and this anonymous subclass would
            // otherwise get a computed serial version.
            private static final long serialVersionUID = 7735482056008649666L;

            // The pattern letter Z renders the offset as a sign and four digits, and it ends the
            // pattern, so inserting ':' two characters from the end splits hours from minutes;
            // "+0000" becomes "+00:00". df.format(Date) routes through this three-argument
            // overload, so the change applies to the call that builds currentDtm.
            @Override
            public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
            {
                StringBuffer toFix = super.format(date, toAppendTo, pos);
                return toFix.insert(toFix.length() - 2, ':');
            }
        };
        // With GMT the offset is always +0000, so every stamp built here ends in "+00:00"
        // regardless of the device's zone.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        String currentDtm = df.format(new Date());

        // The mapper receives the feature code, the formatted time, the platform tag and the
        // caller's metadata pairs, and its JSON object becomes the request body.
        JSONObject body = ServiceMapper.MapApplicationEvent(AppFeatureCode, currentDtm, "ANDROID", metaData);

        Logging.i("APP_EVENT", String.format("Body JSON for ACTION_SET_APP_EVENT: %s", body.toString()));

        _svcHandler.InvokeService(ACTION_SET_APP_EVENT, null, body.toString());

    }

    /**
     * There is no cache path. The reply is read in serviceDidReturnData as a JSON array of
     * strings, one rule per element, kept in order.
     */
    public void GetPasswordResetValidationRules(ServiceApiListeners.PasswordResetValidationRules listener)
    {
        _passwordResetValidationRulesListener = listener;
        _svcHandler.InvokeService(ACTION_GET_RESET_PASSWORD_PASSWORD_VALIDATION_RULES, null);
    }

    /**
     * Fetches the secret questions from the network each time. The reply object is mapped by
     * MapSecretQuestions, and a non-JSON reply gives an empty SecretQuestions.
     */
    public void GetPasswordResetSecretQuestions(ServiceApiListeners.PasswordResetSecretQuestions listener)
    {
        _passwordResetSecretQuestionsListener = listener;
        _svcHandler.InvokeService(ACTION_GET_RESET_PASSWORD_SECRET_QUESTIONS, null);
    }

    /**
     * Posts the mapped ChangePassword data. The reply is mapped to a ChangePasswordResponse, or an
     * empty one when the body is not JSON.
     */
    public void SetPasswordResetChangePassword(ServiceApiListeners.PasswordResetChangePassword listener, ChangePassword passwordInfo)
    {
        _passwordResetChangePasswordListener = listener;
        _svcHandler.InvokeServicePost(ACTION_SET_RESET_PASSWORD_CHANGE_PASSWORD, ServiceMapper.MapChangePassword(passwordInfo).toString());
    }

    /**
     * Wraps the address as {"Email": ...} and posts it. The reply object is mapped to a
     * ForgotPasswordInfoReturn for the listener.
     */
    public void SetForgotPasswordInit(ServiceApiListeners.ForgotPasswordInit listener, String emailAddress)
    {
        _forgotPasswordInitListener = listener;

        JSONObject request = new JSONObject();
        try
        {
            request.put("Email", emailAddress);
        }
        catch (JSONException e){}


        _svcHandler.InvokeServicePost(ACTION_SET_FORGOT_PASSWORD_INIT, request.toString());
    }

    /**
     * Posts the address and the secret answer together. The listener receives the reply's
     * ReturnMessage text, an empty string when that field is absent or the body is not JSON, and
     * null if parsing throws.
     */
    public void SetForgotPasswordSendAnswer(ServiceApiListeners.ForgotPasswordSendAnswer listener, String emailAddress, String secretAnswer)
    {
        _forgotPasswordSendAnswerListener = listener;

        JSONObject request = new JSONObject();
        try
        {
            request.put("Email", emailAddress);
            request.put("SecretAnswer", secretAnswer);
        }
        catch (JSONException e){}


        _svcHandler.InvokeServicePost(ACTION_SET_FORGOT_PASSWORD_SEND_ANSWER, request.toString());
    }

    /**
     * Always goes to the network; the balance is never cached. The reply object is mapped by
     * MapLumpSumAccountBalance.
     */
    public void GetLumpSumAccountBalance(ServiceApiListeners.LumpSumAccountBalance listener)
    {
        _lumpSumAccountBalanceListener = listener;
        _svcHandler.InvokeService(ACTION_GET_LUMPSUM_ACCOUNT_BALANCE, null);
    }

    /**
     * Cached under "LumpSumCategories" as an array of LumpSumCategory items, following the same
     * cache-or-network path as the other cached getters.
     */
    public void GetLumpSumCategories(ServiceApiListeners.LumpSumCategories listener, boolean canUseCache)
    {
        _lumpSumCategoriesListener = listener;

        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("LumpSumCategories", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("LumpSumCategories", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<LumpSumCategory> categories = ServiceMapper.MapLumpSumCategory(jObj);
                _lumpSumCategoriesListener.LumpSumCategoriesReturned(categories);

            }
            catch (JSONException e)
            {
                _lumpSumCategoriesListener.LumpSumCategoriesReturned(new ArrayList<LumpSumCategory>());
            }

        }

        else
        {
            _svcHandler.InvokeService(ACTION_GET_LUMPSUM_CATEGORIES, null);
        }
    }

    /**
     * Cached under "LumpSumSuppliers". The listener field lacks the Listener suffix used by most
     * other fields, but it plays the same role.
     */
    public void GetLumpSumSuppliers(ServiceApiListeners.LumpSumSuppliers listener, boolean canUseCache)
    {
        _lumpSumSuppliers = listener;

        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("LumpSumSuppliers", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("LumpSumSuppliers", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<LumpSumSupplier> suppliers = ServiceMapper.MapLumpSumSuppliers(jObj);
                _lumpSumSuppliers.LumpSumSuppliersReturned(suppliers);

            }
            catch (JSONException e)
            {
                _lumpSumSuppliers.LumpSumSuppliersReturned(new ArrayList<LumpSumSupplier>());
            }

        }

        else
        {
            _svcHandler.InvokeService(ACTION_GET_LUMPSUM_SUPPLIERS, null);
        }
    }

    /**
     * Logs and sends the mapped statistic as a body through InvokeService. No listener is stored;
     * the reply is only logged with its status code.
     */
    public void SetLumpSupplierStatistic(LumpSumSupplierStatistics stat)
    {
        JSONObject body = ServiceMapper.MapLumpSumStatistics(stat);

        Logging.i("LumpSumStat", String.format("Body JSON for LumpSumStat: %s", body.toString()));

        _svcHandler.InvokeService(ACTION_SET_LUMPSUM_SUPPLIERS_STAT, null, body.toString());

    }

    /**
     * The "LumpSumTasks" cache pairs with ACTION_GET_LUMPSUM_RELOCATION_TASKS, and both the cached
     * and the live path map through MapLumpSumPersonalTask into LumpSumTask items.
     */
    public void GetLumpSumTasks(ServiceApiListeners.LumpSumTasks listener, boolean canUseCache)
    {
        _lumpSumTasks = listener;

        if(canUseCache && CacheManager.GetInstance(_appContext).DoesCacheExists("LumpSumTasks", "File"))
        {
            String data = CacheManager.GetInstance(_appContext).GetCacheData("LumpSumTasks", "File");

            try
            {
                JSONArray jObj = new JSONArray(data);
                List<LumpSumTask> tasks = ServiceMapper.MapLumpSumPersonalTask(jObj);
                _lumpSumTasks.LumpSumTasksReturned(tasks);

            }
            catch (JSONException e)
            {
                _lumpSumTasks.LumpSumTasksReturned(new ArrayList<LumpSumTask>());
            }

        }

        else
        {
            _svcHandler.InvokeService(ACTION_GET_LUMPSUM_RELOCATION_TASKS, null);
        }
    }

    /**
     * Sends the mapped personal task as a body. The reply is read as a plain boolean, not as JSON,
     * so no cache or JSON check applies.
     */
    public void SetLumpSumSavePersonalTask(ServiceApiListeners.LumpSumSavePersonalTask listener, LumpSumPersonalTask task)
    {
        _lumpSumSavePersonalTask = listener;

        JSONObject body = ServiceMapper.MapLumpSumPersonalTask(task);
        Logging.i("LumpSumSvTsk", String.format("Body JSON for LumpSumSaveTask: %s", body.toString()));
        _svcHandler.InvokeService(ACTION_SET_LUMPSUM_SAVE_PERSONAL_TASK, null, body.toString());

    }

    /**
     * Same shape as SetLumpSumSavePersonalTask but for an expense task sent to
     * ACTION_SET_LUMPSUM_SAVE_CPM_TASK, with its own listener field.
     */
    public void SetLumpSumSaveCPMlTask(ServiceApiListeners.LumpSumSaveExpenseTask listener, LumpSumExpenseTask task)
    {
        _lumpSumSaveExpenseTask = listener;

        JSONObject body = ServiceMapper.MapLumpSumExpenseTask(task);
        Logging.i("LumpSumSvTsk", String.format("Body JSON for LumpSumSaveTask: %s", body.toString()));
        _svcHandler.InvokeService(ACTION_SET_LUMPSUM_SAVE_CPM_TASK, null, body.toString());

    }

    /**
     * Builds a new-message body with empty MessageCenterID and ID, SentBy fixed to "Transferee",
     * and the detail's message and title, then posts it. The listener receives only the status
     * code.
     */
    public void SendNewMessage(ServiceApiListeners.SendNewMessageTask listener, MessageCenterDetail detail) {

        _sendNewMessageTask = listener;

        JSONObject retval = new JSONObject();

        try
        {
            retval.put("MessageCenterID", "");
            retval.put("ID", "");
            retval.put("SentBy", "Transferee");
            retval.put("Message", detail.getMessage());
            retval.put("Title", detail.getTitle());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        _svcHandler.InvokeServicePost(ACTION_POST_NEW_MESSAGE, retval.toString());
    }

    /**
     * Same body as SendNewMessage, but MessageCenterID and ID are taken from the detail instead of
     * being left empty.
     */
    public void RespondToMessage(ServiceApiListeners.RespondToMessageTask listener, MessageCenterDetail detail) {

        _respondToMessageTask = listener;

        JSONObject retval = new JSONObject();

        try
        {
            retval.put("MessageCenterID", detail.getMessageCenterID());
            retval.put("ID", detail.getId());
            retval.put("SentBy", "Transferee");
            retval.put("Message", detail.getMessage());
            retval.put("Title", detail.getTitle());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        _svcHandler.InvokeServicePost(ACTION_POST_RESPOND, retval.toString());
    }

    /**
     * Posts only the MessageCenterID, as a JSON number rather than a string. This method takes no
     * listener.
     */
    public void AcknowledgeMessage(int messageCenterID) {

        JSONObject retval = new JSONObject();

        try
        {
            retval.put("MessageCenterID", messageCenterID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        _svcHandler.InvokeServicePost(ACTION_POST_ACKNOWLEDGE, retval.toString());
    }

    /**
     * Posts with a null body; the outcome reaches the listener only as a status code through
     * serviceDidRespond.
     */
    public void SetUserHasAgreedToCyberSecurityAcknowledgement(ServiceApiListeners.SetUserHasAgreedToCyberSecurityAcknowledgement listener) {

        _setUserHasAgreedToCyberSecurityAcknowledgement = listener;

        Logging.i("SetCyberAck", "Done!");

        _svcHandler.InvokeServicePost(ACTION_SET_USERACCOUNT_SET_USER_HAS_AGREED_TO_CYBER_SECURITY_ACKNOWLEDGEMENT, null);
    }

    /**
     * The boolean is sent as the text "true" or "false" in the didAcceptPrivacyPolicy parameter,
     * with a null body argument.
     */
    public void SetUsersResponseToPrivacyPolicyAcknowledgement(ServiceApiListeners.SetUsersResponseToPrivacyPolicyAcknowledgement listener, boolean didAcceptPrivacyPolicy) {

        _setUsersResponseToPrivacyPolicyAcknowledgement = listener;

        List<NameValuePair> parmsList = new ArrayList<NameValuePair>();
        // String.valueOf gives lowercase text, so the service always sees exactly "true" or
        // "false".
        parmsList.add(new BasicNameValuePair("didAcceptPrivacyPolicy", String.valueOf(didAcceptPrivacyPolicy)));

        Logging.i("SetPrivacyAck", "Done!");

        _svcHandler.InvokeService(ACTION_SET_USERS_RESPONSE_TO_PRIVACY_POLICY_ACKNOWLEDGEMENT, parmsList, null);
    }


    // Overrides

    @Override
    public void serviceStarted(ServiceApiMessageContext cxt)
    {

    }

    /**
     * Receives the status code of each finished request. It first updates the token-expiry state,
     * then walks the action chain and hands the code to the matching listener's Responded method.
     * The first matching branch wins, and actions with no branch are only logged.
     */
    @Override
    public void serviceDidRespond(ServiceApiMessageContext cxt)
    {
        Logging.v("serviceDidRespond", String.format("Action:%s responded with a %s code", cxt.getAction(),cxt.getStatusCode()));

        // Token bookkeeping runs before any listener sees the code, so a listener reacting to a
        // 403 already finds the expired flag set on the application object.
        ManageCurrentResponseContext(cxt);
        if(cxt.getAction().equals(ACTION_GET_CONTACTS))
        {
            _contactsListener.ContactsResponded(cxt.getStatusCode());
        }
        else if(cxt.getAction().equals(ACTION_SET_CUSTOMER_SATISFACTION ))
        {

        }
        else if(cxt.getAction().equals(ACTION_GET_PERSONAL_TASKS))
        {
            // The listener field may still be null when a reply arrives for a request kind whose
            // request method was not called with a listener on this instance, so each call is
            // guarded.
            if (_personalTasksListener != null) {_personalTasksListener.PersonalTasksResponded(cxt.getStatusCode());}

        }
        else if(cxt.getAction().equals(ACTION_GET_RELOCATION_TASKS))
        {
            if (_relocationTasksListener != null) {  _relocationTasksListener.RelocationTasksResponded(cxt.getStatusCode());}

        }
        else if(cxt.getAction().equals(ACTION_GET_SERVICESV2))
        {
            if (_servicesListener != null){_servicesListener.ServicesResponded(cxt.getStatusCode());}
        }

        else if(cxt.getAction().equals(ACTION_GET_DESTINATION))
        {
            if (_destinationsListener != null)
            {
                _destinationsListener.DestinationResponded(cxt.getStatusCode());
            }

        }
        else if (cxt.getAction().contains(IDENTIFIER_GET_GOOGLE_PLACE_SEARCH))
        {
            // contains matches every identifier built by GetGoogleSearch, whatever place type was
            // appended, and all of them report to the single search listener.
            if (_googlePlaceSearchListener != null)
            {
                _googlePlaceSearchListener.GooglePlaceSearchResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_MESSAGES))
        {
            // GetMessagesFromAPI sends this action without storing a listener, so this check
            // covers replies where no GetMessages call came first.
            if (_messagesListener != null)
            {
                _messagesListener.MessagesResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_SURVEY))
        {
            if (_surveysListener != null)
            {
                _surveysListener.SurveysResponded(cxt.getStatusCode());
            }

        }
        else if (cxt.getAction().equals(ACTION_SET_MESSAGE_STATUS))
        {
            if (_messageStatusSetterListener != null)
            {
                _messageStatusSetterListener.MessageStatusSetterResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_SET_SUBMIT_SURVEY))
        {
            // Besides the status, this branch rebuilds a SurveyResponse from the request data held
            // by the context, not from the response body. If that text fails to parse, the stack
            // trace is printed and the listener is not called.
            if (_surveyResponseListener != null)
            {
                Logging.v("serviceDidRespond", String.format("Action:%s data: ", cxt.getAction(),cxt.getRequestObjData().toString()));

                try
                {
                    JSONObject respJObj = new JSONObject(cxt.getRequestObjData().toString());
                    _surveyResponseListener.SurveyResponseResponded(cxt.getStatusCode(),ServiceMapper.MapSurveyResponse(respJObj));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_POLICY_DOCUMENTS))
        {
            if (_policyDocumentListener != null)
            {
                _policyDocumentListener.PolicyDocumentResponded(cxt.getStatusCode());
            }
        }
        else if(cxt.getAction().equals(ACTION_GET_RESEARCH_DOCUMENTS))
        {
            if (_researchDocumentListener != null)
            {
                _researchDocumentListener.ResearchDocumentResponded(cxt.getStatusCode());
            }
        }
        else if(cxt.getAction().equals(ACTION_GET_RESOURCE_DOCUMENTS))
        {
            if (_resourceDocumentListener != null)
            {
                _resourceDocumentListener.ResourceDocumentResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_DELEGATES))
        {
            if (_delegateListener != null)
            {
                _delegateListener.DelegatesResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_CONSULTANT))
        {
            if (_consultantListener != null)
            {
                _consultantListener.ConsultantResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_EXPENSES_SUMMARY))
        {
            if (_expenseSummaryListener != null)
            {
                _expenseSummaryListener.ExpenseSummaryResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_EXPENSES))
        {
            if (_expensesListener != null)
            {
                _expensesListener.ExpensesResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_SET_EXPENSES))
        {
            if (_updateExpenseReportListener != null)
            {
                _updateExpenseReportListener.UpdateExpenseReportResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_EXPENSE_PDF))
        {
            if (_expenseReportPDFListener != null)
            {
                _expenseReportPDFListener.ExpenseReportPDFResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_DELETE_EXPENSE))
        {
            if (_deleteExpenseReportListener != null)
            {
                _deleteExpenseReportListener.DeleteExpenseResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_RECEIPT)  || cxt.getAction().equals(ACTION_GET_RECEIPT_BY_EXP_TYPE_EE_TYPE) )
        {
            // Both receipt actions share this listener, so it cannot tell which GetReceipt
            // overload produced the code.
            if (_expenseReceiptListener != null)
            {
                _expenseReceiptListener.ReceiptResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_SET_RECEIPT))
        {
            if (_updateExpenseReceiptListener != null)
            {
                _updateExpenseReceiptListener.UpdateReceiptResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_DELETE_RECEIPT))
        {
            if (_deleteExpenseReceiptListener != null)
            {
                _deleteExpenseReceiptListener.DeleteReceiptResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_SUPPORT))
        {
            if (_expenseSupportingEntityListener != null)
            {
                _expenseSupportingEntityListener.SupportingEntitiesResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_PAYMENT_ACCOUNTS))
        {
            if (_paymentAccountsListener != null)
            {
                _paymentAccountsListener.PaymentAccountsResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_EXPENSE_USER))
        {
            if (_expenseUserListener != null)
            {
                _expenseUserListener.GetExpenseUserResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_EXPENSE_CURRENCY_CONVERSION))
        {
            if (_expenseCurrencyConversionListener != null)
            {
                _expenseCurrencyConversionListener.ExpenseCurrencyConversionResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equals(ACTION_GET_DELEGATES_RELOCATIONS))
        {
            if (_delegateRelocationListener != null)
            {
                _delegateRelocationListener.DelegateRelocationsResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_APP_EVENT))
        {
            // From here on, matching uses equalsIgnoreCase. The app-event reply has no listener
            // and is only logged with its status.
            Logging.i("APP_EVENT", String.format("Status Code for ACTION_SET_APP_EVENT: %s", cxt.getStatusCode()));
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_RESET_PASSWORD_PASSWORD_VALIDATION_RULES))
        {
            if (_passwordResetValidationRulesListener != null)
            {
                _passwordResetValidationRulesListener.PasswordValidationRulesResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_RESET_PASSWORD_SECRET_QUESTIONS))
        {
            if (_passwordResetSecretQuestionsListener != null)
            {
                _passwordResetSecretQuestionsListener.PasswordResetSecretQuestionsResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_RESET_PASSWORD_CHANGE_PASSWORD))
        {
            if (_passwordResetChangePasswordListener != null)
            {
                _passwordResetChangePasswordListener.PasswordResetChangePasswordResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_FORGOT_PASSWORD_INIT))
        {
            if(_forgotPasswordInitListener != null)
            {
                _forgotPasswordInitListener.ForgotPasswordResetInitResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_FORGOT_PASSWORD_SEND_ANSWER))
        {
            if(_forgotPasswordSendAnswerListener != null)
            {
                _forgotPasswordSendAnswerListener.ForgotPasswordResetWithAnswerResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_ACCOUNT_BALANCE))
        {
            if(_lumpSumAccountBalanceListener != null)
            {
                _lumpSumAccountBalanceListener.LumpSumAccountBalanceResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_CATEGORIES))
        {
            if(_lumpSumCategoriesListener != null)
            {
                _lumpSumCategoriesListener.LumpSumCategoriesResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_SUPPLIERS))
        {
            if(_lumpSumSuppliers != null)
            {
                _lumpSumSuppliers.LumpSumSuppliersResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_LUMPSUM_SUPPLIERS_STAT))
        {
            // The statistic call has no listener, so the status code is only written to the log.
            Logging.i("LumpSumStat", String.format("Lump Sum statistic returned with a %s response", cxt.getStatusCode()));
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_RELOCATION_TASKS))
        {
            if(_lumpSumTasks != null)
            {
                _lumpSumTasks.LumpSumTasksResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_LUMPSUM_SUPPLIERS_STAT))
        {
            Logging.i("LumpSumStat", String.format("Lump Sum statistic returned with a %s response", cxt.getStatusCode()));
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_LUMPSUM_SAVE_PERSONAL_TASK))
        {
            if(_lumpSumSavePersonalTask != null)
            {
                _lumpSumSavePersonalTask.LumpSumSavePersonalTaskResponded(cxt.getStatusCode());
            }
        }
        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_LUMPSUM_SAVE_CPM_TASK))
        {
            if(_lumpSumSaveExpenseTask != null)
            {
                _lumpSumSaveExpenseTask.LumpSumSaveExpenseTaskResponded(cxt.getStatusCode());
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_POST_RESPOND)) {
            // Replies to RespondToMessage and SendNewMessage have separate listener fields, so one
            // of each can be outstanding at once.
            if(_respondToMessageTask != null)
            {
                _respondToMessageTask.RespondToMessageTaskResponded(cxt.getStatusCode());
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_POST_NEW_MESSAGE)) {
            if(_sendNewMessageTask != null)
            {
                _sendNewMessageTask.SendNewMessageTaskResponded(cxt.getStatusCode());
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_POST_ACKNOWLEDGE)) {
            if(_acknowledgeMessageTask != null)
            {
                _acknowledgeMessageTask.AcknowledgeMessageTaskResponded(cxt.getStatusCode());
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_USERACCOUNT_SET_USER_HAS_AGREED_TO_CYBER_SECURITY_ACKNOWLEDGEMENT)) {
            if(_setUserHasAgreedToCyberSecurityAcknowledgement != null)
            {
                _setUserHasAgreedToCyberSecurityAcknowledgement.SetUserHasAgreedToCyberSecurityAcknowledgementResponded(cxt.getStatusCode());
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_USERS_RESPONSE_TO_PRIVACY_POLICY_ACKNOWLEDGEMENT)) {
            if(_setUsersResponseToPrivacyPolicyAcknowledgement != null)
            {
                _setUsersResponseToPrivacyPolicyAcknowledgement.SetUsersResponseToPrivacyPolicyAcknowledgementResponded(cxt.getStatusCode());
            }
        }
    }

    /**
     * Receives the body of each finished request. The body is turned into text, and the branch for
     * its action checks that it looks like JSON, writes cacheable bodies to CacheManager, parses
     * and maps them, and hands the result to the listener. The cacheable branches share one
     * contract: mapped data on success, an empty list or object when the text does not start with
     * [ or {, and null when parsing or mapping throws.
     */
    @Override
    public void serviceDidReturnData(ServiceApiMessageContext cxt)
    {
        // The body must be non-null, because it is converted to text before any branch runs. Every
        // branch then works from this string.
        String data = cxt.getResponseObjData().toString();
        Logging.v("serviceDidReturnData", String.format("Action:%s responed with data--> %s ", cxt.getAction(), cxt.getResponseObjData()));
        if(cxt.getAction().equals(ACTION_GET_CONTACTS))
        {
            try
            {
                // The cache is written before parsing, so a body that starts with [ but is
                // malformed still replaces the cached copy. The listener gets null now, and a
                // later cached read of that file gives an empty list.
                if(isResponseStringJSON(data))
                {
                    CacheManager.GetInstance(_appContext).SetCacheData("Contacts", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    _contactsListener.ContactsReturned(ServiceMapper.MapContacts(jObj));
                }
                else
                {
                    // A non-JSON body leaves the previous cache file untouched and gives the
                    // caller an empty list, so the next cached call still returns the older data.
                    _contactsListener.ContactsReturned(new ArrayList<>());
                }


            }
            catch(Exception e)
            {
                // Any exception, from parsing or from the mapper, yields null. Callers must tell
                // it apart from the empty list given for a non-JSON body.
                _contactsListener.ContactsReturned(null);
            }
        }
        else if(cxt.getAction().equals(ACTION_GET_PERSONAL_TASKS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    CacheManager.GetInstance(_appContext).SetCacheData("PersonalTask", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    // The same body string is cached and then parsed, so the cached text is
                    // exactly what GetPersonalTasks parses later.
                    if (_personalTasksListener != null) {_personalTasksListener.PersonalTasksReturned(ServiceMapper.MapPersonalTasks(jObj));}

                }
                else
                {
                    if (_personalTasksListener != null) {_personalTasksListener.PersonalTasksReturned(new ArrayList<>());}
                }

            }
            catch(Exception e)
            {
                if (_personalTasksListener != null) {_personalTasksListener.PersonalTasksReturned(null);}
            }
        }
        else if(cxt.getAction().equals(ACTION_GET_RELOCATION_TASKS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    CacheManager.GetInstance(_appContext).SetCacheData("RelocationTask", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    // The relocation-task branch follows the same write, parse and map order as
                    // the personal-task branch, with its own cache name.
                    if (_relocationTasksListener != null) {_relocationTasksListener.RelocationTasksReturned(ServiceMapper.MapRelocationTasks(jObj));}
                }
                else
                {
                    if (_relocationTasksListener != null) {_relocationTasksListener.RelocationTasksReturned(new ArrayList<>());}
                }


            }
            catch(Exception e)
            {
                if (_relocationTasksListener != null) {_relocationTasksListener.RelocationTasksReturned(null);}
            }
        }



        else if(cxt.getAction().equals(ACTION_GET_SERVICESV2))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    CacheManager.GetInstance(_appContext).SetCacheData("Services", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    // Writes "Services", the name GetServices reads, even though the action
                    // constant is the V2 one.
                    if (_servicesListener != null) {_servicesListener.ServicesReturned(ServiceMapper.MapServices(jObj));}

                }
                else
                {
                    if (_servicesListener != null) {_servicesListener.ServicesReturned(new ArrayList<>());}
                }


            }
            catch(Exception e)
            {
                if (_servicesListener != null) {_servicesListener.ServicesReturned(null);}

            }
        }



        else if(cxt.getAction().equals(ACTION_GET_DESTINATION))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    CacheManager.GetInstance(_appContext).SetCacheData("Destination", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if (_destinationsListener != null)
                    {
                        _destinationsListener.DestinationReturned(ServiceMapper.MapDestinations(jObj));
                    }

                }
                else
                {
                    if (_destinationsListener != null)
                    {
                        Logging.w("DestinationData","Data is not a JSON String");
                        _destinationsListener.DestinationReturned(new ArrayList<>());
                    }
                }

            }
            catch(Exception e)
            {
                if (_destinationsListener != null)
                {
                    Logging.w("DestinationData","Failed to Parse Data");
                    _destinationsListener.DestinationReturned(null);
                }

            }
        }


        else if(cxt.getAction().contains(IDENTIFIER_GET_GOOGLE_PLACE_SEARCH))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Place results are one JSON object and are never cached, so every search goes
                    // to the network.
                    JSONObject jObj = new JSONObject(data);
                    if (_googlePlaceSearchListener != null)
                    {
                        _googlePlaceSearchListener.GooglePlaceSearchReturned( ServiceMapper.MapGooglePlaces(jObj, cxt.getAction()));
                    }

                }
                else
                {
                    // For place search, a non-JSON body yields null rather than an empty result,
                    // the same value a parse failure gives.
                    _googlePlaceSearchListener.GooglePlaceSearchReturned(null);
                }



            }
            catch(Exception e)
            {
                if (_googlePlaceSearchListener != null)
                {
                    _googlePlaceSearchListener.GooglePlaceSearchReturned(null);
                }

            }
        }




        else if(cxt.getAction().equals(ACTION_GET_MESSAGES))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Rewritten for replies to both GetMessages and GetMessagesFromAPI, before the
                    // listener check, so the cache stays current even when nobody is listening.
                    CacheManager.GetInstance(_appContext).SetCacheData("Messages", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if (_messagesListener != null)
                    {
                        _messagesListener.MessagesReturned(ServiceMapper.MapMessages(jObj));
                    }

                }
                else
                {
                    if (_messagesListener != null)
                    {
                        Logging.w("MessageData","Data is not a JSON String");
                        _messagesListener.MessagesReturned(new ArrayList<>());
                    }
                }

            }
            catch(Exception e)
            {
                if (_messagesListener != null)
                {
                    Logging.w("MessageData","Failed to Parse Data");
                    _messagesListener.MessagesReturned(null);
                }

            }
        }




        else if(cxt.getAction().equals(ACTION_GET_SURVEY))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Lowercase "surveys" must stay in step with the name GetSurveys reads.
                    CacheManager.GetInstance(_appContext).SetCacheData("surveys", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if (_surveysListener != null)
                    {
                        _surveysListener.SurveysReturned(ServiceMapper.MapSurveys(jObj));
                    }

                }
                else
                {
                    if (_surveysListener != null)
                    {
                        Logging.w("SurveyData","Data is not a JSON String");
                        _surveysListener.SurveysReturned(new ArrayList<>());
                    }
                }

            }
            catch(Exception e)
            {
                System.out.println(e);
                if (_surveysListener != null)
                {
                    Logging.w("SurveyData","Failed to Parse Data:");
                    _surveysListener.SurveysReturned(null);
                }

            }
        }

        else if (cxt.getAction().equals(ACTION_GET_POLICY_DOCUMENTS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Lowercase "policy" pairs with the cache read in GetPolicyDocuments.
                    CacheManager.GetInstance(_appContext).SetCacheData("policy", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if (_policyDocumentListener != null)
                    {
                        _policyDocumentListener.PolicyDocumentReturned(ServiceMapper.MapPolicyDocuments(jObj));
                    }

                }
                else
                {
                    if(_policyDocumentListener != null)
                    {
                        Logging.w("PolicyDocuments","Data is not a JSON String");
                        _policyDocumentListener.PolicyDocumentReturned(new ArrayList<>());
                    }
                }
            }
            catch (Exception e)
            {
                if(_policyDocumentListener != null)
                {
                    Logging.w("PolicyDocuments","Failed to Parse Data");
                    _policyDocumentListener.PolicyDocumentReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_RESEARCH_DOCUMENTS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Lowercase "research" pairs with the cache read in GetResearchDocuments.
                    CacheManager.GetInstance(_appContext).SetCacheData("research", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if(_researchDocumentListener != null)
                    {
                        _researchDocumentListener.ResearchDocumentReturned(ServiceMapper.MapResearchDocuments(jObj));
                    }

                }
                else
                {
                    if (_researchDocumentListener != null)
                    {
                        Logging.w("ResearchDocuments","Data is not a JSON String");
                        _researchDocumentListener.ResearchDocumentReturned(new ArrayList<>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_researchDocumentListener != null)
                {
                    Logging.w("ResearchDocuments","Failed to Parse Data");
                    _researchDocumentListener.ResearchDocumentReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_RESOURCE_DOCUMENTS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "resources" pairs with the cache read in GetResourceDocuments.
                    CacheManager.GetInstance(_appContext).SetCacheData("resources", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if (_resourceDocumentListener != null)
                    {
                        _resourceDocumentListener.ResourceDocumentReturned(ServiceMapper.MapResourceDocuments(jObj));
                    }

                }
                else
                {
                    if (_resourceDocumentListener != null)
                    {
                        Logging.w("ResourceDocuments","Data is not a JSON String");
                        _resourceDocumentListener.ResourceDocumentReturned(new ArrayList<ResourceDetail>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_resourceDocumentListener != null)
                {
                    Logging.w("ResourceDocuments","Failed to Parse Data");
                    _resourceDocumentListener.ResourceDocumentReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_DELEGATES))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "Delegates" pairs with the cache read in GetDelegateDetail.
                    CacheManager.GetInstance(_appContext).SetCacheData("Delegates", "File", data);
                    JSONArray jObj = new JSONArray(data);
                    if (_delegateListener != null)
                    {
                        _delegateListener.DelegatesReturned(ServiceMapper.MapDelegateDetail(jObj));
                    }

                }
                else
                {
                    if (_delegateListener != null)
                    {
                        Logging.w("DelegateDetail","Data is not a JSON String");
                        _delegateListener.DelegatesReturned(new ArrayList<DelegateDetail>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_delegateListener != null)
                {
                    Logging.w("DelegateDetail","Failed to Parse Data");
                    _delegateListener.DelegatesReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_CONSULTANT))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    CacheManager.GetInstance(_appContext).SetCacheData("Consultant", "File", data);
                    // Parsed as one object, matching the JSONObject parse GetConsultantDetail
                    // applies to the same cached text.
                    JSONObject jObj = new JSONObject(data);

                    if (_consultantListener != null)
                    {
                        _consultantListener.ConsultantReturned(ServiceMapper.MapConsultant(jObj));
                    }

                }
                else
                {
                    if (_consultantListener != null)
                    {
                        Logging.w("ConsultantDetail","Data is not a JSON String");
                        _consultantListener.ConsultantReturned(new ConsultantDetail());
                    }
                }
            }
            catch (Exception e)
            {
                if (_consultantListener != null)
                {
                    Logging.w("ConsultantDetail","Failed to Parse Data");
                    _consultantListener.ConsultantReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_EXPENSES_SUMMARY))
        {
        try
        {
            if(isResponseStringJSON(data))
            {
                // "ExpenseSummary" pairs with the cache read in GetExpenseSummary; the body is an
                // array of summaries.
                CacheManager.GetInstance(_appContext).SetCacheData("ExpenseSummary", "File", data);
                JSONArray jArray = new JSONArray(data);

                if (_expenseSummaryListener != null)
                {
                    _expenseSummaryListener.ExpenseSummaryReturned(ServiceMapper.MapExpenseSummary(jArray));
                }

            }
            else
            {
                if (_expenseSummaryListener != null)
                {
                    Logging.w("Expenses","Data is not a JSON String");
                    _expenseSummaryListener.ExpenseSummaryReturned(new ArrayList<ExpenseSummary>());
                }
            }
        }
        catch (Exception e)
        {
            if (_expenseSummaryListener != null)
            {
                Logging.w("Expenses","Failed to Parse Data");
                _expenseSummaryListener.ExpenseSummaryReturned(null);
            }
        }
    }

        else if (cxt.getAction().equals(ACTION_GET_EXPENSES))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Refreshes the "Expenses" cache that GetExpenses reads. This is the only
                    // place that file is written.
                    CacheManager.GetInstance(_appContext).SetCacheData("Expenses", "File", data);
                    JSONArray jArray = new JSONArray(data);

                    if (_expensesListener != null)
                    {
                        _expensesListener.ExpensesReturned(ServiceMapper.MapExpenses(jArray));
                    }

                }
                else
                {
                    if (_expensesListener != null)
                    {
                        Logging.w("Expenses","Data is not a JSON String");
                        _expensesListener.ExpensesReturned(new ArrayList<ExpenseReportGroup>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_expensesListener != null)
                {
                    Logging.w("Expenses","Failed to Parse Data");
                    _expensesListener.ExpensesReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_SET_EXPENSES))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // The save reply is not cached, and a non-JSON body gives null here rather
                    // than an empty report, the same value a failure gives.
                    JSONObject jObj = new JSONObject(data);

                    if (_updateExpenseReportListener != null)
                    {
                        _updateExpenseReportListener.UpdateExpenseReportReturned(ServiceMapper.MapExpenseReport(jObj));
                    }

                }
                else
                {
                    if (_updateExpenseReportListener != null)
                    {
                        Logging.w("Expenses","Data is not a JSON String");
                        _updateExpenseReportListener.UpdateExpenseReportReturned(null);
                    }
                }
            }
            catch (Exception e)
            {
                if (_updateExpenseReportListener != null)
                {
                    Logging.w("Expenses","Failed to Parse Data");
                    _updateExpenseReportListener.UpdateExpenseReportReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_EXPENSE_PDF))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // A non-JSON body gives an empty ExpensePDF, while a failure gives null and
                    // logs the exception message in brackets.
                    JSONObject jObj = new JSONObject(data);

                    if (_expenseReportPDFListener != null)
                    {
                        _expenseReportPDFListener.ExpenseReportPDFReturned(ServiceMapper.MapExpensePDF(jObj));
                    }

                }
                else
                {
                    if (_expenseReportPDFListener != null)
                    {
                        Logging.w("ExpensePDF","Data is not a JSON String");
                        _expenseReportPDFListener.ExpenseReportPDFReturned(new ExpensePDF());
                    }
                }
            }
            catch (Exception e)
            {
                if (_expenseReportPDFListener != null)
                {
                    Logging.w("ExpensePDF","Failed to Parse Data [" + e.getMessage() + "]");
                    _expenseReportPDFListener.ExpenseReportPDFReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_RECEIPT) || cxt.getAction().equals(ACTION_GET_RECEIPT_BY_EXP_TYPE_EE_TYPE))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Receipts are never cached, so each fetch goes to the network. Both receipt
                    // actions are parsed and mapped the same way.
                    JSONObject jObj = new JSONObject(data);

                    if (_expenseReceiptListener != null)
                    {
                        _expenseReceiptListener.ReceiptReturned(ServiceMapper.MapReceipt(jObj));
                    }

                }
                else
                {
                    if (_expenseReceiptListener != null)
                    {
                        Logging.w("ExpenseReceipt","Data is not a JSON String");
                        _expenseReceiptListener.ReceiptReturned(new ExpenseReceiptDetail());
                    }
                }
            }
            catch (Exception e)
            {
                if (_expenseReceiptListener != null)
                {
                    Logging.w("ExpenseReceipt","Failed to Parse Data");
                    _expenseReceiptListener.ReceiptReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_SET_RECEIPT))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // The reply to a receipt save is mapped with MapReceipt, the same mapper used
                    // for a fetched receipt, and is not cached.
                    JSONObject jObj = new JSONObject(data);

                    if (_updateExpenseReceiptListener != null)
                    {
                        _updateExpenseReceiptListener.UpdateReceiptReturned(ServiceMapper.MapReceipt(jObj));
                    }

                }
                else
                {
                    if (_updateExpenseReceiptListener != null)
                    {
                        Logging.w("Receipt","Data is not a JSON String");
                        _updateExpenseReceiptListener.UpdateReceiptReturned(new ExpenseReceiptDetail());
                    }
                }
            }
            catch (Exception e)
            {
                if (_updateExpenseReceiptListener != null)
                {
                    Logging.w("Receipt","Failed to Parse Data");
                    _updateExpenseReceiptListener.UpdateReceiptReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_SUPPORT))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "ExpenseSupportingEntities" pairs with the cache read in
                    // GetSupportingEntities, and the body is one object.
                    CacheManager.GetInstance(_appContext).SetCacheData("ExpenseSupportingEntities", "File", data);
                    JSONObject jObj = new JSONObject(data);

                    if (_expenseSupportingEntityListener != null)
                    {
                        _expenseSupportingEntityListener.SupportingEntitiesReturned(ServiceMapper.MapSupportingEntities(jObj));
                    }

                }
                else
                {
                    if (_expenseSupportingEntityListener != null)
                    {
                        Logging.w("SupportingEntities","Data is not a JSON String");
                        _expenseSupportingEntityListener.SupportingEntitiesReturned(new ExpenseSupportingEntities());
                    }
                }
            }
            catch (Exception e)
            {
                if (_expenseSupportingEntityListener != null)
                {
                    Logging.w("SupportingEntities","Failed to Parse Data");
                    _expenseSupportingEntityListener.SupportingEntitiesReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_PAYMENT_ACCOUNTS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "ExpensePaymentAccounts" pairs with the cache read in GetPaymentAccounts,
                    // and the body is an array.
                    CacheManager.GetInstance(_appContext).SetCacheData("ExpensePaymentAccounts", "File", data);
                    JSONArray jArray = new JSONArray(data);

                    if (_paymentAccountsListener != null)
                    {
                        _paymentAccountsListener.PaymentAccountsReturned(ServiceMapper.MapPaymentAccounts(jArray));
                    }

                }
                else
                {
                    if (_paymentAccountsListener != null)
                    {
                        Logging.w("Expense Accounts","Data is not a JSON String");
                        _paymentAccountsListener.PaymentAccountsReturned(new ArrayList<BankAccount>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_paymentAccountsListener != null)
                {
                    Logging.w("Expense Accounts","Failed to Parse Data");
                    _paymentAccountsListener.PaymentAccountsReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_EXPENSE_USER))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "ExpenseUser" pairs with the cache read in GetExpenseUser, and the body is
                    // one object.
                    CacheManager.GetInstance(_appContext).SetCacheData("ExpenseUser", "File", data);
                    JSONObject jObj = new JSONObject(data);

                    if (_expenseUserListener != null)
                    {
                        _expenseUserListener.GetExpenseUserReturned(ServiceMapper.MapExpenseUser(jObj));
                    }

                }
                else
                {
                    if (_expenseUserListener != null)
                    {
                        Logging.w("ExpenseUser","Data is not a JSON String");
                        _expenseUserListener.GetExpenseUserReturned(new ExpenseUser());
                    }
                }
            }
            catch (Exception e)
            {
                if (_expenseUserListener != null)
                {
                    Logging.w("ExpenseUser","Failed to Parse Data");
                    _expenseUserListener.GetExpenseUserReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_EXPENSE_CURRENCY_CONVERSION))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Not cached. Both a non-JSON body and a failure give null, so the listener
                    // cannot tell the two apart.
                    JSONObject jObj = new JSONObject(data);

                    if (_expenseCurrencyConversionListener != null)
                    {
                        _expenseCurrencyConversionListener.ExpenseCurrencyConversionReturned(ServiceMapper.MapCurrencyConversion(jObj));
                    }

                }
                else
                {
                    if (_expenseCurrencyConversionListener != null)
                    {
                        Logging.w("CurrencyConversion","Data is not a JSON String");
                        _expenseCurrencyConversionListener.ExpenseCurrencyConversionReturned(null);
                    }
                }
            }
            catch (Exception e)
            {
                if (_expenseCurrencyConversionListener != null)
                {
                    Logging.w("CurrencyConversion","Failed to Parse Data");
                    _expenseCurrencyConversionListener.ExpenseCurrencyConversionReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_DELEGATES_RELOCATIONS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Delegate relocations are one object and are never cached. A non-JSON body
                    // gives an empty DelegateRelocation.
                    JSONObject jObj = new JSONObject(data);

                    if (_delegateRelocationListener != null)
                    {
                        _delegateRelocationListener.DelegateRelocationsReturned(ServiceMapper.MapDelegateRelocation(jObj));
                    }

                }
                else
                {
                    if (_delegateRelocationListener != null)
                    {
                        Logging.w("Expenses","Data is not a JSON String");
                        _delegateRelocationListener.DelegateRelocationsReturned(new DelegateRelocation());
                    }
                }
            }
            catch (Exception e)
            {
                if (_delegateRelocationListener != null)
                {
                    Logging.w("Expenses","Failed to Parse Data");
                    _delegateRelocationListener.DelegateRelocationsReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_RESET_PASSWORD_PASSWORD_VALIDATION_RULES))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // Copies each element into a list in the same order; an array like ["Min 8
                    // characters","One digit"] becomes a list of those two strings. A non-array
                    // body starting with { makes the JSONArray constructor throw, which yields
                    // null.
                    JSONArray jAry = new JSONArray(data);
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < jAry.length(); i++)
                    {
                        list.add(jAry.getString(i));
                    }

                    if (_passwordResetValidationRulesListener != null)
                    {
                        _passwordResetValidationRulesListener.PasswordValidationRulesReturned(list);
                    }

                }
                else
                {
                    if (_passwordResetValidationRulesListener != null)
                    {
                        Logging.w("PwdReset","Data is not a JSON String");
                        _passwordResetValidationRulesListener.PasswordValidationRulesReturned(new ArrayList<String>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_passwordResetValidationRulesListener != null)
                {
                    Logging.w("PwdReset","Failed to Parse Data");
                    _passwordResetValidationRulesListener.PasswordValidationRulesReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_GET_RESET_PASSWORD_SECRET_QUESTIONS))
        {

            try
            {
                if(isResponseStringJSON(data))
                {
                    // Secret questions are not cached. A non-JSON body gives an empty
                    // SecretQuestions, and a failure gives null.
                    JSONObject jObj = new JSONObject(data);

                    if (_passwordResetSecretQuestionsListener != null)
                    {
                        _passwordResetSecretQuestionsListener.PasswordResetSecretQuestionsReturned(ServiceMapper.MapSecretQuestions(jObj));
                    }

                }
                else
                {
                    if (_passwordResetSecretQuestionsListener != null)
                    {
                        Logging.w("PwdReset","Data is not a JSON String");
                        _passwordResetSecretQuestionsListener.PasswordResetSecretQuestionsReturned(new SecretQuestions());
                    }
                }
            }
            catch (Exception e)
            {
                if (_passwordResetSecretQuestionsListener != null)
                {
                    Logging.w("PwdReset","Failed to Parse Data");
                    _passwordResetSecretQuestionsListener.PasswordResetSecretQuestionsReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_RESET_PASSWORD_CHANGE_PASSWORD))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // The change-password reply is mapped to a ChangePasswordResponse and is never
                    // cached.
                    JSONObject jObj = new JSONObject(data);

                    if (_passwordResetChangePasswordListener != null)
                    {
                        _passwordResetChangePasswordListener.PasswordResetChangePasswordReturned(ServiceMapper.MapChangePasswordResponse(jObj));
                    }

                }
                else
                {
                    if (_passwordResetChangePasswordListener != null)
                    {
                        Logging.w("PwdReset","Data is not a JSON String");
                        _passwordResetChangePasswordListener.PasswordResetChangePasswordReturned(new ChangePasswordResponse());
                    }
                }
            }
            catch (Exception e)
            {
                if (_passwordResetChangePasswordListener != null)
                {
                    Logging.w("PwdReset","Failed to Parse Data");
                    _passwordResetChangePasswordListener.PasswordResetChangePasswordReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_FORGOT_PASSWORD_INIT))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // The forgot-password init reply is mapped by MapForgotPasswordInfoReturned
                    // and is not cached.
                    JSONObject jObj = new JSONObject(data);

                    if (_forgotPasswordInitListener != null)
                    {
                        _forgotPasswordInitListener.ForgotPasswordResetInitReturned(ServiceMapper.MapForgotPasswordInfoReturned(jObj));
                    }

                }
                else
                {
                    if (_forgotPasswordInitListener != null)
                    {
                        Logging.w("ForgotPwd","Data is not a JSON String");
                        _forgotPasswordInitListener.ForgotPasswordResetInitReturned(new ForgotPasswordInfoReturn());
                    }
                }
            }
            catch (Exception e)
            {
                if (_forgotPasswordInitListener != null)
                {
                    Logging.w("ForgotPwd","Failed to Parse Data");
                    _forgotPasswordInitListener.ForgotPasswordResetInitReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_SET_FORGOT_PASSWORD_SEND_ANSWER))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    JSONObject jObj = new JSONObject(data);

                    if (_forgotPasswordSendAnswerListener != null)
                    {
                        // has guards the lookup so a reply without ReturnMessage gives "" instead
                        // of throwing into the catch, where the result would be null.
                        _forgotPasswordSendAnswerListener.ForgotPasswordResetWithAnswerReturned(jObj.has("ReturnMessage") ? jObj.getString("ReturnMessage") : "");
                    }

                }
                else
                {
                    if (_forgotPasswordSendAnswerListener != null)
                    {
                        Logging.w("ForgotPwd","Data is not a JSON String");
                        _forgotPasswordSendAnswerListener.ForgotPasswordResetWithAnswerReturned("");
                    }
                }
            }
            catch (Exception e)
            {
                if (_forgotPasswordSendAnswerListener != null)
                {
                    Logging.w("ForgotPwd","Failed to Parse Data");
                    _forgotPasswordSendAnswerListener.ForgotPasswordResetWithAnswerReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_ACCOUNT_BALANCE))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // The balance is mapped fresh each time and never cached. A non-JSON body
                    // gives an empty AccountBalance.
                    JSONObject jObj = new JSONObject(data);

                    if (_lumpSumAccountBalanceListener != null)
                    {
                        _lumpSumAccountBalanceListener.LumpSumAccountBalanceReturned(ServiceMapper.MapLumpSumAccountBalance(jObj));
                    }

                }
                else
                {
                    if (_lumpSumAccountBalanceListener != null)
                    {
                        Logging.w("LmpSumAcctBal","Data is not a JSON String");
                        _lumpSumAccountBalanceListener.LumpSumAccountBalanceReturned(new AccountBalance());
                    }
                }
            }
            catch (Exception e)
            {
                if (_lumpSumAccountBalanceListener != null)
                {
                    Logging.w("LmpSumAcctBal","Failed to Parse Data");
                    _lumpSumAccountBalanceListener.LumpSumAccountBalanceReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_CATEGORIES))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "LumpSumCategories" pairs with the cache read in GetLumpSumCategories.
                    CacheManager.GetInstance(_appContext).SetCacheData("LumpSumCategories", "File", data);
                    JSONArray jArray = new JSONArray(data);

                    if (_lumpSumCategoriesListener != null)
                    {
                        _lumpSumCategoriesListener.LumpSumCategoriesReturned(ServiceMapper.MapLumpSumCategory(jArray));
                    }

                }
                else
                {
                    if (_lumpSumCategoriesListener != null)
                    {
                        Logging.w("LmpSumCat","Data is not a JSON String");
                        _lumpSumCategoriesListener.LumpSumCategoriesReturned(new ArrayList<LumpSumCategory>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_lumpSumCategoriesListener != null)
                {
                    Logging.w("LmpSumCat","Failed to Parse Data");
                    _lumpSumCategoriesListener.LumpSumCategoriesReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_SUPPLIERS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "LumpSumSuppliers" pairs with the cache read in GetLumpSumSuppliers.
                    CacheManager.GetInstance(_appContext).SetCacheData("LumpSumSuppliers", "File", data);
                    JSONArray jArray = new JSONArray(data);

                    if (_lumpSumSuppliers != null)
                    {
                        _lumpSumSuppliers.LumpSumSuppliersReturned(ServiceMapper.MapLumpSumSuppliers(jArray));
                    }

                }
                else
                {
                    if (_lumpSumSuppliers != null)
                    {
                        Logging.w("LmpSumSuplr","Data is not a JSON String");
                        _lumpSumSuppliers.LumpSumSuppliersReturned(new ArrayList<LumpSumSupplier>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_lumpSumSuppliers != null)
                {
                    Logging.w("LmpSumSuplr","Failed to Parse Data");
                    _lumpSumSuppliers.LumpSumSuppliersReturned(null);
                }
            }
        }

        else if (cxt.getAction().equalsIgnoreCase(ACTION_GET_LUMPSUM_RELOCATION_TASKS))
        {
            try
            {
                if(isResponseStringJSON(data))
                {
                    // "LumpSumTasks" pairs with the cache read in GetLumpSumTasks, and both paths
                    // use MapLumpSumPersonalTask.
                    CacheManager.GetInstance(_appContext).SetCacheData("LumpSumTasks", "File", data);
                    JSONArray jArray = new JSONArray(data);

                    if (_lumpSumTasks != null)
                    {
                        _lumpSumTasks.LumpSumTasksReturned(ServiceMapper.MapLumpSumPersonalTask(jArray));
                    }

                }
                else
                {
                    if (_lumpSumTasks != null)
                    {
                        Logging.w("LmpSumTsk","Data is not a JSON String");
                        _lumpSumTasks.LumpSumTasksReturned(new ArrayList<LumpSumTask>());
                    }
                }
            }
            catch (Exception e)
            {
                if (_lumpSumTasks != null)
                {
                    Logging.w("LmpSumTsk","Failed to Parse Data");
                    _lumpSumTasks.LumpSumTasksReturned(null);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_SET_LUMPSUM_SAVE_PERSONAL_TASK))
        {
            try
            {
                if(_lumpSumSavePersonalTask != null)
                {
                    // Boolean.valueOf is true only for the text "true" in any letter case: "true"
                    // and "True" give true, while "1", "yes", or "true" wrapped in quotes give
                    // false. No JSON check is applied to this body.
                    _lumpSumSavePersonalTask.LumpSumSavePersonalTaskReturned(Boolean.valueOf(data));
                }
            }
            catch (Exception e)
            {
                if (_lumpSumSavePersonalTask != null)
                {
                    Logging.w("LmpSumPerTaskSave","Failed to Parse Data");
                    _lumpSumSavePersonalTask.LumpSumSavePersonalTaskReturned(false);
                }
            }
        }

        else if (cxt.getAction().equals(ACTION_SET_LUMPSUM_SAVE_CPM_TASK))
        {
            try
            {
                if(_lumpSumSaveExpenseTask != null)
                {
                    // The expense-task save reads its body with the same boolean rule as the
                    // personal-task save.
                    _lumpSumSaveExpenseTask.LumpSumSaveExpenseTaskReturned(Boolean.valueOf(data));
                }
            }
            catch (Exception e)
            {
                if (_lumpSumSaveExpenseTask != null)
                {
                    Logging.w("LmpSumExpTaskSave","Failed to Parse Data");
                    _lumpSumSaveExpenseTask.LumpSumSaveExpenseTaskReturned(false);
                }
            }
        }
    }

    /**
     * Treats text as JSON when it is non-empty and begins with [ or {, without parsing it. "[1,2]"
     * and even a lone "{" pass, while " [1]" with a leading space, "true" and "42" fail. Callers
     * parse afterwards and rely on their catch blocks for bodies that pass this check but are
     * malformed.
     */
    private boolean isResponseStringJSON(String s)
    {
        boolean retval = false;
        if(s.length() > 0)
        {
            if(((s != null && !"".equals(s)) && s.startsWith("[")) || ((s != null && !"".equals(s)) && s.startsWith("{")))
            {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Keeps the application-wide token state in step with each status code. 200 clears the expired
     * flag and records the time of the last successful request, 403 marks the token expired, and
     * any other code leaves both untouched.
     */
    private void ManageCurrentResponseContext(ServiceApiMessageContext cxt)
    {
         // The flag lives on the application object, so every ServiceApi instance in the process
         // reads and writes the same expiry state. The cast requires that object to be a Sirva.
         Sirva sirvaCxt = (Sirva) _appContext.getApplicationContext();

        if(cxt.getStatusCode() == 200)
        {
            sirvaCxt.SetIsServiceTokenExpired(false);
            // Stored as whole seconds in text form; integer division truncates, so 5,999 ms gives
            // "5".
            UserPreferences.SetUserPreference(_appContext, "SERVICE_LAST_REQUEST_DTM", String.valueOf((System.currentTimeMillis()/1000L)));
        }

        else if(cxt.getStatusCode() == 403)
        {
            if(!sirvaCxt.IsServiceTokenExpired()) //only fire the broadcast if the token service is not already expired.
            {
                // Other parts of the app can react to this broadcast action to handle the expired
                // login.
                sirvaCxt.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED");
            }

            // The flag is set after the check, so only the first 403 after a valid state
            // broadcasts. Later 403s stay silent until a 200 clears the flag again.
            sirvaCxt.SetIsServiceTokenExpired(true);
        }

    }
}
