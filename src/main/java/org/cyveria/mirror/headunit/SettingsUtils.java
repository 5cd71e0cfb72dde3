package org.cyveria.mirror.headunit;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

public class SettingsUtils {
  private SettingsUtils() {
  }

  public static void bindPreferenceSummaryToValue(Preference preference, Preference.OnPreferenceChangeListener listener) {
    preference.setOnPreferenceChangeListener(listener);
    // The summary is synced right away so it shows the stored value before the first change.
    syncSummaryToValue(preference);
  }

  public static void syncSummaryToValue(Preference preference) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
    String value;
    try {
      value = prefs.getString(preference.getKey(), "");
    } catch (ClassCastException e) {
      // The value in the preferences database may have changed from a string to an int, this catches that
      int intVal = prefs.getInt(preference.getKey(), 0);
      // For example, a stored int 5 becomes the summary "5".
      value = "" + intVal;
    }
    updatePreferenceSummary(preference, value);
  }

  public static boolean updatePreferenceSummary(Preference preference, Object valueObject) {
    // A null value returns false and leaves the summary unchanged.
    if (valueObject == null) {
        return false;
    }

    String stringValue = valueObject.toString();

    if (preference instanceof ListPreference) {
        // For list preferences, look up the correct display value in
      // the preference's 'entries' list.
      ListPreference listPreference = (ListPreference) preference;
      // A value not among the entry values gives -1, which clears the summary.
      int index = listPreference.findIndexOfValue(stringValue);

      // Set the summary to reflect the new value.
      preference.setSummary(
          index >= 0 ? listPreference.getEntries()[index] : null);
    }
    else {
      // For other preferences, set the summary to the value's simple string representation.
        preference.setSummary(stringValue);
    }

    return true;
  }
}
