package android.databinding;

import android.util.SparseArray;
import android.view.View;

/**
 * Stand-in for the data binding library's ViewDataBinding, which no registry serves and for which
 * no generated bindings exist here: it holds the bound root view as field d and keeps each
 * variable set through a(variableId, value).
 */
public class ViewDataBinding {
    public final View d;
    private final SparseArray<Object> variables = new SparseArray<>();

    public ViewDataBinding(View root) {
        this.d = root;
    }

    public boolean a(int variableId, Object value) {
        variables.put(variableId, value);
        return true;
    }
}
