/*
 * Shows first-run help overlays on an activity's screens with the ShowcaseView library, and
 * records in the default shared preferences that each overlay has run. Each showcase method builds
 * a ShowcaseViews sequence, adds one or two items and shows it. The sequence's acknowledgement
 * callback calls saveRunToPreferences with that screen's preference key. Caught errors are logged,
 * and in some cases the same key is also written directly.
 */
package com.ixrarex.quickcall.showcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseView.ConfigOptions;
import com.espian.showcaseview.ShowcaseViews;
import com.espian.showcaseview.ShowcaseViews.ItemViewProperties;
import com.espian.showcaseview.ShowcaseViews.OnShowcaseAcknowledged;
import com.ixrarex.quickcall.R;
import com.ixrarex.quickcall.utils.QuickCallConstants;

public class ShowcaseManager{
	
	/**
	 * The activity supplies the ShowcaseViews context, the action bar check, the string resources
	 * used as preference keys and the default preferences.
	 */
	private final Activity activity;

	public ShowcaseManager(Activity activity) {
		this.activity = activity;
	}
	//******Main screen help
	public void showcaseMainScreen() {
		try {
			
			// Runs when the user dismisses the sequence, marking the main screen's help as run.
			OnShowcaseAcknowledged mainOnShowcaseAcknowledged = new OnShowcaseAcknowledged() {			
				@Override
				public void onShowCaseAcknowledged(ShowcaseView showcaseView) {
					saveRunToPreferences(R.string.pref_help_main_run);
				}
			};
			ShowcaseViews views = new ShowcaseViews(activity, R.layout.view_showcase,mainOnShowcaseAcknowledged);
			ConfigOptions co = new ConfigOptions();
			co.showcaseId =1;
			// An action bar exists only from Honeycomb on, and only if the activity has one. In
			// that case the overlay points at the settings menu item; otherwise it uses the
			// variant with no target view, just title and text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity.getActionBar()!=null) {  
				views.addView(new ItemViewProperties(R.id.menu_settings, 
					R.string.main_settings_title, R.string.main_settings_info,
					3, 0.5f,co));
			}
			else{
				views.addView(new ItemViewProperties(
						R.string.main_settings_title, R.string.main_settings_info,co));
			}
			views.show();
		} catch (RuntimeException e) {
			saveRunToPreferences(R.string.pref_help_main_run);
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "Showcaseview error= "
					+ e.getMessage());
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "Showcaseview error= "
					+ e.getMessage());
		}
	}
	//******Settings screen help
	public void showcaseSettingsScreen() {
		try {
			
			OnShowcaseAcknowledged settingsOnShowcaseAcknowledged = new OnShowcaseAcknowledged() {			
				@Override
				public void onShowCaseAcknowledged(ShowcaseView showcaseView) {
					saveRunToPreferences(R.string.pref_help_settings_run);
				}
			};
			ShowcaseViews views = new ShowcaseViews(activity, R.layout.view_showcase,settingsOnShowcaseAcknowledged);
			ConfigOptions co = new ConfigOptions();
			// Same pattern as the main screen, with id 2 and the add menu item as the target.
			co.showcaseId =2;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity.getActionBar()!=null) {  
				views.addView(new ItemViewProperties(R.id.menu_add, 
					R.string.settings_title, R.string.settings_info,
					3, 0.5f,co));
			}else{
				views.addView(new ItemViewProperties(
						R.string.settings_title, R.string.settings_info,co));
			}
			views.show();
		} catch (RuntimeException e) {
			saveRunToPreferences(R.string.pref_help_settings_run);
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "Showcaseview error= "
					+ e.getMessage());
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "Showcaseview error= "
					+ e.getMessage());
		}
	}
	//******Settings screen 2 help
	public void showcaseSettingsScreen2() {
		try {
			OnShowcaseAcknowledged settingsOnShowcaseAcknowledged2 = new OnShowcaseAcknowledged() {			
				@Override
				public void onShowCaseAcknowledged(ShowcaseView showcaseView) {
					saveRunToPreferences(R.string.pref_help_settings2_run);
				}
			};
			ShowcaseViews views = new ShowcaseViews(activity, R.layout.view_showcase,settingsOnShowcaseAcknowledged2);
			ConfigOptions co = new ConfigOptions();
			co.showcaseId =4;
			views.addView(new ItemViewProperties(
					R.string.settings2_title1, R.string.settings2_info1,co));
			// A separate ConfigOptions object gives the second item id 5 without altering the
			// object already handed to the first item.
			co = new ConfigOptions();
			co.showcaseId =5;
			views.addView(new ItemViewProperties(
					R.string.settings2_title2, R.string.settings2_info2,co));
			views.show();
		} catch (Exception e) {
			saveRunToPreferences(R.string.pref_help_settings2_run);
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "Showcaseview error= "
					+ e.getMessage());
		}
	}
	/**
	 * Writes int 0 under the preference whose name is the given string resource. The commit call
	 * writes synchronously, and its boolean result is ignored.
	 */
	public void saveRunToPreferences(int preferenceKeyId){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putInt(activity.getString(preferenceKeyId), 0);
		editor.commit();
	}
}
