/*
 * Base for packing screens. It binds the floating-button variants, the bottom bar, the header and
 * the product list, and keeps currentPackingNoteLine in step with the list adapter's selection.
 * initPackingActivityViews must run once the activity's content view holds these ids.
 * switchFloatingButton must then pick floatingButton before any update touches it.
 * goToNextPackingNoteLine, getNextPackingNoteLine and scrollToPosition move the selection to the
 * next pending line, and the done checks decide when the button turns green. The container count
 * is fetched over REST or SOAP, and both paths end in onSuccessRetrieveNumberOfContainers, which
 * repaints the badge on the bottom menu.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.activity.adapters.PackingNoteListSwipeController;
import abs.pa.activity.adapters.PackingProductsListAdapter;
import abs.pa.activity.dialogs.ContainerTrackingDialog;
import abs.pa.activity.dialogs.PackingAndIncreasingDialog;
import abs.pa.activity.dialogs.PackingAndShortingDialog;
import abs.pa.activity.dialogs.SimpleMessageDialog;
import abs.pa.activity.dialogs.UniqueItemScanDialog;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PANumberOfContainersDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.PackingNoteLine;
import abs.pa.dao.loginresponse.PASystemUserDTO;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.dao.rest.PAContainerTrackingDTO;
import abs.pa.dao.rest.request.PAContainerTrackingRequestDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;
import abs.pa.webservice.AsyncTaskManager;
import abs.pa.webservice.OnAsyncTaskCompleteListener;
import abs.pa.webservices.ErrorCodes;
import abs.pa.webservices.NumberOfContainersWebService;
import abs.pa.webservices.WebServiceUtil;
import abs.pa.webservices.rest.AbsRetrofitCallback;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionLayout;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

/**
 * Subclasses supply addFloatingButtonListener, which runs again each time switchFloatingButton
 * reassigns floatingButton, so listeners always sit on the visible button.
 */
public abstract class PackingBaseActivity extends NavigationActivity {

	private static final String TAG = PackingBaseActivity.class.getName();
	
	/**
	 * Filled in from outside through the public setters below and kept here for subclasses to act
	 * on.
	 */
	protected long packingNoteLineIdFromResponse;
	protected String scannedUiFromScanDialog;
	
	protected TextView bottomNavTextView, txtPackingNoteDate, txtPackingNoteRouteNoAndDesc, txtPackingNoteCustomerName;
	
	protected LinearLayout layoutButtonNoBundles, layoutButtonEnforced, layoutButtonNotEnforced, bottomNavigationLayout;
	
	protected FloatingActionLayout floatingButton, floatingButtonLeft, floatingButtonRight;
	
	protected AppCompatImageView floatingButtonImageNoBundles, floatingButtonImageEnforced, floatingButtonImageNotEnforced;
	protected TextView valueNoBundlesQty, valueBundlesQty, valueNoOfBundles, valueNERemainingQty, valueNEBundleQty, valueNENoOfBundles;
	
	/**
	 * updateBottomLayoutAndButton needs both flags true to show a bundle layout; only the allowed
	 * flag is computed here, in setBundlesEnforcedAllowed.
	 */
	protected boolean isBundlesEnforced = false, isBundlesEnforcedAllowed = false;
	
	protected PASystemUserDTO currentSystemUser;
	
	protected UniqueItemScanDialog uniqueItemScanDialog;
	protected PackingNote currentPackingNote; 
	protected PackingNoteLine currentPackingNoteLine;
	
	protected PackingProductsListAdapter listAdapter;
	protected RecyclerView listView;
	protected PackingNoteListSwipeController packingNoteListSwipeController;

	protected BottomNavigationView bottomNavMenu;

	/**
	 * Inflated lazily by setContainerNumberOnBadge and kept, so the badge layout is added to the
	 * menu item only once.
	 */
	private View badge;
	/**
	 * Count shown on the badge; it stays 0 until a web service reply with the OK code sets it.
	 */
	protected int containersNo;

	protected PlantDepartmentDTO currentPlantDepartment;

	protected List<PackingNoteLine> packingNoteLineList;

	protected boolean hasUniqueBundle, hasScanBundles;
	/**
	 * Question flags are only written through the public setters here; subclasses read them.
	 */
	protected boolean isUIQuestion, isShortingQuestion, isIncreasingQuestion, isExceededQuestion, isNotCurrentProductQuestion, isBundleNotOnPnQuestion,
	isProcessingQuestion, isPrintParkingQuestion;
	private boolean isParkingQuestionInPackingActivity;
	
