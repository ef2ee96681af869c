// Stand-in for the support library's page change listener (android.support.v4.view.dp).
package android.support.v4.view;

public interface dp {
    void b(int state);

    void a(int position, float offset, int offsetPixels);

    void a(int position);
}
