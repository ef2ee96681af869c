// Stand-in for the support library's fragment pager adapter (android.support.v4.app.au): pages as fragments, with titles.
package android.support.v4.app;

public abstract class au {
    private final aj manager;

    public au(aj manager) {
        this.manager = manager;
    }

    public aj manager() {
        return manager;
    }

    public abstract z a(int position);

    public abstract int b();

    public abstract CharSequence c(int position);
}
