// Stand-in for the AndroidX data-binding runtime (not served here): the component interface the
// generator would extend with the app's binding adapters. The app has none, so it stays empty.
package androidx.databinding;

public interface DataBindingComponent {
}
