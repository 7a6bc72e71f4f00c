/*
 * Base activity that sets the layout, creates and attaches a presenter, then hands over to
 * initData, and detaches the presenter when destroyed. The order matters: the content view exists
 * and the presenter is attached before initData runs, so initData can find views and use getP().
 */
package jmvp.mvp;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets getLayoutId() as content, attaches the presenter from newP(), then calls initData.
 */
public abstract class JActivity<P extends IPresent> extends AppCompatActivity {
    private P p;
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // newP() must not return null, because attachV is called on its result at once; getP()
        // returns null until onCreate has run.
        p = newP();
        p.attachV(this);
        initData(savedInstanceState);
    }

    public P getP() {
        return p;
    }

    public Activity getContext() {
        return context;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (p != null) p.detachV();
    }

    public abstract int getLayoutId();

    public abstract P newP();

    public abstract void initData(Bundle savedInstanceState);
}
