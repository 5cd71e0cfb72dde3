/*
 * Defines a callback that reformats text, given the entry's index.
 */
package org.cyveria.mirror.qrcode;

interface Formatter {

  CharSequence format(CharSequence contents, int index);

}
