/*
 * Converts between the service's JSON and the data objects with static methods and no shared
 * state: readers take a JSONObject or JSONArray and return new objects, writers take a data object
 * and return a new JSONObject. Readers go through text and textList, hand nested parts to private
 * helpers and recurse for category trees, letting JSONException escape when an element is not the
 * expected object. Top-level array readers need a non-null array, while absent nested arrays give
 * empty lists. Writers catch JSONException, log it and return the object as built up to the
 * failure.
 */
package com.bridalor.mymc.service;

import com.bridalor.data.AccountBalance;
import com.bridalor.data.AccountType;
import com.bridalor.data.AddressBook;
import com.bridalor.data.AddressType;
import com.bridalor.data.BankAccount;
import com.bridalor.data.ChangePassword;
import com.bridalor.data.ChangePasswordResponse;
import com.bridalor.data.ConsultantDetail;
import com.bridalor.data.ContactDetail;
import com.bridalor.data.CurrencyConversion;
import com.bridalor.data.DelegateDetail;
import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.Destination;
import com.bridalor.data.ExpenseCategory;
import com.bridalor.data.ExpenseCurrency;
import com.bridalor.data.ExpensePDF;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseRemittanceAddress;
import com.bridalor.data.ExpenseRemittanceDirectDeposit;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseReportLineItemDetail;
import com.bridalor.data.ExpenseReportStatus;
import com.bridalor.data.ExpenseSummary;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.FastFeedbackResponse;
import com.bridalor.data.ForgotPasswordInfoReturn;
import com.bridalor.data.GooglePlaceDetail;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.LumpSumExpenseTask;
import com.bridalor.data.LumpSumPersonalTask;
import com.bridalor.data.LumpSumPersonalTaskAdditionalInfo;
import com.bridalor.data.LumpSumPersonalTaskAddress;
import com.bridalor.data.LumpSumPersonalTaskFamilyMember;
import com.bridalor.data.LumpSumPersonalTaskPersonalInfo;
import com.bridalor.data.LumpSumPersonalTaskPetInfo;
import com.bridalor.data.LumpSumPersonalTaskPhoneNumber;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.data.LumpSumSupplierStatistics;
import com.bridalor.data.LumpSumTask;
import com.bridalor.data.MailingAddress;
import com.bridalor.data.MessageCenterDetail;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.data.PersonalTask;
import com.bridalor.data.PolicyDocumentDetail;
import com.bridalor.data.RelocationTask;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.data.RemittanceMethod;
import com.bridalor.data.ResearchDetail;
import com.bridalor.data.ResourceDetail;
import com.bridalor.data.SecretQuestions;
import com.bridalor.data.Services;
import com.bridalor.data.ServicesSection;
import com.bridalor.data.ServicesSectionElement;
import com.bridalor.data.Survey;
import com.bridalor.data.SurveyResponse;
import com.bridalor.data.UserLogin;
import com.bridalor.data.UserRelocation;
import com.bridalor.mymc.ExpenseUtils;
import com.bridalor.mymc.core.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the service's JSON into data objects and data objects into request JSON.
 *
 * Keys: where the app fixes a key elsewhere (legacy screens that read the same cache files with
 * getString, or request bodies built by hand) that key is used, e.g. Contacts, Delegates,
 * Consultant "Image", Policy "Type", Research "LinkName"/"URL", message details "ID"; every other
 * key is the data class's property in PascalCase, taken from its setter (setDocumentId ->
 * DocumentId, setIsSAP -> IsSAP, setAuthenticated -> Authenticated). Absent keys and JSON null read
 * as null (0 / false for numbers and flags); null values are left out of request JSON.
 *
 * Dates held as Date (expense reports, line items, currency conversion) travel as
 * "yyyy-MM-dd'T'HH:mm:ss", device local time, "0001-01-01T00:00:00" meaning unset (see
 * ExpenseUtils.parseDate). Dates held as text pass through as sent: the screens parse task due
 * and complete dates and message CreateDtm as "MM/dd/yyyy", and service InitiationDate with
 * Date.parse.
 */
public class ServiceMapper {

	private static String text(JSONObject obj, String key) {
		// isNull is true both for an absent key and for JSON null, so each gives null; any other
		// value goes through optString, which turns numbers and flags into text, e.g. 42 becomes
		// "42" and true becomes "true".
		return obj.isNull(key) ? null : obj.optString(key);
	}