	protected boolean isParkingQuestion;

	protected AsyncTaskManager taskManager;
	protected PackingAndShortingDialog packingAndShortingDialog;
	protected PackingAndIncreasingDialog packingAndIncreasingDialog;
	
	/**
	 * The three button layouts are built first because updateBottomLayoutAndButton swaps them into
	 * floatingButton. The count request goes last, and its reply writes to the badge under
	 * bottomNavMenu, which initBottomNavViews has already found.
	 */
	protected void initPackingActivityViews() {
		initLayoutNoBundlesViews();
		initLayoutEnforcedViews();
		initLayoutNotEnforcedViews();
		initBottomNavViews();
		initPackingNoteHeaderViews();
		initListView();
		retrieveNumberOfContainersForPackingNoteWS();
	}

	protected abstract void addFloatingButtonListener();
	
	private void initBottomNavViews() {
		// The inflated view has no parent and is discarded; the fields come from findViewById on
		// the activity, so they resolve only if these ids already exist in its content view.
		getLayoutInflater().inflate(R.layout.layout_bottom_navigation, null);
		bottomNavigationLayout = findViewById(R.id.bottomNavigationLayout);
		floatingButtonRight = findViewById(R.id.floatingButtonRight);
		floatingButtonLeft = findViewById(R.id.floatingButtonLeft);
		bottomNavMenu = findViewById(R.id.bottomNavMenu);
		bottomNavTextView = findViewById(R.id.bottomNavTextView);
	}
	
	private void initLayoutNotEnforcedViews() {
		// The root stays detached; only the inner layout and its value views are kept, and
		// updateBottomLayoutAndButton places that layout into the floating button later.
		View layoutButtonNotEnforcedRoot = getLayoutInflater().inflate(R.layout.layout_button_bundles_not_enforced, null);
		layoutButtonNotEnforced  = layoutButtonNotEnforcedRoot.findViewById(R.id.layoutButtonNotEnforced);
		valueNENoOfBundles = layoutButtonNotEnforced.findViewById(R.id.valueNENoOfBundles);
		valueNERemainingQty = layoutButtonNotEnforced.findViewById(R.id.valueNERemainingQty);
		valueNEBundleQty = layoutButtonNotEnforced.findViewById(R.id.valueNEBundleQty);
		floatingButtonImageNotEnforced = layoutButtonNotEnforced.findViewById(R.id.floatingButtonImageNotEnforced);
	}

	private void initLayoutEnforcedViews() {
		View layoutButtonEnforcedRoot = getLayoutInflater().inflate(R.layout.layout_button_bundles_enforced, null);
		layoutButtonEnforced  = layoutButtonEnforcedRoot.findViewById(R.id.layoutButtonEnforced);
		valueNoOfBundles = layoutButtonEnforced.findViewById(R.id.valueNoOfBundles);
		valueBundlesQty = layoutButtonEnforced.findViewById(R.id.valueBundlesQty);
		floatingButtonImageEnforced = layoutButtonEnforced.findViewById(R.id.floatingButtonImageEnforced);
	}	

	private void initLayoutNoBundlesViews() {
		View layoutButtonNoBundlesRoot = getLayoutInflater().inflate(R.layout.layout_button_bundles_no, null);
		layoutButtonNoBundles  = layoutButtonNoBundlesRoot.findViewById(R.id.layoutButtonNoBundles);
		valueNoBundlesQty = layoutButtonNoBundles.findViewById(R.id.valueNoBundlesQty);
		floatingButtonImageNoBundles = layoutButtonNoBundles.findViewById(R.id.floatingButtonImageNoBundles);
	}

	private void initListView() {
		listView = findViewById(R.id.packingProductList);
		// Adapter content changes are declared not to change the list's own size, so the list
		// skips a full relayout on item updates.
		listView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		listView.setLayoutManager(layoutManager);
		// Runs after the layout manager is set, so the swipe helper attaches to a fully configured
		// list.
		initSwipeController();
	}

