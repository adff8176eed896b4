package com.bridalor.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for every server the app calls over HTTP, on 127.0.0.1 with the JDK's HttpServer: the
 * sign-in host (Authentication/Authenticate), the main API (every ServiceApi action, DocumentData,
 * Delegates), the expense API (mobile-services/api/user/...), the Google Places search, and the
 * Twitter and LinkedIn OAuth 1.0a and Facebook OAuth 2.0 token, authorize and post calls. The app's setting (system
 * property mymc.server) points all those hosts here with their paths kept, so the path alone picks
 * the handler; repeated slashes are folded. It starts from the seed file seed.json beside this
 * class and keeps every change in memory: sign-in checks the password and hands out a token, every
 * API call must carry a known token (else 403), reads answer from that user's relocation, saves
 * change it. The text {server} in the seed stands for this server's address.
 */
public class StubServer {

	static final String EXPENSE_PATH = "mobile-services/api/user/";
	static final String DRAFT = "Draft", SUBMITTED = "Submitted", PAID = "Paid";
	// Expense keys: the data classes' property names, as ServiceMapper and ExpenseUtils use them.
	static final String REPORT_ID = "ExpenseReportId", STATUS = "ErStatus", STATUS_ID = "ErStatusId",
			LINE_ITEMS = "ErLineItems", LINE_ITEM_ID = "ExpenseLineItemId", AMOUNT = "LiAmount",
			RECEIPTS = "ErReceipts", RECEIPT_ID = "ReceiptId", ENCODED_RECEIPT = "EncodedReceipt",
			DATE_SUBMITTED = "ErDateSubmitted", AMOUNT_SUBMITTED = "ErAmountSubmitted",
			AMOUNT_APPROVED = "ErAmountApproved", DATE_CREATED = "ErDateCreated", REPORT_NAME = "ErReportName";
	/** The plain reads: the relocation's value under the action's name, else the common one. */
	static final List<String> READS = Arrays.asList("Contacts", "PersonalTask", "RelocationTask", "ServicesV2",
			"Destination", "MessageCenter/GetMessages", "Surveys/GetSurvey", "Policy", "Research", "Resources", "Delegates",
			"Consultant", "Expense", "LumpSum/AccountBalance", "LumpSum/Categories", "LumpSum/Suppliers",
			"LumpSum/LoadRelocationTasks", "supportingentities", "paymentaccounts", "user");
	static final String EXPENSE_DATE = "yyyy-MM-dd'T'HH:mm:ss", MESSAGE_DATE = "MM/dd/yyyy HH:mm:ss";

	private final HttpServer server;
	private Map<String, Object> users, relocations, common;
	private List<Object> places;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Map<String, String>> oauthTokens = new HashMap<String, Map<String, String>>();
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	private final List<String> requests = new ArrayList<String>();
	private long nextId = 9000;
	private final List<String> failingExpenseActions = new ArrayList<String>();

	private static final class Session {
		final String user, relocation;

		Session(String user, String relocation) {
			this.user = user;
			this.relocation = relocation;
		}
	}

	private static final class Reply {
		final int status;
		final byte[] body;
		final String type, location;

		Reply(int status, String body, String type, String location) {
			this(status, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), type, location);
		}

