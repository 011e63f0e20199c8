package androidx.databinding;

/**
 * Written here in place of the data binding compiler's generated interface; this app's bindings
 * use no binding adapters.
 */
public interface DataBindingComponent {
}