	private void initPackingNoteHeaderViews() {
		getLayoutInflater().inflate(R.layout.header_activity_packing, null);
		txtPackingNoteDate = findViewById(R.id.txtPackingNoteDate);
		txtPackingNoteRouteNoAndDesc = findViewById(R.id.txtPackingNoteRouteNoAndDesc);
		txtPackingNoteCustomerName = findViewById(R.id.txtPackingNoteCustomerName);
	}
	
	private void initSwipeController() {
		packingNoteListSwipeController = new PackingNoteListSwipeController(this, listView);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(packingNoteListSwipeController);
		itemTouchHelper.attachToRecyclerView(listView);

		// ItemDecoration.onDraw runs on every list draw, before the item views, so the swipe
		// controller paints its overlay underneath the rows being swiped.
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				packingNoteListSwipeController.onDraw(c);
			}
		});
	}
	
	/**
	 * Rebuilds the floating button for the adapter's selected line. It starts from the no-bundles
	 * layout with an orange tint. Only when bundles are enforced and allowed and the line's bundle
	 * size is above 1 does it switch to a bundle layout. An exact multiple of bundles picks the
	 * enforced layout; otherwise the not-enforced layout shows the leftover pieces. If the whole
	 * note and the line are done, the green done state replaces all of this.
	 */
	public void updateBottomLayoutAndButton() {
		// Does nothing without both a current line and an adapter selection; the adapter's
		// selection then overrides the stored line.
		if(currentPackingNoteLine!=null && listAdapter.getSelectedItem()!=null) {
			currentPackingNoteLine = listAdapter.getSelectedItem();
			bottomNavTextView.setText(currentPackingNoteLine.getProductDescription());

			if (isPackingNoteDone()  && isCurrentPNLDone()) {
				changeFloatingButtonToDone();
			} else {
				
				layoutButtonNoBundles.setVisibility(View.VISIBLE);
				layoutButtonEnforced.setVisibility(View.GONE);
				layoutButtonNotEnforced.setVisibility(View.GONE);
				
				// floatingButton holds one content layout at a time, so the old one is removed
				// before adding the next.
				floatingButton.removeAllViews();
				floatingButton.addView(layoutButtonNoBundles);

				valueNoBundlesQty.setText(String.valueOf(currentPackingNoteLine.getToBeDeliveredQty()));
							
				updateImageIfCodeUniquely(floatingButtonImageNoBundles);

				floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorOrange)));
				
				// Enforced but not allowed only rewrites the quantity on the no-bundles layout; a
				// bundle size of 1 or less also keeps that layout.
				if (isBundlesEnforced) {
					if (isBundlesEnforcedAllowed) {
						if (currentPackingNoteLine.getBundleQty() > 1) {

							layoutButtonNoBundles.setVisibility(View.GONE);
							floatingButton.removeAllViews();							

							// Example: to-be-delivered 25, bundle size 10, 2 bundles gives 25 !=
							// 20, so the not-enforced layout shows 2 bundles and a remainder of 5;
							// with 20 to deliver, 20 == 20 picks the enforced layout.
							if (currentPackingNoteLine.getToBeDeliveredQty() != (currentPackingNoteLine.getBundleQty() * currentPackingNoteLine.getNoOfBundles())) {
								layoutButtonNotEnforced.setVisibility(View.VISIBLE);
								
								valueNENoOfBundles.setText(String.valueOf(currentPackingNoteLine.getNoOfBundles()));
								valueNEBundleQty.setText(String.format(getResources().getString(R.string.txtBundleQty), currentPackingNoteLine.getBundleQty()));
								valueNERemainingQty.setText(String.valueOf(currentPackingNoteLine.getToBeDeliveredQty()-(currentPackingNoteLine.getBundleQty() * currentPackingNoteLine.getNoOfBundles())));
								
								updateImageIfCodeUniquely(floatingButtonImageNotEnforced);

								floatingButton.addView(layoutButtonNotEnforced);
							} else {
								layoutButtonEnforced.setVisibility(View.VISIBLE);
								
								valueNoOfBundles.setText(String.valueOf(currentPackingNoteLine.getNoOfBundles()));
								valueBundlesQty.setText(String.format(getResources().getString(R.string.txtBundleQty), currentPackingNoteLine.getBundleQty()));
								
								updateImageIfCodeUniquely(floatingButtonImageEnforced);

								floatingButton.addView(layoutButtonEnforced);
							}
						} 
					} else {
						valueNoBundlesQty.setText(String.valueOf(currentPackingNoteLine.getToBeDeliveredQty()));
					}
				}
			}
		} 
	}
	
	/**
	 * Shows the scan icon, turned 90 degrees, when the line needs item scans. That is when it is
	 * coded uniquely, or when unique and scanned bundles are both on and the bundle size is above
	 * 1. Otherwise it shows the done icon, and the rotation is reset because these image views are
	 * reused across lines.
	 */
	protected void updateImageIfCodeUniquely(AppCompatImageView view) {
		if ((hasUniqueBundle && hasScanBundles && currentPackingNoteLine.getBundleQty() > 1) || currentPackingNoteLine.isCodeUniquely()) {
			view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_scan));
			view.setRotation(90);
		} else {
			view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done));
			view.setRotation(0);
		}
	}

	protected boolean isCurrentPNLDone() {
		// Over-delivery also counts as done, because the test is greater-or-equal rather than
		// equal.
		return currentPackingNoteLine.getDeliveredQty() >= currentPackingNoteLine.getToBeDeliveredQty();
	}

	protected void changeFloatingButtonToDone() {
		// The checks are repeated here so callers can call this unconditionally; a null current
		// line counts as done, which scrollToPosition relies on.
		if (isPackingNoteDone() && (currentPackingNoteLine == null || isCurrentPNLDone())) {
			floatingButton.removeAllViews();
			floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorGreen)));
			AppCompatImageView fab = new AppCompatImageView(this);
			fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done));
			floatingButton.addView(fab);
		}
	}

	public AsyncTaskManager getTaskManager() {
		return taskManager;
	}
	
	protected void populatePackingNoteHeaderViews() {
		txtPackingNoteDate.setText(Utils.formatLongDateOnlyDay(currentPackingNote.getPackingNoteDate()));
		// Route number and description are joined with a single space.
		txtPackingNoteRouteNoAndDesc.setText(currentPackingNote.getRouteNumber() + " " + currentPackingNote.getRouteDescription());
		txtPackingNoteCustomerName.setText(currentPackingNote.getCustomerName());
	}
	
	/**
	 * Allows enforced bundles once any line has a bundle size above 1, unless the user works in
	 * pieces. If no line qualifies, the flag keeps its previous value. The options menu is rebuilt
	 * afterwards in case the flag changed.
	 */
	protected void setBundlesEnforcedAllowed() {
		for(PackingNoteLine pnl : packingNoteLineList) {
			if(pnl.getBundleQty() > 1) {
				isBundlesEnforcedAllowed = !currentSystemUser.isPiecesNotBundles();
				break;
			}
		}
		invalidateOptionsMenu();
	}
	
	public void goToNextPackingNoteLine() {
		getNextPackingNoteLine();

		// Found a pending line: select it and redraw the button. None found in a non-empty list:
		// clear the selection and show done. With an empty list, only the adapter is refreshed.
		if (currentPackingNoteLine != null ) {
			scrollToPosition(packingNoteLineList.indexOf(currentPackingNoteLine));
			updateBottomLayoutAndButton();
		} else if(!packingNoteLineList.isEmpty()) {
			scrollToPosition(-1);
			changeFloatingButtonToDone();
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Position -1 clears the selection; Math.max keeps the scroll target at the top for it, and
	 * the offset puts the row 20 pixels below the top edge.
	 */
	protected void scrollToPosition(int position) {
		((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(Math.max(position, 0), 20);
		listAdapter.setSelectedPosition(position);
		listAdapter.notifyDataSetChanged();
		// changeFloatingButtonToDone still sees the previous line here, because the line is
		// cleared only afterwards.
		if(position == -1){
			changeFloatingButtonToDone();
			bottomNavTextView.setText("");
			currentPackingNoteLine = null;
		} else {
			currentPackingNoteLine = packingNoteLineList.get(position);
		}

	}

	/**
	 * A line is pending when nothing of it is delivered yet, something is still due and its
	 * auxiliary status is AUX_STATUS_NOT_FULLY_SHORTED. The note is done when no line is pending,
	 * which includes a null or empty list. A partly delivered line counts as not pending.
	 */
	protected boolean isPackingNoteDone() {
		
		if(packingNoteLineList == null) {
			return true;
		}
		 
		for (PackingNoteLine pnl : packingNoteLineList) {
			if (pnl.getDeliveredQty() == 0 && pnl.getToBeDeliveredQty() > 0 && pnl.getAuxiliaryStatus() == PackingNoteLine.AUX_STATUS_NOT_FULLY_SHORTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the next pending line, as defined in isPackingNoteDone, from the current line's index
	 * (0 if there is none). -999 marks "none found". A pending line before the start is kept only
	 * as the first wrap-around candidate; one at or after the start replaces it and ends the
	 * search. Example: pending at 1 and 4. Starting at 3, index 1 is kept, then 4 wins and the
	 * search stops. Starting at 5, 1 is kept and 4 is skipped, so the search wraps to 1.
	 */
	protected void getNextPackingNoteLine() {
		int nextNotDeliveredPosition = -999;
		int elementPosition = currentPackingNoteLine != null ? packingNoteLineList.indexOf(currentPackingNoteLine) : 0;
		for (PackingNoteLine pnl : packingNoteLineList) {
			if (pnl.getDeliveredQty() == 0 && pnl.getToBeDeliveredQty() > 0 && pnl.getAuxiliaryStatus() == PackingNoteLine.AUX_STATUS_NOT_FULLY_SHORTED) {
				if((packingNoteLineList.indexOf(pnl) < elementPosition && nextNotDeliveredPosition == -999) 
						|| packingNoteLineList.indexOf(pnl) >= elementPosition ) {
					nextNotDeliveredPosition = packingNoteLineList.indexOf(pnl);
				}
				// The current line itself qualifies if still pending, because the test is
				// greater-or-equal; a current line missing from the list gives index -1, so the
				// first pending line is taken.
				if(nextNotDeliveredPosition >= elementPosition){
					break;
				}
			}
		}
		currentPackingNoteLine = nextNotDeliveredPosition != -999 ? packingNoteLineList.get(nextNotDeliveredPosition) : null;
	}
	

	protected void showRemarkDialog() {
		// The literal comes first, so a null remark does not throw here; only a non-empty remark
		// string is skipped by this check.
		if(!"".equals(currentPackingNote.getRemark())) {
			SimpleMessageDialog.newInstance(currentPackingNote.getRemark(), getString(R.string.titleRemark)).show(getSupportFragmentManager(), "simpleMessageDialog");
		}
	}

	/**
	 * Park is shown only if the note allows parking, container only if the department tracks
	 * containers; the badge count is then redrawn.
	 */
	protected void showBottomNavItems() {
		bottomNavMenu.findViewById(R.id.action_park).setVisibility(currentPackingNote.isSsAllowParkedPackNote() ? View.VISIBLE : View.GONE);
		bottomNavMenu.findViewById(R.id.action_container).setVisibility(currentPlantDepartment.isUserContainerTracking() ? View.VISIBLE : View.GONE);
		setContainerNumberOnBadge();
	}

	/**
	 * Assumes the menu view is child 0 of the bottom navigation and the first item is child 0 of
	 * that. Inflating with attachToRoot true returns the item view itself, so badge holds the item
	 * view and the count text is found inside it.
	 */
	private void setContainerNumberOnBadge() {
		if (badge == null) {
			BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavMenu.getChildAt(0);
			BottomNavigationItemView bottomNavigationItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(0);
			badge = LayoutInflater.from(this).inflate(R.layout.layout_notification_badge, bottomNavigationItemView, true);
		}
		TextView notificationBadge = badge.findViewById(R.id.notification_badge);
		notificationBadge.setText(String.valueOf(containersNo));
	}

	/**
	 * Left-handed users get the text first, aligned right, and the menu second; right-handed users
	 * get the reverse. Both floating buttons are cleared and hidden before switchFloatingButton
	 * reveals one.
	 */
	protected void switchBottomLayout() {
		bottomNavigationLayout.removeAllViews();
		floatingButtonLeft.removeAllViews();
		floatingButtonRight.removeAllViews();
		floatingButtonRight.setVisibility(View.GONE);
		floatingButtonLeft.setVisibility(View.GONE);
		bottomNavigationLayout.addView(currentSystemUser.isLeftHandedOperation()?bottomNavTextView:bottomNavMenu);
		bottomNavigationLayout.addView(currentSystemUser.isLeftHandedOperation()?bottomNavMenu:bottomNavTextView);
		bottomNavTextView.setGravity(currentSystemUser.isLeftHandedOperation() ? Gravity.RIGHT : Gravity.LEFT );
		switchFloatingButton();
	}

	protected void switchFloatingButton() {
		floatingButtonLeft.setVisibility(currentSystemUser.isLeftHandedOperation() ? View.VISIBLE : View.GONE);
		floatingButtonRight.setVisibility(!currentSystemUser.isLeftHandedOperation() ? View.VISIBLE : View.GONE);
		// Later code that uses floatingButton always reaches whichever side is visible through
		// this reference.
		floatingButton = currentSystemUser.isLeftHandedOperation() ? floatingButtonLeft : floatingButtonRight;
		floatingButton.setFabColor(ContextCompat.getColor(this,R.color.colorOrange));
		addFloatingButtonListener();
	}

	protected void showUIPoolDialog() {
		// The dialog gets the note and line as they are right now; a later change of selection
		// does not reach it.
		uniqueItemScanDialog =  UniqueItemScanDialog.newInstance(currentPackingNote, currentPackingNoteLine);
		uniqueItemScanDialog.show(getSupportFragmentManager(), "uiDialog");
	}

	public boolean isBundlesEnforced() {
		return isBundlesEnforced;
	}

	public boolean isBundlesEnforcedAllowed() {
		return isBundlesEnforcedAllowed;
	}

	public void showShortingDialog() {
		// Syncs currentPackingNoteLine with the adapter first; the dialog itself receives the
		// adapter's selected item.
		updateBottomLayoutAndButton();
		packingAndShortingDialog = PackingAndShortingDialog.newInstance(currentPackingNote, listAdapter.getSelectedItem());
		packingAndShortingDialog.show(getSupportFragmentManager(), "shortingDialog");
	}

	public void showIncreasingDialog() {
		updateBottomLayoutAndButton();
		packingAndIncreasingDialog = PackingAndIncreasingDialog.newInstance(currentPackingNote, listAdapter.getSelectedItem());
		packingAndIncreasingDialog.show(getSupportFragmentManager(), "increasingDialog");
	}
	
	public void setCurrentPackingNoteLine(PackingNoteLine currentPackingNoteLine) {
		this.currentPackingNoteLine = currentPackingNoteLine;
	}

	
	/**
	 * Created once and reused by later SOAP requests.
	 */
	protected void initializeAsyncTaskManager() {
		if (taskManager == null) {
			taskManager = new AsyncTaskManager();
		}
	}
	
	/**
	 * The dialog is set up through setters and marked as opened from packing before it is shown,
	 * with an empty tag.
	 */
	protected void showContainerTrackingDialog(int dnContainerScan, String articleDesc, int noOfContainers) {
		FragmentManager dialogManager = getSupportFragmentManager();
		ContainerTrackingDialog ctDialog = new ContainerTrackingDialog();
		ctDialog.setDnContainerScan(dnContainerScan);
		ctDialog.setArticleDesc(articleDesc);	
		ctDialog.setCalledFromPackingActivity(true);
		ctDialog.setNoOfContainers(noOfContainers);
		ctDialog.show(dialogManager, "");
	}	
	
	public void actionAfterDismissShortOrIncreaseDialog() {
		
		// The view holder is null when the selected row is not laid out, for example when it is
		// scrolled off screen. In that case the click is skipped and only the touch listener reset
		// and the refresh run.
		if (listView.findViewHolderForAdapterPosition(listAdapter.getSelectedPosition()) != null) {
			listView.findViewHolderForAdapterPosition(listAdapter.getSelectedPosition()).itemView.performClick();
		}
		listView.setOnTouchListener(null);
		listAdapter.notifyDataSetChanged();
		
	}

	public void setUIQuestion(boolean isUIQuestion) {
		this.isUIQuestion = isUIQuestion;
	}

	public void setShortingQuestion(boolean isShortingQuestion) {
		this.isShortingQuestion = isShortingQuestion;
	}

	public void setIncreasingQuestion(boolean isIncreasingQuestion) {
		this.isIncreasingQuestion = isIncreasingQuestion;
	}

	public void setExceededQuestion(boolean isExceededQuestion) {
		this.isExceededQuestion = isExceededQuestion;
	}

	public void setNotCurrentProductQuestion(boolean isNotCurrentProductQuestion) {
		this.isNotCurrentProductQuestion = isNotCurrentProductQuestion;
	}

	public void setBundleNotOnPnQuestion(boolean isBundleNotOnPnQuestion) {
		this.isBundleNotOnPnQuestion = isBundleNotOnPnQuestion;
	}
	
	public void setPackingNoteLineIdFromResponse(long packingNoteLineIdFromResponse) {
		this.packingNoteLineIdFromResponse = packingNoteLineIdFromResponse;
	}

	public void setScannedUiFromScanDialog(String scannedUiFromScanDialog) {
		this.scannedUiFromScanDialog = scannedUiFromScanDialog;
	}
	
	/**
	 * Utils.isRestWebservice picks the transport; both branches send the current packing note
	 * number from device preferences.
	 */
	private void retrieveNumberOfContainersForPackingNoteWS() {
		if (Utils.isRestWebservice()) {
			retrieveNumberOfContainersForPackingNoteWSRest();
		} else {
			retrieveNumberOfContainersForPackingNoteWSSoap();
		}
	}
	
	/**
	 * Runs asynchronously via enqueue; only the success path is handled here, and other outcomes
	 * are left to AbsRetrofitCallback.
	 */
	private void retrieveNumberOfContainersForPackingNoteWSRest() {
		PAContainerTrackingRequestDTO request = new PAContainerTrackingRequestDTO();
		PAContainerTrackingDTO paContainerTrackingDTO = new PAContainerTrackingDTO();
		paContainerTrackingDTO.setPackingNote(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO));
		request.setPaContainerTrackingRequest(paContainerTrackingDTO);
		request.setMobileDeviceInfo(WebServiceUtil.getRestMobileDeviceInfo());
		
		Call<PANumberOfContainersDTO> restCall = RetrofitClient2.getApiRestService()
				.getNumberOfContainersForPackingNote(PackingAssistantApp.getWSPath(), request);

		restCall.enqueue(new AbsRetrofitCallback<PANumberOfContainersDTO>(this, getString(R.string.lblRetrieveNumberOfContainers)) {

			@Override
			public void onSuccessResponse(PANumberOfContainersDTO result) {
				onSuccessRetrieveNumberOfContainers(result);
			}
		});
	}

	/**
	 * Failures while the task runs are logged and shown as connection errors. An exception while
	 * building the request is only logged, so containersNo keeps its previous value.
	 */
	private void retrieveNumberOfContainersForPackingNoteWSSoap() {
		NumberOfContainersWebService webservice = new NumberOfContainersWebService(this);
		try {
			SoapObject request = webservice.createRequest(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.CURRENTPACKINGNOTENO));
			initializeAsyncTaskManager();
			taskManager.executeTask(webservice, request, getResources().getString(R.string.lblRetrieveNumberOfContainers), new OnAsyncTaskCompleteListener<PANumberOfContainersDTO>() {
				@Override
				public void onTaskCompleteSuccess(PANumberOfContainersDTO result) {
					onSuccessRetrieveNumberOfContainers(result);
				}

				@Override
				public void onTaskFailed(Exception e) {
					PackingAssistantLog.e(TAG, "", e);
					ErrorCodes.showConnectionErrorsOnTaskFail(e);
				}
			});
		} catch (Exception e) {
			PackingAssistantLog.e(TAG, "", e);
		}
	}	
	
	/**
	 * Stores the count and refreshes the badge, only on the "OK" error code.
	 */
	private void onSuccessRetrieveNumberOfContainers(PANumberOfContainersDTO result) {
		PackingAssistantLog.d(TAG, result.getErrorCode());
		if (!result.getErrorCode().equals(ErrorCodes.CODE_OK)) {
			ErrorCodes.checkAndShowGenericErrors(result.getErrorCode());
		} else {
			setContainersNo(result.getNumberOfContainers());
		}		
	}
	
	/**
	 * Each new count is written to the badge immediately, so the badge never lags behind the
	 * stored value.
	 */
	public void setContainersNo(int containersNo) {
		this.containersNo = containersNo;
		setContainerNumberOnBadge();
	}

	public boolean isParkingQuestionInPackingActivity() {
		return isParkingQuestionInPackingActivity;
	}

	public void setParkingQuestionInPackingActivity(boolean isParkingQuestionInPackingActivity) {
		this.isParkingQuestionInPackingActivity = isParkingQuestionInPackingActivity;
	}
}
