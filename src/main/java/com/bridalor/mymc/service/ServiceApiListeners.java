/*
 * Collects callback interfaces as nested types of a class with no members of its own. Most pair an
 * XResponded(int StatusCode) method, declared first, with an XReturned method that receives a List
 * or a single object. The rest have only a status method, and SurveyResponse passes both in one
 * call. Every method name differs across the interfaces, so one class can implement any mix
 * without clashing signatures. Nested interfaces are implicitly static, so implementers name them
 * as ServiceApiListeners.Contacts and need no outer instance.
 */
package com.bridalor.mymc.service;

import com.bridalor.data.AccountBalance;
import com.bridalor.data.BankAccount;
import com.bridalor.data.ChangePasswordResponse;
import com.bridalor.data.ConsultantDetail;
import com.bridalor.data.ContactDetail;
import com.bridalor.data.CurrencyConversion;
import com.bridalor.data.DelegateDetail;
import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.ExpensePDF;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.ForgotPasswordInfoReturn;
import com.bridalor.data.GooglePlaceDetail;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.data.LumpSumTask;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.data.PersonalTask;
import com.bridalor.data.PolicyDocumentDetail;
import com.bridalor.data.RelocationTask;
import com.bridalor.data.ResearchDetail;
import com.bridalor.data.ResourceDetail;
import com.bridalor.data.SecretQuestions;
import com.bridalor.data.Survey;

import java.util.List;

public class ServiceApiListeners {


	/**
	 * Status and data arrive through separate methods, so an implementer that needs both must keep
	 * state between the two calls.
	 */
	public interface Contacts {
		public void ContactsResponded(int StatusCode);

		public void ContactsReturned(List<ContactDetail> contacts);
	}

	/**
	 * Receives PersonalTask items; RelocationTasks below has the same shape with RelocationTask.
	 */
	public interface PersonalTasks {
		public void PersonalTasksResponded(int StatusCode);

		public void PersonalTasksReturned(List<PersonalTask> tasks);
	}

	public interface RelocationTasks {
		public void RelocationTasksResponded(int StatusCode);

		public void RelocationTasksReturned(List<RelocationTask> tasks);
	}

	/**
	 * Inside this interface the simple name Services means the interface itself, so the element
	 * type must be written as com.bridalor.data.Services. Destination, ExpenseSummary and
	 * SurveyResponse are qualified for the same reason.
	 */
	public interface Services {
		public void ServicesResponded(int StatusCode);

		public void ServicesReturned(List<com.bridalor.data.Services> services);
	}

	public interface Destination {
		public void DestinationResponded(int StatusCode);

		public void DestinationReturned(List<com.bridalor.data.Destination> destination);
	}

	public interface GooglePlaceSearch {
		public void GooglePlaceSearchResponded(int StatusCode);

		public void GooglePlaceSearchReturned(List<GooglePlaceDetail> googlePlaces);
	}

	public interface Messages {
		public void MessagesResponded(int StatusCode);

		public void MessagesReturned(List<MessageCenterMessage> messages);
	}

	/**
	 * Has no Returned method, so an implementer learns the outcome only from the status code.
	 */
	public interface MessageStatusSetter {
		public void MessageStatusSetterResponded(int StatusCode);
	}

	public interface Surveys {
		public void SurveysResponded(int StatusCode);

		public void SurveysReturned(List<Survey> surveys);
	}

	/**
	 * Unlike the paired interfaces, one method delivers the status and the
	 * com.bridalor.data.SurveyResponse object together.
	 */
	public interface SurveyResponse {
		public void SurveyResponseResponded(int StatusCode,	com.bridalor.data.SurveyResponse surveyResponse);
	}

	/**
	 * ResearchDocument, ResourceDocument and PolicyDocument each return a list of their own detail
	 * type.
	 */
	public interface ResearchDocument {
		public void ResearchDocumentResponded(int StatusCode);

		public void ResearchDocumentReturned(List<ResearchDetail> researchDet);
	}

	public interface ResourceDocument {
		public void ResourceDocumentResponded(int StatusCode);

		public void ResourceDocumentReturned(List<ResourceDetail> resourcesDet);
	}

	public interface PolicyDocument {
		public void PolicyDocumentResponded(int StatusCode);

		public void PolicyDocumentReturned(List<PolicyDocumentDetail> policyDoc);
	}
	
	public interface Delegates {
		public void DelegatesResponded(int StatusCode);

		public void DelegatesReturned(List<DelegateDetail> delegates);
	}

	/**
	 * Receives one ConsultantDetail rather than a list, as do UpdateExpenseReport,
	 * ExpenseReportPDF and the receipt interfaces.
	 */
	public interface Consultant {
		public void ConsultantResponded(int StatusCode);

		public void ConsultantReturned(
				ConsultantDetail consultantDetail);
	}

	public interface ExpenseSummary {
		public void ExpenseSummaryResponded(int StatusCode);

		public void ExpenseSummaryReturned(List<com.bridalor.data.ExpenseSummary> expenseSummary);
	}

	public interface Expenses {
		public void ExpensesResponded(int StatusCode);

		public void ExpensesReturned(List<ExpenseReportGroup> expReports);
	}

	public interface UpdateExpenseReport {
		public void UpdateExpenseReportResponded(int StatusCode);

		public void UpdateExpenseReportReturned(
				ExpenseReportDetail expense);
	}

	public interface ExpenseReportPDF {
		public void ExpenseReportPDFResponded(int StatusCode);

		public void ExpenseReportPDFReturned(ExpensePDF expensePDF);
	}

	/**
	 * Status only; DeleteReceipt below has the same form.
	 */
	public interface DeleteExpense {
		public void DeleteExpenseResponded(int StatusCode);
	}

