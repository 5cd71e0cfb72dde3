package org.cyveria.mirror.qrcode;

import android.telephony.PhoneNumberUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Shared helpers for contact encoders: each field is written escaped to contents and raw to
 * displayContents, one entry per line.
 */
abstract class ContactEncoder {

  /**
   * Returns null for null or whitespace-only input, so callers need one null check; e.g. " a "
   * gives "a" and "   " gives null.
   */
  static String trim(String values) {
    if (values == null) {
      return null;
    }
    String trimmed = values.trim();
    return trimmed.isEmpty() ? null : trimmed;
  }

  /**
   * Appends one prefixed field, if the value is non-null and non-empty.
   * @param prefix The string written before the value
   * @param value The value to append
   * @param escaper A Formatter that escapes the inputs to the content string
   */
  static void append(StringBuilder contents,
                     StringBuilder displayContents,
                     String prefix,
                     String value,
                     Formatter escaper,
                     char unescapedSeparator) {
    String trimmedValue = trim(value);
    if (trimmedValue != null) {
      contents.append(prefix)
          .append(escaper.format(trimmedValue, 0)).append(unescapedSeparator);
      displayContents.append(trimmedValue).append('\n');
    }
  }

  /**
   * Appends prefixed fields for unique values, if values is non-null.
   * @param prefix The string written before each value
   * @param values Provides the values to append
   * @param max The maximum number of entries to append
   * @param contentFormatter converts contents to appropriate subset, or null to leave unchanged
   * @param escaper A Formatter that escapes the inputs to the content string
   */
  static void appendUpToUnique(StringBuilder contents,
                               StringBuilder displayContents,
                               String prefix,
                               List<String> values,
                               int max,
                               Formatter contentFormatter,
                               Formatter escaper,
                               char unescapedSeparator) {
    if (values == null) {
      return;
    }
    // Duplicates are matched on the trimmed, case-sensitive value, so " a" and "a" are appended
    // once.
    Collection<String> uniques = new HashSet<>(2);
    int count = 0;
    for (int i = 0; i < values.size(); i++) {
      String value = values.get(i);
      value = trim(value);
      if (value != null && !value.isEmpty() && !uniques.contains(value)) {
        // Both formatters get the index i from the source list, not the count appended, so skipped
        // entries leave gaps; e.g. ["x","x","y"] formats "y" with index 2.
        contents.append(prefix)
            .append(escaper.format(value, i)).append(unescapedSeparator);
        displayContents.append(contentFormatter == null ? value : contentFormatter.format(value, i))
            .append('\n');
        count++;
        // count is at least 1 here, so a max below 1 never matches and every unique value is
        // appended.
        if (count == max) {
          break;
        }
        uniques.add(value);
      }
    }
  }

  static String formatPhone(String value) {
    return PhoneNumberUtils.formatNumber(value);
  }

  abstract String[] encode(List<String> names,
                           String organization,
                           List<String> phones,
                           List<String> emails,
                           List<String> urls,
                           List<String> addresses,
                           List<String> birthdays,
                           String note);

}
