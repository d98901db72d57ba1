/*
 * Callbacks for item check, item selection and selection changes, by position.
 */
package us.renmeto.callbacks;

public interface ItemSelectionListener {
    void onItemChecked(int pos);

    void onItemSelected(int pos);

    void onSelectionChanged();
}
