package android.databinding;

/**
 * Stand-in for the data binding class the binding compiler normally generates for the app (library
 * 1.3.1 does not ship it). The app's layouts use no binding adapters that need instances, so the
 * component has no getters.
 */
public interface DataBindingComponent {
}
