package android.databinding;

import android.util.SparseArray;
import android.view.View;

/**
 * Stand-in for the data binding library's ViewDataBinding, which no registry serves and for which
 * no generated bindings exist here: it holds the bound root view and keeps each variable set
 * through setVariable(variableId, value).
 */
public class ViewDataBinding {
    private final View root;
    private final SparseArray<Object> variables = new SparseArray<>();

    public ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public boolean setVariable(int variableId, Object value) {
        variables.put(variableId, value);
        return true;
    }
}
