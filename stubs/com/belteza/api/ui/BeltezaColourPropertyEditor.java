// Stand-in for the host application's colour editor: l2fprod's colour editor, handed on.
package com.belteza.api.ui;

import com.l2fprod.common.beans.editor.ColorPropertyEditor;

/**
 * Edits a colour in a property sheet.
 */
public class BeltezaColourPropertyEditor extends ColorPropertyEditor {
}
