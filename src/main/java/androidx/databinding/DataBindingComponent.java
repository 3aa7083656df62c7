package androidx.databinding;

/**
 * The data-binding compiler writes this interface into each app that uses data binding; the
 * layouts here use no instance binding adapters, so it has no getter.
 */
public interface DataBindingComponent {
}
