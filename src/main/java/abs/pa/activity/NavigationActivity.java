package abs.pa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import abs.pa.R;
import abs.pa.activity.dialogs.SelectDepartmentDialog;
import abs.pa.dao.loginresponse.PlantDepartmentDTO;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;

/**
 * Base of the main screens: a toolbar with the logged-in employee and the current department, the
 * department choice, the way to the user and connection settings, and the frame flContent that each
 * screen fills with its own layout.
 */
public abstract class NavigationActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses call this first and then inflate their own layout into flContent, which comes
		// from this layout.
		setContentView(R.layout.activity_navigation);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	/**
	 * Reloads the screen's data, e.g. after another department was chosen.
	 */
	public abstract void refreshData();

	protected void refreshHeader() {
		PlantDepartmentDTO department = DatabaseHelper.getInstance().getPlantDepartmentDbManager()
				.queryForId(Long.parseLong(PackingAssistantApp.getCurrentSelectedDepartmentId()));
		TextView txtHeader = findViewById(R.id.txtHeader);
		// If the department is not in the database, the header shows only the employee name.
		txtHeader.setText(PackingAssistantApp.getEmployeeName() + (department != null ? " - " + department.getDescription() : ""));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_navigation, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The current-department menu item opens the department choice.
		if (item.getItemId() == R.id.txtCurrentPlantDepartment) {
			new SelectDepartmentDialog().show(getSupportFragmentManager(), "selectDepartmentDialog");
			return true;
		} else if (item.getItemId() == R.id.actionUserSettings) {
			startActivity(new Intent(this, UserSettingsActivity.class));
			return true;
		} else if (item.getItemId() == R.id.actionConnectionSettings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			// From the main screens, connection settings are always read-only. Edit mode is
			// reached only through the login screen.
			intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_VIEW);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