	private static List<String> textList(JSONArray array) throws JSONException {
		// Always returns a list: a null array, which optJSONArray gives for an absent key, yields
		// an empty one.
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// getString turns each element into text, so a number 3 becomes "3".
			list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * Maps the login reply; the nested ConsultantInfo goes through MapConsultant and each
	 * RelocationInfo entry becomes a UserRelocation.
	 */
	public static UserLogin MapUserLogin(JSONObject obj) throws JSONException {
		UserLogin login = new UserLogin();
		// Flags use optBoolean, so an absent key, JSON null or a value that cannot be read as a
		// boolean gives false.
		login.setIsSuccessful(obj.optBoolean("IsSuccessful"));
		login.setErrorMsg(text(obj, "ErrorMsg"));
		login.setToken(text(obj, "Token"));
		login.setLoginUserName(text(obj, "LoginUserName"));
		login.setName(text(obj, "Name"));
		login.setTransfereeType(text(obj, "TransfereeType"));
		login.setUserIsDelegate(obj.optBoolean("UserIsDelegate"));
		login.setExpensesAccessRole(text(obj, "ExpensesAccessRole"));
		login.setExpensesConfigurationStatus(text(obj, "ExpensesConfigurationStatus"));
		login.setTransfereeHasExpenses(obj.optBoolean("TransfereeHasExpenses"));
		JSONArray relocations = obj.optJSONArray("RelocationInfo");
		// Each entry is added to the list getRelocationInfo returns, so that list has to exist on
		// a new UserLogin; an absent RelocationInfo leaves it as constructed.
		for (int i = 0; relocations != null && i < relocations.length(); i++) {
			JSONObject item = relocations.getJSONObject(i);
			UserRelocation relocation = new UserRelocation();
			relocation.setRelocationId(text(item, "RelocationId"));
			relocation.setRelocationInformation(text(item, "RelocationInformation"));
			relocation.setDisplayCustomerSatisfaction(item.optBoolean("DisplayCustomerSatisfaction"));
			relocation.setDelegateType(text(item, "DelegateType"));
			login.getRelocationInfo().add(relocation);
		}
		login.setDisplayCustomerSatification(obj.optBoolean("DisplayCustomerSatification"));
		login.setDisplayMobileSurveyOptIn(obj.optBoolean("DisplayMobileSurveyOptIn"));
		login.setDisplayMessageCenter(obj.optBoolean("DisplayMessageCenter"));
		login.setAcknowledged(text(obj, "Acknowledged"));
		login.setAccountStatus(text(obj, "AccountStatus"));
		login.setPasswordExpired(obj.optBoolean("PasswordExpired"));
		// Mapped only when present and not null; a value that is not an object makes getJSONObject
		// throw, and the whole login fails.
		if (!obj.isNull("ConsultantInfo")) {
			login.setConsultantInfo(MapConsultant(obj.getJSONObject("ConsultantInfo")));
		}
		login.setLumpSumUser(obj.optBoolean("LumpSumUser"));
		login.setLumpSumInitiationTasksStatus(text(obj, "LumpSumInitiationTasksStatus"));
		login.setUserAccessRole(text(obj, "UserAccessRole"));
		login.setLoginFailureMessage(text(obj, "LoginFailureMessage"));
		login.setTwoWayMessagingEnabled(obj.optBoolean("TwoWayMessagingEnabled"));
		login.setIsCyberSecurityAgreementAcknowledged(obj.optBoolean("IsCyberSecurityAgreementAcknowledged"));
		login.setTransfereeAcknowledgementType(text(obj, "TransfereeAcknowledgementType"));
		login.setIsPrivacyPolicyAcknowledged(obj.optBoolean("IsPrivacyPolicyAcknowledged"));
		login.setDisplayWTR(obj.optBoolean("DisplayWTR"));
		login.setHost(text(obj, "Host"));
		login.setIsSAP(obj.optBoolean("IsSAP"));
		return login;
	}

	/** Keys as MenuContacts reads them from the "Contacts" cache. */
	public static List<ContactDetail> MapContacts(JSONArray array) throws JSONException {
		List<ContactDetail> list = new ArrayList<ContactDetail>();
		// array.length() on a null array throws a NullPointerException, so callers pass the parsed
		// array itself.
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ContactDetail contact = new ContactDetail();
			contact.setName(text(obj, "Name"));
			contact.setCompanyName(text(obj, "CompanyName"));
			contact.setContactId(text(obj, "ContactId"));
			contact.setContactTypeDescription(text(obj, "ContactTypeDescription"));
			contact.setContactTypeId(text(obj, "ContactTypeId"));
			contact.setEmailAddress(text(obj, "EmailAddress"));
			contact.setPhone(text(obj, "Phone"));
			contact.setServiceTypeDescription(text(obj, "ServiceTypeDescription"));
			contact.setServiceTypeId(text(obj, "ServiceTypeId"));
			list.add(contact);
		}
		return list;
	}