	/**
	 * Method names drop the Get prefix, SupportingEntitiesResponded rather than
	 * GetSupportingEntitiesResponded. GetReceipt does the same, while GetExpenseUser keeps it.
	 */
	public interface GetSupportingEntities {
		public void SupportingEntitiesResponded(int StatusCode);

		public void SupportingEntitiesReturned(
				ExpenseSupportingEntities expenseSupportingEntities);
	}

	public interface GetReceipt {
		public void ReceiptResponded(int StatusCode);

		public void ReceiptReturned(ExpenseReceiptDetail expenseReceipt);
	}

	public interface UpdateReceipt {
		public void UpdateReceiptResponded(int StatusCode);

		public void UpdateReceiptReturned(ExpenseReceiptDetail expenseReceipt);
	}
	
	public interface DeleteReceipt {
		public void DeleteReceiptResponded(int StatusCode);
	}
	
	public interface PaymentAccounts {
		public void PaymentAccountsResponded(int StatusCode);

		public void PaymentAccountsReturned(List<BankAccount> bankAcc);
	}
	public interface GetExpenseUser {
		public void GetExpenseUserResponded(int StatusCode);

		public void GetExpenseUserReturned(ExpenseUser user);
	}
	public interface ExpenseCurrencyConversion {
		public void ExpenseCurrencyConversionResponded(int StatusCode);

		public void ExpenseCurrencyConversionReturned(CurrencyConversion currConv);
	}
	/**
	 * Despite the plural interface name, Returned takes one DelegateRelocation object.
	 */
	public interface DelegateRelocations {
		public void DelegateRelocationsResponded(int StatusCode);

		public void DelegateRelocationsReturned(DelegateRelocation delegateRelocationDetail);
	}

	/**
	 * Method names say PasswordValidationRules, without Reset, and the result is a plain List of
	 * String.
	 */
	public interface PasswordResetValidationRules {
		public void PasswordValidationRulesResponded(int StatusCode);

		public void PasswordValidationRulesReturned(List<String> listValidationRules);
	}

	public interface PasswordResetSecretQuestions {
		public void PasswordResetSecretQuestionsResponded(int StatusCode);

		public void PasswordResetSecretQuestionsReturned(SecretQuestions secretQuestions);
	}
	
	public interface PasswordResetChangePassword {
		public void PasswordResetChangePasswordResponded(int StatusCode);

		public void PasswordResetChangePasswordReturned(ChangePasswordResponse passwordChangeResponse);
	}

	/**
	 * Method names use the ForgotPasswordResetInit prefix rather than the interface name.
	 */
	public interface ForgotPasswordInit {
		public void ForgotPasswordResetInitResponded(int StatusCode);

		public void ForgotPasswordResetInitReturned(ForgotPasswordInfoReturn forgotPasswordInfoReturn);
	}
	
	/**
	 * Methods use the ForgotPasswordResetWithAnswer prefix; Returned gets a single String named
	 * token.
	 */
	public interface ForgotPasswordSendAnswer {
		public void ForgotPasswordResetWithAnswerResponded(int StatusCode);

		public void ForgotPasswordResetWithAnswerReturned(String token);
	}
	
	/**
	 * Returned takes one AccountBalance, while the three LumpSum interfaces after it take lists.
	 */
	public interface LumpSumAccountBalance {
		public void LumpSumAccountBalanceResponded(int StatusCode);

		public void LumpSumAccountBalanceReturned(AccountBalance accountBalance);
	}
	
	public interface LumpSumCategories {
		public void LumpSumCategoriesResponded(int StatusCode);

		public void LumpSumCategoriesReturned(List<LumpSumCategory> listLumpSumCategory);
	}
	
	public interface LumpSumSuppliers {
		public void LumpSumSuppliersResponded(int StatusCode);

		public void LumpSumSuppliersReturned(List<LumpSumSupplier> listLumpSumSuppliers);
	}
	
	public interface LumpSumTasks {
		public void LumpSumTasksResponded(int StatusCode);

		public void LumpSumTasksReturned(List<LumpSumTask> listLumpSumTask);
	}
	
	/**
	 * Returned gets only a boolean, so no saved object comes back through this interface;
	 * LumpSumSaveExpenseTask has the same shape.
	 */
	public interface LumpSumSavePersonalTask {
		public void LumpSumSavePersonalTaskResponded(int StatusCode);
		
		public void LumpSumSavePersonalTaskReturned(boolean savedSuccessfully);
	}
	
	public interface LumpSumSaveExpenseTask {
		public void LumpSumSaveExpenseTaskResponded(int StatusCode);
		
		public void LumpSumSaveExpenseTaskReturned(boolean savedSuccessfully);
	}
	
	/**
	 * Status only, like RespondToMessageTask and AcknowledgeMessageTask after it.
	 */
	public interface SendNewMessageTask {
		public void SendNewMessageTaskResponded(int StatusCode);
	}
	
	public interface RespondToMessageTask {
		public void RespondToMessageTaskResponded(int StatusCode);
	}
	
	public interface AcknowledgeMessageTask {
		public void AcknowledgeMessageTaskResponded(int StatusCode);
	}
	
	/**
	 * Status only; the privacy policy interface below has the same single-method form.
	 */
	public interface SetUserHasAgreedToCyberSecurityAcknowledgement {
		public void SetUserHasAgreedToCyberSecurityAcknowledgementResponded(int StatusCode);
	}
	
	
	public interface SetUsersResponseToPrivacyPolicyAcknowledgement {
		public void SetUsersResponseToPrivacyPolicyAcknowledgementResponded(int StatusCode);
	}
}