		Reply(int status, byte[] body, String type, String location) {
			this.status = status;
			this.body = body;
			this.type = type;
			this.location = location;
		}
	}

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		reset();
	}

	/** Puts back the seed data and the first new id, and forgets every session, token and post. */
	public synchronized void reset() throws IOException {
		nextId = 9000;
		sessions.clear();
		oauthTokens.clear();
		posts.clear();
		failingExpenseActions.clear();
		requests.clear();
		nextId = 9000;
		String seed = new String(read(StubServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8);
		Map<String, Object> data = Json.object(Json.parse(seed.replace("{server}", getUrl())));
		users = Json.object(data.get("Users"));
		relocations = Json.object(data.get("Relocations"));
		common = Json.object(data.get("Common"));
		places = Json.array(data.get("Places"));
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for the app's setting mymc.server, e.g. http://127.0.0.1:8080. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Forgets every token handed out, so the next call with one answers 403. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/** Makes the expense API answer 500 to these actions (e.g. "paymentaccounts") until the next reset. */
	public synchronized void failExpenseActions(String... actions) {
		failingExpenseActions.addAll(Arrays.asList(actions));
	}

	/** Every request received since the last reset, oldest first: "METHOD path[?query][ body]". */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** A relocation's list under key, live as the calls see it, for tests to read or take items from. */
	public synchronized List<Object> list(String relocation, String key) {
		return list(Json.object(relocations.get(relocation)), key);
	}

	/** Puts a JSON item first in that list, as the back office does when it publishes one. */
	public synchronized void publish(String relocation, String key, String json) {
		list(relocation, key).add(0, Json.parse(json.replace("{server}", getUrl())));
	}

	/** The Twitter, LinkedIn and Facebook posts received, oldest first. */
	public synchronized List<Map<String, Object>> getPosts() {
		return new ArrayList<Map<String, Object>>(posts);
	}

	/** A relocation's data as the server holds it now (Destination, Delegates, ApplicationEvents...). */
	public synchronized Map<String, Object> getRelocation(String id) {
		return Json.object(relocations.get(id));
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		stub.start();
		System.out.println("Stand-in server on " + stub.getUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			// The target as sent: a path starting with "//" would otherwise read as a host.
			String[] target = exchange.getRequestURI().toString().split("\\?", 2);
			String path = decode(target[0]).replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
			Map<String, String> query = form(target.length > 1 ? target[1] : null);
			String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
			synchronized (this) {
				requests.add(exchange.getRequestMethod() + " " + path + (target.length > 1 ? "?" + target[1] : "") + (body.isEmpty() ? "" : " " + body));
				reply = route(exchange.getRequestMethod(), path, query, body, exchange.getRequestHeaders());
			}
		} catch (RuntimeException e) {
			reply = text(400, "Bad request: " + e);
		}
		if (reply.location != null)
			exchange.getResponseHeaders().set("Location", reply.location);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(String method, String path, Map<String, String> query, String body, Headers headers) {
		if (path.equals("Authentication/Authenticate"))
			return signIn(query.get("username"), query.get("password"));
		if (path.equals("maps/api/place/search/json"))
			return searchPlaces(query);
		if (path.equals("dialog/oauth") || path.equals("oauth/access_token") && query.containsKey("code"))
			return oauth2(path, query);
		if (path.matches("(uas/)?oauth/\\w+"))
			return oauth(path.replaceAll(".*/", "").toLowerCase(Locale.US), query, oauthParameters(headers));
		if (path.startsWith("1.1/statuses/") || path.startsWith("v1/people/") || path.equals("me/feed"))
			return socialPost(path, query, body, headers);
		if (path.startsWith("images/") && Json.object(common.get("Images")).containsKey(path.substring(7)))
			return new Reply(200, Base64.getDecoder().decode((String) Json.object(common.get("Images")).get(path.substring(7))), "image/png", null);
		// Help, cyber-security and privacy PDFs, fetched by name without a token
		for (Map.Entry<String, Object> document : Json.object(common.get("PublicDocuments")).entrySet())
			if (path.endsWith(document.getKey()))
				return new Reply(200, pdf(Json.array(document.getValue())), "application/pdf", null);
		if (path.startsWith("ForgotPassword/"))
			return forgotPassword(path, Json.object(Json.parse(body)));

		Map<String, String> form = body.startsWith("{") ? new HashMap<String, String>() : form(body);
		String token = headers.getFirst("token") != null ? headers.getFirst("token") : form.get("token");
		Session session = token == null ? null : sessions.get(token);
		if (session == null)
			return text(403, "Unknown or missing token");
		Map<String, Object> user = Json.object(users.get(session.user));
		Map<String, Object> login = Json.object(user.get("Login"));
		Map<String, Object> data = session.relocation == null ? new LinkedHashMap<String, Object>() : Json.object(relocations.get(session.relocation));

		String action = path.startsWith(EXPENSE_PATH) ? path.substring(EXPENSE_PATH.length()) : path;
		String id = "";
		Matcher withId = Pattern.compile("(exprptdel|delreceipt|receipt|Delegates)/(?!Relocations$)(.+)").matcher(action);
		if (withId.matches()) {
			action = withId.group(1);
			id = withId.group(2);
		}
		Map<String, Object> in = body.startsWith("{") ? Json.object(Json.parse(body)) : new LinkedHashMap<String, Object>();
		if (path.startsWith(EXPENSE_PATH) && failingExpenseActions.contains(action))
			return text(500, "Expense service failure");

		switch (method + " " + action) {
		case "GET Delegates/Relocations":
			return delegateRelocation(session, login, query.get("RelocationID"));
		case "GET DocumentData":
			return documentData(data, query);
		case "POST Delegates":
			return id.isEmpty() ? addDelegate(data, in) : removeDelegate(data, id);
		case "GET MessageCenter/SetMessageStatus":
			return setMessageStatus(data, query.get("id"), query.get("type"), query.get("actionCode"));
		case "POST MessageCenter/SendNewMessage":
		case "POST MessageCenter/RespondToMessage":
		case "POST MessageCenter/AcknowledgeMessage":
			return postMessage(data, action.substring(action.indexOf('/') + 1), in);
		case "POST Surveys/SubmitSurvey":
			return submitSurvey(data, in);
		case "POST CustomerSatisfaction/SaveFastFeedback":
			login.put("DisplayCustomerSatification", false);
			return keep(data, "FastFeedback", in);
		case "POST UserSetting/SetUserSetting":
			Map<String, Object> settings = Json.object(user.computeIfAbsent("Settings", k -> new LinkedHashMap<String, Object>()));
			settings.put(string(in, "SettingCode"), get(in, "Value"));
			if ("IS_OPT-IN_MOBILE_SURVEYS".equals(string(in, "SettingCode")))
				login.put("DisplayMobileSurveyOptIn", false);
			return json(settings);
		case "POST Application/RecordApplicationEvent":
			return keep(data, "ApplicationEvents", in);
		case "POST UserAccount/SetUserHasAgreedToCyberSecurityAcknowledgement":
			login.put("IsCyberSecurityAgreementAcknowledged", true);
			return json(login);
		case "POST UserAccount/SetUsersResponseToPrivacyPolicyAcknowledgement":
			login.put("IsPrivacyPolicyAcknowledged", Boolean.parseBoolean(query.get("didAcceptPrivacyPolicy")));
			return json(login);
		case "GET ResetPassword/PasswordValidationRules":
			List<Object> rules = new ArrayList<Object>();
			for (Object rule : Json.array(common.get("PasswordRules")))
				rules.add(get(Json.object(rule), "Text"));
			return json(rules);
		case "GET ResetPassword/SecretQuestions":
			return json(map("Questions", common.get("SecretQuestions"), "SelectedQuestion", user.get("SecretQuestionId")));
		case "POST ResetPassword/ChangePassword":
			return changePassword(user, login, in);
		case "POST LumpSum/LogSupplierStatistics":
			return keep(data, "SupplierStatistics", in);
		case "POST LumpSum/SavePersonalTask":
		case "POST LumpSum/SaveCPMTask":
			return saveLumpSumTask(data, in);
		case "GET LumpSum/RequestQuote":
		case "POST LumpSum/RequestQuote":
			return requestQuote(data, method, query, form, token);
		case "GET expensereports":
			return json(expenseReports(data));
		case "POST svexprpts":
			return saveReport(data, in);
		case "POST expensereportpdf":
			return reportPdf(in);
		case "DELETE exprptdel":
			String reportId = id;
			if (removeReport(data, reportId) == null)
				return text(404, "No such report");
			table(data, "Receipts").values().removeIf(receipt -> reportId.equals(string(Json.object(receipt), REPORT_ID)));
			return text(204, null);
		case "GET receipt":
			return table(data, "Receipts").containsKey(id) ? json(table(data, "Receipts").get(id)) : text(404, "No such receipt");
		case "PUT svreceipt":
			return saveReceipt(data, in);
		case "DELETE delreceipt":
			return table(data, "Receipts").remove(id) == null ? text(404, "No such receipt") : text(204, null);
		case "POST currencyconversion":
			return convertCurrency(in);
		default:
			// A read with nothing to give answers JSON null, as the service writes a missing object
			// (a delegate's own account, before choosing a relocation, has no consultant).
			Object value = data.containsKey(action) ? data.get(action) : common.get(action);
			return method.equals("GET") && READS.contains(action) ? json(value) : text(404, "No such action: " + method + " " + path);
		}
	}

	// Sign-in and accounts

	private Reply signIn(String username, String password) {
		Object user = username == null ? null : users.get(username.toLowerCase(Locale.US));
		if (user == null || !Json.object(user).get("Password").equals(password))
			return json(map("IsSuccessful", false, "LoginFailureMessage",
					"Login Attempt Failed|The user name or password you entered is not correct."));
		String token = UUID.randomUUID().toString();
		sessions.put(token, new Session(username.toLowerCase(Locale.US), (String) Json.object(user).get("Relocation")));
		Map<String, Object> login = loginOf(username.toLowerCase(Locale.US));
		login.put("IsSuccessful", true);
		login.put("Token", token);
		login.put("Host", "127.0.0.1:" + getPort());
		return json(login);
	}

	/** Hands a delegate a token of its own for one of the relocations it may act on. */
	private Reply delegateRelocation(Session session, Map<String, Object> login, String relocationId) {
		if (find(Json.array(login.get("RelocationInfo")), "RelocationId", relocationId) == null)
			return text(404, "No such relocation for this delegate");
		Map<String, Object> owner = loginOf((String) Json.object(relocations.get(relocationId)).get("Owner"));
		String token = UUID.randomUUID().toString();
		sessions.put(token, new Session(session.user, relocationId));
		return json(map("Token", token, "TransfereeType", owner.get("TransfereeType"),
				"TransfereeHasExpenses", String.valueOf(owner.get("TransfereeHasExpenses")),
				"ExpensesAccessRole", owner.get("ExpensesAccessRole"),
				"ExpensesConfigurationStatus", owner.get("ExpensesConfigurationStatus"),
				"IsLumpSumUser", owner.get("LumpSumUser"),
				"LumpSumInitiationTasksStatus", owner.get("LumpSumInitiationTasksStatus")));
	}

	/** The common sign-in defaults overlaid with the user's own values. */
	private Map<String, Object> loginOf(String username) {
		Map<String, Object> login = new LinkedHashMap<String, Object>(Json.object(common.get("Login")));
		login.putAll(Json.object(Json.object(users.get(username)).get("Login")));
		return login;
	}

	private Reply changePassword(Map<String, Object> user, Map<String, Object> login, Map<String, Object> in) {
		String password = string(in, "Password");
		List<Object> errors = new ArrayList<Object>();
		if (!user.get("Password").equals(string(in, "OldPassword")))
			errors.add("The current password is not correct.");
		for (Object rule : Json.array(common.get("PasswordRules"))) {
			if (password == null || !password.matches(string(Json.object(rule), "Pattern")))
				errors.add(get(Json.object(rule), "Text"));
		}
		if (errors.isEmpty()) {
			user.put("Password", password);
			user.put("SecretQuestionId", string(in, "SecretQuestionID"));
			user.put("SecretAnswer", string(in, "SecretAnswer"));
			login.put("AccountStatus", "Active");
			login.put("PasswordExpired", false);
			login.put("Acknowledged", string(in, "Acknowledged"));
		}
		return json(map("Success", errors.isEmpty(), "ValidationErrors", errors));
	}

	private Reply forgotPassword(String path, Map<String, Object> in) {
		String email = string(in, "Email");
		Map<String, Object> user = email == null ? null : Json.object(users.get(email.toLowerCase(Locale.US)));
		if (user == null)
			return json(map("QuestionText", null, "ReturnMessage", "No account was found for that e-mail address."));
		if (path.endsWith("ForgotPasswordInit"))
			return json(map("QuestionText", Json.object(common.get("SecretQuestions")).get(user.get("SecretQuestionId")), "ReturnMessage", ""));
		String answer = string(in, "SecretAnswer");
		if (answer == null || !answer.trim().equalsIgnoreCase(String.valueOf(user.get("SecretAnswer"))))
			return json(map("ReturnMessage", "The answer does not match our records."));
		String temporary = "Tmp" + UUID.randomUUID().toString().substring(0, 8) + "!";
		user.put("Password", temporary);
		Json.object(user.get("Login")).put("AccountStatus", "reset");
		Json.array(user.computeIfAbsent("Outbox", k -> new ArrayList<Object>())).add("Your temporary password is " + temporary);
		return json(map("ReturnMessage", "A temporary password has been sent to " + email + "."));
	}

	// Relocation data

	private Reply addDelegate(Map<String, Object> data, Map<String, Object> in) {
		Map<String, Object> delegate = map("DelegateId", String.valueOf(nextId++), "Email", get(in, "Email"),
				"FirstName", get(in, "FirstName"), "LastName", get(in, "LastName"), "DelegateType", get(in, "DelegateType"));
		list(data, "Delegates").add(delegate);
		return json(delegate);
	}

	private Reply removeDelegate(Map<String, Object> data, String id) {
		Map<String, Object> delegate = find(list(data, "Delegates"), "DelegateId", id);
		if (delegate == null)
			return text(404, "No such delegate");
		list(data, "Delegates").remove(delegate);
		return json(delegate);
	}

	private Reply documentData(Map<String, Object> data, Map<String, String> query) {
		Map<String, Object> document = Json.object(table(data, "Documents").get(query.get("documentId")));
		if (document == null || !String.valueOf(document.get("DocumentLibraryType")).equals(query.get("libraryType"))
				|| !String.valueOf(document.get("Type")).equals(query.get("documentType")))
			return text(400, "No such document");
		return json(map("DocumentId", query.get("documentId"), "DocumentType", document.get("DocumentType"), "DocumentData", document.get("DocumentData")));
	}

	private Reply setMessageStatus(Map<String, Object> data, String id, String type, String actionCode) {
		Map<String, Object> message = "MESSAGE_TYPE_SURVEY".equals(type)
				? find(messagesOfType(data, type), "RelatedTypeIdentifier", id)
				: find(list(data, "MessageCenter/GetMessages"), "MessageId", id);
		if (message == null)
			return text(404, "No such message");
		if ("USER_ACK_MSG".equals(actionCode) && message.get("AckDtm") == null)
			message.put("AckDtm", now(MESSAGE_DATE));
		keep(data, "MessageStatusLog", map("Id", id, "Type", type, "ActionCode", actionCode, "Dtm", now(MESSAGE_DATE)));
		return json(message);
	}

	private List<Object> messagesOfType(Map<String, Object> data, String type) {
		List<Object> found = new ArrayList<Object>();
		for (Object message : list(data, "MessageCenter/GetMessages"))
			if (type.equals(Json.object(message).get("TypeCode")))
				found.add(message);
		return found;
	}

	/** SendNewMessage starts a thread, RespondToMessage adds to one, AcknowledgeMessage marks one read. */
	private Reply postMessage(Map<String, Object> data, String kind, Map<String, Object> in) {
		List<Object> messages = list(data, "MessageCenter/GetMessages");
		Map<String, Object> message = find(messages, "MessageId", string(in, "MessageCenterID"));
		if (kind.equals("SendNewMessage")) {
			long messageId = nextId++;
			message = map("MessageId", messageId, "RelatedTypeIdentifier", null, "MessageTitle", get(in, "Title"),
					"TypeCode", "MESSAGE_TYPE_THREAD", "RequireAction", false, "MessageBody", get(in, "Message"),
					"CreateDtm", now(MESSAGE_DATE), "AckDtm", now(MESSAGE_DATE), "DetailsList", new ArrayList<Object>());
			messages.add(0, message);
		} else if (message == null) {
			return text(404, "No such message");
		}
		if (kind.equals("AcknowledgeMessage")) {
			if (message.get("AckDtm") == null)
				message.put("AckDtm", now(MESSAGE_DATE));
			return json(message);
		}
		long detailId = nextId++;
		Json.array(message.get("DetailsList")).add(map("ID", detailId, "Message", get(in, "Message"),
				"MessageCenterID", message.get("MessageId"), "SentBy", "Transferee", "Title", get(in, "Title")));
		if (message.get("RelatedTypeIdentifier") == null)
			message.put("RelatedTypeIdentifier", String.valueOf(detailId));
		return json(message);
	}

	/** Keeps the answers and takes the survey's message out of the message center. */
	private Reply submitSurvey(Map<String, Object> data, Map<String, Object> in) {
		String surveyId = string(in, "SurveyId");
		if (find(list(data, "Surveys/GetSurvey"), "SurveyId", surveyId) == null)
			return text(404, "No such survey");
		list(data, "MessageCenter/GetMessages").remove(find(messagesOfType(data, "MESSAGE_TYPE_SURVEY"), "RelatedTypeIdentifier", surveyId));
		return keep(data, "SurveyResponses", in);
	}

	/** Marks the task done; when none is left open, the user's initiation tasks status becomes NONE. */
	private Reply saveLumpSumTask(Map<String, Object> data, Map<String, Object> in) {
		List<Object> tasks = list(data, "LumpSum/LoadRelocationTasks");
		Map<String, Object> task = find(tasks, "TaskId", string(in, "TaskId"));
		if (task == null || !"Received".equals(task.get("Status")))
			return text(200, "false");
		task.put("Status", "Completed");
		keep(data, "SavedTasks", in);
		if (find(tasks, "Status", "Received") == null)
			Json.object(Json.object(users.get(data.get("Owner"))).get("Login")).put("LumpSumInitiationTasksStatus", "NONE");
		return text(200, "true");
	}

	/** A copy of what a relocation holds under a key (an action's data or what its saves kept), for tests to read back. */
	public synchronized Object read(String relocation, String key) {
		return Json.parse(Json.write(Json.object(relocations.get(relocation)).get(key)));
	}

	/** The quote form of an in-house supplier: shown on GET, kept on POST, then sent to status=submitted. */
	private Reply requestQuote(Map<String, Object> data, String method, Map<String, String> query, Map<String, String> form, String token) {
		if (method.equals("GET")) {
			if ("submitted".equals(query.get("status")))
				return new Reply(200, "<html><body><p>Your request has been submitted.</p></body></html>", "text/html; charset=utf-8", null);
			return new Reply(200, String.format("<html><body><form method=\"post\" action=\"RequestQuote\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"%s\"/><input type=\"hidden\" name=\"SupplierId\" value=\"%s\"/>"
					+ "<p>Name <input name=\"Name\"/></p><p>Phone <input name=\"Phone\"/></p><p>Details <textarea name=\"Details\"></textarea></p>"
					+ "<input type=\"submit\" value=\"Request Quote\"/></form></body></html>", token, query.get("SupplierId")), "text/html; charset=utf-8", null);
		}
		Map<String, Object> supplier = find(list(data, "LumpSum/Suppliers"), "SupplierId", form.get("SupplierId"));
		if (supplier == null)
			return text(404, "No such supplier");
		form.remove("token");
		keep(data, "Quotes", new LinkedHashMap<String, Object>(form));
		supplier.put("LastQuoteSubmittedDtm", now(EXPENSE_DATE));
		return new Reply(302, "", "text/html; charset=utf-8", getUrl() + "/LumpSum/RequestQuote?status=submitted");
	}

	// Expenses

	/** The report groups with each report's receipts (without their content) and each group's total. */
	private List<Object> expenseReports(Map<String, Object> data) {
		group(data, DRAFT);
		List<Object> groups = Json.array(Json.parse(Json.write(list(data, "expensereports"))));
		for (Object group : groups) {
			String name = string(Json.object(group), "SectionName");
			double total = 0;
			for (Object item : Json.array(Json.object(group).get("ElementList"))) {
				Map<String, Object> report = Json.object(item);
				List<Object> receipts = new ArrayList<Object>();
				for (Object receipt : table(data, "Receipts").values()) {
					if (string(report, REPORT_ID).equals(string(Json.object(receipt), REPORT_ID))) {
						Map<String, Object> copy = new LinkedHashMap<String, Object>(Json.object(receipt));
						copy.remove(ENCODED_RECEIPT);
						receipts.add(copy);
					}
				}
				report.put(RECEIPTS, receipts);
				total += name.equals(DRAFT) ? lineItemTotal(report) : number(report, name.equals(PAID) ? AMOUNT_APPROVED : AMOUNT_SUBMITTED);
			}
			Json.object(group).put("SectionSubhead", String.format(Locale.US, "%.2f", total));
		}
		return groups;
	}

	/**
	 * A report with no server id yet gets one, and so do its new line items. Status 2 (pending
	 * submission) is a submit: the report moves to the Submitted group with its date and amount.
	 */
	private Reply saveReport(Map<String, Object> data, Map<String, Object> report) {
		String id = string(report, REPORT_ID);
		Map<String, Object> old = removeReport(data, id);
		if (old == null && Long.parseLong(id) > 0)
			return text(404, "No such report");
		if (old != null && number(old, STATUS_ID) >= 3) {
			group(data, SUBMITTED).add(old);
			return text(409, "The report was already submitted");
		}
		long reportId = old == null ? nextId++ : Long.parseLong(id);
		report.put(REPORT_ID, reportId);
		report.remove(RECEIPTS);
		for (Object item : lineItems(report)) {
			Map<String, Object> lineItem = Json.object(item);
			lineItem.put(REPORT_ID, reportId);
			if (number(lineItem, LINE_ITEM_ID) <= 0)
				lineItem.put(LINE_ITEM_ID, nextId++);
		}
		if (get(report, DATE_CREATED) == null || string(report, DATE_CREATED).startsWith("0001"))
			report.put(DATE_CREATED, old != null ? get(old, DATE_CREATED) : now(EXPENSE_DATE));
		boolean submit = number(report, STATUS_ID) == 2;
		report.put(STATUS_ID, submit ? 3 : 1);
		report.put(STATUS, submit ? SUBMITTED : DRAFT);
		if (submit) {
			report.put(DATE_SUBMITTED, now(EXPENSE_DATE));
			report.put(AMOUNT_SUBMITTED, lineItemTotal(report));
		}
		group(data, submit ? SUBMITTED : DRAFT).add(report);
		for (Object group : expenseReports(data))
			for (Object saved : Json.array(Json.object(group).get("ElementList")))
				if (reportId == number(Json.object(saved), REPORT_ID))
					return json(saved);
		return json(report);
	}

	private Map<String, Object> removeReport(Map<String, Object> data, String id) {
		for (Object group : list(data, "expensereports")) {
			Map<String, Object> report = find(Json.array(Json.object(group).get("ElementList")), REPORT_ID, id);
			if (report != null) {
				Json.array(Json.object(group).get("ElementList")).remove(report);
				return report;
			}
		}
		return null;
	}

	private List<Object> group(Map<String, Object> data, String name) {
		List<Object> groups = list(data, "expensereports");
		Map<String, Object> group = find(groups, "SectionName", name);
		if (group == null)
			groups.add(group = map("SectionName", name, "SectionSubhead", "0.00", "ElementList", new ArrayList<Object>()));
		return Json.array(group.get("ElementList"));
	}

	private static List<Object> lineItems(Map<String, Object> report) {
		return report.get(LINE_ITEMS) == null ? new ArrayList<Object>() : Json.array(report.get(LINE_ITEMS));
	}

	private static double lineItemTotal(Map<String, Object> report) {
		double total = 0;
		for (Object item : lineItems(report))
			total += number(Json.object(item), AMOUNT);
		return total;
	}

	private Reply saveReceipt(Map<String, Object> data, Map<String, Object> receipt) {
		String reportId = string(receipt, REPORT_ID);
		boolean known = false;
		for (Object group : list(data, "expensereports"))
			known |= find(Json.array(Json.object(group).get("ElementList")), REPORT_ID, reportId) != null;
		if (!known)
			return text(404, "No such report");
		if (number(receipt, RECEIPT_ID) <= 0)
			receipt.put(RECEIPT_ID, nextId++);
		table(data, "Receipts").put(string(receipt, RECEIPT_ID), receipt);
		return json(receipt);
	}

	/** A PDF listing the posted report: name, status, each line item and the total. */
	private Reply reportPdf(Map<String, Object> report) {
		List<Object> lines = new ArrayList<Object>();
		lines.add("Expense report: " + get(report, REPORT_NAME));
		lines.add("Status: " + get(report, STATUS));
		for (Object item : lineItems(report))
			lines.add(String.format(Locale.US, "%s  %.2f", get(Json.object(item), "LiName"), number(Json.object(item), AMOUNT)));
		lines.add(String.format(Locale.US, "Total: %.2f", lineItemTotal(report)));
		String name = String.valueOf(get(report, REPORT_NAME)).replaceAll("[^A-Za-z0-9]+", "_") + ".pdf";
		return json(map("FileName", name, "EncodedPDF", Base64.getEncoder().encodeToString(pdf(lines))));
	}

	/** The rate between two currencies from the seed's rates per US dollar; 0 when one is unknown. */
	private Reply convertCurrency(Map<String, Object> in) {
		Map<String, Object> rates = Json.object(common.get("CurrencyRates"));
		Object from = rates.get(string(in, "FromCurrency")), to = rates.get(string(in, "ToCurrency"));
		double rate = from == null || to == null ? 0 : ((Number) to).doubleValue() / ((Number) from).doubleValue();
		Object date = get(in, "ExchangeDate");
		return json(map("ExchangeRate", Math.round(rate * 1e6) / 1e6, "ExchangeDate", date == null ? now(EXPENSE_DATE) : date));
	}

	// Google Places, Twitter, LinkedIn and Facebook

	/** The seed's places of the asked type within the radius, nearest first, in the Places JSON shape. */
	private Reply searchPlaces(Map<String, String> query) {
		// Google's Places search answers INVALID_REQUEST without a location and REQUEST_DENIED
		// without a key; here a missing location is taken as 0,0 and no key is read at all.
		String[] location = query.getOrDefault("location", "0,0").split(",");
		double lat = Double.parseDouble(location[0]), lng = Double.parseDouble(location[1]);
		// Google requires a radius unless results are ranked by distance; here a missing radius is
		// taken as 1000 metres.
		double radius = Double.parseDouble(query.getOrDefault("radius", "1000"));
		// With no types parameter the list holds only the empty string, so no seeded place matches
		// and the answer is ZERO_RESULTS, whereas Google with no type filter returns places of any
		// type.
		List<String> types = Arrays.asList(query.getOrDefault("types", "").split("\\|"));
		Map<Double, Object> found = new TreeMap<Double, Object>();
		for (Object place : places) {
			Map<String, Object> at = Json.object(Json.object(Json.object(place).get("geometry")).get("location"));
			double distance = distance(lat, lng, number(at, "lat"), number(at, "lng"));
			boolean typeMatches = false;
			for (Object type : Json.array(Json.object(place).get("types")))
				typeMatches |= types.contains(type);
			if (distance <= radius && typeMatches)
				found.put(distance + found.size() * 1e-9, place);
		}
		return json(map("html_attributions", new ArrayList<Object>(), "results", new ArrayList<Object>(found.values()),
				"status", found.isEmpty() ? "ZERO_RESULTS" : "OK"));
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * OAuth 1.0a as scribe drives it: a request token (remembering the callback), the authorize
	 * page that sends the browser back to the callback with a verifier, and the access token for a
	 * request token and its verifier. Signatures are not checked.
	 */
	private Reply oauth(String step, Map<String, String> query, Map<String, String> parameters) {
		if (step.equals("request_token") || step.equals("requesttoken")) {
			String token = UUID.randomUUID().toString();
			Map<String, String> state = new HashMap<String, String>();
			// OAuth 1.0a requires oauth_callback on the request-token call (its value is "oob"
			// when there is none); a request without one is refused by the standard but taken here
			// as "oob".
			state.put("callback", parameters.getOrDefault("oauth_callback", "oob"));
			state.put("verifier", UUID.randomUUID().toString().substring(0, 8));
			oauthTokens.put(token, state);
			return text(200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		}
		if (step.equals("authorize") || step.equals("authenticate")) {
			Map<String, String> state = oauthTokens.get(query.get("oauth_token"));
			if (state == null)
				return text(401, "Unknown request token");
			String callback = state.get("callback");
			// Twitter and LinkedIn show the user a page to grant access before redirecting; here
			// the browser is sent straight back to the callback with the verifier, with no page
			// and no consent step.
			return new Reply(302, "", "text/plain", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + state.get("verifier"));
		}
		// No signature, consumer key or timestamp is checked, only that the request token is known
		// and its verifier matches; removing the state makes a second exchange of the same request
		// token answer 401.
		Map<String, String> state = oauthTokens.remove(parameters.get("oauth_token"));
		if (state == null || !state.get("verifier").equals(parameters.get("oauth_verifier")))
			return text(401, "Unknown request token or verifier");
		String token = UUID.randomUUID().toString();
		oauthTokens.put(token, new HashMap<String, String>());
		// Twitter's access-token answer also carries user_id and screen_name; this one gives only
		// the token and secret. The empty state map marks an access token, so socialPost accepts
		// it.
		return text(200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID());
	}

	/**
	 * OAuth 2.0 as scribe drives it for Facebook: the dialog sends the browser back to redirect_uri
	 * with a code, and the code buys an access token once.
	 */
	private Reply oauth2(String path, Map<String, String> query) {
		// Facebook's dialog shows a login and consent page and checks client_id and redirect_uri
		// against the app's settings; here the browser is redirected at once with a fresh code and
		// neither is checked.
		if (path.equals("dialog/oauth")) {
			String code = UUID.randomUUID().toString();
			Map<String, String> state = new HashMap<String, String>();
			state.put("verifier", code);
			oauthTokens.put(code, state);
			String callback = query.getOrDefault("redirect_uri", "");
			return new Reply(302, "", "text/plain", callback + (callback.contains("?") ? "&" : "?") + "code=" + code);
		}
		Map<String, String> state = oauthTokens.remove(query.get("code"));
		// Facebook also requires the client_id, client_secret and the same redirect_uri to
		// exchange a code; here only the code is checked, and removing it lets each code buy a
		// token once.
		if (state == null || !query.get("code").equals(state.get("verifier")))
			return text(401, "Unknown code");
		String token = UUID.randomUUID().toString();
		oauthTokens.put(token, new HashMap<String, String>());
		return text(200, "access_token=" + token + "&expires=5183999");
	}

	private Reply socialPost(String path, Map<String, String> query, String body, Headers headers) {
		Map<String, String> state = oauthTokens.get(query.getOrDefault("access_token", oauthParameters(headers).get("oauth_token")));
		// Only an access token passes: request tokens and codes keep a verifier entry, so they
		// answer 401 here. No OAuth signature is checked, unlike Twitter and LinkedIn.
		if (state == null || state.containsKey("verifier"))
			return text(401, "Unknown access token");
		// Twitter answers a status update with a full Tweet object, rejects a duplicate status and
		// an over-long text, and writes created_at in its own format; Facebook answers a feed post
		// with just an id. Here every post is kept and answered with the same small map, dated as
		// yyyy-MM-dd'T'HH:mm:ss.
		Map<String, Object> post = map("id", nextId++, "path", path, "text", body.startsWith("{") || body.startsWith("<") ? body : form(body).getOrDefault("status", form(body).get("message")),
				"created_at", now(EXPENSE_DATE));
		posts.add(post);
		return json(post);
	}

	private static Map<String, String> oauthParameters(Headers headers) {
		Map<String, String> parameters = new HashMap<String, String>();
		String header = headers.getFirst("Authorization");
		Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (pair.find())
			parameters.put(pair.group(1), decode(pair.group(2)));
		return parameters;
	}

	// Helpers

	private Reply keep(Map<String, Object> data, String key, Map<String, Object> item) {
		item.put("ReceivedDtm", now(EXPENSE_DATE));
		list(data, key).add(item);
		return json(item);
	}

	/** The relocation's list under key; one it lacks starts as a copy of the common one, or empty. */
	private List<Object> list(Map<String, Object> data, String key) {
		return Json.array(data.computeIfAbsent(key, k -> common.containsKey(k) ? Json.parse(Json.write(common.get(k))) : new ArrayList<Object>()));
	}

	private Map<String, Object> table(Map<String, Object> data, String key) {
		return Json.object(data.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>()));
	}

	private static Reply json(Object value) {
		return new Reply(200, Json.write(value), "application/json; charset=utf-8", null);
	}

	private static Reply text(int status, String body) {
		return new Reply(status, body, "text/plain; charset=utf-8", null);
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	/** The value under key, whatever the case of its letters. */
	static Object get(Map<String, Object> map, String key) {
		for (Map.Entry<String, Object> entry : map.entrySet())
			if (entry.getKey().equalsIgnoreCase(key))
				return entry.getValue();
		return null;
	}

	static String string(Map<String, Object> map, String key) {
		Object value = get(map, key);
		return value == null ? null : value instanceof Double && (Double) value % 1 == 0 ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
	}

	/** A number, or a number in text; 0 for none. */
	static double number(Map<String, Object> map, String key) {
		Object value = get(map, key);
		return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(String.valueOf(value));
	}

	static Map<String, Object> find(List<Object> list, String key, String value) {
		for (Object item : list)
			if (value != null && value.equals(string(Json.object(item), key)))
				return Json.object(item);
		return null;
	}

	private static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&"))
				values.put(decode(pair.replaceAll("=.*", "")), pair.contains("=") ? decode(pair.substring(pair.indexOf('=') + 1)) : "");
		return values;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}

	/** A one-page PDF with the lines in Helvetica. */
	static byte[] pdf(List<Object> lines) {
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
		for (Object line : lines)
			text.append('(').append(String.valueOf(line).replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
		text.append("ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