	/**
	 * Builds the feedback body; a JSONException, which org.json raises for a non-finite number, is
	 * logged and the object is returned with the keys put before it.
	 */
	public static JSONObject MapFastFeedbackResponse(FastFeedbackResponse response) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Level", response.getLevel());
			obj.put("CanContact", response.getCanContact());
			obj.put("Comment", response.getComment());
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}

	/**
	 * Each task's dates stay as the server's text; nothing is parsed here, so a malformed date
	 * shows up only where a screen parses it.
	 */
	public static List<PersonalTask> MapPersonalTasks(JSONArray array) throws JSONException {
		List<PersonalTask> list = new ArrayList<PersonalTask>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PersonalTask task = new PersonalTask();
			task.setPersonalTaskId(text(obj, "PersonalTaskId"));
			task.setCompleteDate(text(obj, "CompleteDate"));
			task.setDueDate(text(obj, "DueDate"));
			task.setDueDateIntervalType(text(obj, "DueDateIntervalType"));
			task.setMilestoneDefinitionId(text(obj, "MilestoneDefinitionId"));
			task.setMilestoneDefinitionName(text(obj, "MilestoneDefinitionName"));
			task.setReminderDays(text(obj, "ReminderDays"));
			task.setReminderEmail(text(obj, "ReminderEmail"));
			task.setDueDateInterval(text(obj, "DueDateInterval"));
			task.setTaskDescription(text(obj, "TaskDescription"));
			task.setTaskStatus(text(obj, "TaskStatus"));
			task.setTaskTitle(text(obj, "TaskTitle"));
			list.add(task);
		}
		return list;
	}

	public static List<RelocationTask> MapRelocationTasks(JSONArray array) throws JSONException {
		List<RelocationTask> list = new ArrayList<RelocationTask>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			RelocationTask task = new RelocationTask();
			task.setTaskTitle(text(obj, "TaskTitle"));
			task.setTaskDescription(text(obj, "TaskDescription"));
			task.setTaskDueDate(text(obj, "TaskDueDate"));
			task.setTaskStatus(text(obj, "TaskStatus"));
			// An absent RequiredFields gives an empty list rather than null.
			task.setRequiredFields(textList(obj.optJSONArray("RequiredFields")));
			list.add(task);
		}
		return list;
	}

	/** Lists are ArrayLists, which the classes' readObject expects. */
	public static List<Services> MapServices(JSONArray array) throws JSONException {
		List<Services> list = new ArrayList<Services>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Services service = new Services();
			service.setName(text(obj, "Name"));
			service.setInitiationDate(text(obj, "InitiationDate"));
			service.setStatus(text(obj, "Status"));
			service.setSupplier(text(obj, "Supplier"));
			ArrayList<ServicesSection> sections = new ArrayList<ServicesSection>();
			// An absent Detail or ElementList leaves an empty ArrayList, so every service and
			// every section gets a non-null list.
			JSONArray details = obj.optJSONArray("Detail");
			for (int j = 0; details != null && j < details.length(); j++) {
				JSONObject detail = details.getJSONObject(j);
				ServicesSection section = new ServicesSection();
				section.setSectionName(text(detail, "SectionName"));
				ArrayList<ServicesSectionElement> elements = new ArrayList<ServicesSectionElement>();
				JSONArray elementArray = detail.optJSONArray("ElementList");
				for (int k = 0; elementArray != null && k < elementArray.length(); k++) {
					JSONObject item = elementArray.getJSONObject(k);
					ServicesSectionElement element = new ServicesSectionElement();
					element.setElementName(text(item, "ElementName"));
					element.setElementData(text(item, "ElementData"));
					element.setElementType(text(item, "ElementType"));
					elements.add(element);
				}
				section.setElementList(elements);
				sections.add(section);
			}
			service.setDetail(sections);
			list.add(service);
		}
		return list;
	}

	/**
	 * Reads each destination; only DestinationId is numeric, the rest stay as text.
	 */
	public static List<Destination> MapDestinations(JSONArray array) throws JSONException {
		List<Destination> list = new ArrayList<Destination>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Destination destination = new Destination();
			// optInt gives 0 when the id is absent, null or not a number, so 0 cannot be told
			// apart from a missing id.
			destination.setDestinationId(obj.optInt("DestinationId"));
			destination.setAddressTypeId(text(obj, "AddressTypeId"));
			destination.setAddressTypeName(text(obj, "AddressTypeName"));
			destination.setAddress1(text(obj, "Address1"));
			destination.setAddress2(text(obj, "Address2"));
			destination.setCity(text(obj, "City"));
			destination.setState(text(obj, "State"));
			destination.setPostalCode(text(obj, "PostalCode"));
			destination.setCountry(text(obj, "Country"));
			// Coordinates are kept as text: a numeric 38.6 becomes "38.6".
			destination.setLatitude(text(obj, "Latitude"));
			destination.setLongitude(text(obj, "Longitude"));
			list.add(destination);
		}
		return list;
	}

	/** Thread entries use the keys of the message-center request bodies (ID, MessageCenterID, ...). */
	public static List<MessageCenterMessage> MapMessages(JSONArray array) throws JSONException {
		List<MessageCenterMessage> list = new ArrayList<MessageCenterMessage>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MessageCenterMessage message = new MessageCenterMessage();
			message.setMessageId(obj.optInt("MessageId"));
			message.setRelatedTypeIdentifier(text(obj, "RelatedTypeIdentifier"));
			message.setMessageTitle(text(obj, "MessageTitle"));
			message.setTypeCode(text(obj, "TypeCode"));
			message.setRequireAction(obj.optBoolean("RequireAction"));
			message.setMessageBody(text(obj, "MessageBody"));
			message.setAckDtm(text(obj, "AckDtm"));
			message.setCreateDtm(text(obj, "CreateDtm"));
			List<MessageCenterDetail> details = new ArrayList<MessageCenterDetail>();
			JSONArray detailArray = obj.optJSONArray("DetailsList");
			// Every message gets a details list, empty when DetailsList is absent; ID and
			// MessageCenterID default to 0.
			for (int j = 0; detailArray != null && j < detailArray.length(); j++) {
				JSONObject item = detailArray.getJSONObject(j);
				MessageCenterDetail detail = new MessageCenterDetail();
				detail.setId(item.optInt("ID"));
				detail.setMessage(text(item, "Message"));
				detail.setMessageCenterID(item.optInt("MessageCenterID"));
				detail.setSentBy(text(item, "SentBy"));
				detail.setTitle(text(item, "Title"));
				details.add(detail);
			}
			message.setDetailsList(details);
			list.add(message);
		}
		return list;
	}

	/**
	 * Reads each survey with its questions and each question's options.
	 */
	public static List<Survey> MapSurveys(JSONArray array) throws JSONException {
		List<Survey> list = new ArrayList<Survey>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Survey survey = new Survey();
			survey.setSurveyId(obj.optInt("SurveyId"));
			survey.setTextDescription(text(obj, "TextDescription"));
			survey.setPreSurveyMessage(text(obj, "PreSurveyMessage"));
			survey.setPostSurveyMessage(text(obj, "PostSurveyMessage"));
			JSONArray questions = obj.optJSONArray("Questions");
			// Questions and options are appended to the lists the Survey and Question already
			// hold, in the order the server sends them.
			for (int j = 0; questions != null && j < questions.length(); j++) {
				JSONObject item = questions.getJSONObject(j);
				Survey.Question question = new Survey.Question();
				question.setQuestionId(text(item, "QuestionId"));
				question.setText(text(item, "Text"));
				question.setQuestionTypeCode(text(item, "QuestionTypeCode"));
				// Read as text, so a JSON true arrives as "true".
				question.setIsRequired(text(item, "IsRequired"));
				question.setFooterText(text(item, "FooterText"));
				question.setVisibilityCondition(text(item, "VisibilityCondition"));
				JSONArray options = item.optJSONArray("QuestionOptions");
				for (int k = 0; options != null && k < options.length(); k++) {
					Survey.QuestionOptions option = new Survey.QuestionOptions();
					option.setOptionId(options.getJSONObject(k).optInt("OptionId"));
					option.setOptionText(text(options.getJSONObject(k), "OptionText"));
					question.getQuestionOptions().add(option);
				}
				survey.getQuestions().add(question);
			}
			list.add(survey);
		}
		return list;
	}

	public static JSONObject MapSurveyResponse(SurveyResponse response) {
		JSONObject obj = new JSONObject();
		try {
			// getAnswers must not be null: the loop would then throw a NullPointerException, which
			// the JSONException catch does not take. Answers is written even when there are none,
			// as an empty array.
			obj.put("SurveyId", response.getSurveyId());
			obj.put("StartDtm", response.getStartDtm());
			obj.put("EndDtm", response.getEndDtm());
			JSONArray answers = new JSONArray();
			for (SurveyResponse.SurveyResponseAnswer answer : response.getAnswers()) {
				JSONObject item = new JSONObject();
				item.put("QuestionId", answer.getQuestionId());
				item.put("StartDtm", answer.getStartDtm());
				item.put("EndDtm", answer.getEndDtm());
				item.put("AnswerOptionId", answer.getAnswerOptionId());
				item.put("AnswerText", answer.getAnswerText());
				item.put("AnswerComment", answer.getAnswerComment());
				answers.put(item);
			}
			obj.put("Answers", answers);
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}

	/**
	 * The reverse of the writer above, reading the same keys; an absent Answers leaves the
	 * response's list as constructed.
	 */
	public static SurveyResponse MapSurveyResponse(JSONObject obj) throws JSONException {
		SurveyResponse response = new SurveyResponse();
		response.setSurveyId(obj.optInt("SurveyId"));
		response.setStartDtm(text(obj, "StartDtm"));
		response.setEndDtm(text(obj, "EndDtm"));
		JSONArray answers = obj.optJSONArray("Answers");
		for (int i = 0; answers != null && i < answers.length(); i++) {
			JSONObject item = answers.getJSONObject(i);
			// SurveyResponseAnswer is an inner class, so each answer is created on this response
			// instance.
			SurveyResponse.SurveyResponseAnswer answer = response.new SurveyResponseAnswer();
			answer.setQuestionId(item.optInt("QuestionId"));
			answer.setStartDtm(text(item, "StartDtm"));
			answer.setEndDtm(text(item, "EndDtm"));
			answer.setAnswerOptionId(item.optInt("AnswerOptionId"));
			answer.setAnswerText(text(item, "AnswerText"));
			answer.setAnswerComment(text(item, "AnswerComment"));
			response.getAnswers().add(answer);
		}
		return response;
	}

	/**
	 * Reads a Google Places search reply. The searched type, carried in the action after
	 * "GooglePlaceSearch_", becomes each place's type.
	 */
	public static List<GooglePlaceDetail> MapGooglePlaces(JSONObject obj, String action) throws JSONException {
		List<GooglePlaceDetail> list = new ArrayList<GooglePlaceDetail>();
		// The type is everything after the first underscore: "GooglePlaceSearch_restaurant" gives
		// "restaurant"; with no underscore indexOf returns -1 and the whole action is used.
		String type = action.substring(action.indexOf('_') + 1);
		JSONArray results = obj.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject item = results.getJSONObject(i);
			// geometry.location is required: a result without it throws and no places are returned
			// at all. getString turns the numeric lat and lng into text.
			JSONObject location = item.getJSONObject("geometry").getJSONObject("location");
			GooglePlaceDetail place = new GooglePlaceDetail();
			place.setPlaceName(text(item, "name"));
			place.setPlaceAdress(text(item, "vicinity"));
			place.setPlaceLati(location.getString("lat"));
			place.setPlaceLongi(location.getString("lng"));
			place.setPlaceType(type);
			list.add(place);
		}
		return list;
	}

	/** Keys as PolicyActivity reads them from the cached policy list. */
	public static List<PolicyDocumentDetail> MapPolicyDocuments(JSONArray array) throws JSONException {
		List<PolicyDocumentDetail> list = new ArrayList<PolicyDocumentDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PolicyDocumentDetail document = new PolicyDocumentDetail();
			document.setDocumentId(text(obj, "DocumentId"));
			document.setDocumentName(text(obj, "DocumentName"));
			// The type is read from the "Type" key, not from a DocumentType key.
			document.setDocumentType(text(obj, "Type"));
			document.setDocumentLibraryType(text(obj, "DocumentLibraryType"));
			list.add(document);
		}
		return list;
	}

	/** Keys as ResearchActivity reads them. */
	public static List<ResearchDetail> MapResearchDocuments(JSONArray array) throws JSONException {
		List<ResearchDetail> list = new ArrayList<ResearchDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ResearchDetail research = new ResearchDetail();
			research.setLinkText(text(obj, "LinkName"));
			research.setNavURL(text(obj, "URL"));
			list.add(research);
		}
		return list;
	}

	/** Keys as ResourcesActivity reads them. */
	public static List<ResourceDetail> MapResourceDocuments(JSONArray array) throws JSONException {
		List<ResourceDetail> list = new ArrayList<ResourceDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// ResourceDetail takes its values by position: DocumentId, Type, Title,
			// DocumentLibraryType, Description, Url; the order here has to match its constructor,
			// as two swapped strings would still compile.
			list.add(new ResourceDetail(text(obj, "DocumentId"), text(obj, "Type"), text(obj, "Title"),
					text(obj, "DocumentLibraryType"), text(obj, "Description"), text(obj, "Url")));
		}
		return list;
	}

	/** Keys as MenuDelegateMgmt reads and writes them. */
	public static List<DelegateDetail> MapDelegateDetail(JSONArray array) throws JSONException {
		List<DelegateDetail> list = new ArrayList<DelegateDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// Positional as well: DelegateId, Email, FirstName, LastName, DelegateType.
			list.add(new DelegateDetail(text(obj, "DelegateId"), text(obj, "Email"), text(obj, "FirstName"),
					text(obj, "LastName"), text(obj, "DelegateType")));
		}
		return list;
	}

	/** The consultant's other keys (Name, Email, Phone, Title, Company) are read from the cache by MenuMyConsultant. */
	public static ConsultantDetail MapConsultant(JSONObject obj) throws JSONException {
		ConsultantDetail consultant = new ConsultantDetail();
		consultant.setEncodedImage(text(obj, "Image"));
		return consultant;
	}

	/** Keys as ExpenseSummaryActivity reads them (also Title, SubmitAmount, PaidAmount there). */
	public static List<ExpenseSummary> MapExpenseSummary(JSONArray array) throws JSONException {
		List<ExpenseSummary> list = new ArrayList<ExpenseSummary>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ExpenseSummary summary = new ExpenseSummary();
			// Submit and paid dates stay as the server's text.
			summary.setSubmitDate(text(obj, "SubmitDate"));
			summary.setPaidDate(text(obj, "PaidDate"));
			list.add(summary);
		}
		return list;
	}

	/**
	 * Reads the grouped report list; each group holds a section heading and its reports.
	 */
	public static List<ExpenseReportGroup> MapExpenses(JSONArray array) throws JSONException {
		List<ExpenseReportGroup> list = new ArrayList<ExpenseReportGroup>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ExpenseReportGroup group = new ExpenseReportGroup();
			group.setSectionName(text(obj, "SectionName"));
			group.setSectionSubhead(text(obj, "SectionSubhead"));
			JSONArray reports = obj.optJSONArray("ElementList");
			for (int j = 0; reports != null && j < reports.length(); j++) {
				// Each report goes through MapExpenseReport; an absent ElementList leaves the
				// group empty, and one malformed report fails the whole call.
				group.getElementList().add(MapExpenseReport(reports.getJSONObject(j)));
			}
			list.add(group);
		}
		return list;
	}

	/** The inverse of ExpenseUtils.convertExpenseReportToJSON, plus the report's ErReceipts. */
	public static ExpenseReportDetail MapExpenseReport(JSONObject obj) throws JSONException {
		// The report id is read first so every line item and receipt below is built with the
		// parent's id rather than any id in its own object.
		int reportId = obj.optInt("ExpenseReportId");
		List<ExpenseReportLineItemDetail> lineItems = new ArrayList<ExpenseReportLineItemDetail>();
		JSONArray lineArray = obj.optJSONArray("ErLineItems");
		for (int i = 0; lineArray != null && i < lineArray.length(); i++) {
			JSONObject item = lineArray.getJSONObject(i);
			// Line item values go to the constructor by position; amounts and rates default to 0,
			// ids and categories to 0, and the three dates go through ExpenseUtils.parseDate.
			lineItems.add(new ExpenseReportLineItemDetail(reportId, item.optInt("ExpenseLineItemId"), text(item, "LiName"),
					ExpenseUtils.parseDate(text(item, "LiPeriodStart")), ExpenseUtils.parseDate(text(item, "LiPeriodEnd")),
					item.optInt("LiCategory"), item.optInt("LiSubCategory"), item.optDouble("LiAmount", 0), text(item, "LiDescription"),
					item.optDouble("LiExchangeRate", 0), ExpenseUtils.parseDate(text(item, "LiExchangeDate")),
					item.optDouble("LiIncurredAmount", 0), text(item, "LiExchangeMethod")));
		}
		List<ExpenseReceiptDetail> receipts = new ArrayList<ExpenseReceiptDetail>();
		JSONArray receiptArray = obj.optJSONArray("ErReceipts");
		for (int i = 0; receiptArray != null && i < receiptArray.length(); i++) {
			JSONObject item = receiptArray.getJSONObject(i);
			receipts.add(new ExpenseReceiptDetail(reportId, item.optInt("ReceiptId"), text(item, "FileName"), text(item, "MediaType")));
		}
		RemittanceInformation remitInfo = null;
		// RemittanceInfo is optional: absent or null leaves remitInfo null. Its two ids default to
		// -1 instead of 0 when missing, and the account and address are mapped only when present
		// and not null.
		if (!obj.isNull("RemittanceInfo")) {
			JSONObject remit = obj.getJSONObject("RemittanceInfo");
			remitInfo = new RemittanceInformation(remit.optInt("RemittanceId", -1), remit.optInt("RemitMethodId", -1),
					remit.isNull("RemitAccount") ? null : MapBankAccount(remit.getJSONObject("RemitAccount")),
					remit.isNull("RemitAddress") ? null : MapMailingAddress(remit.getJSONObject("RemitAddress")));
			remitInfo.setRemitMethodName(text(remit, "RemitMethodName"));
		}
		// Eighteen positional arguments; moving any of them shifts values into the wrong fields,
		// and the compiler catches only a mismatch of types, not two swapped strings or dates.
		return new ExpenseReportDetail(reportId, text(obj, "ErReportName"), text(obj, "ErRemitCurrencyType"),
				text(obj, "ErIncurredCurrencyType"), text(obj, "ErStatus"), obj.optInt("ErStatusId"),
				ExpenseUtils.parseDate(text(obj, "ErForPeriodStart")), ExpenseUtils.parseDate(text(obj, "ErForPeriodEnd")),
				ExpenseUtils.parseDate(text(obj, "ErDateSubmitted")), obj.optDouble("ErAmountSubmitted", 0),
				ExpenseUtils.parseDate(text(obj, "ErDateApproved")), obj.optDouble("ErAmountApproved", 0),
				lineItems, receipts, remitInfo, obj.optInt("ErReportTypeId"), text(obj, "ErReportTypeDescription"),
				ExpenseUtils.parseDate(text(obj, "ErDateCreated")));
	}

	/**
	 * Uses only reads that do not throw, so unlike the public readers it declares no
	 * JSONException; every absent field ends up null or 0.
	 */
	private static BankAccount MapBankAccount(JSONObject obj) {
		BankAccount account = new BankAccount();
		account.setAccountId(text(obj, "AccountId"));
		account.setAccountName(text(obj, "AccountName"));
		account.setAccountType(text(obj, "AccountType"));
		account.setAccountTypeId(obj.optInt("AccountTypeId"));
		account.setAccountCurrency(text(obj, "AccountCurrency"));
		account.setBankName(text(obj, "BankName"));
		account.setBankCity(text(obj, "BankCity"));
		account.setBankState(text(obj, "BankState"));
		account.setBankPhone(text(obj, "BankPhone"));
		account.setRoutingNumber(text(obj, "RoutingNumber"));
		account.setAccountNumber(text(obj, "AccountNumber"));
		account.setExternalAccountId(text(obj, "ExternalAccountId"));
		return account;
	}

	/**
	 * Shared by report remittance reading; of the street lines only Line1 is read, and AddressId
	 * defaults to 0.
	 */
	private static MailingAddress MapMailingAddress(JSONObject obj) {
		MailingAddress address = new MailingAddress();
		address.setAddressId(obj.optInt("AddressId"));
		address.setMailingName(text(obj, "MailingName"));
		address.setNickname(text(obj, "Nickname"));
		address.setLine1(text(obj, "Line1"));
		address.setCity(text(obj, "City"));
		address.setState(text(obj, "State"));
		address.setPostalCode(text(obj, "PostalCode"));
		address.setCountry(text(obj, "Country"));
		return address;
	}

	public static ExpensePDF MapExpensePDF(JSONObject obj) throws JSONException {
		ExpensePDF pdf = new ExpensePDF();
		// The PDF is kept as the encoded text; nothing is decoded here.
		pdf.setFileName(text(obj, "FileName"));
		pdf.setEncodedPDF(text(obj, "EncodedPDF"));
		return pdf;
	}

	public static ExpenseReceiptDetail MapReceipt(JSONObject obj) throws JSONException {
		// Here the report id comes from the receipt object's own ExpenseReportId, unlike
		// MapExpenseReport, which passes the parent report's id.
		ExpenseReceiptDetail receipt = new ExpenseReceiptDetail(obj.optInt("ExpenseReportId"), obj.optInt("ReceiptId"),
				text(obj, "FileName"), text(obj, "MediaType"));
		receipt.setEncodedReceipt(text(obj, "EncodedReceipt"));
		return receipt;
	}

	/**
	 * Reads the lookup lists and the address book that the expense screens choose from.
	 */
	public static ExpenseSupportingEntities MapSupportingEntities(JSONObject obj) throws JSONException {
		ExpenseSupportingEntities entities = new ExpenseSupportingEntities();
		// Each lookup list is set only when its array is present; otherwise its setter is not
		// called and the object keeps what its constructor gave. ExpenseCategories differs: it is
		// set in every case, to null when absent.
		JSONArray array = obj.optJSONArray("AccountTypes");
		if (array != null) {
			List<AccountType> list = new ArrayList<AccountType>();
			for (int i = 0; i < array.length(); i++) {
				AccountType item = new AccountType();
				item.setId(array.getJSONObject(i).optInt("Id"));
				item.setDescription(text(array.getJSONObject(i), "Description"));
				list.add(item);
			}
			entities.setAccountTypes(list);
		}
		array = obj.optJSONArray("AddressTypes");
		if (array != null) {
			List<AddressType> list = new ArrayList<AddressType>();
			for (int i = 0; i < array.length(); i++) {
				AddressType item = new AddressType();
				item.setId(array.getJSONObject(i).optInt("Id"));
				item.setDescription(text(array.getJSONObject(i), "Description"));
				list.add(item);
			}
			entities.setAddressTypes(list);
		}
		array = obj.optJSONArray("RemittanceMethods");
		if (array != null) {
			List<RemittanceMethod> list = new ArrayList<RemittanceMethod>();
			for (int i = 0; i < array.length(); i++) {
				RemittanceMethod item = new RemittanceMethod();
				item.setId(array.getJSONObject(i).optInt("Id"));
				item.setDescription(text(array.getJSONObject(i), "Description"));
				list.add(item);
			}
			entities.setRemittanceMethods(list);
		}
		array = obj.optJSONArray("ReportStatuses");
		if (array != null) {
			List<ExpenseReportStatus> list = new ArrayList<ExpenseReportStatus>();
			for (int i = 0; i < array.length(); i++) {
				ExpenseReportStatus item = new ExpenseReportStatus();
				item.setId(array.getJSONObject(i).optInt("Id"));
				item.setDescription(text(array.getJSONObject(i), "Description"));
				list.add(item);
			}
			entities.setReportStatuses(list);
		}
		entities.setExpenseCategories(MapExpenseCategories(obj.optJSONArray("ExpenseCategories")));
		array = obj.optJSONArray("ExpenseCurrency");
		if (array != null) {
			List<ExpenseCurrency> list = new ArrayList<ExpenseCurrency>();
			for (int i = 0; i < array.length(); i++) {
				ExpenseCurrency item = new ExpenseCurrency();
				// Currencies are keyed by their Code text, not by a numeric Id like the other
				// lookups.
				item.setCode(text(array.getJSONObject(i), "Code"));
				item.setDescription(text(array.getJSONObject(i), "Description"));
				list.add(item);
			}
			entities.setExpenseCurrency(list);
		}
		// The address book is mapped only when present and not null; a non-object value throws.
		if (!obj.isNull("AddressBook")) {
			entities.setAddressBook(MapAddressBook(obj.getJSONObject("AddressBook")));
		}
		return entities;
	}

	private static List<ExpenseCategory> MapExpenseCategories(JSONArray array) throws JSONException {
		// Returns null, not an empty list, for an absent array, so a leaf category's
		// ChildCategories is null; nesting recurses to whatever depth the JSON has.
		if (array == null) {
			return null;
		}
		List<ExpenseCategory> list = new ArrayList<ExpenseCategory>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ExpenseCategory category = new ExpenseCategory();
			category.setId(obj.optInt("Id"));
			category.setDescription(text(obj, "Description"));
			category.setChildCategories(MapExpenseCategories(obj.optJSONArray("ChildCategories")));
			list.add(category);
		}
		return list;
	}

	private static AddressBook MapAddressBook(JSONObject obj) throws JSONException {
		AddressBook book = new AddressBook();
		JSONArray array = obj.optJSONArray("CheckAddressList");
		// As in MapSupportingEntities, each list is set only when its array exists.
		if (array != null) {
			List<ExpenseRemittanceAddress> list = new ArrayList<ExpenseRemittanceAddress>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ExpenseRemittanceAddress address = new ExpenseRemittanceAddress();
				address.setAddressId(item.optInt("AddressId"));
				address.setAddressLine(text(item, "AddressLine"));
				address.setAddressTypeId(text(item, "AddressTypeId"));
				address.setCity(text(item, "City"));
				address.setCountry(text(item, "Country"));
				address.setMailingName(text(item, "MailingName"));
				address.setNickname(text(item, "Nickname"));
				address.setPostalCode(text(item, "PostalCode"));
				address.setState(text(item, "State"));
				list.add(address);
			}
			book.setCheckAddressList(list);
		}
		array = obj.optJSONArray("DirectDepositList");
		if (array != null) {
			List<ExpenseRemittanceDirectDeposit> list = new ArrayList<ExpenseRemittanceDirectDeposit>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ExpenseRemittanceDirectDeposit deposit = new ExpenseRemittanceDirectDeposit();
				deposit.setAccountCurrency(text(item, "AccountCurrency"));
				deposit.setAccountId(item.optInt("AccountId"));
				deposit.setAccountName(text(item, "AccountName"));
				deposit.setAccountNumber(text(item, "AccountNumber"));
				// Masked and unmasked account and routing numbers are both kept, each from its own
				// key.
				deposit.setAccountNumberUnmasked(text(item, "AccountNumberUnmasked"));
				deposit.setAccountType(text(item, "AccountType"));
				deposit.setAccountTypeId(item.optInt("AccountTypeId"));
				deposit.setBankName(text(item, "BankName"));
				deposit.setBankPhoneNumber(text(item, "BankPhoneNumber"));
				deposit.setBankCity(text(item, "BankCity"));
				deposit.setBankState(text(item, "BankState"));
				deposit.setExternalAcountId(text(item, "ExternalAcountId"));
				deposit.setRoutingNumber(text(item, "RoutingNumber"));
				deposit.setRoutingNumberUnmasked(text(item, "RoutingNumberUnmasked"));
				deposit.setSource(text(item, "Source"));
				list.add(deposit);
			}
			book.setDirectDepositList(list);
		}
		return book;
	}

	public static List<BankAccount> MapPaymentAccounts(JSONArray array) throws JSONException {
		List<BankAccount> list = new ArrayList<BankAccount>();
		for (int i = 0; i < array.length(); i++) {
			// Each account goes through the same MapBankAccount used for a report's RemitAccount.
			list.add(MapBankAccount(array.getJSONObject(i)));
		}
		return list;
	}

	/** The conversion flag has no setter, so the full constructor is used. */
	public static ExpenseUser MapExpenseUser(JSONObject obj) throws JSONException {
		// Constructor order: UserAccountId, UserAccountTypeId, TransfereeType, Authenticated,
		// MobileExpenseAccessDenied, AllowIncurredCurrencyConversion; the three flags default to
		// false.
		return new ExpenseUser(text(obj, "UserAccountId"), text(obj, "UserAccountTypeId"), text(obj, "TransfereeType"),
				obj.optBoolean("Authenticated"), obj.optBoolean("MobileExpenseAccessDenied"),
				obj.optBoolean("AllowIncurredCurrencyConversion"));
	}

	public static CurrencyConversion MapCurrencyConversion(JSONObject obj) throws JSONException {
		CurrencyConversion conversion = new CurrencyConversion();
		// A missing rate reads as 0, the same as a real zero rate.
		conversion.setExchangeRate(obj.optDouble("ExchangeRate", 0));
		conversion.setExchangeDate(ExpenseUtils.parseDate(text(obj, "ExchangeDate")));
		return conversion;
	}

	/**
	 * Reads the session a delegate gets for one relocation, with its own Token.
	 */
	public static DelegateRelocation MapDelegateRelocation(JSONObject obj) throws JSONException {
		DelegateRelocation relocation = new DelegateRelocation();
		relocation.setToken(text(obj, "Token"));
		relocation.setTransfereeType(text(obj, "TransfereeType"));
		// Read as text here, so true arrives as "true", whereas MapUserLogin reads the same key as
		// a flag.
		relocation.setTransfereeHasExpenses(text(obj, "TransfereeHasExpenses"));
		relocation.setExpensesAccessRole(text(obj, "ExpensesAccessRole"));
		relocation.setExpensesConfigurationStatus(text(obj, "ExpensesConfigurationStatus"));
		// The lump-sum key here is IsLumpSumUser; the login reply uses LumpSumUser.
		relocation.setIsLumpSumUser(obj.optBoolean("IsLumpSumUser"));
		relocation.setLumpSumInitiationTasksStatus(text(obj, "LumpSumInitiationTasksStatus"));
		return relocation;
	}

	/** MetaData is a list of {"Name", "Value"} pairs. */
	public static JSONObject MapApplicationEvent(String appFeatureCode, String eventDtm, String platform, List<NameValuePair> metaData) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("AppFeatureCode", appFeatureCode);
			obj.put("EventDtm", eventDtm);
			obj.put("Platform", platform);
			JSONArray pairs = new JSONArray();
			// MetaData is written in every case, as an empty array when the list is null or empty;
			// a pair whose value is null is written with Name alone, since put drops null values.
			for (int i = 0; metaData != null && i < metaData.size(); i++) {
				pairs.put(new JSONObject().put("Name", metaData.get(i).getName()).put("Value", metaData.get(i).getValue()));
			}
			obj.put("MetaData", pairs);
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}

	/** Questions is an object of question id to question text, kept in the server's order. */
	public static SecretQuestions MapSecretQuestions(JSONObject obj) throws JSONException {
		SecretQuestions questions = new SecretQuestions();
		JSONObject map = obj.optJSONObject("Questions");
		if (map != null) {
			// getString turns each question value into text; an absent Questions leaves the map as
			// constructed.
			Iterator<String> ids = map.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				questions.getQuestions().put(id, map.getString(id));
			}
		}
		questions.setSelectedQuestion(text(obj, "SelectedQuestion"));
		return questions;
	}

	/**
	 * Builds the change-password body from the getters as they are; nothing here checks the
	 * passwords or the answer.
	 */
	public static JSONObject MapChangePassword(ChangePassword passwordInfo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Email", passwordInfo.getEmail());
			obj.put("OldPassword", passwordInfo.getOldPassword());
			obj.put("Password", passwordInfo.getPassword());
			obj.put("SecretQuestionID", passwordInfo.getSecretQuestionID());
			obj.put("SecretAnswer", passwordInfo.getSecretAnswer());
			obj.put("Acknowledged", passwordInfo.getAcknowledged());
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}

	public static ChangePasswordResponse MapChangePasswordResponse(JSONObject obj) throws JSONException {
		ChangePasswordResponse response = new ChangePasswordResponse();
		response.setSuccess(obj.optBoolean("Success"));
		// ValidationErrors is null when absent or JSON null and otherwise a list, possibly empty;
		// textList on its own would have turned the absent case into an empty list.
		response.setValidationErrors(obj.isNull("ValidationErrors") ? null : textList(obj.getJSONArray("ValidationErrors")));
		return response;
	}

	/** ReturnMessage is the key ServiceApi reads from the answer reply too. */
	public static ForgotPasswordInfoReturn MapForgotPasswordInfoReturned(JSONObject obj) throws JSONException {
		ForgotPasswordInfoReturn info = new ForgotPasswordInfoReturn();
		info.setQuestionText(text(obj, "QuestionText"));
		info.setReturnMessage(text(obj, "ReturnMessage"));
		return info;
	}

	public static AccountBalance MapLumpSumAccountBalance(JSONObject obj) throws JSONException {
		AccountBalance balance = new AccountBalance();
		// The amount defaults to 0 when absent.
		balance.setAmount(obj.optDouble("Amount", 0));
		balance.setSterlingAccount(text(obj, "SterlingAccount"));
		return balance;
	}

	/** ChildCategories stays null when absent. */
	public static List<LumpSumCategory> MapLumpSumCategory(JSONArray array) throws JSONException {
		List<LumpSumCategory> list = new ArrayList<LumpSumCategory>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			LumpSumCategory category = new LumpSumCategory();
			category.setCategoryId(text(obj, "CategoryId"));
			category.setCategoryCode(text(obj, "CategoryCode"));
			category.setCategoryDisplayName(text(obj, "CategoryDisplayName"));
			// The display order defaults to 0 when absent.
			category.setCategoryDisplayOrder(obj.optInt("CategoryDisplayOrder"));
			// Recurses into ChildCategories; getJSONArray throws when the value is present but not
			// an array, failing the whole list.
			category.setChildCategories(obj.isNull("ChildCategories") ? null : MapLumpSumCategory(obj.getJSONArray("ChildCategories")));
			list.add(category);
		}
		return list;
	}

	public static List<LumpSumSupplier> MapLumpSumSuppliers(JSONArray array) throws JSONException {
		List<LumpSumSupplier> list = new ArrayList<LumpSumSupplier>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			LumpSumSupplier supplier = new LumpSumSupplier();
			supplier.setSupplierId(text(obj, "SupplierId"));
			supplier.setSupplierName(text(obj, "SupplierName"));
			supplier.setCategoryId(text(obj, "CategoryId"));
			supplier.setShortDescription(text(obj, "ShortDescription"));
			supplier.setLongDescription(text(obj, "LongDescription"));
			supplier.setLogoUrl(text(obj, "LogoUrl"));
			supplier.setTermConditions(text(obj, "TermConditions"));
			supplier.setDisclaimer(text(obj, "Disclaimer"));
			supplier.setRequestQuoteType(text(obj, "RequestQuoteType"));
			supplier.setRequestQuoteUrl(text(obj, "RequestQuoteUrl"));
			supplier.setQuoteConfirmationText(text(obj, "QuoteConfirmationText"));
			// The last quote time stays as the server's text.
			supplier.setLastQuoteSubmittedDtm(text(obj, "LastQuoteSubmittedDtm"));
			list.add(supplier);
		}
		return list;
	}

	public static JSONObject MapLumpSumStatistics(LumpSumSupplierStatistics stat) {
		JSONObject obj = new JSONObject();
		try {
			// Only SupplierId goes into the body.
			obj.put("SupplierId", stat.getSupplierId());
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}

	/** The relocation tasks of a lump-sum user (LumpSum/LoadRelocationTasks/). */
	public static List<LumpSumTask> MapLumpSumPersonalTask(JSONArray array) throws JSONException {
		// Reads only TaskId, TaskName and Status of each task; the writer overload of the same
		// name below builds the SavePersonalTask body.
		List<LumpSumTask> list = new ArrayList<LumpSumTask>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			LumpSumTask task = new LumpSumTask();
			task.setTaskId(text(obj, "TaskId"));
			task.setTaskName(text(obj, "TaskName"));
			task.setStatus(text(obj, "Status"));
			list.add(task);
		}
		return list;
	}

	/** The body of LumpSum/SavePersonalTask/. */
	public static JSONObject MapLumpSumPersonalTask(LumpSumPersonalTask task) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("TaskId", task.getTaskId());
			LumpSumPersonalTaskPersonalInfo info = task.getPersonalInformation();
			// PersonalInformation and AdditionalInfo are written only when the task has them;
			// PhoneNumberList is written whenever no earlier put failed, as an empty array when
			// the list is null.
			if (info != null) {
				// put returns its JSONObject, so the chain builds the nested object before it is
				// stored under its key.
				obj.put("PersonalInformation", new JSONObject()
						.put("Salutation", info.getSalutation())
						.put("FirstName", info.getFirstName())
						.put("MiddleName", info.getMiddleName())
						.put("LastName", info.getLastName())
						.put("Suffix", info.getSuffix())
						.put("HaveYouRelocatedBefore", info.getHaveYouRelocatedBefore())
						.put("PreviousExperience", info.getPreviousExperience())
						.put("HomeownerRenter", info.getHomeownerRenter())
						.put("Email", info.getEmail()));
			}
			LumpSumPersonalTaskAdditionalInfo additional = task.getAdditionalInfo();
			if (additional != null) {
				JSONArray familyMembers = new JSONArray();
				// The list getter is called again on every pass; a null list yields an empty
				// array.
				for (int i = 0; additional.getFamilyMemberList() != null && i < additional.getFamilyMemberList().size(); i++) {
					LumpSumPersonalTaskFamilyMember member = additional.getFamilyMemberList().get(i);
					familyMembers.put(new JSONObject()
							.put("FirstName", member.getFirstName())
							.put("LastName", member.getLastName())
							.put("BirthYear", member.getBirthYear())
							.put("IsDependent", member.getIsDependent())
							.put("RelationshipToTransferee", member.getRelationshipToTransferee()));
				}
				JSONArray pets = new JSONArray();
				for (int i = 0; additional.getPetInfoList() != null && i < additional.getPetInfoList().size(); i++) {
					LumpSumPersonalTaskPetInfo pet = additional.getPetInfoList().get(i);
					pets.put(new JSONObject().put("PetType", pet.getPetType()));
				}
				JSONArray addresses = new JSONArray();
				for (int i = 0; additional.getAddressList() != null && i < additional.getAddressList().size(); i++) {
					LumpSumPersonalTaskAddress address = additional.getAddressList().get(i);
					addresses.put(new JSONObject()
							.put("AddressType", address.getAddressType())
							.put("Address1", address.getAddress1())
							.put("Address2", address.getAddress2())
							.put("Address3", address.getAddress3())
							.put("City", address.getCity())
							.put("State", address.getState())
							.put("Zip", address.getZip())
							.put("Country", address.getCountry()));
				}
				// FamilyMemberList, PetInfoList and AddressList are arrays in every case, empty
				// when their lists are null, and PhoneNumbers goes through the same
				// MapPhoneNumbers as the top-level PhoneNumberList.
				obj.put("AdditionalInfo", new JSONObject()
						.put("TransfereeLegalName", additional.getTransfereeLegalName())
						.put("MaritalStatus", additional.getMaritalStatus())
						.put("HasFamilyMembers", additional.getHasFamilyMembers())
						.put("FamilyMemberList", familyMembers)
						.put("HasPets", additional.getHasPets())
						.put("PetInfoList", pets)
						.put("AddressList", addresses)
						.put("PrimaryContact", additional.getPrimaryContact())
						.put("HasSpouse", additional.getHasSpouse())
						.put("SpouseSalutation", additional.getSpouseSalutation())
						.put("SpouseFirstName", additional.getSpouseFirstName())
						.put("SpouseMiddleName", additional.getSpouseMiddleName())
						.put("SpouseLastName", additional.getSpouseLastName())
						.put("SpouseSuffix", additional.getSpouseSuffix())
						.put("SpouseLegalName", additional.getSpouseLegalName())
						.put("SpouseRelationToTransferee", additional.getSpouseRelationToTransferee())
						.put("SpousePhoneNumber", additional.getSpousePhoneNumber())
						.put("SpousePhoneNumberExt", additional.getSpousePhoneNumberExt())
						.put("SpouseEmail", additional.getSpouseEmail())
						.put("PhoneNumbers", MapPhoneNumbers(additional.getPhoneNumbers())));
			}
			// If an earlier put throws, this line is skipped and the logged, partial object is
			// returned without PhoneNumberList.
			obj.put("PhoneNumberList", MapPhoneNumbers(task.getPhoneNumberList()));
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}

	private static JSONArray MapPhoneNumbers(List<LumpSumPersonalTaskPhoneNumber> phoneNumbers) throws JSONException {
		JSONArray array = new JSONArray();
		// Null or empty input gives an empty array; the result is never null.
		for (int i = 0; phoneNumbers != null && i < phoneNumbers.size(); i++) {
			LumpSumPersonalTaskPhoneNumber phone = phoneNumbers.get(i);
			array.put(new JSONObject()
					.put("PhoneType", phone.getPhoneType())
					.put("Phone", phone.getPhone())
					.put("PhoneExt", phone.getPhoneExt())
					.put("PhoneIsPrimary", phone.getPhoneIsPrimary()));
		}
		return array;
	}

	public static JSONObject MapLumpSumExpenseTask(LumpSumExpenseTask task) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("TaskId", task.getTaskId());
			// The SSN is written as the task holds it, with no format check here.
			obj.put("SSN", task.getSSN());
			obj.put("TaxFillingStatus", task.getTaxFillingStatus());
			obj.put("NumberOfDependents", task.getNumberOfDependents());
		} catch (JSONException e) {
			Logging.e("ServiceMapper", e.getMessage());
		}
		return obj;
	}
}
