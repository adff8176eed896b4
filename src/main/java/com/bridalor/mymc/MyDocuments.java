/*
 * Shows the user's documents in one list, split across three tabs: policies, resources and
 * research. onCreate starts three service requests through GetData. Each Returned callback turns
 * its rows into Documents entries in the shared documents list and decrements svcRequestCnt. The
 * callback that brings the count to zero hides the loading message, then runs FinalizeListView and
 * FinalizeTabs. A tab selection copies the matching subset into documentsFiltered, which backs the
 * list adapter. A row tap opens a cached PDF or XLS through a FileProvider, offers a download when
 * there is no local copy, or opens a web URL.
 */
package com.bridalor.mymc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.PolicyDocumentDetail;
import com.bridalor.data.ResearchDetail;
import com.bridalor.data.ResourceDetail;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDocuments extends MainActivity implements ServiceApiListeners.PolicyDocument, ServiceApiListeners.ResearchDocument, ServiceApiListeners.ResourceDocument {
	
	/**
	 * Number of the three document requests still pending. GetData sets it to 3, and each Returned
	 * callback lowers it by one, including failures that the Responded callbacks route through
	 * Returned(null). The UI is finalized only when it reaches zero, so each request must lead to
	 * exactly one Returned call: a missing call leaves the list unfinished, and an extra call
	 * finalizes it before all rows have arrived.
	 */
	private volatile int svcRequestCnt;
	
	private Sirva appState;
	private ServiceApi svcApi;
	private DocumentsListAdapter documentsListAdapter;
	
	private Dialog dialogAlert;
	
	/**
	 * Every row from all three requests, in arrival order; both the tab filters and the empty-list
	 * fallback read from here.
	 */
	private volatile List<Documents> documents = new ArrayList<Documents>();
	/**
	 * Held by reference by the adapter built in onCreate, so it is changed in place (clear/add)
	 * and followed by notifyDataSetChanged rather than replaced.
	 */
	private List<Documents> documentsFiltered = new ArrayList<Documents>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_documents_activity);

		appState = (Sirva) getApplicationContext();
		appState.RecordApplicationAppFeature("DOCS");
		
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
		
		// Starts out showing nothing, because documentsFiltered is empty until a tab is selected
		// or FinalizeTabs fills it.
		documentsListAdapter = new DocumentsListAdapter(this, R.layout.my_documents_list_item, documentsFiltered);
		
		// The list is wired to its adapter and click handler before the requests start.
		SetupView();
		GetData();
		
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Row views carry their Documents object in the view tag, which the adapter's getView sets, so
	 * the click handler reads the row from the view rather than from the position.
	 */
	private void SetupView() {
		
		ListView lv = (ListView) findViewById(R.id.lvDocuments);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
	           	Documents selectedDoc = (Documents) myView.getTag();
	           	// Placeholder and header rows ignore taps; only policy, resource and research rows
	           	// reach NavigateToDocument.
	           	if(selectedDoc.getMyDocumentType().equals(Documents.LISTVIEW_ROW_TYPE_EMPTY) || selectedDoc.getMyDocumentType().equals(Documents.LISTVIEW_ROW_TYPE_HEADER)){
	           	
	           	}
	           	else{
	           		NavigateToDocument(selectedDoc);
	           	}
	          }
		}); 
		lv.setAdapter(this.documentsListAdapter);
		
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
		
		// The shared menu is inflated and then every item is hidden, so the action bar shows no
		// menu actions on this screen.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(false);
		}
		return true;
	}
	
	/**
	 * Branches on MyDocumentType. Policy rows, and resource rows whose DocumentType is not "Link",
	 * look for a local file in appState.fileDir and either open it or prompt for a download.
	 * Research rows, and resource "Link" rows, open their URL with ACTION_VIEW.
	 */
	private void NavigateToDocument(Documents selectedDoc) {
		if(selectedDoc.getMyDocumentType().equals(Documents.DOCUMENT_TYPE_POLICY)){
			
			// Strips everything but letters and digits from the title, e.g. "Home Policy (v2).pdf"
			// becomes "HomePolicyv2pdf".
			final String pattern = "[^a-zA-Z0-9]";
			final String pdfFileName = selectedDoc.getTitle().replaceAll(pattern, "");
			
			File file = null;
			File fileDir = appState.fileDir;
			// listFiles returns null when the directory is missing or unreadable; the null check
			// treats that the same as having no local copy.
			File filelist[] = fileDir.listFiles();
			if(filelist != null){
   			 for(int i = 0 ; i < filelist.length ; i++){
   				 // The download saves the stripped name with ".pdf" or ".xls", so only those names match.
   				 if(!"".equals(pdfFileName) && (filelist[i].getName().equals(pdfFileName + ".pdf") || filelist[i].getName().equals(pdfFileName + ".xls"))){
   					file = new File(filelist[i].getAbsolutePath());
   				 }
   			 }
			}
			
			if(file != null){
				// The authority is the package name plus a fixed suffix. It must equal the
				// authority declared for the provider, or getUriForFile throws
				// IllegalArgumentException.
				Uri path = FileProvider.getUriForFile(appState.getApplicationContext(), appState.getApplicationContext().getPackageName()+".com.bridalor.mymc.core.GenericFileProvider", file);

		        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		        // The MIME type follows the file extension; the lookup above accepts only .pdf and
		        // .xls, so one of these two branches always applies.
		        if(file.getName().endsWith(".xls")){
		        	pdfIntent.setDataAndType(path, "application/vnd.ms-excel");
		        }else if(file.getName().endsWith(".pdf")){
		        	pdfIntent.setDataAndType(path, "application/pdf");
		        }
		        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The read grant lets the external viewer open the content URI, which it otherwise
				// has no permission to read.
				pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try{
					 startActivity(pdfIntent);
				}catch(ActivityNotFoundException e){
					appState.makeToast(this, appState.resources.getString(R.string.journal_no_application));
				}catch (Exception e) {
					appState.makeToast(this, "Unable to retrieve receipt.  Ensure your permissions to use the camera and storage has been granted on this app");
				}
						
				
			}
			else{
				// No local copy exists, so the user is asked before a download starts. The dialog
				// is kept in a field so both button handlers can dismiss it.
				dialogAlert= new Dialog(MyDocuments.this);
		        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialogAlert.setContentView(R.layout.alert);
		        
		        TextView textTitle = (TextView) dialogAlert.findViewById(R.id.textMessage);
		        Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
		        Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);
				
		        textTitle.setText(appState.resources.getString(R.string.alert_PDFData));
		        // The row is stored on the positive button and read back from its tag inside the
		        // click handler.
		        btnPositive.setTag(selectedDoc);
		        btnPositive.setOnClickListener(new OnClickListener() {

		            public void onClick(View v) {
		            	Documents thisSelectedDoc = (Documents) v.getTag();
		            	dialogAlert.dismiss();
		            	 // The download task receives the stripped title as the file name, plus
		            	 // the row's id, sub type and service document type. Nothing is refreshed
		            	 // afterwards; the file search runs again on each tap, so a later tap
		            	 // opens the file once it exists in appState.fileDir.
		            	 DownloadAsyncActivity asyncTask=new DownloadAsyncActivity(appState, MyDocuments.this , pdfFileName, thisSelectedDoc.getDocId(), thisSelectedDoc.getSubType(), thisSelectedDoc.getDocumentType());
		   								asyncTask.execute(appState.getUrlPolicy());
		   								appState.makeToast(MyDocuments.this, appState.resources.getString(R.string.download_progress));
		            }

		        });
		        

		        btnNegative.setOnClickListener(new OnClickListener() {

		            public void onClick(View v) {
		            	dialogAlert.dismiss();
		            }
		        });
		        

		        dialogAlert.show();
				
				
			}
		}
		else if(selectedDoc.getMyDocumentType().equals(Documents.DOCUMENT_TYPE_RESEARCH)){
			// Research rows without a URL do nothing when tapped.
			if (selectedDoc.getNavUrl() == null) {
				return;
			}
			// Turns the HTML-escaped "&amp;" in the stored URL back into "&" so the query
			// parameters reach the browser intact.
			Uri uri = Uri.parse(selectedDoc.getNavUrl().replace("&amp;", "&"));
	          startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		else if(selectedDoc.getMyDocumentType().equals(Documents.DOCUMENT_TYPE_RESOURCE)){
			// The comparison with "Link" is case-sensitive, and any other service type is handled
			// as a downloadable file.
			if(selectedDoc.getDocumentType().equals("Link")){
				if (selectedDoc.getNavUrl() == null) {
					return;
				}
				// Unlike the research branch, this URL gets no "&amp;" unescaping.
				Uri uri = Uri.parse(selectedDoc.getNavUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
			}
			else{
				final String pattern = "[^a-zA-Z0-9]";
				final String fileName = selectedDoc.getTitle().replaceAll(pattern, "");
				
				// Same lookup as the policy branch: an exact match on the stripped title plus .pdf
				// or .xls, where the last match found wins.
				File file = null;
				File fileDir = appState.fileDir;
				File filelist[] = fileDir.listFiles();
				
				if(filelist != null){
				for(int i = 0 ; i < filelist.length ; i++){
	   				 if(!"".equals(fileName) && (filelist[i].getName().equals(fileName + ".pdf") || filelist[i].getName().equals(fileName + ".xls"))){
	   					file = new File(filelist[i].getAbsolutePath());
	   				 }
	   			 }
				}
				
				if(file != null){
					
					// Opened through the FileProvider with a read grant, like the policy branch.
					Uri path = FileProvider.getUriForFile(appState.getApplicationContext(), appState.getApplicationContext().getPackageName()+".com.bridalor.mymc.core.GenericFileProvider", file);
			        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			        if(file.getName().endsWith(".xls")){
			        	pdfIntent.setDataAndType(path, "application/vnd.ms-excel");
			        }else if(file.getName().endsWith(".pdf")){
			        	pdfIntent.setDataAndType(path, "application/pdf");
			        }
			        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try{
						 startActivity(pdfIntent);
					}catch(ActivityNotFoundException e){
						// Only a missing viewer app is caught here; the policy branch also catches
						// other exceptions.
						appState.makeToast(this, appState.resources.getString(R.string.journal_no_application));
					}
					
				}
				else{
					dialogAlert= new Dialog(MyDocuments.this);
			        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogAlert.setContentView(R.layout.alert);
			        
			        TextView textTitle = (TextView) dialogAlert.findViewById(R.id.textMessage);
			        Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
			        btnPositive.setTag(selectedDoc);
			        
			        Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);
					
			        textTitle.setText(appState.resources.getString(R.string.alert_PDFData));
			        btnPositive.setOnClickListener(new OnClickListener() {

			            public void onClick(View v) {
			            	Documents thisSelectedDoc = (Documents) v.getTag();
			            	dialogAlert.dismiss();
			            	 // Resource downloads use the same task and appState.getUrlPolicy()
			            	 // URL as policies, keyed by this row's id, sub type and type.
			            	 DownloadAsyncActivity asyncTask=new DownloadAsyncActivity(appState, MyDocuments.this , fileName, thisSelectedDoc.getDocId(), thisSelectedDoc.getSubType(), thisSelectedDoc.getDocumentType());
			   								asyncTask.execute(appState.getUrlPolicy());
			   								appState.makeToast(MyDocuments.this, appState.resources.getString(R.string.download_progress));
			            	
			            }

			        });
			        

			        btnNegative.setOnClickListener(new OnClickListener() {

			            public void onClick(View v) {
			            	dialogAlert.dismiss();
			            }
			        });
			        

			        dialogAlert.show();
	
					
				}
			}
		}
		
		
	}

	/**
	 * The counter is set before any request starts, so no callback can decrement it before it
	 * holds 3. The three requests run independently, and their callbacks may arrive in any order.
	 */
	private void GetData() {
		
		svcRequestCnt = 3;
		this.LoadingMessage("Loading Documents..", true);
    	svcApi.GetPolicyDocuments(this, true);
    	svcApi.GetResearchDocuments(this, true);
    	svcApi.GetResourceDocuments(this, true);
		
	}
	
	/**
	 * Runs both for user taps on a tab and for the default selection in FinalizeTabs; the view's
	 * id decides which tab is meant. It highlights that tab's image, clears the other two, sets
	 * the header text and rebuilds documentsFiltered from documents.
	 */
	public void TabSelected_Click(View v){
		// Stays "" for any other view id; that matches none of the row types, so the list ends up
		// empty.
		String typeSelected = "";
		//get references to all 3 tab images.
		ImageView policiesImage = (ImageView) findViewById(R.id.imgDocumentTabPolcies);
		ImageView resourcesImage = (ImageView) findViewById(R.id.imgDocumentTabResource);
		ImageView researchImage = (ImageView) findViewById(R.id.imgDocumentsResearch);
		TextView header = (TextView) findViewById(R.id.headerText);
		//set the selected tab image background.
		// and set the 'type' that was selected.
		if(v.getId() == R.id.linearLayoutPolicies){
			typeSelected = Documents.DOCUMENT_TYPE_POLICY;
			policiesImage.setBackgroundResource(R.drawable.documents_button_back);
			resourcesImage.setBackgroundResource(0);
			researchImage.setBackgroundResource(0);
			header.setText(getResources().getString(R.string.title_activity_my_documents));
		}
		else if(v.getId() == R.id.linearLayoutResources){
			typeSelected = Documents.DOCUMENT_TYPE_RESOURCE;
			policiesImage.setBackgroundResource(0);
			resourcesImage.setBackgroundResource(R.drawable.documents_button_back);
			researchImage.setBackgroundResource(0);
			header.setText(getResources().getString(R.string.mydocuments_type_resource_items));
		}
		else if(v.getId() == R.id.linearLayoutResearch){
			typeSelected = Documents.DOCUMENT_TYPE_RESEARCH;
			policiesImage.setBackgroundResource(0);
			resourcesImage.setBackgroundResource(0);
			researchImage.setBackgroundResource(R.drawable.documents_button_back);
			header.setText(getResources().getString(R.string.mydocuments_type_name_research));
		}
		//now reset the array adapter's 'items' based on the doc type selected.
		this.documentsFiltered.clear();
		for(Documents d : this.FilterDocumentsByType(typeSelected)){
			this.documentsFiltered.add(d);
		}
		//and because we just re-populated the underlying 'items'..
		//we now need to have the ListAdapter reflect this new data.
		this.documentsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Disables and greys out tabs with no rows, then selects the first non-empty tab in the order
	 * policies, resources, research. If all three are empty, no tab is selected and the list shows
	 * the "No Documents found." row.
	 */
	private void FinalizeTabs(){
		
		// enable/disable Polcies tab.
		boolean hasSelectedTab = false;
		// Each tab's emptiness is checked against the full documents list, not against what is
		// currently displayed.
		if (FilterDocumentsByType(Documents.DOCUMENT_TYPE_POLICY).size() == 0){
			LinearLayout lv = (LinearLayout) findViewById(R.id.linearLayoutPolicies);
			lv.setEnabled(false);
			
			ImageView iv = (ImageView) findViewById(R.id.imgDocumentTabPolcies);
			iv.setImageResource(R.drawable.policy_grey_tab);
		} else {
			// hasSelectedTab makes only the first non-empty tab, in the order policies, resources,
			// research, call TabSelected_Click.
			hasSelectedTab = true;
			//enabled, so set it as selected (by default).
			TabSelected_Click((LinearLayout) findViewById(R.id.linearLayoutPolicies));
		}
		// enable/disable Resources tab.
		if (FilterDocumentsByType(Documents.DOCUMENT_TYPE_RESOURCE).size() == 0){
			LinearLayout lv = (LinearLayout) findViewById(R.id.linearLayoutResources);
			lv.setEnabled(false);
			
			ImageView iv = (ImageView) findViewById(R.id.imgDocumentTabResource);
			iv.setImageResource(R.drawable.resources_grey_tab);
		} else {
			if(!hasSelectedTab) {
				hasSelectedTab = true;
				//enabled, and no other selected, so set it as selected (by default).
				TabSelected_Click((LinearLayout) findViewById(R.id.linearLayoutResources));
			}
		}
		// enable/disable Research tab.
		if (FilterDocumentsByType(Documents.DOCUMENT_TYPE_RESEARCH).size() == 0){
			LinearLayout lv = (LinearLayout) findViewById(R.id.linearLayoutResearch);
			lv.setEnabled(false);
			
			ImageView iv = (ImageView) findViewById(R.id.imgDocumentsResearch);
			iv.setImageResource(R.drawable.research_grey_tab);
		} else {
			if(!hasSelectedTab) {
				//enabled, and no other selected, so set it as selected (by default).
				TabSelected_Click((LinearLayout) findViewById(R.id.linearLayoutResearch));
			}
		}
		// Still empty only when no tab was selected. documents then holds nothing but the
		// placeholder row from FinalizeListView, and copying it in makes the list show that row.
		if (documentsFiltered.isEmpty()) {
			documentsFiltered.addAll(documents);
			documentsListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must run before FinalizeTabs, which falls back to the placeholder row added here. That row's
	 * type matches no tab filter, so it never appears under a tab.
	 */
	private void FinalizeListView() {
		
		if (this.documents.size() == 0) {
			Documents emptyDoc = new Documents();
			emptyDoc.setTitle("No Documents found.");
			emptyDoc.setMyDocumentType(Documents.LISTVIEW_ROW_TYPE_EMPTY);
			this.documents.add(emptyDoc);
		}
		
	}
	
	/**
	 * Case-insensitive match on MyDocumentType. Each call returns a new list, which is empty when
	 * nothing matches, so TabSelected_Click can iterate it while clearing and refilling
	 * documentsFiltered.
	 */
	private List<Documents> FilterDocumentsByType(String type) {
		List<Documents> retval = new ArrayList<Documents>();
		for (Documents item : this.documents) {
			if (item.getMyDocumentType().equalsIgnoreCase(type)) {
				retval.add(item);
			}
		}
		return retval;
	}

	
	@Override
	public void PolicyDocumentResponded(int statusCode) {
		// A failed request counts as finished with no rows, so the spinner still goes.
		if (statusCode != 200) PolicyDocumentReturned(null);
	}
	@Override
	public void PolicyDocumentReturned(List<PolicyDocumentDetail> policyDocs) {
		// The count is lowered before the null check, so a failed request (null rows) still counts
		// as finished.
		svcRequestCnt--;
		if (policyDocs != null) {
			for (PolicyDocumentDetail item : policyDocs) {
				Documents d = new Documents();
				// Policy rows get no navUrl; a tap on one always goes through the local file
				// lookup.
				d.setMyDocumentType(Documents.DOCUMENT_TYPE_POLICY);
				d.setDocumentType(item.getDocumentType());
				d.setDocId(item.getDocumentId());
				d.setSubType(item.getDocumentLibraryType());
				d.setTitle(item.getDocumentName());
				this.documents.add(d);
			}
		}
		//when all requests are done. then refreh ui
		if(svcRequestCnt == 0){
			//stop loading indicator.
			this.LoadingMessage("", false);
			// The placeholder is added before tab setup, so FinalizeTabs can show it when all
			// three tabs are empty.
			FinalizeListView();
			FinalizeTabs();
		}
	
	}

	@Override
	public void ResourceDocumentResponded(int statusCode) {
		// A failed request counts as finished with no rows, so the spinner still goes.
		if (statusCode != 200) ResourceDocumentReturned(null);
	}
	@Override
	public void ResourceDocumentReturned(List<ResourceDetail> resourceDocs) {
		svcRequestCnt--;
		if (resourceDocs != null) {
			for (ResourceDetail item : resourceDocs) {
				// .. skip item of type policy document.. not needed/applicable here.
				// .. otherwise, we will have a document duplication.
				if (!item.getType().equalsIgnoreCase("PolicyDocument")) {
					Documents d = new Documents();
					d.setMyDocumentType(Documents.DOCUMENT_TYPE_RESOURCE);
					d.setDocId(item.getDocumentId());
					// DocumentType keeps the service's type string, which NavigateToDocument
					// compares with "Link" to choose between opening a URL and handling a file.
					d.setDocumentType(item.getType());
					d.setNavUrl(item.getUrl());
					// SubType and docId are passed on to the download task when the row is not a
					// link.
					d.setSubType(item.getDocumentLibraryType());
					d.setTitle(item.getTitle());
					this.documents.add(d);
				}
			}
		}
		//when all requests are done. then refreh ui
		if(svcRequestCnt == 0){
			//stop loading indicator.
			this.LoadingMessage("", false);
			FinalizeListView();
			FinalizeTabs();
		}
		
	}

	@Override
	public void ResearchDocumentResponded(int statusCode) {
		// A failed request counts as finished with no rows, so the spinner still goes.
		if (statusCode != 200) ResearchDocumentReturned(null);
	}
	@Override
	public void ResearchDocumentReturned(List<ResearchDetail> researchDocs) {
		svcRequestCnt--;
		if (researchDocs != null) {
			for (ResearchDetail item : researchDocs) {
				// Research rows carry only a title and a URL, so a tap on one always opens the
				// URL.
				Documents d = new Documents();
				d.setMyDocumentType(Documents.DOCUMENT_TYPE_RESEARCH);
				d.setTitle(item.getLinkText());
				d.setNavUrl(item.getNavURL());
				this.documents.add(d);
			}
		}
		//when all requests are done. then refreh ui
		if(svcRequestCnt == 0){
			//stop loading indicator.
			this.LoadingMessage("", false);
			FinalizeListView();
			FinalizeTabs();
		}
		
	}
	
	// simple POJO class to hold data associated with each row in Documents listView
	public class Documents{
		public static final String DOCUMENT_TYPE_POLICY = "DOCUMENT_TYPE_POLICY";
		public static final String DOCUMENT_TYPE_RESEARCH = "DOCUMENT_TYPE_RESEARCH";
		public static final String DOCUMENT_TYPE_RESOURCE = "DOCUMENT_TYPE_RESOURCE";
		/**
		 * Type of the placeholder row added when no documents load; taps on it are ignored, and no
		 * tab filter matches it.
		 */
		public static final String LISTVIEW_ROW_TYPE_EMPTY = "LISTVIEW_ROW_TYPE_EMPTY";
		public static final String LISTVIEW_ROW_TYPE_HEADER = "LISTVIEW_ROW_TYPE_HEADER";
		
		private String Title;
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			Title = title;
		}
		public String getNavUrl() {
			return navUrl;
		}
		public void setNavUrl(String navUrl) {
			this.navUrl = navUrl;
		}
		private String navUrl;
		public String getDocumentType() {
			return DocumentType;
		}
		public void setDocumentType(String documentType) {
			DocumentType = documentType;
		}
		public String getMyDocumentType() {
			return MyDocumentType;
		}
		public void setMyDocumentType(String myDocumentType) {
			MyDocumentType = myDocumentType;
		}
		public String getSubType() {
			return SubType;
		}
		public void setSubType(String subType) {
			SubType = subType;
		}
		public String getDocId() {
			return docId;
		}
		public void setDocId(String docId) {
			this.docId = docId;
		}

		private String DocumentType;//This is from the service. (i.e. pdf, text etc..)
		private String MyDocumentType;//This is OUR type. (are we a policy document, resource, or research?)
		/**
		 * Library type reported by the service for policy and resource rows; it is handed to the
		 * download task.
		 */
		private String SubType;
		private String docId;
		
	}
	
	/**
	 * Draws each row by inflating the item layout into a new LinearLayout wrapper, then binds the
	 * title and an alternating background.
	 */
	public class DocumentsListAdapter extends ArrayAdapter<Documents> {
		private int resourceId;
	    	
		public DocumentsListAdapter(Context context, int textViewResourceId, List<Documents> objects) {
		    super(context, textViewResourceId, objects);
		    this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Documents e = this.getItem(position);
			LinearLayout view;
			if (convertView == null) {
				view = new LinearLayout(getContext());
				String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflator);
				// attachToRoot is true, so the inflated layout sits inside the wrapper. Every view
				// this adapter returns is therefore a LinearLayout, which keeps the cast on
				// recycled views valid.
				li.inflate(this.resourceId, view, true);
			} else {
				view = (LinearLayout) convertView;
			}
			// The tag is reset on every bind, so a recycled view always carries the row it
			// currently shows, and the click listener reads the right item.
			view.setTag(e);

			TextView title = (TextView) view.findViewById(R.id.tvDocumentItem);
			title.setText(e.getTitle());
			
			// Backgrounds alternate by position: even rows (0, 2, 4) are white and odd rows light
			// grey. The colour is set on every bind because recycled views keep their old colour.
			if(position%2 == 0){
				view.setBackgroundColor(Color.WHITE);
			}else{
				view.setBackgroundColor(MyDocuments.this.getResources().getColor(R.color.documents_row_lt_grey));
			}

			return view;
		}
	}
}
