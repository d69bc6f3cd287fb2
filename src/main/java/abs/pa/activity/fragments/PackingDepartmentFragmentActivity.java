/*
 * Shows the plant departments as a vertical list inside a fragment tab. onCreateView inflates the
 * layout, sets up the RecyclerView with a linear layout manager, then fills it through a new
 * adapter with every department row read from the database. refreshListData swaps in a fresh
 * adapter for a list the caller supplies, and getPackingDepartmentListFromAdapter reads the list
 * back from whichever adapter is current. Both public methods depend on onCreateView having run,
 * since recyclerView and the adapter are only assigned there.
 */
package abs.pa.activity.fragments;

import abs.pa.R;
import abs.pa.activity.adapters.PackingDepartmentSettingsAdapter;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PackingDepartmentFragmentActivity extends Fragment
{
	private View rootView = null;
	private RecyclerView recyclerView;
	private PackingDepartmentSettingsAdapter packingDepartmentSettingsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_packing_departments_tab, container, false);

		// Must run before initializeAdapterAndData, which calls setAdapter on the recyclerView
		// found here.
		initRecyclerView();
		initializeAdapterAndData();

		return rootView;
	}

	private void initRecyclerView() {

		recyclerView = rootView.findViewById(R.id.listPackingDepartments);
		// Tells the RecyclerView that its own size does not change with the adapter's contents.
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	private void initializeAdapterAndData() {
		packingDepartmentSettingsAdapter = new PackingDepartmentSettingsAdapter(DatabaseHelper.getInstance().getPlantDepartmentDbManager().queryForAll());
		recyclerView.setAdapter(packingDepartmentSettingsAdapter);
	}

	public void refreshListData(List<PlantDepartmentDTO> plantDepartmentDTOs) {
		// Replaces the adapter object instead of updating the old one, so the previous adapter and
		// its list are dropped.
		packingDepartmentSettingsAdapter = new PackingDepartmentSettingsAdapter(plantDepartmentDTOs);
		recyclerView.setAdapter(packingDepartmentSettingsAdapter);
	}

	public List<PlantDepartmentDTO> getPackingDepartmentListFromAdapter() {
		// Returns the list held by the current adapter, which is the one from the latest
		// refreshListData call if any.
		return packingDepartmentSettingsAdapter.getPackingDepartmentList();
	}
}
