/*
 * Stand-in for the data-binding runtime's androidx.databinding.DataBindingComponent (the runtime
 * AAR is served by no registry; databinding-common, on the class path, has the rest). The app
 * declares no binding adapters that need a component, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
