/*
 * Base fragment whose presenter lives from onCreate to onDestroy, while its view is inflated and
 * initialised separately. The presenter is attached before any view exists, and initData runs in
 * onViewCreated, so initData can use getP() and find views.
 */
package jmvp.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId(), attaches the presenter from newP(), and calls initData once the view exists.
 */
public abstract class JFragment<P extends IPresent> extends Fragment {
    private P p;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p = newP();
        p.attachV(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is recreated, for example after a return from the back stack,
        // while the presenter stays attached.
        initData(savedInstanceState);
    }

    public P getP() {
        return p;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached in onDestroy rather than onDestroyView, so the presenter outlives any single
        // view of the fragment.
        if (p != null) p.detachV();
    }

    public abstract int getLayoutId();

    public abstract P newP();

    public abstract void initData(Bundle savedInstanceState);
}
